/*
 * Sets or clears the maximum speed on the path entries of selected trains, optionally only between
 * two stations given by code. matches picks trains solely through the train matchers. doTransform
 * first leaves a path untouched if it lacks a requested station, then hands path.transform an
 * entry mapper plus predicates for the candidate first and last entries. Instances come from
 * withMaximumSpeed or withUnlimitedSpeed; their builder adds the station bounds while the base
 * builder supplies the train matchers.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaximumSpeedSimTransformation extends AbstractSimulationTimetableTransformation  {
    private final static Logger logger = LoggerFactory.getLogger(MaximumSpeedSimTransformation.class);
    private final List<MacroTrainCourseMatcher> trainMatchers;
    /**
     * Station code that bounds the change at its start; when it is unset, no start bound applies.
     */
    private final String fromStation;
    /**
     * Station code that bounds the change at its end; the entry at this station keeps its speed.
     */
    private final String toStation;
    /**
     * Null means the limit is removed: entries get withMaximumSpeed(null), and toString reads
     * "Remove maximum speed".
     */
    private final Double maximumSpeed;

    private MaximumSpeedSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, String fromStation, String toStation, Double maximumSpeed) {
        this.trainMatchers = trainMatchers;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.maximumSpeed = maximumSpeed;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        if (maximumSpeed != null) {
            // The speed is passed to MeasureUnitConversion as a value in m/s for display.
            sb = sb.append("Change maximum speed to ").append(MeasureUnitConversion.getDefault().displayText(maximumSpeed, "m/s")).append(" ");
        } else {
            sb = sb.append("Remove maximum speed ");
        }
            
        // Example: from A and to D gives "between station A and station D "; only A gives "after
        // leaving station A "; with neither set, nothing is added.
        if (fromStation != null && toStation != null) {
            sb = sb.append("between station ").append(fromStation).append(" and station ").append(toStation).append(" ");
        } else if (fromStation != null) {
            sb = sb.append("after leaving station ").append(fromStation).append(" ");
        } else if (toStation != null) {
            sb = sb.append("until arriving at station ").append(toStation).append(" ");
        }
        
        // The train clause is skipped for null or empty matchers, so the text then ends with a
        // trailing space.
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb = sb.append("when train matches ").append(trainMatchers.toString());
        }
        
         return sb.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.trainMatchers);
        hash = 11 * hash + Objects.hashCode(this.fromStation);
        hash = 11 * hash + Objects.hashCode(this.toStation);
        hash = 11 * hash + Objects.hashCode(this.maximumSpeed);
        return hash;
    }

    /**
     * Compares both station codes, the speed and the train matchers, the same fields that hashCode
     * uses.
     */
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
        final MaximumSpeedSimTransformation other = (MaximumSpeedSimTransformation) obj;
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
    
    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }
    
    @Override
    public MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // A train that never calls at fromStation, or at toStation below, gets its path back
        // unchanged, so none of its entries change.
        if (!Strings.isNullOrEmpty(fromStation) && !path.getEntries().stream().anyMatch(entry -> entry.getStation().getCode().equals(fromStation))) {
            return path;
        }
        
        if (!Strings.isNullOrEmpty(toStation) && !path.getEntries().stream().anyMatch(entry -> entry.getStation().getCode().equals(toStation))) {
            return path;
        }
        
        return path.transform(
            entry -> {
                // The destination entry never gets the new speed, nor does the entry at toStation
                // when that is set. For stations A, B, C and D with toStation D, the mapper alone
                // would give A, B and C the new speed; which entries path.transform applies it to
                // also depends on the bound predicates.
                if (entry.isDestination()) {
                    return entry;
                }
                
                if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                    return entry;
                }
                
                return entry.withMutations(c -> c.withMaximumSpeed(maximumSpeed));
            },
            candidateFirstEntry -> Strings.isNullOrEmpty(fromStation) ? true: candidateFirstEntry.getStation().getCode().equals(fromStation),
            candidateLastEntry -> Strings.isNullOrEmpty(toStation) ? true: candidateLastEntry.getStation().getCode().equals(toStation));
    }
    
    /**
     * Starts a builder with the given speed; withUnlimitedSpeed passes null instead, which removes
     * limits.
     */
    public static MaximumSpeedSimTransformationBuilder withMaximumSpeed(double maximumSpeed) {
        return new MaximumSpeedSimTransformationBuilder(maximumSpeed);
    }
                
    public static MaximumSpeedSimTransformationBuilder withUnlimitedSpeed() {
        return new MaximumSpeedSimTransformationBuilder(null);
    }
    
    public static class MaximumSpeedSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<MaximumSpeedSimTransformation> {
        private final Double maximumSpeed;
        private String fromStation;
        private String toStation;

        /**
         * Public, so a builder can also be made directly with a nullable speed.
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
        
        @Override
        protected MaximumSpeedSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new MaximumSpeedSimTransformation(trainMatchers, fromStation, toStation, maximumSpeed);
        }

    }

}
