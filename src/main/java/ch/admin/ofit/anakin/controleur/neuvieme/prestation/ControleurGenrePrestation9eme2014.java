package ch.admin.ofit.anakin.controleur.neuvieme.prestation;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.prestation.ControleurGenrePrestation10eme2014;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

/**
 * Controle du genre de prestation d'une annonce de la 9eme revision : une prestation de 2014, ou
 * une rente de couple (71) ou demi-rente de couple (72).
 */
public class ControleurGenrePrestation9eme2014 extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurGenrePrestation9eme2014(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        if (annonce.getGenrePrestation().matches("71|72")) {
            return annonce;
        }

        return new ControleurGenrePrestation10eme2014(getLogger()).controle(annonce);
    }
}
