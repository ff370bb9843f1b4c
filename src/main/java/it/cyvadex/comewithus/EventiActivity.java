/*
 * Shows the public event list and opens the chosen event. onCreate builds the Volley queue and
 * posts only the current language to the "mobile" endpoint, with no user id or token, unlike the
 * team screens. The reply is "0" for an error or a JSON array of events, and each element becomes
 * an Evento in evento_list. A tap stores the picked event in the static Evento.eventoCorrente
 * before starting EventoActivity, which reads it. The queue is stopped in onDestroy.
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

public class EventiActivity extends AppCompatActivity {

    RequestQueue MyRequestQueue;
    ListView listView;
    ArrayList<Evento> evento_list;
    EventoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventi);

        // The list is loaded once per creation, so returning from an event does not refresh it.
        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.EventiListView);

        richiestaEventi();
    }

    public void richiestaEventi() {
        String url = Libreria.getUrl("mobile", "listaEventi");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta eventi: " + response);
                // compareTo returning 0 means the body is exactly "0", the server's failure reply.
                if (response.compareTo("0") == 0 ) {
                    Libreria.showDialog(EventiActivity.this, R.string.ErroreRichiesta);
                }else{
                    evento_list = new ArrayList<Evento>(10);

                    try {
                        // Parse errors are caught below and only printed; the adapter is then
                        // never set, so the view stays blank.
                        JSONArray jsonArray = new JSONArray(response);

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // Each object goes back to text because Evento's constructor parses a
                            // JSON string.
                            Evento eventoTmp = new Evento(jsonObj.toString());
                            evento_list.add(eventoTmp);
                        }

                        adapter = new EventoAdapter(EventiActivity.this, evento_list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Set before startActivity because EventoActivity reads this
                                // static field in its onCreate; position i indexes the same list
                                // the adapter shows.
                                Evento.eventoCorrente = evento_list.get(i);
                                Intent intent = new Intent(EventiActivity.this, EventoActivity.class);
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
                Libreria.showDialog(EventiActivity.this, R.string.ErroreRichiesta);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("lang", Libreria.currentLang);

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
