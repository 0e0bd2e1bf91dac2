package ch.admin.ofit.anakin.controleur.commun;

import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

/**
 * Controleur d'un groupe d'annonces (couple, famille).
 */
public abstract class ControleurMultiple extends ControleurAbstrait {

    /**
     * @param annonces
     *            Les annonces a controler.
     * @return Les annonces controlees, avec leurs erreurs.
     */
    public abstract AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces);
}
