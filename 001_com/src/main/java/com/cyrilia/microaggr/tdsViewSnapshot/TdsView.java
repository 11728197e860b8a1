package com.cyrilia.microaggr.tdsViewSnapshot;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TDS movements of a set of trains, seen per TDS or per train.
 */
public interface TdsView {

    /** movements by TDS id */
    Map<String, List<TdsMovement>> getViewPerTds();

    /** movements by train id, in time order */
    Map<String, List<TdsMovement>> getViewPerTrain();

    /**
     * In the snapshot view this is the same as a tolerance of zero.
     */
    List<Conflict> searchConflicts();

    /** conflicts, an utilization being allowed to overlap the next one by tolerance seconds */
    List<Conflict> searchConflicts(int tolerance);

    /** the view on the given TDSs only */
    TdsView retainAll(Set<String> tdsIds);
}
