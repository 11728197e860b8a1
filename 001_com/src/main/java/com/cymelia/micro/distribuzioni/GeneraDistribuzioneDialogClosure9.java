/*
 * Action listener that sends the start-tail absolute-value radio button's action event to its
 * dialog's jRadioButtonStartTailAbsoluteValueActionPerformed handler without changing it.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneraDistribuzioneDialogClosure9 implements ActionListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure9(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            dialog.jRadioButtonStartTailAbsoluteValueActionPerformed(evt);
        }
    
}
