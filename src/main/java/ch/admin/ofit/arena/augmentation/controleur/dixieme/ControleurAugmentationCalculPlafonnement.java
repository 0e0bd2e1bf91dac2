package ch.admin.ofit.arena.augmentation.controleur.dixieme;

import ch.admin.ofit.anakin.code.ListePrestationAI2008;
import ch.admin.ofit.anakin.code.ListePrestationAVS2014;
import ch.admin.ofit.anakin.code.ListeRenteExtraordinaire;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;
import ch.admin.ofit.arena.augmentation.controleur.ControleurAugmentationPlafonnement;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Calcul du plafonnement temporaire dans le cas d'un augmentation de rentes vers les 10iemes
 */
public class ControleurAugmentationCalculPlafonnement extends ControleurMultiple {

	/**
	 * Fixed year used to fetch the base amount; it is not taken from the current date.
	 */
	int anneeCourante = 2015;
	private double montantBase;
	private int[] montantPrestation = new int [2];
	private int echellePlafonnement;
	private double factEchelle;
	private double factPrestation;
	private int limPlaf;
	private int montTable;
	private double taux;
	private int wa_montCS22;
	private int [] tb_montCS22 = new int[2];
	private double [] tabFractionRente = new double[2];
	private double fractionRente;
	/**
	 * Constructeur du contrôleur
	 * 
	 * @param pLog - Logger
	 */
	public ControleurAugmentationCalculPlafonnement(Logger pLog) {
		super.initialise(pLog);
		setVersion("1.0");
		setBuild("0000");
		setAuteur("Marc Dubois");
	}

	/**
	 * @see ch.admin.ofit.anakin.controleur.commun.ControleurMultiple#controle(AnnonceAbstraite[])
	 */
	public AnnonceAbstraite[] controle(AnnonceAbstraite[] pAnnonces) {
		// S'il n'y a pas exactement deux annonces, ce n'est pas un couple.
		if (pAnnonces.length != 2) {
			return null;
		}

		// Sinon traitement
		getLogger().info(Environnement.getInstance().getEntreeMessage("TRACE_LIGNE_VIDE"));
		getLogger().info(
				Environnement.getInstance().getEntreeMessage("TRACE_SEPARATEUR_ANNONCE"));

		try {
			// M00-BASE
			montantBase = Double.parseDouble(Environnement.getInstance().getMontantBaseN(anneeCourante));
		} catch (InfrastructureException exc) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
			for (AnnonceAbstraite annonce : pAnnonces) {
				annonce.ajouterErreur(erreur);
			}
			// Without the base amount nothing can be computed; both notices get the error and are
			// returned without other changes.
			return pAnnonces;
		}

		// Soustraction DP10 - 10
		pAnnonces = controleSub10((Annonce10eme[]) pAnnonces);
		// echelle de rente pondérée du plafonnement
		pAnnonces = controleEchellePonderee((Annonce10eme[]) pAnnonces);

		// Remise du montant de la prestation dans l'annonce
		pAnnonces[0].setMontantPrestation(String.valueOf(montantPrestation[0]));
		pAnnonces[1].setMontantPrestation(String.valueOf(montantPrestation[1]));
		
		// Si retraite anticipe ou si presitation suit decces du rentier on a pas prestation
		if(pAnnonces[0].existeCasSpecial(7) || pAnnonces[0].existeCasSpecial(8)){
			pAnnonces[0].setMontantPrestation("00000");
		}
		
		if(pAnnonces[1].existeCasSpecial(7) || pAnnonces[1].existeCasSpecial(8)){
			pAnnonces[1].setMontantPrestation("00000");
		}
		
