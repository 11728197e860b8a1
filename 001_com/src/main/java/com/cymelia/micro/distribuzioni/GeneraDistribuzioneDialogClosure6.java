/*
 * Item listener that sends every state change of the input-type combo box to its dialog's
 * jComboBoxSelezionaTipoInputItemStateChanged, passing the event through unchanged.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GeneraDistribuzioneDialogClosure6 implements ItemListener {

        final GeneraDistribuzioneDialog dialog;

        GeneraDistribuzioneDialogClosure6(GeneraDistribuzioneDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void itemStateChanged(ItemEvent evt) {
            dialog.jComboBoxSelezionaTipoInputItemStateChanged(evt);
        }
    
}
