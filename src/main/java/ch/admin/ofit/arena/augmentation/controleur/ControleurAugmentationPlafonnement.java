package ch.admin.ofit.arena.augmentation.controleur;

import ch.admin.ofit.anakin.code.ListeRenteExtraordinaire;
import ch.admin.ofit.anakin.commum.Environnement;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.plafonnement.ControleurPlafonnement10eme2013;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;
import ch.admin.ofit.arena.augmentation.controleur.dixieme.ControleurAugmentationCalculPlafonnement;

import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Calcule le plafonnement de la prestation calculée par le controleur de
 * calcul du 10ème. Auparavant le controle génére une table de commentaires de
 * calcul puis lance tour à tour les controles de calcul de l'ancien
 * plafonnement, de calcul du nouveau plafonnement, enfin update la table de
 * commentaires
 * 
 */
public class ControleurAugmentationPlafonnement extends ControleurMultiple {

    /**
     * 1 when the annuity of the annonce is listed in ListeRenteExtraordinaire, else 0; recomputed
     * for each pair by controleRenteExtraordinaire.
     */
    int indicePrestation1 = 0;
    int indicePrestation2 = 0;
    /**
     * True only when the old capping in controleSub50 gave numeric capped amounts for both
     * annonces; it gates controleSub70.
     */
    boolean estCalculable = false;
    // un indicateur par lettre de code commentaire (index 0 = 'A')
    private final boolean[] commentairesAnnonce1 = new boolean[] { false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false, false, false };
    /**
     * Same layout for annonce 2. The letters read by this class are G at 6, H at 7, L at 11, M at
     * 12 and N at 13.
     */
    private final boolean[] commentairesAnnonce2 = new boolean[] { false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false,
            false, false, false, false, false };
    /**
     * Reset at the start of controle and set by controleSub60 when the old-capping check reports
     * an error; it only changes how controle logs the codes.
     */
    private boolean existeErreurAncienPlaf = false;
    private static Logger logger = Logger
            .getLogger(ControleurAugmentationPlafonnement.class.getName());

    /**
     * constructeur de base
     */
    public ControleurAugmentationPlafonnement() {

        // This is the parent's setup; the no-argument initialise of this class only clears the
        // flag tables.
        super.initialise(logger);

        setVersion("1.0");
        setBuild("1");
        setAuteur("MARTIN Paul (EQUIPE)");

        genererEnTete();

    }

    /**
     * déclencheur du run
     * 
     *
     * 
     * 
     * @param annonces
     * @return
     */
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {

        existeErreurAncienPlaf = false;

        // Only a pair is handled: any other length returns null without touching the annonces or
        // the flag tables. The array passed must have Annonce10eme[] as its runtime type, because
        // the casts below apply to the array itself.
        if (annonces.length != 2) {

            return null;

        }

        // The flag tables and indices are instance state reused across calls, so they are cleared
        // for each pair, and one instance handles one pair at a time. estCalculable is not cleared
        // here; it is set only when controleSub50 runs.
        initialise();

        logger.info(Environnement.getInstance()
                .getEntreeMessage("TRACE_LIGNE_VIDE"));
        logger.info(Environnement.getInstance().getEntreeMessage(
                "TRACE_SEPARATEUR_ANNONCE"));

        // initialisation [tables de commentaires et contrôles spécifiques]
        annonces = controleMiseEnTable((Annonce10eme[]) annonces);

        // Several exits of the chain return without positioning codes (non-numeric second NAVS,
        // two extraordinary annuities, a failed lookup), so this call writes the flags on every
        // path that gets here.
        annonces = positionnerCodesCommentaires((Annonce10eme[]) annonces);

        // After an old-capping error only the code lines are logged; otherwise a separator block
        // with both NAVS precedes them, and only when at least one annonce carries a code.
        if (existeErreurAncienPlaf == true) {

            if (!annonces[0].getCodesCommentaires().trim().equals("")) {
                // message d'erreur dans log global
                logger.warn("--> Annonce 1  - Code(s) commentaire(s)  ["
                        + annonces[0].getCodesCommentaires()
                        + "] positionné(s).");
            }

            if (!annonces[1].getCodesCommentaires().trim().equals("")) {

                // message d'erreur dans log global
                logger.warn("--> Annonce 2 - Code(s) commentaire(s) ["
                        + annonces[1].getCodesCommentaires()
                        + "] positionné(s).");
            }

        } else {

            if (!annonces[0].getCodesCommentaires().trim().equals("")
                    || !annonces[1].getCodesCommentaires().trim().equals("")) {

                // message d'erreur dans log global

                logger.warn(Environnement.getInstance().getEntreeMessage(
                        "TRACE_LIGNE_VIDE"));
                logger.warn(Environnement.getInstance().getEntreeMessage(
                        "TRACE_SEPARATEUR_ANNONCE"));
                logger.warn("Contrôle du lot d'annonces dont le NAVS de la prestation 1 est ["
                        + annonces[0].getNumeroAVS()
                        + "] et le navs de la prestation 2 est ["
                        + annonces[1].getNumeroAVS() + "]. ");

                logger.warn(Environnement.getInstance().getEntreeMessage(
                        "TRACE_SEPARATEUR"));

                if (!annonces[0].getCodesCommentaires().trim().equals("")) {
                    // message d'erreur dans log global
                    logger.warn("--> Annonce 1 - Code(s) commentaire(s)  ["
                            + annonces[0].getCodesCommentaires()
                            + "] positionné(s).");
                }

                if (!annonces[1].getCodesCommentaires().trim().equals("")) {

                    // message d'erreur dans log global
                    logger.warn("--> Annonce 2 - Code(s) commentaire(s) ["
                            + annonces[1].getCodesCommentaires()
                            + "] positionné(s).");
                }
            }

        }

        return annonces;

    }

