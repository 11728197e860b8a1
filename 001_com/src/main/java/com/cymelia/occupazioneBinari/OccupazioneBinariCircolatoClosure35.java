/*
 * Toggles one track's id in the shared selectedTracks of an OccupazioneBinariCircolato on each
 * item event. It then refreshes the form's panel when both the form and the panel exist.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.DatiBinario;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OccupazioneBinariCircolatoClosure35 implements ItemListener {
    final DatiBinario binario;

    OccupazioneBinariCircolatoClosure35(OccupazioneBinariCircolato circolato, DatiBinario binario) {
        this.circolato = circolato;
        this.binario = binario;
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Reads membership rather than the event's state change, so every event flips the id,
        // whether it reports a selection or a deselection.
        if (circolato.selectedTracks.contains(binario.idBinario)) {
            circolato.selectedTracks.remove(binario.idBinario);
        } else {
            circolato.selectedTracks.add(binario.idBinario);
        }

        // Dopo la modifica, aggiorna immediatamente il pannello se vogliamo che si veda "subito"
        if (circolato.occupazioneBinariForm != null && circolato.occupazioneBinariForm.occupazioneBinariPanel != null) {
            // Hands the panel the same collection reference, so later toggles reach the panel even
            // before the next assignment.
            circolato.occupazioneBinariForm.occupazioneBinariPanel.binariSelezionati = circolato.selectedTracks;
            circolato.occupazioneBinariForm.occupazioneBinariPanel.repaint();
        }
    }
    private final OccupazioneBinariCircolato circolato;
}
