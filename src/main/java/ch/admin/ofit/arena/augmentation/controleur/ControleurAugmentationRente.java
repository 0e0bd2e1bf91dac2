package ch.admin.ofit.arena.augmentation.controleur;

import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.controleur.commun.ControleurAbstrait;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.echelle.ControleurEchelleRente10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.prestation.ControleurGenrePrestation10eme2014;
import ch.admin.ofit.anakin.controleur.neuvieme.bonification.ControleurElementsBonification9eme2013;
import ch.admin.ofit.anakin.controleur.neuvieme.echelle.ControleurEchelleRente9eme2008;
import ch.admin.ofit.anakin.controleur.neuvieme.prestation.ControleurGenrePrestation9eme2014;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.arena.augmentation.controleur.commun.ControleurAugmentationCasSpeciaux;
import ch.admin.ofit.arena.augmentation.controleur.commun.ControleurAugmentationRevalorisationRevenu;
import ch.admin.ofit.arena.augmentation.controleur.dixieme.ControleurAugmentationMontant10eme;
import ch.admin.ofit.arena.augmentation.controleur.neuvieme.ControleurAugmentationMontant9eme;

import java.text.MessageFormat;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Controleur de l'augmentation (revalorisation) des rentes pour les annonces
 * de la 9eme et de la 10eme revision.
 *
 * @see Annonce9eme
 * @see Annonce10eme
 * @see ControleurAugmentationMontant9eme
 * @see ControleurAugmentationMontant10eme
 * @see ControleurAugmentationRevalorisationRevenu
 * @see ControleurAugmentationCasSpeciaux
 */
public final class ControleurAugmentationRente extends ControleurUnitaire {
    /**
     * Indique si le controleur a genere l'en-tete
     */
    private static boolean enTeteGenere = false;
    
    /**
     * Indique la nouvelle annee
     */
    private int nouvelleAnnee = 0;
    
    /**
     * Indique l'ancienne annee
     */
    private int ancienneAnnee = 0;
    
    /**
     * Indique le nouveau montant de base
     */
    private int nouveauMontantDeBase = 0;
    
    /**
     * Indique l'ancien montant de base
     */
    private int ancienMontantDeBase = 0;
    
    /**
     * Indique les codes commentaires actives (index 0 = A, 1 = B, ...)
     */
    private final boolean[] commentaires =
        {
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false
        };
    
    /**
     * Indique si le traitement est termine
     */
    private boolean fin = false;

    
    /**
     * Constructeur.
     * 
     * @param logger
     *            Un objet Logger pour la sortie trace
     */
    public ControleurAugmentationRente(Logger logger) {
        // constructeur par defaut
        super();
        
        // controleur de niveau Unitaire
        super.initialise(logger);

        // version du controleur
        setVersion("1.0");
        
        // numero de build du controleur
        setBuild("1");
        
        // auteur du controleur
        setAuteur("Jean Exemple (EQUIPE)");

        // Generation de l'en-tete
        if (getLogger() != null && !enTeteGenere) {
            // The static flag limits the header to the first instance built with a logger. Later
            // instances share the flag and do not repeat it.
            genererEnTete();
            enTeteGenere = true;
        }
    }

    
    /**
     * Runs the revalorisation steps in order: reset, old-value backup, base-error zeroing, genre
     * control, foundling or general controls, then comment positioning.
     */
    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        // Initialisation
        annonce = initialise(annonce);

        // Un code commentaire P en premiere position est retire et repositionne via la liste des commentaires
        if (annonce.getCodeCommentaire(1).equals("P")) {
            // The flags were reset in initialise just before this, so this P flag survives. P
            // leaves slot 1 here and comes back through positionnerCodesCommentaires, which sorts
            // it among the other codes.
            commentaires[15] = true;
            annonce.setCodeCommentaire("", 1);
        }
        
        // Initialisation des champs calcules
        annonce = initialiseChampsCalcules(annonce);

        // Generation de l'en-tete technique
        if (getLogger() != null) {
            String entete1 = Environnement.getInstance().getEntreeMessage("TRACE_LIGNE_VIDE");
            String entete2 = Environnement.getInstance().getEntreeMessage("TRACE_SEPARATEUR_ANNONCE");
        
            String message = "REVALORISATION de prestation - Num\u00e9ro AVS: {0}, GP: {1}, Montant Prestation: {2} ";
            
            getLogger().info(entete1);
            getLogger().info(entete2);
            getLogger().info(MessageFormat.format(message,
                annonce.getNumeroAVS(),
                annonce.getGenrePrestation(),
                annonce.getMontantPrestation()));
        }
        
