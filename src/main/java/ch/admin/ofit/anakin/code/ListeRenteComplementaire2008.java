/*
 * One shared code list, read under its class name; its genres get prestation factor 0.3, unless a
 * child or helplessness list checked later also holds them.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteComplementaire2008, lue dans codes.properties.
 */
public final class ListeRenteComplementaire2008 extends ListeCode {

    private static final ListeRenteComplementaire2008 INSTANCE = new ListeRenteComplementaire2008();

    private ListeRenteComplementaire2008() {
    }

    public static ListeRenteComplementaire2008 getInstance() {
        return INSTANCE;
    }
}
