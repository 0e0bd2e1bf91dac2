package ch.admin.ofit.anakin.outil;

import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Conversions des champs texte des annonces en nombres et en dates.
 */
public final class Convertisseur {

    private Convertisseur() {
    }

    /**
     * @param valeur
     *            Un texte.
     * @return Vrai si le texte n'est ni null ni vide et ne contient que des chiffres.
     */
    public static boolean estNumerique(String valeur) {
        if (valeur == null || valeur.length() == 0) {
            return false;
        }

        for (int i = 0; i < valeur.length(); i++) {
            if (!Character.isDigit(valeur.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param valeur
     *            Un texte numerique, ou vide.
     * @return La valeur du texte sans ses blancs ; 0 pour un texte vide.
     * @throws NumberFormatException
     *             Si le texte n'est pas un nombre.
     */
    public static int enNumerique(String valeur) {
        return (int) enNumeriqueLong(valeur);
    }

    /**
     * @param valeur
     *            Un texte numerique, ou vide.
     * @return La valeur du texte sans ses blancs ; 0 pour un texte vide.
     * @throws NumberFormatException
     *             Si le texte n'est pas un nombre.
     */
    public static long enNumeriqueLong(String valeur) {
        if (valeur == null || valeur.trim().length() == 0) {
            return 0;
        }

        return Long.parseLong(valeur.trim());
    }

    /**
     * Coupe une valeur vers zero au nombre de decimales du format, c'est-a-dire au nombre de '#'
     * apres le point : "#####.######" garde six decimales, "#####." aucune.
     * 
     * @param valeur
     *            La valeur.
     * @param format
     *            Le format.
     * @return La valeur tronquee.
     */
    public static double tronquer(double valeur, String format) {
        int point = format.indexOf('.');
        int decimales = point < 0 ? 0 : format.length() - point - 1;

        return BigDecimal.valueOf(valeur).setScale(decimales, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * @param valeur
     *            La valeur.
     * @param decimales
     *            Le nombre de decimales.
     * @return La valeur arrondie au plus proche, la moitie vers le haut.
     */
    public static double arrondir(double valeur, int decimales) {
        return BigDecimal.valueOf(valeur).setScale(decimales, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * @param date
     *            Une date en texte.
     * @param format
     *            Son format (SimpleDateFormat), par exemple "MMyy".
     * @return La date.
     * @throws InfrastructureException
     *             Si le texte est null, vide ou ne suit pas strictement le format.
     */
    public static Date convertirEnDate(String date, String format) throws InfrastructureException {
        if (date == null || date.trim().length() == 0) {
            throw new InfrastructureException("Date absente (format " + format + ")");
        }

        SimpleDateFormat formateur = new SimpleDateFormat(format);
        formateur.setLenient(false);

        ParsePosition position = new ParsePosition(0);
        Date resultat = formateur.parse(date, position);

        if (resultat == null || position.getIndex() != date.length()) {
            throw new InfrastructureException("Date invalide : " + date + " (format " + format + ")");
        }

        return resultat;
    }

    /**
     * @param date
     *            Une date.
     * @return Le nombre de mois de la date : annee x 12 + mois, janvier valant 1.
     */
    public static int dateEnMois(Date date) {
        Calendar calendrier = new GregorianCalendar();
        calendrier.setTime(date);

        return calendrier.get(Calendar.YEAR) * 12 + calendrier.get(Calendar.MONTH) + 1;
    }
}
