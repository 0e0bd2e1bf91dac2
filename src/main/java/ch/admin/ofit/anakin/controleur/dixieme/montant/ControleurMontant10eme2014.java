package ch.admin.ofit.anakin.controleur.dixieme.montant;

import ch.admin.ofit.anakin.code.ListeAllocationImpotence2014;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceAI;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceDomicile;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceFaible2014;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceForte;
import ch.admin.ofit.anakin.code.ListeAllocationImpotenceMoyenne;
import ch.admin.ofit.anakin.code.ListeEtatCivil;
import ch.admin.ofit.anakin.code.ListeRenteComplementaire2008;
import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.code.ListeRenteInvalidite2008;
import ch.admin.ofit.anakin.code.ListeRenteOrdinaire2008;
import ch.admin.ofit.anakin.code.ListeRenteOrphelin602008;
import ch.admin.ofit.anakin.code.ListeRenteVeuvage;
import ch.admin.ofit.anakin.code.ListeRenteVieillesse2008;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.rente.ControleurFractionRente10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Calcule dans montantCalcule (cinq chiffres) la rente d'une annonce de la 10eme revision avec le
 * montant de base de 2014, d'apres son genre, son etat civil, son echelle, son revenu annuel moyen,
 * son degre d'invalidite et son invalidite precoce.
 */
public class ControleurMontant10eme2014 extends ControleurUnitaire {

    private int montantDeBase = 0;

    private BigDecimal facteurPrestation = new BigDecimal("0");

    private BigDecimal fractionRente = new BigDecimal("1.0");

    private boolean renteOrdinaire = false;

    private int montantPrestation = 0;

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurMontant10eme2014(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    /**
     * @return L'annee du montant de base.
     */
    protected int getAnnee() {
        return 2014;
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        try {
            montantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(getAnnee()));
            renteOrdinaire = ListeRenteOrdinaire2008.getInstance().existe(annonce.getGenrePrestation());

            annonce = calculFacteurPrestation(annonce);
            annonce = calculFractionRente(annonce);

            if (renteOrdinaire) {
                annonce = calculMontantRenteOrdinaire(annonce);
            } else {
                annonce = calculMontantRenteMinimum(annonce);
            }

            if (annonce.contientErreur("echelleRente") || annonce.contientErreur("revenuAnnuelMoyen")) {
                return annonce;
            }

            annonce = calculMontantInvaliditePrecoce(annonce);
        } catch (InfrastructureException e) {
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
            return annonce;
        }

        annonce.setMontantCalcule(StringUtils.leftPad(Integer.toString(montantPrestation), 5, '0'));

        return annonce;
    }

    /**
     * Facteur de prestation : rente de vieillesse ou d'invalidite 1.0 (1.20 pour un assure veuf),
     * rente de veuve 0.8, rente complementaire 0.3, rente d'enfant 0.4, rente d'orphelin a 60 %
     * 0.6, allocations pour impotent 0.2, 0.5 ou 0.8.
     */
    protected AnnonceAbstraite calculFacteurPrestation(AnnonceAbstraite annonce) throws InfrastructureException {
        String genre = annonce.getGenrePrestation();
        facteurPrestation = new BigDecimal("0");

        if (ListeRenteVieillesse2008.getInstance().existe(genre) || ListeRenteInvalidite2008.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal(ListeEtatCivil.getInstance().estVeuve(annonce.getEtatCivil()) ? "1.20" : "1.0");
        }

        if (ListeRenteVeuvage.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal("0.8");
        }

        if (ListeRenteComplementaire2008.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal("0.3");
        }

        if (ListeRenteEnfant2008.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal(ListeRenteOrphelin602008.getInstance().existe(genre) ? "0.60" : "0.4");
        }

        if (ListeAllocationImpotenceFaible2014.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal("0.20");
        }

        if (ListeAllocationImpotenceMoyenne.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal("0.50");
        }

        if (ListeAllocationImpotenceForte.getInstance().existe(genre)) {
            facteurPrestation = new BigDecimal("0.80");
        }

        return annonce;
    }