		return pAnnonces;
	}

	/**
	 * Céalcul de l'echelle de rente pondérée
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleEchellePonderee(Annonce10eme[] pAnnonces) {
		
		pAnnonces = controleSub20(pAnnonces);
		return controleLimitePlafonnement(pAnnonces);
	}

	/**
	 * Calcul du produit par 3 du Montant Base, et de la montantPrestation du coefficient de prestation
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleLimitePlafonnement(Annonce10eme[] pAnnonces) {
		pAnnonces = controleSub30(pAnnonces);
		return controlePlafonnementTable(pAnnonces);
	}

	/**
	 * Compaison de montantPrestationRente totale avec la montantPrestationRente plafonnée
	 * 
	 * @return
	 */
	protected Annonce10eme[] controlePlafonnementTable(Annonce10eme[] pAnnonces) {
		montTable = montantPrestation[0] + montantPrestation[1];
		pAnnonces = controleSub40(pAnnonces);
		return controleInvalidePrecoce(pAnnonces);
	}

	/**
	 * Calcul du montantPrestationRente accordée ,de l'assurance invalidité,de la montantPrestationRente si le rentier avait atteint l'age ordinaire de la
	 * retraite.
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleInvalidePrecoce(Annonce10eme[] pAnnonces) {
		// The minimum is 4/3 of the base amount times the benefit factor, rounded half up, and
		// does not depend on the scale: a base of 1000 for an individual pension gives 1333.33 +
		// 0.5, so 1333.
		wa_montCS22 = (int) ((factPrestation * montantBase * 4.0) / 3.0 + .5);
		for (int i = 0; i < 2; i++) {
			pAnnonces[i] = controleSub50(pAnnonces[i], i);
		}
		return controleCasSpecial05(pAnnonces);
	}

	/**
	 * Comparaison montantPrestationCheck avec montantPrestationRef
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleCasSpecial05(Annonce10eme[] pAnnonces) {
		pAnnonces = controleSub60(pAnnonces);
		return controleRetraiteFlexible(pAnnonces);
	}

	/**
	 * Gestion de la retraite flexible (supplément d'ajournement et réduction pour retraite anticipée)
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleRetraiteFlexible(Annonce10eme[] pAnnonces) {
		for (int i = 0; i < 2; i++) {
			pAnnonces[i] = controleSub70(pAnnonces[i], i);
		}
		return controleReductionFauteGrave(pAnnonces);
	}

	/**
	 * Prise en compte de la réduction de la prestation ord pour faute grave.
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleReductionFauteGrave(Annonce10eme[] pAnnonces) {
		pAnnonces = controleSub80(pAnnonces);
		return controleGarantieDesDroits(pAnnonces);
	}

	/**
	 * Normalisation du montantPrestationCheck (garantie des droits acquis)
	 * 
	 * @return
	 */
	protected Annonce10eme[] controleGarantieDesDroits(Annonce10eme[] pAnnonces) {
		pAnnonces = controleSub90(pAnnonces);
		pAnnonces[0].setMontantPrestation(String.valueOf(montantPrestation[0]));
		pAnnonces[1].setMontantPrestation(String.valueOf(montantPrestation[1]));
		return pAnnonces;
	}
		
	/**
	 * Initialisation des variables utilisées lors du traitement. +controle si numerique
	 * 
	 * @param pAnnonces
	 * @return
	 */
	protected Annonce10eme[] controleSub10(Annonce10eme[] pAnnonces) {
		initialise();
		for (int i = 0; i < 2; i++) {
			// A non-numeric amount makes parseInt throw NumberFormatException out of controle. The
			// computed amount replaces the benefit amount when a supplement or reduction is
			// numeric or CS 1 or 8 is present.
			montantPrestation[i] = Integer.parseInt(pAnnonces[i].getMontantPrestation());

			if (Convertisseur.estNumerique(pAnnonces[i].getSupplementAjournement())
			|| Convertisseur.estNumerique(pAnnonces[i].getReductionAnticipation())
			|| pAnnonces[i].existeCasSpecial(1) || pAnnonces[i].existeCasSpecial(8)) {
				montantPrestation[i] = Integer.parseInt(pAnnonces[i].getMontantCalcule());
			}
			
			tabFractionRente[i] = 0;
			// Codes 1 to 4 map to the fractions 1, 0.5, 0.75 and 0.25; any other value gives 0.
			int fraction = Convertisseur.enNumerique(pAnnonces[i].getFractionRente());
			if(fraction == 1) {
				tabFractionRente[i] = 1;
			}else{
				if(fraction == 2){
					tabFractionRente[i] = 0.5;
				}else{
					if(fraction == 3){
						tabFractionRente[i] = 0.75;
					}else{
						if(fraction == 4){
							tabFractionRente[i] = 0.25;
						}else{
							tabFractionRente[i] = 0;
						}
					}
				}
			}
		}
		
		// The larger of the two fractions applies to the shared limit.
		if(tabFractionRente[1] > tabFractionRente[0]){
			fractionRente = tabFractionRente[1];
		}else{
			fractionRente = tabFractionRente[0];
		}

		for (int i = 0; i < 2; i++) {
			try {
				// Si AM-GENRE-PRESTATION donne une rente extraordinaire l'échelle de rente et automatiquement de 44
				if (ListeRenteExtraordinaire.getInstance().existe(pAnnonces[i].getGenrePrestation())) {
					// Must happen before controleSub20, which reads both scales.
					pAnnonces[i].setEchelleRente("44");
				}
			}
			catch (InfrastructureException exc) {
				AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
				pAnnonces[i].ajouterErreur(erreur);
				// An error stops the loop, so the second notice's scale is not checked.
				return pAnnonces;
			}
		}
		return pAnnonces;
	}

    /**
     * Céalcul de l'echelle de rente pondérée
     *
     * @return
     */
    protected Annonce10eme[] controleSub20(Annonce10eme[] pAnnonces) {
        int echelleRente1 = Integer.parseInt(pAnnonces[0].getEchelleRente());
        int echelleRente2 = Integer.parseInt(pAnnonces[1].getEchelleRente());

        if (echelleRente1 > echelleRente2) {
            // Weights the higher scale twice. The sum over 3 leaves a fraction of 0, 1/3 or 2/3,
            // so adding 0.9 rounds up exactly when the result is not whole: scales 44 and 30 give
            // 39.33 + 0.9, so 40.
            double echPlaf = (2 * echelleRente1 + echelleRente2) / 3.0 + 0.9;
            echellePlafonnement = (int) echPlaf;
        } else {
            double echPlaf = (2 * echelleRente2 + echelleRente1) / 3.0 + 0.9;
            echellePlafonnement = (int) echPlaf;
        }
        // Adding 0.00005 before keeping four decimals rounds half up at the fourth place: 40 / 44
        // = 0.90909 becomes 0.9091.
        factEchelle = (double) echellePlafonnement / 44.0 + 0.00005;
        factEchelle = Convertisseur.tronquer(factEchelle, "#.####");

        return pAnnonces;
    }

    /**
     * Calcul du produit par 3 du Montant Base, et de la montantPrestation du coefficient de prestation
     *
     * @return
     */
    protected Annonce10eme[] controleSub30(Annonce10eme[] pAnnonces) {
        try {
            // FACT-PRESTATION = 1.00 si c'est une rente individuelle
            // et 0.40 sinon
            if (ListeRenteIndividuelle.getInstance().existe(pAnnonces[0].getGenrePrestation())) {
                factPrestation = 1.00;
            } else {
                factPrestation = 0.40;
            }
            // MO-PLAF = 3 x M00-BASE x factEchelle x FACT-PRESTATION + .5
            double lPlaf = factPrestation * 3.0 * montantBase * factEchelle + .5;
            limPlaf = (int) lPlaf;

            // The limit is scaled by the larger of the two fractions and rounded up by the 0.9. If
            // both fraction codes are unknown the fraction is 0, every capped amount comes out 0,
            // and 0 is later read as no cap.
            lPlaf = limPlaf * fractionRente + 0.9;
            limPlaf = (int) lPlaf;
        }
        catch (InfrastructureException exc) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
            pAnnonces[0].ajouterErreur(erreur);
            return pAnnonces;
        }

        return pAnnonces;
    }

    /**
     * Compaison de montantPrestationRente totale avec la montantPrestationRente plafonnée
     *
     * @return
     */
    protected Annonce10eme[] controleSub40(Annonce10eme[] pAnnonces) {
        // Si la somme des montantPrestations nettes dépasse le montant plafonné

        for (int i = 0; i < 2; i++) {
            if (montTable > limPlaf) {
                // Répartition du plafond avec arrondi
                // Shares the limit in proportion to each amount, rounded half up, so the two
                // shares can together exceed the limit by one: 1500 and 1500 under a limit of 2727
                // give 1364 each, 2728 in all.
                int montantPlafonne = (int) (((double) (montantPrestation[i] * limPlaf) / montTable) + 0.5);
                // Stockage du montantPrestationRente plafonné dans l'annonce
                pAnnonces[i].setMontantPlafonne(String.valueOf(montantPlafonne));
            } else {
                pAnnonces[i].setMontantPlafonne("0");
            }
            // Stockage de zéro si equals entre testAnnonce et montantPlaf pas usefull

            if (Integer.parseInt(pAnnonces[i].getMontantPlafonne()) == montantPrestation[i]) {
                pAnnonces[i].setMontantPlafonne("0");
            }

        }

        return pAnnonces;
    }

    /**
     * Calcul du montantPrestationRente accordée ,de l'assurance invalidité,de la montantPrestationRente si le rentier avait atteint l'age ordinaire de la
     * retraite.
     *
     * @return
     */
    protected Annonce10eme controleSub50(Annonce10eme pAnnonce, int i) {
    	try {
            // Contrôle des rentes extraordinaires
            if (ListeRenteExtraordinaire.getInstance().existe(pAnnonce.getGenrePrestation())) {
                return pAnnonce;
            }

            // Contrôle des rentes AI
            if (ListePrestationAI2008.getInstance().existe(pAnnonce.getGenrePrestation())
                    && (!pAnnonce.getInvaliditePrecoce().equals("1") || !pAnnonce.getEchelleRente().equals("44"))) {
                return pAnnonce;
            }

            // Contrôle des rentes VA avec CS 21 ou 22
			if(!ListePrestationAVS2014.getInstance().existe(pAnnonce.getGenrePrestation()) || (existeAncienCasSpecial(pAnnonce, "21") || existeAncienCasSpecial(pAnnonce, "22"))){
				// Calcul du montant minimal de la prestation
				tb_montCS22[i] = (int) (wa_montCS22 * tabFractionRente[i] + 0.9);

				// Si le montantPrestationRente accordée <= montant minimal
				if (Integer.parseInt(pAnnonce.getMontantCalcule()) <= tb_montCS22[i]) {
					// Ajout du CS 22 si absent
					if (existeAncienCasSpecial(pAnnonce, "21") || existeAncienCasSpecial(pAnnonce, "22")) {
						pAnnonce.setMontantPlafonne("0");
					} else {
						ajouterCasSpeciaux(pAnnonce, "22");
						pAnnonce.setMontantPlafonne(String.valueOf(tb_montCS22[i]));
					}
				} else {
					// Si le montant plafonné est positif mais inférieur au montant minimal
					if (Integer.parseInt(pAnnonce.getMontantPlafonne()) < tb_montCS22[i]
						&& Integer.parseInt(pAnnonce.getMontantPlafonne()) > 0) {
						pAnnonce.setMontantPlafonne(String.valueOf(tb_montCS22[i]));
						ajouterCasSpeciaux(pAnnonce, "22");
					}
				}
			}
        }
        catch (InfrastructureException exc) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
            pAnnonce.ajouterErreur(erreur);
        }

        return pAnnonce;
    }

    /**
     * Gestion du plafonnement temporaire
     *
     * @return
     */
    protected Annonce10eme[] controleSub60(Annonce10eme[] pAnnonces) {
        // Stockage du montant plafonné comme montant de la prestation
        // Ajout du CS 05
        for (int i = 0; i < 2; i++) {
            // Runs after controleSub50, so a minimum raised there replaces the benefit amount here
            // and is marked with CS 05.
            if (Integer.parseInt(pAnnonces[i].getMontantPlafonne()) > 0) {
                montantPrestation[i] = Integer.parseInt(pAnnonces[i].getMontantPlafonne());
                ajouterCasSpeciaux(pAnnonces[i], "5");
            }
        }

        return pAnnonces;
    }

    /**
     * Gestion de la retraite flexible (supplément d'ajournement et réduction pour retraite anticipée)
     *
     * @return
     */
    protected Annonce10eme controleSub70(Annonce10eme pAnnonce, int i) {
        try {
            // Contrôle des rentes extraordinaires
            if (ListeRenteExtraordinaire.getInstance().existe(pAnnonce.getGenrePrestation())) {
                return pAnnonce;
            }

            if (Convertisseur.estNumerique(pAnnonce.getSupplementAjournement())) {
                montantPrestation[i] = montantPrestation[i]
                        + Integer.parseInt(pAnnonce.getSupplementAjournement());
            }

            if (Convertisseur.estNumerique(pAnnonce.getReductionAnticipation())) {
                // The reduction is recomputed from the current amount, capped and raised, before
                // it is subtracted. When controleSub71 returns early, the reduction already in the
                // notice is subtracted.
                pAnnonce = controleSub71(pAnnonce, i);
                montantPrestation[i] = montantPrestation[i]
                        - Integer.parseInt(pAnnonce.getReductionAnticipation());
            }

        }
        catch (InfrastructureException exc) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
            pAnnonce.ajouterErreur(erreur);
        }

        return pAnnonce;
    }

    /**
     * controle de création de réduction
     *
     * @return
     */
    protected Annonce10eme controleSub71(Annonce10eme pAnnonce, int i) {

        try {

            // Numéro AVS de l'assuré pour le calcul de l'age
            InfoAssure wa_pnoAVS = (InfoAssure) Session.getInstance().getParametre(
                    ControleurAugmentationCalculPlafonnement.class.getName(), "noAvsAnticipation" + i);

            wa_pnoAVS.setSiecle(1900);

            // Date actuelle au format MMyy
            String dateActuelle = (String) Session.getInstance().getParametre(
                    ControleurAugmentationPlafonnement.class.getName(), "dateActuelle");

            wa_pnoAVS.setDateDonnee(dateActuelle, "MMyy");

            // Past the ordinary retirement age no new reduction is computed, and the notice keeps
            // the one it carried.
            if (wa_pnoAVS.getAgeDateDonneeEntier() > wa_pnoAVS.getAgeRetraite()) {
                return pAnnonce;
            }

            // Par défaut on prend 6.8 comme taux
            taux = 6.8 * Convertisseur.enNumerique(pAnnonce.getDureeAnticipation());

            // Si Femme née entre 1939 et 1947
            // On prend 3.4 comme taux
            if (wa_pnoAVS.estFemme() && wa_pnoAVS.getAnneeNaissance() > 1938 && wa_pnoAVS.getAnneeNaissance() < 1948) {
                taux = 3.4 * Convertisseur.enNumerique(pAnnonce.getDureeAnticipation());
            }

            // Calcul du RA
            int ReducAnticipation = Double.valueOf(Double.toString(montantPrestation[i] * taux * .01 + .5)).intValue();
            pAnnonce.setReductionAnticipation(String.valueOf(ReducAnticipation));

        }

        catch (InfrastructureException exc) {
            AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
            pAnnonce.ajouterErreur(erreur);
        }
        return pAnnonce;
    }

    /**
     * Prise en compte de la réduction de la prestation ord pour faute grave.
     *
     * @return
     */
    protected Annonce10eme[] controleSub80(Annonce10eme[] pAnnonces) {
	       for (int i = 0; i < 2; i++){
	    	   	try {
		            // Contrôle des rentes extraordinaires
		            if (ListeRenteExtraordinaire.getInstance().existe(pAnnonces[i].getGenrePrestation())) {
		                // An extraordinary pension is not reduced; the other notice still is.
		                continue;
		            }
		
		            if (pAnnonces[i].existeCasSpecial("01")) {
		                // Applies the reduction percentage, rounded half up: 1000 with a reduction
		                // of 20 gives 800.
		                montantPrestation[i] = (int) (montantPrestation[i]
		                        * (100 - Integer.parseInt(pAnnonces[i].getReduction())) * .01 + .5);
		            }
	    	   	}
	            catch (InfrastructureException exc) {
	                AnnonceErreur erreur = new AnnonceErreur(new Exception(exc));
	                pAnnonces[i].ajouterErreur(erreur);
	                return pAnnonces;
	            }

	       }


        return pAnnonces;
    }

    /**
     * Normalisation du montantPrestationCheck (garantie des droits acquis)
     *
     * @return
     */
    protected Annonce10eme[] controleSub90(Annonce10eme[] pAnnonces) {
        for (int i = 0; i < 2; i++) {
            // Acquired rights: if the old amount is higher and an old CS 28, 32 or 78 exists, the
            // old amount is kept and those cases are carried over.
            if ((existeAncienCasSpecial(pAnnonces[i], "28") || existeAncienCasSpecial(pAnnonces[i], "32") || existeAncienCasSpecial(
                    pAnnonces[i], "78"))
                    && Integer.parseInt(pAnnonces[i].getAncienMontantPrestation()) > montantPrestation[i]) {

                montantPrestation[i] = Integer.parseInt(pAnnonces[i].getAncienMontantPrestation());

                if (existeAncienCasSpecial(pAnnonces[i], "28")) {
                    ajouterCasSpeciaux(pAnnonces[i], "28");
                }
                if (existeAncienCasSpecial(pAnnonces[i], "32")) {
                    ajouterCasSpeciaux(pAnnonces[i], "32");
                }
                if (existeAncienCasSpecial(pAnnonces[i], "78")) {
                    ajouterCasSpeciaux(pAnnonces[i], "78");
                }
            }
		}

        return pAnnonces;
    }

    /**
     * Initialisation des variables utilisées lors du traitement.
     */
    protected void initialise() {
        // Every call resets the fields because the controller keeps its state in them. The values
        // 99.9 and 9.99 are always overwritten before they are read.
        montantPrestation = new int[2];
        echellePlafonnement = 0;
        factEchelle = 0;
        factPrestation = 0;
        limPlaf = 0;
        montTable = 0;
        taux = 99.9;
        wa_montCS22 = 0;
        tb_montCS22 = new int[2];
        tabFractionRente = new double[2];
        fractionRente = 9.99;
    }

    /**
     * Est-ce que le tableau contient un bon cas spécial ?
     *
     * @param pAnnonce
     * @param pIndexe
     * @return
     */
    protected boolean existeAncienCasSpecial(Annonce10eme pAnnonce, String pIndexe) {
        // Only old special-case slots 1 to 5 are searched.
        for (int i = 1; i < 6; i++) {
            if (pAnnonce.getAncienCasSpecial(i).equals(pIndexe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alimente le tableau avec un cas s'il n'y est pas déjà
     *
     * @param pAnnonce
     * @param pCasSpecial
     */
    protected void ajouterCasSpeciaux(Annonce10eme pAnnonce, String pCasSpecial) {

        for (int i = 1; i < 6; i++) {
            if (pAnnonce.getCasSpecial(i).length() == 0
                    && pAnnonce.getCasSpecialNumerique(Integer.parseInt(pCasSpecial)) == 0) {
                // A slot is written only if it is empty and the numeric check for the code returns
                // 0. leftPad turns "5" into "05".
                pAnnonce.setCasSpecial(StringUtils.leftPad(pCasSpecial, 2, '0'), i);
            }
        }
    }
}
