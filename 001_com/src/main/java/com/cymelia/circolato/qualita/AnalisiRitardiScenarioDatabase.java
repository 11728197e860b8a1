/*
 * Describes an analysis scenario as a range between two dd/MM/yyyy date strings, filtered by a set
 * of weekdays, and reads occurrence maps for a train from a DBConnector over that range. Each
 * lookup turns a train number into every matching train in the timetable and finds the needed
 * passage, or pair of passages, on that train's route. It then converts the range into day offsets
 * from the DatiScenario start date plus a per-day boolean mask from buildGiornate, and sums the
 * per-train maps key by key. Problems go to the ErrorSink instead of being thrown, except
 * unparsable dates, which become IllegalArgumentException.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiScenario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * JAXB binds the fields directly, and DayOfWeek is registered with the context so the daysOfWeek
 * set can be marshalled and unmarshalled with the scenario.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(DayOfWeek.class)
public class AnalisiRitardiScenarioDatabase extends BaseAnalisiRitardiScenario {

    private String name;
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    private String fromDate;
    @Override
    public String getFromDate() { return fromDate; }
    public void setFromDate(String fromDate) { this.fromDate = fromDate; }

    private String toDate;
    @Override
    public String getToDate() { return toDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }

    /**
     * The weekdays the scenario keeps; it must be set before getDetails, getDaysCount,
     * buildGiornate or either lookup, since all of them read it without a null check.
     */
    private Set<DayOfWeek> daysOfWeek;
    public Set<DayOfWeek> getDaysOfWeek() { return daysOfWeek; }
    public void setDaysOfWeek(Set<DayOfWeek> daysOfWeek) { this.daysOfWeek = daysOfWeek; }
    
    /**
     * Lists the selected weekdays in enum order, Monday first, each as its first three letters in
     * lower case; for example {FRIDAY, MONDAY} gives "mon, fri".
     */
    @Override
    public String getDetails() {
        return daysOfWeek.stream().sorted().map(dw -> dw.name().toLowerCase().substring(0, 3)).collect(Collectors.joining(", "));
    }

    /**
     * Walks forward one day at a time from fromDate and counts the days whose weekday is in
     * daysOfWeek; for example a 14-day range starting on a Monday with {SATURDAY, SUNDAY} gives 4.
     * Both date strings must be non-null and match DATE_FORMAT.
     */
    @Override
    public int getDaysCount() {

        assert fromDate != null : "fromDate is null";
        assert toDate != null : "toDate is null";
        try {
            Date fd = DATE_FORMAT.parse(fromDate);
            // Adding one makes the loop cover both ends, fromDate at idx 0 and toDate at the last
            // idx.
            int days = DateUtils2.daysBetween(fd, DATE_FORMAT.parse(toDate)) + 1;
            int dayOfWeekCount = 0;
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(fd);
            int daysOfWeekBase = calendar.get(java.util.Calendar.DAY_OF_WEEK);
            // Trace of the conversion below: with fromDate on a Saturday (Calendar 7) and idx 1,
            // ((7+1-1)%7)+1 is 1, Calendar Sunday, and ((1+5)%7)+1 is 7, DayOfWeek.SUNDAY; a
            // Calendar Monday (2) maps to (7%7)+1 = 1, DayOfWeek.MONDAY.
            for (int idx = 0; idx < days; idx += 1) {
                // Java DayOfWeek starts with monday=1, sunday=7 whereas Calendar start with sunday=1, saturday=7! Hence conversion required...
                int dayOfWeekIdx = ((((daysOfWeekBase + idx - 1) % 7) + 1 + 5) % 7) + 1;
                if ( daysOfWeek.contains(DayOfWeek.of(dayOfWeekIdx))) {
                    dayOfWeekCount += 1;
                }
            }
            return dayOfWeekCount;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid dates", e);
        }
    }

    /**
     * The same empty instance is returned each time a train number matches no train.
     */
    private static final SortedMap<Integer,Integer> EMPTY_MAP = new TreeMap<>();

    /**
     * Collects counts for one event at one passage, summed over every train that shares the given
     * number.
     */
    @Override
    public SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario timetable, DatiScenario scenario, DBConnector dbConnector, String trainNumber, int station, int idPercorso,
                                                               Event event, ErrorSink errorSink) {
        try {
            Collection trains  = timetable.getTreni().getIDTrenoDaNumeroGlob(trainNumber);
            // An unknown number is reported and answered with EMPTY_MAP instead of a new map.
            if (trains.isEmpty()) {
                errorSink.publishError("No train found for  '" + trainNumber + "'");
                return EMPTY_MAP;
            }
            SortedMap<Integer, Integer> occorrenze = new TreeMap<>();
            for (TrenoRiferimento trainGlob: (Collection<TrenoRiferimento>) trains) {
                DatiPercorsoLocalita percorso = timetable.getPercorsi().findPercorsoLocalita(trainGlob, station, idPercorso);
                // A train without this passage is reported and skipped; the other trains with the
                // same number are still read.
                if (percorso == null) {
                    errorSink.publishError("Train '%s' do not pass", timetable.getTreni().getNumeroTreno(trainGlob));
                } else {
                    // The range is passed as day offsets counted from scenario.dataInizio,
                    // together with the weekday mask built from fromDate through toDate.
                    SortedMap<Integer, Integer> occorrenzeT = leggiCircolato(dbConnector, trainGlob, percorso.passaggio, event,
                                                                             DateUtils2.daysBetween(scenario.dataInizio, DATE_FORMAT.parse(fromDate)),
                                                                             DateUtils2.daysBetween(scenario.dataInizio, DATE_FORMAT.parse(toDate)));
                    for (Map.Entry<Integer, Integer> entry: occorrenzeT.entrySet()) {
                        // Equal keys from different trains are added together; for example {60=2}
                        // and {60=1, 120=1} give {60=3, 120=1}.
                        occorrenze.merge(entry.getKey(), entry.getValue(), Integer::sum);
                    }
                }
            }
            // An empty total is reported but still returned, as the new TreeMap, not EMPTY_MAP.
            if (occorrenze.isEmpty()) {
                errorSink.publishError("No data found for %s of train '%s'", event, trainNumber);
            }
            return occorrenze;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid dates", e);
        }
    }
    /**
     * Selects the integer code that DBConnector.leggiCircolato receives for DEPARTURE, ARRIVAL or
     * STOP_TIME; any other Event value is rejected with IllegalArgumentException.
     */
    private SortedMap<Integer, Integer> leggiCircolato(DBConnector dbConnector, TrenoRiferimento trainGlob, int passaggio, Event event,
                                                       int fromDays, int toDays) throws ParseException {
        switch (event) {
            case DEPARTURE:
                return dbConnector.leggiCircolato(trainGlob, passaggio, 1, fromDays, toDays, buildGiornate(DATE_FORMAT.parse(fromDate), DATE_FORMAT.parse(toDate)));
            case ARRIVAL:
                return dbConnector.leggiCircolato(trainGlob, passaggio, 2, fromDays, toDays, buildGiornate(DATE_FORMAT.parse(fromDate), DATE_FORMAT.parse(toDate)));
            case STOP_TIME:
                return dbConnector.leggiCircolato(trainGlob, passaggio, 3, fromDays, toDays, buildGiornate(DATE_FORMAT.parse(fromDate), DATE_FORMAT.parse(toDate)));
            default:
                throw new IllegalArgumentException("Unsupported event: " + event.name());
        }
    }
    /**
     * Collects counts between two passages of the same train, summed over every train with the
     * given number, in the same way as the single-passage lookup.
     */
    @Override
    public SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario timetable, DatiScenario scenario, DBConnector dbConnector, String trainNumber, int station, int idPercorso,
                                                               int station2, int idPercorso2, ErrorSink errorSink) {
        try {
            Collection trains  = timetable.getTreni().getIDTrenoDaNumeroGlob(trainNumber);
            if (trains.isEmpty()) {
                errorSink.publishError("No train found for  '" + trainNumber + "'");
                return EMPTY_MAP;
            }
            SortedMap<Integer, Integer> occorrenze = new TreeMap<>();
            for (TrenoRiferimento trainGlob: (Collection<TrenoRiferimento>) trains) {
                DatiPercorsoLocalita percorso1 = timetable.getPercorsi().findPercorsoLocalita(trainGlob, station, idPercorso);
                DatiPercorsoLocalita percorso2 = timetable.getPercorsi().findPercorsoLocalita(trainGlob, station2, idPercorso2);
                // Both passages are needed to read between them, so a train missing either one is
                // reported and skipped.
                if (percorso1 == null || percorso2 == null) {
                    errorSink.publishError("Train '%s' do not run", timetable.getTreni().getNumeroTreno(trainGlob));
                } else {
                    // leggiPercorrenza receives the two passage numbers together with the same day
                    // offsets and weekday mask as leggiCircolato.
                    SortedMap<Integer, Integer> occorrenzeT = dbConnector.leggiPercorrenza(trainGlob, percorso1.passaggio, percorso2.passaggio,
                                                                                           DateUtils2.daysBetween(scenario.dataInizio, DATE_FORMAT.parse(fromDate)),
                                                                                           DateUtils2.daysBetween(scenario.dataInizio, DATE_FORMAT.parse(toDate)),
                                                                                           buildGiornate(DATE_FORMAT.parse(fromDate), DATE_FORMAT.parse(toDate)));
                    for (Map.Entry<Integer, Integer> entry: occorrenzeT.entrySet()) {
                        occorrenze.merge(entry.getKey(), entry.getValue(), Integer::sum);
                    }
                }
            }
            if (occorrenze.isEmpty()) {
                errorSink.publishError("No data found for %s of train '%s'", "running time", trainNumber);
            }
            return occorrenze;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid dates", e);
        }
    }

    /**
     * Builds one flag per day of the range, index 0 being fromDate, set to true when that day's
     * weekday is in daysOfWeek. The number of true entries equals getDaysCount for the same dates;
     * for example, three days starting on a Friday with {SATURDAY} give [false, true, false].
     */
    protected boolean[] buildGiornate(Date fromDate, Date toDate) {
        int days = DateUtils2.daysBetween(fromDate, toDate) + 1;
        boolean[] giornate = new boolean[days];
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fromDate);
        int daysOfWeekBase = calendar.get(java.util.Calendar.DAY_OF_WEEK);
        for (int idx = 0; idx < days; idx += 1) {
            // Java DayOfWeek starts with monday=1, sunday=7 whereas Calendar start with sunday=1, saturday=7! Hence conversion required...
            int dayOfWeekIdx = ((((daysOfWeekBase + idx - 1) % 7) + 1 + 5) % 7) + 1;
            giornate[idx] = daysOfWeek.contains(DayOfWeek.of(dayOfWeekIdx));
        }
        return giornate;
    }

    /**
     * Every stored date string is parsed with this day/month/year pattern; a string it cannot
     * parse ends in IllegalArgumentException in the methods above.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

}
