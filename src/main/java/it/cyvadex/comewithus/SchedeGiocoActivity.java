/*
 * Lists the game cards fetched from the server and lets the user filter them by category and open
 * one. Each resume posts for the card list and builds two lists from the same objects: schede_list
 * with all cards and schede_list_filtrate with the shown ones. Only then does it request
 * categories, whose spinner rebuilds schede_list_filtrate from schede_list. Tapping a row stores
 * that card in SchedaGioco.schedaCorrente and opens SchedaActivity. The add button, shown only
 * with a logged-in user, clears that card first and opens AggiungiSchedaActivity.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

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

public class SchedeGiocoActivity extends AppCompatActivity {

    RequestQueue MyRequestQueue;
    ListView listView;
    ArrayList<SchedaGioco> schede_list;
    ArrayList<SchedaGioco> schede_list_filtrate;
    ArrayList<Categoria> categoria_list;
    /**
     * Replaced each time the list or the filter changes, both times over the current
     * schede_list_filtrate.
     */
    SchedaAdapterElimina adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schede_gioco);

        MyRequestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.SchedeGiocoListView);

        // Cleared on entry so that no card selected earlier stays current until a row is tapped.
        SchedaGioco.schedaCorrente = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, not only on create, so returning from another screen
        // reloads both lists from the server.
        richiestaSchede();

    }

    public void richiestaSchede() {
        String URL = Libreria.getUrl("mobile_auth","listaSchedeGioco");
        StringRequest myReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta eventi: " + response);
                // A reply of exactly "0" shows the error dialog; any other reply is parsed as a
                // JSON array of cards.
                if(response.compareTo("0") != 0) {
                    schede_list = new ArrayList<SchedaGioco>(10);
                    schede_list_filtrate = new ArrayList<SchedaGioco>(10);
                    try {
                        JSONArray obj = new JSONArray(response);
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject unaScheda = obj.getJSONObject(i);
                            // Each element is turned back into text because the SchedaGioco
                            // constructor parses a string; a card whose parse stops early is still
                            // added.
                            SchedaGioco scheda = new SchedaGioco(unaScheda.toString());
                            schede_list.add(scheda);
                            schede_list_filtrate.add(scheda);
                        }



                        // eliminaVisibile false hides the delete button, so the null parent is
                        // never used.
                        adapter = new SchedaAdapterElimina(SchedeGiocoActivity.this, schede_list_filtrate, false, null);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The listener reads the field at click time, so position i
                                // indexes whichever filtered list the spinner last built, matching
                                // the adapter on screen.
                                SchedaGioco.schedaCorrente = schede_list_filtrate.get(i);
                                Intent unIntent = new Intent(SchedeGiocoActivity.this, SchedaActivity.class);
                                SchedeGiocoActivity.this.startActivity(unIntent);
                            }
                        });

                        Button btnAggiungi = findViewById(R.id.btnAggiungiSchedaGioco);
                        // The add button is hidden, not removed, when nobody is logged in.
                        if(UMUtente.utenteLoggato != null) {
                            btnAggiungi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cleared so that AggiungiSchedaActivity opens a new card, not the one viewed last.
                                    SchedaGioco.schedaCorrente = null;
                                    Intent unIntent = new Intent(SchedeGiocoActivity.this, AggiungiSchedaActivity.class);

                                    SchedeGiocoActivity.this.startActivity(unIntent);
                                }
                            });

                            btnAggiungi.setVisibility(View.VISIBLE);
                        } else {
                            btnAggiungi.setVisibility(View.INVISIBLE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Categories are requested only after schede_list is set, even if parsing
                    // threw, because the spinner's filter iterates schede_list.
                    richiestaCategorie();
                } else {
                    Libreria.showDialog(SchedeGiocoActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show the same dialog as a "0" reply.
                Libreria.showDialog(SchedeGiocoActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // Sends the logged-in user's id and token and the current language with the list
                // request.
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("lang", Libreria.currentLang);
                return MyData;
            }
        };
        MyRequestQueue.add(myReq);
    }

    public void richiestaCategorie() {
        // This endpoint is under mobile rather than mobile_auth and is sent with no parameters.
        String URL = Libreria.getUrl("mobile", "listaCategorie");
        StringRequest myReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta categorie: " + response);
                if (!response.equals("0")) {
                    categoria_list = new ArrayList<Categoria>(10);
                    ArrayList<String> lista_categorie = new ArrayList<String>(10);

                    try {

                            JSONArray obj = new JSONArray(response);

                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject cat = obj.getJSONObject(i);
                            Categoria nuova_cat = new Categoria(cat.toString());
                            categoria_list.add(nuova_cat);
                            // categoria_list and lista_categorie are filled in the same order, so
                            // a spinner position indexes both.
                            lista_categorie.add(nuova_cat.Nome);
                        }

                        Spinner spinner = findViewById(R.id.ListaSchedeSpinnerCategorie);

                        // Creating adapter for spinner
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SchedeGiocoActivity.this, android.R.layout.simple_spinner_item, lista_categorie);

                        // Drop down layout style - list view with radio button
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // attaching data adapter to spinner
                        spinner.setAdapter(adapter);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                System.out.println("CATEGORIA SCELTA!!!");

                                int idSGCategoria = categoria_list.get(i).idSGCategoria;

                                // Filtering rebuilds the shown list from all cards. A card is kept
                                // once if any of its category ids matches, and the inner break
                                // stops further checks. With category 4 selected, a card with ids
                                // [2, 4] is kept and a card with no categories is dropped.
                                schede_list_filtrate = new ArrayList<SchedaGioco>(10);
                                for(SchedaGioco unaScheda: schede_list) {
                                    for(Integer unCat: unaScheda.idCategorie) {
                                        // unCat is unboxed to int, so this compares values, not
                                        // references.
                                        if(unCat == idSGCategoria) {
                                            schede_list_filtrate.add(unaScheda);
                                            break;
                                        }
                                    }
                                }

                                // A new adapter is set over the new list instead of updating the
                                // old one, which still holds the previous list.
                                SchedeGiocoActivity.this.adapter = new SchedaAdapterElimina(SchedeGiocoActivity.this, schede_list_filtrate, false, null);
                                listView.setAdapter(SchedeGiocoActivity.this.adapter);
                                SchedeGiocoActivity.this.adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Libreria.showDialog(SchedeGiocoActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(SchedeGiocoActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();

                return MyData;
            }
        };
        MyRequestQueue.add(myReq);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
