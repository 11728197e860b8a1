/*
 * Read-only view of one stop of a family route, pairing its record with the record of the
 * following stop so that times between them can be derived. Dwell time and run time are computed
 * from arrival and departure times, and every run-time and speed value is read from the stop's arc
 * record; each getter returns null when a needed part is missing.
 */
package com.cymelia.bulkedit;

import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

public class RouteRowData {
    /**
     * Record of this stop; it is dereferenced without a null check, so it must not be null.
     */
    private final DatiFamigliaPercorsoLocalita current;
    /**
     * Record of the following stop; null means there is no following stop, and then the run time
     * to the next stop is null.
     */
    private final DatiFamigliaPercorsoLocalita next;
    
    RouteRowData (DatiFamigliaPercorsoLocalita value, DatiFamigliaPercorsoLocalita nextValue) {
        current = value;
        next = nextValue;
    }

    boolean isInterpolated() {
        return current.orarioInterpolato;
    }
    
    TipoPassaggio getStopType() {
        return current.tipoPassaggio;
    }

    /**
     * Departure minus arrival at this stop: arrival 600 and departure 720 give 120. Null if either
     * time is missing.
     */
    Integer getDwellTime() {
        return current.oraArrivo != null && current.oraPartenza != null
                ? current.oraPartenza - current.oraArrivo : null;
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
     * Next stop's arrival minus this stop's departure: departure 720 and next arrival 900 give
     * 180.
     */
    Integer getRunTimeToNext() {
        return next == null || next.oraArrivo == null || current.oraPartenza == null
                ? null : next.oraArrivo - current.oraPartenza;
    }

    /**
     * This and the arc getters below return null when the stop has no arc record.
     */
    Integer getMinRunTime() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
    }

    Integer getAdditionalRunTime() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
    }

    Integer getSupplementaryRunTime() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
    }

    Integer getExtraRunTime() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
    }

    Integer getSettingSpeed() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.getVelocitaImpostazione();
    }

    Integer getSettingSpeedInverse() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa();
    }

    Integer getMaxSpeed() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.getVelocitaMassima();
    }

    Integer getMaxSpeedInverse() {
        return current.datiFamigliaPercorsoArco == null ? null : current.datiFamigliaPercorsoArco.getVelocitaMassimaInversa();
    }
    
    int getFamilyId() {
        return current.idFamiglia;
    }

}
