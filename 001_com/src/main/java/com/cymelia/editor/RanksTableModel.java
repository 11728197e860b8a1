/*
 * Placeholder model that initComponents installs, with a read-only Integer column, an editable
 * String column and an editable Integer column. The RanksFrame constructor replaces it with
 * SortedRanksTableModel.
 */
package com.cymelia.editor;

class RanksTableModel extends javax.swing.table.DefaultTableModel {
    Class[] types = new Class[]{
            java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class
    };
    boolean[] canEdit = new boolean[]{
            false, true, true
    };
    final RanksFrame frame;

    RanksTableModel(RanksFrame frame, Object[][] data, Object[] names) {
        super(data, names);
        this.frame = frame;
    }

    @Override
	public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
    }

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
    }
}
