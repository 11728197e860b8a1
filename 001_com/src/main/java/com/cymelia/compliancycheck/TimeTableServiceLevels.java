package com.cymelia.compliancycheck;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * LinkedHashMap keeps stations in insertion order, which fixes the order in which spans are
 * collected.
 */
public class TimeTableServiceLevels {

    private Map<String, StationServiceLevels> serviceLevels;

    public TimeTableServiceLevels() {
        this.serviceLevels = new LinkedHashMap<>();
    }

    public void addServiceLevels(String station, StationServiceLevels serviceLevel) {
        serviceLevels.put(station, serviceLevel);
    }

    public Map<String, StationServiceLevels> getServiceLevels() {
        return serviceLevels;
    }

    /**
     * Merges the spans of all stations, dropping those equal to one already collected, then sorts
     * them.
     */
    public List<TimeTableTimeSpan> getTimeSpans() {
        List<TimeTableTimeSpan> timeSpans = new LinkedList<>();
        for (String stationName : serviceLevels.keySet()) {
            for (TimeTableTimeSpan timeSpan : serviceLevels.get(stationName).getTimeSpans()) {
                if (timeSpans.contains(timeSpan)) {
                    continue;
                }
                timeSpans.add(timeSpan);
            }
        }
        timeSpans.sort(Comparator.naturalOrder());
        return timeSpans;
    }

    public void addRequisitoECompliancy(String station, int start, int end, boolean entireDay, int request, int calls, int callsWithTolerance) {
        StationServiceLevels ssl;
        if (!serviceLevels.containsKey(station)) {
            ssl = new StationServiceLevels();
        } else {
            ssl = serviceLevels.get(station);
        }
        // The end is stored as end - 1, so a window 3600 to 7200 becomes the span 3600 to 7199. An
        // equal span replaces the earlier service level.
        ssl.addServiceLevel(new TimeTableTimeSpan(start, end - 1, entireDay), new ServiceLevel(request, calls, callsWithTolerance));
        serviceLevels.put(station, ssl);
    }

    /**
     * Restituisce l'i-esimo ServiceLevel della stazione 'station' 
     * 
     * La funzione restituisce un ServiceLevel dato il nome di una stazione e il numero
     * del serviceLevel (a partire da 0)
     * @param station Nome della stazione di cui estrarre il ServiceLevel
     * @param i numero del ServiceLevel i-esimo, a partire da 0
     * @return l'oggetto ServiceLevel richiesto
     */
    public ServiceLevel getStationIthServiceLevel(String station, int i) {
        if (!serviceLevels.containsKey(station)) return null;
        StationServiceLevels stationServiceLevels = serviceLevels.get(station);
        // Indexes outside the stored levels give null; i follows the TreeMap key order.
        if (stationServiceLevels.getServiceLevels().size() <= i) return null;
        int j = 0;
        for (TimeTableTimeSpan chiave : stationServiceLevels.getServiceLevels().keySet()) {
            if(j == i)
                return stationServiceLevels.getServiceLevels().get(chiave);
            j++;
        }
        return null;
    }

}