    /**
     * Fraction selon le degre d'invalidite pour une rente d'invalidite, entiere sinon.
     */
    protected AnnonceAbstraite calculFractionRente(AnnonceAbstraite annonce) throws InfrastructureException {
        if (ListeRenteInvalidite2008.getInstance().existe(annonce.getGenrePrestation())) {
            new ControleurFractionRente10eme(null).controle(annonce);
        } else {
            annonce.setFractionRente("1");
        }

        fractionRente = getFraction(annonce.getFractionRente());

        return annonce;
    }

    /**
     * Rente ordinaire : facteur d'echelle x facteur de prestation x montant de base determinant,
     * plafonnee a facteur d'echelle x 2 x montant de base.
     */
    protected AnnonceAbstraite calculMontantRenteOrdinaire(AnnonceAbstraite annonce) {
        if (!Convertisseur.estNumerique(annonce.getEchelleRente())) {
            annonce.ajouterErreur(new AnnonceErreur("echelleRente", annonce.getEchelleRente(),
                "ERREUR_ECHELLERENTE_INVALIDE", new Exception()));
            return annonce;
        }

        if (!Convertisseur.estNumerique(annonce.getRevenuAnnuelMoyen())) {
            annonce.ajouterErreur(new AnnonceErreur("revenuAnnuelMoyen", annonce.getRevenuAnnuelMoyen(),
                "ERREUR_REVENUANNUELMOYEN_INVALIDE", new Exception()));
            return annonce;
        }

        BigDecimal facteurEchelle = calculFacteurEchelle(Convertisseur.enNumerique(annonce.getEchelleRente()));
        BigDecimal montantBase = calculMontantBase(Convertisseur.enNumeriqueLong(annonce.getRevenuAnnuelMoyen()),
            montantDeBase);

        BigDecimal montantRenteEntiere = facteurEchelle.multiply(facteurPrestation).multiply(montantBase)
            .setScale(6, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_DOWN);
        BigDecimal montantMaximum = facteurEchelle.multiply(new BigDecimal(2 * montantDeBase));

        if (montantRenteEntiere.compareTo(montantMaximum) > 0) {
            montantRenteEntiere = montantMaximum;
        }

        montantPrestation = calculMontantPrestation(montantRenteEntiere, fractionRente);

        return annonce;
    }

    /**
     * Rente extraordinaire ou allocation : facteur de prestation x montant de base, double pour une
     * allocation a domicile, moitie pour une allocation de l'AI.
     */
    protected AnnonceAbstraite calculMontantRenteMinimum(AnnonceAbstraite annonce) throws InfrastructureException {
        montantPrestation = calculMontantPrestation(
            facteurPrestation.multiply(calculMontantBaseMinimum(annonce.getGenrePrestation(), montantDeBase)),
            fractionRente);

        return annonce;
    }

    /**
     * @param genrePrestation
     *            Le genre de prestation.
     * @param montantDeBase
     *            Le montant de base de l'annee.
     * @return Le montant de base, double pour une allocation a domicile, moitie pour une allocation
     *         de l'AI.
     * @throws InfrastructureException
     *             Si les listes de codes ne peuvent etre lues.
     */
    public static BigDecimal calculMontantBaseMinimum(String genrePrestation, int montantDeBase)
        throws InfrastructureException {
        BigDecimal montantBase = new BigDecimal(montantDeBase);

        if (ListeAllocationImpotenceDomicile.getInstance().existe(genrePrestation)) {
            montantBase = montantBase.multiply(new BigDecimal(2));
        } else if (ListeAllocationImpotenceAI.getInstance().existe(genrePrestation)) {
            montantBase = montantBase.multiply(new BigDecimal("0.5"));
        }

        return montantBase;
    }

