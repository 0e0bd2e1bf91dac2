package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteOrphelin, lue dans codes.properties.
 */
public final class ListeRenteOrphelin extends ListeCode {

    private static final ListeRenteOrphelin INSTANCE = new ListeRenteOrphelin();

    private ListeRenteOrphelin() {
    }

    public static ListeRenteOrphelin getInstance() {
        return INSTANCE;
    }
}
