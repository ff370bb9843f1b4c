/*
 * Shows the trainings of the team in SQSquadra.squadraCorrente and fetches them again on every
 * onResume, so changes made on other screens appear on return. Allenamento.allenamentoCorrente
 * passes the choice to the next screen. A tapped row sets it and opens AllenamentoActivity, while
 * the add button clears it to null and opens NuovoAllenamentoActivity.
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

public class AllenamentiActivity extends AppCompatActivity {

    RequestQueue MyRequestQueue;
    /**
     * Index-aligned with the list rows; the click listener turns a row position into an element of
     * this list.
     */
    ArrayList<Allenamento> allenamento_list;
    AllenamentoAdapter adapter;

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llenamenti);
        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.listViewAllenamenti);
        Button nuovoAllenamento = findViewById(R.id.buttonAddAllenamento);

        nuovoAllenamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that no earlier selection is carried into NuovoAllenamentoActivity.
                Allenamento.allenamentoCorrente = null;
                Intent intent = new Intent(AllenamentiActivity.this, NuovoAllenamentoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection is dropped on each return to this screen, and the list is requested again.
        Allenamento.allenamentoCorrente = null;
        richiestaAllenamenti();
    }

    /**
     * Posts the team id, user id, token and current language, and expects either a JSON array of
     * trainings or "0" when the request is refused. A refusal, a parse error or a network error
     * each show the error dialog.
     */
    public void richiestaAllenamenti() {
        String indirizzo = Libreria.getUrl("mobile_auth", "listaAllenamentiSquadra");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, indirizzo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                System.out.println("Risposta registrazione: " + result);
                if (!result.equals("0")) {
                    allenamento_list = new ArrayList<>(10);
                    try {
                        JSONArray arrayObj = new JSONArray(result);
                        JSONObject li;

                        for (int i = 0; i < arrayObj.length(); i++) {
                            li = arrayObj.getJSONObject(i);
                            // Each element is turned back into text because the Allenamento
                            // constructor parses a string.
                            Allenamento a = new Allenamento(li.toString());
                            allenamento_list.add(a);
                        }

                        // On every reply, a new adapter over the new list replaces the old one.
                        adapter = new AllenamentoAdapter(AllenamentiActivity.this, allenamento_list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // The listener reads allenamento_list at click time, so it uses the list
                        // from the latest reply.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Allenamento.allenamentoCorrente = allenamento_list.get(position);
                                Intent intent = new Intent(AllenamentiActivity.this, AllenamentoActivity.class);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Libreria.showDialog(AllenamentiActivity.this, R.string.ErroreRichiesta);
                    }
                } else {
                    Libreria.showDialog(AllenamentiActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AllenamentiActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // SQSquadra.squadraCorrente and UMUtente.utenteLoggato must both be set before
                // this request is built.
                MyData.put("idSQSquadra", Integer.toString(SQSquadra.squadraCorrente.idSQSquadra));
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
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
