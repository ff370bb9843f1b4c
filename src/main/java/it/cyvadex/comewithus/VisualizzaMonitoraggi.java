/*
 * Lists the monitoring records of the current athlete in the current team and opens the tapped one
 * in NuovoMonitoraggioActivity. Each onResume calls richiestaSetup, which posts the user's id and
 * token, the team and athlete ids and the current language, then turns the JSON array reply into
 * Monitoraggio objects shown through MonitoraggioAdapter. UMUtente.utenteLoggato,
 * SQSquadra.squadraCorrente and ATAtleta.atletaCorrente must all be set before this screen
 * resumes.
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

public class VisualizzaMonitoraggi extends AppCompatActivity {

    MonitoraggioAdapter adapter;
    ListView listView;
    ArrayList<Monitoraggio> monitoraggio_list;
    RequestQueue MyRequestQueue;

    public void richiestaSetup()
    {
        String url = Libreria.getUrl("mobile_auth", "listaMonitoraggi");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("Risposta visualizza monitoraggi: " + response);
                // A whole reply of "0" means the request failed; only the error dialog is shown
                // and the list keeps whatever it showed before.
                if (!response.equals("0"))
                {
                    try
                    {
                        // Rebuilt on every response so a reload replaces rather than appends rows;
                        // if an element fails to parse, the catch skips the adapter update and the
                        // earlier list stays visible.
                        monitoraggio_list = new ArrayList<>(10);
                        JSONArray root = new JSONArray(response);
                        for(int i=0; i<root.length(); i++)
                        {
                            JSONObject jsonObj = root.getJSONObject(i);
                            Monitoraggio monitoraggio = new Monitoraggio(jsonObj.toString());
                            monitoraggio_list.add(monitoraggio);
                        }
                        // The list view is looked up here rather than in onCreate, so listView
                        // stays null until the first successful reply.
                        listView = findViewById(R.id.listViewMonitoraggi);
                        adapter = new MonitoraggioAdapter(VisualizzaMonitoraggi.this, monitoraggio_list);
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the tapped record in the shared slot before starting the
                                // next screen; position matches monitoraggio_list because the
                                // adapter wraps that same list.
                                Monitoraggio.monitoraggioCorrente = monitoraggio_list.get(position);
                                Intent intent = new Intent(VisualizzaMonitoraggi.this, NuovoMonitoraggioActivity.class);
                                VisualizzaMonitoraggi.this.startActivity(intent);
                            }
                        });

                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                    Libreria.showDialog(VisualizzaMonitoraggi.this, R.string.ErroreRichiesta);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(VisualizzaMonitoraggi.this, R.string.ErroreRichiesta);
            }
        })

                //Metodo di passaggio parametri alla richiesta
        {
            // Volley calls this when it builds the POST body, so the ids and language are taken
            // from the shared static state at send time.
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                MyData.put("idATAtleta", Integer.toString(ATAtleta.atletaCorrente.idATAtleta));
                MyData.put("lang", Libreria.currentLang);

                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizza_monitoraggi);
        MyRequestQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate refreshes the list after returning from the
        // record screen.
        richiestaSetup();
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
