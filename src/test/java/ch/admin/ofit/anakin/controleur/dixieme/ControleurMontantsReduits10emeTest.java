/*
 * Drives ControleurMontantsReduits10eme entirely through Session parameters stored under its class
 * name. calculer clears that context, writes the inputs and the DonneeMontantsReduits array, runs
 * controle(null) and returns the "erreur" parameter. That parameter is "0" when reduced amounts
 * were computed and "1" when the computation was impossible. The computed values and flags are
 * read back from the same data objects that were passed in.
 */
package ch.admin.ofit.anakin.controleur.dixieme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurMontantsReduits10eme;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee.DonneeMontantsReduits;

import org.junit.Test;

public class ControleurMontantsReduits10emeTest {

    private static final String CONTEXTE = ControleurMontantsReduits10eme.class.getName();

    private static DonneeMontantsReduits donnee(String montantE) {
        DonneeMontantsReduits donnee = new DonneeMontantsReduits();
        donnee.setMontantE(montantE);
        return donnee;
    }

    private static String calculer(String echelle, DonneeMontantsReduits... donnees) {
        Session session = Session.getInstance();
        // The context is cleared first so that values from an earlier call cannot leak into this
        // one.
        session.removeContexte(CONTEXTE);
        session.setParametre(CONTEXTE, "nombreEnfants", "2");
        session.setParametre(CONTEXTE, "revenuAnnuelMoyen", "40000");
        session.setParametre(CONTEXTE, "echelleRente", echelle);
        session.setParametre(CONTEXTE, "montantBase", "1170");
        session.setParametre(CONTEXTE, "fractionRente", "2");
        session.setParametre(CONTEXTE, "invaliditePrecoce", "1");
        session.setParametre(CONTEXTE, "montantA", "1900");
        session.setParametre(CONTEXTE, "montantB", "300");
        session.setParametre(CONTEXTE, "donnees", donnees);

        // Both the constructor and controle get null, because every input comes from the Session.
        new ControleurMontantsReduits10eme(null).controle(null);

        return (String) session.getParametre(CONTEXTE, "erreur");
    }

    @Test
    public void excedentPartageSelonLesRentesDEnfant() {
        // The null entries are skipped; only the two non-null records receive results.
        DonneeMontantsReduits[] donnees = {null, donnee("600"), null, donnee("300")};

        // Limite 90 % x 40000 / 12 = 3000 (le minimum 2 x 1170 x 0.5 = 1170 est plus bas) ;
        // 1900 + 300 + 900 la depassent de 100.
        assertEquals("0", calculer("44", donnees));
        // The excess of 100 is split 600 : 300, giving 66.67 and 33.33. Then 600 - 66.67 = 533.33
        // rounds to 533, and 300 - 33.33 = 266.67 rounds to 267, each padded to five digits.
        assertEquals("00533", donnees[1].getMontantR());
        assertEquals("00267", donnees[3].getMontantR());
        assertTrue(donnees[3].getCasSpecial02());
        // The early-invalidity value "1" comes from the Session parameter.
        assertEquals("1", donnees[3].getInvalidtePrecoce());
    }

    @Test
    public void calculImpossible() {
        DonneeMontantsReduits[] donnees = {donnee("600")};

        // An empty scale makes the computation impossible, and the record then gets no 02 flag.
        assertEquals("1", calculer("", donnees));
        assertFalse(donnees[0].getCasSpecial02());
        // An array holding only nulls is also reported as impossible.
        assertEquals("1", calculer("44", new DonneeMontantsReduits[3]));
    }
}
