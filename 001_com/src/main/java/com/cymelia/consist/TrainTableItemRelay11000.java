package com.cymelia.consist;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Relays item-state changes to onViewModeChanged; fires for both selection and deselection events.
 */
class TrainTableItemRelay11000 implements ItemListener {
    final TrainTimetableEditor editor;

    TrainTableItemRelay11000(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        this.editor.onViewModeChanged(itemEvent);
    }
}
