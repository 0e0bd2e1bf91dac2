/*
 * One shared code list; its genres get factor 1.0 (1.20 if widowed), and
 * ControleurFractionRente10eme sets their fraction instead of a whole rente.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteInvalidite2008, lue dans codes.properties.
 */
public final class ListeRenteInvalidite2008 extends ListeCode {

    private static final ListeRenteInvalidite2008 INSTANCE = new ListeRenteInvalidite2008();

    private ListeRenteInvalidite2008() {
    }

    public static ListeRenteInvalidite2008 getInstance() {
        return INSTANCE;
    }
}
