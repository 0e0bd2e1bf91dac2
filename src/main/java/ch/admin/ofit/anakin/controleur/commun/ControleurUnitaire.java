package ch.admin.ofit.anakin.controleur.commun;

import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

/**
 * Controleur d'une annonce seule.
 */
public abstract class ControleurUnitaire extends ControleurAbstrait {

    /**
     * @param annonce
     *            L'annonce a controler.
     * @return L'annonce controlee, avec ses erreurs.
     */
    public abstract AnnonceAbstraite controle(AnnonceAbstraite annonce);
}
