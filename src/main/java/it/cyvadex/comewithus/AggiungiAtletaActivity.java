/*
 * Form screen that creates or edits an athlete of the current team and can delete it. onCreate
 * binds the views and wires the confirm button to the Saripaar validator, then calls
 * richiestaSetup. The setup reply fills the spinners and, when ATAtleta.atletaCorrente is set,
 * prefills every field and shows the delete button. A successful validation calls aggiungiRequest,
 * whose parameters map each spinner position back to an id through titoli_list and sesso_list.
 * Those lists must be in the same order as the spinner adapters. All three requests read the
 * logged-in user from UMUtente.utenteLoggato.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
 * The validator reports back through onValidationSucceeded and onValidationFailed because this
 * activity is its listener.
 */
public class AggiungiAtletaActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Stays null until the setup reply has been parsed; onValidationSucceeded treats null as
     * "lists not loaded yet" and sends nothing.
     */
    ArrayList<TitoloStudio> titoli_list;
    /**
     * Index i here is the same item as position i of spinnerSesso, which aggiungiRequest relies on
     * to turn a selection into an idSesso.
     */
    ArrayList<Sesso> sesso_list;
    /**
     * Only this annotated field is checked, so the notes are required and every other field may be
     * sent empty.
     */
    @NotEmpty
    TextView txtNote;
    TextView txtScuola, txtFisicaScuola, txtTV, txtAttivitaLibera, txtAttivitaSportiva, txtAttivitaStruttura, txtGiocoNonMotorio, txtOreStudio, txtOreSpostamenti, txtOreSonno;
    TextView txtSportVorrestiPraticare, txtSportPraticati, txtSportPratichi;

    Spinner spinnerTitoloMadre, spinnerTitoloPadre, spinnerSesso;
    Switch switchColazione, switchMerendaam, switchPranzo, switchMerendapm, switchCena;
    DatePicker dataNascita;
    Validator validator;
    RequestQueue MyRequestQueue;
    /**
     * True from the moment a save is sent until it fails; a successful save closes the screen
     * instead of clearing it.
     */
    boolean richiestaEffettuata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggiungi_atleta);

        // The validator scans this activity's annotated fields, so it must be created before the
        // button can trigger it.
        validator= new Validator(this);
        validator.setValidationListener(this);


        //Ottieni le TextView

        txtNote=findViewById(R.id.editTextNoteAggiungiAtleta);
        txtScuola=findViewById(R.id.editTextScuolaAggiungiAtleta);
        txtFisicaScuola=findViewById(R.id.editTextFisicaScuolaAggiungiAtleta);
        txtTV=findViewById(R.id.editTextPCAggiungiAtleta);
        txtAttivitaLibera=findViewById(R.id.editTextLudicaMotoriaAggiungiAtleta);
        txtAttivitaSportiva=findViewById(R.id.editTextAttivitaSportivaAggiungiAtleta);
        txtAttivitaStruttura=findViewById(R.id.editTextStrutturateAggiungiAtleta);
        txtGiocoNonMotorio=findViewById(R.id.editTextGiocoAggiungiAtleta);
        txtOreStudio=findViewById(R.id.editTextStudioAggiungiAtleta);
        txtOreSpostamenti=findViewById(R.id.editTextSpostamentiAggiungiAtleta);
        txtOreSonno=findViewById(R.id.editTextSonnoAggiungiAtleta);

        txtSportPratichi=findViewById(R.id.editTextSportPratichiAggiungiAtleta);
        txtSportVorrestiPraticare=findViewById(R.id.editTextSportDesideratoAggiungiAtleta);
        txtSportPraticati=findViewById(R.id.editTextSportPraticatoPassatoAggiungiAtleta);

        spinnerTitoloMadre=findViewById(R.id.spinnerMadreAggiungiAtleta);
        spinnerTitoloPadre=findViewById(R.id.spinnerPadreAggiungiAtleta);
        spinnerSesso=findViewById(R.id.spinnerSessoAggiungiAtleta);

        switchColazione=findViewById(R.id.switchcibo1);
        switchMerendaam=findViewById(R.id.switchcibo2);
        switchPranzo=findViewById(R.id.switchcibo3);
        switchMerendapm=findViewById(R.id.switchcibo4);
        switchCena=findViewById(R.id.switchcibo5);


        dataNascita=findViewById(R.id.datePickerAggiungiAtleta);

        //Inizalizza la coda delle richieste
        MyRequestQueue= Volley.newRequestQueue(this);
        //Inizializza pulsante di conferma
        Button buttonAdd = findViewById(R.id.buttonAggiungiAtletaAggiungiAtleta);
        // A tap only runs validation; the request itself is sent from onValidationSucceeded.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {validator.validate();
            }});
        // Called after all views are bound, because the reply handler writes into the spinners and
        // text fields.
        richiestaSetup();
    }

    /**
     * The add request is sent once the setup lists have arrived and while no save is waiting for
     * its answer; further taps are ignored until a failed save clears the flag.
     */
    public void onValidationSucceeded() {if(titoli_list==null || richiestaEffettuata) return; richiestaEffettuata=true; aggiungiRequest();
    }

    /**
     * Each error is shown inline when its view is an EditText; any other view gets a long toast
     * instead.
     */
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
     * Loads the lists of education levels and sexes. A reply of "0" or a network error shows the
     * error and closes the screen.
     */
    public void richiestaSetup(){
        String url=Libreria.getUrl("mobile_auth", "setupNuovoAtleta");


        StringRequest stringRequest=new StringRequest(Request.Method.POST, url ,new Response.Listener<String>() { @Override
        public void onResponse(String response) {
            System.out.println("Risposta setup nuovo atleta: "+response);
            // The reply must be exactly "0" to count as a failure; any other text is parsed as
            // JSON.
            if(response.equals("0")){
                //Errore richiesta
                Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
                finish();
            }else{

                //dati
                titoli_list=new ArrayList<TitoloStudio>(10);
                sesso_list=new ArrayList<Sesso>(10);

                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray titoli_jsonarray= json.getJSONArray("titoloStudio_list");
                    JSONArray sesso_jsonarray= json.getJSONArray("sesso_list");

                    ArrayList<String> titoli_nomi=new ArrayList<String>(10);
                    ArrayList<String> sessi_nomi=new ArrayList<String>(10);


                    // Each title is appended to titoli_list and its name to titoli_nomi at the
                    // same index, keeping the spinner positions aligned with the ids.
                    for(int i=0; i<titoli_jsonarray.length(); i++){
                        JSONObject t_json=titoli_jsonarray.getJSONObject(i);
                        TitoloStudio temp=new TitoloStudio(t_json);
                        titoli_list.add(temp);
                        System.out.println(temp.nome);
                        titoli_nomi.add(temp.nome);
                    }

                    for(int i=0; i<sesso_jsonarray.length(); i++){
                        JSONObject t_json=sesso_jsonarray.getJSONObject(i);
                        Sesso temp=new Sesso(t_json);
                        sesso_list.add(temp);
                        System.out.println(temp.nome);
                        sessi_nomi.add(temp.nome);
                    }


                    // One adapter serves both parent spinners, so they show the same names while
                    // each keeps its own selection.
                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(AggiungiAtletaActivity.this, android.R.layout.simple_spinner_item, titoli_nomi);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTitoloMadre.setAdapter(adapter);
                    spinnerTitoloPadre.setAdapter(adapter);

                    ArrayAdapter<String> adapter2=new ArrayAdapter<String>(AggiungiAtletaActivity.this, android.R.layout.simple_spinner_item, sessi_nomi);
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinnerSesso.setAdapter(adapter2);

                    // Prefilling happens only here, after the lists exist, because the spinners
                    // need their adapters before a selection can be set.
                    if(ATAtleta.atletaCorrente!=null){
                        ATAtleta atletaCorrente=ATAtleta.atletaCorrente;


                        // The scan checks every item, so with duplicate ids the last match wins;
                        // with no match the spinner keeps its first item. For ids [1, 2, 3] and
                        // idSesso 2, position 1 is selected.
                        for(int i=0; i <sesso_list.size(); i++){
                            if(sesso_list.get(i).idSesso==atletaCorrente.idSesso) spinnerSesso.setSelection(i);
                        }
                        for(int i=0; i<titoli_list.size(); i++){
                            TitoloStudio titolo=titoli_list.get(i);
                            if(titolo.idTitoloStudio==atletaCorrente.idTitoloMadre){
                                spinnerTitoloMadre.setSelection(i);
                            }
                            if(titolo.idTitoloStudio==atletaCorrente.idTitoloPadre) spinnerTitoloPadre.setSelection(i);

                        }

                        //DatePicker
                        String myDate = atletaCorrente.dataNascita;

                        // The pattern has no explicit locale; for example "05/03/2010" gives
                        // updateDate(2010, 2, 5), since Calendar.MONTH counts from 0, which is
                        // what DatePicker expects.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date newDate=new Date();
                        try {

                            newDate = sdf.parse(myDate);
                            Calendar cal= Calendar.getInstance();
                            cal.setTime(newDate);
                            dataNascita.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            System.out.println(atletaCorrente.dataNascita);

                        } catch (ParseException e) {
                            // On a date that does not parse, the picker keeps its current date and
                            // the rest of the form is still filled.
                            e.printStackTrace();
                        }

                        // Text fields receive the stored strings as they are; a null from a partly
                        // parsed athlete shows as an empty field.
                        txtSportPratichi.setText(atletaCorrente.sportPratichi);
                        txtSportVorrestiPraticare.setText(atletaCorrente.sportVorrestiPraticare);
                        txtSportPraticati.setText(atletaCorrente.sportPraticati);
                        txtNote.setText(atletaCorrente.note);

                        txtScuola.setText(atletaCorrente.orescuola);
                        txtFisicaScuola.setText(atletaCorrente.orefisicascuola);
                        txtTV.setText(atletaCorrente.oretv);

                        txtAttivitaLibera.setText(atletaCorrente.oreattivitalibera);
                        txtAttivitaSportiva.setText(atletaCorrente.oreattivitasportiva);
                        txtAttivitaStruttura.setText(atletaCorrente.oreattivitastrutturata);
                        txtGiocoNonMotorio.setText(atletaCorrente.oregiocononmotorio);

                        txtOreStudio.setText(atletaCorrente.orestudio);
                        txtOreSpostamenti.setText(atletaCorrente.orespostamenti);
                        txtOreSonno.setText(atletaCorrente.oresonno);

                        // The delete button only becomes visible in edit mode, so requestElimina
                        // is only reachable while atletaCorrente is set.
                        Button btnElimina=findViewById(R.id.btnEliminaAtleta);
                        btnElimina.setVisibility(View.VISIBLE);
                        btnElimina.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                // Deletion needs an explicit yes; the no button has no listener
                                // and just closes the dialog.
                                new AlertDialog.Builder(AggiungiAtletaActivity.this)
                                        .setTitle(getResources().getString(R.string.Conferma))
                                        .setMessage(getResources().getString(R.string.ConfermaElimina))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestElimina();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null)
                                        .show();

                            }
                        });
                    }

                } catch (Exception e) {
                    // A JSON error stops setup part way; the screen stays open, and whatever was
                    // filled before the error remains.
                    e.printStackTrace();
                }

            }
        } },new Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            // Without the lists the form cannot be saved, so a network failure closes the screen.
            Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
            finish();
        }}){ @Override
        protected Map<String,String> getParams(){
            // Volley calls getParams when it builds the POST body; the user id and token are sent
            // with every request of this screen.
            Map<String,String> params=new HashMap<String,String>();
            params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
            params.put("token", UMUtente.utenteLoggato.token);

            return params;
        }
        };
        MyRequestQueue.add(stringRequest);
    }

    /**
     * Saves the form. When atletaCorrente is set, its id is sent and Libreria.modificato is
     * raised. On success the screen closes; a reply of "0" or a network error shows the error and
     * lets the user save again.
     */
    public void aggiungiRequest(){
        String url=Libreria.getUrl("mobile_auth", "aggiungiAtleta");


        StringRequest stringRequest=new StringRequest(Request.Method.POST, url ,new Response.Listener<String>() { @Override
        public void onResponse(String response) {
            System.out.println("Risposta nuovo atleta: "+response);

            // Clearing the flag on failure is what lets the next tap send the form again.
            if(response.equals("0")){
                //Errore richiesta
                richiestaEffettuata=false;
                Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
            }else{
                try {
                // The screen closes without reading the reply body; any reply other than "0"
                // counts as saved.
                finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } },new Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            richiestaEffettuata=false;
            Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
        }}){ @Override
        protected Map<String,String> getParams(){
            // These values are read when Volley builds the request body, not when aggiungiRequest
            // is called.
            Map<String,String> params=new HashMap<String,String>();
            params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
            params.put("token", UMUtente.utenteLoggato.token);
            // SQSquadra.squadraCorrente must be set, since every saved athlete is sent with that
            // team's id.
            params.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
            if(ATAtleta.atletaCorrente!=null) {
                Libreria.modificato=true;
                params.put("idATAtleta", Integer.toString(ATAtleta.atletaCorrente.idATAtleta));
            }
            // Spinner positions index straight into the lists because the adapters were built from
            // those lists in the same order.
            params.put("idTitoloStudioMamma", Integer.toString(titoli_list.get(spinnerTitoloMadre.getSelectedItemPosition()).idTitoloStudio));
            params.put("idTitoloStudioPapa", Integer.toString(titoli_list.get(spinnerTitoloPadre.getSelectedItemPosition()).idTitoloStudio));
            params.put("idSesso", Integer.toString(sesso_list.get(spinnerSesso.getSelectedItemPosition()).idSesso));

            // Each text field is sent as typed; the hour fields are not checked for numbers here.
            params.put("Note", txtNote.getText().toString());
            params.put("SportPraticato", txtSportPratichi.getText().toString());
            params.put("SportDesiderato", txtSportVorrestiPraticare.getText().toString());
            params.put("SportAnniPrecedenti", txtSportPraticati.getText().toString());
            params.put("OrePC", txtTV.getText().toString());
            params.put("OreScuola", txtScuola.getText().toString());
            params.put("OreEducazioneFisica", txtFisicaScuola.getText().toString());
            params.put("OreMotoriaLibera", txtAttivitaLibera.getText().toString());
            params.put("OreSport", txtAttivitaSportiva.getText().toString());
            params.put("OreAltraAttivita", txtAttivitaStruttura.getText().toString());
            params.put("OreGiocoLibero", txtGiocoNonMotorio.getText().toString());
            params.put("OreStudio", txtOreStudio.getText().toString());
            params.put("OreSpostamenti", txtOreSpostamenti.getText().toString());
            params.put("OreSonno", txtOreSonno.getText().toString());

            int count=0;
            // Each checked meal switch adds one pasti entry whose value is that meal's number,
            // from 1 for colazione to 5 for cena.
            if(switchColazione.isChecked()) params.put("pasti['"+count++ +"']", "1");
            if(switchMerendaam.isChecked()) { params.put("pasti['"+count+"']", "2"); count+=2; }
            if(switchPranzo.isChecked()) { params.put("pasti['"+count+"']", "3"); count+=2; }
            if(switchMerendapm.isChecked()) { params.put("pasti['"+count+"']", "4"); count+=2; }
            if(switchCena.isChecked()) params.put("pasti['"+count+"']", "5");


            // DatePicker months count from 0, as the month of Date(int, int, int) does, so month
            // passes through unchanged.
            int dayOfMonth=dataNascita.getDayOfMonth();
            int month=dataNascita.getMonth();
            // The Date(int, int, int) constructor takes the year minus 1900, so 2010 becomes 110
            // here.
            int year=dataNascita.getYear()-1900;
            System.out.println("ANNO: "+year);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
            // The date goes out as yyyy-MM-dd, e.g. 5 March 2010 becomes "2010-03-05", a different
            // pattern from the dd/MM/yyyy one read during setup.
            params.put("dataNascita", formatter.format(new Date(year, month, dayOfMonth)));

            return params;
        }
        };
        MyRequestQueue.add(stringRequest);
    }

    /**
     * Deletes atletaCorrente after the user confirms. On success it sets Libreria.modificato and
     * closes; a network error shows the error.
     */
    public void requestElimina(){

        String url=Libreria.getUrl("mobile_auth", "eliminaAtleta");


        StringRequest stringRequest=new StringRequest(Request.Method.POST, url ,new Response.Listener<String>() { @Override
        public void onResponse(String response) {
            System.out.println("Risposta aggiunta squadra: "+response);

            // A reply of "0" keeps the screen open so the user can try deleting again.
            if(response.equals("0")){
                //Errore richiesta
                Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
            }else{
                // Libreria.modificato is raised only after the server accepts the deletion, before
                // the screen closes.
                Libreria.modificato=true;
                finish();
            }
        } },new Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            Libreria.showDialog(AggiungiAtletaActivity.this, R.string.ErroreRichiesta);
        }}){ @Override
        protected Map<String,String> getParams(){
            Map<String,String> params=new HashMap<String,String>();
            params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
            params.put("token", UMUtente.utenteLoggato.token);
            // atletaCorrente is non-null here because this request is only reachable from the
            // delete button shown in edit mode.
            params.put("idATAtleta", Integer.toString(ATAtleta.atletaCorrente.idATAtleta));
            return params;
        }
        };
        MyRequestQueue.add(stringRequest);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        // The queue is stopped before the superclass teardown, so it is no longer dispatching when
        // the activity finishes being destroyed.
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
