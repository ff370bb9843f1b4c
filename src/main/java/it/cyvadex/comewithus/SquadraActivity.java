/*
 * Shows the current team (SQSquadra.squadraCorrente) as an expandable list of headings, each with
 * one child value, and wires buttons that open the athletes, training, final-sheet and edit
 * screens. onCreate fills the headers and children in prepareListData before handing both to
 * ExpandableListAdapter, so the adapter receives finished collections. Whether the team's final
 * sheet is filled in decides which buttons are shown. onResume closes the screen once
 * Libreria.modificato is set, clearing the flag first.
 */
package it.cyvadex.comewithus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquadraActivity extends AppCompatActivity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Heading texts in display order; each is also the key into listDataChild, so two headings
     * with the same text would end up sharing one child entry.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squadra);
        expListView = findViewById(R.id.expandableListView);
        prepareListData();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);
    }


    private void prepareListData() {
        // Captured once in a final local so that the click listeners below refer to this same team
        // even if squadraCorrente is changed later.
        final SQSquadra squadra = SQSquadra.squadraCorrente;
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding child data
        listDataHeader.add(getResources().getString(R.string.nomeSquadra));
        List<String> item = new ArrayList<String>();
        item.add(squadra.nomeSquadra);
        listDataChild.put(listDataHeader.get(0), item); // Header, Child data

        listDataHeader.add(getResources().getString(R.string.NomeSocieta));
        item = new ArrayList<String>();
        item.add(squadra.nomeSocieta);
        listDataChild.put(listDataHeader.get(1), item); // Header, Child data

        listDataHeader.add(getResources().getString(R.string.disciplina));
        item = new ArrayList<String>();
        item.add(squadra.disciplina);
        listDataChild.put(listDataHeader.get(2), item); // Header, Child data




        listDataHeader.add(getResources().getString(R.string.fasceeta));
        item = new ArrayList<String>();
        item.add(squadra.fasceEta);
        listDataChild.put(listDataHeader.get(3), item); // Header, Child data

        listDataHeader.add(getResources().getString(R.string.nazione));
        item = new ArrayList<String>();
        item.add(squadra.nazione);
        listDataChild.put(listDataHeader.get(4), item); // Header, Child data

        // Index of the next optional heading, since the five fixed headings fill positions 0 to 4.
        // With comune null and note set, the note heading lands at position 5; with both set,
        // comune takes 5 and note takes 6.
        int counta = 5;

        if (squadra.comune != null)
        {
            listDataHeader.add(getResources().getString(R.string.comune));
            item = new ArrayList<String>();
            item.add(squadra.comune);
            listDataChild.put(listDataHeader.get(counta++), item); // Header, Child data
        }

        if (squadra.note!=null)
        {
            listDataHeader.add(getResources().getString(R.string.note));
            item = new ArrayList<String>();
            item.add(squadra.note);
            listDataChild.put(listDataHeader.get(counta++), item); // Header, Child data
        }

        Button btnAtleti = findViewById(R.id.btnAtletiSquadra);
        btnAtleti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent intent = new Intent(SquadraActivity.this, AtletiActivity.class);
                SquadraActivity.this.startActivity(intent);
            }
        });

        final Button allenamenti = findViewById(R.id.btnApriAllenamenti);
        final Button compilafinale = findViewById(R.id.btnCompilaSchedaFinale);

        Button modificaButton = findViewById(R.id.btnModificaSquadra);
        modificaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the team shown here back into the shared slot, so the edit screen opens
                // with squadraCorrente pointing at it even if another screen changed it meanwhile.
                SQSquadra.squadraCorrente = squadra;
                Intent intent = new Intent(SquadraActivity.this, AggiungiSquadraActivity.class);
                SquadraActivity.this.startActivity(intent);
            }
        });

        // A positive schedaFinaleCompilata hides the athletes, training and final-sheet buttons;
        // INVISIBLE keeps their space in the layout. The training and final-sheet listeners are
        // attached only in the else branch, so those buttons get no handler when the sheet is
        // filled in.
        if (squadra.schedaFinaleCompilata > 0)
        {
            btnAtleti.setVisibility(View.INVISIBLE);
            allenamenti.setVisibility(View.INVISIBLE);
            compilafinale.setVisibility(View.INVISIBLE);
        }
        else
        {
            btnAtleti.setVisibility(View.VISIBLE);
            allenamenti.setVisibility(View.VISIBLE);
            compilafinale.setVisibility(View.VISIBLE);

            compilafinale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SquadraActivity.this, CompilaSchedaFinale.class);
                    SquadraActivity.this.startActivity(intent);
                }
            });

            allenamenti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SquadraActivity.this, AllenamentiActivity.class);
                    SquadraActivity.this.startActivity(intent);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared as it is read, so the screen closes on the first resume after it is
        // set and a later resume does not close it again.
        if (Libreria.modificato) {
            Libreria.modificato = false;
            finish();
        }
    }
}
