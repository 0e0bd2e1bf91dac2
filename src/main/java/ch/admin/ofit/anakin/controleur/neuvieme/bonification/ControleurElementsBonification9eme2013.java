package ch.admin.ofit.anakin.controleur.neuvieme.bonification;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Controle des elements de bonification d'une annonce de la 9eme revision : revenu sans
 * bonification, montant de la bonification et annees d'education numeriques, numero AVS de la
 * famille numerique et non nul.
 */
public class ControleurElementsBonification9eme2013 extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurElementsBonification9eme2013(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        Annonce9eme annonce9eme = (Annonce9eme) annonce;

        controleNumerique(annonce, "revenuSansBonification", annonce9eme.getRevenuSansBonification());
        controleNumerique(annonce, "montantBonification", annonce9eme.getMontantBonification());
        controleNumerique(annonce, "anneesEducation", annonce9eme.getAnneesEducation());

        if (!Convertisseur.estNumerique(annonce.getNumeroAVSFamille())
            || Convertisseur.enNumeriqueLong(annonce.getNumeroAVSFamille()) == 0) {
            annonce.ajouterErreur(new AnnonceErreur("numeroAVSFamille", annonce.getNumeroAVSFamille(),
                "ERREUR_NUMEROAVSFAMILLE_INVALIDE", new Exception()));
        }

        return annonce;
    }

    protected void controleNumerique(AnnonceAbstraite annonce, String champ, String valeur) {
        if (!Convertisseur.estNumerique(valeur)) {
            annonce.ajouterErreur(new AnnonceErreur(champ, valeur, "ERREUR_" + champ.toUpperCase() + "_INVALIDE",
                new Exception()));
        }
    }
}
