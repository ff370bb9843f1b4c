/*
 * Tests the team screens and holds helpers that the other screen tests also use: nuovaSquadra goes
 * from the menu through SquadreActivity to a filled AggiungiSquadraActivity and back to a list
 * that shows the saved team, apri opens one row's SquadraActivity, and form waits for the form's
 * spinners to load. Row and detail contents are compared as flat strings built by riga, testi and
 * dettagli, so a change to a row's layout or to a details header changes the expected text.
 * Returning to a screen is simulated with pause().resume(), which makes a list reload or a detail
 * screen finish after an edit.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;

/** The team list, one team's details, and adding, editing, deleting a team. */
public class TeamsTest extends ScreenTest {

    @Test
    public void teamListShowsTheUsersTeamAndItsDetails() {
        ActivityController<SquadreActivity> lista = nuovaSquadra(login("allenatore", "allenatore"), "Pulcini");
        assertEquals("Pulcini|Basketball|9, 10, 12", riga(lista.get(), 0));

        SquadraActivity squadra = apri(lista.get(), 0).get();
        // dettagli keeps the adapter's group order in a LinkedHashMap, so this string also fixes
        // the order of the headers.
        assertEquals("{Nome squadra=Pulcini, Società=US Lugano, Disciplina=Basketball, Fasce d'età=9, 10, 12, "
                + "Nazione=Switzerland, Comune=Mendrisio, Note sulla squadra=Martedì e giovedì}",
                dettagli(squadra.findViewById(R.id.expandableListView)).toString());
        // The coach who created the team sees all four action buttons.
        for (int id : new int[]{R.id.btnAtletiSquadra, R.id.btnApriAllenamenti, R.id.btnCompilaSchedaFinale, R.id.btnModificaSquadra}) {
            assertEquals(View.VISIBLE, squadra.findViewById(id).getVisibility());
        }
    }

    @Test
    public void teamFormRejectsAnEmptyNameThenTheTeamIsEditedAndDeletedAfterConfirmation() {
        MainActivity main = login("allenatore", "allenatore");
        click(main, R.id.btnSquadre);
        SquadreActivity vuota = next(main, SquadreActivity.class).get();
        offline();
        click(vuota, R.id.buttonAddSquadra);
        AggiungiSquadraActivity chiusa = next(vuota, AggiungiSquadraActivity.class).get();
        erroreRichiesta();
        assertTrue(chiusa.isFinishing());
        online();
        click(vuota, R.id.buttonAddSquadra);
        // Back online, form waits until the comune spinner has an adapter before the fields are
        // used.
        AggiungiSquadraActivity nuova = form(vuota);
        type(nuova, R.id.nomesocietaAddSquadra, "US Lugano");
        // Only the company is typed, so the save has to be refused on the form: the name field
        // gets an error and the form stays open.
        click(nuova, R.id.buttonAggiungiSquadraAddSquadra);
        assertNotNull(((TextView) nuova.findViewById(R.id.nomeSquadraAddSquadra)).getError());
        assertFalse(nuova.isFinishing());

        ActivityController<SquadreActivity> lista = nuovaSquadra(main, "Pulcini");
        offline();
        // pause().resume() makes the list reload, and offline that reload fails with the
        // request-error dialog.
        lista.pause().resume();
        erroreRichiesta();
        online();
        ActivityController<SquadraActivity> squadra = apri(lista.get(), 0);
        click(squadra.get(), R.id.btnModificaSquadra);
        // The edit form is the same AggiungiSquadraActivity, filled from the saved team. The
        // spinners show the chosen names, and the age switches for 9, 10, 11 and 12 read on, on,
        // off, on.
        AggiungiSquadraActivity modifica = form(squadra.get());
        assertEquals("Pulcini", ((TextView) modifica.findViewById(R.id.nomeSquadraAddSquadra)).getText().toString());
        assertEquals("Basketball", scelto(modifica, R.id.spinnerDisciplineAddSquadra));
        assertEquals("Switzerland", scelto(modifica, R.id.spinnerNazioniAddSquadra));
        assertEquals("Mendrisio", scelto(modifica, R.id.spinnerComuneAddSquadra));
        assertEquals("true true false true", eta(modifica));
        type(modifica, R.id.nomeSquadraAddSquadra, "Pulcini B");
        ((Switch) modifica.findViewById(R.id.switchEta11)).setChecked(true);
        // An offline save has to leave the form open; salva then saves online and waits for the
        // form to finish.
        erroreOffline(modifica, R.id.buttonAggiungiSquadraAddSquadra);
        salva(modifica);
        // Resuming the detail screen after an edit makes it finish, and the list reloads with the
        // new name and the added age 11.
        squadra.pause().resume();
        assertTrue(squadra.get().isFinishing());
        lista.pause().resume();
        waitFor("the edited team", () -> riga(lista.get(), 0).equals("Pulcini B|Basketball|9, 10, 11, 12"));

        squadra = apri(lista.get(), 0);
        click(squadra.get(), R.id.btnModificaSquadra);
        AggiungiSquadraActivity elimina = form(squadra.get());
        // eliminaConConferma cancels first, so the form stays, and then confirms the deletion. The
        // detail screen then finishes on resume, and the reloaded list is empty.
        eliminaConConferma(elimina, R.id.btnEliminaSquadra);
        squadra.pause().resume();
        assertTrue(squadra.get().isFinishing());
        lista.pause().resume();
        waitFor("the empty list", () -> ((ListView) lista.get().findViewById(R.id.listViewSquadre)).getCount() == 0);
    }

