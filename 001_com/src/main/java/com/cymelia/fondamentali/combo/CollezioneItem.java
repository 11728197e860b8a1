/*
 * Holds either a collection or a plain label for a combo box; each constructor sets only one
 * field, hasLabel tells which, and toString shows the label, else the collection's descrizione,
 * else an empty string.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.DatiCollezione;

public class CollezioneItem {

    private String label;
    private DatiCollezione collezione;

    public CollezioneItem(DatiCollezione collezione) {
        this.collezione = collezione;
    }

    public CollezioneItem(String label) {
        this.label = label;
    }

    public DatiCollezione getCollezione() {
        return collezione;
    }

    public boolean hasLabel() {
        return label != null;
    }

    @Override
    public String toString() {
        if (label != null) {
            return label;
        }
        return (collezione == null) ? "" : collezione.descrizione;
    }

}
