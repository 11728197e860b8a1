package com.cymelia.orarioGrafico;

/**
 * How a train number label lies: along the train's line or horizontal.
 */
public enum PosizioneEtichettaTreno {
    INCLINATA, ORIZZONTALE;

    public boolean isOrizzontale() {
        return this == ORIZZONTALE;
    }
}
