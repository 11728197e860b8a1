/*
 * Forwards each action event from the component it is registered on, unchanged, to the import
 * frame's jButtonImportActionPerformed, so the frame handles the click.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViziRailImportFrameClosure4 implements ActionListener {

    ViziRailImportFrame importFrame;

    ViziRailImportFrameClosure4(ViziRailImportFrame importFrame) {
        this.importFrame = importFrame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importFrame.jButtonImportActionPerformed(evt);
    }

}
