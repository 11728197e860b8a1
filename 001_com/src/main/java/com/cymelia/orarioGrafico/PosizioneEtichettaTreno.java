package com.cymelia.orarioGrafico;

/**
 * How a train number label lies: along the train's line or horizontal.
 */
public enum PosizioneEtichettaTreno {
    /**
     * With only two values, exactly one of the two checks is true.
     */
    INCLINATA, ORIZZONTALE;

    public boolean isInclinata() {
        return this == INCLINATA;
    }

    public boolean isOrizzontale() {
        return this == ORIZZONTALE;
    }
}
