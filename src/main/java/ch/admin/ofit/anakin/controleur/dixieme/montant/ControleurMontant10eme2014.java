// Placeholder: issue 5 gives this controller's controle its behaviour; until then it returns its input unchanged.
package ch.admin.ofit.anakin.controleur.dixieme.montant;

import ch.admin.ofit.anakin.controleur.commun.ControleurUnitaire;
import ch.admin.ofit.anakin.donnee.AnnonceAbstraite;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ControleurMontant10eme2014 extends ControleurUnitaire {

    public ControleurMontant10eme2014(Logger logger) {
        super.initialise(logger);
    }

    @Override
    public AnnonceAbstraite controle(AnnonceAbstraite annonce) {
        return annonce;
    }

    /**
     * Montant de base determinant selon le revenu annuel moyen, en quatre tranches du montant de
     * base B : jusqu'a 12 B il vaut B ; jusqu'a 36 B 0.74 B + 13/600 du revenu ; en dessous de 72 B
     * 1.04 B + 8/600 du revenu ; au-dela 2 B. Les tranches se rejoignent a leurs limites. Tronque a
     * une decimale.
     * 
     * @param revenuAnnuelMoyen
     *            Le revenu annuel moyen.
     * @param montantDeBase
     *            Le montant de base de l'annee.
     * @return Le montant de base determinant.
     */
    public static BigDecimal calculMontantBase(long revenuAnnuelMoyen, int montantDeBase) {
        BigDecimal base = new BigDecimal(montantDeBase);
        BigDecimal revenu = new BigDecimal(revenuAnnuelMoyen);

        if (revenuAnnuelMoyen <= 12L * montantDeBase) {
            return base.setScale(1);
        }

        if (revenuAnnuelMoyen <= 36L * montantDeBase) {
            return base.multiply(new BigDecimal("0.74"))
                .add(new BigDecimal("13").multiply(revenu).divide(new BigDecimal(600), 10, BigDecimal.ROUND_DOWN))
                .setScale(1, BigDecimal.ROUND_DOWN);
        }

        if (revenuAnnuelMoyen < 72L * montantDeBase) {
            return base.multiply(new BigDecimal("1.04"))
                .add(new BigDecimal("8").multiply(revenu).divide(new BigDecimal(600), 10, BigDecimal.ROUND_DOWN))
                .setScale(1, BigDecimal.ROUND_DOWN);
        }

        return base.multiply(new BigDecimal("2")).setScale(1);
    }

    /**
     * @param echelleRente
     *            L'echelle de rente, de 1 a 44.
     * @return Le facteur d'echelle : l'echelle sur 44, a quatre decimales.
     */
    public static BigDecimal calculFacteurEchelle(int echelleRente) {
        return new BigDecimal(echelleRente).divide(new BigDecimal("44"), 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * @param montantRenteEntiere
     *            Le montant de la rente entiere.
     * @param fractionRente
     *            La fraction de rente (1, 0.75, 0.5 ou 0.25).
     * @return La rente entiere arrondie au franc, multipliee par la fraction ; un reste d'au moins
     *         0.1 arrondit au franc superieur.
     */
    public static int calculMontantPrestation(BigDecimal montantRenteEntiere, BigDecimal fractionRente) {
        int montant = montantRenteEntiere.add(new BigDecimal("0.5")).intValue();

        return new BigDecimal(montant).multiply(fractionRente).add(new BigDecimal("0.9")).intValue();
    }
}
