/*
 * Sets a fixed PathEntryType on path entries. It has two matches overrides, one testing train
 * courses against the course matchers and one testing path entries against the path-entry
 * matchers. The entry-level doTransform rewrites only entries whose type differs and that are not
 * turnbacks. The constructor is private, so code outside the class goes through withNewEntryType,
 * whose builder refuses to build without a type. toString renders the rule and its matchers as
 * readable text.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeEntryTypeSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger
            = LoggerFactory.getLogger(ChangeEntryTypeSimTransformation.class);

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Target type; the builder guarantees it is non-null for every instance it creates.
     */
    private final PathEntryType newType;

    private ChangeEntryTypeSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            PathEntryType newType
    ) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.newType = newType;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    /**
     * Entries already of the target type come back unchanged, and so do turnback entries of any
     * type. Every other entry is replaced by the result of withMutations with
     * withEntryType(newType) applied on its builder.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        if (entry.getType() == newType) {
            return entry;
        }
        // Turnback entries are never retyped, even when both matchers accepted them.
        if (entry.isTurnback()) {
            return entry;
        }
        return entry.withMutations(b -> b.withEntryType(newType));
    }

    /**
     * Seed 5 with multiplier 73; with all three fields null the result is 5·73³ = 1945085.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 73 * hash + Objects.hashCode(this.trainMatchers);
        hash = 73 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 73 * hash + Objects.hashCode(this.newType);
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
        final ChangeEntryTypeSimTransformation other = (ChangeEntryTypeSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        // Reference comparison of newType, matching the == check in doTransform.
        if (this.newType != other.newType) {
            return false;
        }
        return true;
    }

    /**
     * Example: with type X, train matchers a and b and no path-entry matchers, the result is "Set
     * entry type to X when train (a) or (b)". A null or empty matcher list adds nothing.
     */
    @Override
    public String toString() {
        String str = "Set entry type to " + newType;
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            str += trainMatchers.stream().map(Object::toString).collect(Collectors.joining(") or (", " when train (", ")"));
        }
        if (pathEntryMatchers != null && !pathEntryMatchers.isEmpty()) {
            str += pathEntryMatchers.stream().map(Object::toString).collect(Collectors.joining(") or (", " when path entry  (", ")"));
        }
        return str;
    }

    public static ChangeEntryTypeSimTransformationBuilder withNewEntryType(PathEntryType newType) {
        return new ChangeEntryTypeSimTransformationBuilder(newType);
    }

    public static class ChangeEntryTypeSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<ChangeEntryTypeSimTransformation> {

        private final PathEntryType newType;

        public ChangeEntryTypeSimTransformationBuilder(PathEntryType newType) {
            this.newType = newType;
        }

        @Override
        protected ChangeEntryTypeSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers
        ) {
            // Checked only when build runs, not in withNewEntryType, so a null type surfaces as
            // IllegalStateException at build time.
            Preconditions.checkState(newType != null, "Missing newType parameter");
            return new ChangeEntryTypeSimTransformation(trainMatchers, pathEntryMatchers, newType);
        }

    }

}
