/*
 * Runs log-in and the main menu. onCreate links the buttons to their screens, starts a Volley
 * queue and, when Libreria returns saved credentials, logs in with them at once. richiestaLogin
 * posts the username and password to the mobile/login address. On any answer but "0" it parses the
 * answer into a UMUtente kept in the static utenteLoggato, keeps it in trainerLoggato too when its
 * idUMTipologia is 2, saves the credentials and swaps the form for the menu. onResume puts the
 * trainer back as the logged-in user, and onDestroy stops the queue.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The start screen: the log-in form (automatic when credentials were saved), the link to the
 * registration, and the menu of the screens, whose private entries appear after the log-in.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Made in onCreate, used by every log-in request, stopped in onDestroy.
     */
    RequestQueue MyRequestQueue;
    EditText username;
    EditText password;
    View formLogin;
    View menuUtente;
    /**
     * Shown only when the user who logged in is a trainer.
     */
    Button btnAllenatori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyRequestQueue = Volley.newRequestQueue(this);

        username = findViewById(R.id.txtUsernameLogin);
        password = findViewById(R.id.txtPasswordLogin);
        formLogin = findViewById(R.id.layoutLogin);
        menuUtente = findViewById(R.id.layoutMenuUtente);
        btnAllenatori = findViewById(R.id.btnAllenatori);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                richiestaLogin(username.getText().toString(), password.getText().toString());
            }
        });
        // apriCon sets a click listener that starts the given screen; the menu buttons are wired
        // here even though their layout stays hidden until log-in.
        apriCon(R.id.btnRegistrazione, RegistrazioneActivity.class);
        apriCon(R.id.btnSquadre, SquadreActivity.class);
        apriCon(R.id.btnSchedeGioco, SchedeGiocoActivity.class);
        apriCon(R.id.btnEventi, EventiActivity.class);
        apriCon(R.id.btnVideo, ActivityVideo.class);
        apriCon(R.id.btnAllenatori, AllenatoriActivity.class);

        //LOGIN AUTOMATICO CON LE CREDENZIALI SALVATE
        String salvate = Libreria.readFromFile(this);
        // readFromFile gives null when no file exists or it cannot be read; the form then stays
        // for manual entry.
        if (salvate != null) {
            try {
                JSONObject credenziali = new JSONObject(salvate);
                // Reads the keys that richiestaLogin writes; bad JSON or a missing key is caught
                // below and only printed, and the form stays shown.
                richiestaLogin(credenziali.getString("username"), credenziali.getString("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AllenatoriActivity clears utenteLoggato and sets the coach that the trainer picks, so the
     * trainer who logged in is put back when this screen comes to the front again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing when no trainer logged in, so a non-trainer's utenteLoggato is left as is.
        if (UMUtente.trainerLoggato != null) {
            UMUtente.utenteLoggato = UMUtente.trainerLoggato;
        }
    }

    private void apriCon(int idBottone, final Class<?> activity) {
        findViewById(idBottone).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }

    /**
     * The parameters are final because getParams and the listener use them after this method has
     * returned.
     */
    public void richiestaLogin(final String user, final String pass) {
        String url = Libreria.getUrl("mobile", "login");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta login: " + response);
                // Only the exact body "0" means a rejected log-in; any other body is parsed as the
                // user.
                if (!response.equals("0")) {
                    UMUtente utente = new UMUtente(response);
                    UMUtente.utenteLoggato = utente;
                    // A user of any other type sets trainerLoggato to null, so onResume cannot
                    // bring back a trainer from an earlier log-in.
                    UMUtente.trainerLoggato = utente.idUMTipologia == 2 ? utente : null;

                    //SALVO LE CREDENZIALI PER IL LOGIN AUTOMATICO
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("username", user);
                        jobj.put("password", pass);
                        // Runs after every successful log-in, the automatic one included, which
                        // writes the same values again.
                        Libreria.writeToFile(MainActivity.this, jobj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    formLogin.setVisibility(View.GONE);
                    menuUtente.setVisibility(View.VISIBLE);
                    // The trainers' button follows the user who just logged in, so it is hidden
                    // again after a later non-trainer log-in.
                    btnAllenatori.setVisibility(UMUtente.trainerLoggato != null ? View.VISIBLE : View.GONE);
                } else {
                    Libreria.showDialog(MainActivity.this, R.string.LoginFallito);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or an error status shows the request error and leaves the form
                // in place.
                Libreria.showDialog(MainActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("username", user);
                MyData.put("password", pass);
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        // Stopping the queue first ends its worker threads before the screen goes away.
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
