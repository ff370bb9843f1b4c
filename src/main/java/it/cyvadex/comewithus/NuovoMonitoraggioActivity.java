/*
 * Shows a form that creates or edits one athlete monitoring record and sends it to the server with
 * Volley. onResume fetches the discipline and monitoring-type lists once and fills both spinners.
 * When the static Monitoraggio.monitoraggioCorrente holds a record, it also preselects that
 * record's values and shows a delete button. Picking a type makes prepareListData rebuild the list
 * of edit fields for that type, and the order of those fields fixes the indexes that
 * aggiungiRequest and changeValue later read through listAdapter.getValues. Save posts the user,
 * athlete, spinner choices and type fields; any reply but "0" closes the screen, as a successful
 * delete does.
 */
package it.cyvadex.comewithus;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mobsandgeeks.saripaar.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ExpandableOnChangeInterface so that the field adapter built for a new record can be
 * handed this activity, whose changeValue refreshes the BMI label.
 */
public class NuovoMonitoraggioActivity extends AppCompatActivity implements ExpandableOnChangeInterface{

    /**
     * Parsed from the setup reply in spinner order, so a spinner position indexes straight into
     * this list. It stays null until that reply is parsed, and onResume uses that to decide
     * whether to fetch it.
     */
    ArrayList<Disciplina> disciplina_list;
    /**
     * Same order as the type spinner; each entry's idMonitoraggioTipo is the number that
     * prepareListData and aggiungiRequest switch on.
     */
    ArrayList<MonitoraggioTipo> monitoraggio_tipo_list;

    Spinner spinnerDiscipline;
    Spinner spinnerMonitoraggioTipo;

    /**
     * Created for each screen instance in onCreate and stopped in onDestroy; carries the setup,
     * save and delete requests.
     */
    RequestQueue MyRequestQueue;
    boolean richiestaEffettuata;

    Validator validator;

    ExpandableListView expandableNuovoMonitoraggio;
    ExpandableListAdapterEdit listAdapter;
    /**
     * One header text per edit field; a header's position is the index later passed to
     * listAdapter.getValues.
     */
    List<String> listDataHeader;
    HashMap<String, ArrayList<Categoria>> listDataChild;
    ArrayList<ExpandableType> listType;
    Switch mancino;
    TextView BMI;

