package ch.admin.ofit.anakin.exception;

/**
 * Erreur d'infrastructure : parametre, ressource ou donnee technique indisponible ou invalide.
 */
public class InfrastructureException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *            Le message de l'erreur.
     */
    public InfrastructureException(String message) {
        super(message);
    }

    /**
     * @param message
     *            Le message de l'erreur.
     * @param cause
     *            La cause de l'erreur.
     */
    public InfrastructureException(String message, Throwable cause) {
        super(message, cause);
    }
}
