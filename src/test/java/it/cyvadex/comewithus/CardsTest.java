/*
 * Drives the game-card screens end to end under Robolectric after logging in: the filtered list, a
 * single card with its sections and video link, and the add/edit/delete form. Screens are reached
 * by clicking and then taking the next started activity, and asynchronous loads are awaited with
 * waitFor on adapters, listAdapter or isFinishing. After each save or delete, the server's own
 * copy of a card is fetched with carta and compared, so the result is checked on both the screen
 * and the server. The static helpers are chained, so one helper's return value feeds the next.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The game cards, one card; add, edit, delete a card. */
public class CardsTest extends ScreenTest {

    /**
     * Covers the read-only path. The list starts on the first spinner position, and changing the
     * selection refilters the same ListView in place.
     */
    @Test
    public void cardsAreFilteredAndOneCardShowsItsSectionsAndIsCounted() {
        MainActivity main = login("allenatore", "allenatore");
        SchedeGiocoActivity schede = schede(main);
        ListView lv = schede.findViewById(R.id.SchedeGiocoListView);
        // With the first category selected, the list holds two cards. Only the first of them shows
        // the video icon.
        assertEquals(2, lv.getAdapter().getCount()); // first category, Coordination
        assertEquals(View.VISIBLE, riga(lv, 0).findViewById(R.id.imageViewVideo).getVisibility());
        assertEquals(View.GONE, riga(lv, 1).findViewById(R.id.imageViewVideo).getVisibility());
        // Selecting spinner position 1 leaves a single card. Going back to position 0 brings back
        // the first category's first card.
        filtra(schede, 1);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("4. Tightrope walkers", testo(riga(lv, 0), R.id.SchedaGiocoNome));
        filtra(schede, 0);
        assertEquals("1. The colour game", testo(riga(lv, 0), R.id.SchedaGiocoNome));

        // Opening a card needs only the position, because the row view passed in is a freshly
        // built copy.
        lv.performItemClick(riga(lv, 0), 0, 0);
        SchedaActivity scheda = next(schede, SchedaActivity.class).get();
        assertEquals("The colour game", testo(scheda.getWindow().getDecorView(), R.id.SchedaTitolo));
        // sezioni flattens each group as "Group: child, child; ", so the expected text lists every
        // section in order with its children separated by commas.
        assertEquals("Categorie: Coordination, Dexterity; Attività principale: Tecnica ; Attività di supporto: Preatletica ; "
                + "Descrizione: Children run to the cone of the colour the coach calls.; Spazio: Half pitch; "
                + "Regole: Whoever picks the wrong colour runs one lap.; Materiale: Coloured cones, whistle; "
                + "Osservazioni: Watch reaction times.; Immagini: " + Libreria.baseUrl + "img/placeholder.png, "
                + Libreria.baseUrl + "img/placeholder.png; ", sezioni(scheda));
        // The edit button is gone for this card. For the card that this same user creates in the
        // next test, the button is visible.
        assertEquals(View.GONE, scheda.findViewById(R.id.btnModificaScheda).getVisibility());
        // The video button starts an ACTION_VIEW intent whose data is the card's video URL, not an
        // in-app activity.
        click(scheda, R.id.btnVideoScheda);
        Intent video = shadowOf(scheda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=aB3xK9pQz7w", video.getDataString());
        // Opening the card is counted on the server. The count is polled through carta until card
        // 1 reports one opening.
        waitFor("the opening counted", () -> carta(1).optInt("NumeroAperture") == 1);
    }

    /**
     * No user is logged in here, because the list activity is built directly without login. It
     * must show the request error rather than start another log-in.
     */
    @Test
    public void withNoUserTheListShowsTheErrorInsteadOfAskingAgain() {
        Robolectric.buildActivity(SchedeGiocoActivity.class).setup();
        erroreRichiesta();
    }

    /**
     * Keeps the list's ActivityController so the list can be paused and resumed, which is what
     * makes it fetch again.
     */
    @Test
    public void cardIsAddedEditedAndDeleted() throws Exception {
        MainActivity main = login("allenatore", "allenatore");
        ActivityController<SchedeGiocoActivity> lista = next(menuSchede(main), SchedeGiocoActivity.class);
        SchedeGiocoActivity schede = lista.get();
        ListView lv = schede.findViewById(R.id.SchedeGiocoListView);
        waitFor("the cards", () -> ((Spinner) schede.findViewById(R.id.ListaSchedeSpinnerCategorie)).getAdapter() != null);
        // A card is opened and closed before the new-card form is used. The checks that follow
        // then show that the new form still starts with an empty title and no delete button.
        lv.performItemClick(riga(lv, 0), 0, 0); // a card viewed before the new one
        next(schede, SchedaActivity.class).pause();
        lista.pause().resume();

        // While offline, pressing add still opens the form, but its loading ends in the request
        // error.
        offline();
        click(schede, R.id.btnAggiungiSchedaGioco);
        next(schede, AggiungiSchedaActivity.class);
        erroreRichiesta();
        online();
        click(schede, R.id.btnAggiungiSchedaGioco);
        AggiungiSchedaActivity nuova = modulo(schede);
        assertEquals("", titolo(nuova).getText().toString());
        assertEquals(View.GONE, nuova.findViewById(R.id.btnEliminaScheda).getVisibility());
        // Saving with an empty title sets the field error "Campo obbligatorio" and leaves the form
        // open.
        click(nuova, R.id.buttonSalvaNuovaSchedaGioco);
        assertEquals("Campo obbligatorio", titolo(nuova).getError().toString());
        assertFalse(nuova.isFinishing());

        titolo(nuova).setText("Caccia al tesoro");
        // Group 0 holds the category switches. Its children 1 and 4 come back from the server as
        // category ids 2 and 5.
        ExpandableListView ex = nuova.findViewById(R.id.expandableListViewAggiungiScheda);
        ((CompoundButton) nuova.listAdapter.getChildView(0, 1, false, null, ex).findViewById(R.id.switchListItem)).setChecked(true);
        ((CompoundButton) nuova.listAdapter.getChildView(0, 4, false, null, ex).findViewById(R.id.switchListItem)).setChecked(true);
        String[] testi = {"Si cercano oggetti", "Cortile", "Vince chi ne trova di più", "Buste, indizi", "Lavoro di squadra", "Per 9-10 anni"};
        // Groups 1 to 6 each hold one text field at child 0. The texts end up, in order, in
        // Descrizione, Spazio, Regole, Materiale, Osservazioni and Note.
        for (int g = 1; g <= 6; g++) {
            ((EditText) nuova.listAdapter.getChildView(g, 0, false, null, ex).findViewById(R.id.editListItem)).setText(testi[g - 1]);
        }
        ((CompoundButton) nuova.findViewById(R.id.switchTatticaAggiungiScheda)).setChecked(true);
        ((CompoundButton) nuova.findViewById(R.id.switchComplementareAggiungiScheda)).setChecked(true);
        ((CompoundButton) nuova.findViewById(R.id.radioButtonMedia)).setChecked(true);
        // First checks the save's offline error, then saves for real and waits for the form to
        // finish.
        erroreOffline(nuova, R.id.buttonSalvaNuovaSchedaGioco);
        click(nuova, R.id.buttonSalvaNuovaSchedaGioco);
        waitFor("the save", nuova::isFinishing);
        Spinner categorie = schede.findViewById(R.id.ListaSchedeSpinnerCategorie);
        // The old adapter is kept so the wait can detect when the list has rebuilt its spinner
        // adapter after fetching again.
        Object prima = categorie.getAdapter();
        lista.pause().resume(); // the list the form closes back to fetches the new card
        waitFor("the cards again", () -> categorie.getAdapter() != prima);
        filtra(schede, 4);
        // The new card is shown with id 100 under spinner position 4.
        assertEquals("100. Caccia al tesoro", testo(riga(lv, 0), R.id.SchedaGiocoNome));
        JSONObject salvata = carta(100);
        // Everything saved is folded into one string. "0101" is Tecnica, Tattica, Preatletica and
        // Complementare (only the two switched-on flags are 1), 2 is idSGComplessita from the
        // medium radio button, and "2,5" are the two chosen categories.
        assertEquals("Caccia al tesoro|Si cercano oggetti|Cortile|Vince chi ne trova di più|Buste, indizi|Lavoro di squadra|Per 9-10 anni|0101|2|2,5",
                String.join("|", salvata.getString("Nome_en"), salvata.getString("Descrizione_en"), salvata.getString("Spazio_en"),
                        salvata.getString("Regole_en"), salvata.getString("Materiale_en"), salvata.getString("Osservazioni_en"),
                        salvata.getString("Note_en"), "" + salvata.getInt("Tecnica") + salvata.getInt("Tattica") + salvata.getInt("Preatletica")
                                + salvata.getInt("Complementare"), "" + salvata.getInt("idSGComplessita"),
                        salvata.getJSONArray("Categorie").getJSONObject(0).getInt("idSGCategoria") + ","
                                + salvata.getJSONArray("Categorie").getJSONObject(1).getInt("idSGCategoria")));

        // its author opens it from a new list and edits it: the form shows what was saved
        SchedaActivity scheda = apri(main);
        // Here the edit button is visible, because the logged-in user created this card.
        assertEquals(View.VISIBLE, scheda.findViewById(R.id.btnModificaScheda).getVisibility());
        click(scheda, R.id.btnModificaScheda);
        AggiungiSchedaActivity modifica = modulo(scheda);
        ExpandableListView mex = modifica.findViewById(R.id.expandableListViewAggiungiScheda);
        // The loaded form is read back as the title, then four 0/1 activity flags, then three 0/1
        // radios (low, medium, high). So "0101" followed by "010" means Tattica and Complementare
        // with medium complexity.
        StringBuilder visto = new StringBuilder(titolo(modifica).getText());
        for (int id : new int[]{R.id.switchTecnicaAggiungiScheda, R.id.switchTatticaAggiungiScheda, R.id.switchPreatleticaAggiungiScheda,
                R.id.switchComplementareAggiungiScheda, R.id.radioButtonBasa, R.id.radioButtonMedia, R.id.radioButtonAlta}) {
            visto.append(((CompoundButton) modifica.findViewById(id)).isChecked() ? 1 : 0);
        }
        // Six +/- marks for the category switches. "-+--+-" confirms that children 1 and 4 are
        // still checked.
        for (int c = 0; c < 6; c++) {
            visto.append(((CompoundButton) modifica.listAdapter.getChildView(0, c, false, null, mex).findViewById(R.id.switchListItem)).isChecked() ? "+" : "-");
        }
        for (int g = 1; g <= 6; g++) {
            visto.append("|").append(modifica.listAdapter.getValues(g));
        }
        assertEquals("Caccia al tesoro0101010-+--+-|" + String.join("|", testi), visto.toString());
        // In edit mode the form shows the delete button, which the new form hides.
        assertEquals(View.VISIBLE, modifica.findViewById(R.id.btnEliminaScheda).getVisibility());
        titolo(modifica).setText("Caccia al tesoro nel parco");
        click(modifica, R.id.buttonSalvaNuovaSchedaGioco);
        waitFor("the edit", modifica::isFinishing);
        // The edited title is saved under the same id 100, so this was an update and not a second
        // card.
        assertEquals("Caccia al tesoro nel parco", carta(100).getString("Nome_en"));

        // deleted only after the confirmation
        AggiungiSchedaActivity elimina = modulo(clickModifica(apri(main)));
        // A delete confirmed while offline ends in the request error. The card is then deleted
        // again while online.
        offline();
        click(elimina, R.id.btnEliminaScheda);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        erroreRichiesta();
        online();
        click(elimina, R.id.btnEliminaScheda);
        AlertDialog conferma = (AlertDialog) dialog();
        // Opening the dialog alone deletes nothing. The card disappears only after the positive
        // button.
        assertTrue(carta(100).length() > 0);
        conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", elimina::isFinishing);
        // carta returns an empty JSONObject when the id is missing, so a length of 0 means the
        // card is gone.
        assertEquals(0, carta(100).length());
    }

    /**
     * Clicks edit and returns the same SchedaActivity so the call can feed modulo().
     */
    private static SchedaActivity clickModifica(SchedaActivity scheda) {
        click(scheda, R.id.btnModificaScheda);
        return scheda;
    }

    /** Opens the list from the menu, filters by Endurance and opens its first card. */
    private static SchedaActivity apri(MainActivity main) {
        // Filter position 4 is where the card created in the test is listed, and its first row is
        // opened.
        SchedeGiocoActivity schede = schede(main);
        filtra(schede, 4);
        ListView lv = schede.findViewById(R.id.SchedeGiocoListView);
        lv.performItemClick(riga(lv, 0), 0, 0);
        return next(schede, SchedaActivity.class).get();
    }

    /**
     * The form fills listAdapter asynchronously. Until it is set, the switches and group fields
     * read by the tests do not exist.
     */
    private static AggiungiSchedaActivity modulo(android.app.Activity da) {
        AggiungiSchedaActivity modulo = next(da, AggiungiSchedaActivity.class).get();
        waitFor("the categories", () -> modulo.listAdapter != null);
        return modulo;
    }

    /**
     * Returns main unchanged so that next() can read the activity started by the click.
     */
    private static MainActivity menuSchede(MainActivity main) {
        click(main, R.id.btnSchedeGioco);
        return main;
    }

    /**
     * The spinner's adapter is set only once the cards have arrived. Waiting for it means the list
     * is filled before any row is read.
     */
    private static SchedeGiocoActivity schede(MainActivity main) {
        SchedeGiocoActivity schede = next(menuSchede(main), SchedeGiocoActivity.class).get();
        Spinner categorie = schede.findViewById(R.id.ListaSchedeSpinnerCategorie);
        waitFor("the cards", () -> categorie.getAdapter() != null);
        return schede;
    }

    /**
     * Setting the selection alone does not run the spinner's listener. Idling the main looper lets
     * it refilter before the caller reads the list.
     */
    private static void filtra(SchedeGiocoActivity schede, int categoria) {
        ((Spinner) schede.findViewById(R.id.ListaSchedeSpinnerCategorie)).setSelection(categoria);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the card's ExpandableListAdapter directly instead of its views, so collapsed groups
     * are included too.
     */
    private static String sezioni(SchedaActivity scheda) {
        ExpandableListAdapter a = ((ExpandableListView) scheda.findViewById(R.id.SchedaListView)).getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            b.append(a.getGroup(g)).append(": ");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                b.append(c > 0 ? ", " : "").append(a.getChild(g, c));
            }
            b.append("; ");
        }
        return b.toString();
    }

    private static EditText titolo(AggiungiSchedaActivity modulo) {
        return modulo.findViewById(R.id.TitoloEditTextAggiungiScheda);
    }

    /**
     * Builds a new row from the adapter with a null convertView. This gives the row's current
     * content even when the ListView has laid out no children.
     */
    private static View riga(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The card as the stand-in holds it (listaSchedeGioco), or an empty object when it has none. */
    private static JSONObject carta(int id) {
        // Posts the logged-in user's id and token to listaSchedeGioco, parses the reply as a JSON
        // array and scans it linearly for the id. Any failure is rethrown unchecked so callers,
        // including the waitFor conditions, need no throws clause.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Libreria.getUrl("mobile_auth", "listaSchedeGioco")).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("idUMUtente=" + UMUtente.utenteLoggato.idUMUtente + "&token=" + UMUtente.utenteLoggato.token)
                    .getBytes(StandardCharsets.UTF_8));
            JSONArray tutte = new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < tutte.length(); i++) {
                if (tutte.getJSONObject(i).getInt("idSGSchedaGioco") == id) {
                    return tutte.getJSONObject(i);
                }
            }
            // An id that is absent, for example after a delete, yields an empty object instead of
            // null.
            return new JSONObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
