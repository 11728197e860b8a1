/*
 * Shows the tracks of a TrackListModel as new plain check boxes that copy each entry's label and
 * selection. After every refresh it asks the parent frame to redraw the rule view.
 */
package com.cymelia.bulkreroute;

import com.cymelia.fondamentali.CheckBoxList;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;

class TrackSelectionPanel extends CheckBoxList {
    private final BulkRerouteFrame parent;

    TrackSelectionPanel(BulkRerouteFrame parentIn){
        super(false);
        this.parent = parentIn;
    }

    /**
     *  Reloads the specified list of tracks.
     *
     *  @param ruleEdges model holding the tracks to show
     */
    void loadTracks(TrackListModel ruleEdges){
        List<JCheckBox> checkboxes = new LinkedList<>();
        for(int i = 0; i < ruleEdges.getSize(); i++){
            TrackCheckBox source = ruleEdges.getTrack(i);
            // The copied box is separate from the TrackCheckBox, so toggling it does not change
            // the rule's track lists.
            JCheckBox cbx = new JCheckBox();
            cbx.setText(source.toString());
            cbx.setSelected(ruleEdges.isTrackSelected(i));
            checkboxes.add(cbx);
        }
        this.setCheckBoxes(checkboxes);
    }

    @Override
    protected void refresh(){
        super.refresh();
        this.parent.refreshRuleView();
    }
}
