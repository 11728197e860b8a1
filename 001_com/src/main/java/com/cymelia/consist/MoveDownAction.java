package com.cymelia.consist;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

/**
 * Commits the text being edited in the table, then moves the selection down with moveSelection(true,
 * column).
 */
class MoveDownAction extends AbstractAction {

    private final TrainTimetableEditor editor;

    MoveDownAction(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (editor.jTableT.isEditing()) {
            // The text field found among the table's child components is the active cell editor,
            // so its text is written into the selected cell.
            for (Component d : editor.jTableT.getComponents()) {
                if (d instanceof JTextField) {
                    int row = editor.jTableT.getSelectedRow();
                    int col = editor.jTableT.getSelectedColumn();
                    editor.jTableT.setValueAt(((JTextField) d).getText(), row, col);
                    if (row >= 0 && col >= 0) {
                        editor.jTableT.changeSelection(row, col, false, false);
                    }
                }
            }
            editor.jTableT.editingStopped(null);
        }
        // Needs a selected row, so nothing happens when no row is selected.
        if (editor.jTableT.getSelectedRow() >= 0) {
            editor.moveSelection(true, editor.jTableT.getSelectedColumn());
        }
    }
}
