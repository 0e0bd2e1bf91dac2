/*
 * Checks the capping of the two old-age pensions of a married couple. Each spouse is first
 * revalued alone by ControleurAugmentationRente, then the pair goes to
 * ControleurAugmentationPlafonnement, which gives both the new capped amount when the old capping
 * is confirmed and otherwise marks both spouses with comment code N. The last test calls
 * ControleurAugmentationCalculPlafonnement directly on an extraordinary pension paired with a
 * reduced one. Both controllers read the current date from the Session singleton under their class
 * name.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.arena.augmentation.controleur.dixieme.ControleurAugmentationCalculPlafonnement;

import org.apache.log4j.Logger;

import org.junit.Before;
import org.junit.Test;

/**
 * Plafonnement des deux rentes d'un couple.
 */
public class ControleurAugmentationPlafonnementTest {

    @Before
    public void dateActuelle() {
        // Session is a shared singleton, so the date is set again before each test under the
        // context name of each controller that reads it.
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
        Session.getInstance().setParametre(ControleurAugmentationPlafonnement.class.getName(), "dateActuelle", "0115");
    }

    /**
     * Un couple de rentes de vieillesse plafonnees (cas special 05), chacune revalorisee.
     */
    private static Annonce10eme[] couple(String nom, String ancienMontant) {
        // Both spouses share genre, civil state, scale, income and old amount; the numbers are
        // then cross-linked so that each spouse's first complementary number is the other's
        // principal number.
        Annonce10eme mari = ControleurAugmentationRenteTest.rente10eme(nom + " 1", "10", "2", "44", "84240", ancienMontant);
        Annonce10eme epouse = ControleurAugmentationRenteTest.rente10eme(nom + " 2", "10", "2", "44", "84240", ancienMontant);
        mari.setNumeroAVSComplementaire1("12347012346");
        epouse.setNumeroAVS("12347012346");
        epouse.setNumeroAVSComplementaire1("12345012345");

        // Each spouse gets special case 05 and is revalued on its own before the pair reaches the
        // capping controller.
        for (Annonce10eme annonce : new Annonce10eme[] {mari, epouse}) {
            annonce.setCasSpecial("05", 1);
            new ControleurAugmentationRente(null).controle(annonce);
        }

        return new Annonce10eme[] {mari, epouse};
    }

    private static Annonce10eme[] plafonner(Annonce10eme[] couple) {
        // The result is cast back to Annonce10eme[], the type that was passed in.
        return (Annonce10eme[]) new ControleurAugmentationPlafonnement().controle(couple);
    }

    @Test
    public void nouveauPlafonnementDuCouple() {
        Annonce10eme[] couple = plafonner(couple("PLAF A", "01755"));

        for (Annonce10eme annonce : couple) {
            // The old capped amount 01755 is confirmed, so both spouses get 1763, written without
            // leading zero, keep case 05 and get no comment.
            assertEquals("1763", annonce.getMontantPrestation());
            assertEquals("1763", annonce.getMontantPlafonne());
            assertEquals("01755", annonce.getAncienMontantPlafonne());
            assertEquals("05", annonce.getCasSpeciaux());
            assertEquals("", annonce.getCodesCommentaires());
        }
    }

    private static void assertN(Annonce10eme[] couple) {
        assertEquals("N", couple[0].getCodesCommentaires());
        assertEquals("N", couple[1].getCodesCommentaires());
    }

    @Test
    public void ancienMontantHorsPlafonnementDonneN() {
        // An old amount of 01700 instead of 01755 fails the old capping and marks both spouses N.
        assertN(plafonner(couple("PLAF B", "01700")));
    }

    @Test
    public void chaqueErreurDeLAncienPlafonnementDonneN() {
        // Each variant below spoils a single spouse, yet both spouses of every pair must end up
        // with N.
        Annonce10eme[] sansCasSpecial05 = couple("PLAF C", "01755");
        sansCasSpecial05[0].setAncienCasSpecial("", 1);

        Annonce10eme[] pasDeuxRentesIndividuelles = couple("PLAF D", "01755");
        pasDeuxRentesIndividuelles[1].setGenrePrestation("13");

        Annonce10eme[] degreInvalide = couple("PLAF E", "01755");
        degreInvalide[0].setGenrePrestation("50");
        degreInvalide[0].setDegreInvalidite("030");

        Annonce10eme[] revenuInutilisable = couple("PLAF F", "01755");
        // The letter O in place of a zero makes the old income non-numeric.
        revenuInutilisable[1].setAncienRevenuAnnuelMoyen("8424O");

        Annonce10eme[] reductionIllisible = couple("PLAF G", "01755");
        reductionIllisible[0].setAncienCasSpecial("01", 2);
        reductionIllisible[0].setReduction("2O");

        for (Annonce10eme[] couple : new Annonce10eme[][] {sansCasSpecial05, pasDeuxRentesIndividuelles, degreInvalide,
            revenuInutilisable, reductionIllisible}) {
            assertN(plafonner(couple));
        }
    }

    @Test
    public void nAjouteSansEcraserUnCodeExistant() {
        Annonce10eme[] couple = couple("PLAF H", "01755");
        couple[0].setCodeCommentaire("C", 1);
        // A letter in the wife's number breaks the pair; N is appended after the husband's
        // existing C instead of replacing it.
        couple[1].setNumeroAVS("1234701234X");

        assertEquals("CN", plafonner(couple)[0].getCodesCommentaires());
    }

    @Test
    public void reductionPourFauteDuConjointDUneRenteExtraordinaire() {
        Annonce10eme extraordinaire = ControleurAugmentationRenteTest.rente10eme("PLAF I", "20", "2", "44", "00000000",
            "01000");
        Annonce10eme reduite = ControleurAugmentationRenteTest.rente10eme("PLAF J", "10", "2", "44", "84240", "01000");
        reduite.setMontantCalcule("01000");
        reduite.setCasSpecial("01", 1);
        reduite.setReduction("20");

        for (Annonce10eme annonce : new Annonce10eme[] {extraordinaire, reduite}) {
            annonce.setFractionRente("1");
        }

        // The extraordinary pension keeps 1000 while the other loses its 20 percent reduction:
        // 1000 - 200 = 800, written without leading zero.
        new ControleurAugmentationCalculPlafonnement(Logger.getLogger(getClass())).controle(new Annonce10eme[] {
            extraordinaire, reduite});

        assertEquals("1000", extraordinaire.getMontantPrestation());
        assertEquals("800", reduite.getMontantPrestation());
    }
}
