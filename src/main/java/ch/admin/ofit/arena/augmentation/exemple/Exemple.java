/*
 * Builds Annonce10eme and Annonce9eme records by hand, runs them through the increase controllers
 * and prints each record's old and new values. main first stores the reference date in the shared
 * Session singleton, keyed by each controller's class name, and then runs six scenarios in a fixed
 * order. Every scenario first revalues each record alone with ControleurAugmentationRente (step
 * 2). Couples then go together to ControleurAugmentationPlafonnement (step 3), and families go to
 * ControleurAugmentationSurAssurance in a 20-slot array (step 4). Nothing is returned; all results
 * go to standard output through titre and afficher.
 */
package ch.admin.ofit.arena.augmentation.exemple;

import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.arena.augmentation.controleur.ControleurAugmentationPlafonnement;
import ch.admin.ofit.arena.augmentation.controleur.ControleurAugmentationRente;
import ch.admin.ofit.arena.augmentation.controleur.ControleurAugmentationSurAssurance;

/**
 * Exemple du README : l'augmentation des rentes au 1er janvier 2015 (montant de base de 1170 a
 * 1175 francs) appliquee a des annonces, comme le fait le traitement par lots.
 */
public final class Exemple {

    /**
     * Reference month in MMyy form, given to all three controllers in main.
     */
    private static final String DATE_ACTUELLE = "0115";

    /**
     * Only the static entry point is used, so no instance is ever built.
     */
    private Exemple() {
    }

    /**
     * The date parameters are written before any scenario runs because each controller's value is
     * keyed by its own class name in the same Session.
     */
    public static void main(String[] args) {
        // La date de reference (MMyy) de chaque etape
        Session.getInstance().setParametre(ControleurAugmentationRente.class.getName(), "dateActuelle", DATE_ACTUELLE);
        Session.getInstance().setParametre(ControleurAugmentationPlafonnement.class.getName(), "dateActuelle",
            DATE_ACTUELLE);
        Session.getInstance().setParametre(ControleurAugmentationSurAssurance.class.getName(), "dateActuelle",
            DATE_ACTUELLE);

        // Each scenario builds its own records, so scenarios share only the Session parameters set
        // above.
        revalorisation10eme();
        revalorisation9eme();
        plafonnement();
        surAssurance10eme();
        repartitionRenteFlexible();
        surAssurance9eme();
    }

    /**
     * Etape 2 (10eme revision) : chaque annonce seule.
     */
    private static void revalorisation10eme() {
        titre("Revalorisation de rentes de la 10eme revision");

        Annonce10eme vieillesse = annonce10eme("VIEILLESSE ANNA", "12345012345", "10", "1", "44", "56160", "01966");
        // Same figures as the old-age record except for genre 99, so the printed errors come from
        // the unknown benefit type alone.
        Annonce10eme genreInconnu = annonce10eme("INCONNU PAUL", "12346012345", "99", "1", "44", "56160", "01966");

        afficher("Rente de vieillesse", revaloriser(vieillesse));
        afficher("Genre de prestation inconnu", revaloriser(genreInconnu));
        afficher("Enfant trouve", revaloriser(enfantTrouve("TROUVE MIA", "01404")));
        // This differs from the previous foundling only in its old amount (01400 instead of
        // 01404), which isolates the unrecognised-amount case.
        afficher("Enfant trouve, montant non reconnu", revaloriser(enfantTrouve("TROUVE NOE", "01400")));
    }

    /**
     * Rente d'orphelin double (16) d'un enfant trouve : sans parents, echelle 00 et revenu nul.
     */
    private static Annonce10eme enfantTrouve(String nomPrenom, String montant) {
        // remplir sets no complementary numbers, so both are filled with zeros here to give the
        // no-parents shape described above.
        Annonce10eme annonce = annonce10eme(nomPrenom, "15010012345", "16", "1", "00", "00000000", montant);
        annonce.setNumeroAVSComplementaire1("0000000000000");
        annonce.setNumeroAVSComplementaire2("0000000000000");
        return annonce;
    }

