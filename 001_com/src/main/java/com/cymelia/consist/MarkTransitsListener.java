package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the mark transits command event unchanged to the owning timetable editor.
 */
class MarkTransitsListener implements ActionListener {
    final TrainTimetableEditor owner;

    MarkTransitsListener(TrainTimetableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.markTransits(evt);
    }
}
