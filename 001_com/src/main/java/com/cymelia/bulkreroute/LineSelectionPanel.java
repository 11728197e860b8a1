package com.cymelia.bulkreroute;

import com.cymelia.fondamentali.CheckBoxList;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Check box list showing the lines available at a node of the current rule.
 *
 */
public class LineSelectionPanel extends CheckBoxList {
    /**
     * The frame is told to redraw the rule view whenever the check boxes refresh.
     */
    private final BulkRerouteFrame parent;

    LineSelectionPanel(BulkRerouteFrame parentIn){
        super(false);
        this.parent = parentIn;
    }

    /**
     *  Reloads the specified list of lines.
     *
     *  @param ruleEdges model holding the lines to show
     */
    void loadLines(LineListModel ruleEdges){
        // The boxes shown are new plain check boxes, built from the model's text and selection
        // state. They are not the model's LineCheckBox objects.
        List<JCheckBox> checkboxes = new LinkedList<>();
        for(int i = 0; i < ruleEdges.getSize(); i++){
            LineCheckBox source = ruleEdges.getLine(i);
            JCheckBox cbx = new JCheckBox();
            cbx.setText(source.toString());
            cbx.setSelected(ruleEdges.isLineSelected(i));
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
