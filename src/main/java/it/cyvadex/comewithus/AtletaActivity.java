/*
 * Shows the entry profile of the current athlete as an expandable list and wires buttons to its
 * monitoring and edit screens. onCreate sends one POST; the JSON object it returns is stored in
 * jsonRisposta and passed to prepareListData. That method combines fixed fields from
 * ATAtleta.atletaCorrente with the hour counts, sports and meal types from the reply, giving each
 * group one child row keyed by its header text. The buttons get listeners only after the reply has
 * been read, so until then they do nothing. onResume closes the screen when the shared modified
 * flag is set.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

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

public class AtletaActivity extends AppCompatActivity {
    RequestQueue MyRequestQueue;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    /**
     * Number of monitorings from the last reply; it stays 0 until a reply is parsed.
     */
    int numeroMonitoraggi = 0;

    /**
     * The latest parsed reply, set just before the Runnable that reads it is posted.
     */
    JSONObject jsonRisposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atleta);

        // The queue must exist before setupRequest adds its request to it.
        MyRequestQueue = Volley.newRequestQueue(this);

        expListView = findViewById(R.id.expandableListViewAtleta);
        setupRequest();
    }

    /**
     * POST to schedaIngresso for the current athlete. It needs utenteLoggato and atletaCorrente to
     * be set. A reply of "0" or a network error shows an error dialog.
     */
    public void setupRequest(){
        String url = Libreria.getUrl("mobile_auth", "schedaIngresso");

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Risposta atleta scheda ingresso: " + response);
                        // The body "0" counts as failure; any other body must be a JSON object.
                        if (!response.equals("0")) {
                            try{
                                // A body that is not a JSON object is only printed, and no dialog
                                // is shown for it.
                                jsonRisposta = new JSONObject(response);

                                // runOnUiThread runs the Runnable at once when it is called on the
                                // main thread, where Volley delivers by default, and posts it
                                // otherwise.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // preparing list data
                                        prepareListData(jsonRisposta);
                                    }
                                });

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            Libreria.showDialog(AtletaActivity.this, R.string.ErroreRichiesta);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AtletaActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These values are read when Volley sends the request: the user id, token, athlete
                // id and language are posted as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("idATAtleta", Integer.toString(ATAtleta.atletaCorrente.idATAtleta));
                params.put("lang", Libreria.currentLang);

                return params;
            }
        };

        MyRequestQueue.add(MyStringRequest);
    }


    /*
     * Preparing the list data
     */
    private void prepareListData(JSONObject risposta) {

        // The fixed groups come from the static athlete, which must be set before this screen
        // starts.
        ATAtleta atleta = ATAtleta.atletaCorrente;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // cont is the index of the next group to add. It matters only once optional groups appear;
        // before that, every index is fixed.
        int cont = 0;
        listDataHeader.add(getResources().getString(R.string.NomeAtleta));
        List<String> dati = new ArrayList<String>();
        dati.add(atleta.codice);
        listDataChild.put(listDataHeader.get(0), dati);

        listDataHeader.add(getResources().getString(R.string.Note));
        dati = new ArrayList<String>();
        dati.add(atleta.note);
        listDataChild.put(listDataHeader.get(1), dati);

        listDataHeader.add(getResources().getString(R.string.DataNascita));
        dati = new ArrayList<String>();
        dati.add(atleta.dataNascita);
        listDataChild.put(listDataHeader.get(2), dati);

        listDataHeader.add(getResources().getString(R.string.titoloMadre));
        dati = new ArrayList<String>();
        dati.add(atleta.titoloMamma);
        listDataChild.put(listDataHeader.get(3), dati);

        listDataHeader.add(getResources().getString(R.string.titoloPadre));
        dati = new ArrayList<String>();
        dati.add(atleta.titoloPapa);
        listDataChild.put(listDataHeader.get(4), dati);

        listDataHeader.add(getResources().getString(R.string.sesso));
        dati = new ArrayList<String>();
        dati.add(atleta.sesso);
        listDataChild.put(listDataHeader.get(5), dati);

        //Ore attivita
        try {
            // Indices 6 to 9 hold the first four hour counts. Each value is read with getString,
            // so a missing key throws and jumps to the catch below.
            listDataHeader.add(getResources().getString(R.string.orescuola));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreScuola"));
            listDataChild.put(listDataHeader.get(6), dati);

            listDataHeader.add(getResources().getString(R.string.oreeducazioneFisica));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreEducazioneFisica"));
            listDataChild.put(listDataHeader.get(7), dati);

            listDataHeader.add(getResources().getString(R.string.oretcPc));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OrePC"));
            listDataChild.put(listDataHeader.get(8), dati);

            listDataHeader.add(getResources().getString(R.string.oreattivitaLudicaMotoria));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreMotoriaLibera"));
            listDataChild.put(listDataHeader.get(9), dati);

            // Ten groups exist at this point: six athlete fields and four hour counts.
            cont = 10;

            // The remaining six hour counts take indices 10 to 15, which leaves cont at 16.
            listDataHeader.add(getResources().getString(R.string.oreattivitaSportiva));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreSport"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            listDataHeader.add(getResources().getString(R.string.orealtreAttivita));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreAltraAttivita"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            listDataHeader.add(getResources().getString(R.string.oregiocoLibero));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreGiocoLibero"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            listDataHeader.add(getResources().getString(R.string.orestudio));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreStudio"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            listDataHeader.add(getResources().getString(R.string.orespostamenti));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreSpostamenti"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            listDataHeader.add(getResources().getString(R.string.oresonno));
            dati = new ArrayList<String>();
            dati.add(risposta.getString("OreSonno"));
            listDataChild.put(listDataHeader.get(cont), dati);
            cont++;

            // A sport key that is missing or null skips its group.
            if(!risposta.isNull("SportPraticato")) {
                listDataHeader.add(getResources().getString(R.string.sportPraticato));
                dati = new ArrayList<String>();
                dati.add(risposta.getString("SportPraticato"));
                listDataChild.put(listDataHeader.get(cont), dati);
                cont++;
            }

            // Example: if only SportDesiderato is present, it takes index 16, and the meal group,
            // if any, takes 17.
            if(!risposta.isNull("SportDesiderato")) {
                listDataHeader.add(getResources().getString(R.string.sportDesiderato));
                dati = new ArrayList<String>();
                dati.add(risposta.getString("SportDesiderato"));
                listDataChild.put(listDataHeader.get(cont), dati);
                cont++;
            }

            if(!risposta.isNull("SportAnniPrecedenti")) {
                listDataHeader.add(getResources().getString(R.string.sportPraticatoPassato));
                dati = new ArrayList<String>();
                dati.add(risposta.getString("SportAnniPrecedenti"));
                listDataChild.put(listDataHeader.get(cont), dati);
                cont++;
            }

            // tipologiePasti is required; if the array is missing, getJSONArray throws, and the
            // meal group, the monitoring count and all button listeners are skipped.
            JSONArray jsonArray = risposta.getJSONArray("tipologiePasti");
            String stringaPasti = "";
            // Meal names are joined with newlines and no trailing one, so ["A", "B"] gives "A\nB";
            // an empty array leaves the string empty.
            for(int i = 0; i<jsonArray.length(); i++){
                System.out.println("PASTO: " + jsonArray.getString(i));
                stringaPasti += jsonArray.getString(i);
                if(i<jsonArray.length() - 1){
                    stringaPasti += "\n";
                }
            }
            System.out.println("PASTI: " + stringaPasti);
            // An empty joined string, which comes from an empty array, adds no meal group.
            if(stringaPasti.compareTo("")!=0) {
                listDataHeader.add(getResources().getString(R.string.pastiGiornalieri));
                dati = new ArrayList<String>();
                dati.add(stringaPasti);
                listDataChild.put(listDataHeader.get(cont), dati);
            }

            // getInt also throws on a missing or non-numeric value, which leaves the buttons below
            // without listeners.
            numeroMonitoraggi = risposta.getInt("numeroMonitoraggi");

            Button btnNuovoMonitoraggio = findViewById(R.id.btnNuovoMonitoraggio);
            btnNuovoMonitoraggio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The shared current monitoring is cleared, so the form opens with none
                    // selected.
                    Monitoraggio.monitoraggioCorrente = null;
                    Intent openActivity = new Intent(AtletaActivity.this, NuovoMonitoraggioActivity.class);
                    startActivity(openActivity);
                }
            });

            Button btnMonitoraggi = findViewById(R.id.btnCompilaSchedaFinale);
            btnMonitoraggi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent openActivity = new Intent(AtletaActivity.this, VisualizzaMonitoraggi.class);
                    startActivity(openActivity);
                }
            });

            Button btnModificaAtleta = findViewById(R.id.btnModificaAtleta);
            btnModificaAtleta.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    Intent openActivity = new Intent(AtletaActivity.this, AggiungiAtletaActivity.class);
                    startActivity(openActivity);
                }
            });
        }

        catch(Exception e){
            e.printStackTrace();
        }


        // The adapter is set after the catch, so any groups built before a JSON error are still
        // shown; a new adapter replaces any previous one.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared modified flag is set on return, it is cleared and this screen closes, so
        // the flag is consumed only once.
        if(Libreria.modificato) {
            Libreria.modificato = false;
            finish();
        }
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
