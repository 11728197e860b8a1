/*
 * Renders timetable cells from an SrtTableModel. Marked cells are red on pink. Selected rows are
 * white on blue, with the selected column's cell in a lighter blue.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class TimetableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Linear scan of the table's selected row indices; returns true only if this row is among
     * them.
     */
    private boolean isRowSelected(JTable table, int row) {
        int[] rowsIndexs = table.getSelectedRows();
        for (int i : rowsIndexs) {
            if (i == row) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast requires the table's model to be an SrtTableModel; any other model throws
        // ClassCastException.
        SrtTableModel model = (SrtTableModel) table.getModel();

        Color selectomColor = new Color(57, 105, 138);
        Color selectomCellColor = new Color(81, 150, 197);
        Color changedColor = new Color(255, 210, 210);

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setForeground(model.isMarked(row, column) ? Color.RED
                : isRowSelected(table, row) ? Color.WHITE : table.getForeground());
        // Marked cells take priority: pink, or light red on a selected row. Unmarked selected rows
        // get blue. Otherwise null clears the background set by the default renderer.
        c.setBackground(model.isMarked(row, column) ? isRowSelected(table, row) ? changedColor : Color.PINK
                : isRowSelected(table, row) ? table.getSelectedColumn() == column ? selectomCellColor : selectomColor
                : null);
        
        return c;
    }
}
