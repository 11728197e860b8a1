/*
 * Action listener that forwards each event to the timetable editor's openLocationsPath method and
 * keeps no state besides the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdListener implements ActionListener {

    private final TrainTimetableEditor editor;

    ThirdListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.openLocationsPath(e);
    }
}
