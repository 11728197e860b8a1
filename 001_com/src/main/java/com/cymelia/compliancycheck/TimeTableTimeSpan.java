package com.cymelia.compliancycheck;

/**
 *
 * Classe per rappresentare il periodo di tempo in cui il treno è attivo all’interno del giorno (può essere tutto
 * il giorno)
 *
 */
public class TimeTableTimeSpan implements Comparable<TimeTableTimeSpan> {

    private int start;                      //Ora inizio presenza in secondi calcolandoli dalla mezzanotte
    private int end;                        //Ora fine presenza in secondi calcolandoli dalla mezzanotte
    private boolean giornataIntera;         //Significa che il treno é attivo tutto il giorno

    public TimeTableTimeSpan(int start, int end, boolean giornataIntera) {
        this.start = start;
        this.end = end;
        this.giornataIntera = giornataIntera;
    }

    public boolean isGiornataIntera() {
        return giornataIntera;
    }

    public String getStartTime() {
        int i, j;
        String s = "";

        // Hours and minutes come from seconds since midnight, and leftover seconds are dropped.
        // For example, 30600 gives hour 8 and minute 30, so the result is "0830".
        j = Math.floorDiv(start, 3600);
        i = Math.floorDiv(start - j * 3600, 60);
        // Times past midnight wrap to the clock of the day, so 90000 seconds (hour 25) becomes
        // "0100". Hour and minute have no separator between them.
        while (j > 23)
            j = j - 24;

        if (j < 10)
            s = s + "0";

        s = s + "" + j;

        if (i < 10)
            s = s + "0";

        s = s + "" + i;

        return s;
    }

    public String getEndTime() {
        int i, j;
        String s = "";

        // Uses the same conversion as getStartTime, applied to the end time.
        j = Math.floorDiv(end, 3600);
        i = Math.floorDiv(end - j * 3600, 60);
        while (j > 23)
            j = j - 24;

        if (j < 10)
            s = s + "0";

        s = s + "" + j;

        if (i < 10)
            s = s + "0";

        s = s + "" + i;

        return s;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal spans get equal hashes.
        int hash = 5;
        hash = 59 * hash + this.start;
        hash = 59 * hash + this.end;
        hash = 59 * hash + (this.giornataIntera ? 1 : 0);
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
        final TimeTableTimeSpan other = (TimeTableTimeSpan) obj;
        if (this.start != other.start) {
            return false;
        }
        if (this.end != other.end) {
            return false;
        }
        if (this.giornataIntera != other.giornataIntera) {
            return false;
        }
        return true;
    }

    /**
     * Metodo per ordinare un ArrayList di oggetti di TimeTableTimeSpan.
     */
    @Override
    public int compareTo(TimeTableTimeSpan timeTableTimeSpan) {
        int i, j;

        // Full-day spans sort after all timed spans. Timed spans sort by start, and by end when
        // starts are equal.
        if (this.giornataIntera != timeTableTimeSpan.giornataIntera)
            return this.giornataIntera ? 1 : -1;

        i = Integer.compare(this.start, timeTableTimeSpan.start);
        j = Integer.compare(this.end, timeTableTimeSpan.end);

        return i != 0 ? i : j;
    }

}
