/*
 * Forwards clicks on the dialog's cancel button to LabelEditorDialog.onCancel, which closes the
 * dialog without applying any pending edit.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

    final LabelEditorDialog dialog;

    CancelListener(LabelEditorDialog ld) {
        dialog = ld;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }
}
