/*
 * Forwards clicks on the dialog's OK button to LabelEditorDialog.onOk, which copies the preview
 * settings to the edited labels and closes.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

    final LabelEditorDialog dialog;

    OkListener(LabelEditorDialog ld) {
        dialog = ld;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
