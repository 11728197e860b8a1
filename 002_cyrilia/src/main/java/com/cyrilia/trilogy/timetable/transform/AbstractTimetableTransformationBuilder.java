/*
 * Collects matchers for trains, path entries and trainsets through chainable with... calls and
 * hands the three lists to a subclass's build method, which creates the product of type T. Each
 * matcher can be given as an object or as an expression string that is wrapped in an expression
 * matcher. Trains can also be chosen by number through a private exact-match matcher. The public
 * build is final, so every list always passes through ObjectUtils.emptyToNull before the subclass
 * sees it.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainExpressionMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatchers;
import com.cyrilia.trilogy.rollingstock.model.TrainsetExpressionMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractTimetableTransformationBuilder<T> {

    /**
     * The lists keep matchers in call order and keep duplicates. They are filled only through the
     * with... methods.
     */
    private final List<MacroTrainMatcher> trainMatchers = new ArrayList<>();
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers = new ArrayList<>();
    private final List<TrainsetMatcher> trainsetMatchers = new ArrayList<>();

    // <editor-fold defaultstate="collapsed" desc="trains">
    public AbstractTimetableTransformationBuilder<T> withTrainMatcher(MacroTrainMatcher trainMatcher) {
        trainMatchers.add(trainMatcher);
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withTrainMatchers(MacroTrainMatcher... trainMatchers) {
        // A null array throws NullPointerException in the for-each loop, while null elements
        // inside it are added as they are.
        for (MacroTrainMatcher trainMatcher : trainMatchers) {
            this.trainMatchers.add(trainMatcher);
        }
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withTrainMatcher(String expression) {
        trainMatchers.add(new MacroTrainExpressionMatcher(expression));
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withTrainMatchers(String... expressions) {
        for (String expression : expressions) {
            trainMatchers.add(new MacroTrainExpressionMatcher(expression));
        }
        return this;
    }

    /**
     * Each number becomes its own matcher, so withTrainNumbers("101", "102") adds two matchers.
     */
    public AbstractTimetableTransformationBuilder<T> withTrainNumbers(String... trainNumbers) {
        for (String trainNumber : trainNumbers) {
            trainMatchers.add(new TrainNumberMatcher(trainNumber));
        }
        return this;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="stations">
    public AbstractTimetableTransformationBuilder<T> withEntryMatcher(MacroTrainPathEntryMatcher pathEntryMatcher) {
        pathEntryMatchers.add(pathEntryMatcher);
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withEntryMatchers(MacroTrainPathEntryMatcher... pathEntryMatchers) {
        for (MacroTrainPathEntryMatcher pathEntryMatcher : pathEntryMatchers) {
            this.pathEntryMatchers.add(pathEntryMatcher);
        }
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withEntryMatcher(String expression) {
        pathEntryMatchers.add(MacroTrainPathEntryMatchers.expression(expression));
        return this;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="trainset">
    public AbstractTimetableTransformationBuilder<T> withTrainsetMatcher(TrainsetMatcher trainsetMatcher) {
        trainsetMatchers.add(trainsetMatcher);
        return this;
    }

    /**
     * This varargs overload shares the singular name, and a call with a single matcher resolves to
     * the one-argument overload above instead.
     */
    public AbstractTimetableTransformationBuilder<T> withTrainsetMatcher(TrainsetMatcher... trainsetMatchers) {
        for (TrainsetMatcher trainsetMatcher : trainsetMatchers) {
            this.trainsetMatchers.add(trainsetMatcher);
        }
        return this;
    }

    public AbstractTimetableTransformationBuilder<T> withTrainsetMatcher(String expression) {
        trainsetMatchers.add(new TrainsetExpressionMatcher(expression));
        return this;
    }
    // </editor-fold>

    public final T build() {
        // Since this method is final, a subclass cannot skip the emptyToNull step applied to each
        // list.
        return build(ObjectUtils.emptyToNull(trainMatchers), ObjectUtils.emptyToNull(pathEntryMatchers),
                ObjectUtils.emptyToNull(trainsetMatchers));
    }

    /**
     * Receives the collected lists after the emptyToNull step; the subclass turns them into its
     * product.
     */
    protected abstract T build(List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            List<TrainsetMatcher> trainsetMatchers);

    /**
     * Matches a train only when its number equals the stored string exactly, case included. Two
     * matchers for the same number are equal and share a hash code.
     */
    private static class TrainNumberMatcher implements MacroTrainMatcher {

        private final String trainNumber;

        public TrainNumberMatcher(String trainNumber) {
            this.trainNumber = trainNumber;
        }

        @Override
        public boolean test(MacroTrain t) {
            // Calls equals on the train's own number, so a train with a null number throws
            // NullPointerException, and a matcher built with null never matches a non-null number.
            return t.getTrainNumber().equals(trainNumber);
        }

        @Override
        public int hashCode() {
            return Objects.hash(trainNumber);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TrainNumberMatcher) {
                TrainNumberMatcher other = (TrainNumberMatcher) obj;
                return Objects.equals(trainNumber, other.trainNumber);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // For number 101 this yields "Train number = 101".
            return String.format("Train number = %s", trainNumber);
        }
    }
}
