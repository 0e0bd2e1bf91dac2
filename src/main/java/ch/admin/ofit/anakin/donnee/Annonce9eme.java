/*
 * Holds the 9th-revision fields of a pension announcement (guaranteed minimum, income limit,
 * supplementary years, education credits and replaced ordinary pension amounts) as text, on top of
 * the common fields of AnnonceAbstraite. One copy constructor takes another 9th-revision
 * announcement and copies every field; the other takes a 10th-revision announcement and copies
 * only the common part, leaving each 9th-revision field empty. Neither copy carries errors over.
 */
package ch.admin.ofit.anakin.donnee;

/**
 * Annonce de rente de la 9eme revision : bonifications, annees d'appoint et rente ordinaire
 * remplacee.
 */
public class Annonce9eme extends AnnonceAbstraite {

    /**
     * Each field starts as "", which callers rely on: the scale controller trims the supplementary
     * years and the bonus controller tests the bonus fields as numbers.
     */
    private String minimumGaranti = "";
    private String limiteRevenu = "";
    private String anneeNiveau = "";
    private String anneesAppointAvant1973 = "";
    private String anneesAppointDes1973 = "";
    private String revenuSansBonification = "";
    private String ancienRevenuSansBonification = "";
    private String montantBonification = "";
    private String ancienMontantBonification = "";
    private String anneesEducation = "";
    private String montantRenteOrdinaireRemplacee = "";
    private String ancienMontantRenteOrdinaire = "";
    private String montantRenteOrdinaireRemplaceeCalcule = "";
    private String ancienMontantRenteOrdinaireCalcule = "";
    private String montantRenteOrdinaireRemplaceeSur = "";
    private String montantSurAssurance = "";
    private String ancienMontantRenteOrdinaireCalculeReduitSurAssurance = "";

    /**
     * Annonce vide.
     */
    public Annonce9eme() {
        super();
    }

    /**
     * Copie les donnees d'une annonce, sans ses erreurs.
     * 
     * @param source
     *            L'annonce copiee.
     */
    public Annonce9eme(Annonce9eme source) {
        // The common part, including cloned code arrays, is copied first; the error list is not
        // copied.
        super(source);
        // Each own field is listed here by hand, so a new field must be added to this copy or the
        // copy will hold "" for it.
        minimumGaranti = source.minimumGaranti;
        limiteRevenu = source.limiteRevenu;
        anneeNiveau = source.anneeNiveau;
        anneesAppointAvant1973 = source.anneesAppointAvant1973;
        anneesAppointDes1973 = source.anneesAppointDes1973;
        revenuSansBonification = source.revenuSansBonification;
        ancienRevenuSansBonification = source.ancienRevenuSansBonification;
        montantBonification = source.montantBonification;
        ancienMontantBonification = source.ancienMontantBonification;
        anneesEducation = source.anneesEducation;
        montantRenteOrdinaireRemplacee = source.montantRenteOrdinaireRemplacee;
        ancienMontantRenteOrdinaire = source.ancienMontantRenteOrdinaire;
        montantRenteOrdinaireRemplaceeCalcule = source.montantRenteOrdinaireRemplaceeCalcule;
        ancienMontantRenteOrdinaireCalcule = source.ancienMontantRenteOrdinaireCalcule;
        montantRenteOrdinaireRemplaceeSur = source.montantRenteOrdinaireRemplaceeSur;
        montantSurAssurance = source.montantSurAssurance;
        ancienMontantRenteOrdinaireCalculeReduitSurAssurance = source.ancienMontantRenteOrdinaireCalculeReduitSurAssurance;
    }

    /**
     * Copie les donnees communes d'une annonce de la 10eme revision, sans ses erreurs.
     * 
     * @param source
     *            L'annonce copiee.
     */
    public Annonce9eme(Annonce10eme source) {
        // Only the common fields come across; the 10th-revision fields have no place here and are
        // dropped, and every 9th-revision field keeps its "" default.
        super(source);
    }

    public String getMinimumGaranti() {
        return minimumGaranti;
    }

    public void setMinimumGaranti(String minimumGaranti) {
        this.minimumGaranti = minimumGaranti;
    }

    public String getLimiteRevenu() {
        return limiteRevenu;
    }

    public void setLimiteRevenu(String limiteRevenu) {
        this.limiteRevenu = limiteRevenu;
    }

    public String getAnneeNiveau() {
        return anneeNiveau;
    }

    public void setAnneeNiveau(String anneeNiveau) {
        this.anneeNiveau = anneeNiveau;
    }

