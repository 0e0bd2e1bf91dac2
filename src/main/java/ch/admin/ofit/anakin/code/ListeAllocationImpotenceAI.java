/*
 * One shared code list, read under its class name; its genres halve the base amount in the minimum
 * calculation, unless the domicile list also holds them.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceAI, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceAI extends ListeCode {

    private static final ListeAllocationImpotenceAI INSTANCE = new ListeAllocationImpotenceAI();

    private ListeAllocationImpotenceAI() {
    }

    public static ListeAllocationImpotenceAI getInstance() {
        return INSTANCE;
    }
}
