package com.cymelia.consist;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Relays item-state changes to onDirectionItemAlt; fires for both selection and deselection events.
 */
class TrainTableItemRelay11300 implements ItemListener {
    final TrainTimetableEditor editor;

    TrainTableItemRelay11300(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        this.editor.onDirectionItemAlt(itemEvent);
    }
}
