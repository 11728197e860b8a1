/*
 * Focus listener that calls the dialog's jTextFieldStartCutFocusLost each time the start-cut text
 * field loses focus, passing the event through.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GeneraDistribuzioneDialogClosure7 extends FocusAdapter {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure7(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void focusLost(FocusEvent evt) {
            dialog.jTextFieldStartCutFocusLost(evt);
        }
    
}
