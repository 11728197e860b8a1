/*
 * Action listener that hands every action event, without inspecting or filtering it, to
 * onManagerChanged on its TrainTimetableEditor; it keeps no other state.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainTableActionRelayManager implements ActionListener {
    final TrainTimetableEditor editor;

    TrainTableActionRelayManager(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.onManagerChanged(actionEvent);
    }
}
