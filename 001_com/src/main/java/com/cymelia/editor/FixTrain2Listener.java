/*
 * Forwards every item-state change of the second fix-train radio button to the merge dialog's
 * onFixTrain2Changed handler.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FixTrain2Listener implements ItemListener {
    final TrainMergeDialog dialog;

    FixTrain2Listener(TrainMergeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        dialog.onFixTrain2Changed(evt);
    }
}
