/*
 * Shows one training session, held in the shared Allenamento.allenamentoCorrente, as an expandable
 * list of labelled groups, and loads the game sheets linked to that session into a second list.
 * onCreate builds the groups synchronously from the static object, then queues a Volley POST whose
 * response fills the sheet list and wires its click handler. Selections are passed between screens
 * through static fields rather than intent extras: a tapped sheet is stored in
 * SchedaGioco.schedaCorrente before SchedaActivity opens. The Volley queue is created in onCreate
 * and stopped in onDestroy.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllenamentoActivity extends AppCompatActivity {
    RequestQueue MyRequestQueue;
    ExpandableListView expListView;
    ListView listView;
    ExpandableListAdapter listAdapter;
    /**
     * Group titles in display order, and the single-line child of each group keyed by that title;
     * prepareListData rebuilds both.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;

    /**
     * Parsed sheets in server order; a tapped row's position indexes into this list.
     */
    ArrayList<SchedaGioco> schedeGioco_list;
    /**
     * Names of the parsed sheets, filled in step with schedeGioco_list.
     */
    ArrayList<String> schedeGioco_list_string;
    SchedaAdapterElimina adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allenamento);
        // get the listview
        expListView = findViewById(R.id.AllenamentoListView);
        listView = findViewById(R.id.AllenamentoListViewScheda);

        // preparing list data
        prepareListData();

        // prepareListData must run first, because it creates the header list and child map this
        // adapter is built from.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // The queue must exist before richiestaSchede adds its request to it.
        MyRequestQueue = Volley.newRequestQueue(this);
        richiestaSchede();

        Button btnModifica = findViewById(R.id.btnModificaAllenamento);
        btnModifica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Editing happens in NuovoAllenamentoActivity; on return, onResume closes this
                // screen if the shared modified flag was set.
                Intent openActivity = new Intent(AllenamentoActivity.this, NuovoAllenamentoActivity.class);
                startActivity(openActivity);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing so that it is consumed only once.
        if(Libreria.modificato) {
            Libreria.modificato = false;
            finish();
        }
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {

        // The session is read from the static field, so it must be set before this activity
        // starts.
        Allenamento allenamento = Allenamento.allenamentoCorrente;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // cont holds the index the next optional group will take; the three fixed groups use
        // indices 0 to 2, so it starts at 3.
        int cont = 3;
        listDataHeader.add(getResources().getString(R.string.tipologiaSessione));
        List<String> dati = new ArrayList<String>();
        // Any gara value above zero is shown as a competition; zero or below is shown as a
        // training.
        if(allenamento.gara>0) {
            dati.add(getResources().getString(R.string.gara));
        }
        else {
            dati.add(getResources().getString(R.string.allenamento));
        }
        listDataChild.put(listDataHeader.get(0), dati);

        listDataHeader.add(getResources().getString(R.string.data));
        dati = new ArrayList<String>();
        dati.add(allenamento.data);
        listDataChild.put(listDataHeader.get(1), dati);

        listDataHeader.add(getResources().getString(R.string.Obiettivo1));
        dati = new ArrayList<String>();
        dati.add(allenamento.obiettivoTecnico1);
        listDataChild.put(listDataHeader.get(2), dati);

        // A null or empty second objective adds no group; when present it takes index 3 and moves
        // cont to 4.
        if(allenamento.obiettivoTecnico2!=null && allenamento.obiettivoTecnico2.compareTo("")!=0) {
            listDataHeader.add(getResources().getString(R.string.Obiettivo2));
            dati = new ArrayList<String>();
            dati.add(allenamento.obiettivoTecnico2);
            listDataChild.put(listDataHeader.get(3), dati);
            cont = 4;
        }
        // Worked example: without objective 2, objective 3 lands at index 3 and the note at 4;
        // with objective 2, they land at 4 and 5.
        if(allenamento.obiettivoTecnico3!=null && allenamento.obiettivoTecnico3.compareTo("")!=0) {
            listDataHeader.add(getResources().getString(R.string.Obiettivo3));
            dati = new ArrayList<String>();
            dati.add(allenamento.obiettivoTecnico3);
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;
        }
        if(allenamento.campoAperto!=null && allenamento.campoAperto.compareTo("")!=0) {
            listDataHeader.add(getResources().getString(R.string.Note));
            dati = new ArrayList<String>();
            dati.add(allenamento.campoAperto);
            listDataChild.put(listDataHeader.get(cont), dati);
        }

        // The attendance button sends no extras with its intent.
        Button pres = findViewById(R.id.AllenamentoBtnPresenze);
        pres.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent openActivity = new Intent(AllenamentoActivity.this, PresenzeActivity.class);
                startActivity(openActivity);
            }
        });

    }


    public void richiestaSchede(){
        // The sheets are fetched by POST; Volley calls the listeners on the main thread, so the
        // views are touched directly.
        String url = Libreria.getUrl("mobile_auth", "listaSchedeGiocoAllenamento");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta registrazione: " + response);
                        // A body of exactly "0" is treated as failure and shows the error dialog;
                        // any other body is parsed as a JSON array of sheet objects.
                        if (!response.equals("0")) {
                            schedeGioco_list = new ArrayList<>(10);
                            try{
                                JSONArray jArray = new JSONArray(response);

                                // prendi tutte le schede di gioco
                                schedeGioco_list_string = new ArrayList<>(30);
                                for (int i=0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);
                                    // Each element is turned back into text because SchedaGioco is
                                    // built from a JSON string.
                                    SchedaGioco p = new SchedaGioco(json.toString());

                                    schedeGioco_list.add(p);
                                    schedeGioco_list_string.add(p.nome);
                                }

                                // If parsing throws partway through, the previous adapter and
                                // click listener are kept and the error is shown.
                                adapter = new SchedaAdapterElimina(AllenamentoActivity.this, schedeGioco_list, false, null);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped row's position indexes schedeGioco_list, and
                                        // the choice reaches SchedaActivity only through the
                                        // static schedaCorrente field.
                                        SchedaGioco.schedaCorrente = schedeGioco_list.get(position);

                                        Intent openActivity = new Intent(AllenamentoActivity.this, SchedaActivity.class);
                                        startActivity(openActivity);
                                    }
                                });
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Libreria.showDialog(AllenamentoActivity.this, R.string.ErroreRichiesta);
                            }
                        } else {
                            Libreria.showDialog(AllenamentoActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show the same dialog as a "0" reply.
                Libreria.showDialog(AllenamentoActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the static session and user
                // fields are read at that moment, not when richiestaSchede runs. All four values
                // are posted as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idAllenamento", Integer.toString(Allenamento.allenamentoCorrente.idAllenamento));
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("lang", Libreria.currentLang);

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
