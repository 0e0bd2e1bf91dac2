/*
 * One shared code list; a lookup must match a whitespace-split code exactly, so a genre with
 * blanks around it is not found.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteExtraordinaire, lue dans codes.properties.
 */
public final class ListeRenteExtraordinaire extends ListeCode {

    private static final ListeRenteExtraordinaire INSTANCE = new ListeRenteExtraordinaire();

    private ListeRenteExtraordinaire() {
    }

    public static ListeRenteExtraordinaire getInstance() {
        return INSTANCE;
    }
}
