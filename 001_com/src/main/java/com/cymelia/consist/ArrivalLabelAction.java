/*
 * Swing action that cancels any open cell edit in the editor's timetable table, then writes the
 * localized arrival label into column 4 of each selected row except row 0.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ArrivalLabelAction extends AbstractAction {

    private final TrainTimetableEditor editor;

    ArrivalLabelAction(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancelling discards the typed text instead of storing it, so it is not written into the
        // cell.
        if (editor.jTableT.isEditing()) {
            editor.jTableT.editingCanceled(null);
        }
        if (editor.jTableT.getSelectedRowCount() > 0) {
            int[] sr = editor.jTableT.getSelectedRows();
            for (int row : sr)
                if (row != 0)
                    editor.ottm.setValueAt(editor.testi.getString("OrarioTrenoTableModel.arrivo"), row, 4);
        }
    }
}
