/*
 * Holds a pair of ints, min and sec, ordered by their sum and printed as both values, each
 * formatted by HourMinuteFormat, joined with " - ".
 */
package com.cymelia.fondamentali;

import com.cymelia.format.TimeFormat;
import com.cymelia.format.HourMinuteFormat;

public class Interval implements Comparable {
    private int min;
    private int sec;
    
    private TimeFormat formatter;

    public Interval(int minutes, int seconds) {
        min = minutes;
        sec = seconds;
        formatter = new HourMinuteFormat();
    }

    public int compareSpan(Interval otherInterval) {
        // Ordering uses min + sec, so (1, 2) and (2, 1) compare as 0 even though equals treats
        // them as different.
        int a = otherInterval.min + otherInterval.sec;
        int b = min + sec;
        return (b < a) ? -1 : (b == a ? 0 : 1);
    }
    
    @Override
    public String toString() {
        return formatter.format(min) + " - " + formatter.format(sec);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Interval other = (Interval) obj;
        if (this.min != other.min) {
            return false;
        }
        if (this.sec != other.sec) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.min;
        hash = 97 * hash + this.sec;
        return hash;
    }

    @Override
    public int compareTo(Object t) {
        return compareSpan((Interval)t);
    }

    
}
