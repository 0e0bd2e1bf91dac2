/*
 * One shared code list; for its genres with civil status 2 or 3, controleNumeroConjoint requires a
 * spouse AVS number that is numeric and not zero.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeRenteIndividuelle, lue dans codes.properties.
 */
public final class ListeRenteIndividuelle extends ListeCode {

    private static final ListeRenteIndividuelle INSTANCE = new ListeRenteIndividuelle();

    private ListeRenteIndividuelle() {
    }

    public static ListeRenteIndividuelle getInstance() {
        return INSTANCE;
    }
}
