// Placeholder: issue 5 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.dixieme.surassurance;

import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public class ControleurResultatSurAssurance10eme extends ControleurMultiple {

    public ControleurResultatSurAssurance10eme(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonce) {
        return annonce;
    }
}