    /**
     * Etape 2 (9eme revision) : chaque annonce seule, avec ses bonifications.
     */
    private static void revalorisation9eme() {
        titre("Revalorisation de rentes de la 9eme revision");

        Annonce9eme vieillesse = annonce9eme("NEUVIEME JEAN", "12340012345", "10", "44", "56160", "01966");
        // Income without bonus 48000 plus bonus 8160 equals the RAM 56160, so the bonus split is
        // consistent with the announced income.
        vieillesse.setRevenuSansBonification("48000");
        vieillesse.setMontantBonification("08160");
        vieillesse.setAnneesEducation("16");

        Annonce9eme invalidite = annonce9eme("NEUVIEME LEA", "12360012345", "50", "44", "56160", "01475");
        invalidite.setDegreInvalidite("065");

        // Apart from the name and number, this matches the first record except for its old amount
        // (01900 instead of 01966) and its lack of bonus fields.
        Annonce9eme montantFaux = annonce9eme("NEUVIEME MARC", "12341012345", "10", "44", "56160", "01900");

        // afficherBonification casts to Annonce9eme, so only 9th-revision results may go through
        // it.
        afficherBonification("Rente de vieillesse avec bonifications", revaloriser(vieillesse));
        afficher("Rente d'invalidite (degre 65 %)", revaloriser(invalidite));
        afficher("Montant annonce faux", revaloriser(montantFaux));
    }

    /**
     * Etapes 2 et 3 : les deux rentes de vieillesse d'un couple marie, plafonnees ensemble.
     */
    private static void plafonnement() {
        titre("Plafonnement des rentes d'un couple");
        plafonner("Couple plafonne", "01755");

        titre("Plafonnement d'un couple dont les anciens montants ne suivent pas l'ancien plafonnement");
        // The same couple is built again with only the old amount changed (01700 instead of
        // 01755).
        plafonner("Couple hors plafonnement", "01700");
    }

    private static void plafonner(String libelle, String ancienMontant) {
        Annonce10eme mari = annonce10eme(libelle + " MARI", "12345012345", "10", "2", "44", "84240", ancienMontant);
        Annonce10eme epouse = annonce10eme(libelle + " EPOUSE", "12347012346", "10", "2", "44", "84240", ancienMontant);
        // Each spouse's complementary number points at the other, which links the two records as a
        // couple.
        mari.setNumeroAVSComplementaire1(epouse.getNumeroAVS());
        epouse.setNumeroAVSComplementaire1(mari.getNumeroAVS());
        // remplir always sets sex "1", so the wife's value is overridden here.
        epouse.setSexeNumeroAVS("2");
        mari.setCasSpecial("05", 1);
        epouse.setCasSpecial("05", 1);

        // The return values of revaloriser are ignored, and the same two objects are then passed
        // to the capping controller, so step 2 runs before step 3.
        revaloriser(mari);
        revaloriser(epouse);
        new ControleurAugmentationPlafonnement().controle(new Annonce10eme[] {mari, epouse});

        for (Annonce10eme annonce : new Annonce10eme[] {mari, epouse}) {
            afficher(annonce.getNomPrenom(), annonce);
            // Prints the capped amounts that the capping step works on, old and new.
            System.out.println("    montant plafonne : ancien " + annonce.getAncienMontantPlafonne() + ", nouveau "
                + annonce.getMontantPlafonne());
        }
    }

    /**
     * Etapes 2 et 4 : une rente d'invalidite et deux rentes d'enfant, dont les anciens montants
     * etaient reduits pour surassurance (cas special 02).
     */
    private static void surAssurance10eme() {
        titre("Surassurance d'une famille de la 10eme revision");

        Annonce10eme parent = annonce10eme("FAMILLE PIERRE", "12365012345", "50", "1", "44", "28080", "01474");
        // The degree must be set before the children are built, because enfant10eme copies it from
        // the parent.
        parent.setDegreInvalidite("100");
        Annonce10eme[] famille = {parent, enfant10eme(parent, "FAMILLE ZOE", "15001012345"),
            enfant10eme(parent, "FAMILLE LUC", "15003012345")};

        traiterFamille(famille);
    }

    private static Annonce10eme enfant10eme(Annonce10eme parent, String nomPrenom, String numeroAVS) {
        // Each child takes the parent's family number, takes the parent's number as complementary
        // 1 and takes the parent's disability degree. It also gets special case 02 in position 1.
        Annonce10eme enfant = annonce10eme(nomPrenom, numeroAVS, "54", "1", "44", "28080", "00433");
        enfant.setNumeroAVSFamille(parent.getNumeroAVSFamille());
        enfant.setNumeroAVSComplementaire1(parent.getNumeroAVS());
        enfant.setDegreInvalidite(parent.getDegreInvalidite());
        enfant.setCasSpecial("02", 1);
        return enfant;
    }

