/*
 * Action listener that hands every action event, without inspecting or filtering it, to
 * microUpdateMRT on its TrainTimetableEditor; it keeps no other state.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainTableActionRelayMicroUpdateMrt implements ActionListener {
    final TrainTimetableEditor editor;

    TrainTableActionRelayMicroUpdateMrt(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.microUpdateMRT(actionEvent);
    }
}
