/*
 * Checks a family of benefit messages after a base-amount increase and, where they carry deferral
 * supplements or early-drawing reductions, recomputes those amounts in proportion to the new base.
 * controle reads its inputs from the Session context named after the class and compares each
 * message of the family with the first one. It then runs a fixed chain: the deferral step, the
 * early-drawing step, then finalisation. The steps share state through instance fields: flags set
 * during the comparison decide which calculations run, and running sums and a per-index weight
 * table link the sum, check and recompute loops. The outcome reaches callers as the "erreur"
 * session parameter, while changed amounts are written into the message objects themselves.
 */
package ch.admin.ofit.arena.augmentation.controleur.surassurance;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Results pass between the steps of one controle call through fields, so the protected step
 * methods rely on being reached through controle in its order.
 */
public class ControleurAugmentationRepartitionRenteFlexible extends ControleurMultiple
{
    /** Augmentation rente de base. */
    private int ancienMontantBase = 0;
    /**
     * Together with ancienMontantBase this gives the ratio by which the summed supplements and
     * reductions are scaled.
     */
    private int nouveauMontantBase = 0;

    /** Contrôles */
    private String dateActuelle = "";
    /**
     * Raw text of the family size; its parsed value, famille, is how many leading messages each
     * loop visits.
     */
    private String nombreFamille = "";
    /**
     * Regime "09" skips the early-drawing comparison and allows the revocation-date test for a
     * fixed deferral.
     */
    private String regime = "";
    private int famille = 0;
    /**
     * 0 or 1; nothing in the class sets it back to 0 once it is 1, and controleFinaliser publishes
     * it.
     */
    private int erreur = 0;
    /**
     * Set to 1 when a compared message carries all-numeric deferral fields; this enables the
     * deferral step.
     */
    private int ajournement = 0;
    /**
     * Set to 1 when a compared message carries all-numeric early-drawing fields; this enables the
     * early-drawing step.
     */
    private int anticipation = 0;

    /** Répartitions */
    private boolean ajournementFixe = false;
    /**
     * When ajournementFixe is true, the amounts are not recomputed in proportion; the code only
     * checks that the supplements did not rise. This running sum starts as the total of the old
     * supplements and is then replaced by that total scaled to the new base.
     */
    private int sommeSupplementAjournement = 0;
    private int sommeReductionAnticipation = 0;
    /**
     * Sum of the weights of the visited messages; each share is a message's weight divided by this
     * sum.
     */
    private int sommeFacteurPrestation = 0;
    /**
     * One weight per message index, 30 slots, filled by calculFacteurPrestation and read back by
     * index in the check and recompute loops.
     */
    private final int[] facteurPrestation = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Scratch values for the share most recently computed, both as a rounded double and as its
     * integer part.
     */
    private double supplementAjournement = 0;
    private double reductionAnticipation = 0;
    private int supplementAjournementEntier = 0;
    private int reductionAnticipationEntier = 0;
    
    /** Âge. */
    private int age = 0;


    /**
     * Crée une nouvelle instance de la classe ControleurAugmentationRepartitionRenteFlexible.
     * @param p_log Logger.
     */
    public ControleurAugmentationRepartitionRenteFlexible(Logger p_log)
    {
        // The logger goes to the base class; the version, build and author are fixed identifying
        // values.
        super.initialise(p_log);
        setVersion("1.0");
        setBuild("0001");
        setAuteur("OFIT");
    }


