package ch.admin.ofit.arena.augmentation.controleur.dixieme;

import ch.admin.ofit.anakin.code.ListeAllocationImpotence2014;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceAI1997;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceDomicile;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceFaible2014;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceForte;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceMoyenne;
import ch.admin.ofit.anakin.code.ListeEtatCivil;
import ch.admin.ofit.anakin.code.ListePrestation2014;
import ch.admin.ofit.anakin.code.ListePrestationAI2008;
import ch.admin.ofit.anakin.code.ListeRenteComplementaire2008;
import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.code.ListeRenteExtraordinaire2008;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRenteInvalidite2008;
import ch.admin.ofit.anakin.code.ListeRenteOrdinaire2008;
import ch.admin.ofit.anakin.code.ListeRenteOrphelin;
import ch.admin.ofit.anakin.code.ListeRenteOrphelin602008;
import ch.admin.ofit.anakin.code.ListeRenteSurvivant;
import ch.admin.ofit.anakin.code.ListeRenteVeuvage;
import ch.admin.ofit.anakin.code.ListeRenteVieillesse2008;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.rente.ControleurFractionRente10eme;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Cette classe permet de traiter les annonces dixieme afin de calculer le montant des prestations qui vont
 * permettre d'augmenter les meilleurs rentes.
 */

public final class ControleurAugmentationMontant10eme extends ControleurUnitaire {

    /**
     * Contient l'année à laquelle l'augmentation et effectuée
     */
    private static int ancienneAnnee = 0;
    /**
     * Set by calculMontantCalcule once the maximum and the comparison have run;
     * controleRenteReduite reads it to skip its reduction steps.
     */
    private boolean     sortir       = false;
    private int         diminuee = 0;
    private int         augmentee = 0;
    private int         montantIndifferent = 0;
    private BigDecimal  facteurPrestation       = new BigDecimal("0");
    private BigDecimal  fractionRente       = new BigDecimal("0");
    private int         fraction = 0;
    private BigDecimal  montantBase       = new BigDecimal("0");
    private BigDecimal  facteurEchelle    = new BigDecimal("0");
    private BigDecimal  montantRenteEntiere    = new BigDecimal("0");
    private double  montantMaximum    = 0;
    private int         ancienMontantDeBase    = 0;
    private int         montantPrestation      = 0;
    private BigDecimal  montantInvalidite      = new BigDecimal("0");

    private int         compteurReduction = 0;
    private int         montantCasSpecial01 = 0;  
    private int         montantCasSpecial01A = 0;  
    private int         ajournement = 0;  
    private double      taux = 0;
    /**
     * These rates are indexed by the quarter count from calculTauxAjournement: index 0 is the
     * shortest accepted durée ("100") and index 16 the longest ("500"). The array must keep 17
     * entries to cover that range.
     */
    private final double tauxReference[] = {5.2, 6.6 , 8.0, 9.4, 10.8, 12.3, 13.9, 15.5, 17.1, 18.8, 20.5, 22.2, 24.0, 25.8, 27.7, 29.6, 31.5};
    private int         flexible = 0;
    private int         montantMaximal = 0;
    
    int[] cas = new int[5]; 
    
    private boolean     auMoinsUnCasSpecial = false;
    private int         casSpecial = 0;
    private int         casSpecial01 = 0;
      
    private boolean     erreurRAM = false;
    
    /**
     * Used as a regular expression with String.matches, so a code passes only when the whole
     * string equals one listed alternative. "1", "01 " and "001" all fail.
     */
    private final String casSpeciauxAutorises = "01|02|03|04|05|06|07|08|21|22|28|29|30|31|32|34|36|37|38|39|40|44|45|46|48|49|50|51|52|53|54|55|60|61|63|78|79|80|81|82|83|84|91|92|93|99";
    
    /**
      * Ce constructeur initialise le logger.
      *
      * @param unLogger Le logger.
      *
      */

    public ControleurAugmentationMontant10eme(Logger unLogger) {
        super.initialise(unLogger);
        super.setVersion("1.0");
        super.setBuild("1");
        super.setAuteur("Martin Paul (ORG)");
    }
    
    /**
      * Cette méthode traite l'annonce. Le contrôle s'effectue sur tous les montants contenus dans l'annonce. Chaque contrôle
      * est une méthode spécifique.
      *
      * @param uneAnnonce L'annonce à traiter. Elle contient tous les montants.
      *
      * @return L'annonce traitée. Elle contient un montant calculé ou un objet erreur.
      *
      */

    public AnnonceAbstraite controle(AnnonceAbstraite uneAnnonce) { 

        Annonce10eme annonce = null;
        
        try{
            // An annonce of another type gets an error and is returned without any check.
            annonce = (Annonce10eme) uneAnnonce;
        } catch (ClassCastException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            uneAnnonce.ajouterErreur(erreur);
            return uneAnnonce;
        }

        if (getLogger() != null) {
            getLogger().info(Environnement.getInstance().getEntreeMessage("TRACE_LIGNE_VIDE"));
            getLogger().info(Environnement.getInstance().getEntreeMessage("TRACE_SEPARATEUR_ANNONCE"));
    
            getLogger().info(MessageFormat.format(Environnement.getInstance().getEntreeMessage("TRACE_NUMERO_ANNONCE"),
                annonce.getNumeroAnnonce(),
                annonce.getNumeroCaisse(),
                annonce.getNumeroAVS()
                ));
        }

        try{
            // The year and its base amount are read again on every call, and every amount formula
            // in this class uses that base.
            ancienneAnnee = Convertisseur.enNumerique(Environnement.getInstance().getAnneeA());
            ancienMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(ancienneAnnee));
                        
            // An unknown genre stops processing before any code or amount is checked.
            if(!ListePrestation2014.getInstance().existe(annonce.getGenrePrestation())){
                AnnonceErreur erreurPrestation = new AnnonceErreur("genrePrestation",annonce.getGenrePrestation(),"ERREUR_GENREPRESTATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurPrestation);
                return uneAnnonce;
            }
        }
        catch(InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return uneAnnonce;
        }
        
        // The announced amount must be numeric, because comparaison converts it without a prior
        // check.
        if(!Convertisseur.estNumerique(annonce.getMontantPrestation())){
            AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurMontantPrestation);
            return uneAnnonce;
        }
        
        annonce = traitementCasSpeciaux(annonce);
                   
        // The session key is the trimmed name with the character '1' appended. Every setParametre
        // call in this class uses this same key.
        Session.getInstance().setParametre(annonce.getNomPrenom().trim()+'1',"compteurCasSpeciaux",Integer.valueOf(Integer.toString(casSpecial01)));
            
        // The error list is generated only when a logger is set.
        if (getLogger() != null ) genererListeErreur(annonce);
        
