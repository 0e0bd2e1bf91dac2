/*
 * Holds the 10th-revision fields of a pension announcement (anticipation, capping and reduced
 * amount) as text, on top of the common fields of AnnonceAbstraite. The copy constructor copies
 * the common part first, then each own field; the no-argument constructor leaves every field an
 * empty string.
 */
package ch.admin.ofit.anakin.donnee;

/**
 * Annonce de rente de la 10eme revision : anticipation, plafonnement et montant reduit.
 */
public class Annonce10eme extends AnnonceAbstraite {

    /**
     * Each field starts as "" so a getter returns null only after a setter has stored null.
     */
    private String codeRecord = "";
    private String survenanceEvenementAssure = "";
    private String dureeAnticipation = "";
    private String dateAnticipation = "";
    private String reductionAnticipation = "";
    private String ancienneReductionAnticipation = "";
    private String montantPlafonne = "";
    private String ancienMontantPlafonne = "";
    private String montantReduit = "";

    /**
     * Annonce vide.
     */
    public Annonce10eme() {
        super();
    }

    /**
     * Copie les donnees d'une annonce, sans ses erreurs.
     * 
     * @param source
     *            L'annonce copiee.
     */
    public Annonce10eme(Annonce10eme source) {
        // The common copy clones the code arrays but not the errors, so the new announcement
        // starts with an empty error list.
        super(source);
        // Strings are shared rather than copied, which is harmless because a setter on either
        // announcement replaces the reference and does not change the other.
        codeRecord = source.codeRecord;
        survenanceEvenementAssure = source.survenanceEvenementAssure;
        dureeAnticipation = source.dureeAnticipation;
        dateAnticipation = source.dateAnticipation;
        reductionAnticipation = source.reductionAnticipation;
        ancienneReductionAnticipation = source.ancienneReductionAnticipation;
        montantPlafonne = source.montantPlafonne;
        ancienMontantPlafonne = source.ancienMontantPlafonne;
        // Every own field is listed here by hand, so a field added to the class must also be added
        // to this copy or it will come back empty.
        montantReduit = source.montantReduit;
    }

    public String getCodeRecord() {
        return codeRecord;
    }

    public void setCodeRecord(String codeRecord) {
        this.codeRecord = codeRecord;
    }

    public String getSurvenanceEvenementAssure() {
        return survenanceEvenementAssure;
    }

    public void setSurvenanceEvenementAssure(String survenanceEvenementAssure) {
        this.survenanceEvenementAssure = survenanceEvenementAssure;
    }

    public String getDureeAnticipation() {
        return dureeAnticipation;
    }

    public void setDureeAnticipation(String dureeAnticipation) {
        this.dureeAnticipation = dureeAnticipation;
    }

    public String getDateAnticipation() {
        return dateAnticipation;
    }

    public void setDateAnticipation(String dateAnticipation) {
        this.dateAnticipation = dateAnticipation;
    }

    public String getReductionAnticipation() {
        return reductionAnticipation;
    }

    public void setReductionAnticipation(String reductionAnticipation) {
        this.reductionAnticipation = reductionAnticipation;
    }

    public String getAncienneReductionAnticipation() {
        return ancienneReductionAnticipation;
    }

    public void setAncienneReductionAnticipation(String ancienneReductionAnticipation) {
        this.ancienneReductionAnticipation = ancienneReductionAnticipation;
    }

    public String getMontantPlafonne() {
        return montantPlafonne;
    }

    public void setMontantPlafonne(String montantPlafonne) {
        this.montantPlafonne = montantPlafonne;
    }

    public String getAncienMontantPlafonne() {
        return ancienMontantPlafonne;
    }

    public void setAncienMontantPlafonne(String ancienMontantPlafonne) {
        this.ancienMontantPlafonne = ancienMontantPlafonne;
    }

    public String getMontantReduit() {
        return montantReduit;
    }

    /**
     * The value is stored as given, with no check of its format or length.
     */
    public void setMontantReduit(String montantReduit) {
        this.montantReduit = montantReduit;
    }
}