    /**
     * Type whose fields are currently built. The value 0 means none yet, so the first
     * prepareListData(1) call is not skipped by its guard.
     */
    int idTipologiaMonitoraggioScelta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuovo_monitoraggio);
        MyRequestQueue = Volley.newRequestQueue(this);

        spinnerDiscipline = findViewById(R.id.spinnerDisciplinaNuovoM);
        spinnerMonitoraggioTipo = findViewById(R.id.spinnerTipologiaMonitoraggio);
        expandableNuovoMonitoraggio = findViewById(R.id.expandableNuovoMonitoraggio);
        idTipologiaMonitoraggioScelta = 0;
        mancino = findViewById(R.id.switchMancinoNuovoM);
        BMI = findViewById(R.id.textViewBMI);

        Button btSalva = findViewById(R.id.btnSalvaSchedaFinale);

        btSalva.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This flag lets a tap start only one save. It is cleared in onResume, when the
                // server answers "0" and on a network error, so the corrected form can be sent
                // again.
                if (richiestaEffettuata == true) {
                    System.out.println("RICHIESTA GIà EFFETTUATA");
                } else {
                    richiestaEffettuata = true;
                    aggiungiRequest();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs until the spinner lists have arrived; once they have, coming back to the
        // foreground keeps the user's unsaved choices.
        if (disciplina_list == null) {
            setupRequest();
        }
        richiestaEffettuata = false;
    }

    /**
     * Posts the form to schedaMonitoraggio. Volley calls getParams when it builds the body, so the
     * spinner positions and field texts are read then, not at tap time. Any reply other than "0"
     * is taken as success and closes the screen.
     */
    public void aggiungiRequest() {

        String url = Libreria.getUrl("mobile_auth", "schedaMonitoraggio");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta nuovo monitoraggio: " + response);
                if (!response.equals("0")) {
                    try {
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    richiestaEffettuata = false;
                    Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                richiestaEffettuata = false;
                Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                System.out.println("INIZIO RICHIESTA NUOVO MONITORAGGIO");
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                params.put("lang", Libreria.currentLang);
                // idMonitoraggio is sent only when an existing record is being edited; a new
                // record goes out without it.
                if (Monitoraggio.monitoraggioCorrente != null) {
                    params.put("idMonitoraggio",Integer.toString(Monitoraggio.monitoraggioCorrente.idMonitoraggio));
                    System.out.println("VALORE MODIFICATO ID:"+Integer.toString(Monitoraggio.monitoraggioCorrente.idMonitoraggio));
                }

                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());

                // Today's device date with zero-padded month and day, so month 3 and day 9 end the
                // string with "-03-09".
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c.getTime());

                params.put("DataRilevamento",formattedDate);
                // The spinner position indexes the parallel list built in setupRequest, and the id
                // is sent rather than the shown name.
                params.put("idDisciplina", Integer.toString(disciplina_list.get(spinnerDiscipline.getSelectedItemPosition()).idDisciplina));
                params.put("idATAtleta", Integer.toString(ATAtleta.atletaCorrente.idATAtleta));
                params.put("idATSchedaMonitoraggioTipo",Integer.toString(monitoraggio_tipo_list.get(spinnerMonitoraggioTipo.getSelectedItemPosition()).idMonitoraggioTipo));

                // Picks the fields by the type last built in prepareListData; a value outside 1 to
                // 4 adds no type fields at all.
                switch(idTipologiaMonitoraggioScelta)
                {
                    case 1: //RILEVAMENTO CARICO ALLENAMENTO
                        try {
                            System.out.println("STAMPEEEE");
                            System.out.println(Integer.toString(Integer.parseInt(listAdapter.getValues(0))));
                            System.out.println(Integer.toString(Integer.parseInt(listAdapter.getValues(1))));
                            System.out.println(Integer.toString(Integer.parseInt(listAdapter.getValues(2))));
                            // parseInt followed by toString normalizes the text, so "007" is sent
                            // as "7". Text that is not a plain integer, such as "3.5" or " 3",
                            // throws and ends in the catch below.
                            params.put("AllenamentiSettimanali", Integer.toString(Integer.parseInt(listAdapter.getValues(0))));
                            params.put("AllenamentiSettimanaliOre",Integer.toString(Integer.parseInt(listAdapter.getValues(1))));
                            params.put("NumeroPartiteGare",Integer.toString(Integer.parseInt(listAdapter.getValues(2))));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // On a parse failure the whole map is dropped and null is returned, so
                            // Volley builds no form body for this attempt.
                            return null;
                        }

                        break;

                    case 2: //RILEVAMENTO ANTROPOMETRICO
                        try {
                            // Index 1 is height and index 0 is weight, following the header order
                            // Peso then Altezza set in prepareListData case 2.
                            double altezza = Double.parseDouble(listAdapter.getValues(1));
                            double peso = Double.parseDouble(listAdapter.getValues(0));

                            params.put("Peso", Double.toString(peso));
                            params.put("Altezza", Double.toString(altezza));
                            // Same formula as changeValue: a weight of 70 and a height of 1.75
                            // give 70 / 3.0625, about 22.86.
                            params.put("BMI",Double.toString(peso / (altezza*altezza)));

                            // The switch state is sent as "1" or "0".
                            if (mancino.isChecked()) {
                                params.put("Mancino", "1");
                            }
                            else {
                                params.put("Mancino","0");
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            return null;
                        }
                        break;

                    case 3: //RILEVAMENTO ATHLETIC PROFILE
                        try {

                            System.out.println("VALORE MODIFICATO :"+listAdapter.getValues(0));
                            System.out.println("VALORE MODIFICATO :"+listAdapter.getValues(1));
                            System.out.println("VALORE MODIFICATO :"+listAdapter.getValues(2));

                            // Only whole numbers pass here, so "12.5" aborts the parameters.
                            // Lancio takes the third field, whose header is the Vortex string.
                            params.put("Corsa",Integer.toString(Integer.parseInt(listAdapter.getValues(0))));
                            params.put("SaltoInLungo", Integer.toString(Integer.parseInt(listAdapter.getValues(1))));
                            params.put("Lancio",Integer.toString(Integer.parseInt(listAdapter.getValues(2))));
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            return null;
                        }
                        break;

                    case 4: //RILEVAMENTO TEST
                        try {
                            // The first three test fields are sent exactly as typed; only the
                            // rating is parsed, so "7" goes out as "7.0" and non-numeric text
                            // aborts the parameters.
                            params.put("Denominazione",listAdapter.getValues(0));
                            params.put("Descrizione",listAdapter.getValues(1));
                            params.put("Unita",listAdapter.getValues(2));
                            params.put("Valutazione",Double.toString(Double.parseDouble(listAdapter.getValues(3))));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            return null;
                        }
                        break;
                }
                return params;
            }

        };
        // Adding to the queue starts the request asynchronously; the listeners above run later on
        // the main thread.
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Fetches the discipline and monitoring-type lists for the current athlete from
     * setupNuovaSquadra and builds the screen from them: both spinners, the preselection and
     * delete button for an edited record, the first field list and the type listener. A reply of
     * "0" or a network error shows the error dialog; an exception while parsing is only printed.
     */
    public void setupRequest() {
        String url = Libreria.getUrl("mobile_auth", "setupNuovaSquadra");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta atleta scheda ingresso: " + response);
                // Only the exact text "0" counts as failure; any other reply is parsed as JSON.
                if (!response.equals("0")){
                    try {
                        JSONObject data = new JSONObject(response);

                        // Both arrays are required; a missing key throws JSONException before any
                        // spinner is filled.
                        JSONArray array = data.getJSONArray("disciplina_list");
                        disciplina_list = new ArrayList<>(10);
                        ArrayList<String> Disciplinespinner = new ArrayList<String>(10);

                        JSONArray array2 = data.getJSONArray("monitoraggio_tipo_list");
                        monitoraggio_tipo_list = new ArrayList<>(10);
                        ArrayList<String> Monitoraggio_tipiSpinner = new ArrayList<String>(10);

                        for (int i=0; i<array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            Disciplina disciplina_aux = new Disciplina(temp);
                            disciplina_list.add(disciplina_aux);
                            System.out.println(disciplina_aux.nome);
                            Disciplinespinner.add(disciplina_aux.nome);
                        }

                        for (int i=0; i<array2.length(); i++) {
                            JSONObject temp = array2.getJSONObject(i);
                            // MonitoraggioTipo is built from the object's JSON text, while
                            // Disciplina takes the JSONObject itself.
                            MonitoraggioTipo schedaTipo_aux = new MonitoraggioTipo(temp.toString());
                            monitoraggio_tipo_list.add(schedaTipo_aux);
                            System.out.println (schedaTipo_aux.nome);
                            Monitoraggio_tipiSpinner.add(schedaTipo_aux.nome);

                        }

                        // The adapters show names only; because names were added in the same loop
                        // as the objects, spinner positions match the parallel lists.
                        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(NuovoMonitoraggioActivity.this, android.R.layout.simple_spinner_item, Disciplinespinner);
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerDiscipline.setAdapter(adapter1);

                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(NuovoMonitoraggioActivity.this, android.R.layout.simple_spinner_item, Monitoraggio_tipiSpinner);
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerMonitoraggioTipo.setAdapter(adapter2);

                        //SE E' UN MONITORAGGIO GIà ESISTENTE SCELGO ALCUNE OPZIONI
                        if(Monitoraggio.monitoraggioCorrente != null) {
                            Monitoraggio monitoraggioCorrente = Monitoraggio.monitoraggioCorrente;

                            //SCELGO SUBITO LA DISCIPLINA
                            for(int counter=0;counter<disciplina_list.size();counter++) {
                                Disciplina disciplina = disciplina_list.get(counter);
                                if(disciplina.idDisciplina == monitoraggioCorrente.idDisciplina) {
                                    spinnerDiscipline.setSelection(counter);
                                    System.out.println(disciplina.nome);
                                }
                            }

                            //SCELGO SUBITO IL TIPO DI MONITORAGGIO
                            for(int counter=0;counter<monitoraggio_tipo_list.size();counter++) {
                                MonitoraggioTipo monitoraggioTipo = monitoraggio_tipo_list.get(counter);
                                if(monitoraggioTipo.idMonitoraggioTipo == monitoraggioCorrente.idMonitoraggioTipo) {
                                    spinnerMonitoraggioTipo.setSelection(counter);
                                }
                            }

                            // The delete button becomes visible only for an existing record, and
                            // only once the setup reply has arrived.
                            Button btElimina = findViewById(R.id.btnEliminaMonitoraggio);
                            btElimina.setVisibility(View.VISIBLE);
                            btElimina.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the Yes button calls requestElimina; No just closes the
                                    // dialog.
                                    new AlertDialog.Builder(NuovoMonitoraggioActivity.this)
                                            .setTitle(getResources().getString(R.string.Conferma))
                                            .setMessage(getResources().getString(R.string.ConfermaElimina))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    requestElimina();
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                }
                            });
                        }

                        // Builds the type 1 fields first, since no type has been built yet.
                        prepareListData(1);

                        // Registered after the first build. Each selection the spinner reports
                        // passes that type's id on, and reporting the type already built returns
                        // early in prepareListData, so typed values survive.
                        spinnerMonitoraggioTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                prepareListData(monitoraggio_tipo_list.get(position).idMonitoraggioTipo);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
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

    /**
     * Rebuilds the edit fields for a monitoring type id from 1 to 4, prefilling them from the
     * current record when there is one and toggling the left-handed switch and BMI label. The
     * header order it creates fixes the index each value has in listAdapter.getValues. An id
     * outside 1 to 4 builds an empty list and leaves the switch and label as they were.
     */
    private void prepareListData(int idAttuale) {

        //NON FACCIO NULLA SE LA TIPOLOGIA NON CAMBIA
        if (idAttuale==idTipologiaMonitoraggioScelta)
        {
            return;
        }
        else
        {
            idTipologiaMonitoraggioScelta = idAttuale;
        }

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listType = new ArrayList<>();

        // Passed to the adapter only when editing; the largest case fills four slots, and every
        // slot left unset stays null.
        String oldValues[] = new String[5];

        switch(idTipologiaMonitoraggioScelta)
        {
            case 1: //RILEVAMENTO CARICO ALLENAMENTO

                // Prefills the three training-load texts from the stored integers.
                if (Monitoraggio.monitoraggioCorrente != null) {
                    Monitoraggio monitoraggioCorrente = Monitoraggio.monitoraggioCorrente;

                    //SCELGO SUBITO I TESTI
                    oldValues[0] = Integer.toString(monitoraggioCorrente.allenamentiSettimanali);
                    oldValues[1] = Integer.toString(monitoraggioCorrente.oreAllenamentoSettimanali);
                    oldValues[2] = Integer.toString(monitoraggioCorrente.numeroPartite);
                }

                listDataHeader.add(getResources().getString(R.string.allenamentiSettimanali));
                listType.add(ExpandableType.EDIT);
                listDataHeader.add(getResources().getString(R.string.oreallenamentosettimanali));
                listDataChild.put(listDataHeader.get(0), null);
                listType.add(ExpandableType.EDIT);
                listDataHeader.add(getResources().getString(R.string.numerogare));
                listDataChild.put(listDataHeader.get(1), null);
                listType.add(ExpandableType.EDIT);

                // INVISIBLE keeps the switch and label's space in the layout, so the form does not
                // shift when types change.
                mancino.setVisibility(View.INVISIBLE);
                BMI.setVisibility(View.INVISIBLE);

                break;

            case 2: //RILEVAMENTO ANTROPOMETRICO

                // Only the anthropometric type shows the left-handed switch and the BMI label.
                mancino.setVisibility(View.VISIBLE);
                BMI.setVisibility(View.VISIBLE);

                if(Monitoraggio.monitoraggioCorrente != null)
                {
                    Monitoraggio monitoraggioCorrente = Monitoraggio.monitoraggioCorrente;

                    //SCELGO SUBITO I TESTI
                    oldValues[0] = Double.toString(monitoraggioCorrente.peso);
                    oldValues[1] = Double.toString(monitoraggioCorrente.altezza);

                    // This only ever checks the switch; a stored value other than 1 leaves it as
                    // it was.
                    if (monitoraggioCorrente.mancino == 1) {
                        mancino.setChecked(true);
                    }
                }

                listDataHeader.add(getResources().getString(R.string.Peso));
                listDataChild.put(listDataHeader.get(0), null);
                listType.add(ExpandableType.EDIT);
                listDataHeader.add(getResources().getString(R.string.Altezza));
                listDataChild.put(listDataHeader.get(1), null);
                listType.add(ExpandableType.EDIT);

                break;

            case 3: //RILEVAMENTO ATHLETIC PROFILE

                if(Monitoraggio.monitoraggioCorrente != null)
                {
                    Monitoraggio monitoraggioCorrente = Monitoraggio.monitoraggioCorrente;

                    //SCELGO SUBITO I TESTI
                    oldValues[0] = Integer.toString((int)monitoraggioCorrente.corsa);
                    oldValues[1] = Integer.toString((int)monitoraggioCorrente.saltoInLungo);
                    oldValues[2] = Integer.toString((int)monitoraggioCorrente.vortex);
                }
                listDataHeader.add(getResources().getString(R.string.Corsa));
                listDataChild.put(listDataHeader.get(0), null);
                listType.add(ExpandableType.EDIT);
                listDataHeader.add(getResources().getString(R.string.Salto));
                listDataChild.put(listDataHeader.get(1), null);
                listType.add(ExpandableType.EDIT);
                listDataHeader.add(getResources().getString(R.string.Vortex));
                listDataChild.put(listDataHeader.get(2), null);
                listType.add(ExpandableType.EDIT);

                mancino.setVisibility(View.INVISIBLE);
                BMI.setVisibility(View.INVISIBLE);

                break;

            case 4: //RILEVAMENTO TEST

                if(Monitoraggio.monitoraggioCorrente != null) {
                    Monitoraggio monitoraggioCorrente = Monitoraggio.monitoraggioCorrente;
                    // Test fields are prefilled as stored, the rating too (7.5 is shown as "7.5").
                    oldValues[0] = monitoraggioCorrente.denominazione;
                    oldValues[1] = monitoraggioCorrente.descrizione;
                    oldValues[2] = monitoraggioCorrente.unita;
                    oldValues[3] = Double.toString(monitoraggioCorrente.valore);
                }

                listDataHeader.add(getResources().getString(R.string.TipoDiTest));
                listDataChild.put(listDataHeader.get(0), null);
                listType.add(ExpandableType.EDIT);

                listDataHeader.add(getResources().getString(R.string.DescrizioneTest));
                listDataChild.put(listDataHeader.get(1), null);
                listType.add(ExpandableType.EDIT);

                listDataHeader.add(getResources().getString(R.string.UnitaMisura));
                listDataChild.put(listDataHeader.get(2), null);
                listType.add(ExpandableType.EDIT);

                listDataHeader.add(getResources().getString(R.string.Valutazione));
                listDataChild.put(listDataHeader.get(3), null);
                listType.add(ExpandableType.EDIT);

                mancino.setVisibility(View.INVISIBLE);
                BMI.setVisibility(View.INVISIBLE);

                break;
        }

        // Lets the edit fields inside the rows take focus before the list itself does.
        expandableNuovoMonitoraggio.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        //CREO L'ADAPTER
        if (Monitoraggio.monitoraggioCorrente != null) {
            try {
                System.out.println("COSTRUTTORE GIUSTO");
                listAdapter = new ExpandableListAdapterEdit(this, listDataHeader, listDataChild, oldValues);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else {
            listAdapter = new ExpandableListAdapterEdit(this, listDataHeader, listDataChild, listType, this);
        }

        expandableNuovoMonitoraggio.setAdapter(listAdapter);

        // For an edited anthropometric record the BMI label is filled right away from the
        // prefilled weight and height.
        if(Monitoraggio.monitoraggioCorrente != null)
            if(idTipologiaMonitoraggioScelta == 2)
                changeValue();
    }

    /**
     * Recomputes the BMI label from the weight field (index 0) and the height field (index 1), and
     * does so only while the anthropometric type is built. Text that does not parse, or a zero
     * weight or height, clears the label and its color. Otherwise the value falls into the first
     * band whose lower bound it reaches, checked from the top down.
     */
    @Override
    public void changeValue() {

        if (idTipologiaMonitoraggioScelta == 2) {
                System.out.println("SCELTA: "+idTipologiaMonitoraggioScelta);

                double altezza;
                double peso;
                try {
                    altezza = Double.parseDouble(listAdapter.getValues(1));
                    peso = Double.parseDouble(listAdapter.getValues(0));
                } catch (NumberFormatException ex) {
                    BMI.setBackgroundColor(Color.TRANSPARENT);
                    BMI.setText("");
                    return;
                }
                // Double division by zero yields Infinity or NaN instead of throwing; the zero
                // check below then decides what is shown.
                double BMIvalue = peso / (altezza * altezza);

                if (altezza == 0 || peso == 0) {
                    BMI.setBackgroundColor(Color.TRANSPARENT);
                    BMI.setText("");
                } else {

                    String BMIdescr;
                    // Lower bounds are inclusive, so exactly 25.0 is Sovrappeso and 18.5 is
                    // Normopeso. A value of 22.86, from 70 and 1.75, lands in the green Normopeso
                    // band.
                    if (BMIvalue >= 40) {
                        //Obese Class III (Severe/Morbid Obesity)
                        BMI.setBackgroundColor(Color.RED);
                        BMIdescr = getResources().getString(R.string.ObesoClasse3);
                    } else if (BMIvalue >= 35) {
                        //Obese Class II (Moderate Obesity)
                        BMI.setBackgroundColor(Color.rgb(236, 95, 0));
                        BMIdescr = getResources().getString(R.string.ObesoClasse2);
                    } else if (BMIvalue >= 30) {
                        //Obese Class I (Obesity)
                        BMI.setBackgroundColor(Color.rgb(238, 173, 50));
                        BMIdescr = getResources().getString(R.string.ObesoClasse1);
                    } else if (BMIvalue >= 25) {
                        //Overweight
                        BMI.setBackgroundColor(Color.rgb(241, 225, 65));
                        BMIdescr = getResources().getString(R.string.Sovrappeso);
                    } else if (BMIvalue >= 18.5) {
                        //Normopeso
                        BMI.setBackgroundColor(Color.rgb(49, 178, 21));
                        BMIdescr = getResources().getString(R.string.Normopeso);
                    } else if (BMIvalue >= 16) {
                        //Sottopeso
                        BMI.setBackgroundColor(Color.rgb(3, 210, 121));
                        BMIdescr = getResources().getString(R.string.Sottopeso);
                    } else {
                        //Magrezza Grave
                        BMI.setBackgroundColor(Color.rgb(55, 161, 225));
                        BMIdescr = getResources().getString(R.string.GraveMagrezza);
                    }

                    // %4.2f rounds to two decimals in the device's default locale, so an Italian
                    // locale shows a decimal comma. The HTML entity for a superscript two passes
                    // through Libreria.decodeHtml before it is displayed.
                    BMI.setText(Libreria.decodeHtml(String.format("BMI: %4.2f Kg/m&sup2; (" + BMIdescr + ")", BMIvalue)));
                }
        }
    }

    //ELIMINO IL MONITORAGGIO CORRENTE
    public void requestElimina() {

        // Posts the current record's id to eliminaMonitoraggio. Any reply but "0" clears the
        // static current record and closes the screen, while "0" or a network error shows the
        // error dialog and keeps the screen open. It is reached only from the delete button, which
        // is shown only while editing.
        String url = Libreria.getUrl("mobile_auth", "eliminaMonitoraggio");
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Risposta aggiunta squadra: " + response);
                if (!response.equals("0")) {

                    // SO GIA' CHE IL MONITORAGGIO CORRENTE NON è NULLO
                    Monitoraggio.monitoraggioCorrente = null;
                    finish();

                } else {
                    Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Libreria.showDialog(NuovoMonitoraggioActivity.this, R.string.ErroreRichiesta);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idUMUtente", Integer.toString(UMUtente.utenteLoggato.idUMUtente));
                params.put("token", UMUtente.utenteLoggato.token);
                // Read when Volley builds the body, so monitoraggioCorrente must still be set at
                // that moment.
                params.put("idMonitoraggio",Integer.toString(Monitoraggio.monitoraggioCorrente.idMonitoraggio));
                return params;
            }

        };
        MyRequestQueue.add(MyStringRequest);
    }

    /** The queue's threads live as long as this screen. */
    @Override
    protected void onDestroy() {
        // stop ends the queue's dispatcher threads, so a request still waiting in this queue is
        // not sent once the screen is destroyed.
        MyRequestQueue.stop();
        super.onDestroy();
    }
}
