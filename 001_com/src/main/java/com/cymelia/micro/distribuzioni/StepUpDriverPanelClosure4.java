/*
 * Calls the panel's placeHolderTextFieldTrainsetKeyReleased on each key release; key presses and
 * typed keys fall to KeyAdapter's empty methods.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class StepUpDriverPanelClosure4 extends KeyAdapter {
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure4(StepUpDriverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        panel.placeHolderTextFieldTrainsetKeyReleased(evt);
    }

}
