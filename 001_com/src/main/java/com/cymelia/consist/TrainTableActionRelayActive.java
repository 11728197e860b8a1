/*
 * Action listener that passes each action event unchanged to onActiveChanged on the
 * TrainTimetableEditor given at construction; it holds no other state.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainTableActionRelayActive implements ActionListener {
    final TrainTimetableEditor editor;

    TrainTableActionRelayActive(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.onActiveChanged(actionEvent);
    }
}
