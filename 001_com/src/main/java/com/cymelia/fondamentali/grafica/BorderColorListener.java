/*
 * Forwards clicks on the dialog's border-colour button to LabelEditorDialog.chooseBorderColor,
 * which opens a colour picker for the preview label's border.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BorderColorListener implements ActionListener {

    final LabelEditorDialog dialog;

    BorderColorListener(LabelEditorDialog ld) {
        dialog = ld;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseBorderColor(evt);
    }

}
