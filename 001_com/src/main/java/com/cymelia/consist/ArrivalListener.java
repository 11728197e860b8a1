/*
 * Action listener that passes each event to the timetable editor's interpolateTransits method and
 * keeps no state besides the editor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrivalListener implements ActionListener {

    private final TrainTimetableEditor editor;

    ArrivalListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.interpolateTransits(e);
    }
}
