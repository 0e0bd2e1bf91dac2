/*
 * One shared code list; its blank-separated codes are parsed once, on the first lookup, from the
 * codes.properties value named after this class.
 */
package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListePrestationAI2008, lue dans codes.properties.
 */
public final class ListePrestationAI2008 extends ListeCode {

    private static final ListePrestationAI2008 INSTANCE = new ListePrestationAI2008();

    private ListePrestationAI2008() {
    }

    public static ListePrestationAI2008 getInstance() {
        return INSTANCE;
    }
}
