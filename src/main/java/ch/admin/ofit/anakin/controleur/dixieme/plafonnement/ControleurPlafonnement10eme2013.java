package ch.admin.ofit.anakin.controleur.dixieme.plafonnement;

import ch.admin.ofit.anakin.code.ListeRenteExtraordinaire;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRenteInvalidite2008;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2014;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import java.math.BigDecimal;

/**
 * Controle du plafonnement des deux rentes individuelles d'un couple avec le montant de base de
 * l'ancienne annee. Les rentes avant plafonnement sont celles que donne ControleurMontant10eme2014 ;
 * la limite vaut trois montants de base multiplies par le facteur de l'echelle ponderee et par la
 * plus grande fraction. Quand les deux rentes la depassent, chacune est plafonnee a sa part de la
 * limite (montantPlafonne), sinon montantPlafonne vaut "0". Les montants annonces sont ensuite
 * compares aux montants attendus. Les erreurs portent sur les champs parametre, condition,
 * fraction, casspeciaux, montant et autre.
 */
public class ControleurPlafonnement10eme2013 extends ControleurMultiple {

    /**
     * Vrai : les erreurs trouvees sont positionnees sur les annonces ; faux : seul montantPlafonne
     * est calcule.
     */
    private static boolean estEnErreurNormal = true;

    private int montantDeBase = 0;

    private final int[] montantRente = new int[2];

    private final int[] montantPlafonne = new int[2];

    private final BigDecimal[] fractionRente = new BigDecimal[2];

    /**
     * Constructeur.
     */
    public ControleurPlafonnement10eme2013() {
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    /**
     * @param erreurNormal
     *            Vrai pour positionner les erreurs trouvees, faux pour ne calculer que les montants
     *            plafonnes.
     */
    public static void setEstEnErreurNormal(boolean erreurNormal) {
        estEnErreurNormal = erreurNormal;
    }

    /**
     * @param annonces
     *            Les deux annonces (Annonce10eme) du couple.
     * @return Les memes annonces, avec leur montant plafonne et leurs erreurs.
     */
    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        Annonce10eme[] couple = {(Annonce10eme) annonces[0], (Annonce10eme) annonces[1]};

        try {
            controleParametres(couple);
        } catch (InfrastructureException e) {
            for (Annonce10eme annonce : couple) {
                ajouterErreur(annonce, "parametre", String.valueOf(e.getMessage()), e);
            }
        } catch (RuntimeException e) {
            for (Annonce10eme annonce : couple) {
                ajouterErreur(annonce, "autre", String.valueOf(e.getMessage()), e);
            }
        }

        return annonces;
    }

    /**
     * Montant de base de l'ancienne annee.
     */
    protected void controleParametres(Annonce10eme[] couple) throws InfrastructureException {
        montantDeBase = Convertisseur.enNumerique(Environnement.getInstance().getMontantBaseN(
            Convertisseur.enNumerique(Environnement.getInstance().getAnneeA())));

        controleCondition(couple);
    }

    /**
     * Le plafonnement concerne deux rentes individuelles.
     */
    protected void controleCondition(Annonce10eme[] couple) throws InfrastructureException {
        boolean individuelles = true;

        for (Annonce10eme annonce : couple) {
            individuelles &= ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation());
        }

        if (!individuelles) {
            for (Annonce10eme annonce : couple) {
                ajouterErreur(annonce, "condition", annonce.getGenrePrestation(), null);
            }
            return;
        }

