/*
 * Sets the planned speed on the path entries of trains picked by trainMatchers, or clears it when
 * the speed is null. The change can be limited to a section between two station codes. Instances
 * are made only through the builder returned by withPlannedSpeed or withUnlimitedSpeed, with
 * optional fromStation and toStation. matches decides which trains are touched and doTransform
 * rewrites their path. equals and hashCode cover all four fields.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlannedSpeedSimTransformation extends AbstractSimulationTimetableTransformation {

    private final static Logger logger = LoggerFactory.getLogger(PlannedSpeedSimTransformation.class);

    /**
     * Trains selected by matches; when null or empty, toString leaves out the train clause.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;

    /**
     * Station code where the section starts; null or empty places no start bound.
     */
    private final String fromStation;

    private final String toStation;

    /**
     * Speed in m/s, the unit toString displays; null clears the planned speed on the affected
     * entries.
     */
    private final Double plannedSpeed;

    /**
     * Private, so instances are created only by PlannedSpeedSimTransformationBuilder.build.
     */
    private PlannedSpeedSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, String fromStation, String toStation, Double plannedSpeed) {
        this.trainMatchers = trainMatchers;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.plannedSpeed = plannedSpeed;
    }

    @Override
    public String toString() {
        // Builds text such as "Change planned speed to <speed> between station A and station B
        // when train matches [...]". A null speed reads "Remove planned speed". With only one
        // station set, the wording becomes "after leaving station" or "until arriving at station".
        StringBuilder sb = new StringBuilder();
        if (plannedSpeed != null) {
            sb = sb.append("Change planned speed to ")
                    .append(MeasureUnitConversion.getDefault().displayText(plannedSpeed, "m/s"))
                    .append(" ");
        } else {
            sb = sb.append("Remove planned speed ");
        }
        if (fromStation != null && toStation != null) {
            sb = sb.append("between station ").append(fromStation)
                    .append(" and station ").append(toStation)
                    .append(" ");
        } else if (fromStation != null) {
            sb = sb.append("after leaving station ").append(fromStation)
                    .append(" ");
        } else if (toStation != null) {
            sb = sb.append("until arriving at station ").append(toStation)
                    .append(" ");
        }
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb = sb.append("when train matches ").append(trainMatchers.toString());
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal instances hash alike.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.trainMatchers);
        hash = 11 * hash + Objects.hashCode(this.fromStation);
        hash = 11 * hash + Objects.hashCode(this.toStation);
        hash = 11 * hash + Objects.hashCode(this.plannedSpeed);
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
        final PlannedSpeedSimTransformation other = (PlannedSpeedSimTransformation) obj;
        if (!Objects.equals(this.fromStation, other.fromStation)) {
            return false;
        }
        if (!Objects.equals(this.toStation, other.toStation)) {
            return false;
        }
        if (!Objects.equals(this.plannedSpeed, other.plannedSpeed)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // Train selection is handed to SimulationTimetableTransformationsUtil.anyMatch over
        // trainMatchers; station bounds are checked only later, in doTransform.
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public MacroTrainPath doTransform(final MacroTrainPath path, final MacroTrainCourse originalTrain, final SimulationTimetable originalTimetable) {
        // A path that never visits fromStation, or toStation in the next check, is returned
        // untouched, so trains that miss the section keep their speeds. A null or empty code skips
        // its check.
        if (!Strings.isNullOrEmpty(fromStation) && !path.getEntries().stream().anyMatch((entry) -> entry.getStation().getCode().equals(fromStation))) {
            return path;
        }
        if (!Strings.isNullOrEmpty(toStation) && !path.getEntries().stream().anyMatch((entry) -> entry.getStation().getCode().equals(toStation))) {
            return path;
        }
        // path.transform gets an entry mapper plus two predicates that pick the section's first
        // and last entries; when a station code is null or empty, its predicate accepts any entry.
        return path.transform((MacroTrainPathEntry entry) -> {
            // The destination entry is never changed.
            if (entry.isDestination()) {
                return entry;
            }
            // The entry at toStation also keeps its planned speed.
            if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                return entry;
            }
            // Every other entry the mapper receives gets plannedSpeed, which is null for a
            // transformation built with withUnlimitedSpeed.
            return entry.withMutations((MacroTrainPathEntryBuilder c) -> {
                c.withPlannedSpeed(plannedSpeed);
            });
        }, (candidateFirstEntry) -> {
            return Strings.isNullOrEmpty(fromStation) ? true : candidateFirstEntry.getStation().getCode().equals(fromStation);
        }, (candidateLastEntry) -> {
            return Strings.isNullOrEmpty(toStation) ? true : candidateLastEntry.getStation().getCode().equals(toStation);
        });
    }

    /**
     * Speed in m/s, fixed for the builder; station bounds are added afterwards through fromStation
     * and toStation.
     */
    public static PlannedSpeedSimTransformationBuilder withPlannedSpeed(double plannedSpeed) {
        return new PlannedSpeedSimTransformationBuilder(plannedSpeed);
    }

    /**
     * Builds with a null speed, which doTransform writes into the entries and toString reports as
     * "Remove planned speed".
     */
    public static PlannedSpeedSimTransformationBuilder withUnlimitedSpeed() {
        return new PlannedSpeedSimTransformationBuilder(null);
    }

    /**
     * Keeps the speed fixed at creation and the optional station codes; the matcher lists reach
     * build from the inherited builder.
     */
    public static class PlannedSpeedSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<PlannedSpeedSimTransformation> {

        private final Double plannedSpeed;

        private String fromStation;

        private String toStation;

        public PlannedSpeedSimTransformationBuilder(Double plannedSpeed) {
            this.plannedSpeed = plannedSpeed;
        }

        /**
         * Null by default, meaning no start bound; the code is compared with each entry's station
         * code.
         */
        public PlannedSpeedSimTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public PlannedSpeedSimTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        @Override
        protected PlannedSpeedSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new PlannedSpeedSimTransformation(trainMatchers, fromStation, toStation, plannedSpeed);
        }
    }

}
