package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists athletes, showing each one's note and code in an atatleta_row layout.
 */
public class ATAtletaAdapter extends ArrayAdapter<ATAtleta> {

    public ATAtletaAdapter(Context context, ArrayList<ATAtleta> atleti) {
        super(context, 0, atleti);
    }


    private class ViewHolder {
        TextView nomeAtleta, codice;
    }

    /**
     * convertView is ignored, so each call inflates a fresh row and the recycled view is never
     * reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ATAtleta atleta = getItem(position);
        // A new row view is inflated on every call
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.atatleta_row, parent, false);
        viewHolder.nomeAtleta = convertView.findViewById(R.id.ATAtletaRowNomeAtleta);
        viewHolder.codice= convertView.findViewById(R.id.ATAtletaRowCodice);

        // The name field shows the athlete's note; there is no separate name field.
        viewHolder.nomeAtleta.setText(atleta.note);
        viewHolder.codice.setText(atleta.codice);

        // Populate the data into the template view using the data object
        // Return the completed view to render on screen
        return convertView;
    }
}
