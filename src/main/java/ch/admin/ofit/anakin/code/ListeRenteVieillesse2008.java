/*
 * One shared code list; its genres get prestation factor 1.0, or 1.20 when ListeEtatCivil reports
 * civil status code 3.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteVieillesse2008, lue dans codes.properties.
 */
public final class ListeRenteVieillesse2008 extends ListeCode {

    private static final ListeRenteVieillesse2008 INSTANCE = new ListeRenteVieillesse2008();

    private ListeRenteVieillesse2008() {
    }

    public static ListeRenteVieillesse2008 getInstance() {
        return INSTANCE;
    }
}
