/*
 * Replaces the train bundle of every train selected by the train matchers with
 * TrainBundle.getDefault(). It works only at train level. The builder discards its path-entry and
 * trainset matchers, and equals and hashCode depend only on the train matchers.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TrainBundle;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignDefaultTrainBundleTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignDefaultTrainBundleTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;

    public AssignDefaultTrainBundleTransformation(List<MacroTrainMatcher> trainMatchers) {
        this.trainMatchers = trainMatchers;
    }

    /**
     * A train is transformed when any configured train matcher accepts it, through
     * TimetableTransformationsUtil.anyMatch.
     */
    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(this.trainMatchers, train);
    }

    /**
     * Returns the train produced by withTrainBundle with the default bundle; the given train's
     * other state is left to that method.
     */
    @Override
    protected MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        return train.withTrainBundle(TrainBundle.getDefault());
    }

    /**
     * Performs no validation after deserialization and returns the object as read.
     */
    public Object readResolve() {
        return this;
    }

    /**
     * Hash over the matcher list alone, seeded with 3 and multiplied by 79, matching the single
     * field equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        return hash;
    }

    /**
     * Equal only for the exact same class with equal matcher lists.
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
        final AssignDefaultTrainBundleTransformation other = (AssignDefaultTrainBundleTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Factory for the builder, which collects matchers through
     * AbstractTimetableTransformationBuilder.
     */
    public static AssignDefaultTrainBundleTransformationBuilder defaulBundle() {
        return new AssignDefaultTrainBundleTransformationBuilder();
    }

    public static class AssignDefaultTrainBundleTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignDefaultTrainBundleTransformation> {

        /**
         * Only the train matchers reach the transformation; the other two lists are ignored.
         */
        @Override
        protected AssignDefaultTrainBundleTransformation build(List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignDefaultTrainBundleTransformation(trainMatchers);
        }

    }

}
