package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListePrestation2014, lue dans codes.properties.
 */
public final class ListePrestation2014 extends ListeCode {

    private static final ListePrestation2014 INSTANCE = new ListePrestation2014();

    private ListePrestation2014() {
    }

    public static ListePrestation2014 getInstance() {
        return INSTANCE;
    }
}
