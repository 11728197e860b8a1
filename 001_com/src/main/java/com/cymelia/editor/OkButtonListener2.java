/*
 * Calls onOkPressed on its dialog for each action event, so the dialog stores both combo
 * selections and closes.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener2 implements ActionListener {
    final LocalityMultipleEditDialog dialog;

    OkButtonListener2(LocalityMultipleEditDialog owner) {
        dialog = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onOkPressed(evt);
    }
}
