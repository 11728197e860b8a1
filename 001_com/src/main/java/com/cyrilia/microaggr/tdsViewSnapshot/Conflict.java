package com.cyrilia.microaggr.tdsViewSnapshot;

import java.util.List;

/**
 * Two trains using the same TDS at overlapping times.
 */
public interface Conflict {

    String getTdsId();

    /**
     * A snapshot conflict lists exactly two ids, the earlier-sorted movement's first.
     */
    List<String> getTrainIds();

    /** start of the overlapping utilizations */
    int getStartTime();

    /** end of the overlapping utilizations */
    int getEndTime();
}
