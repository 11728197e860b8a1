/*
 * A table cell editor backed by a combo box whose choices are the station names in the given list.
 */
package com.cymelia.compliancycheck;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

class CustomComboBoxEditor extends DefaultCellEditor {

     private DefaultComboBoxModel model;
     /**
      * Kept by reference, not copied, so changes to the caller's list show up at the next edit.
      */
     private List<String> stazioni;

    public CustomComboBoxEditor(List<String> stazioni) {
        super(new JComboBox());
        this.model = (DefaultComboBoxModel) (((JComboBox) getComponent()).getModel());
        this.stazioni = stazioni;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        
        //in order to not accumulate the items on the editor's combobox
        this.model.removeAllElements();
        for (String stazione : stazioni) {
            this.model.addElement(stazione);
        }
        
        // The parent then sets the combo's selection from the cell value.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

}
