/*
 * One shared code list, created when the class loads, with its codes read lazily; getCodes is
 * synchronized, so concurrent first lookups parse the resource once.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRentePrincipale, lue dans codes.properties.
 */
public final class ListeRentePrincipale extends ListeCode {

    private static final ListeRentePrincipale INSTANCE = new ListeRentePrincipale();

    private ListeRentePrincipale() {
    }

    public static ListeRentePrincipale getInstance() {
        return INSTANCE;
    }
}
