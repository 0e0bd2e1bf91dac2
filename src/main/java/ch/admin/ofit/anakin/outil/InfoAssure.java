package ch.admin.ofit.anakin.outil;

import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Informations sur un assure d'une annonce, tirees de son numero AVS : annee de naissance, sexe,
 * age a une date donnee et age de la retraite.
 */
public class InfoAssure {

    private final String numero;

    private final String sexe;

    private int siecle = 1900;

    private Date dateDonnee;

    /**
     * @param annonce
     *            L'annonce.
     * @param role
     *            "AVS_PRINCIPAL" pour l'ayant droit, "AVS_COMPLEMENTAIRE_1" pour le premier assure
     *            complementaire.
     * @throws InfrastructureException
     *             Si le role est inconnu.
     */
    public InfoAssure(AnnonceAbstraite annonce, String role) throws InfrastructureException {
        if ("AVS_PRINCIPAL".equals(role)) {
            numero = annonce.getNumeroAVS();
            sexe = annonce.getSexeNumeroAVS();
        } else if ("AVS_COMPLEMENTAIRE_1".equals(role)) {
            numero = annonce.getNumeroAVSComplementaire1();
            sexe = annonce.getSexeNumeroAVSComplementaire1();
        } else {
            throw new InfrastructureException("Role d'assure inconnu : " + role);
        }
    }

    /**
     * @return Le numero AVS de l'assure.
     */
    public String getNumero() {
        return numero;
    }

    /**
     * @param siecle
     *            Le siecle de naissance (1900 par defaut).
     */
    public void setSiecle(int siecle) {
        this.siecle = siecle;
    }

    /**
     * @return Le siecle plus l'annee de naissance que portent les 4eme et 5eme chiffres du numero.
     */
    public int getAnneeNaissance() {
        return siecle + Convertisseur.enNumerique(numero.substring(3, 5));
    }

    /**
     * @return Vrai si le code sexe de l'assure est "2".
     */
    public boolean estFemme() {
        return "2".equals(sexe);
    }

    /**
     * @param date
     *            La date a laquelle l'age est calcule.
     * @param format
     *            Son format, par exemple "MMyy".
     * @throws InfrastructureException
     *             Si la date est absente ou invalide.
     */
    public void setDateDonnee(String date, String format) throws InfrastructureException {
        dateDonnee = Convertisseur.convertirEnDate(date, format);
    }

    /**
     * @return L'annee de la date donnee moins l'annee de naissance.
     */
    public int getAgeDateDonneeEntier() {
        Calendar calendrier = new GregorianCalendar();
        calendrier.setTime(dateDonnee);

        return calendrier.get(Calendar.YEAR) - getAnneeNaissance();
    }

    /**
     * @return L'age ordinaire de la retraite : 65 ans pour un homme ; pour une femme 64 ans, 63 ans
     *         si elle est nee de 1939 a 1941, 62 ans si elle est nee avant 1939.
     */
    public int getAgeRetraite() {
        if (!estFemme()) {
            return 65;
        }

        int anneeNaissance = getAnneeNaissance();

        if (anneeNaissance < 1939) {
            return 62;
        }

        return anneeNaissance <= 1941 ? 63 : 64;
    }
}
