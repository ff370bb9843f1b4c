/*
 * Renders a list of users, one row per UMUtente, showing the first name and the surname.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AllenatoreAdapter extends ArrayAdapter<UMUtente> {



    private static class ViewHolder {
        TextView nome;
        TextView cognome;
    }

    public AllenatoreAdapter(Context context, ArrayList<UMUtente> allenatori) {
        super(context, 0, allenatori);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UMUtente allenatore = getItem(position);
        // A new row view is inflated every time
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.allenatore_row, parent, false);
        // The holder just groups the two text views for this call; nothing is cached between rows.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nome = convertView.findViewById(R.id.AllenatoreNomeRow);
        viewHolder.cognome = convertView.findViewById(R.id.AllenatoreCognomeRow);
        // Both values go straight to setText, with no formatting or fallback.
        viewHolder.nome.setText(allenatore.nome);
        viewHolder.cognome.setText(allenatore.cognome);

        // Return the completed view to render on screen
        return convertView;
    }
}
