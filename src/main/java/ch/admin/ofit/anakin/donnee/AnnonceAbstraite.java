/*
 * Base of all pension announcements: common text fields, five special-case codes, five former
 * special-case codes, ten one-letter comment codes and the errors set by controllers. Special-case
 * codes are compared as numbers after trim, so "2", "02" and " 2" are one code, while comment
 * codes are compared as exact strings. Adding fills the first blank slot and does nothing when the
 * code is already there or no slot is free; removing shifts the later entries one place left and
 * blanks the last slot. The copy constructor clones the arrays and starts a new, empty error list.
 */
package ch.admin.ofit.anakin.donnee;

import ch.admin.ofit.anakin.outil.Convertisseur;

import java.util.Arrays;

/**
 * Annonce de rente : champs texte communs aux annonces de la 9eme et de la 10eme revision (vides
 * par defaut), cinq cas speciaux et cinq anciens cas speciaux (codes de deux chiffres), dix codes
 * commentaires (une lettre) et les erreurs positionnees par les controleurs.
 */
public abstract class AnnonceAbstraite {

    /**
     * Size of both the current and the former special-case arrays; positions are counted from 1 in
     * the getters, so valid positions are 1 to 5.
     */
    private static final int NOMBRE_CAS_SPECIAUX = 5;

    private static final int NOMBRE_CODES_COMMENTAIRES = 10;

    private String numeroAnnonce = "";
    private String numeroCaisse = "";
    private String nomPrenom = "";
    private String numeroAVS = "";
    private String sexeNumeroAVS = "";
    private String numeroAVSComplementaire1 = "";
    private String sexeNumeroAVSComplementaire1 = "";
    private String numeroAVSComplementaire2 = "";
    private String numeroAVSFamille = "";
    private String genrePrestation = "";
    private String etatCivil = "";
    private String categorieRente = "";
    private String classeAge = "";
    private String echelleRente = "";
    private String revenuAnnuelMoyen = "";
    private String ancienRevenuAnnuelMoyen = "";
    private String degreInvalidite = "";
    private String invaliditePrecoce = "";
    private String fractionRente = "";
    private String montantPrestation = "";
    private String ancienMontantPrestation = "";
    private String montantCalcule = "";
    private String ancienMontantTable = "";
    private String ancienMontantCalculeReduitPourSurAssurance = "";
    private String reduction = "";
    private String dureeAjournement = "";
    private String supplementAjournement = "";
    private String ancienSupplementAjournement = "";
    private String dateRevocation = "";

    /**
     * The arrays start filled with "" rather than null because the helpers call trim and equals on
     * every slot; storing null through a setter would make them throw.
     */
    private String[] casSpeciaux = vides(NOMBRE_CAS_SPECIAUX);

    private String[] anciensCasSpeciaux = vides(NOMBRE_CAS_SPECIAUX);

    private String[] codesCommentaires = vides(NOMBRE_CODES_COMMENTAIRES);

    /**
     * Created with each instance and never copied, so a copied announcement never inherits errors.
     */
    private final ListeErreurs erreurs = new ListeErreurs();

    /**
     * Annonce vide.
     */
    protected AnnonceAbstraite() {
    }