        return uneAnnonce;
        
    }
                 
    /**
      * Cette méthode controle les cas spéciaux contenus dans l'annonce. Les cas spéciaux se trouvent dans une table contenant
      * jusqu'à cinq cas spéciaux. Chaque cas spéciaux est controlé un à un.
      *
      * Si au moins un cas spécial autorisé a été trouvé, on réalise un controle supplémentaire. En effet, certains cas spéciaux
      * se combinent avec d'autre.
      * 
      * Une fois les cas spéciaux controlés, on controle le facteur pres et le montant de la prestation.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme traitementCasSpeciaux(Annonce10eme annonce){
    
        // With no codes at all, none of the combination checks or the per-code checks run.
        if (annonce.casSpeciauxVide()){
            return controleFacteurCommun(annonce);
        }
        
        // Itère sur les cas spéciaux pour les controler
        for (int i = 1; i < 6; i++){
            controleCasSpecial(annonce, i);
        }
        
        // When every code was rejected, the combination checks are skipped. The errors from
        // controleCasSpecial remain on the annonce.
        if (!auMoinsUnCasSpecial){
            return controleFacteurCommun(annonce);
        }
          
        // The order matters. The counts built first are adjusted by the combination pairs, then
        // cancelled against each other in controleMontantIndifferent, and only then read by
        // comparaison.
        annonce = controlePrestationsDiminueesAugmentees(annonce);
        annonce = controleCombinaisonsCasSpeciaux(annonce);
        annonce = controleMontantIndifferent(annonce);
        
        // casSpecial is nonzero only when one of the codes it counts is present, so the 01 to 99
        // chain runs only for those.
        if (casSpecial != 0){
            annonce = controleCasSpeciaux(annonce);
        }
        
        return controleFacteurCommun(annonce);
    }
    
    /**
      * Cette méthode controler le facteur prestation, la fraction de rente, controle ou calcule le montant invalidité précoce,
      * si en cours d'ajournement ou anticipation. Elle s'occupe aussi de controler la réduction éventuelle.
      *
      * D'autres méthodes sont appelées, par exemple pour controler l'ajournement, l'anticipation, les fourchettes.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */
    
    protected Annonce10eme controleFacteurCommun(Annonce10eme annonce){
    
        annonce = calculFacteurGenrePrestation(annonce);
        
        annonce = calculFractionRente(annonce);
        
        // A fraction of 0 ends processing here. The degree error has already been recorded.
        if (fraction == 0){
            return annonce;
        }
        
        return controleMontantRenteOrdinaire(annonce);
            
    }
    
    /**
      * Si cette annonce a un genre de prestation qui correspond à une rente ordinaire alors il faut controler le montant
      * de la prestation par rapport à ce qu'elle devrait être.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleMontantRenteOrdinaire(Annonce10eme annonce){

        // Mémoriser
        Session.getInstance().setParametre(annonce.getNomPrenom().trim()+'1',"facteurEchelle",Double.valueOf("1.0"));

        // facteurEchelle was just stored as 1.0. The REOAPI path never computes an échelle, so
        // that value stays in the session for it.
        try{
            // Si la rente calculée est une rente REOAPI, alors...
            if (!ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())){
                return controleMontantRenteREOAPI(annonce);
            }

            // Sinon, c'est une rente ordinaire AVS alors..
            annonce = calculMontantBase(annonce);
            // An invalid RAM stops the ordinary path with its error already recorded.
            if (erreurRAM) return annonce;

            annonce = calculFacteurEchelle(annonce);
            // calculFacteurEchelle has already recorded the échelle error.
            if (!Convertisseur.estNumerique(annonce.getEchelleRente())){
                return annonce;
            }

            annonce = calculMontantRenteEntiere(annonce);

            annonce = calculMontantPrestation(annonce);

            // S'il y a une invalidité précoce et que l'echelle est 44 ou bien que le cas spécial est 21 ou 22 alors...
            if ((Convertisseur.enNumerique(annonce.getInvaliditePrecoce()) == 1 && Convertisseur.enNumerique(annonce.getEchelleRente()) == 44) 
                || annonce.existeCasSpecial(21)
                || annonce.existeCasSpecial(22)){
                // On the ordinary path, early invalidity needs invaliditePrecoce 1 together with a
                // numeric échelle of 44, or else code 21 or 22.
                annonce = calculMontantInvaliditePrecoce(annonce);
            }

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return controleRenteReduite(annonce);
        
    }
    
     /**
      * Si cette annonce a un genre de prestation qui correspond à une rente REOAPI alors il faut controler le montant
      * de la prestation par rapport à ce qu'elle devrait être mais différemment.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleMontantRenteREOAPI(Annonce10eme annonce){

        try{

            // REOAPI amounts come from the base amount alone; the RAM and the échelle are not
            // used.
            annonce = calculMontantRenteMinimumREOEntiere(annonce);
            annonce = calculMontantPrestation(annonce);

            // Allocations for impotence skip the early-invalidity minimum.
            if (ListeAllocationImpotence2014.getInstance().existe(annonce.getGenrePrestation())){
                return controleRenteReduite(annonce);
            }

            // On this path invaliditePrecoce 1 alone triggers the minimum; no échelle condition
            // applies.
            if ((Convertisseur.enNumerique(annonce.getInvaliditePrecoce()) == 1) 
                || annonce.existeCasSpecial(21)
                || annonce.existeCasSpecial(22)){
                annonce = calculMontantInvaliditePrecoce(annonce);
            }
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return controleRenteReduite(annonce);
        
    }
    
    /**
      * Si cette est une rente réduite alors on controle cette réduction. Une réduction peut découler d'un cas spécial particulier
      * ou bien via la zone réduction ou bien via la zone réduction et zone tiers et zone pourcentage.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleRenteReduite(Annonce10eme annonce){

        // Si le cas spécial n'est ni 01 ni 03 et si l'annonce n'a pas de réduction alors...
        if (!annonce.existeCasSpecial(1)
            && !annonce.existeCasSpecial(3)
            && annonce.getReduction().trim().length() == 0){
            return controleRenteFlexibleAjournement(annonce);
        }

        // calculMontantCalcule sets sortir at the end of the comparison chain. When that chain has
        // already run above (no 01, no 03, empty reduction), it returned there, so nothing runs
        // twice, even when it stopped early on an error.
        annonce = controleReductionFauteGrave(annonce);
        if (sortir) return annonce;

        // A reduction rejected by the tally stops here, before any percentage is applied.
        if (annonce.contientErreur("reduction")) return annonce;

        annonce = calculReductionAuPourcentage(annonce);

        annonce = calculReductionUnTiers(annonce);

        return controleRenteFlexibleAjournement(annonce);

    }
    
    /**
      * Si cette annonce a une durée d'ajournement alors il faut calculer le montant de la prestation et controler les fourchettes.
      * Il peut arriver qu'il y ait un cas spécial 81, des modes de calculs différents s'appliquent même si on converge dans la méthode
      * de calcul des fourchettes.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleRenteFlexibleAjournement(Annonce10eme annonce){

        // s'il n'y a pas d'ajournement alors...
        if (annonce.getDureeAjournement().trim().length() == 0){
            // Without a deferral, processing goes straight to anticipation.
            return controleRenteFlexibleAnticipation(annonce);
        }

        // S'il y a un cas spécial 81 alors...
        if (annonce.existeCasSpecial(81)){
            // Under case 81 a fixed bound replaces the taux-based ceiling for the supplement.
            annonce = calculMontantRenteAjourneeRevoqueeAvant1997(annonce);
            if (annonce.contientErreur("supplementAjournement")) return annonce;
            return controleRenteFlexibleAnticipation(annonce);
        }

        // Calculer le taux d'ajournement
        annonce = calculTauxAjournement(annonce);
        // An invalid durée stops before any supplement is added, and the comparison does not run.
        if (annonce.contientErreur("dureeAjournement")) return annonce;

        annonce = calculMontantRenteAjournee(annonce);
        if (annonce.contientErreur("supplementAjournement")) return annonce;

        return controleRenteFlexibleAnticipation(annonce);

    }
    
    /**
      * Si cette annonce a une durée d'anticipation alors il faut calculer le montant de la prestation et controler les fourchettes.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants de la prestation.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleRenteFlexibleAnticipation(Annonce10eme annonce){

        // Si pas d'anticipation alors...
        if (annonce.getDureeAnticipation().trim().length() == 0){
            return calculFourchettesEtComparaison(annonce);
        }

        // The taux is stored in the session before the durée error is checked.
        annonce = calculTauxAnticipation(annonce);
        // Mémoriser
        Session.getInstance().setParametre(annonce.getNomPrenom().trim()+'1',"tauxAnticipation",Double.valueOf(Double.toString(taux)));

        if (annonce.contientErreur("dureeAnticipation")) return annonce;

        annonce = calculMontantRenteAnticipee(annonce);

        // A rejected reduction stops here, so the comparison does not run.
        if (annonce.contientErreur("reductionAnticipation")) return annonce;

        return calculFourchettesEtComparaison(annonce);
            
    }
    
    /**
      * Cette méthode permet de calculer les fourchettes et comparer le montant donné dans l'annonce, si présent, par rapport à ce qui
      * est calculé par le programme.
      *
      * @param annonce L'annonce à contrôler. Elle contient les montants des fourchettes.
      *
      * @return L'annonce controlée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculFourchettesEtComparaison(Annonce10eme annonce){

        // montantMaximal must be set before comparaison reads it.
        annonce = calculMontantMaximal(annonce);

        annonce = comparaison(annonce);

        return calculMontantCalcule(annonce);
            
    }
    
    /**
      * Cette méthode marque la fin du traitement de l'annonce.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée.
      *
      */

    protected Annonce10eme calculMontantCalcule(Annonce10eme annonce){
        // Marks the chain as finished. controleRenteReduite reads this flag.
        sortir = true;
        return annonce;
    }
    
    /**
      * Chaque cas spécial contenu dans l'annonce est analysée ici. Si le cas spécial est autorisé selon la chaine de controle
      * et s'il n'est pas déjà présent dans la table cas alors ce controle est validé. Un cas spécial vide est ignoré.
      *
      * @param annonce L'annonce à contrôler. Elle contient le ou les cas spéciaux proprement dit.
      *
      * @param indexe L'indexe du cas spécial dans la table cas. C'est un sous ensemble de l'annonce.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial(Annonce10eme annonce, int indexe){

        // Blank slots are skipped and do not count toward auMoinsUnCasSpecial.
        if (annonce.getCasSpecial(indexe).trim().length() == 0){
            // Il n'y a pas de cas spécial à cet indexe
            return annonce;
        }
    
        if (!Convertisseur.estNumerique(annonce.getCasSpecial(indexe))){
            AnnonceErreur erreurCasSpecial = new AnnonceErreur("casSpecial", annonce.getCasSpecial(indexe),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurCasSpecial);
            return annonce;
        }
        
        String unCasSpecial = annonce.getCasSpecial(indexe);
        // The value is tested untrimmed, so padding that the blank test above tolerated makes the
        // code fail here.
        if (!unCasSpecial.matches(casSpeciauxAutorises)){
            AnnonceErreur erreurCasSpecial = new AnnonceErreur("casSpecial", annonce.getCasSpecial(indexe),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurCasSpecial);
            return annonce;
        }

        int numeroCasSpecial = Convertisseur.enNumerique(annonce.getCasSpecial(indexe));
        
        // A code equal to one stored for an earlier slot is rejected; the first occurrence is
        // kept.
        for (int i = 0 ; i < 5 ; i ++) {
            if (cas[i] == numeroCasSpecial){
                AnnonceErreur erreurCasSpecial = new AnnonceErreur("casSpecial", annonce.getCasSpecial(indexe),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCasSpecial);
                return annonce;
            }
        }

        // Ce cas spécial est valable
        cas[indexe-1] = numeroCasSpecial;        
                 
        // Il y a au moins un cas controlé
        auMoinsUnCasSpecial = true;
        
        return annonce;

    }
    
    /**
      * Cette méthode est appelée si au moins un cas spécial doit être valide. Il s'agit de trouver certains cas spéciaux
      * pour controler et ajouter des montants selon les cas spéciaux.
      *
      * @param annonce L'annonce à contrôler. Elle contient les cas spéciaux à analyser.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controlePrestationsDiminueesAugmentees(Annonce10eme annonce){

        // Les diminuées sont les 02, 04, 06, 05  soit les 91, 34
        diminuee = annonce.getCasSpecialNumerique(2) + annonce.getCasSpecialNumerique(4)+ annonce.getCasSpecialNumerique(6)+ annonce.getCasSpecialNumerique(5)+ annonce.getCasSpecialNumerique(91)+ annonce.getCasSpecialNumerique(34);

        // Les augmentées sont les 28, 32, 36, 78, 79 soit les 92 et 31
        augmentee = annonce.getCasSpecialNumerique(28)+ annonce.getCasSpecialNumerique(32)+ annonce.getCasSpecialNumerique(36)+ annonce.getCasSpecialNumerique(78)+ annonce.getCasSpecialNumerique(79) + annonce.getCasSpecialNumerique(92)+ annonce.getCasSpecialNumerique(31);

        // Sont génés les 01, 02, 04, 05, 21, 22, 36, 79, 99 soit les 42 et 31 et 6 et 3 et 54
        // En plus, ils représentent des cas spéciaux!  
        casSpecial = annonce.getCasSpecialNumerique(1) + annonce.getCasSpecialNumerique(2)+ annonce.getCasSpecialNumerique(4) + annonce.getCasSpecialNumerique(5) + annonce.getCasSpecialNumerique(21) + annonce.getCasSpecialNumerique(22) + annonce.getCasSpecialNumerique(36) + annonce.getCasSpecialNumerique(79) + annonce.getCasSpecialNumerique(99) + annonce.getCasSpecialNumerique(42) + annonce.getCasSpecialNumerique(31) + annonce.getCasSpecialNumerique(6) + annonce.getCasSpecialNumerique(3) + annonce.getCasSpecialNumerique(54);
        
        // diminuee, augmentee and casSpecial are sums of getCasSpecialNumerique terms. The checks
        // that follow compare such sums against 1 and 2, and comparaison accepts a count of 1 to
        // 9.
        return annonce;
    
    }
    
    /**
      * Cette méthode permet de controler les combinaisons de cas spéciaux. 
      * Elle fait encore l'objet de controles qui l'accompagne.
      *
      * @param annonce L'annonce à contrôler. Elle contient les cas spéciaux à analyser.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCombinaisonsCasSpeciaux(Annonce10eme annonce){

        // 80 or 82 is required for each of 28, 32, 42, 78 and 61.
        boolean casSpecial80ou82 = false;

        // S'il existe un cas spécial 82 ou 80
        if (annonce.existeCasSpecial("82") || annonce.existeCasSpecial("80")){
            casSpecial80ou82 = true;
        }

        // Si le cas spécial 91+92 = 2 alors...
        if (annonce.getCasSpecialNumerique(91) + annonce.getCasSpecialNumerique(92) == 2){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        // Si existe plusieurs cas spéciaux divers et variés alors...
        if (annonce.getCasSpecialNumerique(28) + annonce.getCasSpecialNumerique(31) + annonce.getCasSpecialNumerique(32) + annonce.getCasSpecialNumerique(33) > 1){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        if (annonce.getCasSpecialNumerique(28) == 1 && !casSpecial80ou82){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        if (annonce.getCasSpecialNumerique(32) == 1 && !casSpecial80ou82){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        if (annonce.getCasSpecialNumerique(42) == 1 && !casSpecial80ou82){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        if (annonce.getCasSpecialNumerique(78) == 1 && !casSpecial80ou82){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        if (annonce.getCasSpecialNumerique(61) == 1 && !casSpecial80ou82){
            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }

        // Si 02 et 21 alors...
        if (annonce.getCasSpecialNumerique(2) + annonce.getCasSpecialNumerique(21) == 2){
            diminuee--;
        }

        // Si 02 et 22 alors...
        if (annonce.getCasSpecialNumerique(2) + annonce.getCasSpecialNumerique(22) == 2){
            diminuee--;
        }

        // Si 05 et 21 alors...
        if (annonce.getCasSpecialNumerique(5) + annonce.getCasSpecialNumerique(21) == 2){
            diminuee--;
        }

        // Si 05 et 22 alors...
        if (annonce.getCasSpecialNumerique(5) + annonce.getCasSpecialNumerique(22) == 2){
            diminuee--;
        }

        // Si 34 et 38 alors...
        if (annonce.getCasSpecialNumerique(34) + annonce.getCasSpecialNumerique(38) == 2){
            diminuee--;
        }
        
        return annonce;

    }

    /**
      * Cette méthode permet de controler si une prestation d'un assuré n'est pas changée grâce à une augmentation ou une diminution
      * du montant.
      * 
      * On compare les deux types de prestations, c'est à dire les diminuées avec les augmentées.
      *
      * @param annonce L'annonce à contrôler. Elle contient les controles et les montants.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleMontantIndifferent(Annonce10eme annonce){

        // Comparaison entre les deux précédentes
        montantIndifferent = diminuee * augmentee;
        
        // When both diminishing and increasing codes are present, both counters go to 0, so
        // comparaison applies only the montantMaximal ceiling.
        if (montantIndifferent != 0){
            diminuee = 0;
            augmentee = 0;
        }
            
        return annonce;

    }
    
    /**
      * Cette méthode controle le cas spécial 01 si présent dans l'annonce. Elle délègue la vérification aux
      * méthodes que cette officie.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpeciaux(Annonce10eme annonce){

        try{
        
            // The checks from 01 to 99 form a chain. Each adds an error when its code is present
            // but the genre is outside its allowed lists, then always continues with the next
            // code. A failed list lookup is recorded and the chain goes on as well.
            if (!annonce.existeCasSpecial(1)){
                return controleCasSpecial02(annonce);
            }

            // 01 is allowed only with invalidity, survivor or child rentes.
            if(ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())
              || ListeRenteSurvivant.getInstance().existe(annonce.getGenrePrestation())
              || ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())
              ){
                return controleCasSpecial02(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),
                                                             "ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial02(annonce);
        }        

        return controleCasSpecial02(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 02 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial02(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(2)){
                return controleCasSpecial03(annonce);
            }

            // 02 is allowed only with orphan60 or child rentes.
            if (ListeRenteOrphelin602008.getInstance().existe(annonce.getGenrePrestation())
                || ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())){

                return controleCasSpecial03(annonce);

            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial03(annonce);
        }        

        return controleCasSpecial03(annonce);
    }
    
    /**
      * Cette méthode controle le cas spécial 03 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial03(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(3)){
                return controleCasSpecial04(annonce);
            }

            // 03 is allowed only with genres from ListePrestationAI2008.
            if (ListePrestationAI2008.getInstance().existe(annonce.getGenrePrestation())){
                    return controleCasSpecial04(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial04(annonce);
        }        

        return controleCasSpecial04(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 04 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial04(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(4)){
                return controleCasSpecial05(annonce);
            }

            // 04 is allowed only with old-age rentes.
            if (ListeRenteVieillesse2008.getInstance().existe(annonce.getGenrePrestation())){
                return controleCasSpecial05(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial05(annonce);
        }        

        return controleCasSpecial05(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 05 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial05(Annonce10eme annonce){

        try{
        
            if (!annonce.existeCasSpecial(5)){
                return controleCasSpecial06(annonce);
            }

            // For 05, matches requires the état civil to be exactly "2" or "6". The second test
            // admits ordinary child rentes that are not orphan60 rentes.
            if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation()) 
               && ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation()) 
               && annonce.getEtatCivil().matches("2|6")){
                    return controleCasSpecial06(annonce);
            }

            if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())
               && ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())
                && !ListeRenteOrphelin602008.getInstance().existe(annonce.getGenrePrestation())){
                    return controleCasSpecial06(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial06(annonce);
        }        

        return controleCasSpecial06(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 06 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial06(Annonce10eme annonce){
        
        try{

            if (!annonce.existeCasSpecial(6)){
                return controleCasSpecial21(annonce);
            }

            // 06 requires an ordinary rente that is also a child or orphan rente.
            if (!(ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())
               && (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation()) 
               || ListeRenteOrphelin.getInstance().existe(annonce.getGenrePrestation()))
               )){

                AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurAnnonce);

            }
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
        }        

        return controleCasSpecial21(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 21 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial21(Annonce10eme annonce){
        
        try{

            if (!annonce.existeCasSpecial(21)){
                return controleCasSpecial22(annonce);
            }

            // For 21, the échelle is compared as text here, so only exactly "44" passes.
            if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())
               && (ListeRenteVieillesse2008.getInstance().existe(annonce.getGenrePrestation()) || ListeRenteSurvivant.getInstance().existe(annonce.getGenrePrestation()))
               && annonce.getEchelleRente().equals("44")){

                return controleCasSpecial22(annonce);

            }

            // Extraordinary rentes pass with 21 unless they are invalidity rentes without
            // invaliditePrecoce "1".
            if (ListeRenteExtraordinaire2008.getInstance().existe(annonce.getGenrePrestation())){
            
                // S'il n'existe pas d'invalidité alors...
                if (!ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())){
                    return controleCasSpecial22(annonce);
                }
                
                // S'il y a une invaldité précoce alors...
                if (annonce.getInvaliditePrecoce().equals("1")){
                    return controleCasSpecial22(annonce);
                }
            
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial22(annonce);
        }        

        return controleCasSpecial22(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 22 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial22(Annonce10eme annonce){

        try{
        
            if (!annonce.existeCasSpecial(22)){
                return controleCasSpecial31(annonce);
            }

            // 22 requires an ordinary rente with échelle "44". An invalidity rente also needs
            // invaliditePrecoce "1".
            if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())
               && annonce.getEchelleRente().equals("44")){

                if (!ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())){
                    return controleCasSpecial31(annonce);
                }

                if (annonce.getInvaliditePrecoce().equals("1")){
                    return controleCasSpecial31(annonce);
                }

            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial31(annonce);
        }        

        return controleCasSpecial31(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 31 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial31(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(31)){
                return controleCasSpecial36(annonce);
            }

            // 31 passes for individual rentes with état civil 2, 5, 6 or 9, complementary rentes
            // with état civil 2, or any child rente.
            if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())
               && annonce.getEtatCivil().matches("2|5|6|9")){
                return controleCasSpecial36(annonce);
            }

            if (ListeRenteComplementaire2008.getInstance().existe(annonce.getGenrePrestation()) 
               && annonce.getEtatCivil().matches("2")
               ){

                return controleCasSpecial36(annonce);

            }

            if (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())){
                return controleCasSpecial36(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial36(annonce);
        }        

        return controleCasSpecial36(annonce);
        
    }
    
    /**
      * Cette méthode controle le cas spécial 36 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial36(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(36)){
                return controleCasSpecial42(annonce);
            }

            // 36 is allowed only with orphan rentes.
            if (ListeRenteOrphelin.getInstance().existe(annonce.getGenrePrestation())){
                return controleCasSpecial42(annonce);
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial42(annonce);
        }        

        return controleCasSpecial42(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 42 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial42(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(42)){
                return controleCasSpecial54(annonce);
            }

            // 42 requires an individual rente, état civil "4" and sexe "2".
            if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())
               && annonce.getEtatCivil().matches("4")
               && annonce.getSexeNumeroAVS().equals("2")){

                return controleCasSpecial54(annonce);

            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial54(annonce);
        }        

        return controleCasSpecial54(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 54 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial54(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(54)){
                return controleCasSpecial79(annonce);
            }

            // 54 requires an ordinary rente that is also a child or orphan rente.
            if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())
               && (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())
               || ListeRenteOrphelin.getInstance().existe(annonce.getGenrePrestation()))
              ){

                return controleCasSpecial79(annonce);

            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial79(annonce);
        }        

        return controleCasSpecial79(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 79 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial79(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(79)){
                return controleCasSpecial99(annonce);
            }

            // 79 requires an ordinary rente that is also an old-age or survivor rente.
            if ((ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation()) 
                && ListeRenteVieillesse2008.getInstance().existe(annonce.getGenrePrestation())
               )
               ||
               (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation()) 
                && ListeRenteSurvivant.getInstance().existe(annonce.getGenrePrestation())
               )
               ){

                return controleCasSpecial99(annonce);

            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return controleCasSpecial99(annonce);
        }        

        return controleCasSpecial99(annonce);

    }
    
    /**
      * Cette méthode controle le cas spécial 99 si présent dans l'annonce. 
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changée.
      *
      */

    protected Annonce10eme controleCasSpecial99(Annonce10eme annonce){

        try{

            if (!annonce.existeCasSpecial(99)){
                return annonce;
            }

            // 99 is allowed only with ListeAllocationImpotence2014 genres. This is the end of the
            // chain.
            if (ListeAllocationImpotence2014.getInstance().existe(annonce.getGenrePrestation()) 
               ){

                return annonce;
            }

            AnnonceErreur erreurAnnonce = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAL_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurAnnonce);

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }        

        return annonce;

    }
    
    /**
      * Cette méthode calcule et controle le facteur prestation selon une recherche dans une liste. Elle descend au niveau de détail
      * en fonction de cas spéciaux.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculFacteurGenrePrestation(Annonce10eme annonce){
    
        try{

            // Later tests override earlier ones. An old-age rente for a veuve ends at 1.20, and
            // code 40 with genre "97" overrides everything with 0.50.
            if (ListeRenteVieillesse2008.getInstance().existe(annonce.getGenrePrestation())
               || ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())
               ){
                facteurPrestation = new BigDecimal("1.0");
            }

            if ((ListeRenteVieillesse2008.getInstance().existe(annonce.getGenrePrestation())
               || ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation()))
               && (ListeEtatCivil.getInstance().estVeuve(annonce.getEtatCivil()))
               ){
                facteurPrestation = new BigDecimal("1.20");
            }

            if (ListeRenteVeuvage.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.8");
            }

            if (ListeRenteComplementaire2008.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.3");
            }

            if (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation())
               && !ListeRenteOrphelin602008.getInstance().existe(annonce.getGenrePrestation())
               ){
                facteurPrestation = new BigDecimal("0.4");
            }

            if (ListeRenteOrphelin602008.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.60");
            }

            if (ListeAllocationImpotenceFaible2014.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.20");
            }

            if (ListeAllocationImpotenceMoyenne.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.50");
            }

            if (ListeAllocationImpotenceForte.getInstance().existe(annonce.getGenrePrestation())){
                facteurPrestation = new BigDecimal("0.80");
            }

            if (annonce.existeCasSpecial(40) && annonce.getGenrePrestation().equals("97")){
                facteurPrestation = new BigDecimal("0.50");
            }

            // Mémoriser
            Session.getInstance().setParametre(annonce.getNomPrenom().trim()+'1',"facteurPrestation",facteurPrestation.doubleValue());

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return annonce;
    
    }

    /**
      * Cette méthode calcule et controle la fractio, c'est à dire le pourcentage d'invalidité. En fonction de ce pourcentage
      * et de certains cas spéciaux, une fraction est donnée.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculFractionRente(Annonce10eme annonce){

        try{

            // Rentes other than invalidity rentes always get a full fraction, code 1, factor 1.0.
            if (!ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())){
                fractionRente = new BigDecimal("1.0");
                fraction = 1;
                annonce.setFractionRente(new Integer(fraction).toString());
                return annonce;
            }

            // S'il y a plusieurs cas spéciaux au-dessus d'un alors...
            if (annonce.getCasSpecialNumerique(37) + annonce.getCasSpecialNumerique(38) + annonce.getCasSpecialNumerique(39) > 1){
                AnnonceErreur erreurCasSpeciaux = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAUX_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCasSpeciaux);
                return annonce;
            }

            // The degree is delegated to ControleurFractionRente10eme, which is passed no logger
            // and writes the fraction code into the annonce.
            ControleurFractionRente10eme controleurFractionRente = new ControleurFractionRente10eme(null);
            annonce = (Annonce10eme) controleurFractionRente.controle(annonce);
            fraction = Convertisseur.enNumerique(annonce.getFractionRente());
                
            // Code 0 means an invalid degree. controleFacteurCommun then stops before any amount
            // check. Codes 1 to 4 map to 1.0, 0.50, 0.75 and 0.25.
            if (fraction == 0)
            {
                AnnonceErreur erreurDegreInvalidite = new AnnonceErreur("degreInvalidite",annonce.getDegreInvalidite(),"ERREUR_DEGREINVALIDITE_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurDegreInvalidite);
            }
            if (fraction == 1)
            {
                fractionRente = new BigDecimal("1.0");
            }
            if (fraction == 2)
            {
                fractionRente = new BigDecimal("0.50");
            }
            if (fraction == 3)
            {
                fractionRente = new BigDecimal("0.75");
            }
            if (fraction == 4)
            {
                fractionRente = new BigDecimal("0.25");
            }
            annonce.setFractionRente(new Integer(fraction).toString());
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }

        return annonce;

    }

    /**
      * Cette méthode permet de calculer le montant de base.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantBase(Annonce10eme annonce){
    
        double multiple,reste;
        long   ram;
        int   montant;
        erreurRAM = false;
        
        if (!Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())){
            AnnonceErreur erreurRevenuAnnuelMoyen = new AnnonceErreur("revenuAnnuelMoyen",annonce.getRevenuAnnuelMoyen(),"ERREUR_REVENUANNUELMOYEN_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurRevenuAnnuelMoyen);
            erreurRAM = true;
            return annonce;
        }
        
        montant  = ancienMontantDeBase;
        multiple = montant * 1.20;
        ram      = Convertisseur.enNumeriqueLong(annonce.getRevenuAnnuelMoyen());
        // The RAM must be an exact multiple of 1.2 times the base amount. With a base of 1000 the
        // step is 1200, so 36000 passes and 36100 is rejected. The remainder is computed in double
        // arithmetic, and erreurRAM tells the caller to stop.
        reste    = ram % multiple;
        
        if (reste != 0)
        {
            AnnonceErreur erreurRevenu = new AnnonceErreur("revenuAnnuelMoyen",annonce.getRevenuAnnuelMoyen(),"ERREUR_REVENUANNUELMOYEN_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurRevenu);
            erreurRAM = true;
            return annonce;
        }
        
        // Four bands relative to the base amount, and the formulas meet at each boundary. With a
        // base of 1000: a RAM of 12000 or less gives 1000. A RAM of 24000 gives 740 + 13×24000/600
        // = 1260. At 36000 both middle formulas give 1520. At 72000 the third formula would give
        // 1040 + 960 = 2000, the same as the last band, twice the base. Each result is truncated
        // to one decimal.
        if (ram <= (montant * 12)) {
        
            montantBase = new BigDecimal(montant);

        } else if (ram <= (36 * montant)) {
        
            BigDecimal p1 = new BigDecimal(montant).multiply(new BigDecimal("0.74"));
            BigDecimal p2 = new BigDecimal("13").multiply(new BigDecimal(ram)).divide(new BigDecimal(600),10,BigDecimal.ROUND_DOWN);

            montantBase   = (p1.add(p2)).setScale(1,BigDecimal.ROUND_DOWN);

        } else if (ram < (72 * montant)) {
        
            BigDecimal p1 = new BigDecimal(montant).multiply(new BigDecimal("1.04"));
            BigDecimal p2 = new BigDecimal("8").multiply(new BigDecimal(ram)).divide(new BigDecimal(600),10,BigDecimal.ROUND_DOWN);
            
            montantBase   = (p1.add(p2)).setScale(1,BigDecimal.ROUND_DOWN);

        }else{
            montantBase = ((new BigDecimal(montant)).multiply(new BigDecimal("2"))).setScale(1,BigDecimal.ROUND_DOWN);
        }
        
        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer le facteur échelle.
      *
      * @param annonce L'annonce à contrôler. Elle contient le facteur échelle à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculFacteurEchelle(Annonce10eme annonce){
    
        if (!Convertisseur.estNumerique(annonce.getEchelleRente())){
            AnnonceErreur erreurEchelleRente = new AnnonceErreur("echelleRente",annonce.getEchelleRente(),"ERREUR_ECHELLERENTE_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurEchelleRente);
            return annonce;
        }

        // The échelle over 44 is kept at four decimals. Échelle 44 gives 1.0000 and échelle 30
        // gives 0.6818.
        facteurEchelle = new BigDecimal(annonce.getEchelleRente()).divide(new BigDecimal("44"),4,BigDecimal.ROUND_HALF_DOWN);

        facteurEchelle = facteurEchelle.add(new BigDecimal("0.00005")).setScale(4,BigDecimal.ROUND_HALF_DOWN);

        Session.getInstance().setParametre(annonce.getNomPrenom().trim()+'1',"facteurEchelle",facteurEchelle.doubleValue());

        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer le montant de la rente entière.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantRenteEntiere(Annonce10eme annonce){

        try{

            // Full rente = échelle factor × prestation factor × montantBase. It is rounded to six
            // decimals and then truncated to one. Example: 0.6818 × 1.0 × 1260 = 859.068, giving
            // 859.0.
            montantRenteEntiere = facteurEchelle.multiply(facteurPrestation).multiply(montantBase);

            montantRenteEntiere = montantRenteEntiere.setScale(6,BigDecimal.ROUND_HALF_UP);

            montantRenteEntiere = montantRenteEntiere.setScale(1,BigDecimal.ROUND_DOWN);

            // The ceiling is twice the base amount scaled by the échelle factor, not by
            // montantBase. Échelle 44, facteur 1.20 and montantBase 2000 give 2400, which exceeds
            // 1.0 × 2 × 1000 = 2000, so 2000 is kept.
            montantMaximum      = (facteurEchelle.multiply(new BigDecimal("2"))).multiply(new BigDecimal(ancienMontantDeBase)).doubleValue();

            montantMaximum      = Convertisseur.tronquer(montantMaximum,"#####.######");

            if (montantRenteEntiere.doubleValue() > montantMaximum){
                montantRenteEntiere = new BigDecimal(montantMaximum);
            }

        }
        catch (NumberFormatException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer le montant de la prestation.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantPrestation(Annonce10eme annonce){

        // Adding 0.5 before intValue rounds the full rente half up (859.0 gives 859, 859.5 gives
        // 860). The fraction is then applied, and any remainder of 0.1 or more rounds up: 859 ×
        // 0.75 = 644.25, plus 0.9, gives 645.
        montantPrestation = montantRenteEntiere.add(new BigDecimal("0.5")).intValue();

        montantPrestation = Double.valueOf(Double.toString(montantPrestation * fractionRente.doubleValue() + 0.9)).intValue();

        // The table amount is always five digits with leading zeros, for example "00645".
        annonce.setAncienMontantTable(StringUtils.leftPad(Integer.toString(montantPrestation),5,'0'));

        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer et controler le montant de l'invalidité précoce.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantInvaliditePrecoce(Annonce10eme annonce){
    
        BigDecimal p1;

        // S'il y a un facteur pres inférieur à un alors...
        if (facteurPrestation.doubleValue() < 1.0){

            p1 = facteurPrestation.multiply(new BigDecimal(ancienMontantDeBase));

            // Early invalidity minimum: four thirds of base × facteur, rounded half up. A base of
            // 1000 with facteur 0.4 gives 533.33, giving 533.
            p1 = (p1.multiply(new BigDecimal(4))).divide(new BigDecimal("3"),4,BigDecimal.ROUND_HALF_DOWN).add(new BigDecimal(.5));

            montantInvalidite = new BigDecimal(p1.intValue());

        }else{

            p1 = new BigDecimal(ancienMontantDeBase);

            // With a facteur of 1 or more the factor is dropped, so a base of 1000 gives 1333
            // whatever the facteur.
            p1 = (p1.multiply(new BigDecimal(4))).divide(new BigDecimal("3"),4,BigDecimal.ROUND_HALF_DOWN).add(new BigDecimal(.5));

            montantInvalidite = new BigDecimal(p1.intValue());

        }

        // Appliquer la fraction de rente
        p1 = montantInvalidite.multiply(fractionRente);
        // The fraction uses the same 0.9 round-up as calculMontantPrestation: 1333 × 0.5 = 666.5,
        // giving 667.
        p1 = p1.add(new BigDecimal("0.9"));
        montantInvalidite = new BigDecimal(p1.intValue());

        // Si montant calculé supérieur à montant de la prestation et cas spécial 21 et 22 n'existent pas alors...
        if ((montantPrestation < montantInvalidite.intValue()) && !annonce.existeCasSpecial(21) && !annonce.existeCasSpecial(22)) {

            try{

                if (ListeRenteExtraordinaire2008.getInstance().existe(annonce.getGenrePrestation())
                   && ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())){

                    // The event date is given as month and two-digit year, "MMyy".
                    Date survenanceEvenement = Convertisseur.convertirEnDate(annonce.getSurvenanceEvenementAssure(),"MMyy");
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(survenanceEvenement);
                    int anneeSurvenanceEvenementAssure = calendar.get(Calendar.YEAR);

                    if (anneeSurvenanceEvenementAssure >= 2008){
                        return annonce;
                    }

                }

            }
            catch (InfrastructureException e){
                AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
                annonce.ajouterErreur(erreur);
                return annonce;
            }

            montantPrestation = montantInvalidite.intValue();
         
            // Générer des erreurs!
            AnnonceErreur erreurCasSpeciaux = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAUX_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurCasSpeciaux);
            AnnonceErreur erreurInvaliditePrecoce = new AnnonceErreur("invaliditePrecoce",annonce.getInvaliditePrecoce(),"ERREUR_INVALIDITEPRECOCE_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurInvaliditePrecoce);
            AnnonceErreur erreurEchelleRente = new AnnonceErreur("echelleRente",annonce.getEchelleRente(),"ERREUR_ECHELLERENTE_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurEchelleRente);
            
            return annonce;
        }

        // S'il n'y a pas de cas spéciaux pour l'invalidité précoce alors...
        if ((annonce.getCasSpecialNumerique(21) + annonce.getCasSpecialNumerique(22))==0) {
            return annonce;
        }

        // Si le montant de la prestation est inférieur au montant invalidité alors...
        if (montantPrestation < montantInvalidite.intValue()) {

            if(annonce.getCasSpecialNumerique(2) +annonce.getCasSpecialNumerique(5)==0){
     
                // ancienMontantTable is rewritten so the table amount follows the raised
                // prestation.
                montantPrestation = montantInvalidite.intValue();             

                annonce.setAncienMontantTable(StringUtils.leftPad(Integer.toString(montantPrestation),5,'0'));

            }else {

                AnnonceErreur erreurCasSpeciaux = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAUX_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCasSpeciaux);

            }

        }else{
            // S'il n'y a pas le 02 ou le 05 alors...
            if(annonce.getCasSpecialNumerique(2) + annonce.getCasSpecialNumerique(5) == 0){
                AnnonceErreur erreurCasSpeciaux = new AnnonceErreur("casSpecial", annonce.getCasSpeciaux(),"ERREUR_CASSPECIAUX_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCasSpeciaux);

            }else{
                montantPrestation = montantInvalidite.intValue();
            }
        }

        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer le montant de la rente entière lorsque la rente est une REOAPI. On se limite
      * à proposer le montant de base comme montant de la rente OAPI.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantRenteMinimumREOEntiere(Annonce10eme annonce){
    
        try {

            // Three bases, each multiplied by facteurPrestation. With a base of 1000 and facteur
            // 0.8: a domicile allocation or code 40 with genre "97" gives 2 × 1000 × 0.8 = 1600;
            // AI1997 allocations or genre "94" give 500 × 0.8 = 400; all other genres give 800.
            if (!ListeAllocationImpotenceDomicile.getInstance().existe(annonce.getGenrePrestation()) 
               && (!annonce.existeCasSpecial(40) || !annonce.getGenrePrestation().equals("97"))
               ) {
            
                if (!ListeAllocationImpotenceAI1997.getInstance().existe(annonce.getGenrePrestation()) 
                   && !annonce.getGenrePrestation().equals("94")
                   ) {
                    // annonce non concernée par l'augmentation des meilleures rentes
                    montantRenteEntiere = facteurPrestation.multiply(new BigDecimal(ancienMontantDeBase));

                    montantRenteEntiere = new BigDecimal(Convertisseur.arrondir(montantRenteEntiere.doubleValue(),6));

                }else{

                    // Prendre seulement 50 %
                    montantBase = (new BigDecimal(ancienMontantDeBase)).multiply(new BigDecimal("0.5")).setScale(1,BigDecimal.ROUND_HALF_UP);

                    montantRenteEntiere = facteurPrestation.multiply(montantBase);

                    montantRenteEntiere = new BigDecimal(Convertisseur.arrondir(montantRenteEntiere.doubleValue(),6));

                }

            }else{

                // Prendre montant de base * 2
                montantBase = (new BigDecimal(ancienMontantDeBase)).multiply(new BigDecimal(2)).setScale(1,BigDecimal.ROUND_HALF_UP);

                montantRenteEntiere = facteurPrestation.multiply(montantBase);

                montantRenteEntiere = new BigDecimal(Convertisseur.arrondir(montantRenteEntiere.doubleValue(),6));

            }
        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }

        return annonce;

    }
    
    /**
      * Cette méthode permet de controler la réduction éventuelle dans le cas où les cas spéciaux sont 01 ou 03.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant à controler, mais pas la réduction.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme controleReductionFauteGrave(Annonce10eme annonce){
    
        //Si annonce pour 01 ou 03
        if (annonce.getCasSpecialNumerique(1) + annonce.getCasSpecialNumerique(3) > 0){
            // A tally decides whether the reduction fits the codes. 01 or 03 sets it to 1, an
            // empty reduction adds 2, and a numeric nonzero reduction adds 1.
            compteurReduction = 1;
        }
        // s'il n'y a pas de réduction alors...
        if (annonce.getReduction().trim().length() == 0){
            compteurReduction += 2;
        }
        // S'il y a une réduction différente de zéro alors...
        if (Convertisseur.estNumerique(annonce.getReduction())){
            if (Convertisseur.enNumerique(annonce.getReduction())!=0){
                compteurReduction += 1;
            }
        }
        // Only a tally of 2 is accepted: no 01 or 03 with an empty reduction (0+2), or 01 or 03
        // with a nonzero reduction (1+1). 01 with an empty reduction gives 3, a reduction of 20
        // without 01 or 03 gives 1, and 01 with a reduction of "0" gives 1. All three are
        // rejected.
        if (compteurReduction!=2){
            AnnonceErreur erreurReduction = new AnnonceErreur("reduction",annonce.getReduction(),"ERREUR_REDUCTION_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurReduction);
        }
         
        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la prestation selon une réduction en pourcent si celle-ci est existantes.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculReductionAuPourcentage(Annonce10eme annonce){

        // The reduction is in whole percent and the result rounds half up: 947 with 20 gives
        // 757.6, giving 758.
        montantCasSpecial01 = Double.valueOf(Double.toString((montantPrestation * (100.0 - Convertisseur.enNumerique(annonce.getReduction()))/100.) + .5)).intValue();
        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la prestation selon une réduction à un tiers si celle-ci est existante 
      * ainsi que les données supplémentaires liées.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculReductionUnTiers(Annonce10eme annonce){
    
        try{

            // When the announced amount equals the percentage result, that result stands. Only a
            // reduction of exactly 33 also tries the two-thirds alternative.
            if (Convertisseur.enNumerique(annonce.getMontantPrestation())==montantCasSpecial01){
                montantPrestation = montantCasSpecial01;
                return annonce;
            }

            if (Convertisseur.enNumerique(annonce.getReduction())!=33){
                montantPrestation = montantCasSpecial01;
                return annonce;
            }

            // montantPrestation*2/3 is integer arithmetic, so the quotient is truncated before the
            // 0.5 is added. 1000 gives 666 here, while the 33 % route gives 670.
            montantCasSpecial01A = new Double(montantPrestation*2/3 + .5).intValue();

            if (Convertisseur.enNumerique(annonce.getMontantPrestation())==montantCasSpecial01A){
                // casSpecial01 records that the two-thirds amount was the one matched. controle
                // stores it in the session as compteurCasSpeciaux.
                casSpecial01 = 1;
                montantPrestation = montantCasSpecial01A;
            }else{
                montantPrestation = montantCasSpecial01;
            }

        }
        catch (NumberFormatException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la prestation selon une rente revoquée avant 1997 dans le cas d'un ajournement.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantRenteAjourneeRevoqueeAvant1997(Annonce10eme annonce){
    
        try{

            if (!Convertisseur.estNumerique(annonce.getSupplementAjournement())){
                AnnonceErreur erreurSupplementAjournement = new AnnonceErreur("supplementAjournement",annonce.getSupplementAjournement(),"ERREUR_SUPPLEMENTAJOURNEMENT_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurSupplementAjournement);
                return annonce;
            }

            // Under case 81 the supplement is bounded only by 1493 and is added without any taux
            // computation.
            if (Convertisseur.enNumerique(annonce.getSupplementAjournement()) > 1493){
                AnnonceErreur erreurSupplementAjournement = new AnnonceErreur("supplementAjournement",annonce.getSupplementAjournement(),"ERREUR_SUPPLEMENTAJOURNEMENT_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurSupplementAjournement);
                return annonce;
            }

            montantPrestation = montantPrestation + Convertisseur.enNumerique(annonce.getSupplementAjournement());

        }
        catch (NumberFormatException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            
        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la prestation dans le cas où il y a un taux d'ajournement.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculTauxAjournement(Annonce10eme annonce){

        try{

            if (!Convertisseur.estNumerique(annonce.getDureeAjournement())){
                AnnonceErreur erreurDureeAjournement = new AnnonceErreur("dureeAjournement",annonce.getDureeAjournement(),"ERREUR_DUREEAJOURNEMENT_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurDureeAjournement);
                return annonce;
            }

            int dureeAjournement = Convertisseur.enNumerique(annonce.getDureeAjournement());
            // The durée is read as one year digit followed by two month digits, so "207" is 2
            // years and 7 months. A shorter value is read left-padded with zeros, so "99" fails the
            // range check below.
            String duree = StringUtils.leftPad(annonce.getDureeAjournement(), 3, '0');
            int moisDureeAjournement = Convertisseur.enNumerique(duree.substring(1,3));
            int anneeDureeAjournement = Convertisseur.enNumerique(duree.substring(0,1));

            // Only durations from 100 to 500 with a month part of 0 to 11 pass. "112" is rejected
            // for its month and "501" for its length of time.
            if (dureeAjournement <= 99 || dureeAjournement >= 501 || moisDureeAjournement >= 12){
                AnnonceErreur erreurDureeAjournement = new AnnonceErreur("dureeAjournement",annonce.getDureeAjournement(),"ERREUR_DUREEAJOURNEMENT_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurDureeAjournement);
                return annonce;
            }

            // Integer division runs before the conversion to double, so the result is whole
            // quarters minus three. "207" gives (2×12 + 7)/3 = 31/3 = 10, minus 3 = 7. Accepted
            // durations run from "100" (12/3 − 3 = 1) to "500" (60/3 − 3 = 17), which is exactly
            // the span of tauxReference.
            ajournement = Double.valueOf(Double.toString((anneeDureeAjournement*12 + moisDureeAjournement)/3 - 3)).intValue();

            // The array index is ajournement − 1. Ajournement 1 reads 5.2, ajournement 17 reads
            // 31.5, and "207" (ajournement 7) reads 13.9.
            taux = tauxReference[ajournement - 1];

        }
        catch (NumberFormatException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }

        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la rente en fonction d'un ajournement.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantRenteAjournee(Annonce10eme annonce){
    
        // Ceiling for the deferral supplement: échelle factor × prestation factor × 2 × base ×
        // taux %, plus 0.9, then × 1.8 rounded half up. Factors of 1.0, a base of 1000 and a taux
        // of 13.9 give 278 + 0.9 = 278.9; × 1.8 = 502.02, giving 502. The taux enters through new
        // BigDecimal(double), so it carries the binary value of the double.
        BigDecimal valeur = (((facteurEchelle.multiply(facteurPrestation)).multiply(new BigDecimal(2))).multiply(new BigDecimal(ancienMontantDeBase)));

        valeur = valeur.multiply(new BigDecimal(taux));

        valeur = (valeur.multiply(new BigDecimal("0.01"))).add(new BigDecimal("0.9"));

        valeur = (valeur.multiply(new BigDecimal("1.8"))).add(new BigDecimal("0.5"));

        flexible = valeur.intValue();

        if (!Convertisseur.estNumerique(annonce.getSupplementAjournement())){
            AnnonceErreur erreurSupplementAjournement = new AnnonceErreur("supplementAjournement",annonce.getSupplementAjournement(),"ERREUR_SUPPLEMENTAJOURNEMENT_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurSupplementAjournement);
            return annonce;
        }

        // A supplement of zero is rejected just like a non-numeric one.
        if (Convertisseur.enNumerique(annonce.getSupplementAjournement())==0){
            AnnonceErreur erreurSupplementAjournement = new AnnonceErreur("supplementAjournement",annonce.getSupplementAjournement(),"ERREUR_SUPPLEMENTAJOURNEMENT_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurSupplementAjournement);
            return annonce;
        }

        // Si la rente fixe est inférieure ou égale à la rente flexible alors...
        if (Convertisseur.enNumerique(annonce.getSupplementAjournement()) <= flexible) {
            montantPrestation += Convertisseur.enNumerique(annonce.getSupplementAjournement());
        }else{
            AnnonceErreur erreurSupplementAjournement = new AnnonceErreur("supplementAjournement",annonce.getSupplementAjournement(),"ERREUR_SUPPLEMENTAJOURNEMENT_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurSupplementAjournement);
        }
        
        return annonce;

    }
    
    /**
      * Cette méthode calcule le taux anticipation.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculTauxAnticipation(Annonce10eme annonce){

        try{

            if (!Convertisseur.estNumerique(annonce.getDureeAnticipation())){
                AnnonceErreur erreurDureeAnticipation = new AnnonceErreur("dureeAnticipation",annonce.getDureeAnticipation(),"ERREUR_DUREEANTICIPATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurDureeAnticipation);
                return annonce;
            }

            int dureeAnticipation = Convertisseur.enNumerique(annonce.getDureeAnticipation());

            // Only 1 or 2 is accepted, giving a taux of 6.8 or 13.6 truncated to one decimal.
            if (dureeAnticipation <= 0 || dureeAnticipation >= 3){
                AnnonceErreur erreurDureeAnticipation = new AnnonceErreur("dureeAnticipation",annonce.getDureeAnticipation(),"ERREUR_DUREEANTICIPATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurDureeAnticipation);
                return annonce;
            }

            taux = 6.8 * dureeAnticipation;

            taux = Convertisseur.tronquer(taux,"##.#");

            InfoAssure avs;

            // The person checked is the principal insured for individual rentes, otherwise the
            // first complementary one. The error names the field of whichever person was used.
            if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())){
                avs = new InfoAssure(annonce,"AVS_PRINCIPAL");
            } else{
                avs = new InfoAssure(annonce,"AVS_COMPLEMENTAIRE_1");
            }

            if (!Convertisseur.estNumerique(avs.getNumero())){
                if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())){
                    AnnonceErreur erreurNumeroAvs = new AnnonceErreur("numeroAVS",annonce.getNumeroAVS(),"ERREUR_NUMEROAVS_INVALIDE",new Exception());
                    annonce.ajouterErreur(erreurNumeroAvs);
                    return annonce;
                } else{
                    AnnonceErreur erreurNumeroAvsComplementaire1 = new AnnonceErreur("numeroAVSComplementaire1",annonce.getNumeroAVSComplementaire1(),"ERREUR_NUMEROAVSCOMPLEMENTAIRE1_INVALIDE",new Exception());
                    annonce.ajouterErreur(erreurNumeroAvsComplementaire1);
                    return annonce;
                }
            }

            // Women born from 1939 to 1947 get half the rate: 3.4 for one and 6.8 for two.
            if (avs.estFemme() && avs.getAnneeNaissance() >= 1939 && avs.getAnneeNaissance() <= 1947){
                taux = 3.4 * dureeAnticipation;
                taux = Convertisseur.tronquer(taux,"##.#");
            }

        }
        catch (InfrastructureException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }

        return annonce;

    }
    
    /**
      * Cette méthode calcule le montant de la rente en fonction d'une anticipation.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantRenteAnticipee(Annonce10eme annonce){

        double valeur1,valeur2;

        // Ceiling for the anticipation reduction: 2 × base × taux %, plus 0.9, truncated, then ×
        // 1.3 rounded half up. A base of 1000 and a taux of 6.8 give 136.9, then 136; 136 × 1.3 =
        // 176.8, giving 177. Unlike the deferral ceiling, neither the échelle factor nor the
        // prestation factor enters.
        valeur1 = Double.valueOf(Double.toString(((2 * ancienMontantDeBase) * taux * 0.01) + 0.9));

        valeur2 = Double.valueOf(Double.toString(((int)valeur1) * 1.3 + 0.5));

        flexible = Double.valueOf(Double.toString(valeur2)).intValue();

        if (!Convertisseur.estNumerique(annonce.getReductionAnticipation())){
            AnnonceErreur erreurReductionAnticipation = new AnnonceErreur("reductionAnticipation",annonce.getReductionAnticipation(),"ERREUR_REDUCTIONANTICIPATION_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurReductionAnticipation);
            return annonce;
        }

        int reductionAnticipation = Convertisseur.enNumerique(annonce.getReductionAnticipation());

        // Si la rente fixe est inférieure ou égale à la rente flexible alors...
        if (reductionAnticipation <= flexible) {
            montantPrestation -= reductionAnticipation;
        }else{
            AnnonceErreur erreurReductionAnticipation = new AnnonceErreur("reductionAnticipation",annonce.getReductionAnticipation(),"ERREUR_REDUCTIONANTICIPATION_INVALIDE",new Exception());
            annonce.ajouterErreur(erreurReductionAnticipation);
        }

        return annonce;

    }
    
    /**
      * Cette méthode permet de calculer le montant maximal qu'un montant calculé peut prendre dans la réalité.
      *
      * @param annonce L'annonce à contrôler.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme calculMontantMaximal(Annonce10eme annonce){
    
        // The ceiling is three times the base, plus a numeric supplement or minus a numeric
        // anticipation reduction. When both are numeric, the second assignment starts again from 3
        // × base, so only the reduction counts. A base of 1000, a supplement of 200 and a
        // reduction of 100 give 2900.
        montantMaximal = 3 * ancienMontantDeBase;

        if (Convertisseur.estNumerique(annonce.getSupplementAjournement())){
            montantMaximal = 3 * ancienMontantDeBase + Convertisseur.enNumerique(annonce.getSupplementAjournement());
        }

        if (Convertisseur.estNumerique(annonce.getReductionAnticipation())){
            montantMaximal = 3 * ancienMontantDeBase - Convertisseur.enNumerique(annonce.getReductionAnticipation());
        }

        return annonce;

    }
    
    /**
      * Cette méthode compare le montant de la prestation calculé et celui placé dans l'annonce.
      *
      * @param annonce L'annonce à contrôler. Elle contient le montant calculé et le montant placé dans l'annonce,
      *                il semble pertinent de controler si ces montants sont identiques.
      *
      * @return L'annonce traitée. Elle n'a pas changé.
      *
      */

    protected Annonce10eme comparaison(Annonce10eme annonce){

        try{

            // Cases 08 and 07 require an announced amount of 0. 08 is tested first, so its error
            // is the one reported when both are present.
            if (annonce.existeCasSpecial(8)){

                if (Convertisseur.enNumerique(annonce.getMontantPrestation())==0){
                    return annonce;
                }

                AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurMontantPrestation);

                AnnonceErreur erreurCS08 = new AnnonceErreur("casSpecial", "08",
                                                              "ERREUR_CASSPECIAL_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCS08);
                
                return annonce;

            }

            if (annonce.existeCasSpecial(7)){

                if (Convertisseur.enNumerique(annonce.getMontantPrestation())==0){
                    return annonce;
                }

                AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurMontantPrestation);

                AnnonceErreur erreurCS07 = new AnnonceErreur("casSpecial", "07",
                                                              "ERREUR_CASSPECIAL_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurCS07);
                
                return annonce;

            }

            // Without 07 or 08, an announced amount of 0 is always an error.
            if (Convertisseur.enNumerique(annonce.getMontantPrestation())==0){
                
                AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),
                                                                        "ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurMontantPrestation);

                return annonce;
                
            }

            // montantIndifferent is nonzero only when both diminuee and augmentee were.
            // controleMontantIndifferent then zeroed those two, so this ceiling is the only ranged
            // test applied. Example: 02 with 28 gives 1 × 1 = 1.
            if (montantIndifferent >= 1 && montantIndifferent <= 9){
                if (Convertisseur.enNumerique(annonce.getMontantPrestation()) > montantMaximal) {
                
                    AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                    annonce.ajouterErreur(erreurMontantPrestation);

                }
            }

            // For a diminished prestation, the announced amount must be strictly below the
            // computed one.
            if (diminuee >= 1 && diminuee <= 9){

                    if (Convertisseur.enNumerique(annonce.getMontantPrestation()) >= montantPrestation){
                    
                        AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                        annonce.ajouterErreur(erreurMontantPrestation);

                    }
            }

            if (augmentee >= 1 && diminuee <= 9){
           
                    // For an increased prestation, the announced amount must be strictly above the
                    // computed one and no higher than montantMaximal.
                    if (Convertisseur.enNumerique(annonce.getMontantPrestation()) <= montantPrestation 
                        || Convertisseur.enNumerique(annonce.getMontantPrestation()) > montantMaximal){
                        
                        AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                        annonce.ajouterErreur(erreurMontantPrestation);

                    }
            }

            // Si pas de controles alors...
            if (montantIndifferent >= 1 && montantIndifferent <= 9
                || diminuee >= 1 && diminuee <= 9
                || augmentee >= 1 && diminuee <= 9){
                return annonce;
            }

            // With no increase or decrease, the announced amount must equal the computed one
            // exactly.
            if (Convertisseur.enNumerique(annonce.getMontantPrestation()) != montantPrestation){

                AnnonceErreur erreurMontantPrestation = new AnnonceErreur("montantPrestation",annonce.getMontantPrestation(),"ERREUR_MONTANTPRESTATION_INVALIDE",new Exception());
                annonce.ajouterErreur(erreurMontantPrestation);

            }

        }
        catch (NumberFormatException e){
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            return annonce;
        }
            

        return annonce;

    }
    
}
