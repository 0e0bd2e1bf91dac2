// Placeholder: issue 6 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.neuvieme.surassurance;

import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public class ControleurMontantsReduits9eme2007 extends ControleurMultiple {

    public ControleurMontantsReduits9eme2007(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonce) {
        return annonce;
    }
}
