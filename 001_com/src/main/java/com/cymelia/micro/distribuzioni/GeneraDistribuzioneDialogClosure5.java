/*
 * Action listener that routes the Annulla button's action event to its dialog's
 * jButtonAnnullaActionPerformed, holding only the final dialog reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GeneraDistribuzioneDialogClosure5 implements ActionListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure5(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            dialog.jButtonAnnullaActionPerformed(evt);
        }
    
}
