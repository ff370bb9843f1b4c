/*
 * Drives the attendance of a training in Robolectric. The test creates its data directly through
 * post: a team, two athletes in it and one training. It then opens the attendance screen while
 * offline, expecting the request error, and online checks that both athletes start absent. Saving
 * with nobody present must show a warning and keep the screen, while saving with the second
 * athlete present, after one failed offline attempt, closes it. Reopening must show that state.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


/** The attendance of a training. */
public class AttendanceTest extends ScreenTest {

    @Test
    public void attendanceNeedsSomeonePresentAndShowsAgainWhenReopened() {
        MainActivity main = login("allenatore", "allenatore");
        // post returns the new record's id, which is then passed as idSQSquadra.
        String sq = post("aggiungiSquadra", "idDisciplina", "1", "idNazione", "1", "nomeSquadra", "Aquile", "nomeSocieta", "Polisportiva Como");
        String primo = post("aggiungiAtleta", "idSQSquadra", sq, "idTitoloStudioMamma", "3", "idTitoloStudioPapa", "2", "idSesso", "1", "dataNascita", "2015-04-02");
        String secondo = post("aggiungiAtleta", "idSQSquadra", sq, "idTitoloStudioMamma", "4", "idTitoloStudioPapa", "3", "idSesso", "2", "dataNascita", "2016-01-20");
        post("nuovoAllenamento", "idSQSquadra", sq, "data", "2026-03-10", "gara", "0", "obiettivo1", "Palleggio", "schede['0']", "1");

        AllenamentiActivity allenamenti = TrainingsTest.allenamenti(main).get();
        ListView lista = allenamenti.findViewById(R.id.listViewAllenamenti);
        // The wait ends only when the list holds exactly the one training.
        waitFor("the training", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        clickRow(lista, 0);
        ActivityController<AllenamentoActivity> uno = next(allenamenti, AllenamentoActivity.class);
        offline();
        click(uno.get(), R.id.AllenamentoBtnPresenze);
        next(uno.get(), PresenzeActivity.class);
        erroreRichiesta();
        online();

        PresenzeActivity presenze = presenze(uno);
        ListView atleti = presenze.findViewById(R.id.PresenzeListView);
        assertEquals(2, atleti.getAdapter().getCount());
        // The athlete code is ATL- followed by the id padded to four digits; id 7 would read
        // ATL-0007.
        assertEquals(String.format("ATL-%04d", Integer.parseInt(primo)), nome(atleti, 0));
        assertFalse(presente(atleti, 0).isChecked());
        assertFalse(presente(atleti, 1).isChecked());

        click(presenze, R.id.PresenzeBtnSalva);
        AlertDialog avviso = (AlertDialog) dialog();
        assertEquals("Segna almeno un atleta presente.", ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
        avviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the warning leaves the attendance screen open.
        assertFalse(presenze.isFinishing());

        presente(atleti, 1).setChecked(true);
        // The first save is tried offline and must fail before the real save.
        erroreOffline(presenze, R.id.PresenzeBtnSalva);
        click(presenze, R.id.PresenzeBtnSalva);
        waitFor("the save", presenze::isFinishing);
        // Resuming the training screen brings it to the front before the attendance is opened
        // again.
        uno.pause().resume();

        ListView riaperta = presenze(uno).findViewById(R.id.PresenzeListView);
        assertEquals(String.format("ATL-%04d", Integer.parseInt(secondo)), nome(riaperta, 1));
        assertFalse(presente(riaperta, 0).isChecked());
        // Only the second athlete, checked before the save, comes back as present.
        assertTrue(presente(riaperta, 1).isChecked());
    }

    private static PresenzeActivity presenze(ActivityController<AllenamentoActivity> uno) {
        click(uno.get(), R.id.AllenamentoBtnPresenze);
        PresenzeActivity presenze = next(uno.get(), PresenzeActivity.class).get();
        ListView atleti = presenze.findViewById(R.id.PresenzeListView);
        waitFor("the athletes", () -> atleti.getAdapter() != null);
        return presenze;
    }

    private static View riga(ListView lv, int i) {
        // Passing a null convertView makes the adapter build a new row on each call.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String nome(ListView lv, int i) {
        return ((TextView) riga(lv, i).findViewById(R.id.NomeCategoriaEditRow)).getText().toString();
    }

    private static Switch presente(ListView lv, int i) {
        return riga(lv, i).findViewById(R.id.SwitchCapacitaMotoriaRow);
    }

    private static void clickRow(ListView lv, int i) {
        // The position also serves as the row id given to the click.
        lv.performItemClick(riga(lv, i), i, i);
    }
}
