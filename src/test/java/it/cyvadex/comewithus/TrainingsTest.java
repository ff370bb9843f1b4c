package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


/** A team's trainings, one training with its cards; new, edit, delete a training. */
public class TrainingsTest extends ScreenTest {

    @Test
    public void trainingShowsItsDetailsAndItsCardsOpen() {
        MainActivity main = login("allenatore", "allenatore");
        // post returns the response body, which is used as the new team's id here and as the
        // training's id for nuovoAllenamento, later passed to eliminaAllenamento.
        String sq = post("aggiungiSquadra", "idDisciplina", "1", "idNazione", "1", "nomeSquadra", "Aquile", "nomeSocieta", "Polisportiva Como");
        // gara "1" makes this session a match, and schede['0'], schede['1'] list its cards in
        // order. obiettivo2 is left out, so the details show only the first and third goals.
        String primo = post("nuovoAllenamento", "idSQSquadra", sq, "data", "2026-03-10", "gara", "1", "obiettivo1", "Palleggio",
                "obiettivo3", "Tiro", "trascrizione", "Campo bagnato", "schede['0']", "2", "schede['1']", "1");
        post("nuovoAllenamento", "idSQSquadra", sq, "data", "2026-03-12", "gara", "0", "obiettivo1", "Corsa", "schede['0']", "3");
        ActivityController<AllenamentiActivity> all = allenamenti(main);
        ListView lista = all.get().findViewById(R.id.listViewAllenamenti);
        waitFor("the trainings", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        // Each row shows the date as dd/MM/yyyy, Gara or Allenamento for the session type, and the
        // first goal.
        assertEquals("10/03/2026 Gara Palleggio", row(lista, 0));
        assertEquals("12/03/2026 Allenamento Corsa", row(lista, 1));
        // Offline, clicking a row still starts the training screen, but its load fails with the
        // request-error dialog.
        offline();
        clickRow(lista, 1);
        next(all.get(), AllenamentoActivity.class);
        erroreRichiesta();
        online();

        clickRow(lista, 0);
        AllenamentoActivity uno = next(all.get(), AllenamentoActivity.class).get();
        ExpandableListAdapter dettagli = ((ExpandableListView) uno.findViewById(R.id.AllenamentoListView)).getExpandableListAdapter();
        StringBuilder testo = new StringBuilder();
        // Joins each group's header with its first child. Goals that were not sent, such as the
        // second one, have no group.
        for (int g = 0; g < dettagli.getGroupCount(); g++) {
            testo.append(dettagli.getGroup(g)).append(": ").append(dettagli.getChild(g, 0)).append("; ");
        }
        assertEquals("Tipo di sessione: Gara; Data: 10/03/2026; Primo obiettivo tecnico: Palleggio; "
                + "Terzo obiettivo tecnico: Tiro; Note: Campo bagnato; ", testo.toString());
        ListView schede = uno.findViewById(R.id.AllenamentoListViewScheda);
        waitFor("the cards", () -> schede.getAdapter() != null && schede.getAdapter().getCount() == 2);
        // substring(0, 17) keeps exactly "2. Obstacle relay" and drops the rest of the joined row,
        // such as the difficulty.
        assertEquals("2. Obstacle relay", row(schede, 0).substring(0, 17));
        clickRow(schede, 1);
        SchedaActivity scheda = next(uno, SchedaActivity.class).get();
        assertEquals("The colour game", ((TextView) scheda.findViewById(R.id.SchedaTitolo)).getText().toString());

        post("eliminaAllenamento", "idAllenamento", primo); // deleted elsewhere: its form shows the refusal
        // The training was deleted through post, so opening its edit form ends in the
        // request-error dialog.
        click(uno, R.id.btnModificaAllenamento);
        next(uno, NuovoAllenamentoActivity.class);
        erroreRichiesta();
    }

    @Test
    public void newTrainingIsCheckedSavedEditedAndDeleted() {
        MainActivity main = login("allenatore", "allenatore");
        post("aggiungiSquadra", "idDisciplina", "2", "idNazione", "1", "nomeSquadra", "Falchi", "nomeSocieta", "US Lecco");
        ActivityController<AllenamentiActivity> all = allenamenti(main);
        ListView lista = all.get().findViewById(R.id.listViewAllenamenti);
        waitFor("the trainings", () -> lista.getAdapter() != null);
        // Offline, both the list reload and the new form's card request fail with the error
        // dialog. The form still opens, with no cards to pick, so saving asks for at least one
        // card.
        offline();
        all.pause().resume();
        erroreRichiesta();
        click(all.get(), R.id.buttonAddAllenamento);
        NuovoAllenamentoActivity senzaSchede = next(all.get(), NuovoAllenamentoActivity.class).get();
        erroreRichiesta();
        type(senzaSchede, R.id.NuovoAllenamentoObiettivo1, "Passaggi corti");
        click(senzaSchede, R.id.NuovoAllenamentobtnSalva);
        assertEquals("Scegli almeno una scheda gioco.", messaggio());
        dialog().dismiss();
        online();
        click(all.get(), R.id.buttonAddAllenamento);
        // Back online a fresh form is opened. An adapter on the spinner means the card list has
        // arrived, and a new training shows no delete button.
        NuovoAllenamentoActivity nuovo = next(all.get(), NuovoAllenamentoActivity.class).get();
        Spinner spinner = nuovo.findViewById(R.id.NuovoAllenamentoSpinnerSchedeGioco);
        waitFor("the cards", () -> spinner.getAdapter() != null);
        assertEquals(View.GONE, nuovo.findViewById(R.id.btnEliminaAllenamento).getVisibility());

        type(nuovo, R.id.NuovoAllenamentoObiettivo1, "Passaggi corti");
        // A goal without any chosen card is refused with a dialog.
        click(nuovo, R.id.NuovoAllenamentobtnSalva);
        assertEquals("Scegli almeno una scheda gioco.", messaggio());
        dialog().dismiss();

        spinner.setSelection(1);
        // Each add moves the selected card from the spinner to the chosen list, and each removal
        // gives it back. After two adds the spinner holds 2 items, and after the first chosen card
        // is removed, Obstacle relay is at position 2 again.
        click(nuovo, R.id.NuovoAllenamentobtnAggiungiScheda);
        click(nuovo, R.id.NuovoAllenamentobtnAggiungiScheda);
        ListView scelte = nuovo.findViewById(R.id.NuovoAllenamentoSchedeGiocoScelte);
        assertEquals(2, scelte.getAdapter().getCount());
        assertEquals(2, spinner.getAdapter().getCount());
        // The remove button is inside the row view, so a row view is built and its button clicked
        // directly.
        scelte.getAdapter().getView(0, null, scelte).findViewById(R.id.SchedaGiocoBtnElimina).performClick();
        assertEquals(1, scelte.getAdapter().getCount());
        assertTrue(row(scelte, 0).startsWith("1. The colour game"));
        assertEquals("Obstacle relay", spinner.getAdapter().getItem(2));

        // With a card chosen, the empty first goal becomes the reason for refusal, shown as the
        // field's "Campo obbligatorio" error.
        type(nuovo, R.id.NuovoAllenamentoObiettivo1, "");
        click(nuovo, R.id.NuovoAllenamentobtnSalva);
        assertEquals("Campo obbligatorio", ((EditText) nuovo.findViewById(R.id.NuovoAllenamentoObiettivo1)).getError().toString());
        type(nuovo, R.id.NuovoAllenamentoObiettivo1, "Passaggi corti");
        type(nuovo, R.id.NuovoAllenamentoObiettivo2, "Tiro");
        ((DatePicker) nuovo.findViewById(R.id.NuovoAllenamentoData)).updateDate(2026, 2, 15);
        ((Switch) nuovo.findViewById(R.id.NuovoAllenamentoSwitchGara)).setChecked(true);
        // The date is 15 March, since the month argument 2 is zero-based, and the session is
        // marked as a match. The offline save fails first; the online save on the next line closes
        // the form.
        erroreOffline(nuovo, R.id.NuovoAllenamentobtnSalva);
        click(nuovo, R.id.NuovoAllenamentobtnSalva);
        waitFor("the save", nuovo::isFinishing);
        all.pause().resume();
        waitFor("the new training", () -> lista.getAdapter().getCount() == 1);
        assertEquals("15/03/2026 Gara Passaggi corti", row(lista, 0));

        // edit: the form shows what was saved, and saving changes the same training
        NuovoAllenamentoActivity modifica = modifica(all, lista);
        DatePicker data = modifica.findViewById(R.id.NuovoAllenamentoData);
        assertEquals("Passaggi corti", ((EditText) modifica.findViewById(R.id.NuovoAllenamentoObiettivo1)).getText().toString());
        assertEquals("Tiro", ((EditText) modifica.findViewById(R.id.NuovoAllenamentoObiettivo2)).getText().toString());
        // getMonth is zero-based, so the saved March date reads back as 15/2/2026.
        assertEquals("15/2/2026", data.getDayOfMonth() + "/" + data.getMonth() + "/" + data.getYear());
        assertTrue(((Switch) modifica.findViewById(R.id.NuovoAllenamentoSwitchGara)).isChecked());
        ListView scelteModifica = modifica.findViewById(R.id.NuovoAllenamentoSchedeGiocoScelte);
        assertEquals(1, scelteModifica.getAdapter().getCount());
        assertTrue(row(scelteModifica, 0).startsWith("1. The colour game"));
        type(modifica, R.id.NuovoAllenamentoObiettivo1, "Tiri in porta");
        click(modifica, R.id.NuovoAllenamentobtnSalva);
        waitFor("the edit", modifica::isFinishing);
        // indietro resumes the training screen, which finishes after an edit, and reloads the
        // list.
        indietro(all);
        waitFor("the edited training", () -> row(lista, 0).endsWith("Tiri in porta"));
        // Still one row, so the edit changed the same training instead of adding one.
        assertEquals(1, lista.getAdapter().getCount());

        // delete, only after the confirmation
        NuovoAllenamentoActivity elimina = modifica(all, lista);
        click(elimina, R.id.btnEliminaAllenamento);
        AlertDialog conferma = (AlertDialog) dialog();
        // The dialog alone deletes nothing; the form stays open until the positive button is
        // pressed.
        assertFalse(elimina.isFinishing());
        conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", elimina::isFinishing);
        indietro(all);
        waitFor("the empty list", () -> lista.getAdapter().getCount() == 0);
    }

    /**
     * The training screen opened by the last modifica call; indietro resumes and checks it, so it
     * has to be set first.
     */
    private ActivityController<AllenamentoActivity> uno;

    /** Opens the training of the first row and its edit form, as loaded. */
    private NuovoAllenamentoActivity modifica(ActivityController<AllenamentiActivity> all, ListView lista) {
        clickRow(lista, 0);
        uno = next(all.get(), AllenamentoActivity.class);
        click(uno.get(), R.id.btnModificaAllenamento);
        NuovoAllenamentoActivity modifica = next(uno.get(), NuovoAllenamentoActivity.class).get();
        // The edit form is ready once its list of chosen cards has an adapter, filled from the
        // saved training.
        waitFor("the training's cards", () -> ((ListView) modifica.findViewById(R.id.NuovoAllenamentoSchedeGiocoScelte)).getAdapter() != null);
        return modifica;
    }

    /** Goes back to the list as Android would: the training's screen closes itself, the list reloads. */
    private void indietro(ActivityController<AllenamentiActivity> all) {
        // Resuming the training screen after an edit or a deletion has to make it finish before
        // the list reloads.
        uno.pause().resume();
        assertTrue(uno.get().isFinishing());
        all.pause().resume();
    }

    /** The trainings of the user's one team, opened from the menu as a user would. */
    static ActivityController<AllenamentiActivity> allenamenti(MainActivity main) {
        click(main, R.id.btnSquadre);
        SquadreActivity squadre = next(main, SquadreActivity.class).get();
        ListView lv = squadre.findViewById(R.id.listViewSquadre);
        // Expects exactly one team, the one the test posted, and opens it.
        waitFor("the team", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        clickRow(lv, 0);
        SquadraActivity squadra = next(squadre, SquadraActivity.class).get();
        click(squadra, R.id.btnApriAllenamenti);
        return next(squadra, AllenamentiActivity.class);
    }

    private static String messaggio() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of a list row, joined by spaces. */
    private static String row(ListView lv, int i) {
        // Builds row i and joins, with spaces, the texts of whichever known training-row or
        // card-row ids it contains, skipping absent ones. Date, Gara and goal give "10/03/2026
        // Gara Palleggio".
        View v = lv.getAdapter().getView(i, null, lv);
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.AllenamentoRowData, R.id.AllenamentoRowGara, R.id.AllenamentoRowObiettivoTecnico, R.id.SchedaGiocoNome, R.id.SchedaGiocoDifficolta}) {
            TextView t = v.findViewById(id);
            if (t != null) b.append(b.length() > 0 ? " " : "").append(t.getText());
        }
        return b.toString();
    }

    private static void clickRow(ListView lv, int i) {
        // Unlike TeamsTest.clickRow it does not run the looper afterwards. Callers read the
        // started screen with next, which uses the Intent the click recorded.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }
}
