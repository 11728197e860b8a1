/*
 * Swing action that cancels any cell edit in progress on the editor's jTableT. If row 0 is among
 * the selected rows, it then writes the localized departure text into column 4 of the table model
 * ottm.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetDepartureLabelAction2 extends AbstractAction {
    final TrainTimetableEditor editor;

    SetDepartureLabelAction2(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // javax.swing.AbstractAction, javax.swing.Action
    public void actionPerformed(ActionEvent actionEvent) {
        // Cancelling discards the pending cell edit, so it cannot later be committed over the
        // value written below.
        if (this.editor.jTableT.isEditing()) {
            this.editor.jTableT.editingCanceled(null);
        }
        if (this.editor.jTableT.getSelectedRowCount() > 0) {
            for (int i : this.editor.jTableT.getSelectedRows()) {
                // only the first row takes the departure label
                if (i == 0) {
                    this.editor.ottm.setValueAt(this.editor.testi.getString("OrarioTrenoTableModel.partenza"), i, 4);
                }
            }
        }
    }
}
