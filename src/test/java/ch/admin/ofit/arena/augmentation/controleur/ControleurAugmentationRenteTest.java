package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.dixieme.echelle.ControleurEchelleRente10eme2014;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 1 : revalorisation d'une annonce de la 10eme revision.
 */
public class ControleurAugmentationRenteTest {

    @Before
    public void dateActuelle() {
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
    }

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
        return new ControleurAugmentationRente(null).controle(annonce);
    }

    @Test
    public void revaloriseLeRevenuEtLeMontant() {
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE A", "10", "1", "44", "56160", "01966"));

        assertEquals("01974", annonce.getMontantPrestation());
        assertEquals("56400", annonce.getRevenuAnnuelMoyen());
        assertEquals("01966", annonce.getAncienMontantPrestation());
        assertEquals("", annonce.getCodesCommentaires());
        assertTrue(annonce.getErreur().isEmpty());
    }

    @Test
    public void genreInconnuDonneGEtMontantsNuls() {
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE B", "99", "1", "44", "56160", "01966"));

        assertEquals("G", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
        assertEquals("00000000", annonce.getRevenuAnnuelMoyen());
    }

    @Test
    public void montantAnnonceFauxDonneG() {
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
        Annonce10eme annonce = rente10eme("RENTE E", "50", "1", "44", "56160", "01475");
        annonce.setDegreInvalidite("065");

        revaloriser(annonce);

        assertEquals("3", annonce.getFractionRente());
        assertEquals("01481", annonce.getMontantPrestation());
    }

    @Test
    public void enfantTrouveReconnuASonMontant() {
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
        assertEquals("93", reconnu.getCasSpeciaux());
        assertEquals("1", reconnu.getFractionRente());
        assertEquals("00000", nonReconnu.getMontantPrestation());
        assertEquals("G", nonReconnu.getCodesCommentaires());
    }

    @Test
    public void numeroDuConjointExigeSaufPourLaVeuveDeGenre10() {
        AnnonceAbstraite mariee = revaloriser(rente10eme("RENTE F", "10", "2", "44", "56160", "01966"));
        AnnonceAbstraite veuve = revaloriser(rente10eme("RENTE G", "10", "3", "44", "56160", "02340"));

        assertTrue(mariee.contientErreur("numeroAVSComplementaire1"));
        assertEquals("G", mariee.getCodesCommentaires());
        assertFalse(veuve.contientErreur("numeroAVSComplementaire1"));
        assertEquals("02350", veuve.getMontantPrestation());
    }

    @Test
    public void echelleHorsLimitesEstUneErreur() {
        AnnonceAbstraite annonce = revaloriser(rente10eme("RENTE H", "10", "1", "45", "56160", "01966"));

        assertTrue(annonce.contientErreur("echelleRente"));
        assertEquals("00000", annonce.getMontantPrestation());
    }

    @Test
    public void annonceDejaEnErreurDonneL() {
        Annonce10eme annonce = rente10eme("RENTE I", "10", "1", "45", "56160", "01966");
        new ControleurEchelleRente10eme2014(null).controle(annonce);

        revaloriser(annonce);

        assertEquals("L", annonce.getCodesCommentaires());
        assertEquals("00000", annonce.getMontantPrestation());
        assertEquals("01966", annonce.getAncienMontantPrestation());
    }
}