    /**
     * Copie les donnees communes d'une annonce, sans ses erreurs.
     * 
     * @param source
     *            L'annonce copiee.
     */
    protected AnnonceAbstraite(AnnonceAbstraite source) {
        numeroAnnonce = source.numeroAnnonce;
        numeroCaisse = source.numeroCaisse;
        nomPrenom = source.nomPrenom;
        numeroAVS = source.numeroAVS;
        sexeNumeroAVS = source.sexeNumeroAVS;
        numeroAVSComplementaire1 = source.numeroAVSComplementaire1;
        sexeNumeroAVSComplementaire1 = source.sexeNumeroAVSComplementaire1;
        numeroAVSComplementaire2 = source.numeroAVSComplementaire2;
        numeroAVSFamille = source.numeroAVSFamille;
        genrePrestation = source.genrePrestation;
        etatCivil = source.etatCivil;
        categorieRente = source.categorieRente;
        classeAge = source.classeAge;
        echelleRente = source.echelleRente;
        revenuAnnuelMoyen = source.revenuAnnuelMoyen;
        ancienRevenuAnnuelMoyen = source.ancienRevenuAnnuelMoyen;
        degreInvalidite = source.degreInvalidite;
        invaliditePrecoce = source.invaliditePrecoce;
        fractionRente = source.fractionRente;
        montantPrestation = source.montantPrestation;
        ancienMontantPrestation = source.ancienMontantPrestation;
        montantCalcule = source.montantCalcule;
        ancienMontantTable = source.ancienMontantTable;
        ancienMontantCalculeReduitPourSurAssurance = source.ancienMontantCalculeReduitPourSurAssurance;
        reduction = source.reduction;
        dureeAjournement = source.dureeAjournement;
        supplementAjournement = source.supplementAjournement;
        ancienSupplementAjournement = source.ancienSupplementAjournement;
        dateRevocation = source.dateRevocation;
        // Cloning gives the copy its own arrays, so adding or removing a code on one announcement
        // leaves the other unchanged.
        casSpeciaux = source.casSpeciaux.clone();
        anciensCasSpeciaux = source.anciensCasSpeciaux.clone();
        codesCommentaires = source.codesCommentaires.clone();
    }

    /**
     * Builds an array of the given size with every slot set to "".
     */
    private static String[] vides(int nombre) {
        String[] valeurs = new String[nombre];
        Arrays.fill(valeurs, "");
        return valeurs;
    }

    public String getNumeroAnnonce() {
        return numeroAnnonce;
    }

    public void setNumeroAnnonce(String numeroAnnonce) {
        this.numeroAnnonce = numeroAnnonce;
    }

    public String getNumeroCaisse() {
        return numeroCaisse;
    }

    public void setNumeroCaisse(String numeroCaisse) {
        this.numeroCaisse = numeroCaisse;
    }

    public String getNomPrenom() {
        return nomPrenom;
    }

    public void setNomPrenom(String nomPrenom) {
        this.nomPrenom = nomPrenom;
    }

    public String getNumeroAVS() {
        return numeroAVS;
    }

    public void setNumeroAVS(String numeroAVS) {
        this.numeroAVS = numeroAVS;
    }

    public String getSexeNumeroAVS() {
        return sexeNumeroAVS;
    }

    public void setSexeNumeroAVS(String sexeNumeroAVS) {
        this.sexeNumeroAVS = sexeNumeroAVS;
    }

    public String getNumeroAVSComplementaire1() {
        return numeroAVSComplementaire1;
    }

    public void setNumeroAVSComplementaire1(String numeroAVSComplementaire1) {
        this.numeroAVSComplementaire1 = numeroAVSComplementaire1;
    }

    public String getSexeNumeroAVSComplementaire1() {
        return sexeNumeroAVSComplementaire1;
    }

    public void setSexeNumeroAVSComplementaire1(String sexeNumeroAVSComplementaire1) {
        this.sexeNumeroAVSComplementaire1 = sexeNumeroAVSComplementaire1;
    }

    public String getNumeroAVSComplementaire2() {
        return numeroAVSComplementaire2;
    }

    public void setNumeroAVSComplementaire2(String numeroAVSComplementaire2) {
        this.numeroAVSComplementaire2 = numeroAVSComplementaire2;
    }

    public String getNumeroAVSFamille() {
        return numeroAVSFamille;
    }

    public void setNumeroAVSFamille(String numeroAVSFamille) {
        this.numeroAVSFamille = numeroAVSFamille;
    }

    public String getGenrePrestation() {
        return genrePrestation;
    }

    public void setGenrePrestation(String genrePrestation) {
        this.genrePrestation = genrePrestation;
    }

    public String getEtatCivil() {
        return etatCivil;
    }

    public void setEtatCivil(String etatCivil) {
        this.etatCivil = etatCivil;
    }

    public String getCategorieRente() {
        return categorieRente;
    }

    public void setCategorieRente(String categorieRente) {
        this.categorieRente = categorieRente;
    }

    public String getClasseAge() {
        return classeAge;
    }

    public void setClasseAge(String classeAge) {
        this.classeAge = classeAge;
    }

    public String getEchelleRente() {
        return echelleRente;
    }

