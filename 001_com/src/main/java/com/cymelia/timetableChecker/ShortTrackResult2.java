/*
 * Records a reference train, a passage number and a day offset; equality and hashing use only
 * train and passage, so results differing only by day compare equal.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

/**
 * Day is omitted from the string form.
 */
@ToString(exclude = "day")
class ShortTrackResult2 {

    @Getter
    private final TrenoRiferimento idTreno;
    @Getter
    private final int passaggio;
    private final int day;
    
    public ShortTrackResult2(TrenoRiferimento idTreno, int passaggio, int day) {
        this.idTreno=idTreno;
        this.passaggio=passaggio;
        this.day=day;
    }

    public String getDayPrefix() {
        // For example day 2 yields "2d:", while zero or a negative day yields an empty prefix.
        return (day>0)? day+"d:" : "";
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.idTreno);
        hash = 53 * hash + this.passaggio;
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
        // Exact class comparison means a subclass instance is never equal to this type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShortTrackResult2 other = (ShortTrackResult2) obj;
        if (this.passaggio != other.passaggio) {
            return false;
        }
        return Objects.equals(this.idTreno, other.idTreno);
    }

}