    /**
     * Contrôle Augmentation - Répartition rente flexible.
     * @param p_annonces Messages.
     * @return Messages.
     */
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] p_annonces)
    {
        
        // Paramètres d'environnement
        String contexte = ControleurAugmentationRepartitionRenteFlexible.class.getName();
        // Parameters are read as strings. A missing or non-numeric famille or base amount becomes
        // 0 through the NumberFormatException catch, since new Integer(null) also throws it. A
        // missing old base amount, which the new sums are divided by, is an error.
        this.dateActuelle = (String) Session.getInstance().getParametre(contexte, "dateActuelle");
        this.nombreFamille = (String) Session.getInstance().getParametre(contexte, "nombreFamille");
        this.regime = (String) Session.getInstance().getParametre(contexte, "regime");
        String nouveauMontant = (String) Session.getInstance().getParametre(contexte, "nouveauMontantBase");
        String ancienMontant = (String) Session.getInstance().getParametre(contexte, "ancienMontantBase");
        try
        {
            this.famille = new Integer(this.nombreFamille).intValue();
        }
        catch (NumberFormatException e)
        {
            this.famille = 0;
        }
        try
        {
            this.nouveauMontantBase = new Integer(nouveauMontant).intValue();
        }
        catch (NumberFormatException e)
        {
            this.nouveauMontantBase = 0;
        }
        try
        {
            this.ancienMontantBase = new Integer(ancienMontant).intValue();
        }
        catch (NumberFormatException e)
        {
            this.ancienMontantBase = 0;
            this.erreur = 1;
        }
        
        // Contrôle des messages
        for (int i = 0; i < this.famille; i++)
        {
            controleElementsAnnonce(p_annonces[0], p_annonces[i]);
        }
        
        // Any inconsistency stops before a calculation runs, which also keeps an unparsable old
        // base out of the divisions below.
        if (this.erreur == 1) return controleFinaliser(p_annonces);
        // When a family has both deferral and early drawing, the values the first message returns
        // for special cases 81 and 93 must add up to at least 2; otherwise it is an error.
        if (this.ajournement == 1 && this.anticipation == 1 && p_annonces[0].getCasSpecialNumerique(81) + p_annonces[0].getCasSpecialNumerique(93) < 2)
        {
            this.erreur = 1;
            return controleFinaliser(p_annonces);
        }
        
        // The chain runs deferral, then early drawing, then finalisation, each step passing on the
        // array the previous one returned.
        return controleAjournement(p_annonces);
    }


    /**
     * Contrôle sur l'ajournement.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] controleAjournement(AnnonceAbstraite[] p_annonces)
    {
        // The early-drawing step receives the array as updated by the deferral calculation.
        if (this.ajournement == 1) p_annonces = calculAjournement(p_annonces);
        return controleAnticipation(p_annonces);
    }        


    /**
     * Contrôle sur l'anticipation.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] controleAnticipation(AnnonceAbstraite[] p_annonces)
    {
        // Finalisation runs whether or not a calculation took place, so erreur is always
        // published.
        if (this.anticipation == 1) p_annonces = calculAnticipation(p_annonces);
        return controleFinaliser(p_annonces);
    }        


    /**
     * Contrôle finalisation.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] controleFinaliser(AnnonceAbstraite[] p_annonces)
    {
        // Paramètres d'environnement
        String contexte = ControleurAugmentationRepartitionRenteFlexible.class.getName();
        // The context is removed first, which drops the input parameters, and only then is erreur
        // written; reversing the two calls would erase the result. The stored value is the text
        // "0" or "1".
        Session.getInstance().removeContexte(contexte);
        Session.getInstance().setParametre(contexte, "erreur", new Integer(this.erreur).toString());
        
        return p_annonces;     
    }    
    
     
    /**
     * Comparer éléments.
     * @param p_ancienneAnnonce Message de référence.
     * @param p_nouvelleAnnonce Message à contrôler.
     * @return Message contrôlé.
     */
    protected AnnonceAbstraite controleElementsAnnonce(AnnonceAbstraite p_ancienneAnnonce, AnnonceAbstraite p_nouvelleAnnonce)
    {
        // A message with a zero benefit amount is an error and skips every other check for that
        // message.
        if (Convertisseur.enNumerique(p_nouvelleAnnonce.getMontantPrestation()) == 0)
        {
            this.erreur = 1;
            return p_nouvelleAnnonce;
        }
        // Deferral duration, revocation date and the values for special cases 81 and 93 must match
        // the first message exactly; the strings are compared as they stand, blanks included.
        if (!p_nouvelleAnnonce.getDureeAjournement().equals(p_ancienneAnnonce.getDureeAjournement())) this.erreur = 1;
        if (!p_nouvelleAnnonce.getDateRevocation().equals(p_ancienneAnnonce.getDateRevocation())) this.erreur = 1;
        if (p_nouvelleAnnonce.getCasSpecialNumerique(81) != p_ancienneAnnonce.getCasSpecialNumerique(81)) this.erreur = 1;
        if (p_nouvelleAnnonce.getCasSpecialNumerique(93) != p_ancienneAnnonce.getCasSpecialNumerique(93)) this.erreur = 1;
        // If any of the three deferral fields is non-blank, all three must be numeric: then the
        // family is flagged as deferred, otherwise it is an error. When all three are blank the
        // flag stays as it was.
        if (p_nouvelleAnnonce.getDureeAjournement().trim().length() != 0 ||
            p_nouvelleAnnonce.getSupplementAjournement().trim().length() != 0 ||
            p_nouvelleAnnonce.getDateRevocation().trim().length() != 0)
        {
            if (Convertisseur.estNumerique(p_nouvelleAnnonce.getDureeAjournement()) && 
                Convertisseur.estNumerique(p_nouvelleAnnonce.getSupplementAjournement()) &&
                Convertisseur.estNumerique(p_nouvelleAnnonce.getDateRevocation()))
            {
                this.ajournement = 1;
            }
            else
            {
                this.erreur = 1;
            }
        }        
        // Messages of regime "09" or Annonce9eme have no early-drawing fields. Past this point both
        // messages are cast to Annonce10eme.
        if (this.regime.equals("09") || p_nouvelleAnnonce instanceof Annonce9eme) return p_nouvelleAnnonce;
        // From here on, the early-drawing duration and date must match the first message, and the
        // casts require both messages to be Annonce10eme.
        if (!((Annonce10eme) p_nouvelleAnnonce).getDureeAnticipation().equals(((Annonce10eme) p_ancienneAnnonce).getDureeAnticipation())) this.erreur = 1;
        if (!((Annonce10eme) p_nouvelleAnnonce).getDateAnticipation().equals(((Annonce10eme) p_ancienneAnnonce).getDateAnticipation())) this.erreur = 1;
        // The same all-or-nothing rule as for deferral applies to the three early-drawing fields.
        if (((Annonce10eme) p_nouvelleAnnonce).getDureeAnticipation().trim().length() != 0 ||
            ((Annonce10eme) p_nouvelleAnnonce).getReductionAnticipation().trim().length() != 0 ||
            ((Annonce10eme) p_nouvelleAnnonce).getDateAnticipation().trim().length() != 0)
        {
            if (Convertisseur.estNumerique(((Annonce10eme) p_nouvelleAnnonce).getDureeAnticipation()) &&
                Convertisseur.estNumerique(((Annonce10eme) p_nouvelleAnnonce).getReductionAnticipation()) &&
                Convertisseur.estNumerique(((Annonce10eme) p_nouvelleAnnonce).getDateAnticipation()))
            {
                this.anticipation = 1;
            }
            else
            {
                this.erreur = 1;
            }
        }        
        
        return p_nouvelleAnnonce;
    }
    
    
    /**
     * Calcul ajournement.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] calculAjournement(AnnonceAbstraite [] p_annonces)
    {
        // Contrôle sur l'ajournement fixe
        if (p_annonces[0].existeCasSpecial(81)) this.ajournementFixe = true;
        // Without special case 81, regime "09" can still make the deferral fixed through the
        // revocation date of the first message.
        if (!p_annonces[0].existeCasSpecial(81) && this.regime.equals("09")) p_annonces = controleDateRevocation(p_annonces);      
        // A fixed deferral is only checked: each old supplement must be at least the new one, and
        // the first failure ends the step. No amount is recalculated.
        if (this.ajournementFixe)
        {
            for (int i = 0; i < this.famille; i++)
            {
                if (p_annonces[i] == null) continue;
                if (Convertisseur.enNumerique(p_annonces[i].getAncienSupplementAjournement()) < Convertisseur.enNumerique(p_annonces[i].getSupplementAjournement()))
                {
                    this.erreur = 1;
                    return p_annonces;
                }    
            }
            return p_annonces;
        }
        
        // Supplément d'ajournement
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // The first pass adds up the old supplements and the weights over the whole family;
            // the check below needs both totals complete, so the passes cannot be merged.
            p_annonces[i] = calculSupplementAjournement(p_annonces[i], i);
        }
        
        // Contrôle supplément d'ajournement
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // Each old supplement must lie within one unit of its share of the old total; a
            // mismatch sets erreur, but the recalculation below still runs.
            p_annonces[i] = controleSupplementAjournement(p_annonces[i], i);
        }
        
        // Nouveau supplément d'ajournement
        this.sommeSupplementAjournement =  new Double(((double) this.sommeSupplementAjournement * (double) this.nouveauMontantBase / (double) this.ancienMontantBase) + 0.5).intValue();
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // Each message then receives its share of the scaled total.
            p_annonces[i] = calculNouveauSupplementAjournement(p_annonces[i], i);
        }
        
        return p_annonces;
    }  


    /**
     * Contrôle sur la date de révocation : l'ajournement est fixe si elle ne dépasse pas 01.1997.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] controleDateRevocation(AnnonceAbstraite[] p_annonces)
    {
        Date dateRevocation = null;
        Date dateSoutienFamille = null;
        int moisRevocation = 0;
        int dateReference = 0;
        
        try
        {
            // Both dates are read as month and two-digit year and compared through the month
            // counts from dateEnMois. A revocation month not after the reference month makes the
            // deferral fixed, and a date that fails to parse is an error.
            dateRevocation = Convertisseur.convertirEnDate(p_annonces[0].getDateRevocation(), "MMyy");
            dateSoutienFamille = Convertisseur.convertirEnDate("0197", "MMyy");
            moisRevocation = Convertisseur.dateEnMois(dateRevocation);
            dateReference = Convertisseur.dateEnMois(dateSoutienFamille);
            if (moisRevocation <= dateReference) this.ajournementFixe = true;
        }
        catch (InfrastructureException e)
        {
            this.erreur = 1;
        }
        
        return p_annonces;
    }    
    
    
    /**
     * Calcul supplément d'ajournement.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected  AnnonceAbstraite calculSupplementAjournement(AnnonceAbstraite p_annonce, int p_indice)
    {
        // The supplements are summed here and split again later in proportion to the weights.
        int supplement = Convertisseur.enNumerique(p_annonce.getAncienSupplementAjournement());
        this.sommeSupplementAjournement += supplement;

        // Facteur de prestation
        p_annonce = calculFacteurPrestation(p_annonce, p_indice);
        this.sommeFacteurPrestation += this.facteurPrestation[p_indice];        
        
        return p_annonce;
    }

    
    /**
     * Contrôle supplément d'ajournement.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected  AnnonceAbstraite controleSupplementAjournement(AnnonceAbstraite p_annonce, int p_indice)
    {
        // With no weighted message no share can be computed, so this is an error.
        if (this.sommeFacteurPrestation == 0) {
            this.erreur = 1;
            return p_annonce;
        }
        // A message's share is the total times its weight over the weight sum, plus 0.5 so the
        // integer part is rounded. With a total of 100 and weights 100 and 30, the weight-100
        // message gets 76.92 + 0.5 = 77.42, which gives the integer 77.
        this.supplementAjournement = ((double) this.sommeSupplementAjournement * (double) this.facteurPrestation[p_indice] / (double) this.sommeFacteurPrestation) + 0.5;
        this.supplementAjournement = Convertisseur.arrondir(this.supplementAjournement, 3);
        this.supplementAjournementEntier = new Double(Convertisseur.tronquer(this.supplementAjournement, "#####.")).intValue(); 
        // The old supplement may differ from the recomputed share by at most one unit either way,
        // which absorbs rounding; in the example above, 76, 77 and 78 all pass.
        if (this.supplementAjournementEntier == Convertisseur.enNumerique(p_annonce.getAncienSupplementAjournement()))                                                 return p_annonce;
        if (this.supplementAjournementEntier + 1 == Convertisseur.enNumerique(p_annonce.getAncienSupplementAjournement()))                                             return p_annonce;
        if (this.supplementAjournementEntier - 1 == Convertisseur.enNumerique(p_annonce.getAncienSupplementAjournement()))                                            return p_annonce;
        this.erreur = 1;
        return p_annonce;    
    }

    
    /**
     * Calcul nouveau supplément d'ajournement.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected AnnonceAbstraite calculNouveauSupplementAjournement(AnnonceAbstraite p_annonce, int p_indice)
    {
        // This uses the same share formula as the check, but on the scaled total: with 105 and
        // weights 100 and 30, the weight-100 message gets 80.77 + 0.5 = 81.27, which gives the
        // integer 81.
        this.supplementAjournement = ((double) this.sommeSupplementAjournement * (double) this.facteurPrestation[p_indice] / (double) this.sommeFacteurPrestation) + 0.5;
        this.supplementAjournement = Convertisseur.arrondir(this.supplementAjournement, 3);
        this.supplementAjournementEntier = new Double(Convertisseur.tronquer(this.supplementAjournement, "#####.")).intValue();
        // A message that already carries the recomputed supplement is left unchanged.
        if (this.supplementAjournementEntier == Convertisseur.enNumerique(p_annonce.getSupplementAjournement()))
        {
            return p_annonce;
        }

        int montant = Convertisseur.enNumerique(p_annonce.getMontantPrestation());
        int nouveauSupplement = Convertisseur.enNumerique(p_annonce.getSupplementAjournement());
        // The benefit amount is rebuilt by swapping the current supplement for the new one: an
        // amount of 2200 with a supplement of 80 becomes 2201 with 81. Both values are written as
        // five-digit, zero-padded text. When the amount is not above the current supplement,
        // nothing is changed.
        if (montant > nouveauSupplement)
        {
            montant = montant - nouveauSupplement + this.supplementAjournementEntier;
            p_annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(montant), 5, '0'));
            p_annonce.setSupplementAjournement(StringUtils.leftPad(Integer.toString(this.supplementAjournementEntier), 5, '0'));                
        }
        
        return p_annonce;
    }
    
    
    /**
     * Calcul facteur de prestation.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected AnnonceAbstraite calculFacteurPrestation(AnnonceAbstraite p_annonce, int p_indice)
    {
        // Facteur de prestation
        if (p_annonce.getGenrePrestation().matches("50"))               this.facteurPrestation[p_indice] = 100;
        // matches needs the whole code to fit a pattern, and the patterns do not overlap, so at
        // most one assignment applies. Any other code leaves the slot at its earlier value, 0 if
        // it was never set, and such a message then takes no share.
        if (p_annonce.getGenrePrestation().matches("13"))               this.facteurPrestation[p_indice] = 80;
        if (p_annonce.getGenrePrestation().matches("14|15|34|35"))      this.facteurPrestation[p_indice] = 40;
        if (p_annonce.getGenrePrestation().matches("16|36"))            this.facteurPrestation[p_indice] = 60;
        if (p_annonce.getGenrePrestation().matches("33"))               this.facteurPrestation[p_indice] = 30;
        if (p_annonce.getGenrePrestation().matches("10"))               this.facteurPrestation[p_indice] = 100;
        
        return p_annonce;
    }
    
    
    /**
     * Calcul anticipation.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] calculAnticipation(AnnonceAbstraite[] p_annonces)
    {
        // This sets age from the insured person's age; a failure there ends the step with erreur
        // set.
        p_annonces = controleNumeroAVS(p_annonces);
        if (this.erreur == 1) return p_annonces;
        // An age of 1, meaning not past retirement age, only compares each reduction with the old
        // one and never recomputes it.
        if (this.age == 1)
        {
            for (int i = 0; i < this.famille; i++)
            {
                if (p_annonces[i] == null) continue;
                p_annonces[i] = controleAncienneAnticipation(p_annonces[i], i);
            }
            return p_annonces;
        }
        
        // Réduction d'anticipation
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // The deferral sequence repeats here on the old early-drawing reductions: sum, check,
            // scale and share. The weights are added to the same sommeFacteurPrestation field that
            // the deferral step uses.
            p_annonces[i] = calculReductionAnticipation(p_annonces[i], i);
        }
        
        // Contrôle réduction d'anticipation
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // A mismatch of more than one unit sets erreur, and the recalculation continues.
            p_annonces[i] = controleReductionAnticipation(p_annonces[i], i);
        }
        
        // Nouvelle réduction d'anticipation
        this.sommeReductionAnticipation =  new Double(((double) this.sommeReductionAnticipation * (double) this.nouveauMontantBase / (double) this.ancienMontantBase) + 0.5).intValue();
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            p_annonces[i] = calculNouvelleAnticipation(p_annonces[i], i);
        }
        
        // Contrôle ancienne réduction d'anticipation
        for (int i = 0; i < this.famille; i++)
        {
            if (p_annonces[i] == null) continue;
            // After the recomputation, each new reduction is held against the old one.
            p_annonces[i] = controleAncienneAnticipation(p_annonces[i], i);
        }

        return p_annonces;
    }    
    
    
    /**
     * Calcul réduction d'anticipation.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected  AnnonceAbstraite calculReductionAnticipation(AnnonceAbstraite p_annonce, int p_indice)
    {
        // The message must be an Annonce10eme here, since only that type carries the old
        // reduction.
        this.sommeReductionAnticipation += Convertisseur.enNumerique(((Annonce10eme) p_annonce).getAncienneReductionAnticipation());

        // Facteur de prestation
        p_annonce = calculFacteurPrestation(p_annonce, p_indice);
        this.sommeFacteurPrestation += this.facteurPrestation[p_indice];        
        
        return p_annonce;
    }

    
    /**
     * Contrôle réduction d'anticipation.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected  AnnonceAbstraite controleReductionAnticipation(AnnonceAbstraite p_annonce, int p_indice)
    {
        // The old reduction must equal its share of the old total within one unit, as for
        // supplements.
        this.reductionAnticipation = ((double) this.sommeReductionAnticipation * (double) this.facteurPrestation[p_indice] / (double) this.sommeFacteurPrestation) + 0.5;
        this.reductionAnticipation = Convertisseur.arrondir(this.reductionAnticipation, 3);
        this.reductionAnticipationEntier = new Double(Convertisseur.tronquer(this.reductionAnticipation, "#####.")).intValue(); 
        if (this.reductionAnticipationEntier == Convertisseur.enNumerique(((Annonce10eme) p_annonce).getAncienneReductionAnticipation()))                                           return p_annonce;
        if (this.reductionAnticipationEntier + 1 == Convertisseur.enNumerique(((Annonce10eme) p_annonce).getAncienneReductionAnticipation()))                                       return p_annonce;
        if (this.reductionAnticipationEntier - 1 == Convertisseur.enNumerique(((Annonce10eme) p_annonce).getAncienneReductionAnticipation()))                                      return p_annonce;
        this.erreur = 1;
        return p_annonce;    
    }

    
    /**
     * Calcul nouvelle anticipation.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected AnnonceAbstraite calculNouvelleAnticipation(AnnonceAbstraite p_annonce, int p_indice)
    {
        // This share formula matches the check but runs on the scaled total of reductions.
        this.reductionAnticipation = ((double) this.sommeReductionAnticipation * (double) this.facteurPrestation[p_indice] / (double) this.sommeFacteurPrestation) + 0.5;
        this.reductionAnticipation = Convertisseur.arrondir(this.reductionAnticipation, 3);
        this.reductionAnticipationEntier = new Double(Convertisseur.tronquer(this.reductionAnticipation, "#####.")).intValue();
        if (this.reductionAnticipationEntier == Convertisseur.enNumerique(((Annonce10eme) p_annonce).getReductionAnticipation()))
        {
            return p_annonce;
        }
        // A reduction lowers the benefit, so the amount gets back the current reduction and loses
        // the new one: 1800 with a reduction of 40 becomes 1799 when the new reduction is 41.
        int montant = Convertisseur.enNumerique(p_annonce.getMontantPrestation());
        int nouvelleReduction = Convertisseur.enNumerique(((Annonce10eme) p_annonce).getReductionAnticipation());
        montant = montant + nouvelleReduction - this.reductionAnticipationEntier;
        p_annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(montant), 5, '0'));
        ((Annonce10eme) p_annonce).setReductionAnticipation(StringUtils.leftPad(Integer.toString(this.reductionAnticipationEntier), 5, '0'));
        return p_annonce;        
    }
    
    
    /**
     * Contrôle de la nouvelle réduction d'anticipation par rapport à l'ancienne.
     * @param p_annonce Message.
     * @param p_indice int indice.
     * @return Message.
     */
    protected AnnonceAbstraite controleAncienneAnticipation(AnnonceAbstraite p_annonce, int p_indice)
    {
        // The reduction now in the message is compared with the one it replaced.
        int nouvelle = Convertisseur.enNumerique(((Annonce10eme) p_annonce).getReductionAnticipation());
        int ancienne = Convertisseur.enNumerique(((Annonce10eme) p_annonce).getAncienneReductionAnticipation());
        // A reduction may never fall below the old one.
        if (nouvelle < ancienne)
        {
            this.erreur = 1;
        }
        else if (ancienne == 0 && nouvelle > 2)
        {
            this.erreur = 1;
        }
        else if (ancienne == 0)
        {
            return p_annonce;
        }
        else if (nouvelle - ancienne > 1 && nouvelle * this.ancienMontantBase * 100 > ancienne * this.nouveauMontantBase * 110)
        {
            this.erreur = 1;
            return p_annonce;
        }

        return p_annonce;
    }
    

    /**
     * Contrôle sur l'âge AVS.
     * @param p_annonces Messages.
     * @return Messages.
     */
    protected AnnonceAbstraite[] controleNumeroAVS(AnnonceAbstraite[] p_annonces)
    {
        // Contrôle de l'ID AVS
        InfoAssure avs;
        // Codes 10 and 50 use the main insured person of the first message and other codes the
        // first complementary one; a failure to build that record is an error.
        if (p_annonces[0].getGenrePrestation().matches("10|50"))
        {
            try
            {
                avs = new InfoAssure(p_annonces[0], "AVS_PRINCIPAL");
            }
            catch (InfrastructureException e)
            {
                this.erreur = 1;
                return p_annonces;
            }
        }
        else
        {
            try
            {
                avs = new InfoAssure(p_annonces[0], "AVS_COMPLEMENTAIRE_1");
            }
            catch (InfrastructureException e)
            {
                this.erreur = 1;
                return p_annonces;
            }
        }
        
        // Date de référence de l'assuré
        try
        {
            // Age is measured at dateActuelle, read as month and two-digit year.
            avs.setDateDonnee(this.dateActuelle, "MMyy");
        }
        catch (InfrastructureException e)
        {
            this.erreur = 1;
            return p_annonces;
        }
        
        // Contrôle sur la catégorie des prestations.
        if (p_annonces[0].getGenrePrestation().matches("13|14|15|16|23|24|25|26"))
        {
            this.age = 2;
            return p_annonces;
        }
        
        // An age at the date at or below retirement age gives 1, and an age above it gives 2.
        if (avs.getAgeDateDonneeEntier() <= avs.getAgeRetraite())
        {
            this.age = 1;
            return p_annonces;
        }
        else if (avs.getAgeDateDonneeEntier() > avs.getAgeRetraite())
        {
            this.age = 2;
            return p_annonces;
        }

        this.erreur = 1;
        return p_annonces;    
    }
 
}
