package com.cymelia.consist;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Relays item-state changes to onEditHoursChanged; fires for both selection and deselection events.
 */
class TrainTableItemRelay10800 implements ItemListener {
    final TrainTimetableEditor editor;

    TrainTableItemRelay10800(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        this.editor.onEditHoursChanged(itemEvent);
    }
}