    /**
     * on repart d'une ardoise propre
     */
    protected void initialise() {

        // Only indexes 0 to 25, 'A' to 'Z', are cleared.
        for (int i = 0; i < 26; i++) {

            commentairesAnnonce1[i] = false;
            commentairesAnnonce2[i] = false;

        }

    }

    /**
     * conversion de la table des codes commentaires d'entrée en table interne
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleMiseEnTable(Annonce10eme[] annonces) {

        int position = 0;

        for (int j = 0; j < 2; j++) {

            for (int i = 1; i < 11; i++) {

                // Slots 1 to 10 are read and blank slots are skipped. Only the first character
                // counts, so "GX" sets G. 'N' - 'A' gives 13; a first character below 'A' or
                // beyond the table, such as a lowercase letter, gives an index out of range and
                // throws ArrayIndexOutOfBoundsException.
                if (annonces[j].getCodeCommentaire(i).trim().length() != 0) {

                    // affectation du commentaire correspondant au code le
                    // l'annonce considérée
                    position = annonces[j].getCodeCommentaire(i).charAt(0)
                            - (int) 'A';

                    if (j == 0) {

                        commentairesAnnonce1[position] = true;

                    } else {

                        commentairesAnnonce2[position] = true;

                    }

                }

            }

        }

        return controleTableOccurance(annonces);

    }

    /**
     * contrôles spécifiques aux tables de commentaires
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleTableOccurance(Annonce10eme[] annonces) {

        // Le numéro du 2ème assuré n'est pas numérique
        if (!Convertisseur.estNumerique(annonces[1].getNumeroAVS())) {

            // With a non-numeric second NAVS no capping runs; at most N is flagged on annonce 1,
            // and controle positions the codes afterwards.
            return controleSub30(annonces);

        } else {

            return controleRenteExtraordinaire(annonces);

        }

    }

    /**
     * contrôle des rentes extraodinaires
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleRenteExtraordinaire(
            Annonce10eme[] annonces) {

        indicePrestation1 = 0;
        indicePrestation2 = 0;
        // la prestation 1 est-elle extraordinaire
        try {

            if (ListeRenteExtraordinaire.getInstance().existe(
                    annonces[0].getGenrePrestation())) {

                indicePrestation1 = 1;

            }

        } catch (InfrastructureException e) {

            // The lookup failure is recorded on annonce 1 and the chain stops, so neither annonce
            // is capped.
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));

            annonces[0].ajouterErreur(erreur);

            return annonces;

        }

        // la prestation 2 est-elle extraordinaire
        try {

            if (ListeRenteExtraordinaire.getInstance().existe(
                    annonces[1].getGenrePrestation())) {

                indicePrestation2 = 1;

            }

        } catch (InfrastructureException e) {

            // The first lookup succeeded; the failure is recorded on annonce 2 and the chain stops
            // without capping.
            AnnonceErreur erreur = new AnnonceErreur(new Exception(e));

            annonces[1].ajouterErreur(erreur);

            return annonces;

        }

        // With no or one extraordinary annuity the capping goes on; with exactly one,
        // controleSub70 gives that annonce a capped amount of "0". Two extraordinary annuities
        // stop here without any capping.
        if (indicePrestation1 + indicePrestation2 == 0) {

            // aucune des 2 prestations n'est extraordinaire
            return controleIncalculableSelonCommentaire(annonces);

        } else if (indicePrestation1 + indicePrestation2 == 2) {

            // 2 prestations extraordinaires
            return annonces;

        } else {

            return controleIncalculableSelonCommentaire(annonces);

        }

    }

    /**
     * en fonction des commentaires rencontrés, on lance l'ancien calcul de
     * plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleIncalculableSelonCommentaire(
            Annonce10eme[] annonces) {

        // certains commentaires rendent la prestation incalculable
        annonces = controleSub40(annonces);

        // Only the N of annonce 1 decides; an N present only on annonce 2 from the input does not
        // stop the calculation. controleSub40 sets both together.
        if (commentairesAnnonce1[13] != false) {

            // et je n'ai plus qu'à repositionner les codes commentaires crées
            // en plus si besoin
            return positionnerCodesCommentaires(annonces);

        } else {

            // je lance l'ancien calcul avec les codes cas spéciaux de la
            // prestation antérieure
            return executeCalculAncienPlafonnement(annonces);

        }

    }

    /**
     * calcul de l'ancien plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] executeCalculAncienPlafonnement(
            Annonce10eme[] annonces) {

        // j'initisalise les données en input du calcul abrégé
        annonces = controleSub50(annonces);

        return controleAncienPlafonnement(annonces);

    }

    /**
     * Je lance le contrôleur de l'ancien plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleAncienPlafonnement(
            Annonce10eme[] annonces) {

        annonces = controleSub60(annonces);

        // estCalculable was fixed by controleSub50 before controleSub60 runs, so an old-capping
        // error found there adds N and switches the logging in controle, but does not skip the new
        // calculation in controleSub70.
        return executeCalculNouveauPlafonnement(annonces);

    }

    /**
     * calcul du nouveau plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] executeCalculNouveauPlafonnement(
            Annonce10eme[] annonces) {

        // False when the old capping gave a non-numeric amount for either annonce; the annonces
        // then keep their amounts and only the codes are repositioned.
        if (estCalculable) {

            annonces = controleSub70(annonces);

        }

        return controleRepositionneTable(annonces);

    }

    /**
     * repositionne les codes commentaires à la fin du contrôle
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleRepositionneTable(Annonce10eme[] annonces) {

        return positionnerCodesCommentaires(annonces);

    }

    /**
     * contrôle du navs du 2ème assuré
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub30(Annonce10eme[] annonces) {

        // si l'ancien cas spécial 05 existe, la prestation 1 reçoit le
        // commentaire N
        if (annonces[0].existeAncienCasSpecial("05")) {

            commentairesAnnonce1[13] = true;

        }

        return annonces;

    }

    /**
     * test de carence
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub40(Annonce10eme[] annonces) {

        // un commentaire G, H, L ou M sur l'une des annonces entraîne le
        // commentaire N sur les 2 annonces

        if (commentairesAnnonce1[6] || commentairesAnnonce2[6]
                || commentairesAnnonce1[7] || commentairesAnnonce2[7]
                || commentairesAnnonce1[11] || commentairesAnnonce2[11]
                || commentairesAnnonce1[12] || commentairesAnnonce2[12]) {

            commentairesAnnonce1[13] = true;
            commentairesAnnonce2[13] = true;

        }

        return annonces;

    }

    /**
     * préparation du calcul de plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub50(Annonce10eme[] annonces) {

        // je dois rajouter le cas spécial 05 et certains anciens cas spéciaux

        Annonce10eme[] annoncesPourVerification = controleSub51(annonces);

        // je lance le calcul avec l'ancien calcul

        /* Appel du Contrôleur de Plafonnement */

