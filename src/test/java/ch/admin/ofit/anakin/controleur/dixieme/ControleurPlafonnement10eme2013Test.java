/*
 * Runs ControleurPlafonnement10eme2013 on pairs of married records and checks the capped amounts
 * and the errors reported. One test turns off normal error reporting through a static flag.
 * Because that flag lives beyond the test instance, the @After method sets it back to true after
 * every test.
 */
package ch.admin.ofit.anakin.controleur.dixieme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.controleur.dixieme.plafonnement.ControleurPlafonnement10eme2013;
import ch.admin.ofit.anakin.donnee.Annonce10eme;

import org.junit.After;
import org.junit.Test;

public class ControleurPlafonnement10eme2013Test {

    @After
    public void erreursNormales() {
        // Without this reset, a test that turns the flag off would change the outcome of every
        // later test.
        ControleurPlafonnement10eme2013.setEstEnErreurNormal(true);
    }

    private static Annonce10eme rente(String genre, String echelle, String ram, String montant) {
        Annonce10eme annonce = new Annonce10eme();
        annonce.setGenrePrestation(genre);
        annonce.setEtatCivil("2");
        annonce.setEchelleRente(echelle);
        annonce.setRevenuAnnuelMoyen(ram);
        annonce.setMontantPrestation(montant);
        return annonce;
    }

    private static Annonce10eme[] controler(Annonce10eme a, Annonce10eme b) {
        return (Annonce10eme[]) new ControleurPlafonnement10eme2013().controle(new Annonce10eme[] {a, b});
    }

    @Test
    public void renteSousLaLimiteNonPlafonnee() {
        Annonce10eme[] couple = controler(rente("10", "44", "28080", "01474"), rente("10", "44", "28080", "01474"));

        // A pair under the limit is not capped, so the capped amount is "0" and no error is
        // raised.
        assertEquals("0", couple[0].getMontantPlafonne());
        assertTrue(couple[0].getErreur().isEmpty() && couple[1].getErreur().isEmpty());

        // Adding case 05 to a pair that is not capped then produces a casspeciaux error.
        couple[1].setCasSpecial("05", 1);
        controler(couple[0], couple[1]);
        assertNotNull(couple[1].extraireErreur("casspeciaux"));
    }

    @Test
    public void echellePondereeEtPartsDeLaLimite() {
        Annonce10eme[] couple = controler(rente("10", "44", "84240", "01811"), rente("10", "30", "84240", "01399"));

        // Rentes 2340 et 1595 ; echelle ponderee (88 + 30) / 3 = 39.33, soit 40 ; limite 3 x 1170 x
        // 0.9091 = 3191, partagee selon les rentes.
        assertEquals("1898", couple[0].getMontantPlafonne());
        assertEquals("1293", couple[1].getMontantPlafonne());
        // Without case 05 on a capped pair, the first record gets both a casspeciaux error and a
        // montant error.
        assertNotNull(couple[0].extraireErreur("casspeciaux"));
        assertNotNull(couple[0].extraireErreur("montant"));
    }

    @Test
    public void montantAttenduAvecAjournementAnticipationEtReduction() {
        // The record combines a deferral supplement with case 05, and its partner combines full
        // invalidity with cases 05 and 01 and both reductions. With these adjustments both
        // announced amounts are accepted.
        Annonce10eme ajournee = rente("10", "44", "84240", "01955");
        ajournee.setCasSpecial("05", 1);
        ajournee.setSupplementAjournement("00200");
        Annonce10eme reduite = rente("50", "44", "84240", "01221");
        reduite.setDegreInvalidite("100");
        reduite.setCasSpecial("05", 1);
        reduite.setCasSpecial("01", 2);
        reduite.setReduction("20");
        reduite.setReductionAnticipation("00229");

        Annonce10eme[] couple = controler(ajournee, reduite);

        assertTrue(couple[0].getErreur().isEmpty());
        assertTrue(couple[1].getErreur().isEmpty());
    }

    @Test
    public void sansErreursNormalesSeulLeMontantPlafonneEstCalcule() {
        // With the flag off, only the capped amount is computed, so even the 00001 amounts raise
        // no error.
        ControleurPlafonnement10eme2013.setEstEnErreurNormal(false);

        Annonce10eme[] couple = controler(rente("10", "44", "84240", "00001"), rente("10", "44", "84240", "00001"));

        // The two records are equal, so each receives the same share of the limit.
        assertEquals("1755", couple[1].getMontantPlafonne());
        assertTrue(couple[0].getErreur().isEmpty() && couple[1].getErreur().isEmpty());
    }
}
