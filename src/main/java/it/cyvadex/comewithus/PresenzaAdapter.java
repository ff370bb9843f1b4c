/*
 * Builds one list row per athlete showing its code and a switch bound to its presence flag. Each
 * switch change is written straight back into the ATAtleta held by the list, so the caller reads
 * the edited presences from that same list. Whether the switches can be toggled is fixed for the
 * whole adapter when it is built.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class PresenzaAdapter extends ArrayAdapter<ATAtleta> {

    /**
     * Applied to every row's switch: false shows the presences read-only.
     */
    boolean modificabile;

    public PresenzaAdapter(Context context, ArrayList<ATAtleta> atletas, boolean modificabile) {
        super(context, 0, atletas);
        this.modificabile = modificabile;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ATAtleta atleta = getItem(position);
        // Always inflate a new row view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rowview = inflater.inflate(R.layout.presenza_row, parent, false);
        final ViewHolder holder = new ViewHolder();
        // Lookup view for data population
        holder.nomeAtleta = rowview.findViewById(R.id.NomeCategoriaEditRow);
        holder.switchPresente = rowview.findViewById(R.id.SwitchCapacitaMotoriaRow);
        // Populate the data into both elements
        holder.nomeAtleta.setText(atleta.codice);
        // Any nonzero presente shows as checked; the listener below writes back only 1 or 0.
        boolean bPresente = (atleta.presente != 0);
        holder.switchPresente.setChecked(bPresente);
        holder.switchPresente.setEnabled(modificabile);
        // The listener is attached after setChecked, so filling the row does not itself rewrite
        // the flag.
        holder.switchPresente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(holder.switchPresente.isChecked()) {
                    atleta.presente = 1;
                } else {
                    atleta.presente = 0;
                }
            }
        });

        // Return the completed view to render on screen
        return rowview;
    }

    private class ViewHolder {
        public TextView nomeAtleta;
        public Switch switchPresente;
    }

}
