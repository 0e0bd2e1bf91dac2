/*
 * Checks ControleurAugmentationSurAssurance on 9th-revision families: children's pensions reduced
 * so the family stays within a limit, and comment codes when the family check fails. Members are
 * built, given a common family number, revalued one by one with ControleurAugmentationRente and
 * placed at the front of a 20-slot array whose remaining slots stay null; the array then goes to
 * the surinsurance controller in one call. Both controllers take the current date from the Session
 * singleton.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import static org.junit.Assert.assertEquals;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.donnee.Annonce9eme;

import org.junit.Before;
import org.junit.Test;

/**
 * Surassurance d'une famille de la 9eme revision.
 */
public class ControleurAugmentationSurAssuranceNeuviemeTest {

    @Before
    public void dateActuelle() {
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", "0115");
        Session.getInstance().setParametre(ControleurAugmentationSurAssurance.class.getName(), "dateActuelle", "0115");
    }

    /**
     * Les membres, chacun revalorise, dans un tableau de 20 places.
     */
    private static Annonce9eme[] famille(Annonce9eme... membres) {
        // The surinsurance controller gets a 20-slot array; slots after the members stay null.
        Annonce9eme[] famille = new Annonce9eme[20];

        for (int i = 0; i < membres.length; i++) {
            membres[i].setNumeroAVSFamille("12366012345");
            // Revaluation comes before the family control, and the returned announcement is what
            // the array holds.
            famille[i] = (Annonce9eme) new ControleurAugmentationRente(null).controle(membres[i]);
        }

        return famille;
    }

    /**
     * A parent is insured under the family number itself with full invalidity degree 100.
     */
    private static Annonce9eme parent(String nom, String genre, String ram, String montant) {
        Annonce9eme parent = ControleurAugmentationRenteNeuviemeTest.rente9eme(nom, genre, montant);
        parent.setNumeroAVS("12366012345");
        parent.setRevenuAnnuelMoyen(ram);
        parent.setDegreInvalidite("100");
        return parent;
    }

    private static Annonce9eme enfant(String nom, String ram, String montant, String casSpecial) {
        // A child has genre 54, its own number, the parent's number as first complementary number,
        // degree 100 and the given special case at position 1.
        Annonce9eme enfant = ControleurAugmentationRenteNeuviemeTest.rente9eme(nom, "54", montant);
        enfant.setNumeroAVS("15001012346");
        enfant.setNumeroAVSComplementaire1("12366012345");
        enfant.setRevenuAnnuelMoyen(ram);
        enfant.setDegreInvalidite("100");
        enfant.setCasSpecial(casSpecial, 1);
        return enfant;
    }

    private static Annonce9eme[] familleInvalidite(String nom, String ram, String montantParent, String montantEnfant,
        String casSpecialEnfant) {
        // The parent sits at slot 0, followed by two identical children.
        return famille(parent(nom + " P", "50", ram, montantParent), enfant(nom + " E1", ram, montantEnfant,
            casSpecialEnfant), enfant(nom + " E2", ram, montantEnfant, casSpecialEnfant));
    }

    private static Annonce9eme[] controler(Annonce9eme[] famille) {
        return (Annonce9eme[]) new ControleurAugmentationSurAssurance().controle(famille);
    }

    private static void assertMembre(Annonce9eme annonce, String montant, String casSpeciaux, String commentaires) {
        assertEquals(montant, annonce.getMontantPrestation());
        assertEquals(casSpeciaux, annonce.getCasSpeciaux());
        assertEquals(commentaires, annonce.getCodesCommentaires());
    }

    @Test
    public void nouveauMontantReduitDesRentesDEnfant() {
        // Income 28080 puts the family over the limit, so each child's 00433 becomes 00435,
        // special case 02 is kept and 00433 is recorded as the old reduced amount.
        Annonce9eme[] famille = controler(familleInvalidite("NS A", "28080", "01474", "00433", "02"));

        // Limite 2 x 1175 = 2350 : (2350 - 1481) / 2 = 434.5 pour chaque enfant.
        assertMembre(famille[0], "01481", "", "");
        assertMembre(famille[1], "00435", "02", "");
        assertMembre(famille[2], "00435", "02", "");
        assertEquals("00433", famille[2].getAncienMontantCalculeReduitPourSurAssurance());
    }

    @Test
    public void pasDeReductionSousLaLimite() {
        // With income 84240 the child is only revalued, 00936 to 00940, and the surinsurance
        // amount stays zero.
        Annonce9eme[] famille = controler(familleInvalidite("NS B", "84240", "02340", "00936", ""));

        assertMembre(famille[1], "00940", "", "");
        assertEquals("00000", famille[1].getMontantSurAssurance());
    }

    @Test
    public void ancienMontantReduitDifferentDonneDEtG() {
        // An old reduced amount of 00400 instead of 00433 marks the parent D and zeroes the
        // children with DG, clearing their special case.
        Annonce9eme[] famille = controler(familleInvalidite("NS C", "28080", "01474", "00400", "02"));

        assertMembre(famille[0], "01481", "", "D");
        assertMembre(famille[1], "00000", "", "DG");
    }

    @Test
    public void codesDuControleDeLaFamille() {
        // Each failure puts D first and a letter for its cause before the G of the zeroed child: a
        // family with no principal pension gives DG.
        Annonce9eme[] sansRentePrincipale = controler(famille(enfant("NS D1", "28080", "00433", "02"), enfant("NS D2",
            "28080", "00433", "02")));
        assertMembre(sansRentePrincipale[0], "00000", "", "DG");

        Annonce9eme autreEchelle = enfant("NS E2", "28080", "00433", "02");
        // A child on scale 43 next to a parent on scale 44 gives D on the parent and DLG on the
        // child.
        autreEchelle.setEchelleRente("43");
        Annonce9eme[] echelle = controler(famille(parent("NS E", "50", "28080", "01474"), autreEchelle));
        assertMembre(echelle[0], "01481", "", "D");
        assertMembre(echelle[1], "00000", "", "DLG");

        Annonce9eme[] droitsAcquis = familleInvalidite("NS F", "28080", "01474", "00433", "02");
        // Old special case 34 on the parent gives DHG on the child.
        droitsAcquis[0].setAncienCasSpecial("34", 1);
        assertMembre(controler(droitsAcquis)[1], "00000", "", "DHG");

        Annonce9eme autreCategorie = parent("NS G2", "10", "28080", "01474");
        // A second parent in category 2 gives DM on the first parent and DMG on the child.
        autreCategorie.setCategorieRente("2");
        Annonce9eme[] categories = controler(famille(parent("NS G", "50", "28080", "01474"), autreCategorie, enfant(
            "NS G3", "28080", "00433", "02")));
        assertMembre(categories[0], "01481", "", "DM");
        assertMembre(categories[2], "00000", "", "DMG");
    }
}