    /**
     * Etapes 2 et 4 : une rente de vieillesse et la rente complementaire du conjoint, ajournees ; le
     * nouveau supplement d'ajournement total est reparti selon les facteurs de prestation (100 et
     * 30).
     */
    private static void repartitionRenteFlexible() {
        titre("Repartition des supplements d'ajournement d'une famille");

        Annonce10eme vieillesse = annonce10eme("AJOURNE MAX", "12348012345", "10", "2", "44", "56160", "02044");
        // Both records share the same insured number and the same complementary number, which puts
        // them in one family.
        vieillesse.setNumeroAVSComplementaire1("12349012346");
        Annonce10eme complementaire = annonce10eme("AJOURNE EVA", "12348012345", "33", "2", "44", "56160", "00612");
        complementaire.setNumeroAVSComplementaire1("12349012346");
        // The old supplements are 78 and 22, so they total 100 before the new total is spread.
        ajourner(vieillesse, "00078");
        ajourner(complementaire, "00022");

        traiterFamille(new Annonce10eme[] {vieillesse, complementaire});
    }

    /**
     * Etapes 2 et 4 (9eme revision) : une rente d'invalidite et deux rentes d'enfant, dont les
     * anciens montants etaient reduits pour surassurance (cas special 02).
     */
    private static void surAssurance9eme() {
        titre("Surassurance d'une famille de la 9eme revision");

        // Same genre, scale, RAM and old amount as the 10th-revision family, so the two outputs
        // can be compared side by side.
        Annonce9eme parent = annonce9eme("NEUF PAUL", "12366012345", "50", "44", "28080", "01474");
        parent.setDegreInvalidite("100");
        // The runtime type is Annonce9eme[], and traiterFamille reads that type to pick its own
        // array. Storing an Annonce10eme here would throw ArrayStoreException.
        AnnonceAbstraite[] famille = new Annonce9eme[3];
        famille[0] = parent;

        for (int i = 1; i < 3; i++) {
            // The number is built by concatenation: i = 1 gives 15001012346 and i = 2 gives
            // 15002012346.
            Annonce9eme enfant = annonce9eme("NEUF ENFANT " + i, "1500" + i + "012346", "54", "44", "28080", "00433");
            enfant.setNumeroAVSFamille(parent.getNumeroAVSFamille());
            enfant.setNumeroAVSComplementaire1(parent.getNumeroAVS());
            enfant.setDegreInvalidite(parent.getDegreInvalidite());
            enfant.setCasSpecial("02", 1);
            famille[i] = enfant;
        }

        traiterFamille(famille);
    }

    /**
     * Every deferred record gets the same duration and revocation date; only the supplement
     * differs.
     */
    private static void ajourner(AnnonceAbstraite annonce, String supplement) {
        annonce.setDureeAjournement("200");
        annonce.setDateRevocation("0612");
        annonce.setSupplementAjournement(supplement);
    }

    /**
     * Chaque membre seul (etape 2), puis la famille dans un tableau de 20 places (etape 4).
     */
    private static void traiterFamille(AnnonceAbstraite[] membres) {
        // The 20-slot array's component type follows the runtime type of the members array,
        // because Java checks array stores at runtime. Slots past the members stay null, and more
        // than 20 members would overflow the array.
        AnnonceAbstraite[] famille = membres instanceof Annonce10eme[] ? new Annonce10eme[20] : new Annonce9eme[20];

        for (int i = 0; i < membres.length; i++) {
            // The array holds the record returned by revaloriser, while the loop below prints the
            // original members.
            famille[i] = revaloriser(membres[i]);
        }

        // Step 4 runs only after every member has been revalued.
        new ControleurAugmentationSurAssurance().controle(famille);

        for (AnnonceAbstraite membre : membres) {
            afficher(membre.getNomPrenom(), membre);
            // The two revisions expose the over-insurance reduction through differently named
            // getters.
            String montantReduit = membre instanceof Annonce10eme ? ((Annonce10eme) membre).getMontantReduit()
                : ((Annonce9eme) membre).getMontantSurAssurance();

            // An empty supplement means no deferral line is printed.
            if (membre.getSupplementAjournement().length() != 0) {
                System.out.println("    supplement d'ajournement " + membre.getAncienSupplementAjournement() + " -> "
                    + membre.getSupplementAjournement());
            }

            if (montantReduit.length() != 0) {
                System.out.println("    montant reduit pour surassurance " + montantReduit);
            }
        }
    }

