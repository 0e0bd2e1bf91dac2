package ch.admin.ofit.anakin.code;

/**
 * Liste de codes ListeEtatCivil, lue dans codes.properties.
 */
public final class ListeEtatCivil extends ListeCode {

    private static final ListeEtatCivil INSTANCE = new ListeEtatCivil();

    private ListeEtatCivil() {
    }

    public static ListeEtatCivil getInstance() {
        return INSTANCE;
    }

    /**
     * @param etatCivil
     *            Un code d'etat civil.
     * @return Vrai pour l'etat civil veuf ou veuve (code 3).
     */
    public boolean estVeuve(String etatCivil) {
        return "3".equals(etatCivil);
    }
}
