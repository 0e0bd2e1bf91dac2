package ch.admin.ofit.anakin.commum;

import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Parametres de l'environnement, lus dans la ressource environnement.properties : annees de
 * l'augmentation, montants de base et textes des messages.
 */
public final class Environnement {

    private static final String RESSOURCE = "environnement.properties";

    private static final Environnement INSTANCE = new Environnement();

    private final Properties proprietes = new Properties();

    private Environnement() {
        InputStream flux = Environnement.class.getClassLoader().getResourceAsStream(RESSOURCE);

        if (flux == null) {
            return;
        }

        try {
            proprietes.load(new InputStreamReader(flux, "UTF-8"));
            flux.close();
        } catch (IOException e) {
            proprietes.clear();
        }
    }

    /**
     * @return L'unique environnement.
     */
    public static Environnement getInstance() {
        return INSTANCE;
    }

    /**
     * @return La nouvelle annee, celle de l'augmentation (aaaa).
     * @throws InfrastructureException
     *             Si la valeur manque.
     */
    public String getAnneeN() throws InfrastructureException {
        return getValeur("annee.nouvelle");
    }

    /**
     * @return L'ancienne annee (aaaa).
     * @throws InfrastructureException
     *             Si la valeur manque.
     */
    public String getAnneeA() throws InfrastructureException {
        return getValeur("annee.ancienne");
    }

    /**
     * @param annee
     *            L'annee (aaaa).
     * @return Le montant de base de l'annee, en francs.
     * @throws InfrastructureException
     *             Si la valeur manque.
     */
    public String getMontantBaseN(int annee) throws InfrastructureException {
        return getValeur("montantBase." + annee);
    }

    /**
     * @param cle
     *            La cle du message.
     * @return Le texte du message, ou la cle elle-meme si le message manque.
     */
    public String getEntreeMessage(String cle) {
        return proprietes.getProperty(cle, cle);
    }

    private String getValeur(String cle) throws InfrastructureException {
        String valeur = proprietes.getProperty(cle);

        if (valeur == null || valeur.trim().length() == 0) {
            throw new InfrastructureException("Parametre d'environnement absent : " + cle);
        }

        return valeur.trim();
    }
}