    /**
     * ControleurEchelleRente9eme2008 requires this value to be blank or numerically zero and calls
     * trim on it, so it must not be set to null.
     */
    public String getAnneesAppointAvant1973() {
        return anneesAppointAvant1973;
    }

    public void setAnneesAppointAvant1973(String anneesAppointAvant1973) {
        this.anneesAppointAvant1973 = anneesAppointAvant1973;
    }

    /**
     * Checked by the same rule as the years before 1973: blank or numerically zero.
     */
    public String getAnneesAppointDes1973() {
        return anneesAppointDes1973;
    }

    public void setAnneesAppointDes1973(String anneesAppointDes1973) {
        this.anneesAppointDes1973 = anneesAppointDes1973;
    }

    /**
     * ControleurElementsBonification9eme2013 reports an error when this value is not numeric.
     */
    public String getRevenuSansBonification() {
        return revenuSansBonification;
    }

    public void setRevenuSansBonification(String revenuSansBonification) {
        this.revenuSansBonification = revenuSansBonification;
    }

    public String getAncienRevenuSansBonification() {
        return ancienRevenuSansBonification;
    }

    public void setAncienRevenuSansBonification(String ancienRevenuSansBonification) {
        this.ancienRevenuSansBonification = ancienRevenuSansBonification;
    }

    /**
     * Checked as numeric by the same bonus controller as the income without bonus.
     */
    public String getMontantBonification() {
        return montantBonification;
    }

    public void setMontantBonification(String montantBonification) {
        this.montantBonification = montantBonification;
    }

    public String getAncienMontantBonification() {
        return ancienMontantBonification;
    }

    public void setAncienMontantBonification(String ancienMontantBonification) {
        this.ancienMontantBonification = ancienMontantBonification;
    }

    /**
     * The third field the bonus controller requires to be numeric; a blank value fails that test
     * only if Convertisseur rejects it.
     */
    public String getAnneesEducation() {
        return anneesEducation;
    }

    public void setAnneesEducation(String anneesEducation) {
        this.anneesEducation = anneesEducation;
    }

    public String getMontantRenteOrdinaireRemplacee() {
        return montantRenteOrdinaireRemplacee;
    }

    /**
     * Stored as given; no setter here checks format, so validation is left to the controllers.
     */
    public void setMontantRenteOrdinaireRemplacee(String montantRenteOrdinaireRemplacee) {
        this.montantRenteOrdinaireRemplacee = montantRenteOrdinaireRemplacee;
    }

    public String getAncienMontantRenteOrdinaire() {
        return ancienMontantRenteOrdinaire;
    }

    public void setAncienMontantRenteOrdinaire(String ancienMontantRenteOrdinaire) {
        this.ancienMontantRenteOrdinaire = ancienMontantRenteOrdinaire;
    }

    public String getMontantRenteOrdinaireRemplaceeCalcule() {
        return montantRenteOrdinaireRemplaceeCalcule;
    }

    public void setMontantRenteOrdinaireRemplaceeCalcule(String montantRenteOrdinaireRemplaceeCalcule) {
        this.montantRenteOrdinaireRemplaceeCalcule = montantRenteOrdinaireRemplaceeCalcule;
    }

    public String getAncienMontantRenteOrdinaireCalcule() {
        return ancienMontantRenteOrdinaireCalcule;
    }

    public void setAncienMontantRenteOrdinaireCalcule(String ancienMontantRenteOrdinaireCalcule) {
        this.ancienMontantRenteOrdinaireCalcule = ancienMontantRenteOrdinaireCalcule;
    }

    public String getMontantRenteOrdinaireRemplaceeSur() {
        return montantRenteOrdinaireRemplaceeSur;
    }

    public void setMontantRenteOrdinaireRemplaceeSur(String montantRenteOrdinaireRemplaceeSur) {
        this.montantRenteOrdinaireRemplaceeSur = montantRenteOrdinaireRemplaceeSur;
    }

    public String getMontantSurAssurance() {
        return montantSurAssurance;
    }

    public void setMontantSurAssurance(String montantSurAssurance) {
        this.montantSurAssurance = montantSurAssurance;
    }

    public String getAncienMontantRenteOrdinaireCalculeReduitSurAssurance() {
        return ancienMontantRenteOrdinaireCalculeReduitSurAssurance;
    }

    public void setAncienMontantRenteOrdinaireCalculeReduitSurAssurance(String ancienMontantRenteOrdinaireCalculeReduitSurAssurance) {
        this.ancienMontantRenteOrdinaireCalculeReduitSurAssurance = ancienMontantRenteOrdinaireCalculeReduitSurAssurance;
    }
}
