/*
 * Acts as both renderer and editor for a table column of buttons. Rendering returns the same
 * shared button for every cell, while editing records the row and column and returns a second
 * button. A click on that button stops editing and then notifies the listeners with the recorded
 * cell. The editor value is always null.
 */
package com.cymelia.circolato.qualita;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A button shown in a table column; clicking it tells the listeners which cell was clicked.
 */
public class TableButton extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    public interface TableButtonListener {
        void tableButtonClicked(int row, int column);
    }

    private final JButton renderButton;
    private final JButton editButton;
    private final List<TableButtonListener> listeners = new ArrayList<>();
    private int row;
    private int column;

    public TableButton(String text) {
        renderButton = new JButton(text);
        editButton = new JButton(text);
        editButton.addActionListener(e -> {
            // the editing stops first: a listener may remove the row being edited
            fireEditingStopped();
            // Iterates over a copy so a listener can add or remove listeners during the callback.
            for (TableButtonListener listener : new ArrayList<>(listeners)) {
                listener.tableButtonClicked(row, column);
            }
        });
    }

    public void addTableButtonListener(TableButtonListener listener) {
        listeners.add(listener);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return renderButton;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Stored because the click handler runs later and needs the cell that started the edit;
        // these are the view indices JTable passes in.
        this.row = row;
        this.column = column;
        return editButton;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }
}
