/*
 * Backs an ExpandableListView whose headers are strings and whose children are lists of strings
 * found in a map by header text. The optional type list picks, per group position, how children
 * are drawn. In IMAGE groups each child string is a URL, loaded into the row through one Volley
 * queue that is created on the first image child and then reused. In every other group the child
 * string is put in a text row. Each getGroupView and getChildView call inflates a new layout.
 */
package it.cyvadex.comewithus;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

/**
 * Shows headers with their children, read-only: a child is shown as text, or, in a group of type
 * IMAGE, as the picture loaded from its URL. Without a type list every group is TEXT.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    /**
     * Children are found by header text, so two equal headers share one child list, and a header
     * missing from the map has no children.
     */
    private HashMap<String, List<String>> listDataChild;
    /**
     * Read by group position, parallel to listDataHeader; null makes getType answer TEXT for every
     * group.
     */
    private List<ExpandableType> listType;
    /**
     * Stays null until the first IMAGE child is drawn, then serves every later image request of
     * this adapter.
     */
    private RequestQueue MyRequestQueue;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this(context, listDataHeader, listDataChild, null);
    }

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild, List<ExpandableType> listType) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.listType = listType;
    }

    private ExpandableType getType(int groupPosition) {
        // When a type list is given it needs an entry for each group position, or get throws for
        // the groups past its end.
        return listType == null ? ExpandableType.TEXT : listType.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> figli = listDataChild.get(listDataHeader.get(groupPosition));
        // A header with no entry in the map counts as an empty group, so expanding it shows
        // nothing instead of failing.
        return figli == null ? 0 : figli.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Has no null check for the child list; it relies on being asked only for positions below
        // getChildrenCount, which is 0 when the list is absent.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so child ids restart at 0 in each group; since hasStableIds is false
        // the list does not rely on them staying the same across changes.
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
        // Inflating with the parent and false takes the parent's layout params without attaching
        // the view; convertView is not used, so each call builds a new row.
        View view = LayoutInflater.from(context).inflate(R.layout.expandable_group, parent, false);
        ((TextView) view.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String figlio = (String) getChild(groupPosition, childPosition);
        if (getType(groupPosition) == ExpandableType.IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_item_image, parent, false);
            final ImageView immagine = view.findViewById(R.id.imgListItem);
            if (MyRequestQueue == null) {
                // The queue needs a Context, so it is made here from the adapter's context rather
                // than in the constructor.
                MyRequestQueue = Volley.newRequestQueue(context);
            }
            // The callback holds the ImageView of this call's own row, so the bitmap lands in the
            // row returned below even though it arrives later. Max width and height of 0 keep the
            // bitmap at its decoded size.
            MyRequestQueue.add(new ImageRequest(figlio, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    immagine.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the row keeps whatever the layout shows in the ImageView; the
                    // error is only printed.
                    System.out.println("Immagine non caricata: " + error);
                }
            }));
            return view;
        }
        // Reached for TEXT and for any other type that is not IMAGE.
        View view = LayoutInflater.from(context).inflate(R.layout.expandable_item_text, parent, false);
        ((TextView) view.findViewById(R.id.lblListItem)).setText(figlio);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so the list reports clicks on them.
        return true;
    }
}
