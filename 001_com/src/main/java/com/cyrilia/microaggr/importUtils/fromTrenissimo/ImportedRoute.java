/*
 * Groups the occupations assigned to a named route between a start and an end signal, in a
 * LinkedList that callers fill through getOccupations. Routes whose start signal is "_START_" are
 * identified by their occupations' tds ids and end signal rather than by name and both signals.
 * checkLockTime verifies that every occupation shares one lock time, which getLockTime then reads
 * from the first one.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import com.cyrilia.microaggr.model.Route;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

class ImportedRoute {
    
    private final int entryTime;
    private final String routeName;
    final String startSignalId;
    final String endSignalId;
    private final LinkedList<ImportedOccupation> occupations;
    private int reservationTime;
    final TrainParser parser;
    
    public ImportedRoute(TrainParser parser, int entryTime, String routeName, 
            String startSignalId, String endSignalId) {
        this.parser = parser;
        this.occupations = new LinkedList();
        this.entryTime = entryTime;
        this.routeName = routeName;
        this.startSignalId = startSignalId;
        this.endSignalId = endSignalId;
    }
    
    public boolean hasStartSignal() {
        return ! startSignalId.equals("_START_");
    }
   
    public int getEntryTime() {
        return entryTime;
    }

    final String getRouteName() {
        return routeName;
    }

    /**
     * With a start signal the id is name plus signals, e.g. route R1 from S1 to S2 gives
     * "R1(S1,S2)". Otherwise Route.getStartRouteUniqueId builds it from the ordered tds ids and
     * the end signal, so occupations must be filled first.
     */
    public String getRouteUniqueId() throws TrenissimoParserException {
        String startId = "";
        boolean start = this.hasStartSignal();
        if (start) {
            startId = routeName + "(" + startSignalId + "," + endSignalId + ")";
        } else {
            if (Objects.isNull(occupations) || occupations.isEmpty()) {
                throw new TrenissimoParserException ("Impossible to get routeUUID for route " + routeName + 
                            ": occupations not initialized!");
            }
            startId = Route.getStartRouteUniqueId (occupations.stream()
                    .map(ImportedOccupation::getTdsId).collect(Collectors.toList()), 
                    endSignalId);
        }
        return startId;
    }

    public String getStartSignalId() {
        return startSignalId;
    }

    public String getEndSignalId() {
        return endSignalId;
    }
    
    public LinkedList<ImportedOccupation> getOccupations() {
        return occupations;
    }
    
    /**
     * An empty route only logs a warning. Otherwise all lock times must be equal: e.g. 100, 100,
     * 105 collects two distinct values and throws.
     */
    final void checkLockTime() throws TrenissimoParserExceptionForTrain {
        Set<Integer> lockTimes = new HashSet();
        if (occupations.isEmpty()) {
            parser.logger.warn("{}: No occupations assigned to route {}", parser.trainId, routeName);
        } else {
            for (ImportedOccupation io: occupations) {
                lockTimes.add(io.getLockTime());
            }
            if (lockTimes.size() != 1) {
                throw new TrenissimoParserExceptionForTrain (parser, "Occupations assigned to route " 
                    + routeName + " feature non-unique lock time");
            }
        }
    }
    
    /**
     * Reads the first occupation, which checkLockTime makes representative; with no occupations it
     * falls back to reservationTime.
     */
    public int getLockTime() {
        return occupations.isEmpty() ? reservationTime :
                occupations.get(0).getLockTime();
    }
    
    public boolean isEmpty() {
        return this.occupations.isEmpty();
    }
    
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + Objects.hashCode(this.routeName);
        hash = 47 * hash + Objects.hashCode(this.startSignalId);
        hash = 47 * hash + Objects.hashCode(this.endSignalId);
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
        final ImportedRoute other = (ImportedRoute) obj;
        if (!Objects.equals(this.routeName, other.routeName)) {
            return false;
        }
        if (!Objects.equals(this.startSignalId, other.startSignalId)) {
            return false;
        }
        if (!Objects.equals(this.endSignalId, other.endSignalId)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return routeName;
    }

}
