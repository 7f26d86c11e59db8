/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * strings. getChildView draws each child as plain text and then, for groups 0, 1, 2 and 8,
 * highlights the child that matches static selection state in MainActivity. getGroupView picks an
 * icon from the group's title and colours the header from currentRegion and whether the group is
 * expanded. Because that state is read on every draw, the highlighting reflects it only when the
 * list requests its views again.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/*
 * Expandable Listview
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get the layout inflater service.
     */
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;


    /**
     * Defining Constructor of the Expandable
     * Listview Adapter.
     */
    public ExpandListAdapter(Context context, List<String> listDataHeader,
                             HashMap<String, List<String>> listChildData) {
        // The list and map are kept by reference, so later changes to them appear the next time
        // the list reads them.
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child list is found by the group's title, so every title in the header list needs an
        // entry in the map; a missing one gives null and the .get call throws.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; hasStableIds returns false to match.
        return childPosition;
    }


    /**
     * Defining child view and its
     * functionalities
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // A recycled row is reused, and only a new one is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);

        // Plain text is set first, so a recycled row that was highlighted for another child loses
        // its spans unless this child matches again.
        txtListChild.setText(childText);

        // An empty currentRegion means nothing is selected; otherwise the child whose text equals
        // it is redrawn bold and coloured.
        if (groupPosition == 0) {
            final String currentRegion = MainActivity.currentRegion;
            if (currentRegion.equals("")) {
                // No region was selected on Map
                // So we don't need to do anything here
            } else {
                if (currentRegion.equals(childText)) {
                    txtListChild.setText(CustomTextOperations.makeBoldandGreen(childText, ""));
                }
            }
        }
        if (groupPosition == 1) {
            // Entry i of overlayToggle belongs to child i of "Overlays", and the array needs at
            // least as many entries as that list. Group 1 is read through the "Overlays" key, not
            // through its own title.
            int[] currentOverlays = MainActivity.overlayToggle;

            if (currentOverlays != null) { // Overlay toggle states are available
                for (int i = 0; i < _listDataChild.get("Overlays").size(); i++) {
                    // Highlight overlays that are toggled on
                    if (currentOverlays[i] == 1 && _listDataChild.get("Overlays").get(i).equals(childText)) {
                        txtListChild.setText(CustomTextOperations.makeBoldandGreen(childText, ""));
                    }
                }
            }
        }

        if (groupPosition == 2) {
            // Works like the region case but for group 2 against currentLayer.
            final String currentLayer = MainActivity.currentLayer;

            if (currentLayer.equals("")) {
                // No Layer was selected on Map
                // So we don't need to do anything here
            } else {
                if (currentLayer.equals(childText)) {
                    txtListChild.setText(CustomTextOperations.makeBoldandGreen(childText, ""));
                }
            }

        }

        // externalString must contain a '.', since indexOf returns -1 otherwise and substring
        // throws; "region.cfg" gives "region".
        if (groupPosition == 8) {
            // Name of the external file without its extension
            final String currentConfig = MainActivity.externalString.substring(0, MainActivity.externalString.indexOf("."));

            if (currentConfig.equals("")) {
                // Nothing to highlight
            } else {
                if (currentConfig.equals(childText)) {
                    txtListChild.setText(CustomTextOperations.makeBoldandGreen(childText, ""));
                }
            }

        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same title lookup as getChild and has the same need for a map entry.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Defining group view and its
     * functionalities
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // A new header is inflated, and the icon is picked from its title; a title not listed
        // keeps the layout's own icon.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);

            if(this._listDataHeader.get(groupPosition).equals("Regions")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_map_black_24px);
            }
            if(this._listDataHeader.get(groupPosition).equals("Overlays")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_overlay);
            }
            if(this._listDataHeader.get(groupPosition).equals("Layers")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_layer);
            }
            if(this._listDataHeader.get(groupPosition).equals("Settings")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_settings_black_24dp);
            }
            if(this._listDataHeader.get(groupPosition).equals("More Info")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_info);
            }
            if(this._listDataHeader.get(groupPosition).equals("Help")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_help);
            }
            if(this._listDataHeader.get(groupPosition).equals("History")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(android.R.drawable.btn_star);
            }
            if(this._listDataHeader.get(groupPosition).equals("Legend")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_legrnd);
            }
            if(this._listDataHeader.get(groupPosition).equals("Locate")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_locate);
            }
        }
        else{
            // A recycled header may still show another group's icon, so the same title checks run
            // again; an unlisted title here keeps whatever icon the view last had.
            if(this._listDataHeader.get(groupPosition).equals("Regions")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_map_black_24px);
            }
            if(this._listDataHeader.get(groupPosition).equals("Overlays")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_overlay);
            }
            if(this._listDataHeader.get(groupPosition).equals("Layers")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_layer);
            }
            if(this._listDataHeader.get(groupPosition).equals("Settings")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_settings_black_24dp);
            }
            if(this._listDataHeader.get(groupPosition).equals("More Info")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_info);
            }
            if(this._listDataHeader.get(groupPosition).equals("Help")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_help);
            }
            if(this._listDataHeader.get(groupPosition).equals("History")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(android.R.drawable.btn_star);
            }
            if(this._listDataHeader.get(groupPosition).equals("Legend")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_legrnd);
            }
            if(this._listDataHeader.get(groupPosition).equals("Locate")){
                ((ImageView) convertView.findViewById(R.id.indicator)).setImageResource(R.drawable.ic_locate);
            }
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        // Set on every call because recycled headers come back with their old state.
        lblListHeader.setTypeface(Typeface.SERIF, Typeface.BOLD);

        // Sets only the base colour, which the next block may override when group 0 is expanded.
        if (MainActivity.currentRegion.equals("")) {
            // No Region was selected on Map:
            // only groups 0, 3, 5 and 6 are shown in black, the rest in gray
            if (groupPosition == 0 || groupPosition == 3 || groupPosition == 5 || groupPosition == 6) {
                lblListHeader.setTextColor(Color.BLACK);
            } else {
                lblListHeader.setTextColor(Color.GRAY);
            }
        }


        // With no region, only an expanded group 0 turns red; every other header keeps the colour
        // chosen above.
        if (MainActivity.currentRegion.equals("")) {
            // No Region was selected on Map
            // Selected --> Red only for the first group
            if (isExpanded) {
                if (groupPosition == 0) {
                    lblListHeader.setTextColor(Color.RED);
                }
            }
        }
        else {
            // (Red) when expanded, except for groups 3, 4 and 5
            if (isExpanded) {
                // This branch runs only when currentRegion is non-empty, so its inner checks take
                // the second path: expanded groups 3, 4 and 5 end up black, and group 0 and the
                // rest turn red.
                if (groupPosition == 3 || groupPosition == 4 || groupPosition == 5) {
                    if (MainActivity.currentRegion.equals("")) {
                        lblListHeader.setTextColor(Color.RED);
                    } else {
                        lblListHeader.setTextColor(Color.BLACK);
                    }
                } else {
                    if (groupPosition == 0) {
                        if (MainActivity.currentRegion.equals("")) {
                            //First Selection of Region Group
                        } else {
                            //Following Selection after First on Map
                            lblListHeader.setTextColor(Color.RED);
                        }
                    } else {
                        //Every other Selection
                        lblListHeader.setTextColor(Color.RED);
                    }
                }
            } else {
                //Not expanded --> Black
                lblListHeader.setTextColor(Color.BLACK);
            }
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions rather than stable identities.
        return false;
    }

    //Child items in the list can be selected
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
