/*
 * One shared code list; if codes.properties has no entry for this class name, nothing is cached,
 * so each existe call throws InfrastructureException.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListePrestationAVS2014, lue dans codes.properties.
 */
public final class ListePrestationAVS2014 extends ListeCode {

    private static final ListePrestationAVS2014 INSTANCE = new ListePrestationAVS2014();

    private ListePrestationAVS2014() {
    }

    public static ListePrestationAVS2014 getInstance() {
        return INSTANCE;
    }
}
