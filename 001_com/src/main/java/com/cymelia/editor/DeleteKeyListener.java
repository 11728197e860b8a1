/*
 * Clears table cells when Delete is pressed while no cell is being edited. It collects every
 * selected cell inside the range between the lowest and highest selected row and column, then
 * writes an empty string into each one through the table's setValueAt.
 */
package com.cymelia.editor;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

class DeleteKeyListener implements KeyListener {

    private JTable table;

    public DeleteKeyListener(JTable table) {
        this.table = table;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!table.isEditing()) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                final List<Point> selectedCells = new LinkedList<>();
                int firstRow = table.getSelectedRow();
                // With nothing selected both bounds are -1, so the loops run once on (-1, -1);
                // isCellSelected rejects that cell, and nothing is cleared. isCellSelected also
                // skips the gaps in a multi-interval selection.
                int lastRow = table.getSelectionModel().getMaxSelectionIndex();
                int firstColumn = table.getSelectedColumn();
                int lastColumn = table.getColumnModel().getSelectionModel().getMaxSelectionIndex();
                for (int row = firstRow; row <= lastRow; row++) {
                    for (int column = firstColumn; column <= lastColumn; column++) {
                        if (table.isCellSelected(row, column)) {
                            Point cell = new Point(row, column);
                            selectedCells.add(cell);
                        }
                    }
                }
                for (Point p : selectedCells) {
                    table.setValueAt("", p.x, p.y);
                }

            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
