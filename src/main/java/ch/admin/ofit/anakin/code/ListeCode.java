package ch.admin.ofit.anakin.code;

import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Liste de codes lue dans la ressource codes.properties, sous le nom simple de la classe : les
 * codes sont separes par des blancs.
 */
public abstract class ListeCode {

    private static final String RESSOURCE = "codes.properties";

    private Set<String> codes;

    /**
     * @param code
     *            Un code.
     * @return Vrai si le code fait partie de la liste.
     * @throws InfrastructureException
     *             Si la ressource ou la liste manque.
     */
    public boolean existe(String code) throws InfrastructureException {
        return getCodes().contains(code);
    }

    private synchronized Set<String> getCodes() throws InfrastructureException {
        if (codes == null) {
            String valeurs = lireRessource().getProperty(getClass().getSimpleName());

            if (valeurs == null) {
                throw new InfrastructureException("Liste de codes absente : " + getClass().getSimpleName());
            }

            codes = new HashSet<String>(Arrays.asList(valeurs.trim().split("\\s+")));
        }

        return codes;
    }

    private static Properties lireRessource() throws InfrastructureException {
        InputStream flux = ListeCode.class.getClassLoader().getResourceAsStream(RESSOURCE);

        if (flux == null) {
            throw new InfrastructureException("Ressource absente : " + RESSOURCE);
        }

        Properties proprietes = new Properties();

        try {
            proprietes.load(flux);
            flux.close();
        } catch (IOException e) {
            throw new InfrastructureException("Ressource illisible : " + RESSOURCE, e);
        }

        return proprietes;
    }
}