        // Memorisation de l'ancien montant dans la rente
        annonce.setAncienMontantPrestation(annonce.getMontantPrestation());
        
        // Sauvegarde des anciennes valeurs
        annonce.setAncienRevenuAnnuelMoyen(annonce.getRevenuAnnuelMoyen());

        for (int i = 1; i < 6; i++) {
            annonce.setAncienCasSpecial(annonce.getCasSpecial(i), i);
        }
        
        annonce.setAncienSupplementAjournement(annonce.getSupplementAjournement());

        // Any annonce that is not 9th revision is cast to Annonce10eme. Another subclass would
        // throw ClassCastException here.
        if (annonce instanceof Annonce9eme) {
            ((Annonce9eme) annonce).setAncienMontantBonification(((Annonce9eme) annonce).getMontantBonification());
            ((Annonce9eme) annonce).setAncienRevenuSansBonification(((Annonce9eme) annonce).getRevenuSansBonification());
            ((Annonce9eme) annonce).setAncienMontantRenteOrdinaire(((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee());
        } else {
            ((Annonce10eme) annonce).setAncienneReductionAnticipation(((Annonce10eme) annonce).getReductionAnticipation());
        }

        // Si des erreurs ont ete positionnees par les controles de base
        if (annonce.contientErreurPositionnePar(ControleurAbstrait.class)) {
            // Commentaire L
            commentaires[11] = true;

            // Mise a zero des montants des prestations
            if (Convertisseur.estNumerique(annonce.getSupplementAjournement())) {
                // Only numeric fields are zeroed, so non-numeric content stays as received.
                annonce.setSupplementAjournement("00000");
            }
            
            // An empty revenue is left empty rather than filled with zeros.
            if (annonce.getRevenuAnnuelMoyen().length() != 0 && Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())) {
                annonce.setRevenuAnnuelMoyen("00000000");
            }
            
            if (annonce instanceof Annonce10eme && Convertisseur.estNumerique(((Annonce10eme) annonce).getReductionAnticipation())) {
                ((Annonce10eme) annonce).setReductionAnticipation("00000");
            }

            annonce.setMontantPrestation("00000");
                
            // The old values saved above keep the pre-zeroing amounts, so the zeroing below does
            // not lose them.
            if (annonce instanceof Annonce9eme) {
                // Mise a zero des montants des bonifications
                if (((Annonce9eme) annonce).getRevenuSansBonification().length() != 0 || ((Annonce9eme) annonce).getMontantBonification().length() != 0 ||
                    ((Annonce9eme) annonce).getAnneesEducation().length() != 0) {
                
                    ((Annonce9eme) annonce).setRevenuSansBonification("00000");
                    ((Annonce9eme) annonce).setMontantBonification("00000");
                }
                
                // String.matches needs the whole string to match, so only categories exactly "2"
                // or "5" qualify, together with a guaranteed minimum of "1".
                if (annonce.getCategorieRente().matches("2|5") && ((Annonce9eme) annonce).getMinimumGaranti().equals("1")) {
                    ((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee("00000");
                }
            }

            // Suppression de tous les cas speciaux
            annonce.viderCasSpeciaux();

            // Position des commentaires
            annonce = positionnerCodesCommentaires(annonce);

            // Annonces already in error skip every revalorisation control and are not written to
            // the error trace.
            return annonce;
        }
        
        // Realiser le controle du genre de prestations
        annonce = controleGenrePrestation(annonce);
        
        // When fin is set by the genre control, only comment positioning is done. The cas special
        // 7/8 zeroing and the error trace below still apply.
        if (fin) {
            annonce = positionnerCodesCommentaires(annonce);
        } else {
            // Verifier si il y a un enfant trouve
            annonce = controleSiEnfantTrouve(annonce);
        }

        // Pas de montant de prestation pour les cas speciaux 7 et 8
        if (annonce.existeCasSpecial(7) || annonce.existeCasSpecial(8)) {
            // This applies on every path that reaches here, including after fin.
            annonce.setMontantPrestation("00000");
        }

        if (getLogger() != null) {
            genererListeErreur(annonce);
        }
        
        return annonce;
    }

    
    /**
     * Initialise les donnees membres
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return Un objet AnnonceAbstraite actualise.
     */
    protected AnnonceAbstraite initialise(AnnonceAbstraite annonce) {
        // Initialisation de la trace fonctionnelle
        for (int i = 0; i < 26; i++) {
            // The instance is reused across annonces, so flags A to Z are cleared before each one.
            commentaires[i] = false;
        }

        // Reinitialiser le point de fin de traitement
        fin = false;

        // Initialisation des annees et des montants de base
        try {
            // Years and base amounts are read again for every annonce.
            nouvelleAnnee = Convertisseur.enNumerique(Environnement.getInstance().getAnneeN());
            nouveauMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(nouvelleAnnee));
            ancienneAnnee = Convertisseur.enNumerique(Environnement.getInstance().getAnneeA());
            ancienMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(ancienneAnnee));
        } catch (InfrastructureException e) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            
            // The comment flags and fin were reset above, so none comes from the previous annonce.
            return annonce;
        }
        
