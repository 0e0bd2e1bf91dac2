/*
 * One shared code list, read under its class name; its genres get factor 0.50, which replaces
 * Faible2014's 0.20 but gives way to Forte's 0.80.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceMoyenne, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceMoyenne extends ListeCode {

    private static final ListeAllocationImpotenceMoyenne INSTANCE = new ListeAllocationImpotenceMoyenne();

    private ListeAllocationImpotenceMoyenne() {
    }

    public static ListeAllocationImpotenceMoyenne getInstance() {
        return INSTANCE;
    }
}
