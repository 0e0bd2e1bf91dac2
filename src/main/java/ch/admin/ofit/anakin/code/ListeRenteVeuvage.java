package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteVeuvage, lue dans codes.properties.
 */
public final class ListeRenteVeuvage extends ListeCode {

    private static final ListeRenteVeuvage INSTANCE = new ListeRenteVeuvage();

    private ListeRenteVeuvage() {
    }

    public static ListeRenteVeuvage getInstance() {
        return INSTANCE;
    }
}
