/*
 * Exercises the special-case list, the comment codes, the error list and the copy constructor of
 * Annonce10eme. The tests cover positional access, duplicates, the five-slot limit, shifting after
 * a removal, and errors being found by field and by controller class. The error test also checks
 * that the copy does not see errors added to the original afterwards.
 */
package ch.admin.ofit.anakin.donnee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.controleur.commun.ControleurAbstrait;
import ch.admin.ofit.anakin.controleur.dixieme.echelle.ControleurEchelleRente10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.prestation.ControleurGenrePrestation10eme2014;

import org.junit.Test;

public class AnnonceAbstraiteTest {

    @Test
    public void casSpeciauxParCodeEtParPosition() {
        Annonce10eme annonce = new Annonce10eme();
        annonce.setCasSpecial("2", 1);
        // "02" is treated as the same code as "2" already at position 1, so it is not added again.
        annonce.ajouterCasSpecial("02");
        annonce.ajouterCasSpecial("21");
        // Without a position, the code goes into the next free slot, here position 3.
        annonce.setCasSpecial("05");

        assertEquals("2 21 05", annonce.getCasSpeciaux());
        assertTrue(annonce.existeCasSpecial(2) && annonce.existeCasSpecial("02"));
        assertEquals(1, annonce.getCasSpecialNumerique(5));
        assertEquals(0, annonce.getCasSpecialNumerique(22));

        // Removing 21 shifts 05 from position 3 to position 2.
        annonce.supprimerCasSpecial(21);
        assertEquals("05", annonce.getCasSpecial(2));
        assertFalse(annonce.casSpeciauxVide());

        annonce.viderCasSpeciaux();
        assertTrue(annonce.casSpeciauxVide());
    }

    @Test
    public void cinqCasSpeciauxAuPlus() {
        Annonce10eme annonce = new Annonce10eme();
        // The sixth code is dropped because the list holds at most five entries.
        for (String code : new String[] {"01", "02", "03", "04", "05", "06"}) {
            annonce.ajouterCasSpecial(code);
        }

        assertFalse(annonce.existeCasSpecial(6));
        assertEquals("01 02 03 04 05", annonce.getCasSpeciaux());
    }

    @Test
    public void codesCommentaires() {
        Annonce10eme annonce = new Annonce10eme();
        annonce.ajouterCodeCommentaire("D");
        annonce.ajouterCodeCommentaire("G");
        // The duplicate "D" is ignored, and the codes are joined with no separator.
        annonce.ajouterCodeCommentaire("D");

        assertEquals("DG", annonce.getCodesCommentaires());
        // A position past the end returns an empty string.
        assertEquals("", annonce.getCodeCommentaire(3));

        // Removing "D" shifts "G" down to position 1.
        annonce.supprimerCodeCommentaire("D");
        assertEquals("G", annonce.getCodeCommentaire(1));
        assertFalse(annonce.existeCodeCommentaire("D"));
    }

    @Test
    public void erreursParChampEtParControleur() {
        Annonce10eme annonce = new Annonce10eme();
        annonce.setGenrePrestation("99");
        annonce.setEchelleRente("45");
        annonce.setNumeroAVSFamille("1");
        new ControleurGenrePrestation10eme2014(null).controle(annonce);

        // The error is attributed to the controller that raised it and also to its superclass
        // ControleurAbstrait, but not to an unrelated controller.
        assertTrue(annonce.contientErreurPositionnePar(ControleurGenrePrestation10eme2014.class));
        assertTrue(annonce.contientErreurPositionnePar(ControleurAbstrait.class));
        assertFalse(annonce.contientErreurPositionnePar(ControleurEchelleRente10eme2014.class));
        assertEquals("99", annonce.extraireErreur("genrePrestation").getValeur());

        annonce.ajouterErreur(new AnnonceErreur("genrePrestation", "98", "ERREUR_GENREPRESTATION_INVALIDE", null));
        // Removing by field takes out both the controller's entry and the one added by hand.
        annonce.getErreur().supprimerErreur("genrePrestation");
        assertNull(annonce.extraireErreur("genrePrestation"));
        assertFalse(annonce.contientErreurPositionnePar(ControleurAbstrait.class));

        // The copy is taken before the next error is added, so it keeps scale 45 and an empty
        // error list.
        Annonce10eme copie = new Annonce10eme(annonce);
        annonce.ajouterErreur(new AnnonceErreur(new Exception()));
        assertEquals("45", copie.getEchelleRente());
        assertTrue(copie.getErreur().isEmpty());
    }
}
