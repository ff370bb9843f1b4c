/*
 * Fills in and sends a team's final season form, then checks what the team screen allows
 * afterwards. Team creation and team opening are reused from TeamsTest.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A team's final season form, sent once. */
public class FinalFormTest extends ScreenTest {

    @Test
    public void finalFormChecksItsFieldsIsSentOnceAndThenHidesTheTeamsButtons() {
        // Creates the team "Pulcini" through TeamsTest and keeps the team list's controller, so
        // the list can later be resumed and fetch again.
        ActivityController<SquadreActivity> lista = TeamsTest.nuovaSquadra(login("allenatore", "allenatore"), "Pulcini");
        SquadraActivity squadra = TeamsTest.apri(lista.get(), 0).get();
        click(squadra, R.id.btnCompilaSchedaFinale);
        CompilaSchedaFinale scheda = next(squadra, CompilaSchedaFinale.class).get();
        int[] campi = {R.id.editSchedaFinaleIscrittiStagioneCorrente, R.id.editSchedaFinaleReiscrittiStagione,
                R.id.editSchedaFinaleNuoviIscritti, R.id.editSchedaFinaleSperimentazione, R.id.editSchedaFinaleGradita,
                R.id.editSchedaFinaleMigliorate, R.id.editSchedaFinaleDropout};
        // Saving with all seven fields empty marks every one of them "Campo obbligatorio" and
        // keeps the form open.
        click(scheda, R.id.btnSalvaSchedaFinale);
        for (int id : campi) {
            assertEquals("Campo obbligatorio", String.valueOf(((EditText) scheda.findViewById(id)).getError()));
        }
        assertFalse(scheda.isFinishing());
        String[] valori = {"18", "12", "6", "4", "5", "3", "4"};
        for (int i = 0; i < campi.length; i++) {
            type(scheda, campi[i], valori[i]);
        }
        ((Switch) scheda.findViewById(R.id.switchSchedaFinaleAbbandonato)).setChecked(true);
        // Checks the save's offline error, then sends for real. A toast confirms the send.
        erroreOffline(scheda, R.id.btnSalvaSchedaFinale);
        click(scheda, R.id.btnSalvaSchedaFinale);
        waitFor("the sent form", scheda::isFinishing);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // A second try opens the form, which closes itself with the FinaleCompilata toast because
        // the form was already sent.
        click(squadra, R.id.btnCompilaSchedaFinale);
        CompilaSchedaFinale ancora = next(squadra, CompilaSchedaFinale.class).get();
        waitFor("the form to close", ancora::isFinishing);
        assertEquals(ancora.getString(R.string.FinaleCompilata), ShadowToast.getTextOfLatestToast());

        // After the list is rebuilt and the team reopened, the athletes, trainings and final-form
        // buttons are invisible. Editing the team stays possible.
        Object prima = ((ListView) lista.get().findViewById(R.id.listViewSquadre)).getAdapter();
        lista.pause().resume();
        waitFor("the list again", () -> ((ListView) lista.get().findViewById(R.id.listViewSquadre)).getAdapter() != prima);
        squadra = TeamsTest.apri(lista.get(), 0).get();
        for (int id : new int[]{R.id.btnAtletiSquadra, R.id.btnApriAllenamenti, R.id.btnCompilaSchedaFinale}) {
            assertEquals(View.INVISIBLE, squadra.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, squadra.findViewById(R.id.btnModificaSquadra).getVisibility());
    }
}
