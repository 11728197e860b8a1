/*
 * Forwards every action event unchanged to the panel's jButtonSetThresholdActionPerformed, keeping
 * no state besides the panel reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepUpDriverPanelClosure13 implements ActionListener {
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure13(StepUpDriverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        panel.jButtonSetThresholdActionPerformed(evt);
    }
}
