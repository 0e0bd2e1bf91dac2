/*
 * One shared code list, read under its class name; its genres get factor 0.80, and since it is
 * checked last, this replaces any earlier factor.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceForte, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceForte extends ListeCode {

    private static final ListeAllocationImpotenceForte INSTANCE = new ListeAllocationImpotenceForte();

    private ListeAllocationImpotenceForte() {
    }

    public static ListeAllocationImpotenceForte getInstance() {
        return INSTANCE;
    }
}
