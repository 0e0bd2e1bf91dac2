/*
 * Recomputes an annonce's benefit amount and its replaced ordinary-pension amount after the yearly
 * increase, according to the special-case codes it carries, then rebuilds its special-case list
 * and comment codes. controle reads the amounts and session parameters into fields;
 * controleGarantieDesDroitsAcquis then either settles code 34 itself or hands over to
 * controleTousLesAutresCas, which calls the supplement, reduction and guarantee checks in a fixed
 * order. The helpers share state only through instance fields: the working amounts, the copie
 * annonce that receives retained codes at position indexe, and the commentaires flags. They
 * therefore depend on controle having filled those fields first, and calls on one instance must
 * not overlap. At the end the amounts are written back padded with zeros, the annonce's special
 * cases are replaced by those in copie, and the flags become letter comment codes.
 */
package ch.admin.ofit.arena.augmentation.controleur.commun;

import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Traitement des annonces.
 */

public class ControleurAugmentationCasSpeciaux extends ControleurUnitaire
{

    /**
     * Index du prochain cas spécial à ajouter dans la copie.
     */
    private int indexe = 1;
    /**
     * Ancien montant de prestation.
     */
    private int montantPrestation = 0;
    /**
     * Nouveau montant de prestation.
     */
    private int montantPrestationNouvelle = 0;
    /**
     * Ancien montant de la rente ordinaire.
     */
    private int montantRO = 0;
    /**
     * Montant remplacé de la rente ordinaire.
     */
    private int montantRONouvelle = 0;
    /**
     * Facteur de prestation.
     */
    private double facteurPrestation = 0;
    /**
     * Fraction de rente.
     */
    private double fractionRente = 0;
    /**
     * Montant de base.
     */
    private int montantBaseNouveau = 0;
    /**
     * Réduction.
     */
    private int reduction = 0;
    /**
     * Compteur des cas spéciaux.
     */
    private int casSpecial01 = 0;
    /**
     * Booléen indiquant si un code commentaire doit être positionné.
     */
    private final boolean[] commentaires = { false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false };
    /**
     * Genre de la prestation "Demi-rente de couple".
     */
    private static final String DEMI_RENTE_DE_COUPLE = "72";
    /**
     * Genre de la prestation "Rente de couple".
     */
    private static final String RENTE_DE_COUPLE = "71";
    /**
     * Value of casSpecial01 that selects a percentage reduction driven by the annonce's reduction
     * field; 1 (REDUCTION_TIERS) keeps two thirds, and 2 keeps one third.
     */
    private final int REDUCTION_NORMALE = 0;
    private static final int REDUCTION_TIERS = 1;
    /**
     * Annonce recueillant les cas spéciaux retenus.
     */
    private AnnonceAbstraite copie = null;

    /**
     * Constructeur.
     * 
     * @param logger
     */

    public ControleurAugmentationCasSpeciaux(final Logger logger)
    {
        // The logger goes to the base class before the version and build identifiers are set.
        super.initialise(logger);
        setVersion("1.0");
        setBuild("0000");
        setAuteur("Marc Dupont");
    }

