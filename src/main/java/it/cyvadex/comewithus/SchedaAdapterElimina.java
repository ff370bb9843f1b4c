/*
 * Renders each SchedaGioco as a row showing its id and name, its first category, a video icon when
 * it has a video, and a background colour chosen by complexity. When built with eliminaVisibile
 * true, each row's delete button calls the parent NuovoAllenamentoActivity's elimina with that
 * row's position. Otherwise the button is hidden.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SchedaAdapterElimina extends ArrayAdapter<SchedaGioco>{
    /**
     * Read only by the delete button's listener, so callers that pass eliminaVisibile false, as
     * SchedeGiocoActivity does, may pass null.
     */
    NuovoAllenamentoActivity parentPointer;
    boolean eliminaVisibile;

    public SchedaAdapterElimina(Context context, ArrayList<SchedaGioco> schedaGiocos, boolean eliminaVisibile, NuovoAllenamentoActivity parent) {
        super(context, 0, schedaGiocos);
        this.eliminaVisibile = eliminaVisibile;
        parentPointer = parent;
    }

    private class ViewHolder {
        TextView nome;
        Button btnElimina;
        RelativeLayout back;
        TextView complessita;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //Get the data item for this position
        final SchedaGioco schedaGioco = getItem(position);
        // a new row view is always inflated
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.scheda_gioco_row, parent, false);
        viewHolder.nome = convertView.findViewById(R.id.SchedaGiocoNome);
        viewHolder.complessita = convertView.findViewById(R.id.SchedaGiocoDifficolta);
        viewHolder.btnElimina = convertView.findViewById(R.id.SchedaGiocoBtnElimina);
        viewHolder.back = convertView.findViewById(R.id.relativeSchedaRow);

        if(schedaGioco.video.compareTo("") != 0) {
            ImageView image = convertView.findViewById(R.id.imageViewVideo);
            image.setVisibility(View.VISIBLE);
        }

        System.out.println("NOME: " + schedaGioco.nome);
        // A card with id 12 and name Rondo is shown as "12. Rondo".
        viewHolder.nome.setText(Integer.toString(schedaGioco.idSGSchedaGioco) + ". " + schedaGioco.nome);

        // Only the first category is shown; a null or empty list leaves the text empty.
        if(schedaGioco.categorie != null && schedaGioco.categorie.size() > 0)
            viewHolder.complessita.setText(Libreria.decodeHtml(schedaGioco.categorie.get(0)));
        else
            viewHolder.complessita.setText("");

        // Complexity ids 1 to 3 each get their own opaque colour; any other id keeps the row's
        // layout background.
        if(schedaGioco.idSGComplessita == 1)
            viewHolder.back.setBackgroundColor(Color.argb(255,244,195,48));
        else if(schedaGioco.idSGComplessita == 2)
            viewHolder.back.setBackgroundColor(Color.argb(255,255,135,0));
        else if(schedaGioco.idSGComplessita == 3)
            viewHolder.back.setBackgroundColor(Color.RED);

        if(eliminaVisibile == true) {
            viewHolder.btnElimina.setVisibility(View.VISIBLE);
            viewHolder.btnElimina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentPointer.elimina(position);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the button still takes its space and every row keeps
            // the same layout.
            viewHolder.btnElimina.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
