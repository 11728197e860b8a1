/*
 * Cuts the path of each selected train down to the stretch between a first entry and a last entry,
 * each located by an entry matcher. In matches, a train is selected only if a train matcher
 * accepts the course and each of the two entry matchers finds some entry on its path. doTransform
 * then resolves both bounds to indexes and wraps the original path in a LimitedTrainPath.
 * Instances come from builder, from, to or between; their builder holds the two entry matchers
 * while the base builder supplies the train matchers, and any path entry or trainset matchers
 * given there are ignored.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatchers;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LimitedTrainPathSimTransformation extends AbstractSimulationTimetableTransformation {
    private final static Logger logger = LoggerFactory.getLogger(LimitedTrainPathSimTransformation.class);
    
    private final List<MacroTrainCourseMatcher> trainMatchers;
    /**
     * Locates where the kept stretch begins; the string factories build it from a station code
     * expression.
     */
    private final MacroTrainPathEntryMatcher firstEntryMatcher;
    /**
     * Locates where the kept stretch ends.
     */
    private final MacroTrainPathEntryMatcher lastEntryMatcher;

    private LimitedTrainPathSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
            MacroTrainPathEntryMatcher firstEntryMatcher, MacroTrainPathEntryMatcher lastEntryMatcher) {
        this.trainMatchers = trainMatchers;
        this.firstEntryMatcher = firstEntryMatcher;
        this.lastEntryMatcher = lastEntryMatcher;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // The path is only fetched and scanned once the train matchers accept the course.
        if (!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
            return false;
        }
        
        MacroTrainPath path = train.getTrainPath();
        
        // A train missing either bound entry is left out of the transformation, so the bounds that
        // doTransform looks up are present on its path.
        if (!SimulationTimetableTransformationsUtil.anyMatch(firstEntryMatcher, path.getEntries())) {
            return false;
        }            
        if (!SimulationTimetableTransformationsUtil.anyMatch(lastEntryMatcher, path.getEntries())) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // Each bound becomes an entry index; the path's first and last entries are passed along as
        // the fallback for the start and the end respectively.
        int firstIndex = SimulationTimetableTransformationsUtil.matchingIndex(firstEntryMatcher, path.getEntries(), path.getFirstEntry());
        int lastIndex = SimulationTimetableTransformationsUtil.matchingIndex(lastEntryMatcher, path.getEntries(), path.getLastEntry());
        
        // Keep the path untouched when the bounds are inverted or cover the whole path
        if (firstIndex >= lastIndex) {
            return path;
        }
        
        // Example: for entries indexed 0 to 5, bounds 1 and 4 yield a LimitedTrainPath over 1..4,
        // bounds 0 and 5 return the path itself, and bounds 3 and 3 or 4 and 2 are caught by the
        // check above.
        if (firstIndex == path.getFirstEntry().getIndex() && lastIndex == path.getLastEntry().getIndex()) {
            return path;
        }
        
        return new LimitedTrainPath(path, firstIndex, lastIndex);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + Objects.hashCode(this.firstEntryMatcher);
        hash = 79 * hash + Objects.hashCode(this.lastEntryMatcher);
        return hash;
    }

    /**
     * Equal when the class matches and the train matchers and both entry matchers are equal, the
     * same fields that hashCode uses.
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
        final LimitedTrainPathSimTransformation other = (LimitedTrainPathSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.firstEntryMatcher, other.firstEntryMatcher)) {
            return false;
        }
        if (!Objects.equals(this.lastEntryMatcher, other.lastEntryMatcher)) {
            return false;
        }
        return true;
    }
    
    
    
    public static LimitedTrainPathSimTransformationBuilder builder() {
        return new LimitedTrainPathSimTransformationBuilder();
    }
    
    public static LimitedTrainPathSimTransformationBuilder from(MacroTrainPathEntryMatcher entryMatcher) {
        return new LimitedTrainPathSimTransformationBuilder().from(entryMatcher);
    }
    
    public static LimitedTrainPathSimTransformationBuilder to(MacroTrainPathEntryMatcher entryMatcher) {
        return new LimitedTrainPathSimTransformationBuilder().to(entryMatcher);
    }
    
    /**
     * The String variants turn a station code into a matcher through
     * MacroTrainPathEntryMatchers.expression.
     */
    public static LimitedTrainPathSimTransformationBuilder from(String stationCode) {
        return new LimitedTrainPathSimTransformationBuilder().from(MacroTrainPathEntryMatchers.expression(stationCode));
    }
    
    public static LimitedTrainPathSimTransformationBuilder to(String stationCode) {
        return new LimitedTrainPathSimTransformationBuilder().to(MacroTrainPathEntryMatchers.expression(stationCode));
    }

    /**
     * Sets both bounds on one builder; calling the static from and to separately would give two
     * builders, each holding only one bound.
     */
    public static LimitedTrainPathSimTransformationBuilder between(String fromStationCode, String toStationCode) {
        return new LimitedTrainPathSimTransformationBuilder()
                .from(MacroTrainPathEntryMatchers.expression(fromStationCode))
                .to(MacroTrainPathEntryMatchers.expression(toStationCode));
    }
    
    public static class LimitedTrainPathSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<LimitedTrainPathSimTransformation> {
        /**
         * Either field stays null if its setter is never called, and build passes the value on as
         * is.
         */
        private MacroTrainPathEntryMatcher firstEntryMatcher;
        private MacroTrainPathEntryMatcher lastEntryMatcher;
        
        public LimitedTrainPathSimTransformationBuilder from(MacroTrainPathEntryMatcher entryMatcher) {
            firstEntryMatcher = entryMatcher;
            return this;
        }
        
        public LimitedTrainPathSimTransformationBuilder to(MacroTrainPathEntryMatcher entryMatcher) {
            lastEntryMatcher = entryMatcher;
            return this;
        }
        
        @Override
        protected LimitedTrainPathSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new LimitedTrainPathSimTransformation(trainMatchers, firstEntryMatcher, lastEntryMatcher);
        }
       
    }
    
}
