/*
 * Backs a one-row, four-column editable table of Double values: acceleration, braking, cruising
 * and maximum train speed, in columns 0 to 3. Cells read and write the four fields directly, and
 * column headers come from the resource bundle. Every edit or clear fires a full data-changed
 * event so the view repaints.
 */
package com.cymelia.micro.distribuzioni;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class ValuesTableModel extends AbstractTableModel {

    /**
     * Package-visible and nullable; null means no value entered, and clear() sets all four back to
     * null.
     */
    Double acceleration, braking, cruising, maxTrainSpeed;
    private ResourceBundle testi;

    public ValuesTableModel(ResourceBundle testi) {
        this.testi = testi;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is ignored because there is only one row; a column outside 0 to 3 gives
        // null.
        switch (columnIndex) {
        case 0:
            return acceleration;
        case 1:
            return braking;
        case 2:
            return cruising;
        case 3:
            return maxTrainSpeed;
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A value that is not a Double fails the cast and leaves the field unchanged, while null
        // is stored as null; the change event fires either way.
        try {
            Double valore = (Double) aValue;
            switch (columnIndex) {
            case 0:
                acceleration = valore;
                break;
            case 1:
                braking = valore;
                break;
            case 2:
                cruising = valore;
                break;
            case 3:
                maxTrainSpeed = valore;
                break;
            }
        } catch (Exception e) {
        }
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring Double lets JTable choose its numeric renderer and editor, so edits normally
        // arrive here as Double values.
        return Double.class;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return testi.getString("DeterministicDriverPerformance.acceleration");
        case 1:
            return testi.getString("DeterministicDriverPerformance.braking");
        case 2:
            return testi.getString("DeterministicDriverPerformance.cruising");
        case 3:
            return testi.getString("DeterministicDriverPerformance.maxTrainSpeed");
        }
        return "";
    }

    void clear() {
        acceleration = null;
        braking = null;
        cruising = null;
        maxTrainSpeed = null;
        fireTableDataChanged();
    }
}
