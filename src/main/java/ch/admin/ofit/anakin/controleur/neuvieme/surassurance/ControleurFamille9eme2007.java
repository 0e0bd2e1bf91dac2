// Placeholder: issue 6 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.neuvieme.surassurance;

import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

public class ControleurFamille9eme2007 extends ControleurMultiple {

    public ControleurFamille9eme2007() {
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonce) {
        return annonce;
    }
}
