// Placeholder: issue 3 gives this controller its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.arena.augmentation.controleur.neuvieme;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import org.apache.log4j.Logger;

public final class ControleurAugmentationMontant9eme extends ControleurUnitaire {

    public ControleurAugmentationMontant9eme(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        return annonce;
    }
}
