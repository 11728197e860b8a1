/*
 * Forwards every action event unchanged to the panel's jButtonCheckSelectedActionPerformed,
 * keeping no state besides the panel reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StepUpDriverPanelClosure6 implements ActionListener {
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure6(StepUpDriverPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        panel.jButtonCheckSelectedActionPerformed(evt);
    }

}
