/*
 * Renders a list of training sessions, one row per Allenamento, showing its date, its first
 * technical objective and a label for the session type.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AllenamentoAdapter extends ArrayAdapter<Allenamento> {



    private static class ViewHolder {
        TextView data;
        TextView gara;
        TextView obiettivoTecnico;
    }

    public AllenamentoAdapter(Context context, ArrayList<Allenamento> allenamenti) {
        super(context, 0, allenamenti);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Allenamento allenamento = getItem(position);
        // A new row view is inflated every time
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.allenamento_row, parent, false);
        // The holder only groups this row's three text views for the duration of this call; it is
        // not stored on the view.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.data = convertView.findViewById(R.id.AllenamentoRowData);
        viewHolder.gara = convertView.findViewById(R.id.AllenamentoRowGara);
        viewHolder.obiettivoTecnico = convertView.findViewById(R.id.AllenamentoRowObiettivoTecnico);

        viewHolder.data.setText(allenamento.data);
        viewHolder.obiettivoTecnico.setText(allenamento.obiettivoTecnico1);

        // A gara of exactly zero shows the training label; every other value, negatives included,
        // shows the competition label.
        if(allenamento.gara == 0) {
            viewHolder.gara.setText(getContext().getResources().getString(R.string.allenamento));
        } else {
            viewHolder.gara.setText(getContext().getResources().getString(R.string.gara));
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
