/*
 * Checks ControleurAugmentationSurAssurance on 10th-revision families: reduction of children's
 * pensions over the family limit, codes for inconsistent families, and the sharing of deferral
 * supplements between two spouses' old-age pensions. Each family is built in a 20-slot array, its
 * members revalued one by one with ControleurAugmentationRente, then handed whole to the
 * surinsurance controller. The last test calls ControleurAugmentationRepartitionRenteFlexible
 * directly with a Session context set by hand, and one test reuses a single controller across two
 * families.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.arena.augmentation.controleur.surassurance.ControleurAugmentationRepartitionRenteFlexible;

import org.junit.Before;
import org.junit.Test;

/**
 * Surassurance d'une famille de la 10eme revision ; repartition des supplements d'ajournement.
 */
public class ControleurAugmentationSurAssuranceTest {

    @Before
    public void dateActuelle() {
        // Session is a shared singleton, so both controllers get the date again before each test.
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
        Session.getInstance().setParametre(ControleurAugmentationSurAssurance.class.getName(), "dateActuelle", "0115");
    }

    /**
     * Une rente d'invalidite et deux rentes d'enfant, revalorisees une a une.
     */
    private static Annonce10eme[] famille(String nom, String ram, String montantParent, String montantEnfant,
        String casSpecialEnfant) {
        // The parent keeps rente10eme's default number, which each child then carries as its first
        // complementary number.
        Annonce10eme parent = ControleurAugmentationRenteTest.rente10eme(nom + " P", "50", "1", "44", ram, montantParent);
        parent.setDegreInvalidite("100");
        Annonce10eme[] famille = new Annonce10eme[20];
        famille[0] = parent;

        for (int i = 1; i < 3; i++) {
            famille[i] = ControleurAugmentationRenteTest.rente10eme(nom + " E" + i, "54", "1", "44", ram, montantEnfant);
            // The children get distinct numbers, 15001012345 and 15002012345.
            famille[i].setNumeroAVS("1500" + i + "012345");
            famille[i].setNumeroAVSComplementaire1(parent.getNumeroAVS());
            famille[i].setDegreInvalidite("100");
            famille[i].setCasSpecial(casSpecialEnfant, 1);
        }

        // Revaluation runs only once all links are set, member by member, before the family
        // control.
        for (int i = 0; i < 3; i++) {
            new ControleurAugmentationRente(null).controle(famille[i]);
        }

        return famille;
    }

    private static Annonce10eme[] controler(Annonce10eme[] famille) {
        return (Annonce10eme[]) new ControleurAugmentationSurAssurance().controle(famille);
    }

    /**
     * Both children are checked against the same expected values.
     */
    private static void assertFamille(Annonce10eme[] famille, String montantParent, String montantEnfant,
        String casSpeciauxEnfant, String commentairesParent, String commentairesEnfant) {
        assertEquals(montantParent, famille[0].getMontantPrestation());
        assertEquals(commentairesParent, famille[0].getCodesCommentaires());

        for (int i = 1; i < 3; i++) {
            assertEquals(montantEnfant, famille[i].getMontantPrestation());
            assertEquals(casSpeciauxEnfant, famille[i].getCasSpeciaux());
            assertEquals(commentairesEnfant, famille[i].getCodesCommentaires());
        }
    }

    @Test
    public void nouvelleReductionDesRentesDEnfant() {
        // Each child goes from 00433 to 00435, which is stored both as the reduced amount and next
        // to 00433 as the old reduced amount.
        Annonce10eme[] famille = controler(famille("SUR A", "28080", "01474", "00433", "02"));

        // Limite 2 x 1175 = 2350 ; rentes 1481 + 2 x 592 : chaque enfant perd 157.5.
        assertFamille(famille, "01481", "00435", "02", "", "");
        assertEquals("00433", famille[1].getAncienMontantCalculeReduitPourSurAssurance());
        assertEquals("00435", famille[1].getMontantReduit());
    }

    @Test
    public void pasDeReductionSousLaLimite() {
        // Under the limit the parent goes from 02340 to 02350 and each child from 00936 to 00940,
        // with no reduced amount stored.
        Annonce10eme[] famille = controler(famille("SUR B", "84240", "02340", "00936", ""));

        assertFamille(famille, "02350", "00940", "", "", "");
        assertEquals("00000", famille[2].getMontantReduit());
    }

    @Test
    public void ancienneReductionDifferenteDonneDEtG() {
        // An old reduced amount of 00400 gives D on the parent and zeroed children with DG and no
        // special case.
        Annonce10eme[] famille = controler(famille("SUR C", "28080", "01474", "00400", "02"));

        assertFamille(famille, "01481", "00000", "", "D", "DG");
    }

