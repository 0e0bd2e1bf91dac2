package ch.admin.ofit.arena.augmentation.controleur.surassurance;

import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee.DonneeMontantsReduits;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Application Augmentation
 * Complément 10ème
 */

public class ControleurAugmentationApplicationSurAssurance10eme extends ControleurMultiple
{
	/**
	 * One reduced-amount entry per announcement, matched by index: entry i applies to announcement
	 * i.
	 */
	private DonneeMontantsReduits	montants[];

	/**
	 * Description des variables :
	 * montants		Montants réduits, un par annonce
	 */

	/**
	 * Constructeur
	 * 
	 * @param journal
	 *            Logger
	 */

	public ControleurAugmentationApplicationSurAssurance10eme(Logger journal)
	{
		super.initialise(journal);
		setVersion("1.0");
		setBuild("1");
		setAuteur("Jean Dupont (GETI)");
	}

	/**
	 * Interface avec le contrôleur principal
	 * 
	 * @return AnnonceAbstraite[]
	 */

	public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces)
	{
		String contexte = ControleurAugmentationApplicationSurAssurance10eme.class.getName();
		// Read from the session under this class name. The array must have an entry for every
		// announcement processed here.
		montants = (DonneeMontantsReduits[]) Session.getInstance().getParametre(contexte, "donnees");

		for (int i = 0; i < annonces.length; i++)
		{
			// Processing stops at the first null announcement or blank family AVS number. Later
			// entries are returned untouched.
			if ((annonces[i] == null) || (annonces[i].getNumeroAVSFamille().trim().length() == 0)) break;

			try
			{
				// Padding makes the second-digit test work on one-digit codes. For example, "5"
				// becomes "05", and digit 5 > 3 qualifies, while "13" gives 3 and does not.
				String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');

				if ((ListeRenteEnfant2008.getInstance().existe(genrePrestation) || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3))
				{
					annonces[i] = controleMontantReduit(annonces[i], i);
				}
			}
			catch (InfrastructureException e)
			{
				// The failure is recorded on this announcement and the loop goes on with the next
				// one.
				AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
				annonces[i].ajouterErreur(erreur);
			}
		}
		return annonces;
	}

	/**
	 * Application du montant réduit si le cas spécial 02 est demandé
	 * 
	 * @param annonce
	 *            AnnonceAbstraite
	 * @param i
	 *            indice de l'annonce dans les montants réduits
	 * @return AnnonceAbstraite annonce
	 */
	protected AnnonceAbstraite controleMontantReduit(AnnonceAbstraite annonce, int i)
	{
		// Without special case 02 the announcement comes back unchanged.
		if (montants[i].getCasSpecial02())
		{
			// CS 02
			annonce.ajouterCasSpecial("02");
		}
		else
		{ return annonce; }

		// Intervient selon suppléments d'ajournement
		annonce.setMontantPrestation(((Annonce10eme) annonce).getMontantReduit());
		if (Convertisseur.estNumerique(annonce.getSupplementAjournement()))
		{
			int supplement = Convertisseur.enNumerique(annonce.getSupplementAjournement());
			int montant = Convertisseur.enNumerique(annonce.getMontantPrestation());
			annonce.setMontantPrestation(Integer.toString(montant + supplement));
		}

		// Intervient selon anticipation
		if (Convertisseur.estNumerique(((Annonce10eme) annonce).getReductionAnticipation()))
		{
			int reduction = Convertisseur.enNumerique(((Annonce10eme) annonce).getReductionAnticipation());
			int montant = Convertisseur.enNumerique(annonce.getMontantPrestation());
			annonce.setMontantPrestation(Integer.toString(montant - reduction));
		}

		// CS 22 invalidité précoce
		if (montants[i].getInvalidtePrecoce().equals("1") && !annonce.existeCasSpecial(21)) annonce.ajouterCasSpecial("22");

		// Intervient selon réduction caisse compensation
		if (annonce.existeCasSpecial(1))
		{
			// The percentage applies to the amount after the deferral supplement and the
			// anticipation reduction. Moving it earlier changes the result.
			int reduction = Convertisseur.enNumerique(annonce.getReduction());
			int montant = Convertisseur.enNumerique(annonce.getMontantPrestation());
			// On retire la réduction en pourcent et on arrondit à l'unité
			montant = (int) (montant * (100.0 - reduction) / 100.0 + 0.5);
			annonce.setMontantPrestation(Integer.toString(montant));
		}

		// Si numéro ancien = 28, 32 ou 78 remettre ancien montant si plus bas
		if (annonce.existeAncienCasSpecial("28") || annonce.existeAncienCasSpecial("32") || annonce.existeAncienCasSpecial("78"))
		{
			int montant = Convertisseur.enNumerique(annonce.getMontantPrestation());
			int ancien = Convertisseur.enNumerique(annonce.getAncienMontantPrestation());
			// The old amount is a floor. If it is used, all three codes 28, 32 and 78 are set, not
			// only the ones found on the old record.
			if (montant < ancien)
			{
				annonce.setMontantPrestation(Integer.toString(ancien));
				annonce.ajouterCasSpecial("28");
				annonce.ajouterCasSpecial("32");
				annonce.ajouterCasSpecial("78");
			}
		}
		return annonce;
	}

}
