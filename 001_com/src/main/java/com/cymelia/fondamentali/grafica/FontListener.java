/*
 * Forwards clicks on the dialog's font button to LabelEditorDialog.chooseFont, which lets the user
 * pick a new font for the preview label.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontListener implements ActionListener {

    final LabelEditorDialog dialog;

    FontListener(LabelEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseFont(evt);
    }

}