    public void setEchelleRente(String echelleRente) {
        this.echelleRente = echelleRente;
    }

    public String getRevenuAnnuelMoyen() {
        return revenuAnnuelMoyen;
    }

    public void setRevenuAnnuelMoyen(String revenuAnnuelMoyen) {
        this.revenuAnnuelMoyen = revenuAnnuelMoyen;
    }

    public String getAncienRevenuAnnuelMoyen() {
        return ancienRevenuAnnuelMoyen;
    }

    public void setAncienRevenuAnnuelMoyen(String ancienRevenuAnnuelMoyen) {
        this.ancienRevenuAnnuelMoyen = ancienRevenuAnnuelMoyen;
    }

    public String getDegreInvalidite() {
        return degreInvalidite;
    }

    public void setDegreInvalidite(String degreInvalidite) {
        this.degreInvalidite = degreInvalidite;
    }

    public String getInvaliditePrecoce() {
        return invaliditePrecoce;
    }

    public void setInvaliditePrecoce(String invaliditePrecoce) {
        this.invaliditePrecoce = invaliditePrecoce;
    }

    public String getFractionRente() {
        return fractionRente;
    }

    public void setFractionRente(String fractionRente) {
        this.fractionRente = fractionRente;
    }

    public String getMontantPrestation() {
        return montantPrestation;
    }

    public void setMontantPrestation(String montantPrestation) {
        this.montantPrestation = montantPrestation;
    }

    public String getAncienMontantPrestation() {
        return ancienMontantPrestation;
    }

    public void setAncienMontantPrestation(String ancienMontantPrestation) {
        this.ancienMontantPrestation = ancienMontantPrestation;
    }

    public String getMontantCalcule() {
        return montantCalcule;
    }

    public void setMontantCalcule(String montantCalcule) {
        this.montantCalcule = montantCalcule;
    }

    public String getAncienMontantTable() {
        return ancienMontantTable;
    }

    public void setAncienMontantTable(String ancienMontantTable) {
        this.ancienMontantTable = ancienMontantTable;
    }

    public String getAncienMontantCalculeReduitPourSurAssurance() {
        return ancienMontantCalculeReduitPourSurAssurance;
    }

    public void setAncienMontantCalculeReduitPourSurAssurance(String ancienMontantCalculeReduitPourSurAssurance) {
        this.ancienMontantCalculeReduitPourSurAssurance = ancienMontantCalculeReduitPourSurAssurance;
    }

    public String getReduction() {
        return reduction;
    }

    public void setReduction(String reduction) {
        this.reduction = reduction;
    }

    public String getDureeAjournement() {
        return dureeAjournement;
    }

    public void setDureeAjournement(String dureeAjournement) {
        this.dureeAjournement = dureeAjournement;
    }

    public String getSupplementAjournement() {
        return supplementAjournement;
    }

    public void setSupplementAjournement(String supplementAjournement) {
        this.supplementAjournement = supplementAjournement;
    }

    public String getAncienSupplementAjournement() {
        return ancienSupplementAjournement;
    }

    public void setAncienSupplementAjournement(String ancienSupplementAjournement) {
        this.ancienSupplementAjournement = ancienSupplementAjournement;
    }

    public String getDateRevocation() {
        return dateRevocation;
    }

    public void setDateRevocation(String dateRevocation) {
        this.dateRevocation = dateRevocation;
    }

    // ---------------------------------------------------------------- cas speciaux

    /**
     * @param indexe
     *            La position, de 1 a 5.
     * @return Le cas special a cette position ("" si vide).
     */
    public String getCasSpecial(int indexe) {
        // Positions are 1-based; 0 or 6 throws ArrayIndexOutOfBoundsException.
        return casSpeciaux[indexe - 1];
    }

    public void setCasSpecial(String code, int indexe) {
        // Writes the slot directly, without the duplicate check or first-free-slot search of
        // ajouterCasSpecial, so it can create duplicates or gaps.
        casSpeciaux[indexe - 1] = code;
    }

    public String getAncienCasSpecial(int indexe) {
        // Former special cases have only this positional access, the matching setter and
        // existeAncienCasSpecial; nothing adds or removes them by code.
        return anciensCasSpeciaux[indexe - 1];
    }

