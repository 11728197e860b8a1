/*
 * Pairs a date with an include or exclude flag. Ordering compares only the dates, so a sorted set
 * treats two entries for the same date as equal whatever their flags.
 */
package com.cymelia.circolato.analisiNonPianificato;

import java.time.LocalDate;

public class LocalDateInclusion implements Comparable<LocalDateInclusion>{

    public enum Inclusion {
    
        INCLUDE,EXCLUDE;
    }

    private final LocalDate localDate;
    private final Inclusion inclusion;

    public LocalDateInclusion(LocalDate localDate, Inclusion inclusion) {
        this.localDate = localDate;
        this.inclusion = inclusion;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public Inclusion getInclusion() {
        return inclusion;
    }

    @Override
    public int compareTo(LocalDateInclusion other) {
               return this.localDate.compareTo(other.localDate);       
    }

    @Override
    public String toString() {
        return localDate.toString()+" "+inclusion;
    }
    
}
