/*
 * Describes one train's stop at a station, copied from a route record with a day offset that turns
 * the record's times into absolute seconds. Equality, hashing and ordering look only at train,
 * dayOffset and passage. Stops therefore sort by train ID, then day, then passage. Station, times
 * and platform never affect comparison.
 */
package com.cymelia.localita;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Objects;

/**
 * Station stop
 */

public class StationStop implements Comparable{

    public TrenoRiferimento train;
    public int station;
    public int dayOffset;
    public int passage;
    public Integer sequence;
    public Integer arc;
    public Integer absoluteArrival;
    public Integer absoluteDeparture;
    public Integer arrival;
    public Integer departure;
    public Integer platform;
    public TipoPassaggio passageType;

    public StationStop() {

    }

    /**
     * Requires a non-null train reference, otherwise throws RuntimeException; a seq of zero or
     * less leaves sequence null, and a missing arc record leaves arc null.
     */
    protected StationStop(DatiPercorsoLocalita stop, int seq, int offset) {
        if(stop.idTreno==null)
            throw new RuntimeException("IDTreno null");
        train = stop.idTreno;
        station = stop.idLocalita;
        if(seq>0)
            sequence = seq;
        arc = stop.datiPercorsoArco==null?null:stop.datiPercorsoArco.idArco;
        // Shifts by whole days of 86400 seconds: an arrival of 3600 with offset 1 gives
        // absoluteArrival 90000, while arrival keeps the raw 3600.
        absoluteArrival = stop.oraArrivo==null?null:(stop.oraArrivo+86400*offset);
        absoluteDeparture = stop.oraPartenza==null?null:(stop.oraPartenza+86400*offset);
        arrival = stop.oraArrivo;
        departure = stop.oraPartenza;
        platform = stop.idBinarioPiazzamento;
        passage = stop.passaggio;
        dayOffset = offset;
        passageType = stop.tipoPassaggio;
    }

    @Override
    public int hashCode() {
        // Hash over train, dayOffset and passage, matching the fields compared by equals.
        return Objects.hash(train, dayOffset, passage);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StationStop other = (StationStop) obj;
        // Station, times and platform are not compared, so two stops of the same train, day and
        // passage count as equal even at different stations.
        if (this.dayOffset != other.dayOffset) {
            return false;
        }
        if (this.passage != other.passage) {
            return false;
        }
        if (!Objects.equals(this.train, other.train)) {
            return false;
        }
        return true;
    }

    public int compareStops(StationStop otherStation) {
        // Train references are compared by identity, then by ID; distinct references with the same
        // ID fall through to comparing dayOffset and passage.
        if (this.train != otherStation.train
                && this.train.getIDTreno() - otherStation.train.getIDTreno() != 0) {
            return this.train.getIDTreno() - otherStation.train.getIDTreno();
        }
        // Earlier day offsets sort first; a negative result means this stop comes before the
        // other.
        if (this.dayOffset != otherStation.dayOffset) {
            return dayOffset-otherStation.dayOffset;
        }
        return (passage-otherStation.passage);
    }

    @Override
    public String toString() {
        return train.toString()+" g:"+dayOffset+" p:"+passage;
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a StationStop fails the cast with ClassCastException.
        return compareStops((StationStop)o);

    }

}
