/*
 * Writes the arrival label text, taken from the owner's testi bundle, into the selected schedule
 * rows other than row 0.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetArrivalLabelAction extends AbstractAction{
    
    final EditorOrarioFamiglia owner;
    
    SetArrivalLabelAction(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        if(owner.jTableOrarioFamiglia.isEditing()){
            // The running edit is discarded, not committed, so its value cannot overwrite the
            // label written below.
            owner.jTableOrarioFamiglia.editingCanceled(null);
        }
        if(owner.jTableOrarioFamiglia.getSelectedRowCount() > 0 ){
            for(int row : owner.jTableOrarioFamiglia.getSelectedRows() ){
                if (row != 0 ){
                    // With rows 0 and 2 selected, only row 2 is written: in column 4 when
                    // visualizzaArchi is true, otherwise column 3.
                    owner.orarioTableModel.setValueAt(owner.testi.getString("OrarioTrenoTableModel.arrivo"), row,
                            owner.orarioTableModel.visualizzaArchi ? 4 : 3);
                }
            }
        }
    }
}
