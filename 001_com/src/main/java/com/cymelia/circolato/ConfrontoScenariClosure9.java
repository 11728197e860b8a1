/*
 * Forwards every item event, whether a selection or a deselection, to
 * ConfrontoScenari.jRadioButtonTitleCustomItemStateChanged for handling.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfrontoScenariClosure9 implements ItemListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure9(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        scenari.jRadioButtonTitleCustomItemStateChanged(evt);
    }
}
