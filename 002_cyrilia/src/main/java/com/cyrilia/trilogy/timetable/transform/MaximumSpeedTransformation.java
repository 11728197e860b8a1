/*
 * Changes or removes the maximum speed on part of a matching train's path. matches tests the train
 * against trainMatchers. doTransform leaves the path alone if a set fromStation or toStation is
 * missing from it. Otherwise it asks path.transform to set maximumSpeed on the entries, skipping
 * destinations and the toStation entry. The range passed to path.transform is bounded by tests for
 * the from and to station codes. The static factories withMaximumSpeed and withUnlimitedSpeed
 * start a builder; toString builds a readable summary from the same fields.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaximumSpeedTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(MaximumSpeedTransformation.class);

    private final List< MacroTrainMatcher> trainMatchers;

    /**
     * Station codes, compared with equals against entry.getStation().getCode(); either may be left
     * unset to leave that side of the range open.
     */
    private final String fromStation;

    private final String toStation;

    /**
     * null means the limit is removed: withUnlimitedSpeed passes null, and doTransform writes it
     * through withMaximumSpeed.
     */
    private final Double maximumSpeed; // in m/s

    private MaximumSpeedTransformation(
            List<MacroTrainMatcher> trainMatchers,
            String fromStation,
            String toStation,
            Double maximumSpeed) {
        this.trainMatchers = trainMatchers;

        this.fromStation = fromStation;
        this.toStation = toStation;
        this.maximumSpeed = maximumSpeed;
    }

    /**
     * Built from up to three parts: the speed change, the station range, and the train matchers.
     * For example, a speed, from A and to B give "Change maximum speed to <speed> between station
     * A and station B ".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (maximumSpeed != null) {
            sb = sb.append("Change maximum speed to ")
                    .append(MeasureUnitConversion.getDefault().displayText(maximumSpeed, "m/s"))
                    .append(" ");
        }
        else {
            sb = sb.append("Remove maximum speed ");
        }

        // Only the most specific station phrase is used; with neither station set, no range text
        // is added.
        if (fromStation != null && toStation != null) {
            sb = sb.append("between station ").append(fromStation)
                    .append(" and station ").append(toStation)
                    .append(" ");
        }
        else if (fromStation != null) {
            sb = sb.append("after leaving station ").append(fromStation)
                    .append(" ");
        }
        else if (toStation != null) {
            sb = sb.append("until arriving at station ").append(toStation)
                    .append(" ");
        }

        // The matcher clause is left out when the list is null or empty.
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb = sb.append("when train matches ").append(trainMatchers.toString());
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, with factor 11.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.trainMatchers);
        hash = 11 * hash + Objects.hashCode(this.fromStation);
        hash = 11 * hash + Objects.hashCode(this.toStation);
        hash = 11 * hash + Objects.hashCode(this.maximumSpeed);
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
        final MaximumSpeedTransformation other = (MaximumSpeedTransformation) obj;
        if (!Objects.equals(this.fromStation, other.fromStation)) {
            return false;
        }
        if (!Objects.equals(this.toStation, other.toStation)) {
            return false;
        }
        if (!Objects.equals(this.maximumSpeed, other.maximumSpeed)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Only train matchers are checked here; the station range is checked in doTransform.
     */
    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public MacroTrainPath doTransform(
            MacroTrainPath path,
            MacroTrain originalTrain,
            Timetable originalTimetable)
    {
        // Ensure that this train path includes the starting and ending stations.

        if (!Strings.isNullOrEmpty(fromStation)) {
            // If a named station is not on this path, the whole path is returned unchanged instead
            // of changing speeds up to an end it never reaches.
            if (!path.getEntries().stream().anyMatch(entry -> entry.getStation().getCode().equals(fromStation)))
                return path;
        }

        if (!Strings.isNullOrEmpty(toStation)) {
            if (!path.getEntries().stream().anyMatch(entry -> entry.getStation().getCode().equals(toStation)))
                return path;
        }

        // The first lambda maps each entry. The next two test candidate first and last entries:
        // with no station set they accept any entry, otherwise only an entry with that station
        // code.
        return path.transform(
                entry -> {
                    // A destination entry keeps its own maximum speed.
                    if (entry.isDestination())
                        return entry;

                    // The entry at toStation also keeps its current maximum speed, so the new
                    // limit is written only on entries before it.
                    if (!Strings.isNullOrEmpty(toStation)) {
                        if ( entry.getStation().getCode().equals(toStation))
                            return entry;
                    }

                    // With maximumSpeed null, this writes null and so removes the limit.
                    return entry.withMutations(c -> c.withMaximumSpeed(maximumSpeed));
                },
                candidateFirstEntry ->
                        Strings.isNullOrEmpty(fromStation)?
                                true : candidateFirstEntry.getStation().getCode().equals(fromStation),
                candidateLastEntry ->
                        Strings.isNullOrEmpty(toStation)?
                                true : candidateLastEntry.getStation().getCode().equals(toStation)
        );
    }

    /**
     * The double is boxed into the builder's Double, so this route always gives a non-null limit.
     */
    public static MaximumSpeedSimTransformationBuilder withMaximumSpeed(double maximumSpeed) {
        return new MaximumSpeedSimTransformationBuilder(maximumSpeed);
    }

    /**
     * Uses null as the speed, which toString reports as "Remove maximum speed".
     */
    public static MaximumSpeedSimTransformationBuilder withUnlimitedSpeed() {
        return new MaximumSpeedSimTransformationBuilder(null);
    }

    public static class MaximumSpeedSimTransformationBuilder
        extends AbstractTimetableTransformationBuilder< MaximumSpeedTransformation>
    {

        private final Double maximumSpeed;
        private String fromStation;
        private String toStation;

        /**
         * The speed is final once the builder exists; the stations are optional and set later
         * through fromStation and toStation.
         */
        public MaximumSpeedSimTransformationBuilder(Double maximumSpeed) {
            this.maximumSpeed = maximumSpeed;
        }

        public MaximumSpeedSimTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public MaximumSpeedSimTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        /**
         * Passes only the train matchers and the station range on; the path entry and trainset
         * matcher lists are not used.
         */
        @Override
        protected MaximumSpeedTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers)
        {
            return new MaximumSpeedTransformation(
                    trainMatchers,
                    fromStation,
                    toStation,
                    maximumSpeed);
        }

    }

}
