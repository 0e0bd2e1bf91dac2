/*
 * One shared code list, read under its class name; its genres double the base amount in the
 * minimum calculation, and this list is checked before the AI list.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceDomicile, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceDomicile extends ListeCode {

    private static final ListeAllocationImpotenceDomicile INSTANCE = new ListeAllocationImpotenceDomicile();

    private ListeAllocationImpotenceDomicile() {
    }

    public static ListeAllocationImpotenceDomicile getInstance() {
        return INSTANCE;
    }
}
