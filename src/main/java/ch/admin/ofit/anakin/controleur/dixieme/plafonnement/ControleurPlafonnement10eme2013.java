// Placeholder: issue 4 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.dixieme.plafonnement;

import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

public class ControleurPlafonnement10eme2013 extends ControleurMultiple {

    public ControleurPlafonnement10eme2013() {
    }

    public static void setEstEnErreurNormal(boolean estEnErreurNormal) {
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonce) {
        return annonce;
    }
}
