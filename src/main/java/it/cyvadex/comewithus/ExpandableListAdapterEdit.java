/*
 * Backs an editable ExpandableListView with two kinds of groups, chosen per position by the type
 * list. A SWITCH group has one child per Categoria in the map entry for its header, and each
 * switch writes its state straight into that Categoria, so the caller sees the choices in the
 * lists it passed in. Every other group, and every group when no type list is given, is treated as
 * EDIT and has exactly one child, a text field. That field's text is kept in an array holding one
 * slot per header, which the caller reads back through getValues.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Editable expandable list: a SWITCH group shows one switch per Categoria, which sets its
 * selezionato; an EDIT group shows one text field, whose text getValues returns and whose every
 * change is told to the listener, when there is one.
 */
public class ExpandableListAdapterEdit extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, ArrayList<Categoria>> listDataChild;
    private List<ExpandableType> listType;
    private ExpandableOnChangeInterface listener;
    /**
     * One slot per header, always non-null; it is the store that both the EDIT rows and getValues
     * read.
     */
    private String[] values;

    public ExpandableListAdapterEdit(Context context, List<String> listDataHeader, HashMap<String, ArrayList<Categoria>> listDataChild,
                                     List<ExpandableType> listType, ExpandableOnChangeInterface listener, String[] values) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.listType = listType;
        this.listener = listener;
        // Sized to the headers, not to the array passed in: extra entries are dropped and missing
        // or null ones become "". With 3 headers and values {"a", null}, the array becomes {"a",
        // "", ""}.
        this.values = new String[listDataHeader.size()];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = values != null && i < values.length && values[i] != null ? values[i] : "";
        }
    }

    public ExpandableListAdapterEdit(Context context, List<String> listDataHeader, HashMap<String, ArrayList<Categoria>> listDataChild,
                                     List<ExpandableType> listType, ExpandableOnChangeInterface listener) {
        // Without starting values every field opens empty.
        this(context, listDataHeader, listDataChild, listType, listener, null);
    }

    /** Every group is a text field, prefilled from values; no listener. */
    public ExpandableListAdapterEdit(Context context, List<String> listDataHeader, HashMap<String, ArrayList<Categoria>> listDataChild,
                                     String[] values) {
        // A null type list makes getType answer EDIT for every group, and a null listener means
        // changes are only stored.
        this(context, listDataHeader, listDataChild, null, null, values);
    }

    /** The text of the field of the given group. */
    public String getValues(int groupPosition) {
        // Returns the text as last typed, or the starting value if the field was never changed;
        // the position must be below the header count.
        return values[groupPosition];
    }

    private ExpandableType getType(int groupPosition) {
        // Defaults to EDIT, unlike the read-only adapter, which defaults to TEXT.
        return listType == null ? ExpandableType.EDIT : listType.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (getType(groupPosition) == ExpandableType.SWITCH) {
            ArrayList<Categoria> categorie = listDataChild.get(listDataHeader.get(groupPosition));
            // A header with no entry in the map counts as an empty switch group.
            return categorie == null ? 0 : categorie.size();
        }
        // An EDIT group always has one child, whatever the map holds for its header.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (getType(groupPosition) == ExpandableType.SWITCH) {
            // Returns the Categoria object itself, so the switch listener below changes the
            // caller's own list entry.
            return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
        }
        // The single child of an EDIT group is its current text.
        return values[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.expandable_group, parent, false);
        ((TextView) view.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (getType(groupPosition) == ExpandableType.SWITCH) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_item_switch, parent, false);
            final Categoria categoria = (Categoria) getChild(groupPosition, childPosition);
            Switch interruttore = view.findViewById(R.id.switchListItem);
            interruttore.setText(categoria.Nome);
            // The stored state is set before the listener is attached, so setting it does not
            // count as a change.
            interruttore.setChecked(categoria.selezionato);
            interruttore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes on every toggle; nothing else needs to be called to keep the choice.
                    categoria.selezionato = isChecked;
                }
            });
            return view;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.expandable_item_edit, parent, false);
        EditText campo = view.findViewById(R.id.editListItem);
        // The text is filled in before the watcher is added, so prefilling neither overwrites the
        // slot nor calls the listener.
        campo.setText(values[groupPosition]);
        // Each call inflates a new field, so every watcher belongs to that field alone and writes
        // to the slot of the group it was built for.
        campo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The slot is updated before the listener runs, so a listener calling getValues
                // already sees the new text.
                values[groupPosition] = s.toString();
                if (listener != null) {
                    listener.changeValue();
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so the list reports clicks on them.
        return true;
    }
}
