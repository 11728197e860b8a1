package com.cymelia.orarioGrafico;

/**
 * What the graphic timetable hides of the stations: nothing, their lines, their labels or both.
 */
public enum ModalitaNascondiStazioni {
    /**
     * ENTRAMBI counts as both LINEE and ETICHETTE in the two checks below; NESSUNO hides nothing.
     */
    NESSUNO, LINEE, ETICHETTE, ENTRAMBI;

    public boolean isNascondiLinee() {
        return this == LINEE || this == ENTRAMBI;
    }

    public boolean isNascondiEtichette() {
        return this == ETICHETTE || this == ENTRAMBI;
    }
}
