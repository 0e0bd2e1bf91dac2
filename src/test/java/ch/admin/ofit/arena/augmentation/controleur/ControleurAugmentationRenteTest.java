/*
 * Checks ControleurAugmentationRente on 10th-revision announcements, and
 * ControleurAugmentationCasSpeciaux on its own. rente10eme builds a pension from genre, civil
 * state, scale, income and amount and is shared with the capping and surinsurance tests; each test
 * runs it through a controller and asserts on amounts, error fields and comment codes. A failed
 * check gives G, a refused invalidity degree M and an announcement already in error L, and failed
 * amounts are zeroed while the old amount is kept. The current date, and for special cases the
 * per-announcement factors, live in the Session singleton.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.dixieme.echelle.ControleurEchelleRente10eme2014;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.arena.augmentation.controleur.commun.ControleurAugmentationCasSpeciaux;

import org.junit.Before;
import org.junit.Test;

/**
 * Revalorisation d'une annonce de la 10eme revision.
 */
public class ControleurAugmentationRenteTest {

    @Before
    public void dateActuelle() {
        // Session outlives a single test, so the date is set again before each one.
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
    }

    /**
     * Principal and family number are the same; callers add complementary numbers and other fields
     * afterwards.
     */
    static Annonce10eme rente10eme(String nom, String genre, String etatCivil, String echelle, String ram,
        String montant) {
        Annonce10eme annonce = new Annonce10eme();
        annonce.setNomPrenom(nom);
        annonce.setNumeroAVS("12345012345");
        annonce.setNumeroAVSFamille("12345012345");
        annonce.setGenrePrestation(genre);
        annonce.setEtatCivil(etatCivil);
        annonce.setEchelleRente(echelle);
        annonce.setRevenuAnnuelMoyen(ram);
        annonce.setMontantPrestation(montant);
        return annonce;
    }

    private static AnnonceAbstraite revaloriser(AnnonceAbstraite annonce) {
        // The controller is built with null and hands back the announcement it was given, typed as
        // AnnonceAbstraite.
        return new ControleurAugmentationRente(null).controle(annonce);
    }

    @Test
    public void revaloriseLeRevenuEtLeMontant() {
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE A", "10", "1", "44", "56160", "01966"));

        // 01966 becomes 01974 and 56160 becomes 56400; the old amount is kept in its own field and
        // no error is recorded.
        assertEquals("01974", annonce.getMontantPrestation());
        assertEquals("56400", annonce.getRevenuAnnuelMoyen());
        assertEquals("01966", annonce.getAncienMontantPrestation());
        assertEquals("", annonce.getCodesCommentaires());
        assertTrue(annonce.getErreur().isEmpty());
    }

