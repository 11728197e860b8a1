/*
 * Relays every action event it receives to the target platform table frame's onApplyAction, which
 * holds all of the handling logic.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
    final PlatformTableFrame target;

    ApplyActionListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.onApplyAction(ev);
    }
}
