/*
 * Drives the athlete screens in Robolectric, using the helpers of ScreenTest and TeamsTest.
 * nuovoAtleta builds the shared fixture: it adds a team, opens its athletes and saves one athlete
 * through the form, with each text field filled, three spinner choices, a birth date and four meal
 * switches. The first test checks that the entry sheet shows each saved value under its label. The
 * second test covers a failed request while offline, then checks that an empty note is refused,
 * that the edit form comes back prefilled with the saved values, that edited values are saved, and
 * that deleting with confirmation empties the list.
 */
package it.cyvadex.comewithus;

import static it.cyvadex.comewithus.TeamsTest.dettagli;
import static it.cyvadex.comewithus.TeamsTest.riga;
import static it.cyvadex.comewithus.TeamsTest.scelto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A team's athletes, one athlete's entry sheet, adding, editing, deleting an athlete. */
public class AthletesTest extends ScreenTest {

    /** The form's text fields, in the order of VALORI. */
    static final int[] CAMPI = {R.id.editTextNoteAggiungiAtleta, R.id.editTextScuolaAggiungiAtleta,
            R.id.editTextFisicaScuolaAggiungiAtleta, R.id.editTextPCAggiungiAtleta, R.id.editTextLudicaMotoriaAggiungiAtleta,
            R.id.editTextAttivitaSportivaAggiungiAtleta, R.id.editTextStrutturateAggiungiAtleta, R.id.editTextGiocoAggiungiAtleta,
            R.id.editTextStudioAggiungiAtleta, R.id.editTextSpostamentiAggiungiAtleta, R.id.editTextSonnoAggiungiAtleta,
            R.id.editTextSportPratichiAggiungiAtleta, R.id.editTextSportDesideratoAggiungiAtleta,
            R.id.editTextSportPraticatoPassatoAggiungiAtleta};
    /**
     * Parallel to CAMPI: VALORI[i] is typed into CAMPI[i]. For example, CAMPI[1] gets "30", which
     * the sheet shows as "Ore settimanali di scuola=30".
     */
    static final String[] VALORI = {"Portiere mancino", "30", "2", "7", "5", "4", "3", "6", "8", "1", "10", "Calcio", "Nuoto", "Judo"};

    @Test
    public void entrySheetShowsEveryValueTheAthleteWasSavedWith() {
        ActivityController<AtletiActivity> atleti = nuovoAtleta(login("allenatore", "allenatore"));
        // The row shows the athlete's note and code joined by a bar.
        assertEquals("Portiere mancino|ATL-0101", riga(atleti.get(), 0));

        AtletaActivity scheda = apri(atleti.get()).get();
        // This follows the fixture's choices. Sex 1 gives Female, mother 3 gives University
        // degree, father 2 gives High school diploma, the date 2015, 2, 5 uses a zero-based month
        // and so reads 05/03/2015, and meal switches 1, 3, 4 and 5 give the four meals.
        assertEquals("{Codice atleta=ATL-0101, Note=Portiere mancino, Data di nascita=05/03/2015, "
                + "Titolo di studio della madre=University degree, Titolo di studio del padre=High school diploma, Sesso=Female, "
                + "Ore settimanali di scuola=30, Ore settimanali di educazione fisica a scuola=2, Ore settimanali davanti a TV e PC=7, "
                + "Ore settimanali di attività ludico-motoria libera=5, Ore settimanali di attività sportiva=4, "
                + "Ore settimanali di altre attività strutturate=3, Ore settimanali di gioco non motorio=6, Ore settimanali di studio=8, "
                + "Ore settimanali di spostamenti=1, Ore di sonno per notte=10, Sport praticati=Calcio, Sport che vorrebbe praticare=Nuoto, "
                + "Sport praticati negli anni precedenti=Judo, Pasti giornalieri=Breakfast\nLunch\nAfternoon snack\nDinner}",
                dettagli(scheda.findViewById(R.id.expandableListViewAtleta)).toString());
    }

