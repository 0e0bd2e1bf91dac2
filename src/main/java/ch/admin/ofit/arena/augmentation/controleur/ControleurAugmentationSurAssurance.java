/*
 * Computes reduced child-rente amounts for a family of annonces before and after a change of base
 * amount (1170 to 1175 francs), applies the reduction, and marks annonces with comment codes when
 * a step fails. controle reads the current date from the Session and scans the family for
 * flexible-retirement and regime flags. It then walks a fixed chain of protected steps: family
 * check, flexible-rente split, calculability check, old reduced amounts, over-insurance result,
 * new reduced amounts and application; most later steps can end the chain early through
 * finalisation. Each sub-controller is fed and read back through the Session singleton, under a
 * context named after its class, so its parameters must be set before its controle call and its
 * results read right after it. Counts, error codes, sums, donnees and reduced amounts are kept in
 * instance fields that later steps reuse, so the steps must run in this order.
 */
package ch.admin.ofit.arena.augmentation.controleur;

import ch.admin.ofit.anakin.code.ListeRenteComplementaire2008;
import ch.admin.ofit.anakin.code.ListeRenteEnfant2008;
import ch.admin.ofit.anakin.code.ListeRenteIndividuelle;
import ch.admin.ofit.anakin.code.ListeRentePrincipale;
import ch.admin.ofit.anakin.code.ListeRenteVeuvage;
import ch.admin.ofit.anakin.commum.Session;
import ch.admin.ofit.anakin.controleur.commun.ControleurMultiple;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2014;
import ch.admin.ofit.anakin.controleur.dixieme.montant.ControleurMontant10eme2015;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurFamille10eme;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurMontantsReduits10eme;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.ControleurResultatSurAssurance10eme;
import ch.admin.ofit.anakin.controleur.dixieme.surassurance.donnee.DonneeMontantsReduits;
import ch.admin.ofit.anakin.controleur.neuvieme.surassurance.ControleurFamille9eme2007;
import ch.admin.ofit.anakin.controleur.neuvieme.surassurance.ControleurMontantsReduits9eme2007;
import ch.admin.ofit.anakin.controleur.neuvieme.surassurance.ControleurResultatSurAssurance9emePure2007;
import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.donnee.Annonce9eme;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;
import ch.admin.ofit.anakin.donnee.AnnonceErreur;
import ch.admin.ofit.anakin.exception.InfrastructureException;
import ch.admin.ofit.anakin.outil.Convertisseur;
import ch.admin.ofit.anakin.outil.InfoAssure;
import ch.admin.ofit.arena.augmentation.controleur.surassurance.ControleurAugmentationApplicationSurAssurance10eme;
import ch.admin.ofit.arena.augmentation.controleur.surassurance.ControleurAugmentationApplicationSurAssurance9eme;
import ch.admin.ofit.arena.augmentation.controleur.surassurance.ControleurAugmentationRepartitionRenteFlexible;

import org.apache.commons.lang.StringUtils;

/**
 * Instance fields carry results from one step of the chain to the next. The annonce array is
 * expected to have at least 20 slots. Most loops treat the family as the prefix of the array that
 * ends at slot 20, at the first null slot, or at the first blank family AVS number.
 */
public class ControleurAugmentationSurAssurance extends ControleurMultiple {

  // Variables membre
  private final int nouveauMontantDeBase = 1175; // montant de base en Fr.
  /**
   * The old base amount 1170 is used for the pre-increase reduced amounts and for the hypothetical
   * rente computed with ControleurMontant10eme2014. The new amount 1175, on the line above, is
   * used for the post-increase amounts and ControleurMontant10eme2015. Both amounts are also
   * passed to the flexible-rente split.
   */
  private final int ancienMontantDeBase = 1170; // montant de base en Fr.

  /**
   * Set by controleAnnonce. When true, the flexible-rente split runs before the child checks.
   */
  private boolean retraiteFlexible = false;
  /**
   * Set when any family annonce carries old special case 82. It sends even Annonce10eme arrays
   * through the 9th-revision reduction, result and application steps. It does not affect the
   * family check, which goes by the type of annonces[0] only.
   */
  private boolean regime9eme = false;
  /**
   * Reset to true by controleCodesCommentaires and cleared by controleSiCalculable. A false value
   * ends the chain after treatment B has been applied.
   */
  private boolean calculable = true;

  /**
   * Error codes read back from the 10th-revision family controller. They decide whether comment
   * treatments A, B or C are applied to the annonces.
   */
  private int erreurComposition = 0;
  private int erreurBase = 0;
  private int erreurDegreInvalidite = 0;

  /**
   * Number of family annonces. The 10th path reads it from the family controller; the 9th path
   * counts the non-null copies. It bounds the loops that build the over-insurance result input,
   * and a value of 1 ends the chain unless old special case 02 is present.
   */
  private int nombreFamille = 0;
  /**
   * Child count from the family controller. A value of zero ends the chain right after the
   * flexible-rente step.
   */
  private int nombreEnfants = 0;
  /**
   * Code read from the 10th family controller. When nonzero, it replaces montantA by a
   * hypothetical rente in the 10th path, or fixes facteurRenteParent in the 9th path.
   */
  private int renteHypothetique = 0;
  /**
   * Read from the Session on each controle call. It is handed to the family check and the
   * flexible-rente split, and calculAnneeNiveauTheorique parses it with the pattern MMyy.
   */
  private String dateActuelle = "";

  /**
   * Code read from the 9th family controller under the key 'cmt'. It selects comment treatments,
   * value 2 stops the chain for 9th annonces, and values 1, 4, 5, 6, 7 and 9 make 9th annonces non
   * calculable. Only the 9th family check writes it.
   */
  private int erreurControleurFamille = 0;
  /**
   * A value of 1 adds comment code O to every family annonce.
   */
  private int erreurControleurRepartition = 0;
  /**
   * Error from the latest reduced-amount controller. Any nonzero value marks annonces with D and
   * zeroes child rentes. After the old step only the value 1 ends the chain; after the new step
   * any positive value does.
   */
  private int erreurControleurMontantsReduits = 0;
  /**
   * Error from the over-insurance result controller. A nonzero value triggers post-processing, and
   * a positive one ends the chain.
   */
  private int erreurResultatSurAssurance = 0;

  /**
   * Computed once, during the old 10th reduced-amount step, and reused unchanged in the new one.
   */
  private int anneeNiveauTheorique = 0;

  /**
   * Sums built by determinationMontants or determinationNouveauxMontants. montantA adds the main
   * rentes and montantB the complementary ones, while montantE holds the amount of the annonce
   * being scanned. Example: a main rente of 1500 and a complementary one of 450 give montantA 1500
   * and montantB 450.
   */
  private int montantA = 0;
  private int montantB = 0;
  private int montantE = 0;

  /**
   * Values from the 9th family controller. categorieRente 2 makes error handling also zero the
   * replaced ordinary-rente amounts. The two factors are passed to the 9th reduced-amount
   * controller.
   */
  private int categorieRente = 0;
  private int facteurRenteEnfant = 0;
  private int facteurRenteParent = 0;

  /**
   * Reduced child amounts, and their ordinary-rente counterparts, returned by the 9th
   * reduced-amount controller before (ancien) and after (nouveau) the base change. All four go to
   * the 9th application controller, and they are written onto child annonces padded to five
   * digits.
   */
  private int ancienMontantReduitCalcule = 0;
  private int ancienMontantReduitROCalcule = 0;
  private int nouveauMontantReduitCalcule = 0;
  private int nouveauMontantReduitROCalcule = 0;

  /**
   * Either 0 or 1. The old 9th step derives it from annonces[0] and then overwrites it with the
   * value the controller returns. It is passed on to the result and application controllers.
   */
  private int switchInvaliditePrecoce = 0;

  /**
   * One slot per annonce index, 20 in all. A slot is filled only for annonces that are neither
   * main nor complementary rentes. The 10th controllers receive the array and return it through
   * the Session.
   */
  private DonneeMontantsReduits[] donnees = { null, null, null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null };

  // constructeur
  public ControleurAugmentationSurAssurance() {
    // Version and build labels are recorded through the ControleurMultiple setters.
    setVersion("1.0");
    setBuild("0001");
    setAuteur("Alain Dupont");
  }