        ControleurPlafonnement10eme2013 controleurPlaf = new ControleurPlafonnement10eme2013();

        // Called on the class, not on controleurPlaf, so the setting is not tied to this instance;
        // controleSub60 does not set it again.
        ControleurPlafonnement10eme2013.setEstEnErreurNormal(true);

        annoncesPourVerification = (Annonce10eme[]) controleurPlaf
                .controle(annoncesPourVerification);

        // Both amounts must be numeric; if either is not, neither old capped amount is updated and
        // the new calculation is skipped.
        if (Convertisseur.estNumerique(annoncesPourVerification[0]
                .getMontantPlafonne())
                && Convertisseur.estNumerique(annoncesPourVerification[1]
                        .getMontantPlafonne())) {

            // je stocke les montants plafonnés calculés comme anciens
            // montants plafonnés
            estCalculable = true;

            // Padded to 5 characters: "123" becomes "00123". leftPad never truncates, so a longer
            // amount is kept whole.
            annonces[0].setAncienMontantPlafonne(StringUtils.leftPad(
                    annoncesPourVerification[0].getMontantPlafonne(), 5, '0'));
            annonces[1].setAncienMontantPlafonne(StringUtils.leftPad(
                    annoncesPourVerification[1].getMontantPlafonne(), 5, '0'));

        } else {

            estCalculable = false;

        }

