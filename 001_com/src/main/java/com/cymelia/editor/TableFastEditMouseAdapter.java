package com.cymelia.editor;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Double click opens the edit window unless fast edit is on and the clicked cell is editable, in
 * which case the table edits in place.
 */
class TableFastEditMouseAdapter extends MouseAdapter {
    final LineeFrame owner;

    TableFastEditMouseAdapter(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        JTable table = (JTable) evt.getSource();
        Point point = evt.getPoint();
        int row = table.rowAtPoint(point);
        int col = table.columnAtPoint(point);

        // Se è attiva la fastedit e la cella è editabile
        // quindi lascio che sia editata direttamente e non faccio nulla
        if (owner.jCheckBoxFastEdit.isSelected() && owner.tableModel.isCellEditable(row, col)) {

            // Altrimenti apro comunque la window solo se doppioclick
        } else if (evt.getClickCount() == 2) {
            // Comportamento usuale di doppioclick se la fastedit non è attiva o la cella non è editabile
            owner.onEdit(null);
            // Consumed so the double click does not also start the table's own editing.
            evt.consume();
        }
    }
}