  /**
   * The date is looked up with this class's name as context and kept for later steps; it is not
   * checked here.
   */
  public AnnonceAbstraite[] controle(AnnonceAbstraite[] annonces) {
    dateActuelle = (String) Session.getInstance().getParametre(ControleurAugmentationSurAssurance.class.getName(),
        "dateActuelle");

    // controleAnnonces must run before the chain, because retraiteFlexible and regime9eme steer
    // the later steps.
    controleAnnonces(annonces);
    // The steps in this class set comment codes and amounts directly on the input annonces.
    annonces = preparationControleFamille(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] preparationControleFamille(AnnonceAbstraite[] annonces) {
    // The choice of family check follows the Java type of annonces[0] only; regime9eme plays no
    // part in it.
    if (annonces[0] instanceof Annonce10eme)
      annonces = controleFamille10eme(annonces);
    else
      annonces = controleFamille9eme(annonces);

    // This runs whether or not a family comment treatment was applied.
    annonces = controleRenteFlexible(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] controleRenteFlexible(AnnonceAbstraite[] annonces) {
    if (retraiteFlexible)
      annonces = controleRepartitionRenteFlexible(annonces);

    // With zero children the rest of the chain is skipped.
    if (nombreEnfants == 0)
      return finalisation(annonces);

    // Family code 2 from the 9th family controller ends the chain for 9th annonces. The 10th path
    // does not write erreurControleurFamille.
    if (annonces[0] instanceof Annonce9eme)
      if (erreurControleurFamille == 2)
        return finalisation(annonces);
    annonces = controleAnnonceIncalculable(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] controleAnnonceIncalculable(AnnonceAbstraite[] annonces) {
    // A single-annonce family ends here unless annonces[0] carries old special case 02. Example:
    // nombreFamille 1 without 02 returns at once, while nombreFamille 1 with 02 goes on to the
    // calculability check.
    if (nombreFamille == 1 && !annonces[0].existeAncienCasSpecial("02"))
      return finalisation(annonces);

    annonces = controleCodesCommentaires(annonces);

    if (!calculable)
      return finalisation(annonces);

    annonces = controleAncienneReduction(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] controleAncienneReduction(AnnonceAbstraite[] annonces) {
    // The 9th variant is chosen when regime9eme is set, even for Annonce10eme arrays. The same
    // test is repeated in every later step.
    if (regime9eme || annonces[0] instanceof Annonce9eme)
      annonces = controleMontantsReduits9eme(annonces);
    else
      annonces = controleMontantsReduits10eme(annonces);

    // Only error code 1 stops here. Other nonzero codes have already marked the annonces during
    // post-processing, and the chain continues.
    if (erreurControleurMontantsReduits == 1)
      return finalisation(annonces);

    annonces = controleSurAssurance(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] controleSurAssurance(AnnonceAbstraite[] annonces) {
    if (regime9eme || annonces[0] instanceof Annonce9eme)
      annonces = controleResultatsSurAssurance9eme(annonces);
    else
      annonces = controleResultatsSurAssurance10eme(annonces);

    if (erreurResultatSurAssurance > 0)
      return finalisation(annonces);

    annonces = calculReduction(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] controleResultatsSurAssurance10eme(AnnonceAbstraite[] annonces) {
    // The input is packed: only child rentes are copied in, starting at index 0, so desAnnonces
    // may hold fewer entries than the family.
    Annonce10eme[] desAnnonces = new Annonce10eme[20];
    String contexte = ControleurResultatSurAssurance10eme.class.getName();

    // Clearing the context first drops the outputs of an earlier family, so the 'erreur' read
    // below comes from this run.
    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", new Integer(this.nombreEnfants).toString());
    // donnees go in with the values of the old reduced-amount step and come back updated below.
    Session.getInstance().setParametre(contexte, "donnees", this.donnees);

    int indice = 0;
    // The loop runs to nombreFamille rather than stopping at a blank family number, so
    // nombreFamille must not exceed the filled slots.
    for (int i = 0; i < nombreFamille; i++) {
      // Returns a modified copy for child rentes and null otherwise, so the original annonces keep
      // their current amounts.
      Annonce10eme annonce = alimenteAnnoncesResultats2SurAssurance10eme((Annonce10eme) annonces[i]);

      if (annonce != null) {
        desAnnonces[indice] = annonce;
        indice++;
      }
    }

    ControleurResultatSurAssurance10eme controleurResultatSurAssurance10eme = new ControleurResultatSurAssurance10eme(
        null);
    // Results are taken from the Session below, not from the returned array.
    desAnnonces = (Annonce10eme[]) controleurResultatSurAssurance10eme.controle(desAnnonces);

    // 'erreur' is stored as a String. A missing value makes new Integer(null) throw
    // NumberFormatException.
    this.erreurResultatSurAssurance = new Integer((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();
    this.donnees = (DonneeMontantsReduits[]) Session.getInstance().getParametre(contexte,
        "donnees");

    if (erreurResultatSurAssurance != 0) {
      annonces = postControleResultatsSurAssurance10eme(annonces);
      return annonces;
    }

    return annonces;
  }

  protected AnnonceAbstraite[] controleResultatsSurAssurance9eme(AnnonceAbstraite[] annonces) {
    Annonce9eme[] desAnnonces = new Annonce9eme[20];
    String contexte = ControleurResultatSurAssurance9emePure2007.class.getName();

    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", new Integer(this.nombreEnfants).toString());
    // Unlike the 10th variant, this controller also receives the invalidity switch and the old
    // reduced amounts. controleMontantsReduits9eme must therefore have run first.
    Session.getInstance().setParametre(contexte, "invaliditePrecoce",
        new Integer(this.switchInvaliditePrecoce).toString());
    Session.getInstance().setParametre(contexte, "montantReduitCalcule",
        new Integer(this.ancienMontantReduitCalcule).toString());
    Session.getInstance().setParametre(contexte, "montantReduitROCalcule",
        new Integer(this.ancienMontantReduitROCalcule).toString());
    Session.getInstance().setParametre(contexte, "donnees", this.donnees);

    int indice = 0;
    for (int i = 0; i < nombreFamille; i++) {
      // Accepts both annonce types, so the Annonce10eme arrays of the 9th regime are converted
      // into 9th copies.
      Annonce9eme annonce = this.alimenteAnnoncesResultatsSurAssurance9eme(annonces[i]);

      if (annonce != null) {
        desAnnonces[indice] = annonce;
        indice++;
      }
    }
    ControleurResultatSurAssurance9emePure2007 controleurResultat = new ControleurResultatSurAssurance9emePure2007(
        null);
    desAnnonces = (Annonce9eme[]) controleurResultat.controle(desAnnonces);

    this.erreurResultatSurAssurance = new Integer((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();
    this.donnees = (DonneeMontantsReduits[]) Session.getInstance().getParametre(contexte,
        "donnees");

    if (erreurResultatSurAssurance != 0) {
      annonces = postControleResultatsSurAssurance9eme(annonces);
      return annonces;
    }

    return annonces;
  }

  /**
   * Builds the over-insurance input for one annonce. A child rente is a genre listed in
   * ListeRenteEnfant2008 or one whose second digit exceeds 3: '14' gives 4 and qualifies, while
   * '13' qualifies only through the list. The copy gets the old amount, old special cases 1 to 5,
   * and the old deferment and anticipation values. Other annonces yield null.
   */
  protected Annonce10eme alimenteAnnoncesResultats2SurAssurance10eme(Annonce10eme annonce) {

    int partie2 = 0;
    Annonce10eme annonce10eme = null;

    try {
      // A non-digit second character counts as 0, so such a genre qualifies only through the list.
      partie2 = Integer.valueOf(annonce.getGenrePrestation().substring(1, 2)).intValue();
    } catch (NumberFormatException e) {
      partie2 = 0;
    }

    try {
      if (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation()) || partie2 > 3) {
        annonce10eme = new Annonce10eme(annonce);
        annonce10eme.setMontantPrestation(annonce.getAncienMontantPrestation());

        for (int i = 1; i < 6; i++)
          annonce10eme.setCasSpecial(annonce10eme.getAncienCasSpecial(i), i);

        annonce10eme.setSupplementAjournement(annonce10eme.getAncienSupplementAjournement());
        annonce10eme.setReductionAnticipation(annonce10eme.getAncienneReductionAnticipation());
      }
    } catch (InfrastructureException e) {
      // A lookup failure is attached to the original annonce and null is returned, which leaves
      // that annonce out of the packed input.
      AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
      annonce.ajouterErreur(erreur);
    }

    return annonce10eme;
  }

  /**
   * Uses the same selection and field copying as the variant above, but writes onto the given
   * annonce itself. It returns that annonce for every genre, child or not.
   */
  protected Annonce10eme alimenteAnnoncesResultatsSurAssurance10eme(Annonce10eme annonce) {

    int partie2 = 0;

    try {
      partie2 = Integer.valueOf(annonce.getGenrePrestation().substring(1, 2)).intValue();
    } catch (NumberFormatException e) {
      partie2 = 0;
    }

    try {
      if (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation()) || partie2 > 3) {
        annonce.setMontantPrestation(annonce.getAncienMontantPrestation());

        for (int i = 1; i < 6; i++)
          annonce.setCasSpecial(annonce.getAncienCasSpecial(i), i);

        annonce.setSupplementAjournement(annonce.getAncienSupplementAjournement());
        annonce.setReductionAnticipation(annonce.getAncienneReductionAnticipation());
      }
    } catch (InfrastructureException e) {
      AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
      annonce.ajouterErreur(erreur);
    }

    return annonce;
  }

  /**
   * Converts either annonce type into a 9th copy for child rentes. Only the deferment supplement
   * is carried over; no anticipation values are copied here.
   */
  protected Annonce9eme alimenteAnnoncesResultatsSurAssurance9eme(AnnonceAbstraite annonce) {
    int partie2 = 0;
    Annonce9eme annonce9eme = null;

    try {
      partie2 = Integer.valueOf(annonce.getGenrePrestation().substring(1, 2)).intValue();
    } catch (NumberFormatException e) {
      partie2 = 0;
    }

    try {
      if (ListeRenteEnfant2008.getInstance().existe(annonce.getGenrePrestation()) || partie2 > 3) {
        if (annonce instanceof Annonce10eme)
          annonce9eme = new Annonce9eme((Annonce10eme) annonce);
        else
          annonce9eme = new Annonce9eme((Annonce9eme) annonce);

        annonce9eme.setMontantPrestation(annonce.getAncienMontantPrestation());

        for (int i = 1; i < 6; i++)
          annonce9eme.setCasSpecial(annonce9eme.getAncienCasSpecial(i), i);

        // The current supplement is taken first, and the old one overrides it when non-blank.
        // Example: current '120' with a blank old value keeps '120'; when both are set, the old
        // value wins. When both are blank, the copy keeps what its constructor gave it.
        if (annonce.getSupplementAjournement().trim().length() != 0)
          annonce9eme.setSupplementAjournement(annonce.getSupplementAjournement());
        if (annonce.getAncienSupplementAjournement().trim().length() != 0)
          annonce9eme.setSupplementAjournement(annonce.getAncienSupplementAjournement());
      }
    } catch (InfrastructureException e) {
      AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
      annonce.ajouterErreur(erreur);
    }

    return annonce9eme;
  }

  protected AnnonceAbstraite[] calculReduction(AnnonceAbstraite[] annonces) {
    if (regime9eme || annonces[0] instanceof Annonce9eme)
      annonces = controleNouveauxMontantsReduits9eme(annonces);
    else
      annonces = controleNouveauxMontantsReduits10eme(annonces);

    // Any positive error from the new reduced amounts ends the chain, after the post-processing
    // has already marked the annonces.
    if (erreurControleurMontantsReduits > 0) {
      return finalisation(annonces);
    }

    annonces = applicationReduction(annonces);

    return annonces;
  }

  protected AnnonceAbstraite[] applicationReduction(AnnonceAbstraite[] annonces) {
    if (regime9eme || annonces[0] instanceof Annonce9eme)
      annonces = applicationReduction9eme(annonces);
    else
      annonces = applicationReduction10eme(annonces);

    if (erreurControleurMontantsReduits > 0) {
      return finalisation(annonces);
    }

    return finalisation(annonces);
  }

  /**
   * The single exit of the chain: every return path ends here, and the array comes back unchanged.
   * Being protected, it can be overridden to work on the final array.
   */
  protected AnnonceAbstraite[] finalisation(AnnonceAbstraite[] annonces) {
    return annonces;
  }

  protected void controleAnnonces(AnnonceAbstraite[] annonces) {
    // Reset so the flags of an earlier family do not carry over to this one.
    retraiteFlexible = false;
    regime9eme = false;
    // Scans only the family prefix: the loop stops at slot 20, at the first null slot, or at the
    // first blank family AVS number.
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++)
      controleAnnonce(annonces[i]);
  }

  /**
   * An annonce marks flexible retirement when any deferment or revocation field is non-blank, or,
   * for a 10th annonce, when any anticipation field is non-blank. Both flags are only set to true
   * here; controleAnnonces clears them for each family.
   */
  protected void controleAnnonce(AnnonceAbstraite annonce) {
    // retraite flexible
    if (annonce.getDureeAjournement().trim().length() != 0 || annonce.getSupplementAjournement().trim().length() != 0
        || annonce.getAncienSupplementAjournement().trim().length() != 0
        || annonce.getDateRevocation().trim().length() != 0)
      retraiteFlexible = true;
    else if (annonce instanceof Annonce10eme)
      if (((Annonce10eme) annonce).getDureeAnticipation().trim().length() != 0
          || ((Annonce10eme) annonce).getReductionAnticipation().trim().length() != 0
          || ((Annonce10eme) annonce).getAncienneReductionAnticipation().trim().length() != 0
          || ((Annonce10eme) annonce).getDateAnticipation().trim().length() != 0)
        retraiteFlexible = true;

    // Old special case 82 on any family annonce switches every later regime-dependent step to its
    // 9th variant.
    if (annonce.existeAncienCasSpecial("82"))
      regime9eme = true;
  }

  /**
   * Runs the 10th family controller on copies whose current RAM and special cases have been
   * replaced by the old ones. It then reads the counts and error codes back from the Session and
   * applies comment treatments to the original annonces.
   */
  protected AnnonceAbstraite[] controleFamille10eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurFamille10eme.class.getName();
    Session.getInstance().removeContexte(contexte);
    Annonce10eme[] desAnnonces = new Annonce10eme[20];

    // initialisation des annonces
    for (int i = 0; i < 20; i++) {
      // Copies every non-null slot, so the controller's changes never reach the originals. The
      // loop requires at least 20 slots.
      if (annonces[i] != null) {
        desAnnonces[i] = new Annonce10eme((Annonce10eme) annonces[i]);
      }
    }

    // on copie les 1.6 dans les 1.5, les *.6 dans les *.5
    for (int i = 0; i < 20 && desAnnonces[i] != null && desAnnonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      desAnnonces[i].setRevenuAnnuelMoyen(desAnnonces[i].getAncienRevenuAnnuelMoyen());

      for (int j = 1; j < 6; j++)
        desAnnonces[i].setCasSpecial(desAnnonces[i].getAncienCasSpecial(j), j);
    }

    Session.getInstance().setParametre(contexte, "dateActuelle", this.dateActuelle);
    ControleurFamille10eme controleurFamille = new ControleurFamille10eme(null);
    // The returned copies are not used further; only the Session outputs matter.
    desAnnonces = (Annonce10eme[]) controleurFamille.controle(desAnnonces);

    // Each output is stored as a String. A missing key makes new Integer(null) throw
    // NumberFormatException.
    nombreFamille = new Integer((String) Session.getInstance().getParametre(contexte, "nombreFamille")).intValue();
    nombreEnfants = new Integer((String) Session.getInstance().getParametre(contexte, "nombreEnfants")).intValue();
    renteHypothetique = new Integer((String) Session.getInstance().getParametre(contexte, "renteHypothetique"))
        .intValue();
    erreurComposition = new Integer((String) Session.getInstance().getParametre(contexte, "erreurComposition"))
        .intValue();
    erreurBase = new Integer((String) Session.getInstance().getParametre(contexte, "erreurBase")).intValue();
    erreurDegreInvalidite = new Integer((String) Session.getInstance().getParametre(contexte, "erreurDegreInvalidite"))
        .intValue();

    // Treatments add up. With composition error 1, base error 1 and two children, A then B run,
    // and C runs too if the degree error is 1. A and B need children; C does not.
    if (erreurComposition > 0 && nombreEnfants > 0) {
      // code commentaire A : erreur de composition famille
      annonces = traitementCodeCommentaireA(annonces);
    }

    if (erreurBase == 1 && nombreEnfants > 0) {
      // code commentaire B : erreur de base de calcul des rentes d'enfants
      annonces = traitementCodeCommentaireB(annonces);
    }

    if (erreurDegreInvalidite == 1) {
      // code commentaire C
      annonces = traitementCodeCommentaireC(annonces);
    }

    return annonces;
  }

  protected AnnonceAbstraite[] controleFamille9eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurFamille9eme2007.class.getName();
    boolean casSpecial34 = false;
    Annonce9eme[] desAnnonces = new Annonce9eme[20];

    // initialisation des annonces
    for (int i = 0; i < 20; i++) {
      if (annonces[i] != null) {
        desAnnonces[i] = new Annonce9eme((Annonce9eme) annonces[i]);
      }
    }

    // on copie les 1.6 dans les 1.5, les *.6 dans les *.5
    for (int i = 0; i < 20 && desAnnonces[i] != null && desAnnonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      desAnnonces[i].setRevenuAnnuelMoyen(desAnnonces[i].getAncienRevenuAnnuelMoyen());

      for (int j = 1; j < 6; j++)
        desAnnonces[i].setCasSpecial(desAnnonces[i].getAncienCasSpecial(j), j);
    }

    // Code 34 is searched on the originals, not on the copies. The result is passed as the string
    // 'true' or 'false'.
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++)
      if (annonces[i].existeAncienCasSpecial("34"))
        casSpecial34 = true;

    if (casSpecial34)
      Session.getInstance().setParametre(contexte, "cs34", "true");
    else
      Session.getInstance().setParametre(contexte, "cs34", "false");

    // Unlike the other sub-controllers, this one is built without arguments, and the context is
    // not cleared beforehand.
    ControleurFamille9eme2007 controleurFamille9eme = new ControleurFamille9eme2007();
    desAnnonces = (Annonce9eme[]) controleurFamille9eme.controle(desAnnonces);

    // The factors and category are parsed with Integer.valueOf and kept for the 9th reduced-amount
    // steps.
    this.facteurRenteEnfant = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "facteurRenteEnfant"))
        .intValue();
    this.facteurRenteParent = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "facteurRenteParent"))
        .intValue();
    this.categorieRente = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "categorieRente")).intValue();
    nombreEnfants = new Integer((String) Session.getInstance().getParametre(contexte, "nombreEnfants")).intValue();
    erreurControleurFamille = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "cmt")).intValue();
    // The count is computed here rather than read from the Session: it covers every non-null slot
    // of the array the controller returned, across all 20 slots.
    nombreFamille = 0;

    for (int i = 0; i < 20; i++)
      if (desAnnonces[i] != null)
        nombreFamille++;

    // Codes 1 and 7 give B, 4 gives D (code L on children), 5 gives E (code H) and 6 and 8 give C.
    // Other codes add nothing here, although 2 ends the chain later and 9 makes 9th annonces non
    // calculable.
    switch (erreurControleurFamille) {
    case 1:
    case 7:
      // code commentaire B : suppression des rentes enfant
      annonces = traitementCodeCommentaireB(annonces);
      break;
    case 4:
      // code commentaire D : code L sur les rentes enfant
      annonces = traitementCodeCommentaireD(annonces);
      break;
    case 5:
      // code commentaire E : code H sur les rentes enfant
      annonces = traitementCodeCommentaireE(annonces);
      break;
    case 6:
    case 8:
      // code commentaire C : rentes non calculables
      annonces = traitementCodeCommentaireC(annonces);
      break;
    default:
      break;
    }

    return annonces;
  }

  // Code commentaire A : erreur de composition famille
  // Ajoute le code D au niveau des annonces
  protected AnnonceAbstraite[] traitementCodeCommentaireA(AnnonceAbstraite[] annonces) {

    annonces = injecterCodeCommentaire(annonces, "D");
    return annonces;
  }

  // Code commentaire B : ajoute le code D au niveau des annonces, remplace le montant par 00000 et ajoute le
  // code G au niveau des rentes enfant
  protected AnnonceAbstraite[] traitementCodeCommentaireB(AnnonceAbstraite[] annonces) {

    annonces = injecterCodeCommentaire(annonces, "D");

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        // Left-padding to two characters makes a one-character genre such as '5' read as '05'. Its
        // second digit, 5, exceeds 3, so it counts as a child rente.
        String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');
        if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
          // The amount is set to five zeros before G is added. G also makes controleSiCalculable
          // treat the family as non calculable.
          annonces[i].setMontantPrestation("00000");
          annonces[i].ajouterCodeCommentaire("G");
        }
      } catch (InfrastructureException e) {
        // A lookup failure is attached to that annonce, and the loop goes on with the next one.
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }

    return annonces;
  }

  // Code commentaire D : ajoute le code D au niveau des annonces, remplace le montant par 00000 et ajoute le
  // code L au niveau des rentes enfant
  protected AnnonceAbstraite[] traitementCodeCommentaireD(AnnonceAbstraite[] annonces) {

    annonces = injecterCodeCommentaire(annonces, "D");

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');
        // Uses the same child test as treatment B; only the added code differs.
        if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
          annonces[i].setMontantPrestation("00000");
          annonces[i].ajouterCodeCommentaire("L");
        }
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }

    return annonces;
  }

  // Code commentaire E : ajoute le code D au niveau des annonces, remplace le montant par 00000 et ajoute le
  // code H au niveau des rentes enfant
  protected AnnonceAbstraite[] traitementCodeCommentaireE(AnnonceAbstraite[] annonces) {

    annonces = injecterCodeCommentaire(annonces, "D");

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');
        if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
          annonces[i].setMontantPrestation("00000");
          annonces[i].ajouterCodeCommentaire("H");
        }
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }

    return annonces;
  }

  // Code commentaire C : ajoute les codes D et M au niveau des annonces
  protected AnnonceAbstraite[] traitementCodeCommentaireC(AnnonceAbstraite[] annonces) {

    annonces = injecterCodeCommentaire(annonces, "D");

    // M is added after D on every family annonce. No amount is changed.
    annonces = injecterCodeCommentaire(annonces, "M");

    return annonces;
  }

  /**
   * Adds the code to each annonce of the family prefix and returns the same array object.
   */
  protected AnnonceAbstraite[] injecterCodeCommentaire(AnnonceAbstraite[] annonces, String codeCommentaire) {
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++)
      annonces[i].ajouterCodeCommentaire(codeCommentaire);

    return annonces;
  }

  /**
   * Feeds the flexible-rente split controller with the date, the family size, both base amounts
   * and the regime '09' or '10'. It then marks every annonce with O if the controller reports
   * error 1. nombreFamille comes from the family step, so this must run after it.
   */
  protected AnnonceAbstraite[] controleRepartitionRenteFlexible(AnnonceAbstraite[] annonces) {
    String contexte = ControleurAugmentationRepartitionRenteFlexible.class.getName();
    Session.getInstance().removeContexte(contexte);

    Session.getInstance().setParametre(contexte, "dateActuelle", this.dateActuelle);
    Session.getInstance().setParametre(contexte, "nombreFamille", Integer.toString(nombreFamille));
    Session.getInstance().setParametre(contexte, "ancienMontantBase", Integer.toString(ancienMontantDeBase));
    Session.getInstance().setParametre(contexte, "nouveauMontantBase", Integer.toString(nouveauMontantDeBase));

    if (regime9eme || annonces[0] instanceof Annonce9eme)
      Session.getInstance().setParametre(contexte, "regime", "09");
    else
      Session.getInstance().setParametre(contexte, "regime", "10");

    ControleurAugmentationRepartitionRenteFlexible controleurRepartition = new ControleurAugmentationRepartitionRenteFlexible(
        null);
    // Unlike most sub-controllers here, this one's returned array replaces annonces.
    annonces = controleurRepartition.controle(annonces);

    erreurControleurRepartition = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();

    if (erreurControleurRepartition == 1)
      annonces = injecterCodeCommentaire(annonces, "O");

    return annonces;
  }

  protected AnnonceAbstraite[] controleCodesCommentaires(AnnonceAbstraite[] annonces) {
    // Reset so that the result for a previous family does not carry over into this check.
    calculable = true;

    annonces = controleSiCalculable(annonces);

    if (!calculable) {
      annonces = traitementCodeCommentaireB(annonces);
    }
    return annonces;
  }

  /**
   * Clears calculable in three cases: a family annonce already carries G, H or L; a 10th annonce
   * has N with an empty capped amount; or a 9th annonce meets family error 1, 4, 5, 6, 7 or 9. It
   * never sets calculable back to true.
   */
  protected AnnonceAbstraite[] controleSiCalculable(AnnonceAbstraite[] annonces) {
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      if (annonces[i].existeCodeCommentaire("G")
          || annonces[i].existeCodeCommentaire("H")
          || annonces[i].existeCodeCommentaire("L"))
        calculable = false;

      if (annonces[i].existeCodeCommentaire("N")
          && annonces[i] instanceof Annonce10eme) {
        // The capped amount is tested by raw length without trimming.
        if (((Annonce10eme) annonces[i]).getMontantPlafonne().length() == 0)
          calculable = false;
      }

      if (annonces[i] instanceof Annonce9eme)
        if (erreurControleurFamille == 1 || erreurControleurFamille == 4 || erreurControleurFamille == 5
            || erreurControleurFamille == 6 || erreurControleurFamille == 7 || erreurControleurFamille == 9)
          calculable = false;
    }

    return annonces;
  }

  /**
   * Computes the pre-increase 10th reduced amounts from the old RAM and the old base 1170, with
   * the age year recomputed for annonces[0]. montantA, montantB and the per-annonce donnees are
   * built first. The controller then runs with a null argument and works only on the Session.
   */
  protected AnnonceAbstraite[] controleMontantsReduits10eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurMontantsReduits10eme.class.getName();
    Session.getInstance().removeContexte(contexte);

    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    Session.getInstance().setParametre(contexte, "revenuAnnuelMoyen", annonces[0].getAncienRevenuAnnuelMoyen());
    Session.getInstance().setParametre(contexte, "echelleRente", annonces[0].getEchelleRente());
    Session.getInstance().setParametre(contexte, "montantBase", Integer.toString(ancienMontantDeBase));

    // Old special case 21 or 22 on annonces[0] forces early invalidity to '1'. Otherwise the
    // annonce's own early-invalidity value is passed as is.
    if (annonces[0].existeAncienCasSpecial("21") || annonces[0].existeAncienCasSpecial("22")) {
      Session.getInstance().setParametre(contexte, "invaliditePrecoce", "1");
    } else
      Session.getInstance().setParametre(contexte, "invaliditePrecoce", annonces[0].getInvaliditePrecoce());

    Session.getInstance().setParametre(contexte, "fractionRente", annonces[0].getFractionRente());

    // Reset so that a failed computation leaves 0 rather than the previous family's year.
    anneeNiveauTheorique = 0;
    calculAnneeNiveauTheorique(annonces[0]);
    Session.getInstance().setParametre(contexte, "anneeNiveauTheorique", Integer.toString(anneeNiveauTheorique));

    // Must come before ajustementMontants, which overwrites montantA.
    donnees = determinationMontants(annonces);

    if (renteHypothetique > 0)
      ajustementMontants(annonces);

    Session.getInstance().setParametre(contexte, "donnees", donnees);
    Session.getInstance().setParametre(contexte, "montantA", Integer.toString(montantA));
    Session.getInstance().setParametre(contexte, "montantB", Integer.toString(montantB));

    ControleurMontantsReduits10eme controleurMontantsReduits10eme = new ControleurMontantsReduits10eme(null);
    // The controller takes no annonces; it reads only the Session context filled above.
    controleurMontantsReduits10eme.controle(null);

    erreurControleurMontantsReduits = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();

    // Child annonces receive their old reduced amounts from donnees, and any error marks the
    // family.
    annonces = applicationMontantsReduits(annonces);

    return annonces;
  }

  /**
   * Computes the pre-increase reduced amounts for the 9th regime. For Annonce10eme arrays, the
   * 9th-only fields are sent blank, with child factor 40 and category '1'.
   */
  protected AnnonceAbstraite[] controleMontantsReduits9eme(AnnonceAbstraite[] annonces) {
    // Reset because calculFacteurRenteParent adds to this field.
    this.facteurRenteParent = 0;
    String contexte = ControleurMontantsReduits9eme2007.class.getName();

    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    Session.getInstance().setParametre(contexte, "revenuAnnuelMoyen", annonces[0].getAncienRevenuAnnuelMoyen());
    Session.getInstance().setParametre(contexte, "echelleRente", annonces[0].getEchelleRente());
    Session.getInstance().setParametre(contexte, "montantBase", Integer.toString(ancienMontantDeBase));
    Session.getInstance().setParametre(contexte, "fractionRente", annonces[0].getFractionRente());

    // A blank value or '0' gives switch 0, and anything else gives 1; for example '2' gives 1.
    if (annonces[0].getInvaliditePrecoce().trim().length() == 0 || annonces[0].getInvaliditePrecoce().equals("0"))
      this.switchInvaliditePrecoce = 0;
    else
      this.switchInvaliditePrecoce = 1;

    Session.getInstance().setParametre(contexte, "invaliditePrecoce", Integer.toString(switchInvaliditePrecoce));

    if (annonces[0] instanceof Annonce10eme) {
      this.facteurRenteEnfant = 40;
      Session.getInstance().setParametre(contexte, "minimumGaranti", "");
      Session.getInstance().setParametre(contexte, "limiteRevenu", "");
      Session.getInstance().setParametre(contexte, "categorieRente", "1");
    } else {
      // The factor is still 0 at this point. The final factor is written again below and
      // overwrites this value.
      Session.getInstance().setParametre(contexte, "facteurRenteParent", Integer.toString(facteurRenteParent));
      Session.getInstance().setParametre(contexte, "minimumGaranti", ((Annonce9eme) annonces[0]).getMinimumGaranti());
      Session.getInstance().setParametre(contexte, "limiteRevenu", ((Annonce9eme) annonces[0]).getLimiteRevenu());
      Session.getInstance().setParametre(contexte, "categorieRente", Integer.toString(categorieRente));
    }

    Session.getInstance().setParametre(contexte, "facteurRenteEnfant", Integer.toString(facteurRenteEnfant));

    // Without a hypothetical rente, the factor is summed over the family: individual 100,
    // complementary 30, widow 80. For example, one individual and one complementary rente give
    // 130. Hypothetical codes 1 and 3 fix it at 100 and code 5 at 80; other codes leave 0.
    if (renteHypothetique == 0) {
      calculFacteurRenteParent(annonces);
    } else {
      if (renteHypothetique == 1 || renteHypothetique == 3)
        facteurRenteParent = 100;
      else if (renteHypothetique == 5)
        facteurRenteParent = 80;
    }

    Session.getInstance().setParametre(contexte, "facteurRenteParent", new Integer(facteurRenteParent).toString());

    ControleurMontantsReduits9eme2007 controleurMontantsReduits9eme = new ControleurMontantsReduits9eme2007(null);
    controleurMontantsReduits9eme.controle(null);

    erreurControleurMontantsReduits = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();
    ancienMontantReduitCalcule = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "montantReduitCalcule"))
        .intValue();
    ancienMontantReduitROCalcule = Integer.valueOf(
        (String) Session.getInstance().getParametre(contexte, "montantReduitROCalcule")).intValue();
    // The controller may change the switch. Its value replaces the one derived above and is used
    // by the later 9th steps.
    this.switchInvaliditePrecoce = Integer.valueOf(
        (String) Session.getInstance().getParametre(contexte, "switchInvaliditePrecoce")).intValue();

    annonces = postControleMontantsReduits9eme(annonces);

    return annonces;
  }

  /**
   * Clears the old reduced amount on every annonce, then writes it on each child rente,
   * left-padded to five digits (734 becomes '00734'). The ordinary-rente amount is written only
   * when it is nonzero.
   */
  protected AnnonceAbstraite[] postControleMontantsReduits9eme(AnnonceAbstraite[] annonces) {
    int partie2 = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      annonces[i].setAncienMontantCalculeReduitPourSurAssurance("");

      try {
        partie2 = Integer.valueOf(annonces[i].getGenrePrestation().substring(1, 2)).intValue();
      } catch (NumberFormatException e) {
        partie2 = 0;
      }

      try {
        if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
          annonces[i].setAncienMontantCalculeReduitPourSurAssurance(StringUtils.leftPad(
              Integer.toString(ancienMontantReduitCalcule), 5, "0"));
          if (ancienMontantReduitROCalcule != 0)
            ((Annonce9eme) annonces[i]).setAncienMontantRenteOrdinaireCalculeReduitSurAssurance(StringUtils.leftPad(Integer
                .toString(ancienMontantReduitROCalcule), 5, "0"));

        }

        // On error, every annonce gets D. Child rentes lose the reduced amount and get '00000' and
        // G, and in category 2 a zero replaced ordinary-rente amount as well.
        if (erreurControleurMontantsReduits != 0) {
          annonces[i].ajouterCodeCommentaire("D");
          if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
            annonces[i].setAncienMontantCalculeReduitPourSurAssurance("");
            annonces[i].setMontantPrestation("00000");
            annonces[i].ajouterCodeCommentaire("G");

            if (annonces[i] instanceof Annonce9eme) {
              if (categorieRente == 2)
                ((Annonce9eme) annonces[i]).setMontantRenteOrdinaireRemplaceeSur("00000");
            }
          }
        }
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }

    return annonces;
  }

  /**
   * Called only on error. Every family annonce gets D, and child rentes are zeroed and get G.
   */
  protected AnnonceAbstraite[] postControleResultatsSurAssurance10eme(AnnonceAbstraite[] annonces) {
    int partie2 = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      annonces[i].ajouterCodeCommentaire("D");
      try {
        partie2 = Integer.valueOf(annonces[i].getGenrePrestation().substring(1, 2)).intValue();
      } catch (NumberFormatException e) {
        partie2 = 0;
      }

      try {
        if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
          annonces[i].setMontantPrestation("00000");
          annonces[i].ajouterCodeCommentaire("G");
        }
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }

    }

    return annonces;
  }

  /**
   * Does the same as the 10th variant. In category 2, every 9th annonce, child or not, also has
   * its replaced ordinary-rente amount zeroed.
   */
  protected AnnonceAbstraite[] postControleResultatsSurAssurance9eme(AnnonceAbstraite[] annonces) {
    int partie2 = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      annonces[i].ajouterCodeCommentaire("D");
      try {
        partie2 = Integer.valueOf(annonces[i].getGenrePrestation().substring(1, 2)).intValue();
      } catch (NumberFormatException e) {
        partie2 = 0;
      }
      try {
        if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
          annonces[i].setMontantPrestation("00000");
          annonces[i].ajouterCodeCommentaire("G");
        }
        if (annonces[i] instanceof Annonce9eme)
          if (categorieRente == 2)
            ((Annonce9eme) annonces[i]).setMontantRenteOrdinaireRemplacee("00000");
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }
    return annonces;
  }

  /**
   * Sets anneeNiveauTheorique from the insured's birth year and the age class. It returns early,
   * leaving the field unchanged, if the age class or the chosen AVS number is not numeric.
   */
  protected void calculAnneeNiveauTheorique(AnnonceAbstraite annonce) {
    InfoAssure numero = null;

    if (!Convertisseur.estNumerique(annonce.getClasseAge()))
      return;

    try {
      // Individual rentes use the main AVS number; all others use the first complementary number.
      if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation())) {
        if (!Convertisseur.estNumerique(annonce.getNumeroAVS()))
          return;

        numero = new InfoAssure(annonce, "AVS_PRINCIPAL");
      } else {
        if (!Convertisseur.estNumerique(annonce.getNumeroAVSComplementaire1()))
          return;

        numero = new InfoAssure(annonce, "AVS_COMPLEMENTAIRE_1");
      }

      // With old special case 80 on the individual rente of a woman whose civil status is '3', the
      // first complementary number is used instead.
      if (annonce.existeAncienCasSpecial("80"))
        if (ListeRenteIndividuelle.getInstance().existe(annonce.getGenrePrestation()))
          if (numero.estFemme()) {
            if (annonce.getEtatCivil().equals("3"))
              numero = new InfoAssure(annonce, "AVS_COMPLEMENTAIRE_1");
          }

      // The current date, in MMyy format, is handed to InfoAssure before the birth year is read.
      numero.setDateDonnee(dateActuelle, "MMyy");

      // The year of age 21 is counted from birth but is never earlier than 1948. Born 1920 with
      // age class 5: 1941 is below 1948, so the result is 1948 + 5 = 1953. Born 1950 with class 3:
      // 1950 + 21 + 3 = 1974.
      if ((numero.getAnneeNaissance() + 21) < 1948)
        anneeNiveauTheorique = 1948 + Integer.valueOf(annonce.getClasseAge()).intValue();
      else
        anneeNiveauTheorique = numero.getAnneeNaissance() + 21 + Integer.valueOf(annonce.getClasseAge()).intValue();
    } catch (Exception e) {
      // Any failure is recorded on the annonce and leaves the field unchanged.
      AnnonceErreur erreur = new AnnonceErreur(e);
      annonce.ajouterErreur(erreur);
    }
  }

  // initialise variables montantE et montantA ou montantE et montantB en fonction du
  // type de rentes et retourne un tableau de DonneeMontantsReduits
  protected DonneeMontantsReduits[] determinationMontants(AnnonceAbstraite[] annonces) {
    // The sums restart at zero on each call.
    this.montantA = 0;
    this.montantB = 0;
    this.montantE = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        // The old table amount is used, replaced below by the old capped amount when that value is
        // numeric and positive (10th annonces only).
        montantE = Integer.valueOf(annonces[i].getAncienMontantTable()).intValue();
        if (annonces[i] instanceof Annonce10eme) {
          if (Convertisseur.estNumerique(((Annonce10eme) annonces[i]).getAncienMontantPlafonne())
              && Convertisseur.enNumerique(((Annonce10eme) annonces[i]).getAncienMontantPlafonne()) > 0) {
            montantE = Convertisseur.enNumerique(((Annonce10eme) annonces[i]).getAncienMontantPlafonne());
          }
        }
        // Main rentes add to montantA and complementary ones to montantB. Every other annonce gets
        // a fresh DonneeMontantsReduits at its own index, holding its amount.
        if (ListeRentePrincipale.getInstance().existe(annonces[i].getGenrePrestation()))
          this.montantA += montantE;
        else {
          if (ListeRenteComplementaire2008.getInstance().existe(annonces[i].getGenrePrestation()))
            montantB += montantE;
          else {
            DonneeMontantsReduits donnee = new DonneeMontantsReduits();
            donnee.setMontantE(Integer.toString(montantE));
            donnees[i] = donnee;
          }
        }
      } catch (Exception e) {
        // A parse or lookup failure is recorded on the annonce, and that annonce adds nothing to
        // the sums.
        AnnonceErreur erreur = new AnnonceErreur(e);
        annonces[i].ajouterErreur(erreur);
      }
    }
    return donnees;
  }

  /**
   * Replaces montantA by the amount of a hypothetical single rente computed by
   * ControleurMontant10eme2014. The blank annonce takes its genre from renteHypothetique: 1 gives
   * '10', 2 '20', 3 '50', 4 '70', 5 '13' and 6 '23'. Its civil status is '3' for codes 5 and 6,
   * otherwise '1'. It also gets the old base 1170, plus the scale and the old RAM of annonces[0].
   */
  protected void ajustementMontants(AnnonceAbstraite[] annonces) {
    Annonce10eme annonce = new Annonce10eme();

    annonce.setEtatCivil("1");
    switch (renteHypothetique) {
    case 1:
      annonce.setGenrePrestation("10");
      break;
    case 2:
      annonce.setGenrePrestation("20");
      break;
    case 3:
      annonce.setGenrePrestation("50");
      break;
    case 4:
      annonce.setGenrePrestation("70");
      break;
    case 5:
      annonce.setGenrePrestation("13");
      annonce.setEtatCivil("3");
      break;
    case 6:
      annonce.setGenrePrestation("23");
      annonce.setEtatCivil("3");
      break;
    // Any other code leaves the genre unset.
    default:
      break;
    }

    annonce.setMontantPrestation(Integer.toString(ancienMontantDeBase));
    annonce.setEchelleRente(annonces[0].getEchelleRente());
    annonce.setRevenuAnnuelMoyen(annonces[0].getAncienRevenuAnnuelMoyen());

    // Codes 3 and 4 also carry early invalidity and a degree taken from fractionRente: '1' gives
    // '100', '2' '050', '3' '060' and '4' '040'. Other fractions set no degree.
    if (renteHypothetique == 3 || renteHypothetique == 4) {
      annonce.setInvaliditePrecoce(annonces[0].getInvaliditePrecoce());

      if (annonces[0].getFractionRente().equals("1"))
        annonce.setDegreInvalidite("100");
      else if (annonces[0].getFractionRente().equals("2"))
        annonce.setDegreInvalidite("050");
      else if (annonces[0].getFractionRente().equals("3"))
        annonce.setDegreInvalidite("060");
      else if (annonces[0].getFractionRente().equals("4"))
        annonce.setDegreInvalidite("040");
    }

    ControleurMontant10eme2014 controleurMontant10eme2014 = new ControleurMontant10eme2014(null);
    annonce = (Annonce10eme) controleurMontant10eme2014.controle(annonce);

    try {
      // A non-numeric computed amount is recorded on annonces[0], and montantA becomes 0.
      montantA = new Integer(annonce.getMontantCalcule()).intValue();
    } catch (NumberFormatException e) {
      AnnonceErreur erreur = new AnnonceErreur(e);
      annonces[0].ajouterErreur(erreur);
      montantA = 0;
    }
  }

  /**
   * Writes the old reduced amount on each child rente. donnees[i] must exist for every child
   * rente; any exception, such as a null slot or a failed cast, is recorded on that annonce.
   */
  protected AnnonceAbstraite[] applicationMontantsReduits(AnnonceAbstraite[] annonces) {
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');
        if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
          // The donnee's montantR is used when that donnee carries special case 02; otherwise the
          // amount is '00000'.
          if (donnees[i].getCasSpecial02())
            ((Annonce10eme) annonces[i]).setAncienMontantCalculeReduitPourSurAssurance(donnees[i].getMontantR());
          else
            ((Annonce10eme) annonces[i]).setAncienMontantCalculeReduitPourSurAssurance("00000");
        }

        // On error, every annonce gets D. Child rentes have the amount cleared and get '00000' and
        // G.
        if (erreurControleurMontantsReduits != 0) {
          annonces[i].ajouterCodeCommentaire("D");
          if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
              || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
            ((Annonce10eme) annonces[i]).setAncienMontantCalculeReduitPourSurAssurance("");
            annonces[i].setMontantPrestation("00000");
            annonces[i].ajouterCodeCommentaire("G");
          }
        }
      } catch (Exception e) {
        AnnonceErreur erreur = new AnnonceErreur(e);
        annonces[i].ajouterErreur(erreur);
      }
    }
    return annonces;
  }

  /**
   * Adds to facteurRenteParent, so the caller must reset it first. A genre found in several lists
   * adds each of their amounts.
   */
  protected void calculFacteurRenteParent(AnnonceAbstraite[] annonces) {
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        if (ListeRenteIndividuelle.getInstance().existe(annonces[i].getGenrePrestation()))
          facteurRenteParent += 100;

        if (ListeRenteComplementaire2008.getInstance().existe(annonces[i].getGenrePrestation()))
          facteurRenteParent += 30;

        if (ListeRenteVeuvage.getInstance().existe(annonces[i].getGenrePrestation()))
          facteurRenteParent += 80;
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(e);
        annonces[i].ajouterErreur(erreur);
      }
    }
  }

  /**
   * Works like the old 10th step, but with the current RAM, the new base 1175 and amounts from
   * getMontantCalcule. anneeNiveauTheorique is reused from the old step, and donnees must already
   * hold the entries created there.
   */
  protected AnnonceAbstraite[] controleNouveauxMontantsReduits10eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurMontantsReduits10eme.class.getName();
    Session.getInstance().removeContexte(contexte);

    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    Session.getInstance().setParametre(contexte, "revenuAnnuelMoyen", annonces[0].getRevenuAnnuelMoyen());
    Session.getInstance().setParametre(contexte, "echelleRente", annonces[0].getEchelleRente());
    Session.getInstance().setParametre(contexte, "montantBase", Integer.toString(nouveauMontantDeBase));
    Session.getInstance().setParametre(contexte, "fractionRente", annonces[0].getFractionRente());
    Session.getInstance().setParametre(contexte, "anneeNiveauTheorique", Integer.toString(anneeNiveauTheorique));

    if (annonces[0].existeAncienCasSpecial("21") || annonces[0].existeAncienCasSpecial("22")) {
      Session.getInstance().setParametre(contexte, "invaliditePrecoce", "1");
    } else
      Session.getInstance().setParametre(contexte, "invaliditePrecoce", annonces[0].getInvaliditePrecoce());

    donnees = determinationNouveauxMontants(annonces);

    if (renteHypothetique > 0)
      ajustementNouveauxMontants(annonces);

    Session.getInstance().setParametre(contexte, "donnees", donnees);
    Session.getInstance().setParametre(contexte, "montantA", Integer.toString(montantA));
    Session.getInstance().setParametre(contexte, "montantB", Integer.toString(montantB));

    ControleurMontantsReduits10eme controleurMontantsReduits10eme = new ControleurMontantsReduits10eme(null);
    controleurMontantsReduits10eme.controle(null);

    erreurControleurMontantsReduits = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();

    annonces = applicationNouveauxMontantsReduits(annonces);

    return annonces;
  }

  /**
   * Rebuilds montantA and montantB from the current computed amounts, with the current capped
   * amount taking over when it is numeric and positive. For other annonces, it updates montantE on
   * the donnee that determinationMontants created at the same index.
   */
  protected DonneeMontantsReduits[] determinationNouveauxMontants(AnnonceAbstraite[] annonces) {
    this.montantA = 0;
    this.montantB = 0;
    this.montantE = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        montantE = Integer.valueOf(annonces[i].getMontantCalcule()).intValue();

        // Every annonce is cast to Annonce10eme here, unlike in the old variant. A cast failure is
        // recorded on the annonce.
        if (Convertisseur.estNumerique(((Annonce10eme) annonces[i]).getMontantPlafonne())
            && Convertisseur.enNumerique(((Annonce10eme) annonces[i]).getMontantPlafonne()) > 0) {
          montantE = Integer.valueOf(((Annonce10eme) annonces[i]).getMontantPlafonne()).intValue();
        }
        if (ListeRentePrincipale.getInstance().existe(annonces[i].getGenrePrestation()))
          montantA += montantE;
        else {
          if (ListeRenteComplementaire2008.getInstance().existe(annonces[i].getGenrePrestation()))
            montantB += montantE;
          else {
            // No new donnee is created here. A null slot raises an exception that ends up as an
            // error on the annonce.
            donnees[i].setMontantE(Integer.toString(montantE));
          }
        }
      } catch (Exception e) {
        AnnonceErreur erreur = new AnnonceErreur(e);
        annonces[i].ajouterErreur(erreur);
      }
    }
    return donnees;
  }

  /**
   * Mirrors applicationMontantsReduits, but writes the new reduced amount through
   * setMontantReduit.
   */
  protected AnnonceAbstraite[] applicationNouveauxMontantsReduits(AnnonceAbstraite[] annonces) {
    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      try {
        String genrePrestation = StringUtils.leftPad(annonces[i].getGenrePrestation(), 2, '0');
        if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
            || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
          // Special case 02 on the donnee selects montantR; otherwise the amount is '00000'.
          if (donnees[i].getCasSpecial02())
            ((Annonce10eme) annonces[i]).setMontantReduit(donnees[i].getMontantR());
          else
            ((Annonce10eme) annonces[i]).setMontantReduit("00000");
        }

        if (erreurControleurMontantsReduits != 0) {
          annonces[i].ajouterCodeCommentaire("D");
          if (ListeRenteEnfant2008.getInstance().existe(genrePrestation)
              || Integer.valueOf(genrePrestation.substring(1, 2)).intValue() > 3) {
            ((Annonce10eme) annonces[i]).setMontantReduit("");
            annonces[i].setMontantPrestation("00000");
            annonces[i].ajouterCodeCommentaire("G");
          }
        }
      } catch (Exception e) {
        AnnonceErreur erreur = new AnnonceErreur(e);
        annonces[i].ajouterErreur(erreur);
      }
    }
    return annonces;
  }

  /**
   * Builds the same hypothetical rente as ajustementMontants, but with the new base 1175, the
   * current RAM and ControleurMontant10eme2015.
   */
  protected void ajustementNouveauxMontants(AnnonceAbstraite[] annonces) {
    Annonce10eme annonce = new Annonce10eme();

    annonce.setEtatCivil("1");
    switch (renteHypothetique) {
    case 1:
      annonce.setGenrePrestation("10");
      break;
    case 2:
      annonce.setGenrePrestation("20");
      break;
    case 3:
      annonce.setGenrePrestation("50");
      break;
    case 4:
      annonce.setGenrePrestation("70");
      break;
    case 5:
      annonce.setGenrePrestation("13");
      annonce.setEtatCivil("3");
      break;
    case 6:
      annonce.setGenrePrestation("23");
      annonce.setEtatCivil("3");
      break;
    default:
      break;
    }

    annonce.setMontantPrestation(Integer.toString(nouveauMontantDeBase));
    annonce.setEchelleRente(annonces[0].getEchelleRente());
    annonce.setRevenuAnnuelMoyen(annonces[0].getRevenuAnnuelMoyen());

    if (renteHypothetique == 3 || renteHypothetique == 4) {
      annonce.setInvaliditePrecoce(annonces[0].getInvaliditePrecoce());

      if (annonces[0].getFractionRente().equals("1"))
        annonce.setDegreInvalidite("100");
      else if (annonces[0].getFractionRente().equals("2"))
        annonce.setDegreInvalidite("050");
      else if (annonces[0].getFractionRente().equals("3"))
        annonce.setDegreInvalidite("060");
      else if (annonces[0].getFractionRente().equals("4"))
        annonce.setDegreInvalidite("040");
    }

    ControleurMontant10eme2015 controleurMontant10eme2015 = new ControleurMontant10eme2015(null);
    annonce = (Annonce10eme) controleurMontant10eme2015.controle(annonce);

    try {
      montantA = new Integer(annonce.getMontantCalcule()).intValue();
    } catch (NumberFormatException e) {
      AnnonceErreur erreur = new AnnonceErreur(e);
      annonces[0].ajouterErreur(erreur);
      montantA = 0;
    }
  }

  /**
   * The post-increase 9th step uses the current RAM and the new base. It reuses the child and
   * parent factors, the category and the invalidity switch left by the old step.
   */
  protected AnnonceAbstraite[] controleNouveauxMontantsReduits9eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurMontantsReduits9eme2007.class.getName();

    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    Session.getInstance().setParametre(contexte, "revenuAnnuelMoyen", annonces[0].getRevenuAnnuelMoyen());
    Session.getInstance().setParametre(contexte, "echelleRente", annonces[0].getEchelleRente());
    Session.getInstance().setParametre(contexte, "montantBase", Integer.toString(nouveauMontantDeBase));
    Session.getInstance().setParametre(contexte, "facteurRenteEnfant", Integer.toString(facteurRenteEnfant));
    Session.getInstance().setParametre(contexte, "fractionRente", annonces[0].getFractionRente());
    Session.getInstance().setParametre(contexte, "invaliditePrecoce", Integer.toString(this.switchInvaliditePrecoce));
    Session.getInstance().setParametre(contexte, "facteurRenteParent", Integer.toString(facteurRenteParent));

    if (annonces[0] instanceof Annonce9eme) {
      Session.getInstance().setParametre(contexte, "minimumGaranti", ((Annonce9eme) annonces[0]).getMinimumGaranti());
      Session.getInstance().setParametre(contexte, "categorieRente", Integer.toString(categorieRente));
    } else {
      Session.getInstance().setParametre(contexte, "minimumGaranti", "");
      Session.getInstance().setParametre(contexte, "categorieRente", "1");
    }

    ControleurMontantsReduits9eme2007 controleurMontantsReduits9eme = new ControleurMontantsReduits9eme2007(null);
    controleurMontantsReduits9eme.controle(null);

    erreurControleurMontantsReduits = Integer.valueOf((String) Session.getInstance().getParametre(contexte, "erreur"))
        .intValue();
    // The new amounts are kept apart from the old ones; both sets go to the 9th application
    // controller.
    nouveauMontantReduitCalcule = Integer.valueOf(
        (String) Session.getInstance().getParametre(contexte, "montantReduitCalcule")).intValue();
    nouveauMontantReduitROCalcule = Integer.valueOf(
        (String) Session.getInstance().getParametre(contexte, "montantReduitROCalcule")).intValue();
    this.switchInvaliditePrecoce = Integer.valueOf(
        (String) Session.getInstance().getParametre(contexte, "switchInvaliditePrecoce")).intValue();

    annonces = postControleNouveauxMontantsReduits9eme(annonces);

    return annonces;
  }

  /**
   * Clears the over-insurance amount (9th) or the reduced amount (10th) on every annonce. It then
   * writes the new amount on each child rente, padded to five digits; for example 1021 becomes
   * '01021'.
   */
  protected AnnonceAbstraite[] postControleNouveauxMontantsReduits9eme(AnnonceAbstraite[] annonces) {
    int partie2 = 0;

    for (int i = 0; i < 20 && annonces[i] != null && annonces[i].getNumeroAVSFamille().trim().length() != 0; i++) {
      if (annonces[i] instanceof Annonce9eme)
        ((Annonce9eme) annonces[i]).setMontantSurAssurance("");
      else
        ((Annonce10eme) annonces[i]).setMontantReduit("");

      try {
        partie2 = Integer.valueOf(annonces[i].getGenrePrestation().substring(1, 2)).intValue();
      } catch (NumberFormatException e) {
        partie2 = 0;
      }

      try {
        if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
          if (annonces[i] instanceof Annonce9eme)
            ((Annonce9eme) annonces[i]).setMontantSurAssurance(StringUtils
                .leftPad(Integer.toString(nouveauMontantReduitCalcule), 5, '0'));
          else
            ((Annonce10eme) annonces[i]).setMontantReduit(StringUtils.leftPad(Integer.toString(nouveauMontantReduitCalcule),
                5, '0'));

          // Written through a cast to Annonce9eme, and only when the ordinary-rente amount is
          // nonzero.
          if (nouveauMontantReduitROCalcule != 0)
            ((Annonce9eme) annonces[i]).setMontantRenteOrdinaireRemplaceeSur(StringUtils.leftPad(Integer
                .toString(nouveauMontantReduitROCalcule), 5, '0'));
        }

        // On error, every annonce gets D, and child rentes get '00000' and G.
        if (erreurControleurMontantsReduits != 0) {
          annonces[i].ajouterCodeCommentaire("D");
          if (ListeRenteEnfant2008.getInstance().existe(annonces[i].getGenrePrestation()) || partie2 > 3) {
            annonces[i].setMontantPrestation("00000");
            annonces[i].ajouterCodeCommentaire("G");

            // seules les annonces 9eme portent les montants de rente ordinaire remplacée
            if (annonces[i] instanceof Annonce9eme) {
              // Category 2 clears the over-insurance amount and zeroes the replaced-sur amount;
              // other categories clear the replaced amount instead.
              if (categorieRente == 2) {
                ((Annonce9eme) annonces[i]).setMontantSurAssurance("");
                ((Annonce9eme) annonces[i]).setMontantRenteOrdinaireRemplaceeSur("00000");
              } else
                ((Annonce9eme) annonces[i]).setMontantRenteOrdinaireRemplacee("");
            }
          }
        }
      } catch (InfrastructureException e) {
        AnnonceErreur erreur = new AnnonceErreur(new Exception(e));
        annonces[i].ajouterErreur(erreur);
      }
    }

    return annonces;
  }

  /**
   * Hands the child count, the invalidity switch and donnees to the 10th application controller.
   * The annonces it returns become the result of the chain.
   */
  protected AnnonceAbstraite[] applicationReduction10eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurAugmentationApplicationSurAssurance10eme.class.getName();
    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    // The switch is stored as an Integer object, whereas the other parameters here are Strings.
    Session.getInstance().setParametre(contexte, "invaliditePrecoce", new Integer(this.switchInvaliditePrecoce));
    Session.getInstance().setParametre(contexte, "donnees", this.donnees);

    ControleurAugmentationApplicationSurAssurance10eme controleurApplication10eme = new ControleurAugmentationApplicationSurAssurance10eme(
        null);
    annonces = controleurApplication10eme.controle(annonces);

    return annonces;
  }

  /**
   * Passes all four reduced amounts, old and new, together with the child count and the switch.
   * These values come from controleMontantsReduits9eme and controleNouveauxMontantsReduits9eme,
   * which must both have run.
   */
  protected AnnonceAbstraite[] applicationReduction9eme(AnnonceAbstraite[] annonces) {
    String contexte = ControleurAugmentationApplicationSurAssurance9eme.class.getName();
    Session.getInstance().removeContexte(contexte);
    Session.getInstance().setParametre(contexte, "nombreEnfants", Integer.toString(nombreEnfants));
    Session.getInstance().setParametre(contexte, "ancienMontantReduitCalcule",
        Integer.toString(ancienMontantReduitCalcule));
    Session.getInstance().setParametre(contexte, "ancienMontantReduitROCalcule",
        Integer.toString(ancienMontantReduitROCalcule));
    Session.getInstance().setParametre(contexte, "nouveauMontantReduitCalcule",
        Integer.toString(nouveauMontantReduitCalcule));
    Session.getInstance()
        .setParametre(contexte, "nouveauMontantReduitROCalcule", Integer.toString(nouveauMontantReduitROCalcule));
    Session.getInstance().setParametre(contexte, "invaliditePrecoce", new Integer(switchInvaliditePrecoce).toString());

    ControleurAugmentationApplicationSurAssurance9eme controleurApplication9eme = new ControleurAugmentationApplicationSurAssurance9eme(
        null);
    annonces = controleurApplication9eme.controle(annonces);

    return annonces;
  }
}
