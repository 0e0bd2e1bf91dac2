package ch.admin.ofit.arena.augmentation.controleur.surassurance;

import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Application Augmentation
 * Complément 9ème
 */

public class ControleurAugmentationApplicationSurAssurance9eme extends ControleurMultiple
{
	/**
	 * These fields are filled by controle() from the session on each call. controleMontantReduit()
	 * depends on them, so controle() must run first.
	 */
	private int	switchInvaliditePrecoce					= 0;
	private int	ancienMontantReduitROCalcule			= 0;
	private int	nouveauMontantReduitCalcule				= 0;
	private int	nouveauMontantReduitROCalcule			= 0;

	/**
	 * Description des variables :
	 * ancienMontantReduitROCalcule		Ancien montant réduit de la rente ordinaire calculé
	 * nouveauMontantReduitCalcule		Nouveau montant réduit calculé
	 * nouveauMontantReduitROCalcule		Nouveau montant réduit de la rente ordinaire calculé
	 * switchInvaliditePrecoce			Invalidité précoce 
	 */

	/**
	 * Constructeur
	 * 
	 * @param journal
	 *            Logger
	 */

	public ControleurAugmentationApplicationSurAssurance9eme(Logger journal)
	{
		super.initialise(journal);
		setVersion("1.0");
		setBuild("1");
		setAuteur("Jean Dupont");
	}

	/**
	 * Interface avec le contrôleur principal
	 * 
	 * @return AnnonceAbstraite[]
	 */

