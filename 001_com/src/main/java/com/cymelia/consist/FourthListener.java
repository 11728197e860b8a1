/*
 * Action listener that hands each event to the timetable editor's setTransitoType method and keeps
 * no state besides the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FourthListener implements ActionListener {

    private final TrainTimetableEditor editor;

    FourthListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setTransitoType(e);
    }
}
