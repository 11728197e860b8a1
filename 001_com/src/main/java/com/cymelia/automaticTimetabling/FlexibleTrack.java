/*
 * Serializable Lombok data holder pairing a location id with an integer delta and a flexible-track
 * flag.
 */
package com.cymelia.automaticTimetabling;

import java.io.Serializable;

import lombok.Data;

@Data
class FlexibleTrack implements Serializable {

    private static final long serialVersionUID = -792401196295407262L;

    private Integer idLocalita = null;
    private int delta = 0;
    private boolean flexibleTrack = false;

    public FlexibleTrack() { }

}
