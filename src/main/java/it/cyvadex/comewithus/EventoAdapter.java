package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per event, showing the title and the start and end dates.
 */
public class EventoAdapter extends ArrayAdapter<Evento> {

    public EventoAdapter(Context context, ArrayList<Evento> eventi) {
        super(context, 0, eventi);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Evento evento = getItem(position);
        // Always inflate a fresh row view
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.evento_row, parent, false);
        // Lookup view for data population

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.dataInizio = convertView.findViewById(R.id.EventoDataInizio);
        viewHolder.dataFine = convertView.findViewById(R.id.EventoDataFine);
        viewHolder.titolo = convertView.findViewById(R.id.EventoTitolo);

        // Populate the data into the template view using the data object
        viewHolder.dataFine.setText(evento.DataFine);
        viewHolder.dataInizio.setText(evento.DataInizio);
        viewHolder.titolo.setText(evento.Titolo);

        // Return the completed view to render on screen
        return convertView;
    }

    private class ViewHolder{
        TextView dataInizio;
        TextView dataFine;
        TextView titolo;
    }
}
