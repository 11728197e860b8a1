/*
 * Decides whether two movements of different trains overlap in time and, if so, describes the
 * clash through the Conflict interface. The movements are stored sorted, so the first one gives
 * the tds id. The conflict spans from the earliest utilization start to the latest utilization end
 * of the pair.
 */
package com.cyrilia.microaggr.model;

import com.cyrilia.microaggr.tdsViewSnapshot.Conflict;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ModelConflict implements Conflict {

    private final List<ModelTdsMovement> movements;

    public ModelConflict(List<ModelTdsMovement> movements) {
        this.movements = movements;
    }

    public static Optional<ModelConflict> getConflict(ModelTdsMovement movement1, ModelTdsMovement movement2) {
        return getConflict(movement1, movement2, 0);
    }

    /**
     * Movements of the same train never conflict. After sorting, there is no conflict only if the
     * first one's utilization end plus margin is at most the second one's utilization start. For
     * example, end 100 and margin 10 with start 110 gives no conflict, while start 105 gives one.
     */
    public static Optional<ModelConflict> getConflict(ModelTdsMovement movement1, ModelTdsMovement movement2, int margin) {
        if (movement1.getTrainId().equals(movement2.getTrainId())) {
            return Optional.empty();
        }
        List<ModelTdsMovement> movements = Arrays.asList(movement1, movement2);
        movements.sort(TdsMovement.occStartThenUtStartComparator);

        if (movements.get(0).getUtilizationEnd() + margin <= movements.get(1).getUtilizationStart()) {
            return Optional.empty();
        }
        return Optional.of(new ModelConflict(movements));
    }

    @Override
    public String getTdsId() {
        return movements.get(0).getTdsId();
    }

    @Override
    public List<String> getTrainIds() {
        return movements.stream().map(ModelTdsMovement::getTrainId).collect(Collectors.toList());
    }

    @Override
    public int getStartTime() {
        return movements.stream().mapToInt(ModelTdsMovement::getUtilizationStart).min().getAsInt();
    }

    @Override
    public int getEndTime() {
        return movements.stream().mapToInt(ModelTdsMovement::getUtilizationEnd).max().getAsInt();
    }

}
