package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;

public class EntranceTrackChecker {

    private final int deepness;

    public EntranceTrackChecker(int deepness) {
        this.deepness = deepness;
    }

    @Override
    public String toString() {
        return "deepness: " + deepness;
    }

    /** Steps back deepness + 1 entries on both paths and returns whether the outbound tracks there are the same.
    Returns true if either path has fewer previous entries than that.
     */
    boolean checkEntranceTrack(MacroTrainActualPathEntry entry1, MacroTrainActualPathEntry entry2) {
        MacroTrainActualPathEntry entry1a = entry1;
        MacroTrainActualPathEntry entry2a = entry2;
        // Steps deepness + 1 times; with deepness 0 it compares the entries directly before both
        // given entries.
        for(int x = 0; x <= deepness; x++ ) {
            if (entry1a.getPreviousEntry() == null || entry2a.getPreviousEntry() == null) {
                return true;
            }
            entry1a = entry1a.getPreviousEntry();
            entry2a = entry2a.getPreviousEntry();
        }

        return entry1a.getOutboundTrack() == entry2a.getOutboundTrack();
    }
}
