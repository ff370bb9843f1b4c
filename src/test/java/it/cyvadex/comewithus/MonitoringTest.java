/*
 * Covers an athlete's monitorings: creating one of each type through the form, editing and
 * deleting from the athlete's list, and the form's BMI display. Every test first runs
 * schedaAtleta, which posts a team and an athlete to the server, stores the athlete id and walks
 * the screens to the athlete's sheet. Some monitorings are also posted directly with that stored
 * id. Forms are filled by position through campi, which expands and lays out the form so its text
 * fields exist.
 */
package it.cyvadex.comewithus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** New, edit and delete a monitoring of an athlete, and the athlete's monitorings. */
public class MonitoringTest extends ScreenTest {

    /**
     * Set by schedaAtleta. monitoraggio and the server-side list check read it, so schedaAtleta
     * must run first in each test.
     */
    private String idAtleta;

    /**
     * Saves one monitoring of each type 1 to 4, in order. The list then shows them in the same
     * order, one row each.
     */
    @Test
    public void newMonitoringOfEachTypeShowsInItsOwnRow() throws Exception {
        ActivityController<AtletaActivity> scheda = schedaAtleta();
        // The values fill the type's text fields from the top, so their order must match the
        // form's field order.
        salva(scheda, 1, "3", "5", "1");
        NuovoMonitoraggioActivity m = nuovo(scheda.get(), 2);
        ((Switch) m.findViewById(R.id.switchMancinoNuovoM)).setChecked(true);
        salva(scheda, m, "70", "1.75");
        salva(scheda, 3, "12", "250", "18");
        salva(scheda, 4, "Navetta", "5 x 10 m", "s", "12.5");

        ListView lista = lista(scheda.get()).get().findViewById(R.id.listViewMonitoraggi);
        assertEquals(4, lista.getCount());
        View riga = riga(lista, 0);
        assertEquals("Training load", testo(riga, R.id.MonitoraggioRowTipoTestAllenamenti));
        assertEquals("Data rilevamento : " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), testo(riga, R.id.textViewDataTestAllenamento));
        assertEquals("Allenamenti settimanali : 3", testo(riga, R.id.MonitoraggioRowAllenamenti));
        assertEquals("Numero di partite o gare : 1", testo(riga, R.id.MonitoraggioRowGare));
        riga = riga(lista, 1);
        assertEquals("Altezza (m) : 1.75", testo(riga, R.id.MonitoraggioRowAltezza));
        // IMC is weight over height squared: 70 / (1.75 × 1.75) = 70 / 3.0625 =
        // 22.857142857142858, shown unrounded.
        assertEquals("IMC : 22.857142857142858", testo(riga, R.id.MonitoraggioRowIMC));
        assertEquals("Mancino", testo(riga, R.id.MonitoraggioRowMancino));
        assertEquals("Salto in lungo : 250.0", testo(riga(lista, 2), R.id.MonitoraggioRowSalto));
        riga = riga(lista, 3);
        assertEquals("Disciplina : Football", testo(riga, R.id.MonitoraggioRowDisciplinaTestLibero));
        assertEquals("Navetta", testo(riga, R.id.MonitoraggioDenominazione));
        assertEquals("12.5 s", testo(riga, R.id.MonitoraggioRowValutazioneUnita));
    }

    /**
     * Posts two monitorings directly and then edits and deletes them through the screens.
     */
    @Test
    public void editedMonitoringShowsItsValuesAndIsDeletedAfterConfirmation() throws Exception {
        ActivityController<AtletaActivity> scheda = schedaAtleta();
        // Each value follows its key. Type 2 carries weight, height, BMI and the left-handed flag.
        monitoraggio("2", "Peso", "70", "Altezza", "1.75", "BMI", "22.86", "Mancino", "1");
        monitoraggio("4", "Denominazione", "Navetta", "Valutazione", "7.5");
        ActivityController<VisualizzaMonitoraggi> lista = lista(scheda.get());
        ListView righe = lista.get().findViewById(R.id.listViewMonitoraggi);

        NuovoMonitoraggioActivity m = apri(lista, 0);
        // The posted idDisciplina 2 shows as Volleyball. The posted BMI 22.86 is shown with its
        // band.
        assertEquals("Anthropometric survey", m.spinnerMonitoraggioTipo.getSelectedItem());
        assertEquals("Volleyball", m.spinnerDiscipline.getSelectedItem());
        assertEquals("BMI: 22.86 Kg/m² (Normopeso)", m.BMI.getText().toString());
        List<EditText> campi = campi(m);
        // The posted weight 70 comes back as "70.0", so the field shows a decimal value.
        assertEquals("70.0", campi.get(0).getText().toString());
        assertEquals("1.75", campi.get(1).getText().toString());
        assertTrue(m.mancino.isChecked());
        campi.get(0).setText("80");
        click(m, R.id.btnSalvaSchedaFinale);
        waitFor("the save", m::isFinishing);
        lista.pause().resume();
        waitFor("the new weight", () -> testo(riga(righe, 0), R.id.MonitoraggioRowPeso).equals("Peso (kg) : 80.0"));
        assertEquals("Altezza (m) : 1.75", testo(riga(righe, 0), R.id.MonitoraggioRowAltezza));
        // After the edit, 80 / 3.0625 = 26.122448979591837. The list recomputes IMC from the new
        // weight.
        assertEquals("IMC : 26.122448979591837", testo(riga(righe, 0), R.id.MonitoraggioRowIMC));

        m = apri(lista, 1);
        // For type 4, field 3 holds the Valutazione value posted as 7.5.
        assertEquals("7.5", campi(m).get(3).getText().toString());
        click(m, R.id.btnEliminaMonitoraggio);
        AlertDialog conferma = (AlertDialog) dialog();
        assertEquals("Eliminare definitivamente questo elemento?", ((TextView) conferma.findViewById(android.R.id.message)).getText().toString());
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the delete", m::isFinishing);
        lista.pause().resume();
        // After the confirmed delete and a resume, only the other monitoring is left.
        waitFor("the list without it", () -> righe.getCount() == 1);
    }

    /**
     * With the height fixed at 1.50, the square is 2.25. Each weight then gives BMI = weight /
     * 2.25, rounded to two decimals, with its band: 35 gives 15.56, 38 gives 16.89, 50 gives
     * 22.22, 60 gives 26.67, 70 gives 31.11 and 90 gives 40.00.
     */
    @Test
    public void bmiBandsRefusedValueAndNewFormAfterAnEdit() throws Exception {
        ActivityController<AtletaActivity> scheda = schedaAtleta();
        NuovoMonitoraggioActivity m = nuovo(scheda.get(), 2);
        List<EditText> campi = campi(m);
        campi.get(1).setText("1.50");
        String[][] bande = {{"35", "BMI: 15.56 Kg/m² (Grave magrezza)"}, {"38", "BMI: 16.89 Kg/m² (Sottopeso)"},
                {"50", "BMI: 22.22 Kg/m² (Normopeso)"}, {"60", "BMI: 26.67 Kg/m² (Sovrappeso)"},
                {"70", "BMI: 31.11 Kg/m² (Obesità di classe I)"}, {"90", "BMI: 40.00 Kg/m² (Obesità di classe III)"}};
        for (String[] banda : bande) {
            campi.get(0).setText(banda[0]);
            assertEquals(banda[1], m.BMI.getText().toString());
        }
        campi.get(0).setText("50");
        // The normal-weight band of 22.22 also paints the BMI view's background with this green.
        assertEquals(Color.rgb(49, 178, 21), ((ColorDrawable) m.BMI.getBackground()).getColor());
        // A non-numeric weight clears the BMI text. Saving then ends in the request error, the
        // form stays open, and the server's list for the athlete is still empty.
        campi.get(0).setText("settanta");
        assertEquals("", m.BMI.getText().toString());
        click(m, R.id.btnSalvaSchedaFinale);
        erroreRichiesta();
        assertFalse(m.isFinishing());
        assertEquals("[]", post("listaMonitoraggi", "idATAtleta", idAtleta));
        campi.get(0).setText("70");
        erroreOffline(m, R.id.btnSalvaSchedaFinale);
        // The same form, once corrected, still saves after both the refusal and the offline error.
        click(m, R.id.btnSalvaSchedaFinale); // the corrected form is sent after the refusal and the error
        waitFor("the save", m::isFinishing);
        scheda.pause().resume();

        // Opening an existing monitoring and closing it leads into the next check: a new form
        // opened afterwards must not carry that monitoring over.
        monitoraggio("1", "AllenamentiSettimanali", "2", "AllenamentiSettimanaliOre", "4", "NumeroPartiteGare", "1");
        ActivityController<VisualizzaMonitoraggi> lista = lista(scheda.get());
        apri(lista, 0).finish();
        lista.pause().resume().get().finish();
        scheda.pause().resume();
        m = nuovo(scheda.get(), 1);
        // The new form hides delete and starts with an empty first field.
        assertEquals(View.GONE, m.findViewById(R.id.btnEliminaMonitoraggio).getVisibility());
        assertEquals("", campi(m).get(0).getText().toString());
    }

    /**
     * Posts a monitoring straight to schedaMonitoraggio with the stored athlete, a fixed date and
     * discipline 2, followed by the given key/value pairs.
     */
    private void monitoraggio(String tipo, String... valori) throws Exception {
        List<String> kv = new ArrayList<>(List.of("idATAtleta", idAtleta, "DataRilevamento", "2026-03-02", "idDisciplina", "2", "idATSchedaMonitoraggioTipo", tipo));
        kv.addAll(List.of(valori));
        post("schedaMonitoraggio", kv.toArray(new String[0]));
    }

    /**
     * Waits for the adapter because the list is filled asynchronously, then opens the first row by
     * position only.
     */
    private static void tocca(ListView l) {
        waitFor("the list", () -> l.getAdapter() != null);
        l.performItemClick(null, 0, 0);
    }

    /** Logs in, makes a team with one athlete, and opens the athlete's sheet through the screens. */
    private ActivityController<AtletaActivity> schedaAtleta() throws Exception {
        // The team and the athlete are created by posts. The screens are then used only to reach
        // the athlete's sheet.
        MainActivity main = login("allenatore", "allenatore");
        String squadra = post("aggiungiSquadra", "idDisciplina", "2", "idNazione", "1", "nomeSquadra", "Aquile", "nomeSocieta", "Polisportiva Como");
        idAtleta = post("aggiungiAtleta", "idSQSquadra", squadra, "idTitoloStudioMamma", "3", "idTitoloStudioPapa", "4", "idSesso", "2", "dataNascita", "2015-04-02");
        click(main, R.id.btnSquadre);
        SquadreActivity squadre = next(main, SquadreActivity.class).get();
        tocca(squadre.findViewById(R.id.listViewSquadre));
        SquadraActivity squadra1 = next(squadre, SquadraActivity.class).get();
        click(squadra1, R.id.btnAtletiSquadra);
        AtletiActivity atleti = next(squadra1, AtletiActivity.class).get();
        tocca(atleti.findViewById(R.id.listViewAtleti));
        ActivityController<AtletaActivity> scheda = next(atleti, AtletaActivity.class);
        // The sheet counts as loaded once its new-monitoring button has a click listener.
        waitFor("the athlete's sheet", () -> scheda.get().findViewById(R.id.btnNuovoMonitoraggio).hasOnClickListeners());
        return scheda;
    }

    /**
     * Monitoring types are numbered from 1, but spinner positions start at 0. Idling the main
     * looper lets the selection listener rebuild the form's fields before they are read.
     */
    private static NuovoMonitoraggioActivity nuovo(AtletaActivity atleta, int tipo) {
        click(atleta, R.id.btnNuovoMonitoraggio);
        NuovoMonitoraggioActivity m = next(atleta, NuovoMonitoraggioActivity.class).get();
        waitFor("the monitoring form", () -> m.listAdapter != null);
        m.spinnerMonitoraggioTipo.setSelection(tipo - 1);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /**
     * Opens a new form of the given type, then fills and saves it through the overload below.
     */
    private static void salva(ActivityController<AtletaActivity> scheda, int tipo, String... valori) {
        salva(scheda, nuovo(scheda.get(), tipo), valori);
    }

    /**
     * Fills the first fields in order, saves, waits for the form to finish, then pauses and
     * resumes the athlete's sheet.
     */
    private static void salva(ActivityController<AtletaActivity> scheda, NuovoMonitoraggioActivity m, String... valori) {
        List<EditText> campi = campi(m);
        for (int i = 0; i < valori.length; i++) {
            campi.get(i).setText(valori[i]);
        }
        click(m, R.id.btnSalvaSchedaFinale);
        waitFor("the save", m::isFinishing);
        scheda.pause().resume();
    }

    /**
     * On the athlete's sheet, btnCompilaSchedaFinale opens VisualizzaMonitoraggi. The helper waits
     * until its list has an adapter.
     */
    private static ActivityController<VisualizzaMonitoraggi> lista(AtletaActivity atleta) {
        click(atleta, R.id.btnCompilaSchedaFinale);
        ActivityController<VisualizzaMonitoraggi> lista = next(atleta, VisualizzaMonitoraggi.class);
        waitFor("the monitorings", () -> ((ListView) lista.get().findViewById(R.id.listViewMonitoraggi)).getAdapter() != null);
        return lista;
    }

    /** Opens the given row of the list in the monitoring form. */
    private static NuovoMonitoraggioActivity apri(ActivityController<VisualizzaMonitoraggi> lista, int riga) {
        ((ListView) lista.get().findViewById(R.id.listViewMonitoraggi)).performItemClick(null, riga, riga);
        // Besides waiting for listAdapter, the helper idles the looper once more so the row's
        // saved values are in the form before it is returned.
        NuovoMonitoraggioActivity m = next(lista.get(), NuovoMonitoraggioActivity.class).get();
        waitFor("the monitoring", () -> m.listAdapter != null);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /** The form's text fields, with every group expanded and laid out. */
    private static List<EditText> campi(NuovoMonitoraggioActivity m) {
        // The groups must be expanded and the list measured and laid out, or the
        // ExpandableListView has no child views. Only direct EditText children are collected, top
        // to bottom, so field indexes depend on the expanded layout.
        ExpandableListView l = m.expandableNuovoMonitoraggio;
        for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) {
            l.expandGroup(g);
        }
        l.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1000, 5000);
        List<EditText> campi = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            if (l.getChildAt(i) instanceof EditText) {
                campi.add((EditText) l.getChildAt(i));
            }
        }
        return campi;
    }

    /**
     * Builds a fresh row from the adapter with a null convertView, so it reflects the adapter's
     * current data even without any layout pass.
     */
    private static View riga(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }
}
