/*
 * Checks InfoAssure, built from an Annonce10eme and a role name that selects which insured number
 * of the announcement it reads, for the birth year, the age at a date given afterwards and the
 * retirement age.
 */
package ch.admin.ofit.anakin.outil;

import static org.junit.Assert.assertEquals;

import ch.admin.ofit.anakin.donnee.Annonce10eme;
import ch.admin.ofit.anakin.exception.InfrastructureException;

import org.junit.Test;

public class InfoAssureTest {

    /**
     * Puts a fixed principal number with sex 1 on the announcement and the given number and sex in
     * the first complementary slot; the role decides which of the two InfoAssure uses.
     */
    private static InfoAssure assure(String numero, String sexe, String role) throws InfrastructureException {
        Annonce10eme annonce = new Annonce10eme();
        annonce.setNumeroAVS("12350012345");
        annonce.setSexeNumeroAVS("1");
        annonce.setNumeroAVSComplementaire1(numero);
        annonce.setSexeNumeroAVSComplementaire1(sexe);
        return new InfoAssure(annonce, role);
    }

    @Test
    public void anneeDeNaissanceEtAgeALaDateDonnee() throws InfrastructureException {
        InfoAssure homme = assure("", "", "AVS_PRINCIPAL");
        // The reference date for getAgeDateDonneeEntier is given here, January 2015 in MMyy form,
        // after construction.
        homme.setDateDonnee("0115", "MMyy");

        assertEquals(1950, homme.getAnneeNaissance());
        assertEquals(65, homme.getAgeDateDonneeEntier());
        assertEquals(65, homme.getAgeRetraite());
    }

    @Test
    public void ageDeLaRetraiteDesFemmesSelonLAnneeDeNaissance() throws InfrastructureException {
        // Three women differing only in their number get retirement ages 62, 63 and 64.
        assertEquals(62, assure("12338012345", "2", "AVS_COMPLEMENTAIRE_1").getAgeRetraite());
        assertEquals(63, assure("12341012345", "2", "AVS_COMPLEMENTAIRE_1").getAgeRetraite());
        assertEquals(64, assure("12342012345", "2", "AVS_COMPLEMENTAIRE_1").getAgeRetraite());
    }

    @Test(expected = InfrastructureException.class)
    public void roleInconnuRefuse() throws InfrastructureException {
        // The role AVS_COMPLEMENTAIRE_2 makes the constructor throw InfrastructureException.
        assure("", "", "AVS_COMPLEMENTAIRE_2");
    }
}