        calculRentes(couple);
    }

    /**
     * Rente de chaque annonce avant plafonnement, calculee sur une copie.
     */
    protected void calculRentes(Annonce10eme[] couple) throws InfrastructureException {
        boolean calculables = true;

        for (int i = 0; i < 2; i++) {
            Annonce10eme copie = (Annonce10eme) new ControleurMontant10eme2014(null).controle(new Annonce10eme(couple[i]));

            if (!copie.getErreur().isEmpty() || !Convertisseur.estNumerique(copie.getMontantCalcule())) {
                ajouterErreur(couple[i], "parametre", couple[i].getEchelleRente() + " " + couple[i].getRevenuAnnuelMoyen(),
                    null);
                calculables = false;
                continue;
            }

            montantRente[i] = Convertisseur.enNumerique(copie.getMontantCalcule());
            fractionRente[i] = ControleurMontant10eme2014.getFraction(copie.getFractionRente());
        }

        if (calculables) {
            controleFraction(couple);
        }
    }

    /**
     * Une rente d'invalidite exige un degre d'invalidite qui donne une fraction.
     */
    protected void controleFraction(Annonce10eme[] couple) throws InfrastructureException {
        boolean valables = true;

        for (int i = 0; i < 2; i++) {
            if (ListeRenteInvalidite2008.getInstance().existe(couple[i].getGenrePrestation())
                && fractionRente[i].signum() == 0) {
                ajouterErreur(couple[i], "fraction", couple[i].getDegreInvalidite(), null);
                valables = false;
            }
        }

        if (valables) {
            calculPlafonnement(couple);
        }
    }

    /**
     * Echelle ponderee : (2 x la plus haute + la plus basse) / 3, arrondie a l'unite superieure ;
     * une rente extraordinaire compte pour l'echelle 44. Limite : 3 x montant de base x facteur
     * d'echelle ponderee, x la plus grande fraction.
     */
    protected void calculPlafonnement(Annonce10eme[] couple) throws InfrastructureException {
        int echelle1 = getEchelle(couple[0]);
        int echelle2 = getEchelle(couple[1]);
        int echellePonderee = (int) ((2 * Math.max(echelle1, echelle2) + Math.min(echelle1, echelle2)) / 3.0 + 0.9);

        int limite = (int) (3.0 * montantDeBase * ControleurMontant10eme2014.calculFacteurEchelle(echellePonderee)
            .doubleValue() + 0.5);
        limite = (int) (limite * fractionRente[0].max(fractionRente[1]).doubleValue() + 0.9);

        int somme = montantRente[0] + montantRente[1];

        for (int i = 0; i < 2; i++) {
            montantPlafonne[i] = somme > limite ? (int) ((double) montantRente[i] * limite / somme + 0.5) : 0;
            couple[i].setMontantPlafonne(Integer.toString(montantPlafonne[i]));
        }

        controleCasSpeciaux(couple);
    }

    /**
     * Le cas special 05 accompagne le plafonnement, et lui seul.
     */
    protected void controleCasSpeciaux(Annonce10eme[] couple) throws InfrastructureException {
        for (int i = 0; i < 2; i++) {
            if (couple[i].existeCasSpecial(5) != (montantPlafonne[i] > 0)) {
                ajouterErreur(couple[i], "casspeciaux", couple[i].getCasSpeciaux(), null);
            }
        }

        controleMontant(couple);
    }

    /**
     * Montant attendu : montant plafonne (ou rente), plus le supplement d'ajournement, moins la
     * reduction pour anticipation, moins la reduction en pour-cent du cas special 01.
     */
    protected void controleMontant(Annonce10eme[] couple) {
        for (int i = 0; i < 2; i++) {
            int montant = montantPlafonne[i] > 0 ? montantPlafonne[i] : montantRente[i];

            if (Convertisseur.estNumerique(couple[i].getSupplementAjournement())) {
                montant += Convertisseur.enNumerique(couple[i].getSupplementAjournement());
            }

            if (Convertisseur.estNumerique(couple[i].getReductionAnticipation())) {
                montant -= Convertisseur.enNumerique(couple[i].getReductionAnticipation());
            }

            if (couple[i].existeCasSpecial(1)) {
                montant = (int) (montant * (100.0 - Convertisseur.enNumerique(couple[i].getReduction())) / 100.0 + 0.5);
            }

            if (Convertisseur.enNumerique(couple[i].getMontantPrestation()) != montant) {
                ajouterErreur(couple[i], "montant", couple[i].getMontantPrestation(), null);
            }
        }
    }

    private int getEchelle(Annonce10eme annonce) throws InfrastructureException {
        if (ListeRenteExtraordinaire.getInstance().existe(annonce.getGenrePrestation())) {
            return 44;
        }

        return Convertisseur.enNumerique(annonce.getEchelleRente());
    }

    private void ajouterErreur(Annonce10eme annonce, String champ, String valeur, Exception cause) {
        if (estEnErreurNormal) {
            annonce.ajouterErreur(new AnnonceErreur(champ, valeur, "ERREUR_" + champ.toUpperCase() + "_INVALIDE",
                new Exception(cause)));
        }
    }
}
