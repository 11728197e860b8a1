/*
 * Writes the departure label text from the owner's testi bundle into row 0, when row 0 is among
 * the selected schedule rows.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetDepartureLabelAction extends AbstractAction{
    
    final EditorOrarioFamiglia owner;
    
    SetDepartureLabelAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        if(owner.jTableOrarioFamiglia.isEditing()){
            // The edit is cancelled, not committed, so the label written below is not replaced
            // when editing ends.
            owner.jTableOrarioFamiglia.editingCanceled(null);
        }
        if(owner.jTableOrarioFamiglia.getSelectedRowCount() > 0 ){
            for(int row : owner.jTableOrarioFamiglia.getSelectedRows() ){
                // With rows 0 and 3 selected, only row 0 gets the label: in column 4 if
                // visualizzaArchi is true, else column 3.
                if (row == 0 ){
                    owner.orarioTableModel.setValueAt(owner.testi.getString("OrarioTrenoTableModel.partenza"), row, 
                            owner.orarioTableModel.visualizzaArchi ? 4 : 3);
                }
            }
        }
    }
}