    @Test
    public void erreursDeFamille() {
        Annonce10eme[] composition = famille("SUR D", "28080", "01474", "00433", "02");
        // Linking the second child to another parent marks all three D but keeps the reduction to
        // 00435.
        composition[2].setNumeroAVSComplementaire1("12399012345");
        assertFamille(controler(composition), "01481", "00435", "02", "D", "D");

        Annonce10eme[] base = famille("SUR E", "28080", "01474", "00433", "02");
        // A different old income on one child gives DG on both children and zeroes both.
        base[1].setAncienRevenuAnnuelMoyen("29484");
        assertFamille(controler(base), "01481", "00000", "", "D", "DG");

        Annonce10eme[] degre = famille("SUR F", "28080", "01474", "00433", "02");
        // A child degree of 070 adds M after D on the parent.
        degre[1].setDegreInvalidite("070");
        assertEquals("DM", controler(degre)[0].getCodesCommentaires());
    }

    /**
     * Une rente de vieillesse et la rente complementaire du conjoint, ajournees, revalorisees une a
     * une.
     */
    private static Annonce10eme[] familleAjournee(String nom, String supplement1, String montant1,
        String supplement2, String montant2) {
        // Two spouses with civil state 2, of genre 10 and 33, share a complementary number, a
        // deferral of 200 and revocation date 0612, and are revalued before the family control.
        Annonce10eme[] famille = new Annonce10eme[20];
        famille[0] = ControleurAugmentationRenteTest.rente10eme(nom + " 1", "10", "2", "44", "56160", montant1);
        famille[0].setSupplementAjournement(supplement1);
        famille[1] = ControleurAugmentationRenteTest.rente10eme(nom + " 2", "33", "2", "44", "56160", montant2);
        famille[1].setSupplementAjournement(supplement2);

        for (int i = 0; i < 2; i++) {
            famille[i].setNumeroAVSComplementaire1("12349012346");
            famille[i].setDureeAjournement("200");
            famille[i].setDateRevocation("0612");
            new ControleurAugmentationRente(null).controle(famille[i]);
        }

        return famille;
    }

    @Test
    public void supplementsRepartisSelonLesFacteursDePrestation() {
        // Supplements 78 and 22 come out as 77 and 23, with new amounts 02051 and 00615.
        Annonce10eme[] famille = controler(familleAjournee("AJ A", "00078", "02044", "00022", "00612"));

        assertEquals("00077", famille[0].getSupplementAjournement());
        assertEquals("02051", famille[0].getMontantPrestation());
        assertEquals("00023", famille[1].getSupplementAjournement());
        assertEquals("00615", famille[1].getMontantPrestation());
    }

    @Test
    public void supplementsHorsProportionDonnentO() {
        // Supplements 30 and 70 do not match the amounts' proportion and mark both spouses O.
        Annonce10eme[] famille = controler(familleAjournee("AJ B", "00030", "01996", "00070", "00660"));

        assertEquals("O", famille[0].getCodesCommentaires());
        assertEquals("O", famille[1].getCodesCommentaires());
    }

    @Test
    public void regime9emeSansControleDeLAnticipation() {
        Annonce10eme[] famille = familleAjournee("AJ C", "00078", "02044", "00022", "00612");
        // With old special case 82 on the first spouse, the anticipation date on the second raises
        // no code, and the supplement is still shared out to 00077.
        famille[0].setAncienCasSpecial("82", 1);
        famille[1].setDateAnticipation("0113");

        controler(famille);

        assertEquals("", famille[0].getCodesCommentaires());
        assertEquals("00077", famille[0].getSupplementAjournement());
    }

    @Test
    public void famillesSuccessivesSansRetraiteFlexibleHeritee() {
        // One controller handles an adjourned couple, then an invalidity family.
        ControleurAugmentationSurAssurance controleur = new ControleurAugmentationSurAssurance();
        controleur.controle(familleAjournee("AJ D", "00078", "02044", "00022", "00612"));
        Annonce10eme[] famille = famille("SUR G", "28080", "01400", "00433", "02");

        controleur.controle(famille);

        // GD holds only the second family's own findings, G then D, with nothing from the first
        // family's supplement sharing.
        assertEquals("GD", famille[0].getCodesCommentaires());
    }

    @Test
    public void ancienMontantDeBaseAbsentEstUneErreur() {
        Annonce10eme[] famille = familleAjournee("AJ E", "00078", "02044", "00022", "00612");
        String contexte = ControleurAugmentationRepartitionRenteFlexible.class.getName();
        // The context is cleared so no earlier value remains, then given the family size, regime
        // 10 and the new base amount, but no old base amount.
        Session.getInstance().removeContexte(contexte);
        Session.getInstance().setParametre(contexte, "nombreFamille", "2");
        Session.getInstance().setParametre(contexte, "regime", "10");
        Session.getInstance().setParametre(contexte, "nouveauMontantBase", "1175");

        new ControleurAugmentationRepartitionRenteFlexible(null).controle(famille);

        // Without the old base amount, erreur is set to 1 in the context and the supplement keeps
        // its value 00078.
        assertEquals("1", Session.getInstance().getParametre(contexte, "erreur"));
        assertEquals("00078", famille[0].getSupplementAjournement());
    }
}
