/*
 * Focus listener that calls the dialog's jTextFieldStartTailFocusLost each time the start-tail
 * text field loses focus, passing the event through.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GeneraDistribuzioneDialogClosure8 extends FocusAdapter {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure8(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void focusLost(FocusEvent evt) {
            dialog.jTextFieldStartTailFocusLost(evt);
        }
    
}
