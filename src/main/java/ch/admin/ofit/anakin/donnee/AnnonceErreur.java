package ch.admin.ofit.anakin.donnee;

/**
 * Erreur positionnee sur une annonce : sur un champ nomme (avec sa valeur et la cle du message),
 * ou technique (sans champ). La classe qui l'a positionnee est celle du premier element de la pile
 * de l'exception, creee la ou l'erreur est levee.
 */
public class AnnonceErreur {

    private final String champ;

    private final String valeur;

    private final String cleMessage;

    private final Exception exception;

    private final Class<?> positionnePar;

    /**
     * Erreur technique, sans champ.
     * 
     * @param exception
     *            L'exception creee la ou l'erreur est levee.
     */
    public AnnonceErreur(Exception exception) {
        this(null, null, null, exception);
    }

    /**
     * @param champ
     *            Le nom du champ en erreur.
     * @param valeur
     *            La valeur du champ.
     * @param cleMessage
     *            La cle du message (environnement.properties).
     * @param exception
     *            L'exception creee la ou l'erreur est levee.
     */
    public AnnonceErreur(String champ, String valeur, String cleMessage, Exception exception) {
        this.champ = champ;
        this.valeur = valeur;
        this.cleMessage = cleMessage;
        this.exception = exception;
        this.positionnePar = classeOrigine(exception);
    }

    private static Class<?> classeOrigine(Exception exception) {
        if (exception == null || exception.getStackTrace().length == 0) {
            return null;
        }

        try {
            return Class.forName(exception.getStackTrace()[0].getClassName(), false,
                AnnonceErreur.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public String getChamp() {
        return champ;
    }

    public String getValeur() {
        return valeur;
    }

    public String getCleMessage() {
        return cleMessage;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * @return La classe qui a positionne l'erreur, ou null si elle est inconnue.
     */
    public Class<?> getPositionnePar() {
        return positionnePar;
    }
}
