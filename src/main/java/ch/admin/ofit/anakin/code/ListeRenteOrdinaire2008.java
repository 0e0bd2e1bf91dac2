/*
 * One shared code list; membership selects the ordinary-rente formula in
 * ControleurMontant10eme2014 and requires a scale from 1 to 44 in estEchelleValide.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteOrdinaire2008, lue dans codes.properties.
 */
public final class ListeRenteOrdinaire2008 extends ListeCode {

    private static final ListeRenteOrdinaire2008 INSTANCE = new ListeRenteOrdinaire2008();

    private ListeRenteOrdinaire2008() {
    }

    public static ListeRenteOrdinaire2008 getInstance() {
        return INSTANCE;
    }
}
