/*
 * Holds the snapshot movements of each TDS, keyed by TDS id, and sorts them once in the
 * constructor. The per-TDS and per-train views are rebuilt as new maps and lists on each call,
 * while the movement objects inside them are shared. Conflict search scans each TDS's sorted list
 * pair by pair, and retainAll builds a new snapshot from copies of the chosen lists.
 */
package com.cyrilia.microaggr.tdsViewSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A TDS view copied out of the model: the movements of each TDS, sorted by their start.
 */
public class SnapshotTdsView implements TdsView {

    private final Map<String, List<SnapshotTdsMovement>> view;

    /**
     * The given map is kept, not copied, and each of its lists is sorted in place, so the caller's
     * lists are reordered too.
     */
    public SnapshotTdsView(Map<String, List<SnapshotTdsMovement>> view) {
        this.view = view;
        view.values().forEach(movements -> movements.sort(TdsMovement.occStartThenUtStartComparator));
    }

    @Override
    public Map<String, List<TdsMovement>> getViewPerTds() {
        Map<String, List<TdsMovement>> viewPerTds = new HashMap<>();
        view.forEach((tdsId, movements) -> viewPerTds.put(tdsId, new ArrayList<>(movements)));
        return viewPerTds;
    }

    @Override
    public Map<String, List<TdsMovement>> getViewPerTrain() {
        Map<String, List<TdsMovement>> trainsView = new HashMap<>();
        for (List<SnapshotTdsMovement> movements : view.values()) {
            for (SnapshotTdsMovement movement : movements) {
                trainsView.computeIfAbsent(movement.getTrainId(), k -> new ArrayList<>()).add(movement);
            }
        }
        // One train's movements come from several TDS lists, so each train's list is sorted here
        // by occupation start, then by occupation end.
        trainsView.values().forEach(movements -> movements.sort(TdsMovement.occStartThenOccEndComparator));
        return trainsView;
    }

    @Override
    public List<Conflict> searchConflicts() {
        return searchConflicts(0);
    }

    /**
     * As in the model's view: two movements of different trains on a TDS conflict unless the first
     * one's utilization end plus the tolerance is not later than the second one's start.
     */
    @Override
    public List<Conflict> searchConflicts(int tolerance) {
        List<Conflict> conflicts = new ArrayList<>();
        for (List<SnapshotTdsMovement> movements : view.values()) {
            // Only pairs with j greater than i are taken, so each pair on a TDS is checked and
            // reported at most once.
            for (int i = 0; i < movements.size(); i++) {
                SnapshotTdsMovement first = movements.get(i);
                for (int j = i + 1; j < movements.size(); j++) {
                    SnapshotTdsMovement second = movements.get(j);
                    // Two movements of the same train never conflict. Take tolerance 5 and a first
                    // utilization ending at 100: a second one starting at 104 conflicts (105 >
                    // 104), but one starting at 105 does not.
                    if (!first.getTrainId().equals(second.getTrainId())
                            && first.getUtilizationEnd() + tolerance > second.getUtilizationStart()) {
                        conflicts.add(new SnapshotConflict(first, second));
                    }
                    // In the same example, a second start of 106 ends the scan for this first
                    // movement and skips the later entries; a start of exactly 105 lets the scan
                    // go on. This check also runs for same-train pairs.
                    if (first.getUtilizationEnd() + tolerance < second.getUtilizationStart())
                        break;
                }
            }
        }
        return conflicts;
    }

    @Override
    public SnapshotTdsView retainAll(Set<String> tdsIds) {
        Map<String, List<SnapshotTdsMovement>> retained = new HashMap<>();
        view.forEach((tdsId, movements) -> {
            // Requested TDS ids that are absent from this view are ignored. This view stays
            // unchanged, and the new view sorts the copied lists again.
            if (tdsIds.contains(tdsId))
                retained.put(tdsId, new ArrayList<>(movements));
        });
        return new SnapshotTdsView(retained);
    }

    public void saveToXml(String path) {
        TdsViewXmlImportExport.toXml(this, path);
    }

    private static class SnapshotConflict implements Conflict {

        private final List<SnapshotTdsMovement> movements;

        SnapshotConflict(SnapshotTdsMovement first, SnapshotTdsMovement second) {
            this.movements = Arrays.asList(first, second);
        }

        @Override
        public String getTdsId() {
            return movements.get(0).getTdsId();
        }

        @Override
        public List<String> getTrainIds() {
            return movements.stream().map(SnapshotTdsMovement::getTrainId).collect(Collectors.toList());
        }

        @Override
        public int getStartTime() {
            // The pair is a fixed list of two, so the min and the max always have a value. For
            // utilizations 100–160 and 150–200, the conflict spans 100 to 200.
            return movements.stream().mapToInt(SnapshotTdsMovement::getUtilizationStart).min().getAsInt();
        }

        @Override
        public int getEndTime() {
            return movements.stream().mapToInt(SnapshotTdsMovement::getUtilizationEnd).max().getAsInt();
        }
    }
}
