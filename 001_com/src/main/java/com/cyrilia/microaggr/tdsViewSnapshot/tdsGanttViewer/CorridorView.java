/*
 * Gives each tds id of a corridor a 1-based row index, in the order the ids are first seen. Every
 * factory reduces its source (a train's tds instances, a list of movements or a tds collection) to
 * a list of distinct ids, then passes that list to one builder. The canvas then looks up row
 * positions through tds2i.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.model.Tds;
import com.cyrilia.microaggr.model.Train;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CorridorView {
    private String corridorName = "";
    /**
     * The key is a tds id and the value is its 1-based row index.
     */
    private Map<String, Integer> tds2i = new HashMap<>();

    static CorridorView fromTrain(Train train) {
        return fromTdsIdsCollection(
                train.getTrainId(),
                train.getTdsInstancesAsList().stream()
                        .map(tdsInstance -> tdsInstance.getTds().getTdsId())
                        .distinct()
                        .collect(Collectors.toList()));
    }

    public static CorridorView fromTrainMovements(String corrName, List<TdsMovement> train) {
        return fromTdsIdsCollection(corrName, train.stream()
                .map(TdsMovement::getTdsId)
                .distinct()
                .collect(Collectors.toList()));
    }

    public static CorridorView fromTdsCollection(String corridorName, Collection<Tds> tdsCollection) {
        return fromTdsIdsCollection(corridorName, tdsCollection.stream()
                .map(Tds::getTdsId)
                .distinct()
                .collect(Collectors.toList()));
    }
    
    /**
     * The containsKey check keeps the first index for repeated ids even if a caller passes
     * duplicates. For example, the ids A, B, A, C map to A=1, B=2 and C=3.
     */
    private static CorridorView fromTdsIdsCollection(String corridorName, Collection<String> tdsIds) {
        CorridorView cw = new CorridorView();
        cw.corridorName = corridorName;
        int iTds = 1;
        for (String tdsId : tdsIds) {
            if (!cw.tds2i.containsKey(tdsId)) {
                cw.tds2i.put(tdsId, iTds++);
            }
        }
        return cw;
    }
    
    public static CorridorView empty() {
        CorridorView cw = new CorridorView();
        // An immutable empty map, so nothing can be added to an empty view.
        cw.tds2i = Collections.EMPTY_MAP;
        cw.corridorName = "EMPTY";
        return cw;
    }

    public String getCorridorName() {
        return this.corridorName;
    }
    
    public int tds2i(String tdsId) {
        // Unboxes the stored value, so an id that is not in this corridor throws
        // NullPointerException instead of returning a number.
        return this.tds2i.get(tdsId);
    }
    
    public Set<String> getTdsIds() {
        // A live HashMap key view, so it iterates in hash order, not in row order.
        return this.tds2i.keySet();
    }
    
    public boolean isEmpty() {
        return tds2i.isEmpty();
    }
    
    public int size() {
        return tds2i.size();
    }
    
    @Override
    public String toString() {
        return this.corridorName;
    }
}
