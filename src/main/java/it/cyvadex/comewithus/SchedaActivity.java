/*
 * Shows the game card held in SchedaGioco.schedaCorrente as a title, an optional video button and
 * an expandable list whose groups come only from the card's non-empty parts. prepareListData fills
 * three parallel structures: header texts, child rows keyed by header text, and one ExpandableType
 * per header. These are then handed together to ExpandableListAdapter. An edit button appears only
 * for the card's owner, and opening the screen also posts the card id to the apriScheda endpoint.
 * When Libreria.modificato is set on resume, the screen closes itself.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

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

public class SchedaActivity extends AppCompatActivity {

    TextView txtTitolo;
    Button btnVideo;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Group header texts in display order; listDataChild uses these same strings as keys, and
     * listType holds one entry per header at the same position.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ArrayList<ExpandableType> listType;

    RequestQueue MyRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheda);

        expListView = findViewById(R.id.SchedaListView);

        // Must run before the adapter is built at the end of onCreate, because it creates the
        // lists the adapter receives, and after setContentView, because it looks up the edit
        // button.
        prepareListData();

        txtTitolo = findViewById(R.id.SchedaTitolo);
        txtTitolo.setText(SchedaGioco.schedaCorrente.nome);

        System.out.println("VIDEO: " + SchedaGioco.schedaCorrente.video);

        // The video button keeps its layout state unless the card has a non-empty video value,
        // which is appended to a YouTube watch address and opened with ACTION_VIEW so the system
        // picks the app.
        if(SchedaGioco.schedaCorrente.video.compareTo("") != 0) {
            btnVideo = findViewById(R.id.btnVideoScheda);
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=" + SchedaGioco.schedaCorrente.video));
                    startActivity(intent);
                }
            });
        }

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, listType);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        // The queue must exist before requestApriScheda runs, because that method adds its request
        // to it.
        MyRequestQueue = Volley.newRequestQueue(this);
        requestApriScheda();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before finishing, so a single set triggers a single close.
        if(Libreria.modificato == true) {
            Libreria.modificato = false;
            finish();
        }
    }

    private void prepareListData() {
        SchedaGioco scheda =  SchedaGioco.schedaCorrente;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        listType = new ArrayList<ExpandableType>();

        // Position of the next header. Each block adds its header and then keys its child list by
        // listDataHeader.get(index), which is the header just added. With no categories but
        // Tecnica set, the main-activity header gets index 0.
        int index = 0;

        // categorie is empty when the card has no categories or its parsing stopped earlier.
        if(scheda.categorie.size() > 0) {
            // Adding child data
            listDataHeader.add(getResources().getString(R.string.Categorie));
            listType.add(ExpandableType.TEXT);
            List<String> categorie = new ArrayList<String>();
            // The group holds one decoded row per category, in the order the card lists them.
            for (String s: scheda.categorie) {
                categorie.add(Libreria.decodeHtml(s));
            }

            listDataChild.put(listDataHeader.get(index++), categorie);
        }

        // The two flags are merged into one row. With both at 1 the row is the Tecnica text, a
        // space, then the Tattica text; with only Tecnica at 1 the row keeps a trailing space.
        if(scheda.tecnica == 1 || scheda.tattica == 1) {
            // Adding child data
            String attivita = "";

            if(scheda.tecnica == 1)
                attivita += getResources().getString(R.string.Tecnica) + " ";

            if(scheda.tattica == 1)
                attivita += getResources().getString(R.string.Tattica);

            listDataHeader.add(getResources().getString(R.string.AttivitaPrincipale));
            List<String> tmp = new ArrayList<String>();
            tmp.add(attivita);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        // Same merging as the main-activity group, using the Preatletica and Complementare flags
        // under the support-activity header.
        if(scheda.Preatletica == 1 || scheda.Complementare == 1) {
            // Adding child data
            String attivita = "";

            if(scheda.Preatletica == 1)
                attivita += getResources().getString(R.string.Preatletica) + " ";

            if(scheda.Complementare == 1)
                attivita += getResources().getString(R.string.Complementare);

            listDataHeader.add(getResources().getString(R.string.AttivitaSupporto));
            List<String> tmp = new ArrayList<String>();
            tmp.add(attivita);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);

        }

        // Each text section gets its own one-row group only when non-empty. The groups appear in
        // this fixed order: description, space, rules, material, observations, notes.
        if(scheda.descrizione.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Descrizione));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.descrizione);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        if(scheda.spazio.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Spazio));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.spazio);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        if(scheda.regole.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Regole));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.regole);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        if(scheda.materiale.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Materiale));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.materiale);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        if(scheda.osservazioni.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Osservazioni));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.osservazioni);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        if(scheda.note.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Note));
            List<String> tmp = new ArrayList<String>();
            tmp.add(scheda.note);

            listDataChild.put(listDataHeader.get(index++), tmp);
            listType.add(ExpandableType.TEXT);
        }

        // One IMAGE group collects the image values that are neither null nor empty, in the order
        // 1, 2, 3. With only immagine2 and immagine3 set, it holds two rows with immagine2 first;
        // with none set, the group is skipped.
        if ((scheda.immagine1 != null && scheda.immagine1.compareTo("") != 0) ||
                (scheda.immagine2 != null && scheda.immagine2.compareTo("") != 0) ||
                (scheda.immagine3 != null && scheda.immagine3.compareTo("") != 0)) {

            listDataHeader.add(getResources().getString(R.string.Immagini));
            List<String> tmp = new ArrayList<String>();

            if (scheda.immagine1 != null && scheda.immagine1.compareTo("") != 0)
                tmp.add(scheda.immagine1);

            if (scheda.immagine2 != null && scheda.immagine2.compareTo("") != 0)
                tmp.add(scheda.immagine2);

            if (scheda.immagine3 != null && scheda.immagine3.compareTo("") != 0)
                tmp.add(scheda.immagine3);

            listDataChild.put(listDataHeader.get(index), tmp);
            listType.add(ExpandableType.IMAGE);
        }

        System.out.println("ID UTENTE: " + scheda.idUMUtente);
        // The edit button is shown only when the card's owner id equals the logged-in user's id;
        // cards parsed without an owner carry 0.
        if(scheda.idUMUtente == UMUtente.utenteLoggato.idUMUtente) {
            Button btnModifica = findViewById(R.id.btnModificaScheda);
            btnModifica.setVisibility(View.VISIBLE);
            btnModifica.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No extra is put in the intent; the edit screen opens while schedaCorrente
                    // still points to this card.
                    Intent unIntent = new Intent(SchedaActivity.this, AggiungiSchedaActivity.class);
                    SchedaActivity.this.startActivity(unIntent);
                }
            });
        }

    }

    /**
     * Posts the logged-in user's id and token with the current card's id. A successful response is
     * only printed, and a network or server error shows the generic request-error dialog.
     */
    public void requestApriScheda() {
        String URL = Libreria.getUrl("mobile_auth", "apriScheda");
        StringRequest myReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta aggiunta squadra: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(SchedaActivity.this, R.string.ErroreRichiesta);
            }
        }) {
            // Volley calls this when it builds the POST body, so the static values are read then,
            // not when the request is queued.
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("idSGSchedaGioco", Integer.toString(SchedaGioco.schedaCorrente.idSGSchedaGioco));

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
