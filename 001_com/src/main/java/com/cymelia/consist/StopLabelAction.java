/*
 * Cancels any open cell edit, then writes the localized stop label into column 4 of every selected
 * timetable row, row 0 included.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopLabelAction extends AbstractAction {

    private final TrainTimetableEditor editor;

    StopLabelAction(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The edited text is dropped rather than stored, so it does not end up in the cell.
        if (editor.jTableT.isEditing()) {
            editor.jTableT.editingCanceled(null);
        }
        if (editor.jTableT.getSelectedRowCount() > 0) {
            int[] sr = editor.jTableT.getSelectedRows();
            for (int row : sr)
                editor.ottm.setValueAt(editor.testi.getString("OrarioTrenoTableModel.fermata"), row, 4);
        }
    }
}
