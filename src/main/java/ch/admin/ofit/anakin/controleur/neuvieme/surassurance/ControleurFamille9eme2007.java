package ch.admin.ofit.anakin.controleur.neuvieme.surassurance;

import ch.admin.ofit.anakin.code.ListeRenteComplementaire2008;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRenteOrphelin602008;
import ch.admin.ofit.anakin.code.ListeRentePrincipale;
import ch.admin.ofit.anakin.code.ListeRenteVeuvage;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurFamille10eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.util.ArrayList;
import java.util.List;

/**
 * Controle de la composition d'une famille de la 9eme revision (membres jusqu'a la premiere place
 * vide ou sans numero AVS de famille). Il lit cs34 ("true" quand un membre garde ses droits acquis,
 * ancien cas special 34) et ecrit, en texte, dans le contexte de la session nomme d'apres cette
 * classe : nombreEnfants, facteurRenteEnfant (40, 60 pour une rente d'orphelin a 60 %),
 * facteurRenteParent (100 par rente individuelle, 30 par rente complementaire, 80 par rente de
 * veuve), categorieRente (de la premiere rente principale) et cmt : 0 famille en ordre, 1 rentes
 * d'enfant sans rente principale, 4 echelle d'une rente d'enfant differente de celle de la rente
 * principale, 5 droits acquis garantis, 6 rentes principales de categories differentes.
 */
public class ControleurFamille9eme2007 extends ControleurMultiple {

    private final List<AnnonceAbstraite> principales = new ArrayList<AnnonceAbstraite>();

    private final List<AnnonceAbstraite> enfants = new ArrayList<AnnonceAbstraite>();

    private int facteurRenteParent = 0;

    /**
     * Constructeur.
     */
    public ControleurFamille9eme2007() {
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        String contexte = ControleurFamille9eme2007.class.getName();
        int facteurRenteEnfant = 40;
        int cmt = 0;

        principales.clear();
        enfants.clear();
        facteurRenteParent = 0;

        try {
            for (int i = 0; i < annonces.length && annonces[i] != null
                && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
                classer(annonces[i]);
            }

            if (!enfants.isEmpty() && ListeRenteOrphelin602008.getInstance().existe(enfants.get(0).getGenrePrestation())) {
                facteurRenteEnfant = 60;
            }

            cmt = controleFamille("true".equals(Session.getInstance().getParametre(contexte, "cs34")));
        } catch (InfrastructureException e) {
            annonces[0].ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(enfants.size()));
        Session.getInstance().setParametre(contexte, "facteurRenteEnfant", Integer.toString(facteurRenteEnfant));
        Session.getInstance().setParametre(contexte, "facteurRenteParent", Integer.toString(facteurRenteParent));
        Session.getInstance().setParametre(contexte, "categorieRente", getCategorie(0));
        Session.getInstance().setParametre(contexte, "cmt", Integer.toString(cmt));

        return annonces;
    }

    protected void classer(AnnonceAbstraite annonce) throws InfrastructureException {
        String genre = annonce.getGenrePrestation();

        if (ListeRentePrincipale.getInstance().existe(genre)) {
            principales.add(annonce);
        }

        if (ControleurFamille10eme.estRenteEnfant(genre)) {
            enfants.add(annonce);
        }

        if (ListeRenteIndividuelle.getInstance().existe(genre)) {
            facteurRenteParent += 100;
        }

        if (ListeRenteComplementaire2008.getInstance().existe(genre)) {
            facteurRenteParent += 30;
        }

        if (ListeRenteVeuvage.getInstance().existe(genre)) {
            facteurRenteParent += 80;
        }
    }

    /**
     * @return Le code du resultat, le premier trouve dans l'ordre 1, 4, 5, 6 ; 0 pour une famille en
     *         ordre.
     */
    protected int controleFamille(boolean droitsAcquis) {
        if (!enfants.isEmpty() && principales.isEmpty()) {
            return 1;
        }

        for (AnnonceAbstraite enfant : enfants) {
            if (!enfant.getEchelleRente().equals(principales.get(0).getEchelleRente())) {
                return 4;
            }
        }

        if (droitsAcquis) {
            return 5;
        }

        for (int i = 1; i < principales.size(); i++) {
            if (!getCategorie(i).equals(getCategorie(0))) {
                return 6;
            }
        }

        return 0;
    }

    /**
     * @return La categorie de la i-eme rente principale, "1" quand elle est vide ou absente.
     */
    private String getCategorie(int i) {
        String categorie = i < principales.size() ? principales.get(i).getCategorieRente().trim() : "";

        return categorie.length() == 0 ? "1" : categorie;
    }
}
