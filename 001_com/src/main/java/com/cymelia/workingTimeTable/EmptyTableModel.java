package com.cymelia.workingTimeTable;

import javax.swing.table.AbstractTableModel;

/**
 * Modello di tabella vuoto, usato finche' i dati non sono caricati.
 */
public class EmptyTableModel extends AbstractTableModel {

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // With no rows or columns, a table asks for no cell values.
        return null;
    }
}
