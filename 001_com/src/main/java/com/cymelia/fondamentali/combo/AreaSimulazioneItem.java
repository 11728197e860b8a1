/*
 * Wraps either a simulation area or a plain label for a combo box; toString shows the label if
 * set, else the area's descrizione, else an empty string.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.ot.AreaSimulazione;

public class AreaSimulazioneItem {

    private String label;
    private AreaSimulazione area;

    public AreaSimulazioneItem(String label) {
        this.label = label;
    }

    public AreaSimulazioneItem(AreaSimulazione area) {
        this.area = area;
    }

    public boolean hasLabel() {
        return label != null;
    }

    public AreaSimulazione getArea() {
        return area;
    }

    @Override
    public String toString() {
        if (label != null) {
            return label;
        }
        return (area == null) ? "" : area.descrizione;
    }

}
