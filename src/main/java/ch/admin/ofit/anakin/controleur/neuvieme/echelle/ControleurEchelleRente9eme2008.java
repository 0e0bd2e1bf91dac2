/*
 * Checks an announcement's pension scale with the 10th-revision rule for its benefit type and
 * records an error on echelleRente when the rule rejects it, or an error without a field when the
 * rule lookup fails. For Annonce9eme instances it then checks both supplementary-year fields,
 * which must be blank or numerically zero. Errors are added to the announcement itself, and
 * controle returns that same object, so earlier errors on it are kept.
 */
package ch.admin.ofit.anakin.controleur.neuvieme.echelle;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.controleur.dixieme.echelle.ControleurEchelleRente10eme2014;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Controle de l'echelle de rente d'une annonce de la 9eme revision (la regle de la 10eme revision)
 * et de ses annees d'appoint, qui doivent etre vides ou nulles.
 */
public class ControleurEchelleRente9eme2008 extends ControleurUnitaire {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurEchelleRente9eme2008(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        try {
            // Validity is decided by the static rule of the 10th-revision scale controller, from
            // the benefit type and the scale together, so one scale can pass for one type and fail
            // for another.
            if (!ControleurEchelleRente10eme2014.estEchelleValide(annonce.getGenrePrestation(), annonce.getEchelleRente())) {
                annonce.ajouterErreur(new AnnonceErreur("echelleRente", annonce.getEchelleRente(),
                    "ERREUR_ECHELLERENTE_INVALIDE", new Exception()));
            }
        } catch (InfrastructureException e) {
            // A lookup failure is recorded as an error without a field name and does not stop the
            // method, so the supplementary years are still checked.
            annonce.ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        // controle accepts any announcement; only the 9th-revision type has supplementary-year
        // fields, so other types skip this part.
        if (annonce instanceof Annonce9eme) {
            controleAnneesAppoint(annonce, "anneesAppointAvant1973", ((Annonce9eme) annonce).getAnneesAppointAvant1973());
            controleAnneesAppoint(annonce, "anneesAppointDes1973", ((Annonce9eme) annonce).getAnneesAppointDes1973());
        }

        return annonce;
    }

    /**
     * The error code is built from the field name, e.g. "anneesAppointAvant1973" gives
     * "ERREUR_ANNEESAPPOINTAVANT1973_INVALIDE".
     */
    protected void controleAnneesAppoint(AnnonceAbstraite annonce, String champ, String annees) {
        // A value that is empty after trim passes; anything else must be numeric and equal to
        // zero. Example: "" passes, "3" is numeric but not zero and fails, "x" fails. The value is
        // trimmed first, so a null field would throw here.
        if (annees.trim().length() != 0 && !(Convertisseur.estNumerique(annees) && Convertisseur.enNumerique(annees) == 0)) {
            annonce.ajouterErreur(new AnnonceErreur(champ, annees, "ERREUR_" + champ.toUpperCase() + "_INVALIDE",
                new Exception()));
        }
    }
}
