/*
 * Forwards every action event unchanged to the panel's jButtonUncheckSelectedActionPerformed,
 * keeping no state besides the panel reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepUpDriverPanelClosure7 implements ActionListener {
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure7(StepUpDriverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        panel.jButtonUncheckSelectedActionPerformed(evt);
    }

}
