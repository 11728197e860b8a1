/*
 * Action listener that passes every event to the timetable editor's openSrtFrame method and holds
 * only the editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondListener implements ActionListener {

    private final TrainTimetableEditor editor;

    SecondListener(TrainTimetableEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.openSrtFrame(e);
    }
}
