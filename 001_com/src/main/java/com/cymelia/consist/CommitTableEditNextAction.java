/*
 * Commits any edit in progress on the owner's schedule table, then calls navigateEditableCell with
 * false and the current column, in the opposite sense to the plain commit action.
 */
package com.cymelia.consist;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

class CommitTableEditNextAction extends AbstractAction{
    
    final EditorOrarioFamiglia owner;
    
    CommitTableEditNextAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        // If currently editing a cell, stop editing first.
        if(owner.jTableOrarioFamiglia.isEditing()){
            
            // The editor's text field is a child component only while editing, which is why the
            // search runs inside the isEditing check.
            for(Component component : owner.jTableOrarioFamiglia.getComponents()){
                if(component instanceof JTextField){
                    int row = owner.jTableOrarioFamiglia.getSelectedRow();
                    int col = owner.jTableOrarioFamiglia.getSelectedColumn();
                    // The text goes through JTable, which maps the view indices to the model
                    // before storing it.
                    owner.jTableOrarioFamiglia.setValueAt(((JTextField) component).getText(), row, col);
                    if (row >= 0 && col >= 0){
                        owner.jTableOrarioFamiglia.changeSelection(row, col, false, false);
                    }
                }
            }
            // Null is accepted because JTable takes the editor from itself, not from the
            // ChangeEvent.
            owner.jTableOrarioFamiglia.editingStopped(null);
        }
        
        // Move to the adjacent editable cell, not from the first row.
        if (owner.jTableOrarioFamiglia.getSelectedRow() > 0){
            // Row 0 and no selection (-1) both fail this test, so the edit is committed but the
            // cursor does not move.
            owner.navigateEditableCell(false,owner.jTableOrarioFamiglia.getSelectedColumn());
        }
    }
}
