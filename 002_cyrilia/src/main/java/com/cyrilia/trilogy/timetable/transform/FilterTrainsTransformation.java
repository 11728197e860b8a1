/*
 * Narrows a timetable to the trains accepted by at least one of the configured matchers,
 * delegating the removal to Timetable.filterTrains with a predicate over the matcher list.
 * Instances come either from the builder's static entry points or from deserialization, where
 * readResolve rejects a missing or empty matcher list.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keep only the trains specified by the matchers. Any other train needs to be
 * removed.
 *
 * This is achieved by using
 * {@link Timetable#filterTrains(java.util.function.Predicate)}.
 *
 * Note: when deserialized, the train matchers must be a not null, not empty
 * list, otherwise {@link #readResolve() } fails.
 *
 */
public class FilterTrainsTransformation implements TimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AbstractTimetableTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;

    public FilterTrainsTransformation(List<MacroTrainMatcher> trainMatchers) {
        this.trainMatchers = trainMatchers;
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // The predicate is evaluated per train by the timetable; the result is the timetable that
        // filterTrains returns.
        return originalTimetable.filterTrains(train -> TimetableTransformationsUtil.anyMatch(trainMatchers, train));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Keep only train(s)");
        sb.append("matching ").append(trainMatchers.toString()).append(" ");
        return sb.toString();
    }

    /**
     * Run by serialization after the fields are read; throwing here makes the whole read fail
     * instead of yielding a transformation with no matchers.
     */
    public Object readResolve() {
        if (trainMatchers == null || trainMatchers.isEmpty()) {
            throw new IllegalStateException("Missing train matcher(s)");
        }
        return this;
    }

    /**
     * Each entry point creates a builder through the private constructor and adds the first
     * matcher, given as an object, several objects or an expression string.
     */
    public static AbstractTimetableTransformationBuilder<FilterTrainsTransformation> withTrainMatcher(MacroTrainMatcher trainMatcher) {
        return new FilterTrainsTransformationBuilder().withTrainMatcher(trainMatcher);
    }

    public static AbstractTimetableTransformationBuilder<FilterTrainsTransformation> withTrainMatchers(MacroTrainMatcher... trainMatchers) {
        return new FilterTrainsTransformationBuilder().withTrainMatchers(trainMatchers);
    }

    public static AbstractTimetableTransformationBuilder<FilterTrainsTransformation> withTrainMatcher(String expression) {
        return new FilterTrainsTransformationBuilder().withTrainMatcher(expression);
    }

    public static class FilterTrainsTransformationBuilder extends AbstractTimetableTransformationBuilder<FilterTrainsTransformation> {

        private FilterTrainsTransformationBuilder() {
            // avoid creating a builder outside of the static factory methods
        }

        /**
         * Only the train matchers are used; path entry and trainset matchers passed by the base
         * builder are dropped.
         */
        @Override
        protected FilterTrainsTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new FilterTrainsTransformation(trainMatchers);
        }

    }

    /**
     * Equality and hash depend only on the matcher list, so two filters with equal lists in the
     * same order are equal.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.trainMatchers);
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
        final FilterTrainsTransformation other = (FilterTrainsTransformation) obj;
        return Objects.equals(this.trainMatchers, other.trainMatchers);
    }

}
