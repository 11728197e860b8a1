/*
 * Backs the placeholder table the dialog installs in initComponents, fixing the class and the
 * editability of each of its three columns.
 */
package com.cymelia.editor;

import javax.swing.table.DefaultTableModel;

class SistemiTrazioneTableModel extends DefaultTableModel {
    final SistemiTrazioneDialog dialog;

    
    /**
     * Indexed by column as Integer, String, Integer; JTable uses these classes to choose renderers
     * and editors.
     */
    Class[] types = new Class [] {
        java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class 
    };
    /**
     * Only the first column is read-only, whatever the row.
     */
    boolean[] canEdit = new boolean [] {
        false, true, true
    };

    SistemiTrazioneTableModel(SistemiTrazioneDialog dialog, Object[][] data, Object[] nomiColonne) {
        super(data, nomiColonne);
        this.dialog = dialog;
    }


    @Override
    public Class getColumnClass(int columnIndex) {
        return types [columnIndex];
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit [columnIndex];
    }
}
