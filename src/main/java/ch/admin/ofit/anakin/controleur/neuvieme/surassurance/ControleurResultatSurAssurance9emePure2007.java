package ch.admin.ofit.anakin.controleur.neuvieme.surassurance;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.outil.Convertisseur;

import org.apache.log4j.Logger;

/**
 * Controle des anciennes rentes d'enfant (9eme revision) contre le montant reduit recalcule. Les
 * annonces sont les copies des rentes d'enfant (ancien montant et anciens cas speciaux) ; le
 * contexte de la session nomme d'apres cette classe donne nombreEnfants et montantReduitCalcule.
 * Une copie avec le cas special 02 exige un montant reduit positif a un franc pres de son montant ;
 * sans 02, elle exige qu'il n'y ait pas de reduction (0). Est ecrit erreur ("1" a la premiere
 * difference, sinon "0") ; les donnees du contexte restent telles quelles.
 */
public class ControleurResultatSurAssurance9emePure2007 extends ControleurMultiple {

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurResultatSurAssurance9emePure2007(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        String contexte = ControleurResultatSurAssurance9emePure2007.class.getName();
        Session session = Session.getInstance();
        int nombreEnfants = Convertisseur.enNumerique((String) session.getParametre(contexte, "nombreEnfants"));
        int montantReduit = Convertisseur.enNumerique((String) session.getParametre(contexte, "montantReduitCalcule"));
        int erreur = 0;

        for (int i = 0; i < nombreEnfants && i < annonces.length && annonces[i] != null && erreur == 0; i++) {
            if (annonces[i].existeCasSpecial(2)) {
                int ecart = montantReduit - Convertisseur.enNumerique(annonces[i].getMontantPrestation());
                erreur = montantReduit > 0 && Math.abs(ecart) <= 1 ? 0 : 1;
            } else {
                erreur = montantReduit == 0 ? 0 : 1;
            }
        }

        session.setParametre(contexte, "erreur", Integer.toString(erreur));

        return annonces;
    }
}
