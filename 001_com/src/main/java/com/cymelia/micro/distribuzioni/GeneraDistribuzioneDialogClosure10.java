/*
 * Action listener that sends the start-tail percentage radio button's action event to its dialog's
 * jRadioButtonStartTailPercentageActionPerformed handler without changing it.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneraDistribuzioneDialogClosure10 implements ActionListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure10(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            dialog.jRadioButtonStartTailPercentageActionPerformed(evt);
        }
    
}
