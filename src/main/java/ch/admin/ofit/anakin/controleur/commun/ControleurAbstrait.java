package ch.admin.ofit.anakin.controleur.commun;

import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;

import org.apache.log4j.Logger;

/**
 * Base des controleurs : trace (logger, souvent absent), version, build et auteur.
 */
public abstract class ControleurAbstrait {

    private Logger logger;

    private String version = "";

    private String build = "";

    private String auteur = "";

    /**
     * @param logger
     *            Le logger de la trace, ou null pour aucune trace.
     */
    public void initialise(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setAuteur(String auteur) {
        this.auteur = auteur;
    }

    /**
     * Ecrit dans la trace le nom, la version, le build et l'auteur du controleur.
     */
    public void genererEnTete() {
        if (logger == null) {
            return;
        }

        logger.info(Environnement.getInstance().getEntreeMessage("TRACE_SEPARATEUR"));
        logger.info("Controleur " + getClass().getSimpleName() + " - version " + version + " - build " + build
            + " - auteur " + auteur);
        logger.info(Environnement.getInstance().getEntreeMessage("TRACE_SEPARATEUR"));
    }

    /**
     * Ecrit dans la trace chaque erreur de l'annonce : champ, valeur et texte du message.
     * 
     * @param annonce
     *            L'annonce.
     */
    public void genererListeErreur(AnnonceAbstraite annonce) {
        if (logger == null) {
            return;
        }

        for (AnnonceErreur erreur : annonce.getErreur()) {
            if (erreur.getChamp() == null) {
                logger.warn("Erreur technique : " + erreur.getException());
            } else {
                logger.warn("Erreur sur " + erreur.getChamp() + " [" + erreur.getValeur() + "] : "
                    + Environnement.getInstance().getEntreeMessage(erreur.getCleMessage()));
            }
        }
    }
}
