/*
 * Adds or removes the fixed index in giorniSettimanaSelezionati as the item is selected or
 * deselected. It then stores the resulting selection as saved values.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EvoluzioneRitardiClosure2 implements ItemListener {
    /**
     * Value this listener adds or removes, fixed when the listener is created.
     */
    final int index;
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure2(final EvoluzioneRitardi evoluzioneRitardi, final int index) {
        this.evoluzioneRitardi = evoluzioneRitardi;
        this.index = index;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            evoluzioneRitardi.giorniSettimanaSelezionati.add(index);
        } else {
            evoluzioneRitardi.giorniSettimanaSelezionati.remove(index);
        }
        final String campo = "giorniSettimana";
        // After every change the whole current selection is copied into a new Integer array. That
        // array replaces whatever was stored under "giorniSettimana" in the provideValoriSalvati
        // map.
        evoluzioneRitardi.provideValoriSalvati().put(campo, evoluzioneRitardi.giorniSettimanaSelezionati.toArray(new Integer[evoluzioneRitardi.giorniSettimanaSelezionati.size()]));
    }
}
