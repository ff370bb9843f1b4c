/*
 * Lets the user create a team or, when SQSquadra.squadraCorrente is set, edit or delete that team.
 * One POST fetches disciplines, nations and comuni and fills the spinners. In edit mode the same
 * reply also pre-fills the form and shows the delete button, and choosing a nation rebuilds the
 * comune spinner from the matching comuni only. The save button runs the Saripaar validator, and
 * only a passing form sends requestSalva, guarded by richiestaEffettuata against a second send.
 * Each request posts the logged-in user's id and token and treats the reply "0" or a network error
 * as failure. Saving and comune filtering index into lists filled by the setup reply, so they rely
 * on it having arrived.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AggiungiSquadraActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Saripaar checks both fields declared here for being non-empty before onValidationSucceeded
     * runs; note below carries no rule and may be left empty.
     */
    @NotEmpty
    EditText nomeSquadra,nomeSocieta;
    EditText note;

    Spinner disciplineSpinner;
    Spinner nazioniSpinner;
    Spinner comuniSpinner;
    Validator validator;
    RequestQueue MyRequestQueue;
    /**
     * The lists below are index-aligned with their spinners: item i of a spinner is element i of
     * its list, which is how a selected position turns back into an id. disciplina_list stays null
     * until a setup reply is parsed, and onResume uses that to decide whether to request setup.
     */
    ArrayList<Disciplina> disciplina_list;
    ArrayList<Nazione> nazione_list;
    /**
     * comune_list keeps every comune from the setup reply; comune_filtrato holds only those of the
     * selected nation, in spinner order, and is rebuilt by aggiornaComuni on each nation change.
     */
    ArrayList<Comune> comune_list,comune_filtrato;
    /**
     * True from the start of a save until its failure is reported; while it is true, further
     * validated clicks send nothing.
     */
    boolean richiestaEffettuata;

    /**
     * Loads disciplines, nations and comuni, then fills the spinners. It is called from onResume
     * until the lists have arrived, so returning to the screen keeps what the user chose.
     */
    public void richiestaSetup() {
        String indirizzo = Libreria.getUrl("mobile_auth", "setupNuovaSquadra");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, indirizzo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                System.out.println("Risposta registrazione: " + result);
                // The server answers "0" for a refused request; anything else is parsed as an
                // object holding the three arrays disciplina_list, nazione_list and comune_list.
                if (!result.equals("0")) {
                    // Each reply builds new lists rather than adding to earlier ones.
                    nazione_list = new ArrayList<>(10);
                    disciplina_list = new ArrayList<>(10);
                    comune_list = new ArrayList<>(10);
                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONArray disciplineArray = jObj.getJSONArray("disciplina_list");
                        JSONArray nazioniArray = jObj.getJSONArray("nazione_list");
                        JSONArray comuniArray = jObj.getJSONArray("comune_list");
                        Disciplina d;
                        JSONObject li;
                        // The name lists are filled in the same loops as the object lists, which
                        // keeps spinner positions and list indexes aligned.
                        ArrayList<String> disciplineStrings = new ArrayList<>(10);
                        ArrayList<String> nazioniStrings = new ArrayList<>(10);
                        for (int i = 0; i < disciplineArray.length(); i++) {
                            li = disciplineArray.getJSONObject(i);
                            d = new Disciplina(li);
                            disciplina_list.add(d);
                            System.out.println(d.nome);
                            disciplineStrings.add(d.nome);
                        }
                        Nazione n;
                        for (int i = 0; i < nazioniArray.length(); i++) {
                            li = nazioniArray.getJSONObject(i);
                            n = new Nazione(li);
                            nazione_list.add(n);
                            System.out.println(n.nome);
                            nazioniStrings.add(n.nome);
                        }

                        Comune c;
                        // Comuni get no names list here; aggiornaComuni builds one for each
                        // nation.
                        for (int i = 0; i < comuniArray.length(); i++) {
                            li = comuniArray.getJSONObject(i);
                            c = new Comune(li);
                            comune_list.add(c);
                        }

                        disciplineSpinner = findViewById(R.id.spinnerDisciplineAddSquadra);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AggiungiSquadraActivity.this, android.R.layout.simple_spinner_item,
                                disciplineStrings);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        disciplineSpinner.setAdapter(adapter);
                        nazioniSpinner = findViewById(R.id.spinnerNazioniAddSquadra);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(AggiungiSquadraActivity.this, android.R.layout.simple_spinner_item,
                                nazioniStrings);
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        nazioniSpinner.setAdapter(adapter2);
                        // Every nation change rebuilds the comune spinner for that nation.
                        nazioniSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                aggiornaComuni();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Called directly so that comune_filtrato and the comune spinner exist for
                        // the first nation without waiting for a selection event.
                        aggiornaComuni();

                        // Edit mode: the form is filled from the team being edited.
                        if(SQSquadra.squadraCorrente != null){
                            SQSquadra squadra  = SQSquadra.squadraCorrente;
                            nomeSquadra.setText(squadra.nomeSquadra);
                            nomeSocieta.setText(squadra.nomeSocieta);
                            note.setText(squadra.note);
                            Switch switchEta9 =findViewById(R.id.switchEta9);
                            Switch switchEta10 =findViewById(R.id.switchEta10);
                            Switch switchEta11 =findViewById(R.id.switchEta11);
                            Switch switchEta12 =findViewById(R.id.switchEta12);
                            // Each age switch is checked when its age is among the team's
                            // chosen ages (fasceEta, e.g. "9, 10, 12").
                            if(squadra.fasceEta.contains("9")){
                                switchEta9.setChecked(true);
                            }
                            if(squadra.fasceEta.contains("10")){
                                switchEta10.setChecked(true);
                            }
                            if(squadra.fasceEta.contains("11")){
                                switchEta11.setChecked(true);
                            }
                            if(squadra.fasceEta.contains("12")){
                                switchEta12.setChecked(true);
                            }
                            // The discipline and nation spinners are moved to the entries whose
                            // ids match the team's; with no match a spinner keeps position 0.
                            for(int i = 0; i < disciplina_list.size(); i++){
                                if(disciplina_list.get(i).idDisciplina == squadra.idDisciplina){
                                    disciplineSpinner.setSelection(i);
                                    break;
                                }
                            }
                            for(int i = 0; i < nazione_list.size(); i++){
                                if(nazione_list.get(i).idNazione == squadra.idNazione){
                                    nazioniSpinner.setSelection(i);
                                    break;
                                }
                            }
                            // The comune is selected by aggiornaComuni, which runs again when the
                            // nation selected above is reported.

                            Button eliminaSquadra = findViewById(R.id.btnEliminaSquadra);
                            eliminaSquadra.setVisibility(View.VISIBLE);

                            // Deletion needs confirmation: only the dialog's yes button calls
                            // requestElimina, and no just closes the dialog.
                            eliminaSquadra.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(AggiungiSquadraActivity.this)
                                            .setTitle(getResources().getString(R.string.Conferma))
                                            .setMessage(getResources().getString(R.string.ConfermaElimina))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    requestElimina();
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();

                                }
                            });
                        }

                    } catch (Exception e) {
                        // A parse error is only logged; disciplina_list was already assigned by
                        // then, so onResume does not request setup again.
                        e.printStackTrace();
                    }
                } else {
                    // A refused setup shows the error and closes the screen; the network-error
                    // path below does the same.
                    Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Rebuilds comune_filtrato and the comune spinner from comune_list for the nation now
     * selected, so nazione_list and nazioniSpinner must already be set by a setup reply. Example:
     * with comuni whose nation ids are 1, 2, 1 and nation 1 selected, the spinner shows the first
     * and third comune at positions 0 and 1.
     */
    public void aggiornaComuni(){
        int idNazione = nazione_list.get(nazioniSpinner.getSelectedItemPosition()).idNazione;
        ArrayList<String>nomiComuni = new ArrayList<>(10);
        // A new list on each call, so no comune of the previous nation remains.
        comune_filtrato = new ArrayList<>(10);
        for(Comune c : comune_list){
            if(c.idNazione == idNazione){
                comune_filtrato.add(c);
                nomiComuni.add(c.nome);
            }
        }
        TextView labelComuni = findViewById(R.id.labelComuneAddSquadra);
        comuniSpinner = findViewById(R.id.spinnerComuneAddSquadra);
        // With no comuni for the nation, the spinner and its label are hidden and requestSalva
        // sends no idComune.
        if(comune_filtrato.size() > 0) {
            comuniSpinner.setVisibility(View.VISIBLE);
            labelComuni.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    nomiComuni);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            comuniSpinner.setAdapter(adapter);
            // Edit mode: the spinner holds only comune_filtrato, so the team's comune is looked
            // up there.
            for(int i = 0; SQSquadra.squadraCorrente != null && i < comune_filtrato.size(); i++){
                if(comune_filtrato.get(i).idComune == SQSquadra.squadraCorrente.idComune){
                    comuniSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            comuniSpinner.setVisibility(View.INVISIBLE);
            labelComuni.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onValidationSucceeded() {
        // Saves only while no save is waiting for its answer; a failed save clears the flag.
        if (!richiestaEffettuata) {
            richiestaEffettuata = true;
            requestSalva();
        }
    }

    /**
     * Errors on an EditText appear inline on that field; errors on any other view appear as a long
     * toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the form to the aggiungiSquadra endpoint for both new and edited teams, and an
     * idSQSquadra field marks an edit. On success the screen closes with richiestaEffettuata still
     * true; on failure the flag is cleared so the user can try again.
     */
    public void requestSalva() {
        String indirizzo = Libreria.getUrl("mobile_auth", "aggiungiSquadra");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, indirizzo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                System.out.println("Risposta aggiunta squadra: " + result);
                if (!result.equals("0")) {
                    finish();
                } else {
                    richiestaEffettuata = false;
                    Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                richiestaEffettuata = false;
                Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);

                // Spinner positions are mapped back to ids through the index-aligned lists.
                Disciplina disciplina = disciplina_list.get(disciplineSpinner.getSelectedItemPosition());
                MyData.put("idDisciplina", Integer.toString(disciplina.idDisciplina));
                Nazione nazione = nazione_list.get(nazioniSpinner.getSelectedItemPosition());

                // In edit mode, Libreria.modificato is set to true while the body is built, and
                // the team's id is added.
                if(SQSquadra.squadraCorrente != null){
                    Libreria.modificato = true;
                    MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                }

                MyData.put("idNazione", Integer.toString(nazione.idNazione));
                if(comune_filtrato.size() > 0) {
                    // the spinner shows only the comuni of the selected nazione
                    Comune comune = comune_filtrato.get(comuniSpinner.getSelectedItemPosition());
                    MyData.put("idComune", Integer.toString(comune.idComune));
                }
                MyData.put("nomeSquadra", nomeSquadra.getText().toString());
                MyData.put("nomeSocieta", nomeSocieta.getText().toString());
                MyData.put("note", note.getText().toString());
                Switch switchEta9 =findViewById(R.id.switchEta9);
                Switch switchEta10 =findViewById(R.id.switchEta10);
                Switch switchEta11 =findViewById(R.id.switchEta11);
                Switch switchEta12 =findViewById(R.id.switchEta12);
                // Each checked age switch adds a field named eta['n'] whose value codes the age: 1
                // for 9, 2 for 10, 3 for 11 and 4 for 12. With only 9 and 10 checked, the body
                // gets eta['0']=1 and eta['1']=2; with none checked, no eta field is sent.
                int n=0;
                if(switchEta9.isChecked()) {
                    MyData.put("eta['" + n + "']", "1");
                    n++;
                }
                if(switchEta10.isChecked()) {
                    MyData.put("eta['" + n + "']", "2");
                    n += 2;
                }
                if(switchEta11.isChecked()) {
                    MyData.put("eta['" + n + "']", "3");
                    n += 2;
                }
                if(switchEta12.isChecked()) {
                    MyData.put("eta['" + n + "']", "4");
                }
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Asks the server to delete SQSquadra.squadraCorrente; the button that calls this is shown
     * only in edit mode, where that team is set. Success sets Libreria.modificato and closes the
     * screen, while failure only shows the error and leaves the screen open.
     */
    public void requestElimina() {
        String indirizzo = Libreria.getUrl("mobile_auth", "eliminaSquadra");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, indirizzo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                System.out.println("Risposta aggiunta squadra: " + result);
                if (!result.equals("0")) {
                    Libreria.modificato = true;
                    finish();
                } else {
                    Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AggiungiSquadraActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Binds the text fields, the validator and the request queue; setup is requested from
     * onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggiungi_squadra);

        nomeSquadra = findViewById(R.id.nomeSquadraAddSquadra);
        nomeSocieta = findViewById(R.id.nomesocietaAddSquadra);
        note = findViewById(R.id.noteAddSquadra);

        // Validator(this) reads the rule annotations on this activity's fields and reports to the
        // two listener methods above.
        validator = new Validator(this);
        validator.setValidationListener(this);

        MyRequestQueue = Volley.newRequestQueue(this);
        Button aggiungiSquadra = findViewById(R.id.buttonAggiungiSquadraAddSquadra);
        aggiungiSquadra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives in onValidationSucceeded or onValidationFailed.
                validator.validate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup runs here until its lists have arrived; once they have, returning to the screen
        // keeps the user's unsaved choices.
        if (disciplina_list == null) {
            richiestaSetup();
        }
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
