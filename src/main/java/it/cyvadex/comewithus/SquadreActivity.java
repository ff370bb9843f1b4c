/*
 * Lists the logged-in user's teams fetched from the server and lets the user open one or add a new
 * one. Each onResume posts the user id and token through richiestaSquadre, so the list reloads
 * whenever the screen returns to the front. The reply's JSON array becomes SQSquadra objects
 * behind a new SQSquadraAdapter. Tapping a row or the add button sets the shared
 * SQSquadra.squadraCorrente before starting the next screen.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquadreActivity  extends AppCompatActivity {

    SQSquadraAdapter adapter;
    ListView listView;
    ArrayList<SQSquadra> squadra_list;
    RequestQueue MyRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squadre);
        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.listViewSquadre);

        Button buttonAdd = findViewById(R.id.buttonAddSquadra);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Cleared so that no previously selected team is left current when the add screen
                // opens; SquadraActivity's edit button sets it to a team instead.
                SQSquadra.squadraCorrente = null;
                Intent intent = new Intent(SquadreActivity.this, AggiungiSquadraActivity.class);
                SquadreActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        richiestaSquadre();
    }

    public void richiestaSquadre()
    {
        String url = Libreria.getUrl("mobile_auth", "listaSquadre");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta registrazione: " + response);
                // A body of exactly "0" is treated as a failed request and shows the error dialog;
                // anything else is parsed as a JSON array of teams.
                if (!response.equals("0"))
                {
                    // A new list on each response replaces the earlier one, so rows from a
                    // previous load do not accumulate.
                    squadra_list = new ArrayList<>(10);
                    try {
                        JSONArray root = new JSONArray(response);
                        for(int i=0; i<root.length(); i++)
                        {
                            JSONObject jsonObj = root.getJSONObject(i);
                            SQSquadra squadra = new SQSquadra(jsonObj.toString());
                            squadra_list.add(squadra);
                        }

                        // Reached only if every element parsed; a parse failure jumps to the
                        // catch, leaving the previous adapter and rows on screen.
                        adapter = new SQSquadraAdapter(SquadreActivity.this, squadra_list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> arg0, View v, int i, long l) {
                                // Position i indexes squadra_list directly because the adapter was
                                // built from that same list.
                                SQSquadra.squadraCorrente = squadra_list.get(i);
                                Intent intent = new Intent(SquadreActivity.this, SquadraActivity.class);
                                SquadreActivity.this.startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    Libreria.showDialog(SquadreActivity.this, R.string.ErroreRichiesta);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(SquadreActivity.this, R.string.ErroreRichiesta);
            }
        })

                //Metodo di passaggio parametri alla richiesta
        {
            // Volley calls this when it builds the POST body, so the user id and token are read
            // from UMUtente.utenteLoggato at send time, not when the request is created.
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);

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
