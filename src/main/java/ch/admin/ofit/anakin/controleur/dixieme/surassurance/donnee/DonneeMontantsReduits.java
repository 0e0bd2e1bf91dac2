package ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee;

/**
 * Donnees de surassurance d'une rente d'enfant : sa rente avant reduction (montantE), le montant
 * reduit (montantR, cinq chiffres), l'application de la reduction (cas special 02) et l'invalidite
 * precoce ("1").
 */
public class DonneeMontantsReduits {

    private String montantE = "";

    private String montantR = "";

    private boolean casSpecial02 = false;

    private String invalidtePrecoce = "";

    public String getMontantE() {
        return montantE;
    }

    public void setMontantE(String montantE) {
        this.montantE = montantE;
    }

    public String getMontantR() {
        return montantR;
    }

    public void setMontantR(String montantR) {
        this.montantR = montantR;
    }

    public boolean getCasSpecial02() {
        return casSpecial02;
    }

    public void setCasSpecial02(boolean casSpecial02) {
        this.casSpecial02 = casSpecial02;
    }

    public String getInvalidtePrecoce() {
        return invalidtePrecoce;
    }

    public void setInvalidtePrecoce(String invalidtePrecoce) {
        this.invalidtePrecoce = invalidtePrecoce;
    }
}
