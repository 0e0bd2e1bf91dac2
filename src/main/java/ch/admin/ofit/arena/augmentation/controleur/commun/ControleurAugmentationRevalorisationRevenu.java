/*
 * Revalues the amounts of one benefit announcement to a new base amount and recomputes its
 * benefit. controle reads the new and old years and base amounts from Environnement, maps the
 * rente fraction code to a factor and reads dateActuelle from Session. It then starts a chain in
 * which each execute step runs one calculation and calls the next, ending with the anticipation
 * reduction. The steps pass results through instance fields such as montantBase,
 * montantBaseReference and nouveauMontantPrestation, so their order matters. An exception caught
 * in an execute step records an AnnonceErreur and ends the chain; one caught inside a calculation
 * method is recorded and the chain goes on.
 */
package ch.admin.ofit.arena.augmentation.controleur.commun;

import ch.admin.ofit.anakin.code.ListeAllocationImpotenceAI;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceDomicile;
import ch.admin.ofit.anakin.code.ListeRenteOrdinaire2008;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;
import ch.admin.ofit.arena.augmentation.controleur.ControleurAugmentationRente;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * Cette classe effectue les calculs liés à la revalorisation des revenus.
 * 
 */
public final class ControleurAugmentationRevalorisationRevenu extends ControleurUnitaire {

	private int nouvelleAnnee = 0;

	private int ancienneAnnee = 0;

	private int nouveauMontantDeBase = 0;

	private int ancienMontantDeBase = 0;

	private int nouveauRevenuAnnuelMoyen = 0;

	private int nouveauRevenuSansBonification = 0;

	private int nouveauMontantBonification = 0;

	/**
	 * Starts as the bracket amount set from the revalued RAM, then the prestation calculations
	 * overwrite it with the fractioned benefit, kept to one decimal.
	 */
	private double montantBase = 0;

	/**
	 * Copy of the bracket amount, kept for the replaced ordinary rente step.
	 */
	private double montantBaseReference = 0;

	/**
	 * Benefit in whole units. The supplement and anticipation steps add to or subtract from the
	 * value left by the prestation step, so that step must run before them.
	 */
	private int nouveauMontantPrestation = 0;

	private double facteurEchelle = 0;

	private double facteurPrestation = 0;

	private double montantRenteEntiere = 0;

	private int nouveauSupplementAjournement = 0;

	/**
	 * MMyy date read in controle and used only to compute the insured's age in the anticipation
	 * step.
	 */
	private String dateActuelle;

	/**
	 * Factor from 0.00 to 1.00, applied to the whole rente in both prestation calculations.
	 */
	private double fractionRente;

	/**
	 * Constructeur.
	 */
	public ControleurAugmentationRevalorisationRevenu() {
		
		super.initialise(null);
		
		setVersion("1.0");
		setBuild("1");
		setAuteur("Muster Hans (EQUIPE)");
	}

	/**
	 * Execute les calculs des revenus en s'appuyant sur les champs de l'annonce.
	 * 
	 * @param annonce L'annonce à traiter
	 * 
	 * @return L'annonce en sortie
	 */
	public AnnonceAbstraite controle(AnnonceAbstraite annonce) {

		try {

			// Every revaluation below scales a value by nouveauMontantDeBase /
			// ancienMontantDeBase, so the old base amount has to be nonzero.
			this.nouvelleAnnee = Convertisseur.enNumerique(Environnement.getInstance().getAnneeN());
			this.nouveauMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(
					this.nouvelleAnnee));

			this.ancienneAnnee = Convertisseur.enNumerique(Environnement.getInstance().getAnneeA());
			this.ancienMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(
					this.ancienneAnnee));

			int fraction = Convertisseur.enNumerique(annonce.getFractionRente());

