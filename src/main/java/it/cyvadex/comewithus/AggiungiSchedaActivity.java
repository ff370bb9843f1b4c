/*
 * Shows a form for creating or editing a game card. On start it fetches the category list by POST,
 * then builds an expandable list with one switch group of categories and six text groups. When
 * SchedaGioco.schedaCorrente is set, it prefills the title, switches, complexity radio and texts
 * from that card. Saving runs the Saripaar validator first; only on success is the card posted
 * with the form values and the selected category ids, and the screen closes on any reply other
 * than "0". In edit mode a delete button, after a confirm dialog, posts the card id and closes the
 * screen the same way, and all three requests share one Volley queue that is stopped in onDestroy.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own validation listener and as the adapter's change callback; changeValue is empty,
 * so adapter notifications have no effect here.
 */
public class AggiungiSchedaActivity extends AppCompatActivity implements Validator.ValidationListener, ExpandableOnChangeInterface {
    /**
     * Created in onCreate and used by all three requests.
     */
    RequestQueue MyRequestQueue;
    /**
     * The annotation is what the Saripaar validator checks when save is tapped.
     */
    @NotEmpty(messageResId = R.string.campoObbligatorio)
    EditText Titolo;
    Validator validator;
    /**
     * Filled from the category reply; its selezionato flags are read when the save body is built.
     */
    ArrayList<Categoria> categoria_list;
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, ArrayList<Categoria>> listDataChild;
    ArrayList<ExpandableType> listType;
    ExpandableListAdapterEdit listAdapter;
    /**
     * Set while a save request is in flight.
     */
    boolean richiestaEffettuata;
    /**
     * Sends a POST with an empty body. The whole form, including the save button's listener, is
     * set up inside the success callback, so tapping save does nothing until a valid reply
     * arrives.
     */
    public void richiestaCategorie(){
        String url = Libreria.getUrl("mobile","listaCategorie");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String risposta) {
                System.out.println("Risposta categorie: "+risposta);
                // The server signals failure with exactly "0"; any other text is parsed as a JSON
                // array of category objects, each passed to Categoria as its JSON string.
                if(!risposta.equals("0")) {
                    // A new list on each reply, so a later reply replaces the categories rather
                    // than extending them; 10 is only the starting capacity.
                    categoria_list = new ArrayList<>(10);
                    Categoria categoria_item;
                    try {
                        JSONArray array = new JSONArray(risposta);
                        JSONObject jsonObject;

                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            categoria_item = new Categoria(jsonObject.toString());
                            categoria_list.add(categoria_item);
                            System.out.println("NOME CATEGORIA: "+categoria_item.Nome);
                        }

                        // The view must be found before prepareListData runs, because that method
                        // sets its adapter.
                        expListView = findViewById(R.id.expandableListViewAggiungiScheda);
// preparing list data
                        prepareListData();
                        // Edit mode: prefill from the shared current card. A value of 1 turns a
                        // switch on; any other value leaves the switch as the layout sets it.
                        if(SchedaGioco.schedaCorrente!=null) {
                            Titolo.setText(SchedaGioco.schedaCorrente.nome);
                            if(SchedaGioco.schedaCorrente.tecnica==1){
                                ((Switch)findViewById(R.id.switchTecnicaAggiungiScheda)).setChecked(true);
                            }
                            if(SchedaGioco.schedaCorrente.tattica==1){
                                ((Switch)findViewById(R.id.switchTatticaAggiungiScheda)).setChecked(true);
                            }
                            if(SchedaGioco.schedaCorrente.Preatletica==1){
                                ((Switch)findViewById(R.id.switchPreatleticaAggiungiScheda)).setChecked(true);
                            }
                            if(SchedaGioco.schedaCorrente.Complementare==1){
                                ((Switch)findViewById(R.id.switchComplementareAggiungiScheda)).setChecked(true);
                            }
                            RadioButton radioButtonBasa = findViewById(R.id.radioButtonBasa);
                            RadioButton radioButtonMedia = findViewById(R.id.radioButtonMedia);
                            RadioButton radioButtonAlta = findViewById(R.id.radioButtonAlta);
                            // Complexity 1 checks the low button, 2 the medium one, and any other
                            // value, for example 0 or 3, the high one. Save maps back as 1, 2,
                            // else 3, so a card stored with 0 would be saved as 3.
                            switch(SchedaGioco.schedaCorrente.idSGComplessita){
                                case 1:
                                    radioButtonBasa.setChecked(true);
                                    break;
                                case 2:
                                    radioButtonMedia.setChecked(true);
                                    break;
                                default:
                                    radioButtonAlta.setChecked(true);
                            }
                            // Only in edit mode does the delete button become visible and get a
                            // listener; requestElimina reads schedaCorrente, which is non-null on
                            // this path.
                            Button btn = findViewById(R.id.btnEliminaScheda);
                            btn.setVisibility(View.VISIBLE);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletion runs only from the dialog's positive button; the
                                    // negative button has no listener and just closes the dialog.
                                    new AlertDialog.Builder(AggiungiSchedaActivity.this)
                                            .setTitle(getResources().getString(R.string.Conferma))
                                            .setMessage(getResources().getString(R.string.ConfermaElimina))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    requestElimina();
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                }
                            });
                        }
                        // Save only triggers validation; the request itself is sent from
                        // onValidationSucceeded.
                        findViewById(R.id.buttonSalvaNuovaSchedaGioco).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                validator.validate();
                            }
                        });
                        } catch (Exception e) {
                        // A parse or view error is only printed: no dialog is shown and the steps
                        // after the failing one are skipped.
                        e.printStackTrace();
                    }
                }else{      //stampo avviso di errore
                    Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is built only from a reply other than "0"; an error shows the message.
                Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // The category list needs no parameters, so the body is empty.
                Map<String, String> MyData = new HashMap<String, String>();

                return MyData;
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        this.MyRequestQueue.add(stringRequest);
    }

    @Override
    public void onValidationSucceeded() {
        // While a save waits for its answer, a repeated save tap is dropped. A failed save clears
        // the flag, so a retry is possible.
        if(richiestaEffettuata){
            return;
        }
        richiestaEffettuata = true;
        String url = Libreria.getUrl("mobile_auth","nuovaSchedaGioco");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String risposta) {
                System.out.println("Risposta nuovo atleta: "+risposta);
                // Any reply other than "0" counts as success and closes the screen; the flag stays
                // true, so no second save can start meanwhile.
                if(!risposta.equals("0")) {

                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{      //stampo avviso di errore
                    richiestaEffettuata = false;
                    Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                richiestaEffettuata = false;
                Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it builds the request body, so the values are those
                // present at send time, not at the tap.
                Map<String, String> MyData = new HashMap<String, String>();
                String Titol = Titolo.getText().toString();
                // Indexes 1 to 6 must match the header order in prepareListData: 1 description, 2
                // space, 3 rules, 4 material, 5 observations, 6 notes. Group 0 holds the category
                // switches, which are read from categoria_list instead.
                String Descrizione = listAdapter.getValues(1);
                String Spazio = listAdapter.getValues(2);
                String Regole = listAdapter.getValues(3);
                String Materiale = listAdapter.getValues(4);
                String Osservazioni = listAdapter.getValues(5);
                String Note = listAdapter.getValues(6);
                int Tecnica = ((Switch)findViewById(R.id.switchTecnicaAggiungiScheda)).isChecked() ? 1:0;
                int Tattica = ((Switch)findViewById(R.id.switchTatticaAggiungiScheda)).isChecked() ? 1:0;
                int Preatletica = ((Switch)findViewById(R.id.switchPreatleticaAggiungiScheda)).isChecked() ? 1:0;
                int Complementare = ((Switch)findViewById(R.id.switchComplementareAggiungiScheda)).isChecked() ? 1:0;
                RadioButton radioButtonBasa = findViewById(R.id.radioButtonBasa);
                RadioButton radioButtonMedia = findViewById(R.id.radioButtonMedia);
                RadioButton radioButtonAlta = findViewById(R.id.radioButtonAlta);
                // With no radio checked this also gives 3, the same as high.
                int idSGComplessita = radioButtonBasa.isChecked() ? 1: radioButtonMedia.isChecked() ? 2:3;
                // Only in edit mode is the current card's id added to the body.
                // Libreria.modificato is set here, when the body is built, before the reply is
                // known.
                if(SchedaGioco.schedaCorrente!=null){
                    Libreria.modificato=true;
                    MyData.put("idSGSchedaGioco", Integer.toString(SchedaGioco.schedaCorrente.idSGSchedaGioco));
                }
                // utenteLoggato is read without a null check, so a logged-in user must be set
                // before saving.
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                MyData.put("lang", Libreria.currentLang);
                MyData.put("Nome", Titol);
                MyData.put("Descrizione", Descrizione);
                MyData.put("Materiale", Materiale);
                MyData.put("Regole",Regole);
                MyData.put("Osservazioni",Osservazioni);
                MyData.put("Note",Note);
                MyData.put("Spazio", Spazio);
                MyData.put("idSGComplessita", Integer.toString(idSGComplessita));
                MyData.put("Tattica", Integer.toString(Tattica));
                MyData.put("Tecnica", Integer.toString(Tecnica));
                MyData.put("Preatletica", Integer.toString(Preatletica));
                MyData.put("Complementare", Integer.toString(Complementare));
                // z counts only selected categories, so the keys stay contiguous. With ids 4, 7
                // and 9 and only 7 and 9 selected, the body gets categorie['0']=7 and
                // categorie['1']=9.
                int z = 0;
                for(Categoria c: categoria_list)
                {
                    if(c.selezionato){
                        MyData.put("categorie['"+z+"']", Integer.toString(c.idSGCategoria));
                        z++;
                    }
                }
                return MyData;
            }
        };
        this.MyRequestQueue.add(stringRequest);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // Titolo is the only annotated field in this class, so its EditText shows the error
            // inline; the Toast branch covers any view that is not an EditText.
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call.
        setContentView(R.layout.activity_aggiungi_scheda);
        Titolo = findViewById(R.id.TitoloEditTextAggiungiScheda);
        // The queue must exist before richiestaCategorie, which adds to it at once.
        MyRequestQueue = Volley.newRequestQueue(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
        richiestaCategorie();
    }
    /**
     * Needs categoria_list and expListView already set. In edit mode it first marks each category
     * whose id appears in the card's idCategorie; a repeated id just sets the flag again.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, ArrayList<Categoria>>();
        listType = new ArrayList<>();
        int index = 0;
        if(SchedaGioco.schedaCorrente!=null) {
            for(int i:SchedaGioco.schedaCorrente.idCategorie){
                for(Categoria cat:categoria_list){
                    if(cat.idSGCategoria==i)
                        cat.selezionato = true;
                }
            }
        }
        // Seven groups are built in a fixed order. listType runs parallel to the headers, with the
        // category switches at index 0 and six text groups after it. Children are keyed by header
        // text, so two headers with the same string would share one entry.
        listDataHeader.add(getResources().getString(R.string.CapacitaMotorie));
        // The same Categoria objects are handed to the adapter, so any selezionato change made on
        // them through the list is what save reads.
        listDataChild.put(listDataHeader.get(index),categoria_list);
        listType.add(ExpandableType.SWITCH);
        index++;
        listDataHeader.add(getResources().getString(R.string.Descrizione));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        index++;
        listDataHeader.add(getResources().getString(R.string.Spazio));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        index++;
        listDataHeader.add(getResources().getString(R.string.Regole));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        index++;
        listDataHeader.add(getResources().getString(R.string.Materiale));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        index++;
        listDataHeader.add(getResources().getString(R.string.Osservazioni));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        index++;
        listDataHeader.add(getResources().getString(R.string.Note));
        listDataChild.put(listDataHeader.get(index),null);
        listType.add(ExpandableType.EDIT);
        // Slot i is the default text for group i: slot 0 is empty for the switch group, slots 1 to
        // 6 come from the card, and slots 7 to 9 stay null.
        String[] listaDefaultValues = new String[10];
        if(SchedaGioco.schedaCorrente!=null) {
            try{
                listaDefaultValues[0] = "";
                listaDefaultValues[1] = SchedaGioco.schedaCorrente.descrizione;
                listaDefaultValues[2] = SchedaGioco.schedaCorrente.spazio;
                listaDefaultValues[3] = SchedaGioco.schedaCorrente.regole;
                listaDefaultValues[4] = SchedaGioco.schedaCorrente.materiale;
                listaDefaultValues[5] = SchedaGioco.schedaCorrente.osservazioni;
                listaDefaultValues[6] = SchedaGioco.schedaCorrente.note;
            System.out.println("COSTRUTTORE GIUSTO");
            // this is passed both as the context and as the change callback.
            listAdapter = new ExpandableListAdapterEdit(this,listDataHeader, listDataChild, listType,this,listaDefaultValues);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else
            listAdapter = new ExpandableListAdapterEdit(this,listDataHeader, listDataChild, listType,this);
        expListView.setAdapter(listAdapter);
    }
    /**
     * Called only from the delete confirmation, which exists only in edit mode.
     * Libreria.modificato is set only after a reply other than "0".
     */
    public void requestElimina(){
        String url = Libreria.getUrl("mobile_auth","eliminaSchedaGioco");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String risposta) {
                System.out.println("Risposta aggiunta squadra: "+risposta);
                if(!risposta.equals("0")) {
                    Libreria.modificato = true;
                    finish();
                }else{      //stampo avviso di errore
                    Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(AggiungiSchedaActivity.this,R.string.ErroreRichiesta);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                MyData.put("token", UMUtente.utenteLoggato.token);
                // schedaCorrente is read without a null check; the delete path is wired only when
                // it is set.
                MyData.put("idSGSchedaGioco", Integer.toString(SchedaGioco.schedaCorrente.idSGSchedaGioco));

                return MyData;
            }
        };
        this.MyRequestQueue.add(stringRequest);
    }

    @Override
    public void changeValue() {

    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads that Volley.newRequestQueue started in onCreate.
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
