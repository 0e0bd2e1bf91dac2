package ch.admin.ofit.anakin.donnee;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Les erreurs d'une annonce, dans l'ordre ou elles ont ete positionnees.
 */
public class ListeErreurs extends ArrayList<AnnonceErreur> {

    private static final long serialVersionUID = 1L;

    /**
     * @param champ
     *            Le nom d'un champ.
     * @return La premiere erreur sur ce champ, ou null.
     */
    public AnnonceErreur extraireErreur(String champ) {
        for (AnnonceErreur erreur : this) {
            if (champ.equals(erreur.getChamp())) {
                return erreur;
            }
        }

        return null;
    }

    /**
     * Supprime toutes les erreurs sur un champ.
     * 
     * @param champ
     *            Le nom du champ.
     */
    public void supprimerErreur(String champ) {
        for (Iterator<AnnonceErreur> erreurs = iterator(); erreurs.hasNext();) {
            if (champ.equals(erreurs.next().getChamp())) {
                erreurs.remove();
            }
        }
    }

    /**
     * @param classe
     *            Une classe.
     * @return Vrai si une erreur a ete positionnee par cette classe ou par une de ses sous-classes.
     */
    public boolean contientErreurPositionnePar(Class<?> classe) {
        for (AnnonceErreur erreur : this) {
            if (erreur.getPositionnePar() != null && classe.isAssignableFrom(erreur.getPositionnePar())) {
                return true;
            }
        }

        return false;
    }
}