        return annonce;
    }
    
    
    /**
     * Initialiser les valeurs calculees
     * 
     * @param annonce
     *            Une annonce dont les donnees calculees sont a initialiser.
     * @return Une annonce traitee.
     */
    protected AnnonceAbstraite initialiseChampsCalcules(AnnonceAbstraite annonce) {
        // Initialiser les donnees calculees
        annonce.setFractionRente("0");
        
        // Only 10th revision annonces carry the capped and reduced amounts.
        if (annonce instanceof Annonce10eme) {
            ((Annonce10eme) annonce).setMontantPlafonne("");
            ((Annonce10eme) annonce).setMontantReduit("");
        }
        
        return annonce;
    }

    
    /**
     * Controle si il existe une annonce d'enfant trouve (reconnaissance du montant)
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleSiEnfantTrouve(AnnonceAbstraite annonce) {
        // Genre de prestations 16 sans numeros AVS complementaires,
        // echelle de rente 00 et revenu annuel moyen nul
        if (!(annonce.getGenrePrestation().equals("16") && annonce.getNumeroAVSComplementaire1().equals("0000000000000") &&
            annonce.getNumeroAVSComplementaire2().equals("0000000000000") && annonce.getEchelleRente().equals("00") && annonce.getRevenuAnnuelMoyen().equals("00000000"))) {
            // The foundling check needs all five exact padded strings: genre "16", both
            // complementary numbers as thirteen zeros, scale "00" and revenue "00000000". A value
            // such as "0" does not qualify and goes to the general controls.
            return controleDivers(annonce);
        }

        annonce = controleEnfantTrouve(annonce);

        if (fin) {
            return annonce;
        }

        return controleDivers(annonce);
    }

    
    /**
     * Realise le controle general de l'annonce
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleDivers(AnnonceAbstraite annonce) {
        // The order of the 9th revision steps is amount, then scale, then bonification. Each step
        // receives the annonce returned by the previous one.
        if (annonce instanceof Annonce10eme) {
            annonce = executeControleurEchelleRenteDixieme((Annonce10eme) annonce);
            annonce = executeControleurAugmentationRenteDixieme((Annonce10eme) annonce);
        } else if (annonce instanceof Annonce9eme) {
            annonce = executeControleurAugmentationRenteNeuvieme((Annonce9eme) annonce);
            annonce = executeControleurEchelleRenteNeuvieme((Annonce9eme) annonce);
            annonce = executeControleurBonificationRenteNeuvieme((Annonce9eme) annonce);
        }

        // An annonce of neither revision skips these controllers and goes straight to the fraction
        // control.
        return controleRenteFausse(annonce);
    }

    
    /**
     * Controle si la rente est fausse
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleRenteFausse(AnnonceAbstraite annonce) {
        // Realiser le controle de la fraction de la rente
        annonce = controleFractionRente(annonce);

        // When the fraction control ends processing, cas speciaux are cleared, and revalorisation
        // and the cas speciaux controller are skipped.
        if (fin) {
            annonce.viderCasSpeciaux();
            
            return positionnerCodesCommentaires(annonce);
        }
        
        return controleConversionRente(annonce);
    }
    

    /**
     * Execute la revalorisation du revenu puis le controle des cas speciaux.
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleConversionRente(AnnonceAbstraite annonce) {
        annonce = executeControleurRevalorisationRevenuRente(annonce);
        
        // Realiser le controle des cas speciaux
        return controleCasSpeciaux(annonce);
    }

    
    /**
     * Controle les cas speciaux.
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleCasSpeciaux(AnnonceAbstraite annonce) {
        boolean casSpeciauxVide = false;
        
        // For an annonce of neither revision, the flag stays false, so the cas speciaux controller
        // runs.
        if (annonce instanceof Annonce10eme) {
            casSpeciauxVide = ((Annonce10eme) annonce).casSpeciauxVide();
        } else if (annonce instanceof Annonce9eme) {
            casSpeciauxVide = ((Annonce9eme) annonce).casSpeciauxVide();
        }
        
        if (!casSpeciauxVide) {
            annonce = executeControleurCasSpeciauxRenteNeuvieme(annonce);
        }
        
        return positionnerCodesCommentaires(annonce);
    }

    
    /**
     * Realiser le controle du genre de prestations
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return La valeur de annonce.
     */
    protected AnnonceAbstraite controleGenrePrestation(AnnonceAbstraite annonce) {
        if (annonce instanceof Annonce10eme) {
            // Sub-controllers built with a null logger produce no trace of their own.
            ControleurGenrePrestation10eme2014 controleurGenrePrestation = new ControleurGenrePrestation10eme2014(null);
            
            annonce = controleurGenrePrestation.controle(annonce);
    
            if (!annonce.contientErreur("genrePrestation")) {
                return annonce;
            }
        } else if (annonce instanceof Annonce9eme) {
            ControleurGenrePrestation9eme2014 controleurGenrePrestation = new ControleurGenrePrestation9eme2014(null);
            
            annonce = controleurGenrePrestation.controle(annonce);
    
            if (!annonce.contientErreur("genrePrestation")) {
                return annonce;
            }
        }
    
        // A genre error, or an annonce of neither revision, raises comment G, zeroes the amounts
        // and ends processing.
        commentaires[6] = true;
        
        // Mettre a zero les montants
        annonce.setMontantPrestation("00000");
        annonce.setRevenuAnnuelMoyen("00000000");
        annonce.setFractionRente("0");
        
        fin = true;
        
        return annonce;
    }

    
    /**
     * Controle si il existe une annonce d'enfant trouve (reconnaissance du montant)
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleEnfantTrouve(AnnonceAbstraite annonce) {
        // An annonce of neither revision keeps an empty amount and therefore counts as 0.
        String montantPrestation = "";
        int montant = 0;
        
        if (annonce instanceof Annonce10eme) {
            montantPrestation = ((Annonce10eme) annonce).getMontantPrestation();
        } else if (annonce instanceof Annonce9eme) {
            montantPrestation = ((Annonce9eme) annonce).getMontantPrestation();
        }
        
        // 60% du double de l'ancien montant de base
        double montantCalcule = Double.valueOf(Double.toString(ancienMontantDeBase * 2.0 * 0.6 + 0.5));

        // Adding 0.5 before the int comparison below makes the expected amount a rounded value.
        // For example, an old base of 1000 gives 1000 * 2 * 0.6 + 0.5 = 1200.5, which compares as
        // 1200.
        montantCalcule = Convertisseur.tronquer(montantCalcule, "####.######");
        
        try {
            // A padded amount such as "01200" parses to 1200. A non-numeric or empty amount counts
            // as 0, which only matches when the computed amount is also 0.
            montant = Integer.valueOf(montantPrestation);
        } catch (NumberFormatException e) {
            montant = 0;
        }
        
        if (montant == (int) montantCalcule) {
            if (annonce instanceof Annonce10eme) {
                ((Annonce10eme) annonce).setFractionRente("1");
                ((Annonce10eme) annonce).setRevenuAnnuelMoyen("0");
            } else if (annonce instanceof Annonce9eme) {
                ((Annonce9eme) annonce).setFractionRente("1");
                ((Annonce9eme) annonce).setRevenuAnnuelMoyen("0");
            }
            
            // 60% du double du nouveau montant de base
            montantCalcule = Double.valueOf(Double.toString(nouveauMontantDeBase * 2.0 * 0.6 + 0.5));
            annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString((int) montantCalcule), 5, '0'));
            annonce.setMontantCalcule(annonce.getMontantPrestation());

            // A recognised foundling amount gets fraction "1", revenue "0", cas special 93 and the
            // new amount, rounded, as its amount and calculated amount. Setting fin makes
            // controleSiEnfantTrouve return without the general controls and without positioning
            // comment codes.
            if (annonce instanceof Annonce10eme) {
                ((Annonce10eme) annonce).setCasSpecial("93");
            } else if (annonce instanceof Annonce9eme) {
                ((Annonce9eme) annonce).setCasSpecial("93");
            }
            
            fin = true;
        }
        
        return annonce;
    }

    
    /**
     * Execute le controle de l'echelle de rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce10eme executeControleurEchelleRenteDixieme(Annonce10eme annonce) {
        ControleurEchelleRente10eme2014 controleur = new ControleurEchelleRente10eme2014(null);

        annonce = (Annonce10eme) controleur.controle(annonce);

        // This removal must happen before controleFractionRente looks for errors raised by this
        // controller. Only the complementary-number-1 error is dropped, and only for genre 10 with
        // civil status 3.
        if (annonce.contientErreurPositionnePar(ControleurEchelleRente10eme2014.class) && annonce.getGenrePrestation().equals("10") &&
            annonce.getEtatCivil().equals("3")) {
            // Pour un GP 10 avec etat civil 3, l'erreur sur le numero AVS complementaire 1 n'est pas retenue
            annonce.getErreur().supprimerErreur("numeroAVSComplementaire1");
        }
        
        return annonce;
    }
    

    /**
     * Execute le controle de l'augmentation du montant de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce10eme executeControleurAugmentationRenteDixieme(Annonce10eme annonce) {
        ControleurAugmentationMontant10eme controleur = new ControleurAugmentationMontant10eme(null);

        annonce = (Annonce10eme) controleur.controle(annonce);
        
        return annonce;
    }

    
    /**
     * Execute le controle de l'augmentation du montant de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce9eme executeControleurAugmentationRenteNeuvieme(Annonce9eme annonce) {
        ControleurAugmentationMontant9eme controleur = new ControleurAugmentationMontant9eme(null);

        annonce = (Annonce9eme) controleur.controle(annonce);
        
        return annonce;
    }


    /**
     * Execute le controle de l'echelle de rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce9eme executeControleurEchelleRenteNeuvieme(Annonce9eme annonce) {
        ControleurEchelleRente9eme2008 controleur = new ControleurEchelleRente9eme2008(null);

        annonce = (Annonce9eme) controleur.controle(annonce);
        
        // Pour une annee de niveau numerique entre 49 et 78, les erreurs sur les annees d'appoint ne sont pas retenues
        if (Convertisseur.estNumerique(annonce.getAnneeNiveau())) {
            int niveau = Convertisseur.enNumerique(annonce.getAnneeNiveau());

            // Levels 49 to 78 inclusive drop both supplementary-year errors. A non-numeric level
            // keeps them.
            if (niveau > 48 && niveau < 79) {
                annonce.supprimerErreur("anneesAppointAvant1973");
                annonce.supprimerErreur("anneesAppointDes1973");
            }
        }
        
        return annonce;
    }

    
    /**
     * Execute le controle des bonifications de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce9eme executeControleurBonificationRenteNeuvieme(Annonce9eme annonce) {
        // The four AVS numbers are saved first because the finally block always writes them back:
        // on the early return for empty bonification data, on an InfrastructureException, and on
        // normal completion. Whatever the bonification controller or the family-number
        // substitution below changes in these numbers never leaves this method.
        String numeroAVS = annonce.getNumeroAVS();
        String numeroAVS1 = annonce.getNumeroAVSComplementaire1();
        String numeroAVS2 = annonce.getNumeroAVSComplementaire2();
        String numeroAVSF = annonce.getNumeroAVSFamille();

        try {
            // With no bonification revenue, amount or education years, the bonification controller
            // is not run.
            if (annonce.getRevenuSansBonification().length() == 0 && annonce.getMontantBonification().length() == 0 && annonce.getAnneesEducation().length() == 0) {
                return annonce;
            }

            // For a genre that is not in the individual-rent list, the family number is set for
            // the bonification controller only. It takes complementary number 1 when that person's
            // sex code is "2", otherwise complementary number 2.
            if (!ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())) {
                if (annonce.getSexeNumeroAVSComplementaire1().equals("2")) {
                    annonce.setNumeroAVSFamille(annonce.getNumeroAVSComplementaire1());
                } else {
                    annonce.setNumeroAVSFamille(annonce.getNumeroAVSComplementaire2());
                }
            }

            ControleurElementsBonification9eme2013 controleur = new ControleurElementsBonification9eme2013(null);
            annonce = (Annonce9eme) controleur.controle(annonce);
        } catch (InfrastructureException e) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);
            
            return annonce;
        } finally {
            annonce.setNumeroAVS(numeroAVS);
            annonce.setNumeroAVSComplementaire1(numeroAVS1);
            annonce.setNumeroAVSComplementaire2(numeroAVS2);
            annonce.setNumeroAVSFamille(numeroAVSF);
        }
        
        return annonce;
    }

    
    /**
     * Realise le controle de la fraction de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite controleFractionRente(AnnonceAbstraite annonce) {
        String fraction = annonce.getFractionRente();

        // The errors checked here come from the scale, amount and bonification controllers, which
        // all ran in controleDivers whether or not an earlier one failed. Any such error ends the
        // processing.
        if (annonce.contientErreurPositionnePar(ControleurElementsBonification9eme2013.class) ||
            annonce.contientErreurPositionnePar(ControleurEchelleRente9eme2008.class) ||
            annonce.contientErreurPositionnePar(ControleurAugmentationMontant9eme.class) ||
            annonce.contientErreurPositionnePar(ControleurEchelleRente10eme2014.class) ||
            annonce.contientErreurPositionnePar(ControleurAugmentationMontant10eme.class)) {
            
            // Fin du traitement
            fin = true;
            
            // Fraction "0" is the value set by initialiseChampsCalcules. If it is still "0",
            // comment M is raised; otherwise comment G is raised.
            if (fraction.equals("0")) {
                commentaires[12] = true;
            } else {
                commentaires[6] = true;
            }

            // A 9th revision annonce is zeroed by category in controleCategorieRente. Below this
            // point the annonce is treated as 10th revision.
            if (annonce instanceof Annonce9eme) {
                annonce = controleCategorieRente((Annonce9eme) annonce);

                return annonce;
            }

            if (Convertisseur.estNumerique(((Annonce10eme) annonce).getRevenuAnnuelMoyen())) {
                ((Annonce10eme) annonce).setRevenuAnnuelMoyen("00000000");
            }
        
            if (Convertisseur.estNumerique(((Annonce10eme) annonce).getSupplementAjournement())) {
                ((Annonce10eme) annonce).setSupplementAjournement("00000");
            }
            
            if (Convertisseur.estNumerique(((Annonce10eme) annonce).getReductionAnticipation())) {
                ((Annonce10eme) annonce).setReductionAnticipation("00000");
            }

            annonce.setMontantPrestation("00000");
            // The calculated amount is emptied together with the zeroed benefit amount.
            annonce.setMontantCalcule("");

            return annonce;
        }
        
        return annonce;
    }

    
    /**
     * Realise le controle de la categorie de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected Annonce9eme controleCategorieRente(Annonce9eme annonce) {
        if (annonce.getCategorieRente().matches("1|4")) {
            annonce.setRevenuAnnuelMoyen("00000");
        }

        // Categories "2" or "5" with revenue limit "1" also lose the replaced ordinary rent
        // amount.
        if (annonce.getCategorieRente().matches("2|5") && annonce.getLimiteRevenu().equals("1")) {
            annonce.setRevenuAnnuelMoyen("00000000");
            annonce.setMontantRenteOrdinaireRemplacee("00000");
        }

        // The bonification amounts are zeroed only if one of the three bonification fields was
        // present.
        if (annonce.getRevenuSansBonification().length() != 0 || annonce.getMontantBonification().length() != 0 ||
            annonce.getAnneesEducation().length() != 0) {
            // Mettre a zero les montants
            annonce.setRevenuSansBonification("00000");
            annonce.setMontantBonification("00000");
        }

        annonce.setMontantPrestation("00000");
        annonce.setMontantCalcule("");

        return annonce;
    }

    

    
    /**
     * Execute le controleur de revalorisation du revenu de la rente
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return Une annonce traitee.
     */
    protected AnnonceAbstraite executeControleurRevalorisationRevenuRente(AnnonceAbstraite annonce) {
        String numeroAVS = annonce.getNumeroAVS();
        
        try {
            // For a genre that is not in the individual-rent list, the revalorisation runs with
            // complementary number 1 as the main AVS number. The original number is put back on
            // both exits.
            if (!ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())) {
                annonce.setNumeroAVS(annonce.getNumeroAVSComplementaire1());
            }
        } catch (InfrastructureException e) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
            annonce.ajouterErreur(erreur);

            annonce.setNumeroAVS(numeroAVS);

            return annonce;
        }
        
        ControleurAugmentationRevalorisationRevenu controleur = new ControleurAugmentationRevalorisationRevenu();
        
        // Execute le controleur de revalorisation du revenu de la rente
        annonce = controleur.controle(annonce);

        annonce.setNumeroAVS(numeroAVS);
        
        return annonce;
    }
    
    
    /**
     * Controle les cas speciaux de l'annonce
     *
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite, donnee traitee.
     */
    protected AnnonceAbstraite executeControleurCasSpeciauxRenteNeuvieme(AnnonceAbstraite annonce) {
        ControleurAugmentationCasSpeciaux controleur = new ControleurAugmentationCasSpeciaux(null);
        
        // Execute le controleur de augmentation sur les cas speciaux
        annonce = controleur.controle(annonce);
        
        return annonce;
    }

    
    /**
     * Position les codes commentaires.
     * 
     * @param annonce
     *            AnnonceAbstraite.
     * @return AnnonceAbstraite traitee.
     */
    protected AnnonceAbstraite positionnerCodesCommentaires(AnnonceAbstraite annonce) {
        // indexe is the count of non-empty comment slots plus one; each new code goes to the first
        // empty slot. For example, with "" and "C" in slots 1 and 2, a new code takes slot 1.
        int indexe = 1;
        int code = 65;
        int codeASCII = 0;
        
        // Decompte le nombre de codes commentaires presents
        for (int i = 1; i <= 10; i++) {
            if (!annonce.getCodeCommentaire(i).trim().equals("")) {
                indexe++;
            }
        }

        // Controle les differents codes erreur
        for (int i = 0; i < 26; i++) {
            // Si un commentaire est active et que l'annonce ne le contient pas
            codeASCII = code + i;
            
            // Flags map to letters by offset: index 0 gives 'A' (65), 6 gives 'G', 11 gives 'L',
            // 15 gives 'P'. A letter already present on the annonce is skipped, so running this
            // method twice adds no duplicates.
            if ((commentaires[i]) && (!annonce.existeCodeCommentaire(Character.toString((char) codeASCII)))) {
                // Mettre a jour l'annonce avec l'erreur
                annonce.ajouterCodeCommentaire(Character.toString((char) codeASCII));
                indexe++;

                // Si depassement de nombre de commentaires
                if (indexe > 10) {
                    // Once slot 10 has been filled, the method returns here, so the sorting and
                    // compaction below do not happen for that annonce.
                    return annonce;
                }
            }
        }
        
        // Recupere les codes erreurs
        TreeSet<String> codesCommentaire = new TreeSet<>();
        
        // Codes are gathered into a TreeSet and the slots are cleared. The codes are then
        // rewritten from slot 1 in alphabetical order, with duplicates merged. For example, slots
        // "L", "", "C" become "C", "L".
        for (int i = 1; i < 11; i++) {
            // Si le code erreur est non vide
            if (annonce.getCodeCommentaire(i).trim().length() > 0) {
                // Ajout dans la liste
                codesCommentaire.add(annonce.getCodeCommentaire(i));
                
                // Suppression de la liste
                annonce.setCodeCommentaire("", i);
            }
        }
        
        // Y a t-il des erreurs a traiter ?
        if (codesCommentaire.size() > 0) {
            // Repositionne les codes erreurs
            int i = 0;
            
            // Parcours de la liste des erreurs
            for (String comm : codesCommentaire) {
                // Ajout du code erreur
                annonce.setCodeCommentaire(comm, i + 1);
                
                i++;
            }
        }

        return annonce;
    }
}
