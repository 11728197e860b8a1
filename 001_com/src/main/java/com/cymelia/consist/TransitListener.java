/*
 * Action listener that forwards each event to the timetable editor's addPassageAtStart method and
 * keeps no state besides the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TransitListener implements ActionListener {

    private final TrainTimetableEditor editor;

    TransitListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.addPassageAtStart(e);
    }
}
