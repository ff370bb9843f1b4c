/*
 * Collects a new user's account data, checks it with Saripaar annotations, optionally checks an
 * individual code with the server, and then posts the registration. The save button calls
 * validate(), which reports back through onValidationFailed or onValidationSucceeded. On success,
 * the flow reaches richiestaRegistrazione either through a confirmation dialog when the code is
 * empty or through the checkCodice request. A registration the server accepts stores the username
 * and password locally and starts MainActivity. The richiestaEffettuata flag lets only one
 * registration request be pending.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegistrazioneActivity extends AppCompatActivity implements Validator.ValidationListener {

    RequestQueue MyRequestQueue;

    Validator validator;
    /**
     * Set when a registration is sent and cleared when it is refused or fails; after an accepted
     * one it stays set.
     */
    boolean richiestaEffettuata;

    @NotEmpty
    EditText username;

    /**
     * At least four characters; confermaPassword must match this field for validation to pass.
     */
    @Password(min = 4)
    EditText password;

    @ConfirmPassword
    EditText confermaPassword;

    @NotEmpty
    EditText nome;

    @NotEmpty
    EditText cognome;

    @Email
    EditText email;

    /**
     * Phone and code carry no annotations, so they may be empty; an empty code is handled in
     * onValidationSucceeded.
     */
    EditText cellulare;

    EditText codice;

    /**
     * Birth date comes from the picker, whose month is zero-based.
     */
    DatePicker dataNascita;

    @Override
    public void onValidationSucceeded() {
        // Whitespace-only codes count as empty and skip the server check, asking the user to go on
        // without a code.
        if(codice.getText().toString().trim().length() == 0) {
            //AVVISO SULL' ASSENZA DEL CODICE
            System.out.println("CODICE VUOTO");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Conferma)
                    .setMessage(R.string.NessunCodice)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming registers without a code; declining leaves the form as it
                            // is.
                            richiestaRegistrazione();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else {
            //CONTROLLO LA VALIDITA DEL CODICE
            richiestaValiditaCodice();
        }
    }

    /**
     * Called from the empty-code dialog, the code check or the invalid-code dialog; the guard
     * below makes extra calls return at once while a request is pending.
     */
    public void richiestaRegistrazione() {
        // One registration at a time; a refused or failed one lets the user try again.
        if(richiestaEffettuata){
            return;
        }
        richiestaEffettuata = true;
        String UrlString = Libreria.getUrl("mobile","registrazione");

        //prepare the Request
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, UrlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta registrazione: " + response);
                // Any answer other than the string 0 counts as an accepted registration.
                if (!response.equals("0")) {

                    //SCRIVO SUL FILE LOCALE PER IL LOGIN AUTOMATICO
                    try {
                        JSONObject jobj = new JSONObject();
                        // The credentials are kept as one JSON object with username and password
                        // keys.
                        jobj.put("username", username.getText()); jobj.put("password", password.getText());
                        Libreria.writeToFile(RegistrazioneActivity.this,jobj.toString());
                        //lancio l'activity MainActivity
                        Intent myIntent = new Intent(RegistrazioneActivity.this, MainActivity.class);
                        // This activity is not finished, so it stays on the back stack behind
                        // MainActivity.
                        RegistrazioneActivity.this.startActivity(myIntent);
                    }
                    catch (Exception e) {
                        // If writing the file throws, the exception is only printed and
                        // MainActivity is not started.
                        e.printStackTrace();
                    }
                }
                else{
                    richiestaEffettuata = false;
                    Libreria.showDialog(RegistrazioneActivity.this, R.string.RegistrazioneFallita);
                }
            }
        }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors release the flag and show the generic request error rather than
                // the refused-registration message.
                richiestaEffettuata = false;
                Libreria.showDialog(RegistrazioneActivity.this, R.string.ErroreRichiesta);

            }
        }){

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("username", username.getText().toString());
                MyData.put("password", password.getText().toString());
                // An empty code is sent as an empty string when the user confirmed going on
                // without one.
                MyData.put("codice", codice.getText().toString());
                MyData.put("mail", email.getText().toString());
                MyData.put("cellulare", cellulare.getText().toString());
                MyData.put("nome", nome.getText().toString());
                MyData.put("cognome", cognome.getText().toString());
                // Date takes the year minus 1900 and a zero-based month, matching the picker's
                // month. Picking 7 March 2005 gives day 7, month 2 and year 105, formatted as
                // 2005-03-07.
                int day = dataNascita.getDayOfMonth();
                int month = dataNascita.getMonth();
                int year =  dataNascita.getYear() - 1900;
                System.out.println("ANNO: " + year);
                Date d = new Date(year, month , day);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
                String dataString = sdf.format(d);

                MyData.put("dataNascita", dataString);
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    public void richiestaValiditaCodice() {
        // Unlike registration, this check has no pending flag, so each validated save tap sends a
        // new check.
        String UrlString = Libreria.getUrl("mobile","checkCodice");

        //prepare the Request
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, UrlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("RISPOSTA: " + response);
                // Only the exact string 1 means a valid code; any other answer asks whether to
                // register anyway.
                if (response.equals("1")) {
                    //CODICE VALIDO: CHIAMO LA REGISTRAZIONE
                    richiestaRegistrazione();
                }
                else {

                    //CODICE NON VALIDO!!!
                    new AlertDialog.Builder(RegistrazioneActivity.this)
                            .setTitle(R.string.Conferma)
                            .setMessage(R.string.CodiceNonValido)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Registering anyway sends the rejected code along with the
                                    // other data.
                                    richiestaRegistrazione();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();


                }
            }
        }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check does not fall through to registration; the user must tap save
                // again.
                Libreria.showDialog(RegistrazioneActivity.this, R.string.ErroreRichiesta);

            }
        }){

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("codice", codice.getText().toString());
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule is shown on its own field as an inline error, or as a toast when the
        // failing view is not an EditText.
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrazione);
        //view
        MyRequestQueue = Volley.newRequestQueue(this);

        username = findViewById(R.id.txtUsernameRegistrazione);
        password = findViewById(R.id.txtPasswordRegistrazione);
        confermaPassword = findViewById(R.id.txtConfermaPasswordRegistrazione);
        nome = findViewById(R.id.txtNomeRegistrazione);
        cognome = findViewById(R.id.txtCognomeRegistrazione);
        email = findViewById(R.id.txtEmailRegistrazione);
        cellulare = findViewById(R.id.txtCellulareRegistrazione);
        codice = findViewById(R.id.txtCodiceIndividualeRegistrazione);
        dataNascita = findViewById(R.id.pickerDataNascitaRegistrazione);


        // validate() reads the annotated fields, which are bound above before the button that
        // triggers it is wired.
        validator = new Validator(this);
        validator.setValidationListener(this);


        // The button only starts validation; requests are sent from the validation callback.
        Button saveBtn = findViewById(R.id.saveButtonRegistrazione);
        saveBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                System.out.println("VALIDATE!");
                validator.validate();
            }
        });
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
