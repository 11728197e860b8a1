package com.cymelia.consist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window closing request to the owning editor, so it decides what happens before the
 * window goes away.
 */
class TimetableEditorWindowAdapter extends WindowAdapter {
    final TrainTimetableEditor owner;

    TimetableEditorWindowAdapter(TrainTimetableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        owner.confirmClose(evt);
    }
}
