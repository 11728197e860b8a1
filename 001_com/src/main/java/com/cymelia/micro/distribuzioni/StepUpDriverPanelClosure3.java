/*
 * Calls the panel's placeHolderTextFieldStationKeyReleased on each key release; key presses and
 * typed keys fall to KeyAdapter's empty methods.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class StepUpDriverPanelClosure3 extends KeyAdapter {
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure3(StepUpDriverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        panel.placeHolderTextFieldStationKeyReleased(evt);
    }

}
