/*
 * Action listener that routes the OK button's action event to its dialog's
 * jButtonOKActionPerformed, holding only the final dialog reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneraDistribuzioneDialogClosure4 implements ActionListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure4(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            dialog.jButtonOKActionPerformed(evt);
        }
    
}
