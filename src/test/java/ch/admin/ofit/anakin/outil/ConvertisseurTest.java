/*
 * Checks the static conversion helpers of Convertisseur: digit-only detection, integer and long
 * parsing, truncation to the decimals of a format pattern, rounding, and turning MMyy text into a
 * date and then into a month count. Every test calls the helpers directly, so no shared state or
 * call order is involved.
 */
package ch.admin.ofit.anakin.outil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.admin.ofit.anakin.exception.InfrastructureException;

import org.junit.Test;

public class ConvertisseurTest {

    @Test
    public void numeriqueSeulementDesChiffres() {
        // Leading zeros are accepted, but empty text, a leading space and null are all refused, so
        // estNumerique wants digits only and does not trim.
        assertTrue(Convertisseur.estNumerique("01966"));
        assertFalse(Convertisseur.estNumerique(""));
        assertFalse(Convertisseur.estNumerique(" 1"));
        assertFalse(Convertisseur.estNumerique(null));
        // Unlike estNumerique, enNumerique trims: blank text gives 0 and " 042 " gives 42.
        assertEquals(0, Convertisseur.enNumerique("  "));
        assertEquals(42, Convertisseur.enNumerique(" 042 "));
        // 5616000000 is beyond the int range, hence the long variant.
        assertEquals(5616000000L, Convertisseur.enNumeriqueLong("5616000000"));
    }

    @Test(expected = NumberFormatException.class)
    public void texteNonNumeriqueRefuse() {
        Convertisseur.enNumerique("A1");
    }

    @Test
    public void tronquerSelonLesDecimalesDuFormat() {
        assertEquals(1974.9, Convertisseur.tronquer(1974.9, "#####.######"), 0);
        // The number of kept decimals is the count of digits after the point: "#####." keeps none,
        // so 1974.99 becomes 1974.0, and "##.#" keeps one and cuts -2.56 toward zero to -2.5, not
        // -2.6.
        assertEquals(1974.0, Convertisseur.tronquer(1974.99, "#####."), 0);
        assertEquals(0.9090, Convertisseur.tronquer(0.90909, "#.####"), 0);
        assertEquals(-2.5, Convertisseur.tronquer(-2.56, "##.#"), 0);
        // arrondir rounds instead of cutting: 187.4999 to one decimal gives 187.5.
        assertEquals(187.5, Convertisseur.arrondir(187.4999, 1), 0);
    }

    @Test
    public void datesEnMois() throws InfrastructureException {
        // A month count is year times 12 plus the month: 0197 gives 1997 * 12 + 1 = 23965.
        assertEquals(23965, Convertisseur.dateEnMois(Convertisseur.convertirEnDate("0197", "MMyy")));
        assertEquals(2015 * 12 + 12, Convertisseur.dateEnMois(Convertisseur.convertirEnDate("1215", "MMyy")));
    }

    @Test(expected = InfrastructureException.class)
    public void moisInvalideRefuse() throws InfrastructureException {
        // Month 13 is refused instead of being rolled over into the next year.
        Convertisseur.convertirEnDate("1315", "MMyy");
    }

    @Test(expected = InfrastructureException.class)
    public void dateAbsenteRefusee() throws InfrastructureException {
        Convertisseur.convertirEnDate("", "MMyy");
    }
}
