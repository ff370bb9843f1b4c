/*
 * Lists the users returned for the logged-in trainer and opens SquadreActivity for the one that is
 * tapped. Each time the screen comes to the foreground, it clears the shared selected user and
 * requests the list again. The request is authenticated with UMUtente.trainerLoggato, while a tap
 * stores the chosen user in UMUtente.utenteLoggato. As a result, coming back to this screen always
 * starts with no user selected and a freshly loaded list.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class AllenatoriActivity extends AppCompatActivity {
    RequestQueue MyRequestQueue;
    ArrayList<UMUtente> allenatori_list;
    AllenatoreAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allenatori);

        // The queue is created once here; onResume uses it on every return, including the first
        // start.
        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.listViewAllenatori);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No user stays selected after coming back here; a new one is set only by tapping a row.
        UMUtente.utenteLoggato = null;
        richiestaAllenatori();
    }

    public void richiestaAllenatori(){
        // A "0" reply, a body that fails to parse and a network error all end in the same error
        // dialog.
        String url = Libreria.getUrl("mobile_auth", "listaAllenatori");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta registrazione: " + response);
                        // The string "0" is treated as failure; any other body must be a JSON
                        // array of user objects.
                        if (!response.equals("0")) {
                            // The list is rebuilt on each response. The click handler reads the
                            // row's user from the adapter shown, so a failed parse cannot shift it.
                            allenatori_list = new ArrayList<>(10);
                            try{
                                JSONArray jArray = new JSONArray(response);

                                for (int i=0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);
                                    // Each array element becomes a UMUtente through its JSON
                                    // constructor.
                                    UMUtente c = new UMUtente(json);

                                    allenatori_list.add(c);
                                }

                                // A fresh adapter replaces the old one on every response, so
                                // repeated resumes don't append rows to an earlier list.
                                adapter = new AllenatoreAdapter(AllenatoriActivity.this, allenatori_list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The selection is passed to SquadreActivity through the
                                        // static utenteLoggato field, not through the intent.
                                        UMUtente.utenteLoggato = (UMUtente) parent.getItemAtPosition(position);

                                        Intent openActivity = new Intent(AllenatoriActivity.this, SquadreActivity.class);
                                        startActivity(openActivity);

                                    }
                                });
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Libreria.showDialog(AllenatoriActivity.this, R.string.ErroreRichiesta);
                            }
                        } else {
                            Libreria.showDialog(AllenatoriActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AllenatoriActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these values when it sends the request, so trainerLoggato must
                // still be set at that time; only its id and token are posted.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.trainerLoggato.idUMUtente));
                params.put("token", UMUtente.trainerLoggato.token);
                return params;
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
