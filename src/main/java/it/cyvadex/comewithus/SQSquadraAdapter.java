package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each team's name, discipline and age bands in one row.
 */
public class SQSquadraAdapter  extends ArrayAdapter<SQSquadra> {

    public SQSquadraAdapter(Context context, ArrayList<SQSquadra> squadre) {
        super(context, 0, squadre);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SQSquadra squadra = getItem(position);
        // Always inflate a new row view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is ignored. Every call inflates a fresh row, so no recycled row state needs
        // resetting.
        View rowview = inflater.inflate(R.layout.sqsquadra_row, parent, false);
        ViewHolder holder = new ViewHolder();
        // Lookup view for data population
        holder.nomeSquadra = rowview.findViewById(R.id.SQSquadraRowNomeSquadra);
        holder.nomeDisciplina = rowview.findViewById(R.id.SQSquadraRowNomeDisciplina);
        holder.fasciaEta = rowview.findViewById(R.id.SQSquadraRowFasciaEta);
        // Populate the data into the elements
        holder.nomeSquadra.setText(squadra.nomeSquadra);
        holder.nomeDisciplina.setText(squadra.disciplina);
        // fasceEta is shown exactly as received. minEta and maxEta are not used here.
        holder.fasciaEta.setText(squadra.fasceEta);
        // Return the completed view to render on screen
        return rowview;
    }

    private class ViewHolder {
        public TextView nomeSquadra;
        public TextView nomeDisciplina;
        public TextView fasciaEta;
    }
}
