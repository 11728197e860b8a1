/*
 * Orders trains by the time span of their routes, treating trains that leave before a given hour
 * as belonging to the next day.
 */
package com.cymelia.rostering;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Comparator;
import java.util.LinkedList;

class OrdinatoreTreniPerOrario implements Comparator<TrenoRiferimento> {

    private InterfacciaOrario io;
    private Integer beginHour = null;

    OrdinatoreTreniPerOrario(InterfacciaOrario io, Integer oraMezzanotte) {
        this.io = io;
        beginHour = oraMezzanotte;
    }

    @Override
    public int compare(TrenoRiferimento tR0, TrenoRiferimento tR1) {
        // Both routes must be non-empty, because getFirst and getLast throw on an empty list.
        LinkedList<DatiPercorsoLocalita> t0 = io.getTreni().getPercorso(tR0);
        LinkedList<DatiPercorsoLocalita> t1 = io.getTreni().getPercorso(tR1);

        int oraMezzanotte0 = 0;
        int oraMezzanotte1 = 0;

        // treni partiti prima dell'ora di inizio contano come del giorno dopo
        if (beginHour != null) {
            // Times are in seconds: with beginHour 4, a train leaving at 02:00 (7200 < 14400) gets
            // 86400 added and so sorts after one leaving at 23:00.
            if (t0.getFirst().oraPartenza < beginHour*3600)
                oraMezzanotte0 += 86400;
            if (t1.getFirst().oraPartenza < beginHour*3600)
                oraMezzanotte1 += 86400;
        }

        // A train is earlier only if it arrives before the other departs; trains whose spans
        // overlap compare as equal.
        if (t0.getLast().oraArrivo + oraMezzanotte0 < t1.getFirst().oraPartenza + oraMezzanotte1)
            return -1;
        if (t1.getLast().oraArrivo + oraMezzanotte1 < t0.getFirst().oraPartenza + oraMezzanotte0)
            return 1;
        return 0;
    }
}