    @Test
    public void athleteFormChecksTheNoteThenTheAthleteIsEditedAndDeletedAfterConfirmation() {
        ActivityController<AtletiActivity> atleti = nuovoAtleta(login("allenatore", "allenatore"));
        // Opening the athlete while offline must end in the request error; online is restored
        // before the rest of the test.
        offline();
        TeamsTest.clickRow(atleti.get().findViewById(R.id.listViewAtleti), 0);
        next(atleti.get(), AtletaActivity.class);
        erroreRichiesta();
        online();
        click(atleti.get(), R.id.btnAggiungiAtletaAtleti);
        AggiungiAtletaActivity vuoto = form(atleti.get());
        // A new athlete's form hides the delete button.
        assertEquals(View.GONE, vuoto.findViewById(R.id.btnEliminaAtleta).getVisibility());
        click(vuoto, R.id.buttonAggiungiAtletaAggiungiAtleta);
        assertNotNull(((TextView) vuoto.findViewById(R.id.editTextNoteAggiungiAtleta)).getError());
        // Saving with an empty note sets an error on that field and keeps the form open.
        assertFalse(vuoto.isFinishing());

        ActivityController<AtletaActivity> scheda = apri(atleti.get());
        click(scheda.get(), R.id.btnModificaAtleta);
        AggiungiAtletaActivity modifica = form(scheda.get());
        for (int i = 0; i < CAMPI.length; i++) {
            // The edit form is prefilled with the value typed into each field when the athlete was
            // added.
            assertEquals(VALORI[i], ((TextView) modifica.findViewById(CAMPI[i])).getText().toString());
        }
        assertEquals("Female University degree High school diploma", scelto(modifica, R.id.spinnerSessoAggiungiAtleta) + " "
                + scelto(modifica, R.id.spinnerMadreAggiungiAtleta) + " " + scelto(modifica, R.id.spinnerPadreAggiungiAtleta));
        DatePicker data = modifica.findViewById(R.id.datePickerAggiungiAtleta);
        // DatePicker months are zero-based, so March shows as 2.
        assertEquals("5/2/2015", data.getDayOfMonth() + "/" + data.getMonth() + "/" + data.getYear());
        // A decimal value is typed to check that it is saved and shown as typed.
        type(modifica, R.id.editTextStrutturateAggiungiAtleta, "2.5");
        type(modifica, R.id.editTextAttivitaSportivaAggiungiAtleta, "6");
        // The save is first tried offline and must report the error before the real save.
        erroreOffline(modifica, R.id.buttonAggiungiAtletaAggiungiAtleta);
        salva(modifica);
        scheda.pause().resume();
        // After the edit, resuming the sheet makes it close itself.
        assertTrue(scheda.get().isFinishing());
        // The old adapter is kept so the wait below ends only when the reloaded list has set a new
        // one.
        Object prima = ((ListView) atleti.get().findViewById(R.id.listViewAtleti)).getAdapter();
        atleti.pause().resume();
        waitFor("the list again", () -> ((ListView) atleti.get().findViewById(R.id.listViewAtleti)).getAdapter() != prima);
        String dati = dettagli(apri(atleti.get()).get().findViewById(R.id.expandableListViewAtleta)).toString();
        // In the sheet, the sports hours come right before the structured hours, which the edit
        // changed from 4 and 3 to 6 and 2.5.
        assertTrue(dati, dati.contains("attività sportiva=6, Ore settimanali di altre attività strutturate=2.5,"));

        scheda = apri(atleti.get());
        click(scheda.get(), R.id.btnModificaAtleta);
        AggiungiAtletaActivity elimina = form(scheda.get());
        eliminaConConferma(elimina, R.id.btnEliminaAtleta);
        atleti.pause().resume();
        // Resuming the list after the delete reloads it, and the wait ends once it is empty.
        waitFor("the empty list", () -> ((ListView) atleti.get().findViewById(R.id.listViewAtleti)).getCount() == 0);
    }

    /** Adds a team, opens its athletes and adds one through the form; returns the list showing it. */
    private static ActivityController<AtletiActivity> nuovoAtleta(MainActivity main) {
        ActivityController<SquadreActivity> squadre = TeamsTest.nuovaSquadra(main, "Esordienti");
        SquadraActivity squadra = TeamsTest.apri(squadre.get(), 0).get();
        click(squadra, R.id.btnAtletiSquadra);
        ActivityController<AtletiActivity> atleti = next(squadra, AtletiActivity.class);
        click(atleti.get(), R.id.btnAggiungiAtletaAtleti);
        AggiungiAtletaActivity form = form(atleti.get());
        for (int i = 0; i < CAMPI.length; i++) {
            type(form, CAMPI[i], VALORI[i]);
        }
        ((Spinner) form.findViewById(R.id.spinnerSessoAggiungiAtleta)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerMadreAggiungiAtleta)).setSelection(3);
        ((Spinner) form.findViewById(R.id.spinnerPadreAggiungiAtleta)).setSelection(2);
        ((DatePicker) form.findViewById(R.id.datePickerAggiungiAtleta)).updateDate(2015, 2, 5);
        // These four switches are the meals the first test expects in the sheet.
        for (int id : new int[]{R.id.switchcibo1, R.id.switchcibo3, R.id.switchcibo4, R.id.switchcibo5}) {
            ((Switch) form.findViewById(id)).setChecked(true);
        }
        salva(form);
        // Resuming the list makes it reload, so the new athlete appears in it.
        atleti.pause().resume();
        waitFor("the new athlete in the list", () -> ((ListView) atleti.get().findViewById(R.id.listViewAtleti)).getCount() == 1);
        return atleti;
    }

    private static ActivityController<AtletaActivity> apri(AtletiActivity atleti) {
        TeamsTest.clickRow(atleti.findViewById(R.id.listViewAtleti), 0);
        ActivityController<AtletaActivity> scheda = next(atleti, AtletaActivity.class);
        // The sheet fills after its request answers, so the wait lasts until the adapter is set.
        waitFor("the entry sheet", () -> ((ExpandableListView) scheda.get().findViewById(R.id.expandableListViewAtleta)).getExpandableListAdapter() != null);
        return scheda;
    }

    private static AggiungiAtletaActivity form(Activity da) {
        AggiungiAtletaActivity form = next(da, AggiungiAtletaActivity.class).get();
        waitFor("the athlete form's lists", () -> ((Spinner) form.findViewById(R.id.spinnerSessoAggiungiAtleta)).getAdapter() != null);
        // Tasks still queued on the main thread run before the form is used, after its spinners
        // have their adapters.
        ShadowLooper.idleMainLooper();
        return form;
    }

    private static void salva(AggiungiAtletaActivity form) {
        click(form, R.id.buttonAggiungiAtletaAggiungiAtleta);
        // The form finishes itself only once the save succeeds.
        waitFor("the saved athlete", form::isFinishing);
    }
}
