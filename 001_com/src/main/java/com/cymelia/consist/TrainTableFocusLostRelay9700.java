/*
 * Focus adapter that overrides only focusLost and passes each such event to onDescriptionFocusLost
 * on its TrainTimetableEditor; FocusAdapter's empty default ignores focus-gained events.
 */
package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TrainTableFocusLostRelay9700 extends FocusAdapter {
    final TrainTimetableEditor editor;

    TrainTableFocusLostRelay9700(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.FocusAdapter, java.awt.event.FocusListener
    public void focusLost(FocusEvent focusEvent) {
        this.editor.onDescriptionFocusLost(focusEvent);
    }
}
