/*
 * Turns a list of Monitoraggio records into list rows, and picks one of four row layouts for each
 * record from its idMonitoraggioTipo. The list asks getView for each visible position. getView
 * takes the record from the base ArrayAdapter, inflates the matching layout, looks up that
 * layout's text views into a fresh ViewHolder and fills them. Most rows join a localized label
 * from the string resources with the record's value. Every row also shows the type name, the
 * discipline and the measurement date.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MonitoraggioAdapter extends ArrayAdapter<Monitoraggio>{


    /**
     * Passing 0 as the layout resource works because getView inflates every row itself. The list
     * passed here supplies getItem and the row count.
     */
    public MonitoraggioAdapter(Context context, ArrayList<Monitoraggio> monitoraggio) {
        super(context, 0, monitoraggio);
    }

    /**
     * The branch depends only on idMonitoraggioTipo: 1 gives the training layout, 2 the physical
     * layout and 3 the athletic layout, and any other value, such as 0 or 7, gives the free-test
     * layout. Every branch replaces the incoming convertView, so a recycled row is never reused
     * and each call costs one inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Monitoraggio monitoraggio = getItem(position);
        // Each branch creates its own holder, so a holder never carries views from another call.
        ViewHolder viewHolder = null;

        // Always inflate a new row, using the layout that matches the monitoring type
        if (monitoraggio.idMonitoraggioTipo==1)

        {convertView = LayoutInflater.from(getContext()).inflate(R.layout.monitoraggio_row_test_allenamenti, parent, false);
            viewHolder = new ViewHolder();
            // Each layout has its own view ids. An id that is not in the inflated layout makes
            // findViewById return null, and the setText call that follows then throws.
            viewHolder.txtTipoTest = convertView.findViewById(R.id.MonitoraggioRowTipoTestAllenamenti);
            viewHolder.disciplina= convertView.findViewById(R.id.MonitoraggioRowDisciplinaAllenamenti);
            viewHolder.txtAllenamentiSettimanali = convertView.findViewById(R.id.MonitoraggioRowAllenamenti);
            viewHolder.txtOreAllenamentoSettimanali = convertView.findViewById(R.id.MonitoraggioRowOreAllenamenti);
            viewHolder.txtNumeroPartite = convertView.findViewById(R.id.MonitoraggioRowGare);
            viewHolder.data = convertView.findViewById(R.id.textViewDataTestAllenamento);

            // The type name is shown as it is, with no label.
            viewHolder.txtTipoTest.setText(monitoraggio.monitoraggioTipoNome);
            // Labels are built as the resource text, a space-colon-space separator and the raw
            // field, so a label L and a value 3 give "L : 3". A null reference field would print
            // as the word null.
            viewHolder.txtAllenamentiSettimanali.setText(getContext().getResources().getString(R.string.allenamentiSettimanali) + " : " + monitoraggio.allenamentiSettimanali);
            viewHolder.txtOreAllenamentoSettimanali.setText(getContext().getResources().getString(R.string.oreallenamentosettimanali) + " : " + monitoraggio.oreAllenamentoSettimanali);
            viewHolder.txtNumeroPartite.setText(getContext().getResources().getString(R.string.numerogare) + " : " + monitoraggio.numeroPartite);
            viewHolder.disciplina.setText(getContext().getResources().getString(R.string.disciplina) + " : " + monitoraggio.disciplina);
            // The date is joined exactly as stored in dataRilevamento, with no formatting applied
            // here.
            viewHolder.data.setText(getContext().getResources().getString(R.string.dataRilevamento) + " : " + monitoraggio.dataRilevamento );



        }
        else if (monitoraggio.idMonitoraggioTipo==2)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.monitoraggio_row_test_fisico, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTipoTest= convertView.findViewById(R.id.MonitoraggioRowTipoTestFisico);
            viewHolder.disciplina= convertView.findViewById(R.id.MonitoraggioRowDisciplinaTestFisico);
            viewHolder.data = convertView.findViewById(R.id.MonitoraggioRowDataTestFisico);
            viewHolder.txtPeso = convertView.findViewById(R.id.MonitoraggioRowPeso);
            viewHolder.txtAltezza = convertView.findViewById(R.id.MonitoraggioRowAltezza);
            viewHolder.txtIMC = convertView.findViewById(R.id.MonitoraggioRowIMC);
            viewHolder.mancino = convertView.findViewById(R.id.MonitoraggioRowMancino);

            viewHolder.txtPeso.setText(getContext().getResources().getString(R.string.Peso) + " : " + monitoraggio.peso);
            viewHolder.txtAltezza.setText(getContext().getResources().getString(R.string.Altezza) + " : " + monitoraggio.altezza);
            viewHolder.txtIMC.setText(getContext().getResources().getString(R.string.IMC) + " : " + monitoraggio.IMC);
            viewHolder.txtTipoTest.setText(monitoraggio.monitoraggioTipoNome);
            viewHolder.disciplina.setText(getContext().getResources().getString(R.string.disciplina) + " : " + monitoraggio.disciplina);
            viewHolder.data.setText(getContext().getResources().getString(R.string.dataRilevamento) + " : " + monitoraggio.dataRilevamento);

            // The left-handed label appears only when mancino is exactly 1. Any other value, such
            // as 0 or 2, sets empty text and clears whatever text the layout itself holds.
            if(monitoraggio.mancino==1){
                viewHolder.mancino.setText(getContext().getResources().getString(R.string.mancino));
            }
         else viewHolder.mancino.setText("");
        }
        else if (monitoraggio.idMonitoraggioTipo==3)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.monitoraggio_row_test_atletico, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTipoTest= convertView.findViewById(R.id.txtViewTipoTestAtletico);
            viewHolder.disciplina= convertView.findViewById(R.id.MonitoraggioRowDisciplinaTestAtletico);
            viewHolder.data = convertView.findViewById(R.id.MonitoraggioRowDataTestAtletico);
            viewHolder.txtCorsa= convertView.findViewById(R.id.MonitoraggioRowCorsa);
            viewHolder.txtSaltoInLungo= convertView.findViewById(R.id.MonitoraggioRowSalto);
            // The vortex value is shown in the view whose id is MonitoraggioRowLancio.
            viewHolder.txtVortex= convertView.findViewById(R.id.MonitoraggioRowLancio);

            viewHolder.txtCorsa.setText(getContext().getResources().getString(R.string.Corsa) + " : " + monitoraggio.corsa);
            viewHolder.txtSaltoInLungo.setText(getContext().getResources().getString(R.string.Salto) + " : " + monitoraggio.saltoInLungo);
            viewHolder.txtVortex.setText(getContext().getResources().getString(R.string.Vortex) + " : " + monitoraggio.vortex);
            viewHolder.txtTipoTest.setText(monitoraggio.monitoraggioTipoNome);
            viewHolder.disciplina.setText(getContext().getResources().getString(R.string.disciplina) + " : " + monitoraggio.disciplina);
            viewHolder.data.setText(getContext().getResources().getString(R.string.dataRilevamento) + " : " + monitoraggio.dataRilevamento);



        }
        else
        {
            // Fallback for every type other than 1, 2 and 3.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.monitoraggio_row_test_libero, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtTipoTest = convertView.findViewById(R.id.MonitoraggioRowTipoTestLibero);
            viewHolder.disciplina= convertView.findViewById(R.id.MonitoraggioRowDisciplinaTestLibero);
            viewHolder.data = convertView.findViewById(R.id.textViewDataTestLibero);
            viewHolder.txtDenominazione= convertView.findViewById(R.id.MonitoraggioDenominazione);
            viewHolder.txtDescizione= convertView.findViewById(R.id.MonitoraggioRowDescrizione);
            viewHolder.txtUnitàTestUnita= convertView.findViewById(R.id.MonitoraggioRowValutazioneUnita);

            // The name and description are shown without a label, unlike the other fields.
            viewHolder.txtDenominazione.setText(monitoraggio.denominazione);
            viewHolder.txtDescizione.setText(monitoraggio.descrizione);
            // Value and unit are joined by one space, so a value of 12 with the unit cm shows as
            // "12 cm".
            viewHolder.txtUnitàTestUnita.setText(monitoraggio.valore + " "+monitoraggio.unita);
            viewHolder.txtTipoTest.setText(monitoraggio.monitoraggioTipoNome);
            viewHolder.disciplina.setText(getContext().getResources().getString(R.string.disciplina) + " : " + monitoraggio.disciplina);
            viewHolder.data.setText(getContext().getResources().getString(R.string.dataRilevamento) + " : " + monitoraggio.dataRilevamento);



        }

        // Return the completed view to render on screen
        return convertView;
    }

    // Text views of a single row
    private class ViewHolder {
        /**
         * One holder type serves all four layouts. Each branch fills only the fields its layout
         * has and leaves the rest null.
         */
        TextView txtTipoTest;
        TextView txtAllenamentiSettimanali;
        TextView txtOreAllenamentoSettimanali;
        TextView txtNumeroPartite;
        TextView txtPeso;
        TextView txtAltezza;
        TextView txtIMC;
        TextView txtCorsa;
        TextView txtSaltoInLungo;
        TextView txtVortex;
        TextView txtDenominazione;
        TextView txtDescizione;
        TextView txtUnitàTestUnita;
        TextView disciplina;
        TextView data;
        TextView mancino;
    }


}
