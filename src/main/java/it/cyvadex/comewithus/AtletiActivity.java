/*
 * Lists the athletes of the current team and opens either a detail screen or an add screen. Each
 * time the screen comes to the front, onResume builds a fresh Volley queue and richiestaAtleti
 * posts the logged-in user's id and token with the current team id. The reply is either "0", which
 * shows an error dialog, or a JSON array that is turned into ATAtleta rows. Tapping a row or the
 * add button sets the static ATAtleta.atletaCorrente that the next screen reads, with null meaning
 * no athlete is selected.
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

public class AtletiActivity extends AppCompatActivity {

    RequestQueue MyRequestQueue;
    ListView listView;
    ArrayList<ATAtleta> atleta_list;
    ATAtletaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atleti);

        Button btnAggiungi = findViewById(R.id.btnAggiungiAtletaAtleti);
        btnAggiungi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cleared so that a selection left over from an earlier row tap does not carry
                // over into the add screen.
                ATAtleta.atletaCorrente = null;
                Intent intent = new Intent(AtletiActivity.this, AggiungiAtletaActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The queue and list view are set up here rather than in onCreate. Paired with the stop in
        // onPause, this makes every return to the screen, for instance after adding an athlete,
        // reload the list from the server.
        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.listViewAtleti);

        richiestaAtleti();
    }

    /** The queue made in onResume stops here, so each return starts only one. */
    @Override
    protected void onPause() {
        MyRequestQueue.stop();
        super.onPause();
    }

    public void richiestaAtleti() {
        String url = Libreria.getUrl("mobile_auth", "listaAtleti");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta ATLETI: " + response);
                // The server signals a failed request with the literal body "0"; any other body is
                // expected to be a JSON array.
                if (response.equals("0")) {
                    Libreria.showDialog(AtletiActivity.this, R.string.ErroreRichiesta);
                }else{
                    atleta_list = new ArrayList<ATAtleta>(10);

                    try {
                        // A body that is not a JSON array throws here, and the catch only prints
                        // the trace, so the list view keeps whatever adapter it had before.
                        JSONArray jsonArray = new JSONArray(response);

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // Each element is serialized back to text because ATAtleta is built
                            // from a JSON string.
                            ATAtleta atletaTmp = new ATAtleta(jsonObj.toString());
                            atleta_list.add(atletaTmp);
                            System.out.println(atletaTmp.codice);
                        }

                        // The adapter wraps the same atleta_list that the click handler indexes,
                        // so position i in the view is element i in the list.
                        adapter = new ATAtletaAdapter(AtletiActivity.this, atleta_list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                ATAtleta.atletaCorrente = atleta_list.get(i);
                                Intent intent = new Intent(AtletiActivity.this, AtletaActivity.class);
                                startActivity(intent);
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Libreria.showDialog(AtletiActivity.this, R.string.ErroreRichiesta);
                    }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> MyData = new HashMap<String, String>();
                // These values are read when Volley sends the request, so UMUtente.utenteLoggato
                // and SQSquadra.squadraCorrente must already be set; if either is null, this line
                // throws.
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("lang", Libreria.currentLang);
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));

                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }
}
