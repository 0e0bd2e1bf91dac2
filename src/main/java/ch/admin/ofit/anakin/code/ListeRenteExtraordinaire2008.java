/*
 * One shared code list; for its genres estEchelleValide accepts only a blank scale or exactly 44,
 * unless the ordinary list, checked first, also holds the genre.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteExtraordinaire2008, lue dans codes.properties.
 */
public final class ListeRenteExtraordinaire2008 extends ListeCode {

    private static final ListeRenteExtraordinaire2008 INSTANCE = new ListeRenteExtraordinaire2008();

    private ListeRenteExtraordinaire2008() {
    }

    public static ListeRenteExtraordinaire2008 getInstance() {
        return INSTANCE;
    }
}
