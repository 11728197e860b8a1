/*
 * Holds either a corridor or a plain label for a combo box; hasLabel tells them apart, and
 * toString shows the label, else getNomeCorridoio, else an empty string.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.strutture.IDatiCorridoio;

public class CorridoioItem {

    private String label;
    private IDatiCorridoio corridoio;

    public CorridoioItem(IDatiCorridoio corridoio) {
        this.corridoio = corridoio;
    }

    public CorridoioItem(String label) {
        this.label = label;
    }

    public IDatiCorridoio getCorridoio() {
        return corridoio;
    }

    public boolean hasLabel() {
        return label != null;
    }

    @Override
    public String toString() {
        if (label != null) {
            return label;
        }
        return (corridoio == null) ? "" : corridoio.getNomeCorridoio();
    }

}
