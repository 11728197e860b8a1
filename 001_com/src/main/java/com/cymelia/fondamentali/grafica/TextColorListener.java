/*
 * Forwards clicks on the text-colour button to LabelEditorDialog.chooseTextColor, which lets the
 * user pick the preview label's text colour.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextColorListener implements ActionListener {

    final LabelEditorDialog dialog;

    TextColorListener(LabelEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseTextColor(evt);
    }

}
