/*
 * Copies a RigaRuteplan and gives the copy an equality over train number, location, arrival time
 * and departure time, plus the track id unless a shared static switch is set. The date is always
 * left out, so rows from different dates with the same values compare equal and hash alike. This
 * is what lets TrainVariant match lists of these rows.
 */
package com.cymelia.importazioni.JBV;

import java.util.Objects;

public class RigaRutePlanForVariant extends RigaRuteplan  {
    /**
     * Read by every instance's hashCode and equals at call time. Flipping it changes the hash
     * codes of existing instances, so hashed collections filled before the flip no longer find
     * their entries.
     */
    public static boolean ignoreTrackVariation = false;
    public RigaRutePlanForVariant(RigaRuteplan ruteplan) {
        super(ruteplan);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.numeroTreno);
        hash = 29 * hash + Objects.hashCode(this.idLocalita);
        hash = 29 * hash + Objects.hashCode(this.oraArrivo);
        hash = 29 * hash + Objects.hashCode(this.oraPartenza);
        if(!ignoreTrackVariation) hash = 29 * hash + Objects.hashCode(this.idBinario);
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
        // The class must match exactly, so a plain RigaRuteplan never equals a
        // RigaRutePlanForVariant with identical fields, even though the cast below accepts the
        // superclass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RigaRuteplan other = (RigaRuteplan) obj;
        if (!Objects.equals(this.numeroTreno, other.numeroTreno)) {
            return false;
        }
        if (!Objects.equals(this.idLocalita, other.idLocalita)) {
            return false;
        }
        if (!Objects.equals(this.oraArrivo, other.oraArrivo)) {
            return false;
        }
        if (!Objects.equals(this.oraPartenza, other.oraPartenza)) {
            return false;
        }
        if (!ignoreTrackVariation && !Objects.equals(this.idBinario, other.idBinario)) {
            return false;
        }
        return true;
    }
}
