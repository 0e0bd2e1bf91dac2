/*
 * One shared code list, read from the codes.properties entry named after this class; its genres
 * skip the early-invalidity minimum in the 2014 amount calculation.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotence2014, lue dans codes.properties.
 */
public final class ListeAllocationImpotence2014 extends ListeCode {

    private static final ListeAllocationImpotence2014 INSTANCE = new ListeAllocationImpotence2014();

    private ListeAllocationImpotence2014() {
    }

    public static ListeAllocationImpotence2014 getInstance() {
        return INSTANCE;
    }
}
