/*
 * Action listener that forwards each action event, unchanged, to the frame's copyNamesToAllTipi
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScheduleActionListener implements ActionListener {

    final ArchiEditor scheduleFrame;

    ScheduleActionListener(ArchiEditor scheduleFrame) {
        this.scheduleFrame = scheduleFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scheduleFrame.copyNamesToAllTipi(e);
    }
}
