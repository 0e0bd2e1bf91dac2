package ch.admin.ofit.anakin.controleur.dixieme.rente;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Fraction de la rente selon le degre d'invalidite (en pour-cent) : 70 et plus rente entiere "1",
 * 60 a 69 trois quarts "3", 50 a 59 demi-rente "2", 40 a 49 quart de rente "4" ; en dessous de 40
 * ou un degre non numerique donnent "0".
 */
public class ControleurFractionRente10eme extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurFractionRente10eme(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        annonce.setFractionRente(calculFraction(annonce.getDegreInvalidite()));

        return annonce;
    }

    protected String calculFraction(String degreInvalidite) {
        if (!Convertisseur.estNumerique(degreInvalidite)) {
            return "0";
        }

        int degre = Convertisseur.enNumerique(degreInvalidite);

        if (degre >= 70) {
            return "1";
        }

        if (degre >= 60) {
            return "3";
        }

        if (degre >= 50) {
            return "2";
        }

        return degre >= 40 ? "4" : "0";
    }
}
