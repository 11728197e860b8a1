/*
 * Groups the path data and the variant rows of one train, and takes the train number and idTreno
 * from the first entry of each list. Two instances are equal when their row lists are equal in
 * order, using RigaRutePlanForVariant's date-free comparison.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.List;
import java.util.Objects;

/**
 * This class rappresent a train, identifingit with list of rutplan rows. Two Trains's ruteplans are equals
 * if the rows are equals.
 */
public class TrainVariant {
    public List<DatiPercorsoLocalita> percorso;
    public List<RigaRutePlanForVariant> righeRuteplanForVariant;
    public final String numeroTreno;
    public final TrenoRiferimento idTreno;

    public TrainVariant(List<DatiPercorsoLocalita> percorso, List<RigaRutePlanForVariant> righeRuteplanForVariant) {
        this.percorso = percorso;
        this.righeRuteplanForVariant = righeRuteplanForVariant;
        // Both lists must be non-empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        this.numeroTreno=righeRuteplanForVariant.get(0).numeroTreno;
        this.idTreno=percorso.get(0).idTreno;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the row list counts, element by element and in order, so percorso, numeroTreno and
        // idTreno never affect hashing or equality.
        hash = 97 * hash + Objects.hashCode(this.righeRuteplanForVariant);
        return hash;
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
        final TrainVariant other = (TrainVariant) obj;
        if (!Objects.equals(this.righeRuteplanForVariant, other.righeRuteplanForVariant)) {
            return false;
        }
        return true;
    } 
}