        return annonces;

    }

    /**
     * préparation des annonces pour le calcul de l'ancien plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub51(Annonce10eme[] annonces) {

        int indexCasSpeciaux = 1;

        // Extraction des infos servant au calcul de l'ancien plafonnement

        Annonce10eme[] annoncesPourVerification = new Annonce10eme[2];

        for (int i = 0; i < 2; i++) {

            annoncesPourVerification[i] = new Annonce10eme();
            // info 01
            annoncesPourVerification[i].setGenrePrestation(annonces[i]
                    .getGenrePrestation());
            annoncesPourVerification[i].setNumeroAVS(annonces[i]
                    .getNumeroAVS());
            annoncesPourVerification[i]
                    .setNumeroAVSComplementaire1(annonces[i]
                            .getNumeroAVSComplementaire1());
            annoncesPourVerification[i]
                    .setNumeroAVSComplementaire2(annonces[i]
                            .getNumeroAVSComplementaire2());
            annoncesPourVerification[i].setEtatCivil(annonces[i]
                    .getEtatCivil());

            // info 02
            annoncesPourVerification[i]
                    .setEchelleRente(annonces[i].getEchelleRente());
            // The old average income is used here, as the copy reproduces the old capping.
            annoncesPourVerification[i].setRevenuAnnuelMoyen(annonces[i]
                    .getAncienRevenuAnnuelMoyen());
            // info 03

            annoncesPourVerification[i].setDegreInvalidite(annonces[i]
                    .getDegreInvalidite());
            annoncesPourVerification[i].setInvaliditePrecoce(annonces[i]
                    .getInvaliditePrecoce());

            annoncesPourVerification[i].setMontantPrestation(annonces[i]
                    .getAncienMontantPrestation());

            //
            // cas spéciaux
            // je rajoute le 05 ainsi que certains anciens cas spéciaux
            //

            indexCasSpeciaux = 1;

            // 05 always takes slot 1; old codes found among 21, 22, 29, 30, 34, 37, 38, 39 and 83
            // follow from slot 2 in that fixed order, whatever their old slot. Example: old codes
            // 38 and 21 give 05, 21, 38. A code present twice in the old slots is added once.
            annoncesPourVerification[i].setCasSpecial("05", indexCasSpeciaux);
            // code 21

            if (existeAncienCasSpecial(annonces[i], "21")) {

                annoncesPourVerification[i].setCasSpecial("21",
                        ++indexCasSpeciaux);

            }
            // code 22

            if (existeAncienCasSpecial(annonces[i], "22")) {

                annoncesPourVerification[i].setCasSpecial("22",
                        ++indexCasSpeciaux);

            }
            // code 29

            if (existeAncienCasSpecial(annonces[i], "29")) {

                annoncesPourVerification[i].setCasSpecial("29",
                        ++indexCasSpeciaux);

            }
            // code 30

            if (existeAncienCasSpecial(annonces[i], "30")) {

                annoncesPourVerification[i].setCasSpecial("30",
                        ++indexCasSpeciaux);

            }
            // code 34

            if (existeAncienCasSpecial(annonces[i], "34")) {

                annoncesPourVerification[i].setCasSpecial("34",
                        ++indexCasSpeciaux);

            }
            // code 37

            if (existeAncienCasSpecial(annonces[i], "37")) {

                annoncesPourVerification[i].setCasSpecial("37",
                        ++indexCasSpeciaux);

            }
            // code 38

            if (existeAncienCasSpecial(annonces[i], "38")) {

                annoncesPourVerification[i].setCasSpecial("38",
                        ++indexCasSpeciaux);

            }
            // code 39

            if (existeAncienCasSpecial(annonces[i], "39")) {

                annoncesPourVerification[i].setCasSpecial("39",
                        ++indexCasSpeciaux);

            }
            // code 83

            if (existeAncienCasSpecial(annonces[i], "83")) {

                annoncesPourVerification[i].setCasSpecial("83",
                        ++indexCasSpeciaux);

            }

            // An annonce with neither old average income nor scale is treated as a recouvreur on
            // the copy only: genres 70, 74 and 75 become 50, 54 and 55 with zero income and scale
            // 44. Other genres keep the empty values. Values are not trimmed, so blanks do not
            // count as empty.
            if (annonces[i].getAncienRevenuAnnuelMoyen().length() == 0
                    && annonces[i].getEchelleRente().length() == 0) {

                // bon c'est un recouvreur je l'envoie donc sur les
                // ridicules échelons 44
                if (annonces[i].getGenrePrestation().equals("70")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("50");

                } else if (annonces[i].getGenrePrestation().equals("74")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("54");

                } else if (annonces[i].getGenrePrestation().equals("75")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("55");

                }

            }

        }

        return annoncesPourVerification;

    }

    /**
     * Contrôle de l'ancien plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub60(Annonce10eme[] annonces) {

        ControleurPlafonnement10eme2013 controleurPlaf = new ControleurPlafonnement10eme2013();

        Annonce10eme[] annoncesPourVerification = controleSub61(annonces);

        /* Appel du Contrôleur de Plafonnement */
        annoncesPourVerification = (Annonce10eme[]) controleurPlaf
                .controle(annoncesPourVerification);

        // Any montant, fraction, condition, casspeciaux or autre error on the first copy sets N on
        // both annonces and marks the old-capping error, except when the original annonce 1 has
        // record code "23". Only these flags are used; the rechecked copies are discarded and the
        // original array is returned.
        if ((annoncesPourVerification[0].extraireErreur("montant") != null
                || annoncesPourVerification[0].extraireErreur("fraction") != null
                || annoncesPourVerification[0].extraireErreur("condition") != null
                || annoncesPourVerification[0]
                        .extraireErreur("casspeciaux") != null || annoncesPourVerification[0]
                .extraireErreur("autre") != null)
                && !annonces[0].getCodeRecord().equals("23")) {

            existeErreurAncienPlaf = true;
            commentairesAnnonce1[13] = true;
            commentairesAnnonce2[13] = true;

        }

        // Same rule for the second copy, where the "23" exception looks at the record code of
        // annonce 2.
        if ((annoncesPourVerification[1].extraireErreur("montant") != null
                || annoncesPourVerification[1].extraireErreur("fraction") != null
                || annoncesPourVerification[1].extraireErreur("condition") != null
                || annoncesPourVerification[1]
                        .extraireErreur("casspeciaux") != null || annoncesPourVerification[1]
                .extraireErreur("autre") != null)
                && !annonces[1].getCodeRecord().equals("23")) {

            existeErreurAncienPlaf = true;
            commentairesAnnonce1[13] = true;
            commentairesAnnonce2[13] = true;

        }

        // A parametre error sets N on both annonces whatever the record code, unlike the
        // categories checked above.
        if (annoncesPourVerification[0].extraireErreur("parametre") != null) {

            existeErreurAncienPlaf = true;
            commentairesAnnonce1[13] = true;
            commentairesAnnonce2[13] = true;

        }

        if (annoncesPourVerification[1].extraireErreur("parametre") != null) {

            existeErreurAncienPlaf = true;
            commentairesAnnonce1[13] = true;
            commentairesAnnonce2[13] = true;

        }

        return annonces;

    }

    /**
     * préparation des annonces pour le contrôle de l'ancien plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub61(Annonce10eme[] annonces) {

        // Extraction des infos servant au calcul de l'ancien plafonnement
        // dans 2 nouvelles instances de Annonce10eme
        Annonce10eme[] annoncesPourVerification = new Annonce10eme[2];

        for (int i = 0; i < 2; i++) {

            annoncesPourVerification[i] = new Annonce10eme();
            // info 01
            annoncesPourVerification[i].setGenrePrestation(annonces[i]
                    .getGenrePrestation());
            annoncesPourVerification[i].setNumeroAVS(annonces[i]
                    .getNumeroAVS());
            annoncesPourVerification[i]
                    .setNumeroAVSComplementaire1(annonces[i]
                            .getNumeroAVSComplementaire1());
            annoncesPourVerification[i]
                    .setNumeroAVSComplementaire2(annonces[i]
                            .getNumeroAVSComplementaire2());
            annoncesPourVerification[i].setEtatCivil(annonces[i]
                    .getEtatCivil());

            // info 02
            annoncesPourVerification[i]
                    .setEchelleRente(annonces[i].getEchelleRente());
            annoncesPourVerification[i].setRevenuAnnuelMoyen(annonces[i]
                    .getAncienRevenuAnnuelMoyen());

            // info 03
            annoncesPourVerification[i].setDegreInvalidite(annonces[i]
                    .getDegreInvalidite());
            annoncesPourVerification[i].setInvaliditePrecoce(annonces[i]
                    .getInvaliditePrecoce());
            // Unlike controleSub51, this copy carries the old deferral supplement, the old
            // anticipation reduction and the reduction, and keeps the five old special cases as
            // they are without adding 05.
            annoncesPourVerification[i].setSupplementAjournement(annonces[i]
                    .getAncienSupplementAjournement());

            annoncesPourVerification[i].setReductionAnticipation(annonces[i]
                    .getAncienneReductionAnticipation());
            annoncesPourVerification[i].setMontantPrestation(annonces[i]
                    .getAncienMontantPrestation());

            // cas spéciaux
            for (int j = 1; j < 6; j++) {

                // cas spéciaux de départ
                annoncesPourVerification[i].setCasSpecial(
                        annonces[i].getAncienCasSpecial(j), j);

            }

            // info 04
            annoncesPourVerification[i].setReduction(annonces[i]
                    .getReduction());

            // Same recouvreur mapping as in controleSub51, again applied only to the copy.
            if (annonces[i].getAncienRevenuAnnuelMoyen()
                    .equals("")
                    && annonces[i].getEchelleRente().equals("")) {

                // bon c'est un recouvreur je l'envoie donc sur les ridicules
                // échelons 44
                if (annonces[i].getGenrePrestation().equals("70")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("50");

                } else if (annonces[i].getGenrePrestation().equals("74")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("54");

                } else if (annonces[i].getGenrePrestation().equals("75")) {

                    // je déclare un recouvreur
                    annoncesPourVerification[i]
                            .setRevenuAnnuelMoyen("00000000");
                    annoncesPourVerification[i].setEchelleRente("44");
                    annoncesPourVerification[i].setGenrePrestation("55");

                }

            }

        }

        return annoncesPourVerification;

    }

    /**
     * Calcul du nouveau plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub70(Annonce10eme[] annonces) {

        ControleurAugmentationCalculPlafonnement controleur = new ControleurAugmentationCalculPlafonnement(
                logger);

        Annonce10eme[] annoncesPourCalcul = controleSub71(annonces);

        annoncesPourCalcul = (Annonce10eme[]) controleur
                .controle(annoncesPourCalcul);

        // je replace les résultats dans la table originale

        if (indicePrestation1 == 1) {

            // An extraordinary annuity only gets "0" as capped amount; its amount, anticipation
            // reduction and special cases stay as they were.
            annonces[0].setMontantPlafonne("0");

        } else {

            // For an ordinary annuity the amount, anticipation reduction, the five special cases
            // and the capped amount come from the calculation result.
            annonces[0].setMontantPrestation(annoncesPourCalcul[0]
                    .getMontantPrestation());
            annonces[0].setReductionAnticipation(annoncesPourCalcul[0]
                    .getReductionAnticipation());
            for (int j = 1; j < 6; j++) {

                annonces[0].setCasSpecial(
                        annoncesPourCalcul[0].getCasSpecial(j), j);
            }
            annonces[0].setMontantPlafonne(annoncesPourCalcul[0]
                    .getMontantPlafonne());

        }

        if (indicePrestation2 == 1) {

            annonces[1].setMontantPlafonne("0");

        } else {

            annonces[1].setMontantPrestation(annoncesPourCalcul[1]
                    .getMontantPrestation());
            annonces[1].setReductionAnticipation(annoncesPourCalcul[1]
                    .getReductionAnticipation());
            for (int j = 1; j < 6; j++) {

                annonces[1].setCasSpecial(
                        annoncesPourCalcul[1].getCasSpecial(j), j);
            }
            annonces[1].setMontantPlafonne(annoncesPourCalcul[1]
                    .getMontantPlafonne());

        }

        return annonces;

    }

    /**
     * préparation des annonces pour le calcul du nouveau plafonnement
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] controleSub71(Annonce10eme[] annonces) {

        // Extraction des infos servant au calcul du plafonnement

        Annonce10eme[] annoncesPourCalcul = new Annonce10eme[2];

        for (int i = 0; i < 2; i++) {

            annoncesPourCalcul[i] = new Annonce10eme();
            // genre presstation
            annoncesPourCalcul[i].setGenrePrestation(annonces[i]
                    .getGenrePrestation());

            // échelle / IP / montant ancienne rente
            annoncesPourCalcul[i]
                    .setEchelleRente(annonces[i].getEchelleRente());
            annoncesPourCalcul[i].setInvaliditePrecoce(annonces[i]
                    .getInvaliditePrecoce());
            // The copy carries both the current values and the old amount and old special cases.
            annoncesPourCalcul[i].setAncienMontantPrestation(annonces[i]
                    .getAncienMontantPrestation());
            // reduction
            annoncesPourCalcul[i].setReduction(annonces[i].getReduction());
            annoncesPourCalcul[i].setFractionRente(annonces[i]
                    .getFractionRente());

            annoncesPourCalcul[i].setMontantPlafonne(annonces[i]
                    .getMontantPlafonne());

            annoncesPourCalcul[i].setMontantPrestation(annonces[i]
                    .getMontantPrestation());
            annoncesPourCalcul[i]
                    .setSupplementAjournement(annonces[i]
                            .getSupplementAjournement());
            annoncesPourCalcul[i].setDureeAnticipation(annonces[i]
                    .getDureeAnticipation());
            annoncesPourCalcul[i].setReductionAnticipation(annonces[i]
                    .getReductionAnticipation());
            annoncesPourCalcul[i].setMontantCalcule(annonces[i]
                    .getMontantCalcule());

            // cas spéciaux
            for (int j = 1; j < 6; j++) {

                // cas spéciaux de départ
                annoncesPourCalcul[i].setCasSpecial(annonces[i]
                        .getCasSpecial(j), j);
                annoncesPourCalcul[i].setAncienCasSpecial(annonces[i]
                        .getAncienCasSpecial(j), j);
            }

        }

        // je déclare mes variables d'initialisation du contexte virtuel du
        // nouveau plafonnement
        String contexte = ControleurAugmentationCalculPlafonnement.class
                .getName();

        // je rafraichis tout
        Session.getInstance().removeContexte(contexte);

        // je charge l'assuré à utiliser pour l'anticipation de chaque
        // prestation

        for (int i = 0; i < 2; i++) {

            // Genres 10, 20, 50 and 70 take the principal NAVS, all others complementary NAVS 1.
            // The entries are stored as noAvsAnticipation0 and noAvsAnticipation1 in the session
            // context named after ControleurAugmentationCalculPlafonnement, which was removed just
            // before, so no value from a previous pair remains.
            String genrePrestation = annonces[i].getGenrePrestation();

            if (genrePrestation.equals("10") || genrePrestation.equals("20")
                    || genrePrestation.equals("50")
                    || genrePrestation.equals("70")) {

                try {

                    Session.getInstance().setParametre(contexte,
                            "noAvsAnticipation" + i,
                            new InfoAssure(annonces[i], "AVS_PRINCIPAL"));

                } catch (InfrastructureException e) {

                    // The failure is only printed and processing goes on; since the context was
                    // removed above, that index has no noAvsAnticipation entry for this
                    // calculation.
                    e.printStackTrace();

                }

            } else {

                try {

                    Session.getInstance().setParametre(contexte,
                            "noAvsAnticipation" + i,
                            new InfoAssure(annonces[i], "AVS_COMPLEMENTAIRE_1"));

                } catch (InfrastructureException e) {

                    e.printStackTrace();

                }

            }

        }

        return annoncesPourCalcul;

    }

    /**
     * positionne les codes commentaires de manière unique en triant et
     * réaffectant ceux présents dans la 2 tables de commentaires
     * 
     * @param annonces
     * @return
     */
    protected Annonce10eme[] positionnerCodesCommentaires(
            Annonce10eme[] annonces) {

        // Per-annonce counters of the letters added in this pass, at most 10; each goes to the first
        // empty slot, and a letter already present on the annonce is not written again.
        int indexe1 = 1;
        int indexe2 = 1;
        int codeASCII = 0;

        for (int i = 0; i < 26; i++) {

            // 65 is 'A', so i = 13 gives "N".
            codeASCII = 65 + i;

            if (commentairesAnnonce1[i] && indexe1 < 11
                    && !annonces[0].existeCodeCommentaire(Character
                            .toString((char) codeASCII))) {

                annonces[0].ajouterCodeCommentaire(
                        Character.toString((char) codeASCII));
                indexe1++;

            }

            if (commentairesAnnonce2[i] && indexe2 < 11
                    && !annonces[1].existeCodeCommentaire(Character
                            .toString((char) codeASCII))) {

                annonces[1].ajouterCodeCommentaire(
                        Character.toString((char) codeASCII));
                indexe2++;

            }

        }

        // repositionnement dans des ensembles triés selon l'ordre croissant du
        // code commentaire
        TreeSet<String> codesCommentaire1 = new TreeSet<String>();
        TreeSet<String> codesCommentaire2 = new TreeSet<String>();

        // Every non-blank code goes into a TreeSet, which sorts and drops duplicates, and every
        // slot is blanked. Example: slots N, G, N give G in slot 1, N in slot 2 and empty slots 3
        // to 10. Codes go in untrimmed, so "G " and "G" stay distinct.
        for (int i = 1; i < 11; i++) {

            if (annonces[0].getCodeCommentaire(i).trim().length() > 0) {

                codesCommentaire1.add(annonces[0].getCodeCommentaire(i));
                annonces[0].setCodeCommentaire("", i);

            }

            if (annonces[1].getCodeCommentaire(i).trim().length() > 0) {

                codesCommentaire2.add(annonces[1].getCodeCommentaire(i));
                annonces[1].setCodeCommentaire("", i);

            }

        }

        // réintégration pour la 1ere annonce
        if (codesCommentaire1.size() > 0) {

            // Codes are rewritten from slot 1 in ascending order; there are at most 10, since only
            // slots 1 to 10 were read.
            int i = 0;

            for (String comm : codesCommentaire1) {
                annonces[0].setCodeCommentaire(comm, i + 1);
                i++;
            }
        }

        // réintégration pour la 2eme annonce
        if (codesCommentaire2.size() > 0) {

            int i = 0;

            for (String comm : codesCommentaire2) {
                annonces[1].setCodeCommentaire(comm, i + 1);
                i++;
            }
        }

        return annonces;
    }

    /**
     * outil : existence d'un cas spécial dans la prestation
     * 
     * @param annonce
     * @param code
     * @return
     */
    protected boolean existeAncienCasSpecial(Annonce10eme annonce,
            String code) {

        for (int i = 1; i < 6; i++) {

            // Exact string match on the five old slots: "5" does not match "05".
            if (annonce.getAncienCasSpecial(i).equals(code)) {

                return true;

            }

        }

        return false;

    }

}