    private static AnnonceAbstraite revaloriser(AnnonceAbstraite annonce) {
        // A new controller, built with null, is used for each call.
        return new ControleurAugmentationRente(null).controle(annonce);
    }

    private static Annonce10eme annonce10eme(String nomPrenom, String numeroAVS, String genre, String etatCivil,
        String echelle, String revenuAnnuelMoyen, String montant) {
        Annonce10eme annonce = new Annonce10eme();
        remplir(annonce, nomPrenom, numeroAVS, genre, etatCivil, echelle, revenuAnnuelMoyen, montant);
        return annonce;
    }

    private static Annonce9eme annonce9eme(String nomPrenom, String numeroAVS, String genre, String echelle,
        String revenuAnnuelMoyen, String montant) {
        Annonce9eme annonce = new Annonce9eme();
        // Every 9th-revision record gets civil state "1" and category "1"; callers cannot choose
        // them.
        remplir(annonce, nomPrenom, numeroAVS, genre, "1", echelle, revenuAnnuelMoyen, montant);
        annonce.setCategorieRente("1");
        return annonce;
    }

    /**
     * Fills the fields shared by both revisions. It sets sex "1" and uses the record's own number
     * as the family number, which callers override for wives and children.
     */
    private static void remplir(AnnonceAbstraite annonce, String nomPrenom, String numeroAVS, String genre,
        String etatCivil, String echelle, String revenuAnnuelMoyen, String montant) {
        annonce.setNomPrenom(nomPrenom);
        annonce.setNumeroAVS(numeroAVS);
        annonce.setSexeNumeroAVS("1");
        annonce.setNumeroAVSFamille(numeroAVS);
        annonce.setGenrePrestation(genre);
        annonce.setEtatCivil(etatCivil);
        annonce.setEchelleRente(echelle);
        annonce.setRevenuAnnuelMoyen(revenuAnnuelMoyen);
        annonce.setMontantPrestation(montant);
    }

    private static void titre(String texte) {
        System.out.println();
        System.out.println("=== " + texte);
    }

    private static void afficherBonification(String libelle, AnnonceAbstraite annonce) {
        afficher(libelle, annonce);
        Annonce9eme annonce9eme = (Annonce9eme) annonce;
        System.out.println("    bonification : revenu sans bonification " + annonce9eme.getAncienRevenuSansBonification()
            + " -> " + annonce9eme.getRevenuSansBonification() + ", montant " + annonce9eme.getAncienMontantBonification()
            + " -> " + annonce9eme.getMontantBonification());
    }

    /**
     * Prints one line per record: benefit type, old and new amount, old and new RAM, fraction,
     * special cases, comment codes and then the errors.
     */
    private static void afficher(String libelle, AnnonceAbstraite annonce) {
        StringBuilder ligne = new StringBuilder();
        ligne.append(libelle).append(" (GP ").append(annonce.getGenrePrestation()).append(")");
        ligne.append(" : montant ").append(annonce.getAncienMontantPrestation()).append(" -> ")
            .append(annonce.getMontantPrestation());
        ligne.append(", RAM ").append(annonce.getAncienRevenuAnnuelMoyen()).append(" -> ")
            .append(annonce.getRevenuAnnuelMoyen());
        ligne.append(", fraction ").append(annonce.getFractionRente());
        ligne.append(", cas speciaux [").append(annonce.getCasSpeciaux()).append("]");
        ligne.append(", commentaires [").append(annonce.getCodesCommentaires()).append("]");
        ligne.append(", erreurs [");

        for (AnnonceErreur erreur : annonce.getErreur()) {
            // An error without a field shows its exception; otherwise it shows field=value.
            ligne.append(' ').append(erreur.getChamp() == null ? erreur.getException() : erreur.getChamp() + "="
                + erreur.getValeur());
        }

        System.out.println(ligne.append(" ]"));
    }
}
