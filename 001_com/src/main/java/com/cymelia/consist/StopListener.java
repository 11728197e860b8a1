/*
 * Action listener that forwards each event to the timetable editor's removeFirstPassage method and
 * keeps no state besides the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopListener implements ActionListener {

    private final TrainTimetableEditor editor;

    StopListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.removeFirstPassage(e);
    }
}