    /**
     * Contrôle d'une annonce.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    public AnnonceAbstraite controle(AnnonceAbstraite annonce)
    {

        // A fresh annonce per call collects the retained special cases in the order they are
        // found, from slot 1, and the comment flags of an earlier annonce are cleared.
        copie = new Annonce9eme();
        indexe = 1;
        Arrays.fill(commentaires, false);

        // Both session parameters are looked up under the trimmed name field followed by "1". The
        // casts require that a Double and an Integer were stored there; a null would fail on
        // unboxing, and both reads sit outside the try block below.
        facteurPrestation = (Double) Session.getInstance().getParametre(
                annonce.getNomPrenom().trim() + "1", "facteurPrestation");

        // Despite being read as a counter, this value only selects the reduction mode in
        // controleReductionDesMontantsPourFaute: 0, 1 or 2 are accepted, anything else zeroes the
        // amount.
        casSpecial01 = (Integer) Session.getInstance().getParametre(
                annonce.getNomPrenom().trim() + "1", "compteurCasSpeciaux");

        try
        {
            // Any exception from these conversions is caught at the end of the outer try, recorded
            // as an error on the annonce, and the annonce is returned before any case analysis.
            reduction = Convertisseur.enNumerique(annonce.getReduction());
            montantPrestation = Convertisseur.enNumerique(annonce.getAncienMontantPrestation());

            try
            {
                // The base amount for year N is needed only by the early-invalidity supplement
                // calculation; an infrastructure failure while reading it is recorded as an error
                // and stops processing.
                montantBaseNouveau = Convertisseur.enNumerique(Environnement.getInstance()
                        .getMontantBaseN(
                                Convertisseur.enNumerique(Environnement.getInstance().getAnneeN())));
            }
            catch (final InfrastructureException e)
            {
                final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
                annonce.ajouterErreur(erreur);
                return annonce;
            }

            montantPrestationNouvelle = Convertisseur.enNumerique(annonce.getMontantPrestation());

            // Fraction code 1 means a full pension, 2 a half, 3 three quarters and 4 a quarter;
            // any other code gives 0, which makes the supplement computed later equal to zero.
            final int fraction = Convertisseur.enNumerique(annonce.getFractionRente());
            if (fraction == 1)
            {
                fractionRente = 1;
            }
            else if (fraction == 2)
            {
                fractionRente = 0.5;
            }
            else if (fraction == 3)
            {
                fractionRente = 0.75;
            }
            else if (fraction == 4)
            {
                fractionRente = 0.25;
            }
            else
            {
                fractionRente = 0;
            }
            // Only 9th-revision annonces carry ordinary-pension amounts, so only then are the two
            // RO fields refreshed from the annonce.
            if (annonce instanceof Annonce9eme)
            {
                montantRONouvelle = Convertisseur
                        .enNumerique(((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee());
                montantRO = Convertisseur.enNumerique(((Annonce9eme) annonce)
                        .getAncienMontantRenteOrdinaire());
            }
        }
        catch (final Exception e)
        {
            final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }

        // The case analysis may change montantPrestationNouvelle and montantRONouvelle and fills
        // copie and the flags; everything below relies on those results.
        annonce = controleGarantieDesDroitsAcquis(annonce);

        // Whatever a helper wrote directly into the annonce's benefit amount is replaced here by
        // the field value, padded to five digits, for example 1234 becomes "01234".
        annonce.setMontantPrestation(StringUtils.leftPad(
                Integer.toString(montantPrestationNouvelle), 5, '0'));
        if (annonce instanceof Annonce9eme)
        {
            ((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(
                    Integer.toString(montantRONouvelle), 5, '0'));
        }

        // The annonce's special cases are cleared and then refilled from copie, so only the
        // retained codes remain, in the order they were retained.
        annonce.viderCasSpeciaux();

        annonce.copierCasSpeciaux(copie);

        // Comment codes are derived from the flags only after all checks have run, because any
        // check may set a flag.
        annonce = positionnerCodesCommentaires(annonce);

        return annonce;
    }

    /**
     * Contrôle du cas 34.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleGarantieDesDroitsAcquis(final AnnonceAbstraite annonce)
    {
        // Codes 34, 38 and 22 together keep 34 in the first slot and then continue with the normal
        // processing of every other code.
        if (annonce.existeCasSpecial(34) && annonce.existeCasSpecial(38)
                && annonce.existeCasSpecial(22))
        {
            copie.setCasSpecial("34", indexe++);
            return controleTousLesAutresCas(annonce);
        }
        // Code 34 with 91 sets flag A, keeps the current new amount, restores the old RO amount,
        // copies the five existing special-case slots as they are, and skips every other check.
        if (annonce.existeCasSpecial(34) && annonce.existeCasSpecial(91))
        {
            try
            {
                commentaires[0] = true;
                montantPrestationNouvelle = Convertisseur.enNumerique(annonce
                        .getMontantPrestation());
                montantRONouvelle = montantRO;
                // Slots 1 to 5 are copied in order; blank slots are skipped so copie has no gaps.
                for (int i = 1; i < 6; i++)
                {
                    if (annonce.getCasSpecial(i).trim().length() > 0)
                    {
                        copie.setCasSpecial(annonce.getCasSpecial(i), indexe++);
                    }
                }
                // The annonce is given back its old amounts here, but controle later overwrites
                // both fields with montantPrestationNouvelle and montantRONouvelle.
                annonce.setMontantPrestation(annonce.getAncienMontantPrestation());
                if (annonce instanceof Annonce9eme)
                {
                    ((Annonce9eme) annonce)
                            .setMontantRenteOrdinaireRemplacee(((Annonce9eme) annonce)
                                    .getAncienMontantRenteOrdinaire());
                }
                return annonce;
            }
            catch (final NumberFormatException e)
            {
                final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
                annonce.ajouterErreur(erreur);
                return annonce;
            }
        }
        // Code 34 alone keeps the old benefit and old RO amounts and copies the existing codes
        // unchanged, so the increase is not applied.
        if (annonce.existeCasSpecial(34))
        {
            try
            {
                montantPrestationNouvelle = Convertisseur.enNumerique(annonce
                        .getAncienMontantPrestation());
                montantRONouvelle = montantRO;
                for (int i = 1; i < 6; i++)
                {
                    if (annonce.getCasSpecial(i).trim().length() > 0)
                    {
                        copie.setCasSpecial(annonce.getCasSpecial(i), indexe++);
                    }
                }
                return annonce;
            }
            catch (final NumberFormatException e)
            {
                final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
                annonce.ajouterErreur(erreur);
                return annonce;
            }
        }
        // Without code 34 every other code is examined.
        return controleTousLesAutresCas(annonce);
    }

    /**
     * Contrôle de tous les autres cas.
     * 
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleTousLesAutresCas(AnnonceAbstraite annonce)
    {
        // Codes 4, 6 or 79 set the amount to zero and flag H; the checks called further down may
        // still raise it, for example the code 28 guarantee restores the old amount when it is
        // larger.
        if (annonce.existeCasSpecial(4) || annonce.existeCasSpecial(6) || annonce.existeCasSpecial(79))
        {
            montantPrestationNouvelle = 0;
            commentaires[7] = true;

        }
        // Codes 91, 92 and 36/31/23/24 only set flags A, C and B; they are not copied, so they
        // disappear from the annonce.
        if (annonce.existeCasSpecial(91))
        {
            commentaires[0] = true;
        }
        if (annonce.existeCasSpecial(92))
        {
            commentaires[2] = true;
        }
        // Code 93 is both kept and flagged as comment I.
        if (annonce.existeCasSpecial(93))
        {
            copie.setCasSpecial("93", indexe++);
            commentaires[8] = true;
        }
        if (annonce.existeCasSpecial(36) || annonce.existeCasSpecial(31)
                || annonce.existeCasSpecial(23) || annonce.existeCasSpecial(24))
        {
            commentaires[1] = true;
        }
        // Retained codes are written to copie in this fixed order, whatever slot they held on the
        // annonce, and codes 7 and 8 are written with two digits.
        if (annonce.existeCasSpecial(29))
        {
            copie.setCasSpecial("29", indexe++);
        }
        if (annonce.existeCasSpecial(30))
        {
            copie.setCasSpecial("30", indexe++);
        }
        if (annonce.existeCasSpecial(37))
        {
            copie.setCasSpecial("37", indexe++);
        }
        if (annonce.existeCasSpecial(38))
        {
            copie.setCasSpecial("38", indexe++);
        }
        if (annonce.existeCasSpecial(39))
        {
            copie.setCasSpecial("39", indexe++);
        }
        if (annonce.existeCasSpecial(44))
        {
            copie.setCasSpecial("44", indexe++);
        }
        if (annonce.existeCasSpecial(45))
        {
            copie.setCasSpecial("45", indexe++);
        }
        if (annonce.existeCasSpecial(46))
        {
            copie.setCasSpecial("46", indexe++);
        }
        if (annonce.existeCasSpecial(48))
        {
            copie.setCasSpecial("48", indexe++);
        }
        if (annonce.existeCasSpecial(49))
        {
            copie.setCasSpecial("49", indexe++);
        }
        if (annonce.existeCasSpecial(50))
        {
            copie.setCasSpecial("50", indexe++);
        }
        if (annonce.existeCasSpecial(51))
        {
            copie.setCasSpecial("51", indexe++);
        }
        if (annonce.existeCasSpecial(52))
        {
            copie.setCasSpecial("52", indexe++);
        }
        if (annonce.existeCasSpecial(53))
        {
            copie.setCasSpecial("53", indexe++);
        }
        if (annonce.existeCasSpecial(54))
        {
            copie.setCasSpecial("54", indexe++);
        }
        if (annonce.existeCasSpecial(55))
        {
            copie.setCasSpecial("55", indexe++);
        }
        if (annonce.existeCasSpecial(61))
        {
            copie.setCasSpecial("61", indexe++);
        }
        if (annonce.existeCasSpecial(63))
        {
            copie.setCasSpecial("63", indexe++);
        }
        if (annonce.existeCasSpecial(80))
        {
            copie.setCasSpecial("80", indexe++);
        }
        if (annonce.existeCasSpecial(81))
        {
            copie.setCasSpecial("81", indexe++);
        }
        if (annonce.existeCasSpecial(82))
        {
            copie.setCasSpecial("82", indexe++);
        }
        if (annonce.existeCasSpecial(83))
        {
            copie.setCasSpecial("83", indexe++);
        }
        if (annonce.existeCasSpecial(99))
        {
            copie.setCasSpecial("99", indexe++);
        }
        if (annonce.existeCasSpecial(7))
        {
            copie.setCasSpecial("07", indexe++);
        }
        if (annonce.existeCasSpecial(8))
        {
            copie.setCasSpecial("08", indexe++);
        }
        // The order matters: the supplement is computed first, the fault reduction then applies to
        // its result, and the guarantee of conserved rights compares the reduced amount with the
        // old one.
        if (annonce.existeCasSpecial(21) || annonce.existeCasSpecial(22))
        {
            annonce = controleSupplementRenteInvalidePrecoce(annonce);
        }
        if (annonce.existeCasSpecial(1) || annonce.existeCasSpecial(3))
        {
            annonce = controleReductionDesMontantsPourFaute(annonce);
        }
        if (annonce.existeCasSpecial(28) || annonce.existeCasSpecial(32)
                || annonce.existeCasSpecial(78))
        {
            annonce = controleGarantieDesDroitsConserves(annonce);
        }
        if (annonce.existeCasSpecial(47))
        {
            annonce = controleGarantieMTRORemplacee(annonce);
        }
        return annonce;
    }

    /**
     * Contrôle des cas 01 et 03.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleReductionDesMontantsPourFaute(final AnnonceAbstraite annonce)
    {
        boolean reductionOk = false;
        if (annonce.existeCasSpecial(1))
        {
            copie.setCasSpecial("01", indexe++);
        }
        if (annonce.existeCasSpecial(3))
        {
            copie.setCasSpecial("03", indexe++);
        }
        // Only modes 0, 1 and 2 are accepted; any other value zeroes the amount and sets flag L,
        // which also ends comment-code writing once it is reached.
        if (casSpecial01 == 0 || casSpecial01 == 1 || casSpecial01 == 2)
        {
            reductionOk = true;
        }
        if (!reductionOk)
        {
            montantPrestationNouvelle = 0;
            commentaires[11] = true;
        }
        else if (casSpecial01 == REDUCTION_NORMALE)
        {
            // Adding 0.5 before the cast rounds halves up for positive amounts; for example, 2000
            // with reduction 20 gives 2000 × 80 / 100 + 0.5 = 1600.5, so 1600.
            montantPrestationNouvelle = (int) ((double) montantPrestationNouvelle * (100 - reduction) / 100.0 + 0.5);
        }
        else if (casSpecial01 == REDUCTION_TIERS)
        {
            // For example, 1000 × 2 / 3 + 0.5 = 667.17, so 667.
            montantPrestationNouvelle = (int) (montantPrestationNouvelle * 2.0 / 3.0 + 0.5);
        }
        else
        {
            // Mode 2: for example, 1000 / 3 + 0.5 = 333.83, so 333.
            montantPrestationNouvelle = (int) (montantPrestationNouvelle / 3.0 + 0.5);
        }

        if (annonce instanceof Annonce9eme)
        {
            // An empty replaced-RO field leaves the RO amount unreduced.
            if (((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee().length() == 0)
            {
                return annonce;
            }

            // Any mode other than 0 and 1 falls into the one-third branch here, with the same
            // rounding as for the benefit amount.
            if (casSpecial01 == REDUCTION_NORMALE)
            {
                montantRONouvelle = (int) ((double) montantRONouvelle * (100 - reduction) / 100.0 + 0.5);
            }
            else if (casSpecial01 == REDUCTION_TIERS)
            {
                montantRONouvelle = (int) (montantRONouvelle * 2.0 / 3.0 + 0.5);
            }
            else
            {
                montantRONouvelle = (int) (montantRONouvelle / 3.0 + 0.5);
            }

            // The value is written without padding; controle writes montantRONouvelle again padded
            // to five digits.
            try
            {
                ((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(Integer.valueOf(
                        Integer.toString(montantRONouvelle)).toString());
            }
            catch (final NumberFormatException e)
            {
                final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
                annonce.ajouterErreur(erreur);
            }

        }

        return annonce;
    }

    /**
     * Contrôle des cas 21 et 22.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleSupplementRenteInvalidePrecoce(
            final AnnonceAbstraite annonce)
    {
        boolean demiRenteCouple = false;
        boolean renteDeCouple = false;
        double montant = 0;
        // String.matches requires the whole string to match, so a genre with extra spaces or
        // digits is not treated as a couple pension.
        if (annonce.getGenrePrestation().matches(DEMI_RENTE_DE_COUPLE))
        {
            demiRenteCouple = true;
        }
        if (annonce.getGenrePrestation().matches(RENTE_DE_COUPLE))
        {
            renteDeCouple = true;
        }
        // A factor below 1, or either couple genre, scales four thirds of the base amount by the
        // benefit factor; otherwise the full four thirds is used.
        if (facteurPrestation < 1 || renteDeCouple || demiRenteCouple)
        {
            montant = montantBaseNouveau * 4.0 / 3.0 * facteurPrestation + 0.5;
            montant = Convertisseur.tronquer(montant, "######.######");
        }
        else
        {
            montant = montantBaseNouveau * 4.0 / 3.0 + 0.5;
            montant = Convertisseur.tronquer(montant, "######.######");
        }
        // The integer part is taken before the fraction is applied and 0.9 is added; for example,
        // 1333.83 at half fraction gives 1333 × 0.5 + 0.9 = 667.4.
        montant = Double.valueOf(Double.toString((int) montant * fractionRente + 0.9)).doubleValue();
        montant = Convertisseur.tronquer(montant, "######.#");
        // A half couple pension takes half of the result, adding 0.5 before the later integer
        // cast.
        if (demiRenteCouple)
        {
            montant = Double.valueOf(Double.toString(montant / 2 + 0.5)).doubleValue();
            montant = Convertisseur.tronquer(montant, "######.#");
        }
        try
        {
            final int montantActuel = Convertisseur.enNumerique(annonce.getMontantPrestation());
            // The supplement replaces the amount only when it is not lower than the annonce's
            // current benefit amount; otherwise the annonce is returned as is and codes 21/22 are
            // not kept.
            if (montantActuel > (int) montant)
            {
                return annonce;
            }
            annonce.setMontantPrestation(StringUtils
                    .leftPad(Integer.toString((int) montant), 5, '0'));
            // Both the benefit amount and the calculated amount receive the supplement, and the
            // working field follows so the later reduction and guarantee checks start from it.
            annonce.setMontantCalcule(StringUtils.leftPad(Integer.toString((int) montant), 5, '0'));
            montantPrestationNouvelle = (int) montant;
        }
        catch (final NumberFormatException e)
        {
            final AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
        // Codes 21 and 22 are kept only when the supplement was applied.
        if (annonce.existeCasSpecial(21))
        {
            copie.setCasSpecial("21", indexe++);
        }
        if (annonce.existeCasSpecial(22))
        {
            copie.setCasSpecial("22", indexe++);
        }

        return annonce;
    }

    /**
     * Contrôle des cas 28,32 et 78.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleGarantieDesDroitsConserves(final AnnonceAbstraite annonce)
    {
        // When the recomputed amount is lower than the old one, the old amount is kept and the
        // triggering codes are retained; otherwise those codes are dropped.
        if (montantPrestationNouvelle < montantPrestation)
        {
            montantPrestationNouvelle = montantPrestation;
            if (annonce.existeCasSpecial(28))
            {
                copie.setCasSpecial("28", indexe++);
            }
            if (annonce.existeCasSpecial(32))
            {
                copie.setCasSpecial("32", indexe++);
            }
            if (annonce.existeCasSpecial(78))
            {
                copie.setCasSpecial("78", indexe++);
            }
        }

        return annonce;
    }

    /**
     * Contrôle du cas 47.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite controleGarantieMTRORemplacee(final AnnonceAbstraite annonce)
    {

        // With no old RO amount, flag F is set and code 47 is not kept.
        if (montantRO == 0)
        {
            commentaires[5] = true;
            return annonce;
        }

        // With no new RO amount there is nothing to guarantee, and code 47 is dropped.
        if (montantRONouvelle == 0)
        {
            return annonce;
        }
        else
        {
            // The larger of the two RO amounts is kept, and code 47 is retained even when the new
            // amount was already the larger.
            if (montantRO > montantRONouvelle)
            {
                montantRONouvelle = montantRO;
            }
            copie.setCasSpecial("47", indexe++);
        }
        return annonce;
    }

    /**
     * Positionnement des codes commentaires.
     * 
     * @param annonce
     * @return annonce analysée.
     */

    protected AnnonceAbstraite positionnerCodesCommentaires(final AnnonceAbstraite annonce)
    {
        // Each code goes to the first empty slot, so codes already on the annonce are kept.
        final int codeASCIIReference = 65;
        int codeASCII = 0;
        // Flags 0 to 25 map to letters A to Z (65 + i). Once a flag above index 10 is written, no
        // further code is set. Example: flags 0 and 11 on an annonce without codes give A in slot
        // 1 and L in slot 2.
        for (int i = 0; i < 26; i++)
        {
            if (commentaires[i])
            {
                codeASCII = codeASCIIReference + i;
                annonce.ajouterCodeCommentaire(Character.toString((char) codeASCII));
                if (i > 10)
                {
                    return annonce;
                }
            }
        }
        return annonce;
    }
}
