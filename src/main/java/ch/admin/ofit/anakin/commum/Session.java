package ch.admin.ofit.anakin.commum;

import java.util.HashMap;
import java.util.Map;

/**
 * Parametres partages entre les controleurs, ranges par contexte (en general le nom de la classe
 * du controleur qui les lit) puis par cle.
 */
public final class Session {

    private static final Session INSTANCE = new Session();

    private final Map<String, Map<String, Object>> contextes = new HashMap<String, Map<String, Object>>();

    private Session() {
    }

    /**
     * @return L'unique session.
     */
    public static Session getInstance() {
        return INSTANCE;
    }

    /**
     * @param contexte
     *            Le contexte.
     * @param cle
     *            La cle du parametre.
     * @return La valeur du parametre, ou null si elle n'existe pas.
     */
    public Object getParametre(String contexte, String cle) {
        Map<String, Object> parametres = contextes.get(contexte);

        return parametres == null ? null : parametres.get(cle);
    }

    /**
     * @param contexte
     *            Le contexte.
     * @param cle
     *            La cle du parametre.
     * @param valeur
     *            La valeur du parametre.
     */
    public void setParametre(String contexte, String cle, Object valeur) {
        Map<String, Object> parametres = contextes.get(contexte);

        if (parametres == null) {
            parametres = new HashMap<String, Object>();
            contextes.put(contexte, parametres);
        }

        parametres.put(cle, valeur);
    }

    /**
     * Supprime tous les parametres d'un contexte.
     * 
     * @param contexte
     *            Le contexte.
     */
    public void removeContexte(String contexte) {
        contextes.remove(contexte);
    }
}
