package ch.admin.ofit.anakin.controleur.dixieme.echelle;

import ch.admin.ofit.anakin.code.ListeRenteExtraordinaire2008;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRenteOrdinaire2008;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Controle de l'echelle de rente d'une annonce de la 10eme revision, et du numero AVS du conjoint
 * pour la rente individuelle d'un assure marie ou veuf.
 */
public class ControleurEchelleRente10eme2014 extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurEchelleRente10eme2014(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        try {
            annonce = controleEchelle(annonce);
            annonce = controleNumeroConjoint(annonce);
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        return annonce;
    }

    protected AnnonceAbstraite controleEchelle(AnnonceAbstraite annonce) throws InfrastructureException {
        if (!estEchelleValide(annonce.getGenrePrestation(), annonce.getEchelleRente())) {
            annonce.ajouterErreur(new AnnonceErreur("echelleRente", annonce.getEchelleRente(),
                "ERREUR_ECHELLERENTE_INVALIDE", new Exception()));
        }

        return annonce;
    }

    /**
     * La rente individuelle d'un assure marie ou veuf (etat civil 2 ou 3) porte le numero AVS du
     * conjoint, numerique et non nul.
     */
    protected AnnonceAbstraite controleNumeroConjoint(AnnonceAbstraite annonce) throws InfrastructureException {
        if (!ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())
            || !annonce.getEtatCivil().matches("2|3")) {
            return annonce;
        }

        if (!Convertisseur.estNumerique(annonce.getNumeroAVSComplementaire1())
            || Convertisseur.enNumeriqueLong(annonce.getNumeroAVSComplementaire1()) == 0) {
            annonce.ajouterErreur(new AnnonceErreur("numeroAVSComplementaire1", annonce.getNumeroAVSComplementaire1(),
                "ERREUR_NUMEROAVSCOMPLEMENTAIRE1_INVALIDE", new Exception()));
        }

        return annonce;
    }

    /**
     * @param genrePrestation
     *            Le genre de prestation.
     * @param echelleRente
     *            L'echelle de rente.
     * @return Vrai si l'echelle convient au genre : de 01 a 44 pour une rente ordinaire, vide ou
     *         44 pour une rente extraordinaire, quelconque pour une allocation.
     * @throws InfrastructureException
     *             Si une liste de codes manque.
     */
    public static boolean estEchelleValide(String genrePrestation, String echelleRente) throws InfrastructureException {
        if (ListeRenteOrdinaire2008.getInstance().existe(genrePrestation)) {
            return Convertisseur.estNumerique(echelleRente) && Convertisseur.enNumerique(echelleRente) >= 1
                && Convertisseur.enNumerique(echelleRente) <= 44;
        }

        if (ListeRenteExtraordinaire2008.getInstance().existe(genrePrestation)) {
            return echelleRente.trim().length() == 0 || echelleRente.equals("44");
        }

        return true;
    }
}
