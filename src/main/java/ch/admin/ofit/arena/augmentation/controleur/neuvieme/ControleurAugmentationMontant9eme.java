package ch.admin.ofit.arena.augmentation.controleur.neuvieme;

import ch.admin.ofit.anakin.code.ListeAllocationImpotenceFaible2014;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceForte;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceMoyenne;
import ch.admin.ofit.anakin.code.ListePrestation2014;
import ch.admin.ofit.anakin.code.ListeRenteComplementaire2008;
import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRenteInvalidite2008;
import ch.admin.ofit.anakin.code.ListeRenteOrdinaire2008;
import ch.admin.ofit.anakin.code.ListeRenteOrphelin602008;
import ch.admin.ofit.anakin.code.ListeRenteVeuvage;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.rente.ControleurFractionRente10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import java.math.BigDecimal;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Cette classe traite les annonces de la 9eme revision : elle calcule le montant de la prestation
 * avec l'ancien montant de base et le compare au montant annonce, comme
 * ControleurAugmentationMontant10eme le fait pour la 10eme revision. Les facteurs de prestation et
 * d'echelle sont memorises dans la session pour la revalorisation et les cas speciaux.
 */
public final class ControleurAugmentationMontant9eme extends ControleurUnitaire {

    private int ancienMontantDeBase = 0;

    private BigDecimal facteurPrestation = new BigDecimal("0");

    private BigDecimal facteurEchelle = new BigDecimal("1.0");

    private BigDecimal fractionRente = new BigDecimal("1.0");

    private int fraction = 0;

    private int montantPrestation = 0;

    private boolean renteOrdinaire = false;

    /**
     * Ce constructeur initialise le logger.
     * 
     * @param unLogger
     *            Le logger.
     */
    public ControleurAugmentationMontant9eme(Logger unLogger) {
        super.initialise(unLogger);
        super.setVersion("1.0");
        super.setBuild("1");
        super.setAuteur("OFIT");
    }

