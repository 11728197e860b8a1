package com.cymelia.compliancycheck.Toronto;

import java.util.ArrayList;
import java.util.List;

/**
 * Interval in seconds with both ends inclusive; ordered by start, then by end.
 */
public class TorontoTimePeriod implements Comparable<TorontoTimePeriod> {

    private final int inizio;
    private final int fine;
    private final boolean uniqueTimePeriod;// true se è un unico intervallo orario, false se è un periodo di più ore nella stessa giornata

    public TorontoTimePeriod(int inizio, int fine) {
        this.inizio = inizio;
        this.fine = fine;
        uniqueTimePeriod = false;//normale intervallo per un'ora
    }

    public TorontoTimePeriod(int inizio, int fine, boolean uniqueTimePeriod) {
        this.inizio = inizio;
        this.fine = fine;
        this.uniqueTimePeriod = uniqueTimePeriod;
    }

    public int getInizio() {
        return inizio;
    }

    public int getFine() {
        return fine;
    }

    public boolean isUniqueTimePeriod() {
        return uniqueTimePeriod;
    }

    @Override
    public int compareTo(TorontoTimePeriod o) {
        // A null argument sorts before every period.
        if (o == null)
            return 1;
        //ordino per inizio, poi per fine se l'inizio è uguale
        if (this.inizio != o.inizio)
            return this.inizio - o.inizio;
        else
            return this.fine - o.fine;
    }

    // creo elementi TorontoTimePeriod sfalsati di mezz'ora e dunque con eventuale sovrapposizione
    List<TorontoTimePeriod> getHourlyPeriodsEveryHalfHourIfNotUnique() {
        List<TorontoTimePeriod> list = new ArrayList<>();
        if (uniqueTimePeriod) {
            list.add(new TorontoTimePeriod(inizio, fine));
        } else {
            // Produces one-hour windows every 30 minutes while the window ends no more than 60 s
            // after fine. Example: 0..7200 gives windows starting at 0, 1800 and 3600.
            for (int time = inizio; time + 3600 - 60 <= fine; time += 1800)
                list.add(new TorontoTimePeriod(time, time + 3600));
        }
        return list;
    }

    boolean containsTime(int timeInSecond) {
        return timeInSecond >= inizio && timeInSecond <= fine;
    }

}
