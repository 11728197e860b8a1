/*
 * Forwards state changes of the show-background checkbox to LabelEditorDialog.onBackgroundToggled,
 * which updates the preview label and the controls that depend on it.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackgroundToggleListener implements ItemListener {

    final LabelEditorDialog dialog;

    BackgroundToggleListener(LabelEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        dialog.onBackgroundToggled(evt);
    }

}