    /**
     * Controle le montant de l'annonce.
     * 
     * @param uneAnnonce
     *            L'annonce a traiter, de la 9eme revision.
     * @return L'annonce traitee, avec son montant de table ou une erreur.
     */
    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite uneAnnonce) {
        if (!(uneAnnonce instanceof Annonce9eme)) {
            uneAnnonce.ajouterErreur(new AnnonceErreur(new Exception("Annonce de la 9eme revision attendue")));
            return uneAnnonce;
        }

        Annonce9eme annonce = (Annonce9eme) uneAnnonce;

        if (getLogger() != null) {
            getLogger().info(Environnement.getInstance().getEntreeMessage("TRACE_LIGNE_VIDE"));
            getLogger().info(MessageFormat.format(Environnement.getInstance().getEntreeMessage("TRACE_NUMERO_ANNONCE"),
                annonce.getNumeroAnnonce(), annonce.getNumeroCaisse(), annonce.getNumeroAVS()));
        }

        try {
            ancienMontantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(
                Convertisseur.enNumerique(Environnement.getInstance().getAnneeA())));

            // Le genre est celui que ControleurGenrePrestation9eme2014 admet.
            if (!ListePrestation2014.getInstance().existe(annonce.getGenrePrestation()) && !estRenteDeCouple(annonce)) {
                annonce.ajouterErreur(new AnnonceErreur("genrePrestation", annonce.getGenrePrestation(),
                    "ERREUR_GENREPRESTATION_INVALIDE", new Exception()));
                return annonce;
            }

            renteOrdinaire = ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation());
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
            return annonce;
        }

        if (!Convertisseur.estNumerique(annonce.getMontantPrestation())) {
            annonce.ajouterErreur(new AnnonceErreur("montantPrestation", annonce.getMontantPrestation(),
                "ERREUR_MONTANTPRESTATION_INVALIDE", new Exception()));
            return annonce;
        }

        annonce = controleFacteurs(annonce);

        if (getLogger() != null) {
            genererListeErreur(annonce);
        }

        return annonce;
    }

    /**
     * Calcule les facteurs, memorises sous le nom de l'assure suivi de "1", puis la fraction.
     */
    protected Annonce9eme controleFacteurs(Annonce9eme annonce) {
        String cle = annonce.getNomPrenom().trim() + "1";

        annonce = calculFacteurPrestation(annonce);
        Session.getInstance().setParametre(cle, "facteurPrestation", Double.valueOf(facteurPrestation.doubleValue()));

        annonce = calculFacteurEchelle(annonce);
        Session.getInstance().setParametre(cle, "facteurEchelle", Double.valueOf(facteurEchelle.doubleValue()));
        Session.getInstance().setParametre(cle, "compteurCasSpeciaux", Integer.valueOf(0));

        if (annonce.contientErreur("echelleRente")) {
            return annonce;
        }

        annonce = calculFractionRente(annonce);

        // Une fraction nulle (degre d'invalidite invalide) arrete le traitement.
        if (fraction == 0) {
            return annonce;
        }

        return controleMontant(annonce);
    }

    /**
     * Facteur de prestation : rente individuelle 1.0, rente de couple et demi-rente de couple 1.5,
     * rente de veuve 0.8, rente complementaire 0.3, rente d'enfant 0.4, rente d'orphelin a 60 %
     * 0.6, allocations pour impotent 0.2, 0.5 ou 0.8.
     */
    protected Annonce9eme calculFacteurPrestation(Annonce9eme annonce) {
        String genre = annonce.getGenrePrestation();

        try {
            facteurPrestation = new BigDecimal("0");

            if (ListeRenteIndividuelle.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("1.0");
            } else if (estRenteDeCouple(annonce)) {
                facteurPrestation = new BigDecimal("1.5");
            } else if (ListeRenteVeuvage.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.8");
            } else if (ListeRenteComplementaire2008.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.3");
            } else if (ListeRenteOrphelin602008.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.6");
            } else if (ListeRenteEnfant2008.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.4");
            } else if (ListeAllocationImpotenceFaible2014.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.2");
            } else if (ListeAllocationImpotenceMoyenne.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.5");
            } else if (ListeAllocationImpotenceForte.getInstance().existe(genre)) {
                facteurPrestation = new BigDecimal("0.8");
            }
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        return annonce;
    }

    /**
     * Facteur d'echelle : l'echelle sur 44 pour une rente ordinaire ou de couple, 1.0 sinon. La
     * revalorisation d'une rente ordinaire remplacee par une rente de couple s'en sert.
     */
    protected Annonce9eme calculFacteurEchelle(Annonce9eme annonce) {
        facteurEchelle = new BigDecimal("1.0");

        if (!renteOrdinaire && !estRenteDeCouple(annonce)) {
            return annonce;
        }

        if (!Convertisseur.estNumerique(annonce.getEchelleRente())) {
            annonce.ajouterErreur(new AnnonceErreur("echelleRente", annonce.getEchelleRente(),
                "ERREUR_ECHELLERENTE_INVALIDE", new Exception()));
            return annonce;
        }

        facteurEchelle = ControleurMontant10eme2014.calculFacteurEchelle(Convertisseur.enNumerique(annonce
            .getEchelleRente()));

        return annonce;
    }

    /**
     * Fraction de rente : selon le degre d'invalidite pour une rente d'invalidite (code 0 : degre
     * invalide), entiere sinon.
     */
    protected Annonce9eme calculFractionRente(Annonce9eme annonce) {
        try {
            if (ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())) {
                new ControleurFractionRente10eme(null).controle(annonce);
            } else {
                annonce.setFractionRente("1");
            }
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
            fraction = 0;
            return annonce;
        }

        fraction = Convertisseur.enNumerique(annonce.getFractionRente());
        fractionRente = ControleurMontant10eme2014.getFraction(annonce.getFractionRente());

        if (fraction == 0) {
            annonce.ajouterErreur(new AnnonceErreur("degreInvalidite", annonce.getDegreInvalidite(),
                "ERREUR_DEGREINVALIDITE_INVALIDE", new Exception()));
        }

        return annonce;
    }

    /**
     * Calcule le montant de table puis le compare au montant annonce.
     */
    protected Annonce9eme controleMontant(Annonce9eme annonce) {
        if (renteOrdinaire) {
            annonce = calculMontantRenteOrdinaire(annonce);
        } else {
            annonce = calculMontantRenteMinimum(annonce);
        }

        if (annonce.contientErreur("revenuAnnuelMoyen")) {
            return annonce;
        }

        annonce.setAncienMontantTable(StringUtils.leftPad(Integer.toString(montantPrestation), 5, '0'));

        return comparaison(annonce);
    }

    /**
     * Rente ordinaire : facteur d'echelle x facteur de prestation x montant de base determinant
     * (tranches du revenu annuel moyen), plafonnee a facteur d'echelle x 2 x montant de base, puis
     * fraction.
     */
    protected Annonce9eme calculMontantRenteOrdinaire(Annonce9eme annonce) {
        if (!Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())) {
            annonce.ajouterErreur(new AnnonceErreur("revenuAnnuelMoyen", annonce.getRevenuAnnuelMoyen(),
                "ERREUR_REVENUANNUELMOYEN_INVALIDE", new Exception()));
            return annonce;
        }

        BigDecimal montantBase = ControleurMontant10eme2014.calculMontantBase(
            Convertisseur.enNumeriqueLong(annonce.getRevenuAnnuelMoyen()), ancienMontantDeBase);

        BigDecimal montantRenteEntiere = facteurEchelle.multiply(facteurPrestation).multiply(montantBase)
            .setScale(6, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_DOWN);

        BigDecimal montantMaximum = facteurEchelle.multiply(new BigDecimal(2 * ancienMontantDeBase));

        if (montantRenteEntiere.compareTo(montantMaximum) > 0) {
            montantRenteEntiere = montantMaximum;
        }

        return calculMontantPrestation(annonce, montantRenteEntiere);
    }

    /**
     * Toute autre prestation (rentes de couple comprises, comme la revalorisation les traite) :
     * facteur de prestation x montant de base, double pour une allocation a domicile, moitie pour une
     * allocation de l'AI, divise par deux pour la demi-rente de couple, puis fraction.
     */
    protected Annonce9eme calculMontantRenteMinimum(Annonce9eme annonce) {
        try {
            return calculMontantPrestation(annonce, facteurPrestation.multiply(ControleurMontant10eme2014
                .calculMontantBaseMinimum(annonce.getGenrePrestation(), ancienMontantDeBase)));
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
            return annonce;
        }
    }

    protected Annonce9eme calculMontantPrestation(Annonce9eme annonce, BigDecimal montantRenteEntiere) {
        BigDecimal montant = montantRenteEntiere;

        // La demi-rente de couple est la moitie de la rente de couple arrondie au franc.
        if (annonce.getGenrePrestation().equals("72")) {
            montant = new BigDecimal(montant.add(new BigDecimal("0.5")).intValue()).divide(new BigDecimal(2));
        }

        montantPrestation = ControleurMontant10eme2014.calculMontantPrestation(montant, fractionRente);

        return annonce;
    }

    /**
     * Sans cas special le montant annonce doit etre le montant de table ; avec un cas special il ne
     * doit pas depasser trois fois le montant de base.
     */
    protected Annonce9eme comparaison(Annonce9eme annonce) {
        int montantAnnonce = Convertisseur.enNumerique(annonce.getMontantPrestation());

        boolean valable = annonce.casSpeciauxVide() ? montantAnnonce == montantPrestation
            : montantAnnonce <= 3 * ancienMontantDeBase;

        if (!valable) {
            annonce.ajouterErreur(new AnnonceErreur("montantPrestation", annonce.getMontantPrestation(),
                "ERREUR_MONTANTPRESTATION_INVALIDE", new Exception()));
        }

        return annonce;
    }

    private static boolean estRenteDeCouple(AnnonceAbstraite annonce) {
        return annonce.getGenrePrestation().matches("71|72");
    }
}