	public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces)
	{
		String contexte = ControleurAugmentationApplicationSurAssurance9eme.class.getName();
		// Paramètres lus et convertis mais non utilisés
		new Integer((String) Session.getInstance().getParametre(contexte, "nombreEnfants")).intValue();
		// Every value is parsed even when unused. A missing or non-numeric parameter throws
		// NumberFormatException, which is not caught here.
		new Integer((String) Session.getInstance().getParametre(contexte, "ancienMontantReduitCalcule")).intValue();
		ancienMontantReduitROCalcule = new Integer((String) Session.getInstance().getParametre(contexte, "ancienMontantReduitROCalcule")).intValue();
		nouveauMontantReduitCalcule = new Integer((String) Session.getInstance().getParametre(contexte, "nouveauMontantReduitCalcule")).intValue();
		nouveauMontantReduitROCalcule = new Integer((String) Session.getInstance().getParametre(contexte, "nouveauMontantReduitROCalcule")).intValue();
		switchInvaliditePrecoce = new Integer((String) Session.getInstance().getParametre(contexte, "invaliditePrecoce")).intValue();

		// At most 20 announcements are processed. The array must have 20 slots, or a null or blank
		// entry before the end.
		for (int i = 0; i < 20; i++)
		{
			if ((annonces[i] == null) || (annonces[i].getNumeroAVSFamille().trim().length() == 0)) break;

			try
			{
				// The code is padded to two digits so the second-digit test also covers one-digit
				// codes.
				String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');

				if (ListeRenteEnfant2008.getInstance().existe(genrePrestation) || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3)
				{

					annonces[i] = controleMontantReduit(annonces[i]);

				}
			}
			catch (InfrastructureException e)
			{
				AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
				annonces[i].ajouterErreur(erreur);
			}
		}
		return annonces;
	}

	/**
	 * Application des nouveaux montants réduits calculés
	 * 
	 * @param annonce
	 *            AnnonceAbstraite
	 * @return AnnonceAbstraite annonce
	 */
	protected AnnonceAbstraite controleMontantReduit(AnnonceAbstraite annonce)
	{
		int montantRO = 0;
		int montant = 0;

		// Zero means no new amount was calculated, and the prestation amount is left as is.
		if (nouveauMontantReduitCalcule != 0)
		{
			// Si le nouveau montant est calculé alors appliquer
			annonce = applicationNouveauMontant(annonce);
		}

		// Si le nouveau montant RO est calculé alors appliquer
		if (nouveauMontantReduitROCalcule != 0)
		{
			// Both amounts are applied before the comparison below, so it sees the final values.
			annonce = applicationNouveauMontantRO(annonce);
		}

		// Vérification que montant nouveau RO n'est pas +grand que nouveau
		// montant
		// Montant RO à zéro s'il ne peut être lu
		try
		{
			// Any failure to read the RO amount counts as 0. That removes comment code J.
			montantRO = Convertisseur.enNumerique(((Annonce9eme) annonce).getMontantRenteOrdinaireRemplacee());
		}
		catch (Exception e)
		{
			montantRO = 0;
		}

		montant = Convertisseur.enNumerique(annonce.getMontantPrestation());

		// When the RO amount exceeds the benefit, CS 47 is dropped and comment code J is added.
		// Otherwise J is removed.
		if (montantRO > montant)
		{
			annonce.supprimerCasSpecial(47);
			// Libellé fixe
			annonce.ajouterCodeCommentaire("J");
		}
		else
		{
			annonce.supprimerCodeCommentaire("J");
		}

		return annonce;
	}

	/**
	 * Application du nouveau montant réduit
	 * 
	 * @param annonce
	 *            AnnonceAbstraite
	 * @return AnnonceAbstraite annonce
	 */
	protected AnnonceAbstraite applicationNouveauMontant(AnnonceAbstraite annonce)
	{

		// CS 02 is always set, and 21 and 22 are carried over from the old record.
		annonce.ajouterCasSpecial("02");

		if (annonce.existeAncienCasSpecial("21")) annonce.ajouterCasSpecial("21");

		if (annonce.existeAncienCasSpecial("22")) annonce.ajouterCasSpecial("22");

		// 22 from the switch is added only when 21 is absent after the carry-over.
		if (switchInvaliditePrecoce == 1 && !annonce.existeCasSpecial("21")) annonce.ajouterCasSpecial("22");

		// Amounts are written padded to five digits, so 850 becomes "00850".
		int montantPrestation = Convertisseur.enNumerique(annonce.getMontantPrestation());
		// Si le montant calculé est différent du montant prestation sur
		// l'annonce on complète
		if (nouveauMontantReduitCalcule != montantPrestation)
			annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(nouveauMontantReduitCalcule), 5, "0"));

		// Application des suppléments d'ajournement
		if (Convertisseur.estNumerique(annonce.getSupplementAjournement()))
		{
			int montant = Convertisseur.enNumerique(annonce.getMontantPrestation());
			int supplement = Convertisseur.enNumerique(annonce.getSupplementAjournement());
			annonce.setMontantPrestation(StringUtils.leftPad(Integer.toString(montant + supplement), 5, "0"));
		}

		// Si numéro ancien = 28, 32 ou 78 remettre ancien montant si plus bas
		// et garder ancien CS si présent

		if (annonce.existeAncienCasSpecial("28") || annonce.existeAncienCasSpecial("32") || annonce.existeAncienCasSpecial("78"))
		{
		}
		else
		{
			// The codes 28, 32 and 78 are removed when none was on the old record.
			annonce.supprimerCasSpecial(28);
			annonce.supprimerCasSpecial(32);
			annonce.supprimerCasSpecial(78);
		}

		int ancienMontant = Convertisseur.enNumerique(annonce.getAncienMontantPrestation());
		int nouveauMontant = Convertisseur.enNumerique(annonce.getMontantPrestation());

		// The old amount is a floor. Only those of 28, 32 and 78 present on the old record are
		// restored. Otherwise all three are removed.
		if (nouveauMontant < ancienMontant)
		{
			annonce.setMontantPrestation(annonce.getAncienMontantPrestation());

			if (annonce.existeAncienCasSpecial("28")) annonce.ajouterCasSpecial("28");

			if (annonce.existeAncienCasSpecial("32")) annonce.ajouterCasSpecial("32");

			if (annonce.existeAncienCasSpecial("78")) annonce.ajouterCasSpecial("78");
		}
		else
		{
			annonce.supprimerCasSpecial(28);
			annonce.supprimerCasSpecial(32);
			annonce.supprimerCasSpecial(78);
		}

		return annonce;
	}

	/**
	 * Application du nouveau montant de la rente ordinaire réduit
	 * 
	 * @param annonce
	 *            AnnonceAbstraite
	 * @return AnnonceAbstraite annonce
	 */
	protected AnnonceAbstraite applicationNouveauMontantRO(AnnonceAbstraite annonce)
	{

		// CS 47 is always set. The RO amount depends on whether 47 was already on the old record.
		annonce.ajouterCasSpecial("47");

		if (!annonce.existeAncienCasSpecial("47"))
		{
			((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(Integer.toString(nouveauMontantReduitROCalcule), 5, "0"));
			return annonce;
		}

		int ancienMontantRO = Convertisseur.enNumerique(((Annonce9eme) annonce).getAncienMontantRenteOrdinaire());
		int ancienMontantROCalcule = Convertisseur.enNumerique(((Annonce9eme) annonce).getAncienMontantRenteOrdinaireCalcule());

		// If the old RO equals the old reduced RO from the session, the new calculated value is
		// taken.
		if (ancienMontantRO == ancienMontantReduitROCalcule)
		{
			((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(Integer.toString(nouveauMontantReduitROCalcule), 5, "0"));
			return annonce;
		}

		// If the new value is below the announcement's old calculated RO, the session's old
		// reduced RO is written instead.
		if (nouveauMontantReduitROCalcule < ancienMontantROCalcule)
		{
			((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(Integer.toString(ancienMontantReduitROCalcule), 5, "0"));
		}
		else
		{
			((Annonce9eme) annonce).setMontantRenteOrdinaireRemplacee(StringUtils.leftPad(Integer.toString(nouveauMontantReduitROCalcule), 5, "0"));
		}

		return annonce;
	}

}
