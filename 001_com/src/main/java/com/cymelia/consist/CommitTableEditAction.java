/*
 * Commits any edit in progress on the owner's schedule table, then moves to another editable cell
 * by calling navigateEditableCell with true and the current column.
 */
package com.cymelia.consist;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class CommitTableEditAction extends AbstractAction{
    
    final EditorOrarioFamiglia owner;
    
    CommitTableEditAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // If currently editing a cell, stop editing first.
        if(owner.jTableOrarioFamiglia.isEditing()){
            
            // During editing, JTable adds the editor component as a child, so the active text
            // field is found among the table's components.
            for(Component component : owner.jTableOrarioFamiglia.getComponents()){
                if(component instanceof JTextField){
                    int row = owner.jTableOrarioFamiglia.getSelectedRow();
                    int col = owner.jTableOrarioFamiglia.getSelectedColumn();
                    // JTable converts the view row and column to model indices before storing the
                    // typed text.
                    owner.jTableOrarioFamiglia.setValueAt(((JTextField) component).getText(), row, col);
                    if (row >= 0 && col >= 0){
                        owner.jTableOrarioFamiglia.changeSelection(row, col, false, false);
                    }
                }
            }
            // JTable's editingStopped reads the editor from the table, not from the event, so null
            // is accepted; it ends the session and removes the editor.
            owner.jTableOrarioFamiglia.editingStopped(null);
        }
        
        // Move to the adjacent editable cell.
        if (owner.jTableOrarioFamiglia.getSelectedRow() >= 0){
            // Any selected row qualifies here, including row 0; with no selection, getSelectedRow
            // returns -1 and the cursor stays put.
            owner.navigateEditableCell(true,owner.jTableOrarioFamiglia.getSelectedColumn());
        }
    }
}
