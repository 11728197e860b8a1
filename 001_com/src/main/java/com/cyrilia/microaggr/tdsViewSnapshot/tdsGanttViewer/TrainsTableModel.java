/*
 * A read-only table model with one "train id" column over a list of train ids; row i shows element
 * i. The list is stored as passed, not copied.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class TrainsTableModel extends AbstractTableModel {

    private final List<String> trainIds;
    private final String columnNames[] = {"train id"};
    private final Class[] columnClasses = {String.class};

    public TrainsTableModel(List<String> trainIds) {
        this.trainIds = trainIds;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return trainIds.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // There is only one column, so every column index returns the id.
        switch (column) {
            default:
                return trainIds.get(row);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Empties the list that was passed to the constructor, so the caller's list changes too.
     */
    public void clear() {
        trainIds.clear();
    }
}
