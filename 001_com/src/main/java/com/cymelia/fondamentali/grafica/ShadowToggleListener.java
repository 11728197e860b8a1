/*
 * Forwards state changes of the show-shadow checkbox to LabelEditorDialog.onShadowToggled, which
 * sets the preview label's shadow flag and repaints.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ShadowToggleListener implements ItemListener {

    final LabelEditorDialog dialog;

    ShadowToggleListener(LabelEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        dialog.onShadowToggled(evt);
    }
}
