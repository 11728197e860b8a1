package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the stop type selection event unchanged to the owning timetable editor.
 */
class FermataTypeListener implements ActionListener {
    final TrainTimetableEditor owner;

    FermataTypeListener(TrainTimetableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.setFermataType(evt);
    }
}
