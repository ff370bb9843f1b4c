/*
 * Loads the athletes of the current training from the server, shows them with presence switches,
 * and sends the ids of those marked present back to the server. onCreate starts the first request,
 * and its answer builds atleta_list and the adapter and arms the save button. salvaRequest then
 * reads the same list the switches have edited. The salvato flag keeps one save in flight at a
 * time, and a successful save closes the screen. Both requests identify team, training and user
 * through static current objects that must be set before this screen opens.
 */
package it.cyvadex.comewithus;

import android.os.Bundle;
import android.view.View;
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

public class PresenzeActivity  extends AppCompatActivity {

    RequestQueue MyRequestQueue;
    ListView listView;
    Button btnSalva;
    ArrayList<ATAtleta> atleta_list;
    PresenzaAdapter adapter;
    /**
     * True from the moment a save is sent until it fails; reset to false when a fresh list
     * arrives.
     */
    boolean salvato;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenze);
        //view
        listView = findViewById(R.id.PresenzeListView);
        btnSalva = findViewById(R.id.PresenzeBtnSalva);
        salvato = false;
        MyRequestQueue = Volley.newRequestQueue(this);
        richiestaAtleti();
    }

    public void richiestaAtleti() {

        String urlString = Libreria.getUrl("mobile_auth", "listaAtletiAllenamento");


        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta atleti presenti: " + response);
                // The server answers the string 0 for failure; anything else is parsed as a JSON
                // array of athletes.
                if (!response.equals("0")) {
                    atleta_list = new ArrayList<ATAtleta>(10);
                    try {
                        JSONArray jarr = new JSONArray(response);
                        for (int i = 0; i < jarr.length(); i++) {

                            JSONObject jobj = jarr.getJSONObject(i);

                            // Each element is turned back into text because ATAtleta builds itself
                            // from a JSON string.
                            ATAtleta tmp = new ATAtleta(jobj.toString());
                            atleta_list.add(tmp);

                        }
                        salvato = false;
                        btnSalva.setEnabled(true);
                        // The save handler is attached only here, after a list has been parsed, so
                        // salvaRequest has atleta_list to walk.
                        btnSalva.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                salvaRequest();
                            }
                        });
                        // salvato was just set to false, so the switches are editable.
                        adapter = new PresenzaAdapter(PresenzeActivity.this, atleta_list, !salvato);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Libreria.showDialog(PresenzeActivity.this,R.string.ErroreRichiesta);
                    }
                } else {
                    Libreria.showDialog(PresenzeActivity.this,R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(PresenzeActivity.this, R.string.ErroreRichiesta);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // These values are read when Volley builds the request body, not when the request
                // is created.
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                MyData.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("lang", Libreria.currentLang);
                return MyData;
            }
        };
        MyRequestQueue.add(MyStringRequest);

    }

    public void salvaRequest() {
        // Counts presences before any network work, so a save with nobody present is refused
        // locally.
        int countPresenti = 0;
        for(ATAtleta atl: atleta_list) {
            if(atl.presente == 1)
                countPresenti++;
        }
        if(countPresenti == 0) {
            Libreria.showDialog(this,R.string.PresentiError);
            return;
        }
        // A save waiting for its answer drops further taps; a failed save allows a new one.
        if(salvato){
            return;
        }
        salvato = true;
        String UrlString = Libreria.getUrl("mobile_auth","salvaPresenze");


        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, UrlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("Risposta atleti presenti: " + response);
                if (!response.equals("0")) {
                    // Success closes the screen, and salvato stays true so no second save can
                    // start meanwhile.
                    finish();

                }
                else{
                    salvato = false;
                    Libreria.showDialog(PresenzeActivity.this,R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() { //Create an error listener to handle errors appropriately.
            @Override
            public void onErrorResponse(VolleyError error) {
                salvato = false;
                Libreria.showDialog(PresenzeActivity.this, R.string.ErroreRichiesta);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("lang", Libreria.currentLang);
                // Present athletes get consecutive keys from 0 and absent ones are skipped. With
                // presente 1, 0, 1 the map gets presenze['0'] and presenze['1'], holding the first
                // and third athletes' ids.
                int presente = 0;
                for(ATAtleta atleta: atleta_list) {
                    if(atleta.presente == 1) {
                        MyData.put("presenze['" + presente + "']", Integer.toString(atleta.idATAtleta));
                        presente ++;
                    }
                }
                MyData.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));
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
