/*
 * Forwards each action event from the component it is registered on, unchanged, to the import
 * frame's jComboBoxDefaultTrainsetActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViziRailImportFrameClosure8 implements ActionListener {

    ViziRailImportFrame importFrame;

    ViziRailImportFrameClosure8(ViziRailImportFrame importFrame) {
        this.importFrame = importFrame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importFrame.jComboBoxDefaultTrainsetActionPerformed(evt);
    }

}
