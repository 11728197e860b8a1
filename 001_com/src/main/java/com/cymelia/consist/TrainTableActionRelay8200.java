package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays action events to the train editor through removeLastPassage without inspecting or filtering
 * them.
 */
class TrainTableActionRelay8200 implements ActionListener {
    final TrainTimetableEditor editor;

    TrainTableActionRelay8200(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent actionEvent) {
        // The event is passed unchanged, so the handler can read its source component.
        this.editor.removeLastPassage(actionEvent);
    }
}
