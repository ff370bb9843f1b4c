/*
 * Lets the user build or edit a training session by loading game cards from the server, moving
 * cards between a spinner of remaining cards and a list of chosen ones, and posting the goals,
 * date, match flag and chosen card ids back. onCreate picks the load path from the static
 * Allenamento.allenamentoCorrente. When it is null, the full card list is fetched. Otherwise the
 * remaining and already-present cards are fetched, and the form is filled from that training.
 * Saving runs the annotation validator first, then onValidationSucceeded checks for at least one
 * chosen card and a clear richiestaEffettuata flag before aggiungiRequest posts. All four requests
 * share one Volley queue, and every response handler treats a body of exactly "0" as failure.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own validation listener, so validator.validate() on Save calls back into
 * onValidationSucceeded or onValidationFailed on this same instance.
 */
public class NuovoAllenamentoActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Created once in onCreate and shared by the load, save and delete requests; stopped in
     * onDestroy.
     */
    RequestQueue MyRequestQueue;

    /**
     * Adapter over listaSchedeScelte, which is also handed this activity; it stays null until a
     * card-list response has been parsed.
     */
    SchedaAdapterElimina adapter;

    DatePicker data;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtObiettivo1;
    EditText txtObiettivo2;
    EditText txtObiettivo3;
    EditText txtTrascrizione;
    Switch switchGara;
    Validator validator;

    /**
     * Pool of cards not yet chosen. The spinner position indexes straight into it, so it must stay
     * in the same order as scheda_string_list.
     */
    ArrayList<SchedaGioco> listaSchede;
    /**
     * Cards chosen for this training, shown by the list view and sent as the schede entries. It is
     * null until a load response arrives, which onValidationSucceeded checks for.
     */
    ArrayList<SchedaGioco> listaSchedeScelte;
    ArrayList<Disciplina> disciplina_list;

    Spinner spinnerSchede;
    ArrayAdapter<String> dataAdapterSpinner;
    /**
     * Names shown by the spinner, one per entry of listaSchede at the same index; every add or
     * remove is applied to both lists together.
     */
    ArrayList<String> scheda_string_list;

    ListView listView;

    /**
     * Guards against a double save: it is set when the save request is queued and cleared only
     * when that request fails.
     */
    boolean richiestaEffettuata;

    /**
     * Wires the views and both buttons before any data exists, then starts exactly one load
     * request. The lists, spinner and list adapter are built only in that request's response
     * handler, which is why the add handler checks spinnerSchede for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuovo_allenamento);
        MyRequestQueue = Volley.newRequestQueue(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        data = findViewById(R.id.NuovoAllenamentoData);
        txtObiettivo1 = findViewById(R.id.NuovoAllenamentoObiettivo1);
        txtObiettivo2 = findViewById(R.id.NuovoAllenamentoObiettivo2);
        txtObiettivo3 = findViewById(R.id.NuovoAllenamentoObiettivo3);
        txtTrascrizione = findViewById(R.id.NuovoAllenamentotrascrizione);
        switchGara = findViewById(R.id.NuovoAllenamentoSwitchGara);

        richiestaEffettuata = false;

        Button aggiungiScheda = findViewById(R.id.NuovoAllenamentobtnAggiungiScheda);
        aggiungiScheda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to add while the list is not loaded or the spinner is empty
                if (spinnerSchede == null || spinnerSchede.getSelectedItemPosition() < 0) {
                    return;
                }
                // Moves the selected card by reading it at the spinner position, appending it to
                // the chosen list, then dropping that index from listaSchede and
                // scheda_string_list so the two spinner-side lists stay aligned. For example, a
                // spinner showing A, B, C with B selected (position 1) ends with A, C in the
                // spinner and B last in the chosen list.
                SchedaGioco scheda = listaSchede.get(spinnerSchede.getSelectedItemPosition());
                listaSchedeScelte.add(scheda);
                listaSchede.remove(spinnerSchede.getSelectedItemPosition());
                scheda_string_list.remove(spinnerSchede.getSelectedItemPosition());
                // Both adapters wrap the lists directly, so notifying them is what makes the views
                // show the change; setting the spinner adapter again makes it rebind to the
                // shortened list.
                adapter.notifyDataSetChanged();
                spinnerSchede.setAdapter(dataAdapterSpinner);
                dataAdapterSpinner.notifyDataSetChanged();
            }
        });
        Button salva = findViewById(R.id.NuovoAllenamentobtnSalva);
        salva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();

            }
        });

        if(Allenamento.allenamentoCorrente != null){
            richiestaSchede();
        }else{
            richiestaSetup();
        }

    }

    /**
     * Reverse of the add button: it takes the chosen card at pos and appends it to the end of
     * listaSchede and its name to the end of scheda_string_list, so the two still line up, then
     * removes it from the chosen list. A returned card therefore shows at the spinner's last
     * position, not where it was before.
     */
    public void elimina(int pos){
        SchedaGioco scheda = listaSchedeScelte.get(pos);
        listaSchede.add(scheda);
        scheda_string_list.add(scheda.nome);
        listaSchedeScelte.remove(pos);
        adapter.notifyDataSetChanged();
        dataAdapterSpinner.notifyDataSetChanged();
    }

    @Override
    public void onValidationSucceeded() {
        if(listaSchedeScelte == null || listaSchedeScelte.size() == 0){
            Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.AlmenoScheda);
            return;
        }
        if(richiestaEffettuata){
            System.out.println("RICHIESTA GIà EFFETTUATA");
            return;
        }
        aggiungiRequest();


    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the form to nuovoAllenamento. When a current training exists, its idAllenamento is
     * added to the parameters, so the request names the training being edited.
     */
    public void aggiungiRequest(){
        System.out.println("AGGIUNGI REQUEST PARTITA");
        // The flag is set before the request is queued, so a second tap on Save cannot send a
        // second request while this one waits; a failed save clears it so the user can retry.
        richiestaEffettuata = true;
        String url = Libreria.getUrl("mobile_auth","nuovoAllenamento");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta nuovo allenamento: " + response);

                        // Any body other than "0" counts as saved and closes the screen; the flag
                        // stays set because the activity is finishing.
                        if(!response.equals("0")){


                            try {
                                finish();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            // Clearing the flag here and in the error listener lets the user press
                            // Save again after a failure.
                            richiestaEffettuata = false;
                            Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        richiestaEffettuata = false;
                        Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so the field values are read
                // at send time, not when aggiungiRequest ran. When editing, Libreria.modificato is
                // set at this point, before the server has answered.
                Map<String, String>  params = new HashMap<String, String>();
                if(Allenamento.allenamentoCorrente != null){
                    Libreria.modificato = true;
                    params.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));

                }
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                params.put("nomeSocieta", SQSquadra.squadraCorrente.nomeSocieta);
                params.put("obiettivo1", txtObiettivo1.getText().toString());
                params.put("obiettivo2", txtObiettivo2.getText().toString());
                params.put("obiettivo3", txtObiettivo3.getText().toString());
                params.put("trascrizione", txtTrascrizione.getText().toString());
                // DatePicker months are 0-based, and the Date(int,int,int) constructor takes years
                // since 1900 and the same 0-based month, so subtracting 1900 here cancels the
                // offset the constructor adds back. Month index 0 then comes out as "01" under the
                // yyyy-MM-dd pattern.
                int day  = data.getDayOfMonth();
                int month= data.getMonth();
                int year =  data.getYear()-1900;
                System.out.println("ANNO: "+year);

                SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
                Date d = new Date(year, month, day);
                // This local String shadows the DatePicker field named data for the rest of the
                // method; the picker was already read above.
                String data = f2.format(d);
                params.put("data", data);
                // The match switch is sent as the text "1" when on and "0" when off.
                if(switchGara.isChecked()){
                    params.put("gara", "1");
                }else{
                    params.put("gara", "0");
                }
                // Each chosen card id goes under its own indexed key, in list order. With two
                // chosen cards of ids 7 and 12, the body holds schede['0']=7 and schede['1']=12,
                // and the distinct keys keep the HashMap from overwriting any entry.
                int j = 0;
                for(SchedaGioco sch: listaSchedeScelte){
                    params.put("schede['"+j+"']", Integer.toString(sch.idSGSchedaGioco));
                    j++;
                }
                return params;
            }
        };
        // Add a new request to the RequestQueue
        MyRequestQueue.add(postRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Loads every card for a new training. A response of "0" or a network error shows an error
     * dialog.
     */
    public void richiestaSetup(){

        String url = Libreria.getUrl("mobile_auth","listaSchedeGioco");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta schede: " + response);

                        // The lists are created anew on every successful response, and the
                        // adapters below are rebuilt to wrap these new instances.
                        if(!response.equals("0")){

                            listaSchedeScelte = new ArrayList(10);
                            listaSchede = new ArrayList(10);

                            try {
                                // The body is expected to be a JSON array of card objects, and
                                // each object is turned back into a string for the SchedaGioco
                                // constructor. A parse failure is only printed, which leaves the
                                // spinner and list adapter unset while both lists exist, possibly
                                // part-filled.
                                JSONArray array = new JSONArray(response);
                                scheda_string_list = new ArrayList<>(30);
                                for(int i = 0; i< array.length(); i++){
                                    JSONObject jsonSchede = array.getJSONObject(i);
                                    SchedaGioco temp = new SchedaGioco(jsonSchede.toString());
                                    listaSchede.add(temp);
                                    scheda_string_list.add(temp.nome);
                                }
                                // The spinner and list view are looked up here rather than in
                                // onCreate, and the button handlers depend on these assignments.
                                spinnerSchede = findViewById(R.id.NuovoAllenamentoSpinnerSchedeGioco);

                                dataAdapterSpinner = new ArrayAdapter(NuovoAllenamentoActivity.this, android.R.layout.simple_spinner_item, scheda_string_list);
                                dataAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerSchede.setAdapter(dataAdapterSpinner);



                                listView = findViewById(R.id.NuovoAllenamentoSchedeGiocoScelte);
                                adapter = new SchedaAdapterElimina(NuovoAllenamentoActivity.this, listaSchedeScelte, true, NuovoAllenamentoActivity.this);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                // Tapping a chosen card stores it in the static
                                // SchedaGioco.schedaCorrente before starting SchedaActivity; the
                                // intent itself carries no extras.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        System.out.println("Cliccato");
                                        SchedaGioco.schedaCorrente = listaSchedeScelte.get(i);
                                        Intent intent = new Intent(NuovoAllenamentoActivity.this, SchedaActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                // Opens the card currently selected in the spinner, using the same
                                // position-to-listaSchede mapping as the add button.
                                Button apriScheda=findViewById(R.id.NuovoAllenamentobtnApriScheda);
                                apriScheda.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Nothing to open while the spinner is empty
                                        if (spinnerSchede.getSelectedItemPosition() < 0) {
                                            return;
                                        }
                                        SchedaGioco.schedaCorrente = listaSchede.get(spinnerSchede.getSelectedItemPosition());
                                        Intent intent = new Intent(NuovoAllenamentoActivity.this, SchedaActivity.class);
                                        startActivity(intent);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // The full list request sends only the user's id, token and current language.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("lang", Libreria.currentLang);
                return params;
            }
        };
        // Add a new request to the RequestQueue
        MyRequestQueue.add(postRequest);
    }


    /**
     * Loads the cards for an existing training. "restanti" fills the spinner and "presenti" fills
     * the chosen list. Both a "0" response and a network error show an error dialog.
     */
    public void richiestaSchede(){

        String url = Libreria.getUrl("mobile_auth","listaSchedeGiocoAllenamentoConPrecedenti");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta schede: " + response);

                        if(!response.equals("0")){

                            listaSchedeScelte = new ArrayList(10);
                            listaSchede = new ArrayList(10);

                            try {
                                // Unlike richiestaSetup, this body is an object. Its "restanti"
                                // array feeds the spinner pool and its "presenti" array feeds the
                                // chosen list. Presenti cards get no name in scheda_string_list
                                // because they are not in the spinner until elimina moves them
                                // back.
                                JSONObject object = new JSONObject(response);
                                JSONArray array = object.getJSONArray("restanti");
                                scheda_string_list = new ArrayList<>(30);
                                for(int i = 0; i< array.length(); i++){
                                    JSONObject jsonSchede = array.getJSONObject(i);
                                    SchedaGioco temp = new SchedaGioco(jsonSchede.toString());
                                    listaSchede.add(temp);
                                    scheda_string_list.add(temp.nome);
                                }

                                JSONArray array2 = object.getJSONArray("presenti");
                                for(int i = 0; i< array2.length(); i++){
                                    JSONObject jsonSchede = array2.getJSONObject(i);
                                    SchedaGioco temp = new SchedaGioco(jsonSchede.toString());
                                    listaSchedeScelte.add(temp);
                                }

                                spinnerSchede = findViewById(R.id.NuovoAllenamentoSpinnerSchedeGioco);

                                dataAdapterSpinner = new ArrayAdapter(NuovoAllenamentoActivity.this, android.R.layout.simple_spinner_item, scheda_string_list);
                                dataAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerSchede.setAdapter(dataAdapterSpinner);



                                listView = findViewById(R.id.NuovoAllenamentoSchedeGiocoScelte);
                                adapter = new SchedaAdapterElimina(NuovoAllenamentoActivity.this, listaSchedeScelte, true, NuovoAllenamentoActivity.this);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        System.out.println("Cliccato");
                                        SchedaGioco.schedaCorrente = listaSchedeScelte.get(i);
                                        Intent intent = new Intent(NuovoAllenamentoActivity.this, SchedaActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                Button apriScheda=findViewById(R.id.NuovoAllenamentobtnApriScheda);
                                apriScheda.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Nothing to open while the spinner is empty
                                        if (spinnerSchede.getSelectedItemPosition() < 0) {
                                            return;
                                        }
                                        SchedaGioco.schedaCorrente = listaSchede.get(spinnerSchede.getSelectedItemPosition());
                                        Intent intent = new Intent(NuovoAllenamentoActivity.this, SchedaActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                // Always true on this path, since onCreate calls this method only
                                // when a current training exists; the form is filled after the
                                // lists are built.
                                if(Allenamento.allenamentoCorrente != null){
                                    //Popola i campi
                                    txtObiettivo1.setText(Allenamento.allenamentoCorrente.obiettivoTecnico1);
                                    txtObiettivo2.setText(Allenamento.allenamentoCorrente.obiettivoTecnico2);
                                    txtObiettivo3.setText(Allenamento.allenamentoCorrente.obiettivoTecnico3);
                                    txtTrascrizione.setText(Allenamento.allenamentoCorrente.campoAperto);
                                    // Only a gara value of 1 turns the switch on; any other value
                                    // leaves it as the layout set it.
                                    if(Allenamento.allenamentoCorrente.gara == 1){
                                        switchGara.setChecked(true);
                                    }

                                    // The stored date is parsed as dd/MM/yyyy and pushed into the
                                    // picker through Calendar, whose MONTH field is 0-based like
                                    // the picker's. If parsing fails, the exception is printed and
                                    // the picker keeps its current date.
                                    String myDate = Allenamento.allenamentoCorrente.data;
                                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                    Date newDate = new Date();
                                    try {
                                        newDate = format.parse(myDate);
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(newDate);
                                        data.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));


                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // The delete button is shown only in edit mode, and deletion
                                    // runs only after the user confirms with the positive button;
                                    // the negative button just closes the dialog.
                                    Button btnEliminaAllenamento = findViewById(R.id.btnEliminaAllenamento);
                                    btnEliminaAllenamento.setVisibility(View.VISIBLE);
                                    btnEliminaAllenamento.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new AlertDialog.Builder(NuovoAllenamentoActivity.this)
                                                    .setTitle(NuovoAllenamentoActivity.this.getResources().getString(R.string.Conferma))
                                                    .setMessage(NuovoAllenamentoActivity.this.getResources().getString(R.string.ConfermaElimina))
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            requestElimina();
                                                        }})
                                                    .setNegativeButton(android.R.string.no, null).show();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Reads the current training id, so Allenamento.allenamentoCorrente must still be
                // non-null when Volley builds this body.
                params.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("lang", Libreria.currentLang);
                return params;
            }
        };
        // Add a new request to the RequestQueue
        MyRequestQueue.add(postRequest);
    }


    /**
     * Deletes the current training after confirmation. On success Libreria.modificato is set
     * before finish() so the previous screen can refresh. A network error shows an error dialog.
     */
    public void requestElimina(){
        String url = Libreria.getUrl("mobile_auth","eliminaAllenamento");
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta aggiunta squadra: " + response);

                        // On "0" the screen stays open and shows the error dialog, so the user can
                        // retry the delete.
                        if(!response.equals("0")){

                            Libreria.modificato = true;
                            finish();
                        }
                        else{
                            Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Libreria.showDialog(NuovoAllenamentoActivity.this, R.string.ErroreRichiesta);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // The delete request sends only the user's credentials and the id of the current
                // training.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));
                return params;
            }
        };
        // Add a new request to the RequestQueue
        MyRequestQueue.add(postRequest);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
