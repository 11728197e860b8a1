/*
 * Window listener that hands the window-closing event to its GeneraDistribuzioneDialog's
 * formWindowClosing. It holds no state beyond the final dialog reference.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GeneraDistribuzioneDialogClosure extends WindowAdapter {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            dialog.formWindowClosing(e);
        }
    
}
