// Placeholder: issue 5 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.dixieme.montant;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public class ControleurMontant10eme2015 extends ControleurUnitaire {

    public ControleurMontant10eme2015(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        return annonce;
    }
}