    @Test
    public void genreInconnuDonneGEtMontantsNuls() {
        // For the unknown genre 99 the amount is zeroed on five digits and the income on eight.
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE B", "99", "1", "44", "56160", "01966"));

        assertEquals("G", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
        assertEquals("00000000", annonce.getRevenuAnnuelMoyen());
    }

    @Test
    public void montantAnnonceFauxDonneG() {
        // The old amount 01960 differs from the expected 01966 and is refused.
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE C", "10", "1", "44", "56160", "01960"));

        assertTrue(annonce.contientErreur("montantPrestation"));
        assertEquals("G", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
    }

    @Test
    public void degreInvaliditeInsuffisantDonneM() {
        Annonce10eme annonce = rente10eme("RENTE D", "50", "1", "44", "56160", "01966");
        annonce.setDegreInvalidite("030");

        revaloriser(annonce);

        assertTrue(annonce.contientErreur("degreInvalidite"));
        assertEquals("M", annonce.getCodesCommentaires());
    }

    @Test
    public void fractionDeRenteAppliqueeALInvalidite() {
        // Degree 065 sets fraction 3, and 01475 becomes 01481 as in the 9th revision.
        Annonce10eme annonce = rente10eme("RENTE E", "50", "1", "44", "56160", "01475");
        annonce.setDegreInvalidite("065");

        revaloriser(annonce);

        assertEquals("3", annonce.getFractionRente());
        assertEquals("01481", annonce.getMontantPrestation());
    }

    @Test
    public void enfantTrouveReconnuASonMontant() {
        // Genre 16 with scale 00, no income and zeroed complementary numbers; only the old amount
        // 01404 is recognised, 01400 is not.
        Annonce10eme reconnu = rente10eme("TROUVE A", "16", "1", "00", "00000000", "01404");
        Annonce10eme nonReconnu = rente10eme("TROUVE B", "16", "1", "00", "00000000", "01400");

        for (Annonce10eme annonce : new Annonce10eme[] {reconnu, nonReconnu}) {
            annonce.setNumeroAVSComplementaire1("0000000000000");
            annonce.setNumeroAVSComplementaire2("0000000000000");
            revaloriser(annonce);
        }

        // 60 % du double du montant de base : 1404 en 2014, 1410 en 2015.
        assertEquals("01410", reconnu.getMontantPrestation());
        assertEquals("01410", reconnu.getMontantCalcule());
        // Recognition also sets special case 93, fraction 1 and the calculated amount.
        assertEquals("93", reconnu.getCasSpeciaux());
        assertEquals("1", reconnu.getFractionRente());
        assertEquals("00000", nonReconnu.getMontantPrestation());
        assertEquals("G", nonReconnu.getCodesCommentaires());
    }

    @Test
    public void numeroDuConjointExigeSaufPourLaVeuveDeGenre10() {
        // Civil state 2 needs a spouse number while civil state 3 with genre 10 does not; the
        // widow's 02340 becomes 02350.
        AnnonceAbstraite mariee = revaloriser(rente10eme("RENTE F", "10", "2", "44", "56160", "01966"));
        AnnonceAbstraite veuve = revaloriser(rente10eme("RENTE G", "10", "3", "44", "56160", "02340"));

        assertTrue(mariee.contientErreur("numeroAVSComplementaire1"));
        assertEquals("G", mariee.getCodesCommentaires());
        assertFalse(veuve.contientErreur("numeroAVSComplementaire1"));
        assertEquals("02350", veuve.getMontantPrestation());
    }

    @Test
    public void echelleHorsLimitesEstUneErreur() {
        // Scale 45 is out of range, and the error zeroes the amount.
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE H", "10", "1", "45", "56160", "01966"));

        assertTrue(annonce.contientErreur("echelleRente"));
        assertEquals("00000", annonce.getMontantPrestation());
    }

    @Test
    public void annonceDejaEnErreurDonneL() {
        Annonce10eme annonce = rente10eme("RENTE I", "10", "1", "45", "56160", "01966");
        // The scale controller marks the announcement in error first, so the revaluation then sets
        // L alone, zeroes the amount and keeps the old one.
        new ControleurEchelleRente10eme2014(null).controle(annonce);

        revaloriser(annonce);

        assertEquals("L", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
        assertEquals("01966", annonce.getAncienMontantPrestation());
    }

    @Test
    public void codesCommentairesExistantsConserves() {
        Annonce10eme trouCommeP = rente10eme("RENTE J", "10", "1", "44", "56160", "01966");
        trouCommeP.setCodeCommentaire("P", 1);
        trouCommeP.setCodeCommentaire("C", 2);
        Annonce10eme casSpecial93 = rente10eme("RENTE K", "10", "1", "44", "56160", "01966");
        casSpecial93.setCodeCommentaire("C", 1);
        casSpecial93.setCasSpecial("93", 1);

        assertEquals("CP", revaloriser(trouCommeP).getCodesCommentaires());
        assertEquals("CI", revaloriser(casSpecial93).getCodesCommentaires());
    }

    @Test
    public void dureeAjournementCourteEstUneErreur() {
        Annonce10eme annonce = rente10eme("RENTE L", "10", "1", "44", "56160", "02000");
        // A deferral of 99 with a supplement and a revocation date is flagged and gives G.
        annonce.setDureeAjournement("99");
        annonce.setSupplementAjournement("00034");
        annonce.setDateRevocation("0612");

        revaloriser(annonce);

        assertTrue(annonce.contientErreur("dureeAjournement"));
        assertEquals("G", annonce.getCodesCommentaires());
    }

    /**
     * Une rente d'invalidite de 1000 francs, anciennement 1100, avec ses facteurs en session.
     */
    private static Annonce10eme casSpeciaux(String nom, String... cas) {
        // Invalidity pension of genre 50 with fraction 1, amount 01000 and old amount 01100.
        Annonce10eme annonce = rente10eme(nom, "50", "1", "44", "56160", "01000");
        annonce.setAncienMontantPrestation("01100");
        annonce.setFractionRente("1");
        // The factor and counter go into a Session context named after the announcement's name
        // followed by 1, so the distinct names in the tests keep one announcement's values apart
        // from another's.
        Session.getInstance().setParametre(nom + "1", "facteurPrestation", Double.valueOf(1.0));
        Session.getInstance().setParametre(nom + "1", "compteurCasSpeciaux", Integer.valueOf(0));

        // Cases fill positions 1 onward in the order given; getCasSpeciaux returns them
        // space-separated, as in 22 01 28.
        for (int i = 0; i < cas.length; i++) {
            annonce.setCasSpecial(cas[i], i + 1);
        }

        return annonce;
    }

    @Test
    public void garantieApresSupplementEtReductionRendLAncienMontant() {
        Annonce10eme annonce = casSpeciaux("CAS A", "22", "01", "28");
        annonce.setReduction("50");

        // Only the special-case controller runs here, with no revaluation first, so the amounts
        // and fraction are those set by the helper.
        new ControleurAugmentationCasSpeciaux(null).controle(annonce);

        // 4/3 de 1175 = 1567, reduit de moitie a 784, garanti a l'ancien montant.
        assertEquals("01100", annonce.getMontantPrestation());
        assertEquals("22 01 28", annonce.getCasSpeciaux());
    }

    @Test
    public void controleurDesCasSpeciauxRepartDeZeroAChaqueAnnonce() {
        // One controller instance serves two announcements; the second must not inherit the
        // first's A code or its cases.
        ControleurAugmentationCasSpeciaux controleur = new ControleurAugmentationCasSpeciaux(null);
        Annonce10eme premiere = casSpeciaux("CAS B", "91", "29");
        Annonce10eme seconde = casSpeciaux("CAS C", "30");

        controleur.controle(premiere);
        controleur.controle(seconde);

        assertEquals("A", premiere.getCodesCommentaires());
        assertEquals("", seconde.getCodesCommentaires());
        assertEquals("30", seconde.getCasSpecial(1));
    }
}
