package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the passage numbering command event unchanged to the owning timetable editor.
 */
class NumberPassagesListener implements ActionListener {
    final TrainTimetableEditor owner;

    NumberPassagesListener(TrainTimetableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.numberPassages(evt);
    }
}
