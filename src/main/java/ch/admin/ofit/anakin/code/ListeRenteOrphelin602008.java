/*
 * One shared code list; it only matters for genres also in ListeRenteEnfant2008, where it raises
 * the prestation factor from 0.4 to 0.60.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteOrphelin602008, lue dans codes.properties.
 */
public final class ListeRenteOrphelin602008 extends ListeCode {

    private static final ListeRenteOrphelin602008 INSTANCE = new ListeRenteOrphelin602008();

    private ListeRenteOrphelin602008() {
    }

    public static ListeRenteOrphelin602008 getInstance() {
        return INSTANCE;
    }
}
