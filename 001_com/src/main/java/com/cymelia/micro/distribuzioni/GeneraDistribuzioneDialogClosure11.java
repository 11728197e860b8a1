/*
 * Focus listener that calls the dialog's jTextFieldEndTailFocusLost each time the end-tail text
 * field loses focus, passing the event through.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GeneraDistribuzioneDialogClosure11 extends FocusAdapter {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure11(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void focusLost(FocusEvent evt) {
            dialog.jTextFieldEndTailFocusLost(evt);
        }
    
}
