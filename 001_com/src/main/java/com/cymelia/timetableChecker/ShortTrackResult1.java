/*
 * Wraps one composition value in an immutable result whose equality and hash code depend only on
 * that composition; Lombok supplies the getter, toString and a constructor taking the final field.
 */
package com.cymelia.timetableChecker;

import com.cymelia.strutture.IDatiComposizione;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
class ShortTrackResult1 {

    private final IDatiComposizione composizione;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShortTrackResult1)) {
            return false;
        }
        ShortTrackResult1 other = (ShortTrackResult1) o;
        IDatiComposizione thisComposizione = getComposizione();
        IDatiComposizione otherComposizione = other.getComposizione();
        // Two null compositions count as equal; a null on one side only does not.
        if (thisComposizione == null ? otherComposizione != null : !thisComposizione.equals(otherComposizione)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        IDatiComposizione thisComposizione = getComposizione();
        // A null composition hashes to 43, giving 1 * 59 + 43 = 102.
        result = result * PRIME + (thisComposizione == null ? 43 : thisComposizione.hashCode());
        return result;
    }
}