			// Codes 1 to 4 map to 1, 1/2, 3/4 and 1/4. Any other code gives 0, so the prestation
			// calculations get 0 + 0.9, which intValue turns into a benefit of 0 unless genre 72
			// recomputes it.
			if (fraction == 1) {
				this.fractionRente = 1.00;
			}
			else if (fraction == 2) {
				this.fractionRente = 0.50;
			}
			else if (fraction == 3) {
				this.fractionRente = 0.75;
			}
			else if (fraction == 4) {
				this.fractionRente = 0.25;
			}
			else {
				this.fractionRente = 0.00;
			}

		}
		catch (InfrastructureException e) {
			// No calculation runs when the environment values can't be read; the announcement
			// comes back with only the error added.
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		try {
			// The value is stored in the Session under the class name of
			// ControleurAugmentationRente. A value that isn't a String fails the cast, lands in
			// this catch and stops processing.
			this.dateActuelle = (String) Session.getInstance().getParametre(
					ControleurAugmentationRente.class.getName(), "dateActuelle");
		}
		catch (Exception e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		// Starts the step chain; its result is the announcement after the last step that ran.
		annonce = this.executeCalculNouveauRevenuAnnuelMoyen(annonce);

		return annonce;
	}

	protected AnnonceAbstraite executeCalculNouveauRevenuAnnuelMoyen(AnnonceAbstraite annonce) {

		try {

			// Skipped when the RAM isn't numeric. nouveauRevenuAnnuelMoyen then keeps its earlier
			// value (0 on a new instance), and so does the bracket amount, since the next step has
			// the same guard.
			if (Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())) {
				annonce = this.calculNouveauRevenuAnnuelMoyen(annonce);
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeControleNouveauRevenuAnnuelMoyen(annonce);
	}

	protected AnnonceAbstraite executeControleNouveauRevenuAnnuelMoyen(AnnonceAbstraite annonce) {

		try {

			if (Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())) {
				annonce = this.controleNouveauRevenuAnnuelMoyen(annonce);
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouveauRevenuSansBonification(annonce);
	}

	protected AnnonceAbstraite executeCalculNouveauRevenuSansBonification(AnnonceAbstraite annonce) {

		try {

			// Revenu sans bonification and bonification exist only on Annonce9eme; other
			// announcements pass through these two steps unchanged.
			if (annonce instanceof Annonce9eme) {
				if (Convertisseur.estNumerique(((Annonce9eme) annonce).getRevenuSansBonification())) {
					annonce = this.calculNouveauRevenuSansBonification(annonce);
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouveauMontantBonification(annonce);

	}

	protected AnnonceAbstraite executeCalculNouveauMontantBonification(AnnonceAbstraite annonce) {

		try {

			if (annonce instanceof Annonce9eme) {
				// Only a bonification above 0 is revalued.
				if (Convertisseur.enNumerique(((Annonce9eme) annonce).getMontantBonification()) > 0) {
					annonce = this.calculNouveauMontantBonification(annonce);
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouveauMontantPrestation(annonce);
	}

	protected AnnonceAbstraite executeCalculNouveauMontantPrestation(AnnonceAbstraite annonce) {

		try {

			// Ordinary rente genres use the RAM-based bracket amount (A); all other genres start
			// from the new base amount (B).
			if (ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation())) {
				annonce = this.calculNouveauMontantPrestationA(annonce);
			}
			else {
				annonce = this.calculNouveauMontantPrestationB(annonce);
			}

			// Both fields get the same value, left-padded with zeros to five characters; for
			// example 842 becomes "00842". leftPad doesn't shorten longer values. montantCalcule
			// keeps this amount, while later steps may change montantPrestation.
			annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation), 5, '0'));
			annonce.setMontantCalcule(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation), 5, '0'));
		}
		catch (InfrastructureException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouveauMontantRenteOrdinaireRemplacee(annonce);
	}

	protected AnnonceAbstraite executeCalculNouveauMontantRenteOrdinaireRemplacee(AnnonceAbstraite annonce) {

		try {

			if (annonce instanceof Annonce9eme) {
				if (Convertisseur.estNumerique(((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee())) {
					// Runs calculation A again on the bracket amount saved in
					// controleNouveauRevenuAnnuelMoyen. Afterwards nouveauMontantPrestation holds
					// the replaced rente amount instead of the benefit written just before.
					this.montantBase = this.montantBaseReference;
					annonce = this.calculNouveauMontantPrestationA(annonce);

					((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(Integer
							.toString(this.nouveauMontantPrestation), 5, '0'));
					((Annonce9eme) annonce).setMontantRenteOrdinaireRemplaceeCalcule(StringUtils.leftPad(Integer
							.toString(this.nouveauMontantPrestation), 5, '0'));
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouveauSupplementAjournement(annonce);
	}

	protected AnnonceAbstraite executeCalculNouveauSupplementAjournement(AnnonceAbstraite annonce) {

		int montantRenteOrdinaireRemplacee = 0;

		try {

			if (Convertisseur.estNumerique(annonce.getSupplementAjournement())) {
				annonce = this.calculNouveauSupplementAjournement(annonce);

				// Read back from the announcement so that the kept old supplement is also used
				// when calculNouveauSupplementAjournement returns early without setting the field.
				this.nouveauSupplementAjournement = Convertisseur.enNumerique(annonce.getSupplementAjournement());

				if (annonce instanceof Annonce9eme) {

					montantRenteOrdinaireRemplacee = Convertisseur.enNumerique(((Annonce9eme) annonce)
							.getMontantRenteOrdinaireRemplacee());

					// With a numeric replaced rente the supplement goes to that amount, written
					// without padding. Otherwise it is added to nouveauMontantPrestation, which
					// here still holds the benefit because the replaced rente step didn't run.
					if (Convertisseur.estNumerique(((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee())) {
						montantRenteOrdinaireRemplacee += this.nouveauSupplementAjournement;
						((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(Integer
								.toString(montantRenteOrdinaireRemplacee));
					}
					else {
						this.nouveauMontantPrestation += this.nouveauSupplementAjournement;
						annonce.setMontantPrestation(StringUtils.leftPad(Integer
								.toString(this.nouveauMontantPrestation), 5, '0'));
					}
				}
				else {
					this.nouveauMontantPrestation += this.nouveauSupplementAjournement;
					annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation),
							5, '0'));
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return this.executeCalculNouvelleReductionAnticipation(annonce);
	}

	protected AnnonceAbstraite executeCalculNouvelleReductionAnticipation(AnnonceAbstraite annonce) {
		try {
			// Only Annonce10eme carries an anticipation reduction. This is the last step and
			// returns the announcement as it stands.
			if (annonce instanceof Annonce10eme) {
				if (Convertisseur.estNumerique(((Annonce10eme) annonce).getReductionAnticipation())) {
					annonce = this.calculNouvelleReductionAnticipation(annonce);
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	protected AnnonceAbstraite calculNouveauRevenuAnnuelMoyen(AnnonceAbstraite annonce) {

		try {

			// new BigDecimal throws NumberFormatException for a non-numeric string, which is
			// caught below.
			BigDecimal ram = new BigDecimal(annonce.getRevenuAnnuelMoyen());

			BigDecimal produit = ram.multiply(new BigDecimal(this.nouveauMontantDeBase));
			// The quotient keeps ten decimals rounded down and intValue drops them, so the result
			// is truncated. Example: 50000 × 1175 / 1160 = 50646.55…, giving 50646.
			BigDecimal ramRevalorise = produit.divide(new BigDecimal(this.ancienMontantDeBase), 10, BigDecimal.ROUND_DOWN);

			this.nouveauRevenuAnnuelMoyen = ramRevalorise.intValue();

			// The unrevalued RAM is kept in ancienRevenuAnnuelMoyen before the field is
			// overwritten.
			annonce.setAncienRevenuAnnuelMoyen(annonce.getRevenuAnnuelMoyen());
			annonce.setRevenuAnnuelMoyen(Integer.toString(this.nouveauRevenuAnnuelMoyen));
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	protected AnnonceAbstraite controleNouveauRevenuAnnuelMoyen(AnnonceAbstraite annonce) {

		// Four brackets over the revalued RAM with base b: up to 12b the amount is b, up to 36b it
		// is 0.74b + 13·RAM/600, below 72b it is 1.04b + 8·RAM/600, and from 72b on it is 2b. The
		// pieces meet at the limits: b at 12b, 1.52b from either formula at 36b, and 2b at 72b.
		if (this.nouveauRevenuAnnuelMoyen <= (this.nouveauMontantDeBase * 12)) {
			this.montantBase = this.nouveauMontantDeBase;
		}
		else if (this.nouveauRevenuAnnuelMoyen <= (36 * this.nouveauMontantDeBase)) {
			BigDecimal p1 = new BigDecimal(this.nouveauMontantDeBase).multiply(new BigDecimal("0.74"));
			BigDecimal p2 = new BigDecimal("13").multiply(new BigDecimal(this.nouveauRevenuAnnuelMoyen)).divide(
					new BigDecimal(600), 10, BigDecimal.ROUND_DOWN);

			// Example with b = 1000 and RAM 24000: 740 + 520 = 1260.0. The sum is cut, not
			// rounded, to one decimal.
			this.montantBase = p1.add(p2).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
		}
		else if (this.nouveauRevenuAnnuelMoyen < (72 * this.nouveauMontantDeBase)) {
			BigDecimal p1 = new BigDecimal(this.nouveauMontantDeBase).multiply(new BigDecimal("1.04"));
			BigDecimal p2 = new BigDecimal("8").multiply(new BigDecimal(this.nouveauRevenuAnnuelMoyen)).divide(
					new BigDecimal(600), 10, BigDecimal.ROUND_DOWN);

			this.montantBase = p1.add(p2).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
		}
		else {
			this.montantBase = new BigDecimal(this.nouveauMontantDeBase).multiply(new BigDecimal("2")).setScale(1,
					BigDecimal.ROUND_DOWN).doubleValue();
		}

		// The copy is needed because calculNouveauMontantPrestationA overwrites montantBase with
		// the computed benefit. The replaced ordinary rente step restores the base from
		// this copy before running the same calculation again.
		this.montantBaseReference = this.montantBase;

		return annonce;
	}

	protected AnnonceAbstraite calculNouveauRevenuSansBonification(AnnonceAbstraite annonce) {

		try {
			this.nouveauRevenuSansBonification = Convertisseur.enNumerique(((Annonce9eme) annonce)
					.getRevenuSansBonification());
			// Integer arithmetic multiplies first and then divides, so only the final quotient is
			// truncated. Example: 30001 × 1200 / 1000 = 36001.2, stored as 36001.
			this.nouveauRevenuSansBonification = (this.nouveauRevenuSansBonification * this.nouveauMontantDeBase)
					/ this.ancienMontantDeBase;

			((Annonce9eme) annonce).setRevenuSansBonification(Integer.toString(this.nouveauRevenuSansBonification));
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	protected AnnonceAbstraite calculNouveauMontantBonification(AnnonceAbstraite annonce) {

		try {
			this.nouveauMontantBonification = Convertisseur.enNumerique(((Annonce9eme) annonce)
					.getMontantBonification());
			// Same integer scaling and truncation as for the revenu sans bonification; the new
			// value is written back without padding.
			this.nouveauMontantBonification = (this.nouveauMontantBonification * this.nouveauMontantDeBase)
					/ this.ancienMontantDeBase;

			((Annonce9eme) annonce).setMontantBonification(Integer.toString(this.nouveauMontantBonification));
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	protected AnnonceAbstraite calculNouveauMontantPrestationA(AnnonceAbstraite annonce) {

		try {

			// Both factors come from the Session under the trimmed nomPrenom followed by "1". They
			// are cast to Double, so that is the type they must have there.
			this.facteurEchelle = ((Double) Session.getInstance().getParametre(annonce.getNomPrenom().trim() + "1",
					"facteurEchelle")).doubleValue();
			this.facteurPrestation = ((Double) Session.getInstance().getParametre(annonce.getNomPrenom().trim() + "1",
					"facteurPrestation")).doubleValue();

			// Converting a double to a String and back yields the same double, so these wrappers
			// don't round. The rounding comes from the + 0.5 and the truncation that follow.
			double montantReference = Double.valueOf(
					Double.toString(this.facteurEchelle * this.facteurPrestation * this.montantBase)).doubleValue();
			double montantMaximum = Double.valueOf(
					Double.toString(this.facteurEchelle * 2 * this.nouveauMontantDeBase)).doubleValue();

			// The whole rente is the smaller of the reference and the cap (scale factor × 2 × new
			// base), plus 0.5, so the later int cast rounds it half up. Example: scale 1, benefit
			// factor 1, montantBase 1260.0 and base 1000 stay under the cap of 2000, giving 1260.5
			// and then 1260.
			if (montantReference > montantMaximum) {
				this.montantRenteEntiere = Double.valueOf(
						Double.toString(this.facteurEchelle * 2 * this.nouveauMontantDeBase + 0.5)).doubleValue();
				this.montantRenteEntiere = Convertisseur
						.tronquer(montantRenteEntiere, "#####.######");
			}
			else {
				this.montantRenteEntiere = Double.valueOf(
						Double.toString((this.montantBase * this.facteurPrestation * this.facteurEchelle) + 0.5))
						.doubleValue();
				this.montantRenteEntiere = Convertisseur
						.tronquer(this.montantRenteEntiere, "#####.######");
			}

			// For genre 71 the threshold is recomputed with 4 × nouveauMontantDeBase, and the
			// amount is capped at that 4× value.
			if (annonce.getGenrePrestation().equals("71")) {
				montantMaximum = Double.valueOf(Double.toString(this.facteurEchelle * 4 * this.nouveauMontantDeBase))
						.doubleValue();

				if (montantReference > montantMaximum) {
					this.montantRenteEntiere = Double.valueOf(
							Double.toString(this.facteurEchelle * 4 * this.nouveauMontantDeBase + 0.5)).doubleValue();
					this.montantRenteEntiere = Convertisseur.tronquer(
							montantRenteEntiere, "#####.######");
				}
				else {
					this.montantRenteEntiere = Double.valueOf(
							Double.toString((this.montantBase * this.facteurPrestation * this.facteurEchelle) + 0.5))
							.doubleValue();
					this.montantRenteEntiere = Convertisseur
							.tronquer(this.montantRenteEntiere, "#####.######");
				}
			}

			// The whole amount's integer part is multiplied by the rente fraction, then 0.9 is
			// added, then the result is cut to one decimal. intValue then drops the
			// decimal. So the amount rounds up unless the fractional part is below 0.1. Example:
			// 1523 × 0.75 = 1142.25, then 1143.15, then 1143.
			this.montantBase = Double.valueOf(Double.toString((int) this.montantRenteEntiere * this.fractionRente + 0.9))
					.doubleValue();
			this.montantBase = Convertisseur.tronquer(this.montantBase, "#####.#");

			// Genre 72 replaces the fractioned amount with half the whole rente rounded half up,
			// so the fraction has no effect. Example: 1523 / 2 + 0.5 = 762.0 and 1524 / 2 + 0.5 =
			// 762.5, both giving 762.
			if (annonce.getGenrePrestation().equals("72")) {
				this.montantBase = Double.valueOf(Double.toString(((int) this.montantRenteEntiere / 2.0) + 0.5))
						.doubleValue();
				this.montantBase = Convertisseur.tronquer(this.montantBase, "#####.#");
			}

			// intValue drops the one decimal left after truncation. From here on montantBase holds
			// the benefit, not the base.
			this.nouveauMontantPrestation = Double.valueOf(Double.toString(this.montantBase)).intValue();
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	
	/**
	 * Computes the benefit for genres outside the ordinary rente list from nouveauMontantDeBase
	 * and the Session's facteurPrestation. It then applies the same fraction and genre 72 rules as
	 * calculNouveauMontantPrestationA.
	 */
	protected AnnonceAbstraite calculNouveauMontantPrestationB(AnnonceAbstraite annonce) {

		try {
			
			this.facteurPrestation = ((Double) Session.getInstance().getParametre(annonce.getNomPrenom().trim() + "1",
				"facteurPrestation")).doubleValue();
	
		

			// There is no scale factor here. The base amount is doubled for home helplessness
			// allowances, halved for AI allowances, and used as is otherwise. Any exception is
			// recorded as an error. In that case nouveauMontantPrestation is not updated
			// and keeps the value from the earlier run.
			if (ListeAllocationImpotenceDomicile.getInstance().existe(annonce.getGenrePrestation())) {
			
				this.montantRenteEntiere = Double.valueOf(
					Double.toString((this.nouveauMontantDeBase * this.facteurPrestation *2) + 0.5))
					.doubleValue();

				this.montantRenteEntiere = Convertisseur.tronquer(
					this.montantRenteEntiere, "#####.######");
				
			} 
			else if (ListeAllocationImpotenceAI.getInstance().existe(annonce.getGenrePrestation())) {
			
				this.montantRenteEntiere = Double.valueOf(
					Double.toString((this.nouveauMontantDeBase * this.facteurPrestation * 0.5) + 0.5))
					.doubleValue();

				this.montantRenteEntiere = Convertisseur.tronquer(
					this.montantRenteEntiere, "#####.######");

			}
			else {

			this.montantRenteEntiere = Double.valueOf(
				Double.toString((this.nouveauMontantDeBase * this.facteurPrestation) + 0.5)).doubleValue();

			this.montantRenteEntiere = Convertisseur.tronquer(
				this.montantRenteEntiere, "#####.######");
		
			}
			
			// Example for a home allowance with base 1000, factor 0.8 and fraction code 1: 1600.5
			// gives a whole rente of 1600, then 1600.9 is cut to one decimal, and the benefit is
			// 1600.
			this.montantBase = Double.valueOf(Double.toString((int) this.montantRenteEntiere * this.fractionRente + 0.9))
			.doubleValue();
		
			this.montantBase = Convertisseur.tronquer(this.montantBase, "#####.#");

		if (annonce.getGenrePrestation().equals("72")) {
			this.montantBase = Double.valueOf(Double.toString(((int) this.montantRenteEntiere / 2.0) + 0.5))
					.doubleValue();
			this.montantBase = Convertisseur.tronquer(this.montantBase, "#####.#");
		}
		}
	catch(Exception e){
		AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
		annonce.ajouterErreur(erreur);

		return annonce;
	}
		
		// This line sits outside the try, so it runs only when no exception was caught.
		this.nouveauMontantPrestation = Double.valueOf(Double.toString(this.montantBase)).intValue();
		return annonce;
	}

	/**
	 * Revalues the deferral supplement from the old supplement, unless the announcement is one
	 * that keeps it.
	 */
	protected AnnonceAbstraite calculNouveauSupplementAjournement(AnnonceAbstraite annonce) {

		int dateRevocationEnMois = 0;
		int ancienSupplement = 0;

		try {
			// A NumberFormatException from this method isn't caught here;
			// executeCalculNouveauSupplementAjournement catches it and stops the chain.
			ancienSupplement = Convertisseur.enNumerique(annonce.getAncienSupplementAjournement());

			if (annonce instanceof Annonce9eme) {
				dateRevocationEnMois = Convertisseur.dateEnMois(Convertisseur.convertirEnDate(annonce
						.getDateRevocation(), "MMyy"));

				// For Annonce9eme, a revocation month count below 23966 keeps the old supplement
				// unchanged, and so does special case 81 for any announcement. Both copy the old
				// string as is, without padding.
				if (dateRevocationEnMois < 23966) {
					annonce.setSupplementAjournement(annonce.getAncienSupplementAjournement());
					return annonce;
				}
			}

			if (annonce.existeCasSpecial(81)) {
				annonce.setSupplementAjournement(annonce.getAncienSupplementAjournement());
				return annonce;
			}

			// The supplement is scaled in double and rounded half up. Example: 123 × 1175 / 1160 =
			// 124.59, + 0.5 = 125.09, stored as 125 and padded to "00125".
			this.nouveauSupplementAjournement = Double.valueOf(
					Double.toString(((double) ancienSupplement * this.nouveauMontantDeBase) / this.ancienMontantDeBase + 0.5))
					.intValue();

			annonce.setSupplementAjournement(StringUtils.leftPad(Integer.toString(this.nouveauSupplementAjournement), 5, '0'));
		}
		catch (InfrastructureException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		return annonce;
	}

	/**
	 * Recomputes the anticipation reduction and subtracts it from the benefit. Each path writes
	 * the benefit and the reduction back, padded to five digits.
	 */
	protected AnnonceAbstraite calculNouvelleReductionAnticipation(AnnonceAbstraite annonce) {
		int reductionAnticipation = 0;
		int montantPrestation = 0;
		double tauxAnticipation = 0;

		InfoAssure avs = null;

		int nouvelleReductionAnticipation = 0;

		try {
			montantPrestation = Convertisseur.enNumerique(annonce.getMontantPrestation());
			reductionAnticipation = Convertisseur.enNumerique(((Annonce10eme) annonce).getReductionAnticipation());
			tauxAnticipation = ((Double) Session.getInstance().getParametre(annonce.getNomPrenom().trim() + "1",
					"tauxAnticipation")).doubleValue();

			// matches needs the whole genre string to be one of these eight codes. For them the
			// old reduction is revalued and rounded half up, then subtracted from
			// montantPrestation as read from the announcement, which includes any supplement.
			if (annonce.getGenrePrestation().matches("13|14|15|16|23|24|25|26")) {
				nouvelleReductionAnticipation = Double
						.valueOf(
								Double.toString(((double) reductionAnticipation * this.nouveauMontantDeBase)
										/ this.ancienMontantDeBase + 0.5)).intValue();
				this.nouveauMontantPrestation = montantPrestation - nouvelleReductionAnticipation;
				annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation), 5,
						'0'));
				((Annonce10eme) annonce).setReductionAnticipation(StringUtils.leftPad(Integer
						.toString(nouvelleReductionAnticipation), 5, '0'));

				return annonce;
			}

			else {

				// Genre 33 uses the complementary insured and every other genre the principal one;
				// the age is taken at dateActuelle.
				if (annonce.getGenrePrestation().equals("33")) {
					avs = new InfoAssure(annonce, "AVS_COMPLEMENTAIRE_1");
				}
				else {
					avs = new InfoAssure(annonce, "AVS_PRINCIPAL");
				}

				avs.setDateDonnee(this.dateActuelle, "MMyy");

				// Up to retirement age the reduction is a new percentage of the benefit, rounded
				// half up. Example: 1600 × 6.8 / 100 = 108.8, + 0.5 = 109.3, so the reduction is
				// 109 and the benefit 1491.
				if (avs.getAgeDateDonneeEntier() <= avs.getAgeRetraite()) {
					nouvelleReductionAnticipation = Double.valueOf(
							Double.toString((this.nouveauMontantPrestation * tauxAnticipation) / 100 + 0.5)).intValue();
					this.nouveauMontantPrestation -= nouvelleReductionAnticipation;
					annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation), 5,
							'0'));
					((Annonce10eme) annonce).setReductionAnticipation(StringUtils.leftPad(Integer
							.toString(nouvelleReductionAnticipation), 5, '0'));

					return annonce;

				}
				else if (avs.getAgeDateDonneeEntier() > avs.getAgeRetraite()) {
					// Past retirement age the old reduction is revalued as for the listed genres,
					// but it is subtracted from nouveauMontantPrestation instead of the
					// announcement's amount.
					nouvelleReductionAnticipation = Double
							.valueOf(
									Double.toString(((double) reductionAnticipation * this.nouveauMontantDeBase)
											/ this.ancienMontantDeBase + 0.5)).intValue();

					this.nouveauMontantPrestation -= nouvelleReductionAnticipation;
				}
			}
		}
		catch (NumberFormatException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}
		catch (InfrastructureException e) {
			AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
			annonce.ajouterErreur(erreur);

			return annonce;
		}

		// Writes back the result of the past-retirement path.
		annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(this.nouveauMontantPrestation), 5, '0'));
		((Annonce10eme) annonce).setReductionAnticipation(StringUtils.leftPad(Integer
				.toString(nouvelleReductionAnticipation), 5, '0'));

		return annonce;
	}
}
