/*
 * Turns a service's periodicity into per-day boolean arrays over a scenario, where index i is the
 * i-th day from scenario.dataInizio. computeDays and computeDaysBounded ask isActiveOnDay for each
 * day in range, and it picks among the service's periodicity codes by holiday matches; both then
 * apply the service's special periodicities on top. computeDays always returns scenario.durata
 * entries, while computeDaysBounded with both bounds set returns only the span starting at the
 * service's first day. shiftDays moves an existing pattern by whole days.
 */
package com.cymelia.core.bitmask;

import com.cymelia.database.DateUtils2;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiScenario;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

/**
 * Classe helper per il calcolo dei giorni di circolazione in vettori di booleani
 */
public class PeriodicityCalculator {

    public static boolean[] computeDays(Service service,
                                        DatiScenario scenario,
                                        Collection<DatiFestivitaNazionali> holidays) {

        // Days outside the service's bounds stay false from array initialisation, and so does
        // every day when service is null.
        boolean[] newDays = new boolean[scenario.durata];

        if (service != null) {
            for (int i = 0; i < scenario.durata; i++) {
                //Calcoliamo se hanno la periodicità o meno, tenendo conto degli eventuali limiti di giorno
                if (service.getDaGiorno() == null || service.getAGiorno() == null) {
                    newDays[i] = isActiveOnDay(
                            service,
                            i,
                            scenario.dataInizio,
                            holidays
                    );
                } else {
                    // The bounds apply only when both are set. Example: with durata 7, daGiorno 2
                    // and aGiorno 4, days 0, 1, 5 and 6 are false and only days 2 to 4 are
                    // evaluated.
                    if (i < service.getDaGiorno() || i > service.getAGiorno()) {
                        newDays[i] = false;
                    } else {
                        newDays[i] = isActiveOnDay(
                                service,
                                i,
                                scenario.dataInizio,
                                holidays
                        );
                    }
                }
            }

            //Se ci sono periodicità speciali le esaminiamo per ultime (per questioni di priorità)
            if (service.getPeriodicitaSpeciale() != null) {
                // Special periodicities are applied in list order and override both the weekday
                // result and the service bounds, so a later entry wins where ranges overlap. Days
                // outside 0 to durata-1 are skipped: a range of 5 to 9 with durata 7 sets only
                // days 5 and 6.
                for (SpecialPeriodicity ps : service.getPeriodicitaSpeciale()) {
                    for (int i = ps.getDaGiorno(); i <= ps.getAGiorno(); i++) {
                        if (i >= 0 && i < newDays.length) {
                            newDays[i] = ps.includi();
                        }
                    }
                }
            }

        }
        return newDays;
    }

    public static boolean[] computeDaysBounded(Service service,
                                               DatiScenario scenario,
                                               Collection<DatiFestivitaNazionali> holidays) {
        // Unlike computeDays, a null service gives null here rather than an all-false array.
        if (service == null) return null;

        if (service.getDaGiorno() != null && service.getAGiorno() != null) {
            // Index 0 of the result is day daGiorno, and the end is clipped to the scenario's last
            // day. For example daGiorno 3, aGiorno 10 and durata 7 give end 6 and size 4, covering
            // days 3 to 6.
            int end = Math.min(service.getAGiorno(), scenario.durata - 1);
            int size = end - service.getDaGiorno() + 1;
            boolean[] newDays = new boolean[size];
            for (int i = service.getDaGiorno(); i <= end; i++) {
                newDays[i - service.getDaGiorno()] = isActiveOnDay(
                        service,
                        i,
                        scenario.dataInizio,
                        holidays
                );
            }

            //Se ci sono periodicità speciali le esaminiamo per ultime (per questioni di priorità)
            if (service.getPeriodicitaSpeciale() != null) {
                for (SpecialPeriodicity ps : service.getPeriodicitaSpeciale()) {
                    // Special ranges are clipped to daGiorno..end, so here, unlike in computeDays,
                    // they cannot switch on days outside the service bounds.
                    for (int i = ps.getDaGiorno(); i <= Math.min(ps.getAGiorno(), end); i++) {
                        if (i >= service.getDaGiorno() && (i - service.getDaGiorno()) < newDays.length) {
                            newDays[i - service.getDaGiorno()] = ps.includi();
                        }
                    }
                }
            }
            return newDays;
        } else {
            // Without both bounds the result is the full-length array from computeDays, so index 0
            // is the scenario's first day rather than daGiorno.
            return computeDays(service, scenario, holidays);
        }
    }

    static boolean isActiveOnDay(Service service,
                                 int i,
                                 Date dataInizio,
                                 Collection<DatiFestivitaNazionali> holidays) {
        // The weekday value selects an entry in a code's getCodice array.
        int weekday = DateUtils2.weekdayAfter(dataInizio, i);
        if (service.getPeriodicitaCodici().isEmpty()) {
            return false;
        } else if (service.getPeriodicitaCodici().size() == 1) {
            return service.getPeriodicitaCodici().get(0).getCodice()[weekday];
        } else {
            // Copying into a new list lets removeFirst take the main code without altering the
            // service's own list. The remaining codes are tried in order, and the first whose
            // offset matches a holiday on day i decides. If none matches, the first code applies.
            LinkedList<PeriodicityCode> periodicityCodesA = new LinkedList<>(service.getPeriodicitaCodici());
            PeriodicityCode mainCode = periodicityCodesA.removeFirst();
            for (PeriodicityCode code : periodicityCodesA) {
                if (DateUtils2.matchesHoliday(code.getOffsetPeriodicita(), holidays, i)) {
                    return code.getCodice()[weekday];
                }
            }
            return mainCode.getCodice()[weekday];
        }
    }

    /**
     * Crea una nuovo schema di circolazione spostato di 'offset' giorni rispetto all'originale
     */
    public static boolean[] shiftDays(boolean[] days, int offset) {
        // A zero offset returns the same array, not a copy, so changes to the result also change
        // the input.
        if (offset == 0) return days;
        boolean[] shifted = new boolean[days.length];
        for (int i = 0; i < days.length; i++) {
            // Positive offsets move days later and negative ones earlier, and slots with no source
            // day become false. Example: [T,F,T,F,F] shifted by 2 gives [F,F,T,F,T].
            if (i - offset >= 0 && i - offset < days.length) {
                shifted[i] = days[i - offset];
            } else {
                shifted[i] = false;
            }
        }
        return shifted;
    }
}