    public void setAncienCasSpecial(String code, int indexe) {
        anciensCasSpeciaux[indexe - 1] = code;
    }

    /**
     * @param code
     *            Un code de cas special.
     * @return Vrai si une position porte ce code ("2" et "02" sont le meme code).
     */
    public boolean existeCasSpecial(int code) {
        // Compares each slot numerically, so the stored text "02" matches the code 2.
        return contient(casSpeciaux, code);
    }

    public boolean existeCasSpecial(String code) {
        // Returns false for a non-numeric argument before it reaches Integer.parseInt, which would
        // throw on it.
        return Convertisseur.estNumerique(code) && existeCasSpecial(Integer.parseInt(code));
    }

    public boolean existeAncienCasSpecial(String code) {
        // Same numeric matching as existeCasSpecial, applied to the former special cases.
        return Convertisseur.estNumerique(code) && contient(anciensCasSpeciaux, Integer.parseInt(code));
    }

    /**
     * @param code
     *            Un code de cas special.
     * @return 1 si le cas special est present, sinon 0.
     */
    public int getCasSpecialNumerique(int code) {
        return existeCasSpecial(code) ? 1 : 0;
    }

    /**
     * Ajoute un cas special a la premiere position vide, s'il n'est pas deja present.
     * 
     * @param code
     *            Le code.
     */
    public void ajouterCasSpecial(String code) {
        // The duplicate test is numeric, so "02" is not added when "2" is already present. When
        // all five slots are taken, the code is dropped without notice.
        if (!existeCasSpecial(code)) {
            ajouter(casSpeciaux, code);
        }
    }

    /**
     * @see #ajouterCasSpecial(String)
     */
    public void setCasSpecial(String code) {
        ajouterCasSpecial(code);
    }

    /**
     * Retire un cas special ; les suivants remontent d'une position.
     * 
     * @param code
     *            Le code.
     */
    public void supprimerCasSpecial(int code) {
        // Walking backwards keeps the shift from skipping entries. Example: ["2","02","5","",""]
        // with code 2: at i=1 "02" is removed, giving ["2","5","","",""]; at i=0 "2" is removed,
        // giving ["5","","","",""]. Walking forwards would have moved "02" into slot 0 after it
        // was checked and left it in place.
        for (int i = casSpeciaux.length - 1; i >= 0; i--) {
            if (porte(casSpeciaux[i], code)) {
                retirer(casSpeciaux, i);
            }
        }
    }

    public void viderCasSpeciaux() {
        // Resets to "" rather than null so the helpers can still trim every slot.
        Arrays.fill(casSpeciaux, "");
    }

