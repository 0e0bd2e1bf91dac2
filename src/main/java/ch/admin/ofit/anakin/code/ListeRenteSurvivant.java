package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteSurvivant, lue dans codes.properties.
 */
public final class ListeRenteSurvivant extends ListeCode {

    private static final ListeRenteSurvivant INSTANCE = new ListeRenteSurvivant();

    private ListeRenteSurvivant() {
    }

    public static ListeRenteSurvivant getInstance() {
        return INSTANCE;
    }
}
