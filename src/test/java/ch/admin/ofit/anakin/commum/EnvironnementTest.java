/*
 * Checks the Environnement singleton and two code lists. It covers the current and previous years,
 * the base amount for each year, message lookup and its fallback, and failure for a year without a
 * base amount. The code lists are tested for exact code membership and for widowhood.
 */
package ch.admin.ofit.anakin.commum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.code.ListeEtatCivil;
import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import org.junit.Test;

public class EnvironnementTest {

    @Test
    public void anneesEtMontantsDeBase() throws InfrastructureException {
        Environnement environnement = Environnement.getInstance();

        assertEquals("2015", environnement.getAnneeN());
        assertEquals("2014", environnement.getAnneeA());
        assertEquals("1175", environnement.getMontantBaseN(2015));
        assertEquals("1170", environnement.getMontantBaseN(2014));
        assertEquals("Echelle de rente invalide", environnement.getEntreeMessage("ERREUR_ECHELLERENTE_INVALIDE"));
        // An unknown message key comes back unchanged instead of failing.
        assertEquals("CLE_ABSENTE", environnement.getEntreeMessage("CLE_ABSENTE"));
    }

    @Test(expected = InfrastructureException.class)
    public void montantDeBaseAbsent() throws InfrastructureException {
        // A year without a base amount throws instead of returning a value.
        Environnement.getInstance().getMontantBaseN(1999);
    }

    @Test
    public void listesDeCodes() throws InfrastructureException {
        assertTrue(ListeRenteEnfant2008.getInstance().existe("54"));
        assertFalse(ListeRenteEnfant2008.getInstance().existe("50"));
        // Only whole codes match: "5" is not found even though "54" is.
        assertFalse(ListeRenteEnfant2008.getInstance().existe("5"));
        assertTrue(ListeEtatCivil.getInstance().estVeuve("3"));
    }
}