    /**
     * @return Vrai si aucune position ne porte de cas special.
     */
    public boolean casSpeciauxVide() {
        for (String code : casSpeciaux) {
            // A slot holding only blanks counts as empty, as it does when ajouter looks for a free
            // slot.
            if (code.trim().length() != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reprend les cinq cas speciaux d'une autre annonce.
     * 
     * @param source
     *            L'annonce source.
     */
    public void copierCasSpeciaux(AnnonceAbstraite source) {
        // Only the current special cases are replaced, with a cloned array; former special cases
        // and comment codes stay as they were.
        casSpeciaux = source.casSpeciaux.clone();
    }

    /**
     * @return Les cas speciaux presents, separes par un blanc.
     */
    public String getCasSpeciaux() {
        // Blank slots are skipped and values are trimmed but not normalised. Example: ["02","","
        // 5","",""] gives "02 5".
        return joindre(casSpeciaux, " ");
    }

    // ---------------------------------------------------------------- codes commentaires

    /**
     * @param indexe
     *            La position, de 1 a 10.
     * @return Le code commentaire a cette position ("" si vide).
     */
    public String getCodeCommentaire(int indexe) {
        // Positions are 1-based; 0 or 11 throws ArrayIndexOutOfBoundsException.
        return codesCommentaires[indexe - 1];
    }

    public void setCodeCommentaire(String code, int indexe) {
        codesCommentaires[indexe - 1] = code;
    }

    public boolean existeCodeCommentaire(String code) {
        for (String valeur : codesCommentaires) {
            // Exact comparison with no trim, so "A " does not match "A"; this differs from the
            // numeric matching used for special cases.
            if (valeur.equals(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ajoute un code commentaire a la premiere position vide, s'il n'est pas deja present.
     * 
     * @param code
     *            Le code.
     */
    public void ajouterCodeCommentaire(String code) {
        // As with special cases, the code is silently dropped when all ten slots are taken.
        if (!existeCodeCommentaire(code)) {
            ajouter(codesCommentaires, code);
        }
    }

    /**
     * Retire un code commentaire ; les suivants remontent d'une position.
     * 
     * @param code
     *            Le code.
     */
    public void supprimerCodeCommentaire(String code) {
        // Backwards for the same reason as supprimerCasSpecial: a removal shifts the later entries
        // into slots that were already checked.
        for (int i = codesCommentaires.length - 1; i >= 0; i--) {
            if (codesCommentaires[i].equals(code)) {
                retirer(codesCommentaires, i);
            }
        }
    }

    /**
     * @return Les codes commentaires presents, accoles.
     */
    public String getCodesCommentaires() {
        // Joined with no separator, e.g. "A", "", "B" gives "AB".
        return joindre(codesCommentaires, "");
    }

    // ---------------------------------------------------------------- erreurs

    public void ajouterErreur(AnnonceErreur erreur) {
        erreurs.add(erreur);
    }

    /**
     * @param champ
     *            Le nom d'un champ.
     * @return Vrai si une erreur porte sur ce champ.
     */
    public boolean contientErreur(String champ) {
        // True as soon as the list finds a first error on the field.
        return erreurs.extraireErreur(champ) != null;
    }

    /**
     * @param champ
     *            Le nom d'un champ.
     * @return La premiere erreur sur ce champ, ou null.
     */
    public AnnonceErreur extraireErreur(String champ) {
        return erreurs.extraireErreur(champ);
    }

    public void supprimerErreur(String champ) {
        erreurs.supprimerErreur(champ);
    }

    /**
     * @param classe
     *            Une classe de controleur.
     * @return Vrai si une erreur a ete positionnee par cette classe ou une de ses sous-classes.
     */
    public boolean contientErreurPositionnePar(Class<?> classe) {
        // Checks the class that set each error, so a check by a base controller class also finds
        // errors set by its subclasses.
        return erreurs.contientErreurPositionnePar(classe);
    }

    /**
     * @return Les erreurs de l'annonce.
     */
    public ListeErreurs getErreur() {
        // Returns the list itself, not a copy, so changes made through it change this
        // announcement's errors.
        return erreurs;
    }

    // ---------------------------------------------------------------- outils

    private static boolean contient(String[] codes, int code) {
        for (String valeur : codes) {
            if (porte(valeur, code)) {
                return true;
            }
        }

        return false;
    }

    private static boolean porte(String valeur, int code) {
        // Trimming lets " 2" match the code 2.
        String texte = valeur.trim();

        // The numeric test comes first so that Integer.parseInt is only reached for text it can
        // read; blank or non-numeric slots never match.
        return Convertisseur.estNumerique(texte) && Integer.parseInt(texte) == code;
    }

    private static void ajouter(String[] codes, String code) {
        for (int i = 0; i < codes.length; i++) {
            // A slot that is blank after trim is free and is overwritten.
            if (codes[i].trim().length() == 0) {
                codes[i] = code;
                // Only the first free slot is filled; if none is free the loop ends and the array
                // is unchanged.
                return;
            }
        }
    }

    private static void retirer(String[] codes, int indice) {
        // Example: length 5, indice 1: the three entries at 2..4 move to 1..3, then slot 4 is set
        // to "", so the array keeps its length and has no null.
        System.arraycopy(codes, indice + 1, codes, indice, codes.length - indice - 1);
        codes[codes.length - 1] = "";
    }

    private static String joindre(String[] codes, String separateur) {
        StringBuilder texte = new StringBuilder();

        for (String code : codes) {
            if (code.trim().length() != 0) {
                // The separator is written only before the second and later non-blank values, so
                // the result has no leading or trailing separator.
                texte.append(texte.length() == 0 ? "" : separateur).append(code.trim());
            }
        }

        return texte.toString();
    }
}
