package ch.admin.ofit.anakin.controleur.dixieme.surassurance;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee.DonneeMontantsReduits;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Controle des anciennes rentes d'enfant contre la reduction pour surassurance recalculee. Les
 * annonces sont les copies des rentes d'enfant (ancien montant et anciens cas speciaux), rangees
 * depuis la premiere place ; la k-ieme va avec la k-ieme donnee du contexte de la session nomme
 * d'apres cette classe. Avec le cas special 02, la donnee doit etre reduite et son montant reduit
 * a un franc pres du montant de la copie ; sans 02, elle ne doit pas etre reduite. Le resultat est
 * ecrit dans erreur ("1" a la premiere difference, sinon "0") et les donnees sont rendues.
 */
public class ControleurResultatSurAssurance10eme extends ControleurMultiple {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurResultatSurAssurance10eme(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        String contexte = ControleurResultatSurAssurance10eme.class.getName();
        DonneeMontantsReduits[] donnees = (DonneeMontantsReduits[]) Session.getInstance().getParametre(contexte, "donnees");
        int erreur = 0;
        int k = 0;

        for (int i = 0; donnees != null && i < donnees.length && erreur == 0; i++) {
            if (donnees[i] != null) {
                erreur = controleResultat(k < annonces.length ? annonces[k] : null, donnees[i]);
                k++;
            }
        }

        Session.getInstance().setParametre(contexte, "erreur", Integer.toString(erreur));
        Session.getInstance().setParametre(contexte, "donnees", donnees);

        return annonces;
    }

    protected int controleResultat(AnnonceAbstraite copie, DonneeMontantsReduits donnee) {
        if (copie == null) {
            return 1;
        }

        if (!copie.existeCasSpecial(2)) {
            return donnee.getCasSpecial02() ? 1 : 0;
        }

        int ecart = Convertisseur.enNumerique(donnee.getMontantR()) - Convertisseur.enNumerique(copie.getMontantPrestation());

        return donnee.getCasSpecial02() && Math.abs(ecart) <= 1 ? 0 : 1;
    }
}
