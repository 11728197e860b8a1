/*
 * Gives each matching train the default train bundle by replacing it with the result of
 * train.withTrainBundle(TrainBundle.getDefault()). Only whole trains are checked, using the train
 * matchers with SimulationTimetableTransformationsUtil.anyMatch, and path entries are never
 * inspected. Instances come from the defaulBundle() builder or from XStream, and equals and
 * hashCode both depend only on the matcher list.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TrainBundle;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignDefaultTrainBundleSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignDefaultTrainBundleSimTransformation.class);

    /**
     * The only state, and the only input to matching, equality and hashing.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;

    public AssignDefaultTrainBundleSimTransformation(List<MacroTrainCourseMatcher> trainMatchers) {
        this.trainMatchers = trainMatchers;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected MacroTrainCourse doTransform(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // Whatever withTrainBundle returns becomes the transformed train.
        return train.withTrainBundle(TrainBundle.getDefault());
    }

    /**
     * XStream deserialization hook; it does no validation and returns the object unchanged.
     */
    public Object readResolve() {
        return this;
    }

    /**
     * Only trainMatchers is used, matching equals; e.g. a null list hashes to 79 * 3 + 0 = 237.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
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
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignDefaultTrainBundleSimTransformation other = (AssignDefaultTrainBundleSimTransformation) obj;
        // List equality compares the matchers in order, so the same matchers in a different order
        // are unequal.
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Builder factory; the builder needs no settings beyond the matchers its base class collects.
     */
    public static AssignDefaultTrainBundleSimTransformationBuilder defaulBundle() {
        return new AssignDefaultTrainBundleSimTransformationBuilder();
    }

    public static class AssignDefaultTrainBundleSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<AssignDefaultTrainBundleSimTransformation> {

        @Override
        protected AssignDefaultTrainBundleSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Only the train matchers reach the transformation; the path-entry and trainset lists
            // are not passed on.
            return new AssignDefaultTrainBundleSimTransformation(trainMatchers);
        }
    }
}
