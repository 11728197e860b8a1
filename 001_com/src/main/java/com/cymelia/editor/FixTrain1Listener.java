/*
 * Forwards every item-state change of the first fix-train radio button to the merge dialog's
 * onFixTrain1Changed handler.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FixTrain1Listener implements ItemListener {
    final TrainMergeDialog dialog;

    FixTrain1Listener(TrainMergeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        dialog.onFixTrain1Changed(evt);
    }
}
