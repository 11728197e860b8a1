/*
 * Holds one node of a ViziRail service as read from the file: arrival and departure times, pass
 * type, station and platform, all fixed at construction and exposed through getters.
 */
package com.cymelia.importazioni.queenslandrail.vizirail;

import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.TipoPassaggio;

/**
 * Record di nodo del file ViziRail: orari (secondi), tipo di passaggio, stazione e binario
 * (null se non indicato).
 */
public class ViziRailNodeRecord {

    private final int arrivalTime;
    private final int departureTime;
    private final TipoPassaggio passType;
    private final DatiLocalita station;
    private final DatiBinario platform;

    /**
     * No checks are made: every value, including a null station or platform, is stored as given.
     */
    public ViziRailNodeRecord(int arrivalTime, int departureTime, TipoPassaggio passType, DatiLocalita station, DatiBinario platform) {
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.passType = passType;
        this.station = station;
        this.platform = platform;
    }

    public int getArrivalTime() {
        return arrivalTime;
    }

    public int getDepartureTime() {
        return departureTime;
    }

    public TipoPassaggio getPassType() {
        return passType;
    }

    public DatiLocalita getStation() {
        return station;
    }

    public DatiBinario getPlatform() {
        return platform;
    }
}
