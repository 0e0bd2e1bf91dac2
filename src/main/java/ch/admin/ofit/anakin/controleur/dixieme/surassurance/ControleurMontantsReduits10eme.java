package ch.admin.ofit.anakin.controleur.dixieme.surassurance;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee.DonneeMontantsReduits;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Reduction des rentes d'enfant pour surassurance (10eme revision). Les donnees viennent du
 * contexte de la session nomme d'apres cette classe : nombreEnfants, revenuAnnuelMoyen,
 * echelleRente, montantBase, fractionRente, invaliditePrecoce, montantA (rentes principales des
 * parents), montantB (rentes complementaires) et donnees (une DonneeMontantsReduits par rente
 * d'enfant). La limite vaut 90 % du revenu annuel moyen sur 12, au moins 2 x montant de base x
 * echelle / 44 x fraction. Quand les rentes de la famille la depassent, chaque rente d'enfant perd
 * sa part de l'excedent (cas special 02). Le resultat est ecrit dans les donnees et erreur ("1" si
 * le calcul est impossible, sinon "0").
 */
public class ControleurMontantsReduits10eme extends ControleurMultiple {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurMontantsReduits10eme(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    /**
     * @param annonces
     *            Non utilise : les donnees viennent de la session.
     * @return Les annonces recues.
     */
    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        String contexte = ControleurMontantsReduits10eme.class.getName();
        String erreur = "1";

        try {
            if (estCalculable(contexte)) {
                erreur = calculReduction(contexte);
            }
        } catch (NumberFormatException e) {
            erreur = "1";
        }

        Session.getInstance().setParametre(contexte, "erreur", erreur);

        return annonces;
    }

    /**
     * @return Vrai avec au moins un enfant et une donnee, un revenu, une echelle et un montant de
     *         base numeriques.
     */
    protected boolean estCalculable(String contexte) {
        DonneeMontantsReduits[] donnees = (DonneeMontantsReduits[]) lire(contexte, "donnees");
        boolean existeDonnee = false;

        for (int i = 0; donnees != null && i < donnees.length; i++) {
            existeDonnee |= donnees[i] != null;
        }

        return existeDonnee && Convertisseur.enNumerique((String) lire(contexte, "nombreEnfants")) > 0
            && Convertisseur.estNumerique((String) lire(contexte, "revenuAnnuelMoyen"))
            && Convertisseur.estNumerique((String) lire(contexte, "echelleRente"))
            && Convertisseur.estNumerique((String) lire(contexte, "montantBase"));
    }

    /**
     * @return "0" : les montants reduits sont dans les donnees.
     */
    protected String calculReduction(String contexte) {
        int limite = calculLimite(Convertisseur.enNumeriqueLong((String) lire(contexte, "revenuAnnuelMoyen")),
            Convertisseur.enNumerique((String) lire(contexte, "echelleRente")),
            Convertisseur.enNumerique((String) lire(contexte, "montantBase")), (String) lire(contexte, "fractionRente"));
        int montantParents = Convertisseur.enNumerique((String) lire(contexte, "montantA"))
            + Convertisseur.enNumerique((String) lire(contexte, "montantB"));

        calculMontantsReduits((DonneeMontantsReduits[]) lire(contexte, "donnees"), montantParents, limite,
            (String) lire(contexte, "invaliditePrecoce"));

        return "0";
    }

    /**
     * @param revenuAnnuelMoyen
     *            Le revenu annuel moyen.
     * @param echelleRente
     *            L'echelle de rente.
     * @param montantBase
     *            Le montant de base.
     * @param fractionRente
     *            Le code de la fraction de rente.
     * @return La limite de surassurance : 90 % du revenu annuel moyen sur 12, arrondi, mais au moins
     *         2 x montant de base x facteur d'echelle x fraction.
     */
    public static int calculLimite(long revenuAnnuelMoyen, int echelleRente, int montantBase, String fractionRente) {
        int limite = (int) (0.9 * revenuAnnuelMoyen / 12 + 0.5);
        int minimum = (int) (2.0 * montantBase * ControleurMontant10eme2014.calculFacteurEchelle(echelleRente).doubleValue()
            * ControleurMontant10eme2014.getFraction(fractionRente).doubleValue() + 0.5);

        return Math.max(limite, minimum);
    }

    /**
     * Chaque rente d'enfant perd, en proportion de sa rente, sa part de ce qui depasse la limite.
     */
    protected void calculMontantsReduits(DonneeMontantsReduits[] donnees, int montantParents, int limite,
        String invaliditePrecoce) {
        int montantsEnfants = 0;

        for (DonneeMontantsReduits donnee : donnees) {
            montantsEnfants += donnee == null ? 0 : Convertisseur.enNumerique(donnee.getMontantE());
        }

        int excedent = montantParents + montantsEnfants - limite;

        for (DonneeMontantsReduits donnee : donnees) {
            if (donnee == null) {
                continue;
            }

            int montantE = Convertisseur.enNumerique(donnee.getMontantE());
            int montantR = montantE;

            if (excedent > 0) {
                montantR = Math.max(0, (int) (montantE - (double) excedent * montantE / montantsEnfants + 0.5));
            }

            donnee.setMontantR(StringUtils.leftPad(Integer.toString(montantR), 5, '0'));
            donnee.setCasSpecial02(excedent > 0);
            donnee.setInvalidtePrecoce(invaliditePrecoce);
        }
    }

    private static Object lire(String contexte, String cle) {
        return Session.getInstance().getParametre(contexte, cle);
    }
}
