// Placeholder: issue 3 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.neuvieme.echelle;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public class ControleurEchelleRente9eme2008 extends ControleurUnitaire {

    public ControleurEchelleRente9eme2008(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        return annonce;
    }
}
