package ch.admin.ofit.anakin.controleur.dixieme.montant;

import org.apache.log4j.Logger;

/**
 * Calcule la rente d'une annonce de la 10eme revision comme ControleurMontant10eme2014, avec le
 * montant de base de 2015.
 */
public class ControleurMontant10eme2015 extends ControleurMontant10eme2014 {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurMontant10eme2015(Logger logger) {
        super(logger);
    }

    @Override
    protected int getAnnee() {
        return 2015;
    }
}
