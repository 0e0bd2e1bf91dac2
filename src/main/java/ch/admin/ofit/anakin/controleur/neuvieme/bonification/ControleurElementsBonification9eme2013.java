// Placeholder: issue 3 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.neuvieme.bonification;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public class ControleurElementsBonification9eme2013 extends ControleurUnitaire {

    public ControleurElementsBonification9eme2013(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        return annonce;
    }
}