    /**
     * Invalidite precoce (echelle 44 pour une rente ordinaire) : la rente vaut au moins les quatre
     * tiers du montant de base (multiplie par le facteur de prestation s'il est inferieur a 1),
     * fraction appliquee.
     */
    protected AnnonceAbstraite calculMontantInvaliditePrecoce(AnnonceAbstraite annonce) throws InfrastructureException {
        if (!annonce.getInvaliditePrecoce().equals("1")
            || ListeAllocationImpotence2014.getInstance().existe(annonce.getGenrePrestation())
            || (renteOrdinaire && !annonce.getEchelleRente().equals("44"))) {
            return annonce;
        }

        BigDecimal facteur = facteurPrestation.compareTo(BigDecimal.ONE) < 0 ? facteurPrestation : BigDecimal.ONE;
        BigDecimal minimum = facteur.multiply(new BigDecimal(montantDeBase * 4)).divide(new BigDecimal(3), 4,
            BigDecimal.ROUND_HALF_UP);

        montantPrestation = Math.max(montantPrestation, calculMontantPrestation(minimum, fractionRente));

        return annonce;
    }

    /**
     * @param fraction
     *            Le code de la fraction de rente.
     * @return La fraction : 1 pour le code 1, 0.50 pour 2, 0.75 pour 3, 0.25 pour 4, 0 sinon.
     */
    public static BigDecimal getFraction(String fraction) {
        String[] fractions = {"0", "1.0", "0.50", "0.75", "0.25"};
        int code = Convertisseur.estNumerique(fraction) ? Convertisseur.enNumerique(fraction) : 0;

        return new BigDecimal(code >= 1 && code <= 4 ? fractions[code] : "0");
    }

    /**
     * Montant de base determinant selon le revenu annuel moyen, en quatre tranches du montant de
     * base B : jusqu'a 12 B il vaut B ; jusqu'a 36 B 0.74 B + 13/600 du revenu ; en dessous de 72 B
     * 1.04 B + 8/600 du revenu ; au-dela 2 B. Les tranches se rejoignent a leurs limites. Tronque a
     * une decimale.
     * 
     * @param revenuAnnuelMoyen
     *            Le revenu annuel moyen.
     * @param montantDeBase
     *            Le montant de base de l'annee.
     * @return Le montant de base determinant.
     */
    public static BigDecimal calculMontantBase(long revenuAnnuelMoyen, int montantDeBase) {
        BigDecimal base = new BigDecimal(montantDeBase);
        BigDecimal revenu = new BigDecimal(revenuAnnuelMoyen);

        if (revenuAnnuelMoyen <= 12L * montantDeBase) {
            return base.setScale(1);
        }

        if (revenuAnnuelMoyen <= 36L * montantDeBase) {
            return base.multiply(new BigDecimal("0.74"))
                .add(new BigDecimal("13").multiply(revenu).divide(new BigDecimal(600), 10, BigDecimal.ROUND_DOWN))
                .setScale(1, BigDecimal.ROUND_DOWN);
        }

        if (revenuAnnuelMoyen < 72L * montantDeBase) {
            return base.multiply(new BigDecimal("1.04"))
                .add(new BigDecimal("8").multiply(revenu).divide(new BigDecimal(600), 10, BigDecimal.ROUND_DOWN))
                .setScale(1, BigDecimal.ROUND_DOWN);
        }

        return base.multiply(new BigDecimal("2")).setScale(1);
    }

    /**
     * @param echelleRente
     *            L'echelle de rente, de 1 a 44.
     * @return Le facteur d'echelle : l'echelle sur 44, a quatre decimales.
     */
    public static BigDecimal calculFacteurEchelle(int echelleRente) {
        return new BigDecimal(echelleRente).divide(new BigDecimal("44"), 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * @param montantRenteEntiere
     *            Le montant de la rente entiere.
     * @param fractionRente
     *            La fraction de rente (1, 0.75, 0.5 ou 0.25).
     * @return La rente entiere arrondie au franc, multipliee par la fraction ; un reste d'au moins
     *         0.1 arrondit au franc superieur.
     */
    public static int calculMontantPrestation(BigDecimal montantRenteEntiere, BigDecimal fractionRente) {
        int montant = montantRenteEntiere.add(new BigDecimal("0.5")).intValue();

        return new BigDecimal(montant).multiply(fractionRente).add(new BigDecimal("0.9")).intValue();
    }
}
