/*
 * Key for one clash, made of two train ids and two station ids. Both pairs are unordered: the
 * trains may match in either order, and so may the stations, each checked on its own. The panel
 * field plays no part in hashing or equality.
 */
package com.cymelia.timetableChecker;

class SingleTrackClashKey {

    private final int trainId1;
    private final int trainId2;
    private final int stationId1;
    private final int stationId2;
    final SingleTrackClashesCheckerPanel panel;

    public SingleTrackClashKey(SingleTrackClashesCheckerPanel panel,
            int train1Id, int train2Id, int stazId1, int stazId2) {
        this.panel = panel;
        this.trainId1 = train1Id;
        this.trainId2 = train2Id;
        this.stationId1 = stazId1;
        this.stationId2 = stazId2;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Symmetric in each pair, so a-b and b-a give the same hash code.
        int trainHashCode = 97 * hash + trainId1 + trainId2;
        // For trains 5 and 7 and stations 1 and 2, the train part is 97*3+12=303 and the result is
        // 97*303+3=29394. Swapping either pair gives the same value.
        return (97 * trainHashCode) + stationId1 + stationId2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final SingleTrackClashKey other = (SingleTrackClashKey) o;

        // Equals between the pair a-b and b-a.
        if (!(trainId1 == other.trainId1 && trainId2 == other.trainId2 ||
                trainId1 == other.trainId2 && trainId2 == other.trainId1)) {
            return false;
        }
        // The stations are compared in either order, independently of whether the trains matched
        // straight or crossed.
        if ((stationId1 == other.stationId1 && stationId2 == other.stationId2) ||
                (stationId1 == other.stationId2 && stationId2 == other.stationId1)) {
            return true;
        }
        return false;
    }

}
