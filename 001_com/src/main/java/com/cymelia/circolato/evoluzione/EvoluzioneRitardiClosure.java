/*
 * Keeps localitaSelezionate in the shared EvoluzioneRitardi in step with one selectable item.
 * Selecting the item adds the key of the held map entry, and deselecting removes it.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

class EvoluzioneRitardiClosure implements ItemListener {
    final Map.Entry entry;
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure(final EvoluzioneRitardi evoluzioneRitardi, final Map.Entry entry) {
        this.evoluzioneRitardi = evoluzioneRitardi;
        this.entry = entry;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The key is cast to Integer here, so a non-Integer key throws ClassCastException on
            // selection. The remove call needs no cast.
            evoluzioneRitardi.localitaSelezionate.add((Integer) entry.getKey());
        } else {
            evoluzioneRitardi.localitaSelezionate.remove(entry.getKey());
        }
    }
}