    /** Opens the team list from the menu and adds a team through its form; returns the list showing it. */
    static ActivityController<SquadreActivity> nuovaSquadra(MainActivity main, String nome) {
        click(main, R.id.btnSquadre);
        ActivityController<SquadreActivity> lista = next(main, SquadreActivity.class);
        click(lista.get(), R.id.buttonAddSquadra);
        AggiungiSquadraActivity form = form(lista.get());
        type(form, R.id.nomeSquadraAddSquadra, nome);
        type(form, R.id.nomesocietaAddSquadra, "US Lugano");
        type(form, R.id.noteAddSquadra, "Martedì e giovedì");
        ((Spinner) form.findViewById(R.id.spinnerDisciplineAddSquadra)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinnerNazioniAddSquadra)).setSelection(1);
        // Runs the looper between choosing the nation and the comune, so work posted by the nation
        // spinner's selection is done before position 2 of the comune spinner is picked.
        ShadowLooper.idleMainLooper();
        ((Spinner) form.findViewById(R.id.spinnerComuneAddSquadra)).setSelection(2);
        for (int id : new int[]{R.id.switchEta9, R.id.switchEta10, R.id.switchEta12}) {
            ((Switch) form.findViewById(id)).setChecked(true);
        }
        salva(form);
        // Resuming the list reloads it, and the wait is for exactly one row, so the user is
        // expected to have had no team before.
        lista.pause().resume();
        waitFor("the new team in the list", () -> ((ListView) lista.get().findViewById(R.id.listViewSquadre)).getCount() == 1);
        return lista;
    }

    /**
     * Clicks row i of the team list and opens the SquadraActivity that the click started.
     */
    static ActivityController<SquadraActivity> apri(SquadreActivity lista, int i) {
        clickRow(lista.findViewById(R.id.listViewSquadre), i);
        return next(lista, SquadraActivity.class);
    }

    /** The team form that the screen started last, once its lists arrived. */
    static AggiungiSquadraActivity form(Activity da) {
        AggiungiSquadraActivity form = next(da, AggiungiSquadraActivity.class).get();
        // An adapter on the comune spinner marks the form's lists as arrived. The extra looper run
        // lets any selection the form makes after loading settle before the caller reads or sets
        // fields.
        waitFor("the team form's lists", () -> ((Spinner) form.findViewById(R.id.spinnerComuneAddSquadra)).getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return form;
    }

    /**
     * A save counts as done only when the form finishes, so a refused or failed save ends in
     * waitFor's timeout.
     */
    static void salva(AggiungiSquadraActivity form) {
        click(form, R.id.buttonAggiungiSquadraAddSquadra);
        waitFor("the saved team", form::isFinishing);
    }

    static String scelto(Activity a, int id) {
        // String.valueOf turns a missing selection into "null", so it fails as a text mismatch and
        // not as an exception.
        return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
    }

    static String eta(Activity a) {
        StringBuilder s = new StringBuilder();
        // Reads the switches for ages 9 to 12 in order as space-separated booleans, for example
        // "true true false true" when 9, 10 and 12 are on.
        for (int id : new int[]{R.id.switchEta9, R.id.switchEta10, R.id.switchEta11, R.id.switchEta12}) {
            s.append(s.length() > 0 ? " " : "").append(((Switch) a.findViewById(id)).isChecked());
        }
        return s.toString();
    }

    static void clickRow(ListView lista, int i) {
        // Clicks through the ListView itself, with a freshly built row view and i as both position
        // and id, so the screen's item listener runs; then runs the looper.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of row i of the screen's list, joined by "|". */
    static String riga(Activity a, int i) {
        // testi puts "|" before every text, and substring(1) drops the leading one: the texts
        // Pulcini, Basketball and "9, 10, 12" give "Pulcini|Basketball|9, 10, 12".
        return testi(firstList(a).getAdapter().getView(i, null, null)).substring(1);
    }

    private static ListView firstList(Activity a) {
        // Returns the first of the three known list ids present on the screen. On any other screen
        // it returns null, and riga then throws.
        for (int id : new int[]{R.id.listViewSquadre, R.id.listViewAtleti, R.id.listViewAllenatori}) {
            if (a.findViewById(id) != null) {
                return a.findViewById(id);
            }
        }
        return null;
    }

    static String testi(View v) {
        // Walks the view tree depth first in child order. A TextView adds "|" and its text, even
        // when the text is empty, which is why a row can end in "|" as in "Under 10|Football|".
        // Views that are neither TextViews nor ViewGroups add nothing.
        if (v instanceof TextView) {
            return "|" + ((TextView) v).getText();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(testi(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** What a details screen shows: each header with its first child. */
    static Map<String, String> dettagli(ExpandableListView v) {
        Map<String, String> m = new LinkedHashMap<>();
        android.widget.ExpandableListAdapter a = v.getExpandableListAdapter();
        // Takes only the first child of each group, returns an empty map when there is no adapter,
        // and lets a repeated header overwrite the earlier one.
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            m.put((String) a.getGroup(i), (String) a.getChild(i, 0));
        }
        return m;
    }
}
