package com.cymelia.compliancycheck;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * TreeMap keeps the spans in TimeTableTimeSpan natural order, so the index-based lookup follows
 * that order too.
 */
public class StationServiceLevels {
    private Map<TimeTableTimeSpan, ServiceLevel> serviceLevels;

    public StationServiceLevels() {
        this.serviceLevels = new TreeMap<>();
    }

    public void addServiceLevel(TimeTableTimeSpan timeTableTimeSpan, ServiceLevel serviceLevel) {
        serviceLevels.put(timeTableTimeSpan, serviceLevel);
    }

    public Map<TimeTableTimeSpan, ServiceLevel> getServiceLevels() {
        return serviceLevels;
    }

    /**
     * Returns a new list, so callers may change it without touching the map.
     */
    public List<TimeTableTimeSpan> getTimeSpans() {
        List<TimeTableTimeSpan> l = new LinkedList<>();
        l.addAll(serviceLevels.keySet());
        l.sort(Comparator.naturalOrder());
        return l;
    }
    
    /**
     * Ottiene la i-esima chiave TimeTableTimeSpan della Mappa serviceLevels
     * @param i numero di chiave da restituire (a partire da 0)
     * @return l'oggetto della classe TimeTableTimeSpan corrispondente all'i-esima chiave
     */
    public TimeTableTimeSpan getChiaveIesimoServiceLevel(int i) {
        int j = 0;
        for(TimeTableTimeSpan chiave : serviceLevels.keySet()) {
            if(j == i)
                return chiave;
            j++;
        }
        return null;
    }
}
