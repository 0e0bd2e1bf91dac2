/*
 * One shared code list, loaded on the first existe call from the codes.properties entry named
 * after this class; the private constructor keeps a single instance.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceAI1997, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceAI1997 extends ListeCode {

    private static final ListeAllocationImpotenceAI1997 INSTANCE = new ListeAllocationImpotenceAI1997();

    private ListeAllocationImpotenceAI1997() {
    }

    public static ListeAllocationImpotenceAI1997 getInstance() {
        return INSTANCE;
    }
}
