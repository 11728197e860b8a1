/*
 * Read-only view of one stop in a train's path, paired with the following stop so that times
 * spanning two stops can be derived. Stop figures come straight from the current stop, travel
 * figures from the arc data leaving it, and derived differences return null when any operand is
 * missing.
 */
package com.cymelia.bulkedit;

import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.data.model.TrenoRiferimento;

class StopTiming {
    private final DatiPercorsoLocalita current;
    private final DatiPercorsoLocalita next;

    StopTiming(DatiPercorsoLocalita current, DatiPercorsoLocalita next) {
        this.current = current;
        this.next = next;
    }

    boolean isInterpolated() {
        return current.orarioInterpolato;
    }

    TipoPassaggio getPassType() {
        return current.tipoPassaggio;
    }

    Integer getDwellTime() {
        // Dwell is departure minus arrival, e.g. arriving at 600 and departing at 660 gives 60.
        if (current.oraArrivo == null || current.oraPartenza == null) return null;
        return current.oraPartenza - current.oraArrivo;
    }

    Integer getMinStopTime() {
        return current.tempoDiSostaMinimo;
    }

    Integer getAdditionalStopTime() {
        return current.tempoDiSostaAddizionale;
    }

    Integer getSupplementaryStopTime() {
        return current.tempoDiSostaSupplementare;
    }

    /**
     * Null for the last stop, or when either time is null.
     */
    Integer getTravelTimeToNext() {
        // Travel time runs from this stop's departure to the next stop's arrival, e.g. departing
        // at 660 and arriving at 900 gives 240.
        if (next == null || next.oraArrivo == null || current.oraPartenza == null) return null;
        return next.oraArrivo - current.oraPartenza;
    }

    Integer getMinTravelTime() {
        // A stop without arc data gives null for this and for every other travel figure below.
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.tempoPercorrenzaMinimo;
    }

    Integer getAdditionalTravelTime() {
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.tempoPercorrenzaAddizionale;
    }

    Integer getSupplementaryTravelTime() {
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.tempoPercorrenzaSupplementare;
    }

    Integer getExtraTravelTime() {
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.tempoPercorrenzaUlteriore;
    }

    Integer getSpeedSetting() {
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.getVelocitaImpostazione();
    }

    Integer getMaxSpeed() {
        if (current.datiPercorsoArco == null) return null;
        return current.datiPercorsoArco.getVelocitaMassima();
    }

    TrenoRiferimento getTrainId() {
        return current.idTreno;
    }
}
