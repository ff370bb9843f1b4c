/*
 * Collects and submits a team's end-of-season form. On creation, richiestaSetup asks the server
 * whether the form already exists for the current team, and closes the screen with a notice if the
 * reply is a count above zero. The save button runs the Saripaar validator over the seven
 * @NotEmpty fields; only when every one is filled does onValidationSucceeded call aggiungiRequest.
 * That request posts the field texts and the three switches as "1" or "0", and a reply that is a
 * nonzero integer is shown in a toast before the screen closes. The Volley queue lives from
 * onCreate to onDestroy.
 */
package it.cyvadex.comewithus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompilaSchedaFinale extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * One queue serves both requests; it is created in onCreate and stopped in onDestroy.
     */
    RequestQueue MyRequestQueue;

    Switch switchAltraSocietaDifferenteDisciplina;
    Switch switchAltraSocietaStessaDisciplina;
    Switch switchAbbandonatoSport;

    /**
     * Saripaar reads these annotations when validate() runs and reports an empty field with the
     * campoObbligatorio text. The fields are assigned in onCreate, before the button can be
     * pressed.
     */
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtAtletiIscrittiStagioneCorrente;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtAtletiReiscrittiStagioneCorrente;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtAtletiNuoviIscrittiStagioneCorrente;

    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtSperimentazionePositiva;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtattivitaGradita;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtMetodologiaEfficace;
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText txtDiminuzioneDropOut;

    Validator validator;

    @Override
    public void onValidationSucceeded() {
        aggiungiRequest();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field gets its message set as the inline EditText error; a failing view of
        // any other kind gets a long toast instead.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compila_scheda_finale);

        switchAltraSocietaDifferenteDisciplina = findViewById(R.id.switchSchedaFinaleAltraDisciplina);
        switchAltraSocietaStessaDisciplina = findViewById(R.id.switchSchedaFinaleAltraSocieta);
        switchAbbandonatoSport = findViewById(R.id.switchSchedaFinaleAbbandonato);
        txtAtletiIscrittiStagioneCorrente = findViewById(R.id.editSchedaFinaleIscrittiStagioneCorrente);
        txtAtletiReiscrittiStagioneCorrente = findViewById(R.id.editSchedaFinaleReiscrittiStagione);
        txtAtletiNuoviIscrittiStagioneCorrente = findViewById(R.id.editSchedaFinaleNuoviIscritti);
        txtSperimentazionePositiva = findViewById(R.id.editSchedaFinaleSperimentazione);
        txtattivitaGradita = findViewById(R.id.editSchedaFinaleGradita);
        txtMetodologiaEfficace = findViewById(R.id.editSchedaFinaleMigliorate);
        txtDiminuzioneDropOut = findViewById(R.id.editSchedaFinaleDropout);

        Button btnAggiugni = findViewById(R.id.btnSalvaSchedaFinale);
        btnAggiugni.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The validator is built a few lines below, after this listener is attached. That
                // order works because a click can only arrive once onCreate has returned.
                validator.validate();
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);

        // Created before richiestaSetup, which enqueues on it straight away.
        MyRequestQueue = Volley.newRequestQueue(this);

        // The existence check runs as soon as the screen opens, so a team that has already
        // submitted is sent back before filling anything in.
        richiestaSetup();
    }

    public void richiestaSetup() {
        String url = Libreria.getUrl("mobile_auth", "checkSchedaFinale");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta compila scheda finale: " + response);
                // The reply is read as a count of existing forms. For example, "1" shows
                // FinaleCompilata and finishes the screen, while "0" leaves the form open. A body
                // that is not an integer makes parseInt throw inside the listener.
                int num = Integer.parseInt(response);

                if(num > 0) {
                    //ESISTE GIA'
                    Toast.makeText(CompilaSchedaFinale.this, R.string.FinaleCompilata, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(CompilaSchedaFinale.this, R.string.ErroreRichiesta);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                MyData.put("lang", Libreria.currentLang);
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Returns true when text parses as a Java int, and false on NumberFormatException. For
     * example, "12" gives true; "12a" and "" give false; "3000000000" gives false because it
     * overflows int; null also gives false.
     */
    public static Boolean isValidInteger(String text){
        try {
            if (Integer.valueOf(text) != null) {
                return true;
            } else {
                return false;
            }
        } catch(NumberFormatException e) {
            return false;
        }
    }

    public void aggiungiRequest() {
        String url = Libreria.getUrl("mobile_auth", "schedaFinale");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta nuovo atleta: " + response);
                // Success means the body is an integer other than "0". For example, "57" passes
                // and is shown in the toast, while "0" and "error" both lead to the error dialog.
                if (!isValidInteger(response)  || response.equals("0")){
                    Libreria.showDialog(CompilaSchedaFinale.this, R.string.ErroreRichiesta);
                }else{
                    try {
                        Toast.makeText(CompilaSchedaFinale.this, response, Toast.LENGTH_LONG).show();
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(CompilaSchedaFinale.this, R.string.ErroreRichiesta);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                // Values are sent exactly as typed; the @NotEmpty check guarantees they are
                // non-empty but not that they are numbers.
                MyData.put("AtletiIscritti", txtAtletiIscrittiStagioneCorrente.getText().toString());
                MyData.put("AtletiReIscritti", txtAtletiReiscrittiStagioneCorrente.getText().toString());
                MyData.put("AtletiNuoviIscritti", txtAtletiNuoviIscrittiStagioneCorrente.getText().toString());
                MyData.put("SoddisfazioneSperimentazione", txtSperimentazionePositiva.getText().toString());
                MyData.put("SoddisfazionePolisportiva", txtattivitaGradita.getText().toString());
                MyData.put("SoddisfazioneMetodologia", txtMetodologiaEfficace.getText().toString());
                MyData.put("SoddisfazioneDropOut", txtDiminuzioneDropOut.getText().toString());

                // Each switch is encoded as "1" when checked and "0" otherwise, so the server
                // always receives all three keys.
                if (switchAltraSocietaDifferenteDisciplina.isChecked())
                    MyData.put("IscrittiAltraDisciplina", "1");
                else
                    MyData.put("IscrittiAltraDisciplina", "0");

                if (switchAbbandonatoSport.isChecked())
                    MyData.put("AbbandonatoSport", "1");
                else
                    MyData.put("AbbandonatoSport", "0");

                if (switchAltraSocietaStessaDisciplina.isChecked())
                    MyData.put("IscrittiStessaDisciplina", "1");
                else
                    MyData.put("IscrittiStessaDisciplina", "0");

                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
