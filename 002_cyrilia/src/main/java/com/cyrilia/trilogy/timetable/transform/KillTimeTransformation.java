/*
 * Sets a fixed stop time at the end of matching trains. The two matches overrides test a train
 * against trainMatchers and a path entry against pathEntryMatchers. doTransform then rewrites an
 * entry only if it is a destination stop that is not a connection, setting its departure to
 * stopTime after its arrival. Instances come only from withStopTime, which returns a builder; the
 * inherited builder supplies the matcher lists to build, and withMinimumStopTime optionally adds a
 * minimum stop time to write into the entry.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

public class KillTimeTransformation extends AbstractTimetableTransformation {

    private final List< MacroTrainMatcher> trainMatchers;

    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Added to the entry's arrival time to give its new departure time, so it uses the same unit
     * as the path entry times.
     */
    private final int stopTime;

    /**
     * Boxed so that null can mean that no minimum stop time is written into the entry.
     */
    private final Integer minimumStopTime;

    private KillTimeTransformation(
            List< MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            int stopTime,
            Integer minimumStopTime)
    {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stopTime = stopTime;
        this.minimumStopTime = minimumStopTime;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    public MacroTrainPathEntry doTransform(
            MacroTrainPathEntry entry,
            MacroTrain originalTrain,
            Timetable originalTimetable)
    {
        // The three guards run in this order and let only a destination entry that is a stop and
        // not a connection through; every other entry comes back as the same object.
        if (!entry.isDestination())
            return entry;

        if (!entry.isStop())
            return entry;

        if (entry.isConnection())
            return entry;

        // The departure is worked out from the entry's own arrival, not from its old departure, so
        // running this twice gives the same result. For example, arrival 36000 and stopTime 600
        // give departure 36600.
        return entry.withMutations(b -> {
            b.withDepartureTime(entry.getArrivalTime() + stopTime);
            if (minimumStopTime != null) {
                b.withMinimumStopTime(minimumStopTime);
            }
        });
    }

    @Override
    public int hashCode() {
        // Mixes the two matcher lists and stopTime with factor 61, the same fields that equals
        // compares.
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.trainMatchers);
        hash = 61 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 61 * hash + this.stopTime;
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
        final KillTimeTransformation other = (KillTimeTransformation) obj;
        if (this.stopTime != other.stopTime) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * stopTime is fixed here because the builder keeps it in a final field; the minimum stop time
     * can only be added afterwards through withMinimumStopTime.
     */
    public static KillTimeTransformationBuilder withStopTime(int newStopTime) {
        return new KillTimeTransformationBuilder(newStopTime);
    }

    public static class KillTimeTransformationBuilder
        extends AbstractTimetableTransformationBuilder<KillTimeTransformation>
    {

        private final int stopTime;
        private Integer minimumStopTime;

        public KillTimeTransformationBuilder(int stopTime) {
            this.stopTime = stopTime;
        }

        public KillTimeTransformationBuilder withMinimumStopTime(Integer minimumStopTime) {
            this.minimumStopTime = minimumStopTime;
            return this;
        }

        /**
         * Receives the matcher lists gathered by the base builder; the trainset matchers are not
         * passed to the transformation.
         */
        @Override
        protected KillTimeTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers)
        {
            return new KillTimeTransformation(trainMatchers, pathEntryMatchers, stopTime, minimumStopTime);
        }

    }

}
