/*
 * Action listener that routes the Genera button's action event to its dialog's
 * jButtonGeneraActionPerformed, holding only the final dialog reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneraDistribuzioneDialogClosure3 implements ActionListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure3(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            dialog.jButtonGeneraActionPerformed(evt);
        }
    
}
