package ch.admin.ofit.anakin.controleur.neuvieme.surassurance;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurMontantsReduits10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.outil.Convertisseur;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Montant reduit des rentes d'enfant pour surassurance (9eme revision). Les donnees viennent du
 * contexte de la session nomme d'apres cette classe : nombreEnfants, revenuAnnuelMoyen,
 * echelleRente, montantBase, fractionRente, invaliditePrecoce, facteurRenteEnfant et
 * facteurRenteParent (en pour-cent de la rente), minimumGaranti et categorieRente. Les rentes des
 * parents et de chaque enfant sont leur pour-cent de la rente que donnent le revenu et l'echelle ;
 * quand elles depassent la limite de surassurance, chaque enfant recoit sa part de ce que la limite
 * laisse aux enfants (montantReduitCalcule, 0 sans reduction). Sont ecrits : montantReduitCalcule,
 * montantReduitROCalcule (le meme montant pour une rente ordinaire remplacee au minimum garanti,
 * categories 2 et 5, sinon 0), switchInvaliditePrecoce et erreur ("1" si le calcul est impossible).
 */
public class ControleurMontantsReduits9eme2007 extends ControleurMultiple {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurMontantsReduits9eme2007(Logger logger) {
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
        String contexte = ControleurMontantsReduits9eme2007.class.getName();
        int montantReduit = 0;
        String erreur = "1";

        try {
            if (estCalculable(contexte)) {
                montantReduit = calculMontantReduit(contexte);
                erreur = "0";
            }
        } catch (NumberFormatException e) {
            montantReduit = 0;
        }

        boolean minimumGaranti = "1".equals(lire(contexte, "minimumGaranti"))
            && String.valueOf(lire(contexte, "categorieRente")).matches("2|5");

        Session.getInstance().setParametre(contexte, "montantReduitCalcule", Integer.toString(montantReduit));
        Session.getInstance().setParametre(contexte, "montantReduitROCalcule",
            Integer.toString(minimumGaranti ? montantReduit : 0));
        Session.getInstance().setParametre(contexte, "switchInvaliditePrecoce",
            "1".equals(lire(contexte, "invaliditePrecoce")) ? "1" : "0");
        Session.getInstance().setParametre(contexte, "erreur", erreur);

        return annonces;
    }

    /**
     * @return Vrai avec au moins un enfant, un revenu, une echelle et un montant de base numeriques.
     */
    protected boolean estCalculable(String contexte) {
        return Convertisseur.enNumerique((String) lire(contexte, "nombreEnfants")) > 0
            && Convertisseur.estNumerique((String) lire(contexte, "revenuAnnuelMoyen"))
            && Convertisseur.estNumerique((String) lire(contexte, "echelleRente"))
            && Convertisseur.estNumerique((String) lire(contexte, "montantBase"));
    }

    /**
     * @return Le montant reduit de chaque rente d'enfant, 0 sous la limite.
     */
    protected int calculMontantReduit(String contexte) {
        long revenuAnnuelMoyen = Convertisseur.enNumeriqueLong((String) lire(contexte, "revenuAnnuelMoyen"));
        int echelleRente = Convertisseur.enNumerique((String) lire(contexte, "echelleRente"));
        int montantBase = Convertisseur.enNumerique((String) lire(contexte, "montantBase"));
        String fraction = (String) lire(contexte, "fractionRente");
        int nombreEnfants = Convertisseur.enNumerique((String) lire(contexte, "nombreEnfants"));

        BigDecimal rente = ControleurMontant10eme2014.calculFacteurEchelle(echelleRente).multiply(
            ControleurMontant10eme2014.calculMontantBase(revenuAnnuelMoyen, montantBase));
        int montantParents = calculPart(rente, (String) lire(contexte, "facteurRenteParent"), fraction);
        int montantEnfant = calculPart(rente, (String) lire(contexte, "facteurRenteEnfant"), fraction);
        int limite = ControleurMontantsReduits10eme.calculLimite(revenuAnnuelMoyen, echelleRente, montantBase, fraction);

        if (montantParents + nombreEnfants * montantEnfant <= limite) {
            return 0;
        }

        return Math.max(0, (int) ((double) (limite - montantParents) / nombreEnfants + 0.5));
    }

    /**
     * @return Le pour-cent de la rente, arrondi au franc, fraction appliquee.
     */
    private static int calculPart(BigDecimal rente, String pourcent, String fraction) {
        BigDecimal part = rente.multiply(new BigDecimal(Convertisseur.enNumerique(pourcent))).divide(new BigDecimal(100))
            .setScale(6, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_DOWN);

        return ControleurMontant10eme2014.calculMontantPrestation(part, ControleurMontant10eme2014.getFraction(fraction));
    }

    private static Object lire(String contexte, String cle) {
        return Session.getInstance().getParametre(contexte, cle);
    }
}
