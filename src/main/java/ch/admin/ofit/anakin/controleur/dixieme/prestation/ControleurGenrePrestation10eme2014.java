package ch.admin.ofit.anakin.controleur.dixieme.prestation;

import ch.admin.ofit.anakin.code.ListePrestation2014;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import org.apache.log4j.Logger;

/**
 * Controle du genre de prestation d'une annonce de la 10eme revision : il doit faire partie des
 * prestations de 2014.
 */
public class ControleurGenrePrestation10eme2014 extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurGenrePrestation10eme2014(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        try {
            if (!ListePrestation2014.getInstance().existe(annonce.getGenrePrestation())) {
                annonce.ajouterErreur(new AnnonceErreur("genrePrestation", annonce.getGenrePrestation(),
                    "ERREUR_GENREPRESTATION_INVALIDE", new Exception()));
            }
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        return annonce;
    }
}
