package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.DatiGruppoCollezioni;

/**
 * Holds either a group of collections or a plain label for a combo box; hasLabel tells them apart,
 * and toString shows the label, else getDescrizione, else an empty string.
 */
public class GruppoCollezioniItem {

    private String label;
    private DatiGruppoCollezioni gruppo;

    public GruppoCollezioniItem(DatiGruppoCollezioni gruppo) {
        this.gruppo = gruppo;
    }

    public GruppoCollezioniItem(String label) {
        this.label = label;
    }

    public DatiGruppoCollezioni getGruppo() {
        return gruppo;
    }

    public boolean hasLabel() {
        return label != null;
    }

    @Override
    public String toString() {
        if (label != null) {
            return label;
        }
        return (gruppo == null) ? "" : gruppo.getDescrizione();
    }

}
