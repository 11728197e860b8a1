/*
 * Updates the shared selectedCollections of an OccupazioneBinariCircolato for one collection id on
 * each item event. It then clears any group choice and passes the locality and collections to the
 * form's panel, which it repaints.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OccupazioneBinariCircolatoClosure implements ItemListener {
    /**
     * Fixed at construction, so each collection needs its own listener instance.
     */
    final int collId;
    // Costruttore
    OccupazioneBinariCircolatoClosure(OccupazioneBinariCircolato circolato, int collId) {
        this.circolato = circolato;
        this.collId = collId;
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            circolato.selectedCollections.add(collId);
        } else {
            circolato.selectedCollections.remove(collId);
        }
        // Skipped while the flag is already set. Otherwise the flag stays true while the group
        // selection is cleared, so code that reads it can tell the change came from here.
        if (!circolato.isSelectingGroupOfCollections) {
            circolato.isSelectingGroupOfCollections = true;
            circolato.gruppoCollezioniModel.setSelectedIndex(-1);
            circolato.isSelectingGroupOfCollections = false;
        }
        // Aggiorna il pannello occupazione binari
        if (circolato.occupazioneBinariForm != null && circolato.occupazioneBinariForm.occupazioneBinariPanel != null) {
            // Runs only when both the form and its panel exist. The panel gets the current
            // locality together with the updated collections.
            circolato.occupazioneBinariForm.occupazioneBinariPanel.setIDLocalitaECollezioni(circolato.localitaSelezionata, circolato.selectedCollections);
            circolato.occupazioneBinariForm.occupazioneBinariPanel.repaint();
        }
    }
    private final OccupazioneBinariCircolato circolato;
}
