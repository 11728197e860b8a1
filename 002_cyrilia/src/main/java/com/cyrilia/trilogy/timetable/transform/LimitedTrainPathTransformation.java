/*
 * Cuts a matching train's path down to the stretch between two entries. A train matches only if a
 * train matcher accepts it and both firstEntryMatcher and lastEntryMatcher each find some entry in
 * its path. doTransform turns both matchers into entry indexes. It returns the path unchanged if
 * the range is empty or already covers the whole path; otherwise it wraps the path in a
 * LimitedTrainPath. Static factories start a builder with a from matcher, a to matcher, or both,
 * built from a matcher or a station code expression.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatchers;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LimitedTrainPathTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(LimitedTrainPathTransformation.class);

    private final List< MacroTrainMatcher> trainMatchers;

    /**
     * Pick the entries that become the new first and last entry of the path.
     */
    private final MacroTrainPathEntryMatcher firstEntryMatcher;
    private final MacroTrainPathEntryMatcher lastEntryMatcher;

    private LimitedTrainPathTransformation(
            List<MacroTrainMatcher> trainMatchers,
            MacroTrainPathEntryMatcher firstEntryMatcher,
            MacroTrainPathEntryMatcher lastEntryMatcher)
    {
        this.trainMatchers = trainMatchers;

        this.firstEntryMatcher = firstEntryMatcher;
        this.lastEntryMatcher = lastEntryMatcher;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // All three checks must pass, so a train whose path lacks either boundary entry is never
        // handed to doTransform through this test.
        if (!TimetableTransformationsUtil.anyMatch(trainMatchers, train))
            return false;

        MacroTrainPath path = train.getTrainPath();
        if (!TimetableTransformationsUtil.anyMatch(firstEntryMatcher, path.getEntries()))
            return false;
        if (!TimetableTransformationsUtil.anyMatch(lastEntryMatcher, path.getEntries()))
            return false;

        return true;
    }

    @Override
    public MacroTrainPath doTransform(
            MacroTrainPath path,
            MacroTrain originalTrain,
            Timetable originalTimetable)
    {
        // Each index is then compared with the path's own getIndex values, so it uses the same
        // numbering as the entries; the path's current first or last entry is passed along with
        // the matcher.
        int firstIndex = TimetableTransformationsUtil.matchingIndex(
                firstEntryMatcher, path.getEntries(), path.getFirstEntry());
        int lastIndex = TimetableTransformationsUtil.matchingIndex(
                lastEntryMatcher, path.getEntries(), path.getLastEntry());

        // A boundary that matches at or before the start boundary would leave no stretch to keep.
        // For example, first index 6 and last index 2 return the original path.
        if (firstIndex >= lastIndex) {
            return path;
        }

        // If the matched range is already the path's own first and last entry, no wrapper is made
        // and the same path object is returned.
        if ( path.getFirstEntry().getIndex() == firstIndex
             && path.getLastEntry().getIndex() == lastIndex ) {
            return path;
        }
        else {
            // For example, a path with entries indexed 0 to 9 and boundaries at 2 and 7 becomes
            // LimitedTrainPath(path, 2, 7).
            return new LimitedTrainPath(path, firstIndex, lastIndex);
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + Objects.hashCode(this.firstEntryMatcher);
        hash = 79 * hash + Objects.hashCode(this.lastEntryMatcher);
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
        final LimitedTrainPathTransformation other = (LimitedTrainPathTransformation) obj;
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

    /**
     * Returns a builder with neither boundary set; from and to on the builder then set them.
     */
    public static LimitedTrainPathTransformationBuilder builder() {
        return new LimitedTrainPathTransformationBuilder();
    }

    public static LimitedTrainPathTransformationBuilder from(MacroTrainPathEntryMatcher entryMatcher) {
        return new LimitedTrainPathTransformationBuilder()
                .from(entryMatcher);
    }

    public static LimitedTrainPathTransformationBuilder to(MacroTrainPathEntryMatcher entryMatcher) {
        return new LimitedTrainPathTransformationBuilder()
                .to(entryMatcher);
    }

    /**
     * The station code is turned into an entry matcher through
     * MacroTrainPathEntryMatchers.expression.
     */
    public static LimitedTrainPathTransformationBuilder from(String stationCode) {
        return new LimitedTrainPathTransformationBuilder()
                .from(MacroTrainPathEntryMatchers.expression(stationCode));
    }

    public static LimitedTrainPathTransformationBuilder to(String stationCode) {
        return new LimitedTrainPathTransformationBuilder()
                .to(MacroTrainPathEntryMatchers.expression(stationCode));
    }


    /**
     * Sets both boundaries at once, each from a station code expression.
     */
    public static LimitedTrainPathTransformationBuilder between(
            String fromStationCode, String toStationCode) {
        return new LimitedTrainPathTransformationBuilder()
                .from(MacroTrainPathEntryMatchers.expression(fromStationCode))
                .to(MacroTrainPathEntryMatchers.expression(toStationCode));
    }

    public static class LimitedTrainPathTransformationBuilder
        extends AbstractTimetableTransformationBuilder<LimitedTrainPathTransformation>
    {

        private MacroTrainPathEntryMatcher firstEntryMatcher;
        private MacroTrainPathEntryMatcher lastEntryMatcher;

        public LimitedTrainPathTransformationBuilder from(MacroTrainPathEntryMatcher entryMatcher) {
            this.firstEntryMatcher = entryMatcher;

            return this;
        }

        public LimitedTrainPathTransformationBuilder to(MacroTrainPathEntryMatcher entryMatcher) {
            this.lastEntryMatcher = entryMatcher;

            return this;
        }

        /**
         * Only the train matchers and the two boundary matchers reach the transformation; the path
         * entry and trainset matcher lists from the base builder are not passed on.
         */
        @Override
        protected LimitedTrainPathTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers)
        {
            return new LimitedTrainPathTransformation(
                    trainMatchers,
                    firstEntryMatcher,
                    lastEntryMatcher);
        }

    }

}
