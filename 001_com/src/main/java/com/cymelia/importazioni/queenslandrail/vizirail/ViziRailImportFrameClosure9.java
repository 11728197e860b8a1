/*
 * Forwards each action event from the component it is registered on, unchanged, to the import
 * frame's jComboBoxDefaultCategoryActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViziRailImportFrameClosure9 implements ActionListener {

    ViziRailImportFrame importFrame;

    ViziRailImportFrameClosure9(ViziRailImportFrame importFrame) {
        this.importFrame = importFrame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importFrame.jComboBoxDefaultCategoryActionPerformed(evt);
    }

}
