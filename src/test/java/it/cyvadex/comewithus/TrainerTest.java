/*
 * Checks, logged in as formatore, the coach list, work on one picked coach's teams, and the return
 * to the trainer's own identity. After a coach row is clicked, the team screens add a team for
 * that coach. Resuming AllenatoriActivity leaves utenteLoggato null, and resuming MainActivity
 * restores formatore, whose own team list is empty.
 */
package it.cyvadex.comewithus;

import static it.cyvadex.comewithus.TeamsTest.riga;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A trainer of coaches picks a coach, works on that coach's teams, and is themselves again. */
public class TrainerTest extends ScreenTest {

    @Test
    public void trainerWorksOnAPickedCoachsTeamsAndIsThemselvesAgainInTheMenu() {
        MainActivity main = login("formatore", "formatore");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAllenatori).getVisibility());
        click(main, R.id.btnAllenatori);
        ActivityController<AllenatoriActivity> allenatori = next(main, AllenatoriActivity.class);
        ListView lista = allenatori.get().findViewById(R.id.listViewAllenatori);
        // Expects exactly two coaches, in the order checked below.
        waitFor("the coaches", () -> lista.getCount() == 2);
        assertEquals("Giulia|Rossi", riga(allenatori.get(), 0));
        assertEquals("Luca|Ferrari", riga(allenatori.get(), 1));

        TeamsTest.clickRow(lista, 1);
        ActivityController<SquadreActivity> squadre = next(allenatori.get(), SquadreActivity.class);
        waitFor("the coach's teams", () -> ((ListView) squadre.get().findViewById(R.id.listViewSquadre)).getAdapter() != null);
        click(squadre.get(), R.id.buttonAddSquadra);
        AggiungiSquadraActivity form = TeamsTest.form(squadre.get());
        type(form, R.id.nomeSquadraAddSquadra, "Under 10");
        type(form, R.id.nomesocietaAddSquadra, "GS Varese");
        TeamsTest.salva(form);
        squadre.pause().resume();
        waitFor("the coach's new team", () -> ((ListView) squadre.get().findViewById(R.id.listViewSquadre)).getCount() == 1);
        // No discipline or age was chosen, so the row shows the spinner's first entry, Football,
        // and an empty age text, which leaves the trailing "|".
        assertEquals("Under 10|Football|", riga(squadre.get(), 0));

        squadre.pause().stop().destroy();
        // Closing the team screen and resuming the coach list leaves no user in
        // UMUtente.utenteLoggato.
        allenatori.pause().resume();
        assertNull(UMUtente.utenteLoggato);
        allenatori.pause().stop().destroy();
        Instrumentation strumenti = InstrumentationRegistry.getInstrumentation();
        // MainActivity has no controller here, so its onResume is called through Instrumentation,
        // after which formatore is the logged-in user again.
        strumenti.callActivityOnResume(main);
        assertEquals("formatore", UMUtente.utenteLoggato.username);
        click(main, R.id.btnSquadre);
        SquadreActivity proprie = next(main, SquadreActivity.class).get();
        waitFor("the trainer's own teams", () -> ((ListView) proprie.findViewById(R.id.listViewSquadre)).getAdapter() != null);
        // The team added above went to the picked coach, so the trainer's own list is empty.
        assertEquals(0, ((ListView) proprie.findViewById(R.id.listViewSquadre)).getCount());
    }
}
