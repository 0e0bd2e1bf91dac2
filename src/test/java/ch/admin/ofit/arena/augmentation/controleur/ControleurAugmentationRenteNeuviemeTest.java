/*
 * Checks ControleurAugmentationRente on 9th-revision announcements: the new amount and income, the
 * revaluation of the education bonus elements, and the comment codes G and M set when a check
 * fails. Each announcement is built by rente9eme, which the surinsurance tests reuse, optionally
 * given bonus elements, then passed once through the controller, which changes it in place and
 * returns it. The current date comes from the Session singleton.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.donnee.Annonce9eme;

import org.junit.Before;
import org.junit.Test;

/**
 * Revalorisation d'une annonce de la 9eme revision.
 */
public class ControleurAugmentationRenteNeuviemeTest {

    @Before
    public void dateActuelle() {
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
    }

    /**
     * Single person, category 1, scale 44, income 56160; the family number equals the principal
     * number. Package-private so other tests can reuse it.
     */
    static Annonce9eme rente9eme(String nom, String genre, String montant) {
        Annonce9eme annonce = new Annonce9eme();
        annonce.setNomPrenom(nom);
        annonce.setNumeroAVS("12340012345");
        annonce.setNumeroAVSFamille("12340012345");
        annonce.setGenrePrestation(genre);
        annonce.setEtatCivil("1");
        annonce.setCategorieRente("1");
        annonce.setEchelleRente("44");
        annonce.setRevenuAnnuelMoyen("56160");
        annonce.setMontantPrestation(montant);
        return annonce;
    }

    private static Annonce9eme avecBonification(Annonce9eme annonce) {
        // Income without bonus plus the bonus, 48000 + 8160, equals the average income 56160 set
        // by rente9eme.
        annonce.setRevenuSansBonification("48000");
        annonce.setMontantBonification("08160");
        annonce.setAnneesEducation("16");
        return annonce;
    }

    private static Annonce9eme revaloriser(Annonce9eme annonce) {
        return (Annonce9eme) new ControleurAugmentationRente(null).controle(annonce);
    }

    @Test
    public void revaloriseLeMontantEtLesBonifications() {
        Annonce9eme annonce = revaloriser(avecBonification(rente9eme("NEUF A", "10", "01966")));

        // Both bonus parts are revalued, 48000 to 48205 and 8160 to 8194, the latter returned
        // without padding unlike the other amounts.
        assertEquals("01974", annonce.getMontantPrestation());
        assertEquals("56400", annonce.getRevenuAnnuelMoyen());
        assertEquals("48205", annonce.getRevenuSansBonification());
        assertEquals("8194", annonce.getMontantBonification());
        assertEquals("", annonce.getCodesCommentaires());
    }

    @Test
    public void montantFauxDonneGEtMontantsNuls() {
        // The old amount 01900 does not match the expected 01966, so the amount field is in error,
        // G is set, and both the amount and the bonus are zeroed.
        Annonce9eme annonce = revaloriser(avecBonification(rente9eme("NEUF B", "10", "01900")));

        assertTrue(annonce.contientErreur("montantPrestation"));
        assertEquals("G", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
        assertEquals("00000", annonce.getMontantBonification());
    }

    @Test
    public void rentesDeCoupleEtAllocationsSontControleesCommeRevalorisees() {
        String[][] cas = {{"71", "01755", "01763"}, {"72", "00878", "00882"}, {"91", "00468", "00470"},
            {"94", "00117", "00118"}};

        // Each row is genre, old amount, expected new amount; the genre is the assertion message
        // so a failing row names itself.
        for (String[] genreAncienNouveau : cas) {
            Annonce9eme annonce = rente9eme("NEUF J", genreAncienNouveau[0], genreAncienNouveau[1]);
            annonce.setDegreInvalidite("065");

            assertEquals(genreAncienNouveau[0], genreAncienNouveau[2], revaloriser(annonce).getMontantPrestation());
        }

        // Genre 71 with income 35100 and old amount 02439 does not pass the amount check and gives
        // G.
        Annonce9eme ancienneTable = rente9eme("NEUF K", "71", "02439");
        ancienneTable.setRevenuAnnuelMoyen("35100");

        assertEquals("G", revaloriser(ancienneTable).getCodesCommentaires());
    }

    @Test
    public void degreInvalideDonneMEtFractionAppliquee() {
        Annonce9eme invalide = rente9eme("NEUF C", "50", "01475");
        invalide.setDegreInvalidite("030");
        Annonce9eme troisQuarts = rente9eme("NEUF D", "50", "01475");
        troisQuarts.setDegreInvalidite("065");

        // Degree 030 is refused with M, while 065 is accepted and its fraction applied: 01475
        // becomes 01481.
        assertEquals("M", revaloriser(invalide).getCodesCommentaires());
        assertEquals("01481", revaloriser(troisQuarts).getMontantPrestation());
    }

    @Test
    public void avecCasSpecialLeMontantEstPlafonneATroisMontantsDeBase() {
        Annonce9eme enfant = rente9eme("NEUF E", "35", "00433");
        enfant.setCasSpecial("02", 1);
        Annonce9eme tropEleve = rente9eme("NEUF F", "35", "03511");
        tropEleve.setCasSpecial("02", 1);

        // With special case 02 the amount 00433 is raised to 00790, while 03511 is flagged as an
        // error on the amount.
        assertEquals("00790", revaloriser(enfant).getMontantPrestation());
        assertTrue(revaloriser(tropEleve).contientErreur("montantPrestation"));
    }

    @Test
    public void anneesDAppointRetenuesSelonLAnneeDeNiveau() {
        Annonce9eme retenue = rente9eme("NEUF G", "10", "01966");
        retenue.setAnneesAppointAvant1973("02");
        retenue.setAnneeNiveau("45");
        Annonce9eme abandonnee = rente9eme("NEUF H", "10", "01966");
        abandonnee.setAnneesAppointDes1973("01");
        abandonnee.setAnneeNiveau("60");

        // Catch-up years before 1973 with level year 45 are flagged and give G; catch-up years
        // from 1973 with level year 60 pass, and the amount is revalued as usual to 01974.
        assertTrue(revaloriser(retenue).contientErreur("anneesAppointAvant1973"));
        assertEquals("G", retenue.getCodesCommentaires());
        assertFalse(revaloriser(abandonnee).contientErreur("anneesAppointDes1973"));
        assertEquals("01974", abandonnee.getMontantPrestation());
    }

    @Test
    public void elementsDeBonificationNonNumeriques() {
        Annonce9eme annonce = avecBonification(rente9eme("NEUF I", "10", "01966"));
        annonce.setAnneesEducation("1A");
        annonce.setNumeroAVSFamille("00000000000");

        // The return value is not needed because the controller changes the announcement in place.
        revaloriser(annonce);

        // Each bad input is flagged on its own field, the bonus amount itself stays unflagged, and
        // the all-zero family number is left as given.
        assertTrue(annonce.contientErreur("anneesEducation"));
        assertTrue(annonce.contientErreur("numeroAVSFamille"));
        assertFalse(annonce.contientErreur("montantBonification"));
        assertEquals("G", annonce.getCodesCommentaires());
        assertEquals("00000000000", annonce.getNumeroAVSFamille());
    }
}
