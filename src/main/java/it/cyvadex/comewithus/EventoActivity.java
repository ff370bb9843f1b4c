/*
 * Shows the event stored in Evento.eventoCorrente as a title plus an expandable list.
 * prepareListData builds three parallel structures that ExpandableListAdapter consumes: header
 * strings, a map from each header to its one-line child list, and a type per header telling text
 * from image. prepareListData must run before the adapter is built, and the caller must set
 * eventoCorrente first.
 */
package it.cyvadex.comewithus;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventoActivity extends AppCompatActivity {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ArrayList<ExpandableType> listType;

    TextView txtTitolo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);

        expListView = findViewById(R.id.EventoListView);

        prepareListData();

        txtTitolo = findViewById(R.id.EventoTitolo);
        txtTitolo.setText(Evento.eventoCorrente.Titolo);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, listType);

        expListView.setAdapter(listAdapter);
    }

    private void prepareListData() {
        Evento evento = Evento.eventoCorrente;
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listType = new ArrayList<>();

        // Adding child data

        int i = 0;

        // The counter i always equals the number of headers added so far. So
        // listDataHeader.get(i++) fetches the header just appended, and each listType entry lines
        // up with its header by index.
        if (evento.Categorie != null) {
            listDataHeader.add(getResources().getString(R.string.Categorie));
            listType.add(ExpandableType.TEXT);

            List<String> tmpList = new ArrayList<>();
            tmpList.add(evento.Categorie);
            listDataChild.put(listDataHeader.get(i++), tmpList); // Header, Child data

        }

        // The start date is added unconditionally, while the other entries appear only when
        // present. For example, with Categorie null, DataFine and Testo set, and Immagine "",
        // there are three headers (DataInizio, DataFine, Descrizione), all TEXT, and i ends at 3.
        listDataHeader.add(getResources().getString(R.string.DataInizio));
        List<String> tmpList = new ArrayList<>();
        tmpList.add(evento.DataInizio);
        listDataChild.put(listDataHeader.get(i++), tmpList); // Header, Child data
        listType.add(ExpandableType.TEXT);

        if (evento.DataFine != null) {
            listDataHeader.add(getResources().getString(R.string.DataFine));
            List<String> tmpList1 = new ArrayList<>();
            tmpList1.add(evento.DataFine);
            listDataChild.put(listDataHeader.get(i++), tmpList1); // Header, Child data

            listType.add(ExpandableType.TEXT);
        }

        if (evento.Testo != null) {
            listDataHeader.add(getResources().getString(R.string.Descrizione));
            List<String> tmpList2 = new ArrayList<>();
            tmpList2.add(evento.Testo);
            listDataChild.put(listDataHeader.get(i++), tmpList2); // Header, Child data

            listType.add(ExpandableType.TEXT);
        }

        // An empty image string is skipped as well, and this is the only entry typed IMAGE.
        if (evento.Immagine != null && evento.Immagine.compareTo("") != 0) {
            listDataHeader.add(getResources().getString(R.string.Immagine));
            List<String> tmpList3 = new ArrayList<>();
            tmpList3.add(evento.Immagine);
            listDataChild.put(listDataHeader.get(i++), tmpList3); // Header, Child data

            listType.add(ExpandableType.IMAGE);
        }
    }

}
