package ch.admin.ofit.anakin.controleur.dixieme.surassurance;

import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.code.ListeRenteInvalidite2008;
import ch.admin.ofit.anakin.code.ListeRentePrincipale;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Controle de la composition d'une famille de la 10eme revision (membres jusqu'a la premiere place
 * vide ou sans numero AVS de famille). Les resultats sont ecrits, en texte, dans le contexte de la
 * session nomme d'apres cette classe : nombreFamille, nombreEnfants, renteHypothetique (genre de la
 * rente d'un parent a supposer quand aucun membre n'a de rente principale), erreurComposition,
 * erreurBase et erreurDegreInvalidite (1 en cas d'erreur, sinon 0).
 */
public class ControleurFamille10eme extends ControleurMultiple {

    private final List<AnnonceAbstraite> principales = new ArrayList<AnnonceAbstraite>();

    private final List<AnnonceAbstraite> enfants = new ArrayList<AnnonceAbstraite>();

    /**
     * @param logger
     *            Le logger de la trace, ou null.
     */
    public ControleurFamille10eme(Logger logger) {
        super.initialise(logger);
        setVersion("1.0");
        setBuild("1");
        setAuteur("OFIT");
    }

    @Override
    public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
        String contexte = ControleurFamille10eme.class.getName();
        int nombreFamille = 0;
        int renteHypothetique = 0;
        int erreurComposition = 0;
        int erreurBase = 0;
        int erreurDegreInvalidite = 0;

        principales.clear();
        enfants.clear();

        try {
            while (nombreFamille < annonces.length && annonces[nombreFamille] != null
                && annonces[nombreFamille].getNumeroAVSFamille().trim().length() != 0) {
                classer(annonces[nombreFamille++]);
            }

            renteHypothetique = calculRenteHypothetique();
            erreurComposition = controleComposition();
            erreurBase = controleBase();
            erreurDegreInvalidite = controleDegreInvalidite();
        } catch (InfrastructureException e) {
            annonces[0].ajouterErreur(new AnnonceErreur(new Exception(e)));
        }

        Session.getInstance().setParametre(contexte, "nombreFamille", Integer.toString(nombreFamille));
        Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(enfants.size()));
        Session.getInstance().setParametre(contexte, "renteHypothetique", Integer.toString(renteHypothetique));
        Session.getInstance().setParametre(contexte, "erreurComposition", Integer.toString(erreurComposition));
        Session.getInstance().setParametre(contexte, "erreurBase", Integer.toString(erreurBase));
        Session.getInstance().setParametre(contexte, "erreurDegreInvalidite", Integer.toString(erreurDegreInvalidite));

        return annonces;
    }

    protected void classer(AnnonceAbstraite annonce) throws InfrastructureException {
        if (ListeRentePrincipale.getInstance().existe(annonce.getGenrePrestation())) {
            principales.add(annonce);
        }

        if (estRenteEnfant(annonce.getGenrePrestation())) {
            enfants.add(annonce);
        }
    }

    /**
     * Une rente d'enfant est de la liste des rentes d'enfant, ou son genre a un second chiffre
     * au-dessus de 3.
     * 
     * @param genrePrestation
     *            Le genre de prestation.
     * @return Vrai pour une rente d'enfant.
     * @throws InfrastructureException
     *             Si la liste des rentes d'enfant manque.
     */
    public static boolean estRenteEnfant(String genrePrestation) throws InfrastructureException {
        return ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || (genrePrestation.length() > 1 && Character.isDigit(genrePrestation.charAt(1)) && genrePrestation.charAt(1) > '3');
    }

    /**
     * Sans rente principale dans la famille, la premiere rente d'enfant donne la rente d'un parent
     * a supposer : 1 (genre 10) pour 34 et 35, 2 (20) pour 44 et 45, 3 (50) pour 54 et 55, 4 (70)
     * pour 74 et 75, 5 (13) pour 14, 15 et 16, 6 (23) pour 24, 25 et 26.
     */
    protected int calculRenteHypothetique() {
        if (!principales.isEmpty() || enfants.isEmpty()) {
            return 0;
        }

        String[] genres = {"", "34|35", "44|45", "54|55", "74|75", "14|15|16", "24|25|26"};
        String genre = enfants.get(0).getGenrePrestation();

        for (int i = 1; i < genres.length; i++) {
            if (genre.matches(genres[i])) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Le numero AVS complementaire 1 d'une rente d'enfant est celui d'un parent titulaire d'une
     * rente principale, ou de son conjoint. Sans rente principale, il n'y a rien a comparer.
     */
    protected int controleComposition() {
        for (AnnonceAbstraite enfant : enfants) {
            boolean trouve = principales.isEmpty();

            for (AnnonceAbstraite principale : principales) {
                trouve |= enfant.getNumeroAVSComplementaire1().equals(principale.getNumeroAVS())
                    || enfant.getNumeroAVSComplementaire1().equals(principale.getNumeroAVSComplementaire1());
            }

            if (!trouve) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Une rente d'enfant a l'echelle et le revenu annuel moyen d'une rente principale (s'il y en a
     * une).
     */
    protected int controleBase() {
        for (AnnonceAbstraite enfant : enfants) {
            boolean trouve = principales.isEmpty();

            for (AnnonceAbstraite principale : principales) {
                trouve |= enfant.getEchelleRente().equals(principale.getEchelleRente())
                    && enfant.getRevenuAnnuelMoyen().equals(principale.getRevenuAnnuelMoyen());
            }

            if (!trouve) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Une rente d'enfant de l'AI a le degre d'invalidite d'une rente principale de l'AI (s'il y en
     * a une).
     */
    protected int controleDegreInvalidite() throws InfrastructureException {
        List<String> degres = new ArrayList<String>();

        for (AnnonceAbstraite principale : principales) {
            if (ListeRenteInvalidite2008.getInstance().existe(principale.getGenrePrestation())) {
                degres.add(principale.getDegreInvalidite());
            }
        }

        for (AnnonceAbstraite enfant : enfants) {
            if (!degres.isEmpty() && ListeRenteInvalidite2008.getInstance().existe(enfant.getGenrePrestation())
                && !degres.contains(enfant.getDegreInvalidite())) {
                return 1;
            }
        }

        return 0;
    }
}
