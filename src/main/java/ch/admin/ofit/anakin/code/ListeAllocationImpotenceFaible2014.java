/*
 * One shared code list, read under its class name; its genres get prestation factor 0.20, unless
 * the Moyenne or Forte list, checked later, also holds them.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeAllocationImpotenceFaible2014, lue dans codes.properties.
 */
public final class ListeAllocationImpotenceFaible2014 extends ListeCode {

    private static final ListeAllocationImpotenceFaible2014 INSTANCE = new ListeAllocationImpotenceFaible2014();

    private ListeAllocationImpotenceFaible2014() {
    }

    public static ListeAllocationImpotenceFaible2014 getInstance() {
        return INSTANCE;
    }
}
