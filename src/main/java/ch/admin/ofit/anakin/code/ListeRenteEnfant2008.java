/*
 * One shared code list; its genres get prestation factor 0.4, or 0.60 when
 * ListeRenteOrphelin602008 also holds the genre.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteEnfant2008, lue dans codes.properties.
 */
public final class ListeRenteEnfant2008 extends ListeCode {

    private static final ListeRenteEnfant2008 INSTANCE = new ListeRenteEnfant2008();

    private ListeRenteEnfant2008() {
    }

    public static ListeRenteEnfant2008 getInstance() {
        return INSTANCE;
    }
}
