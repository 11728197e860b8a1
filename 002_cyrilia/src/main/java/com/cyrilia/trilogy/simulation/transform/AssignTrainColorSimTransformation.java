/*
 * Sets one color on train courses for which TimetableTransformationsUtil.anyMatch over the course
 * matchers holds. The static color factory returns a builder that carries the color. Its build
 * keeps only the course matchers from the lists it receives. When an instance is loaded from XML,
 * readResolve substitutes DEFAULT_COLOR for a missing color. equals and hashCode both cover the
 * matchers and the color.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assigns a color to all matching trains.
 *
 */
public class AssignTrainColorSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger
            = LoggerFactory.getLogger(AssignTrainColorSimTransformation.class);

    public static final Color DEFAULT_COLOR = Color.black;

    private final List<MacroTrainCourseMatcher> trainMatchers;

    /**
     * Not final so that readResolve can fill in DEFAULT_COLOR after deserialization.
     */
    private Color color;

    public AssignTrainColorSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            Color color
    ) {
        this.trainMatchers = trainMatchers;
        this.color = color;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    /**
     * Returns whatever withColor yields for the stored color; neither the matchers nor the
     * timetable affect the value.
     */
    @Override
    protected MacroTrainCourse doTransform(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return train.withColor(color);
    }

    /**
     * Runs after deserialization; an XML element without a color attribute gets black here,
     * whereas the constructor keeps a null as given.
     */
    public Object readResolve() {
        if (color == null) {
            color = DEFAULT_COLOR;
        }
        return this;
    }

    /**
     * Seed 3 with multiplier 79, as in the bundle transformation; with both fields null the result
     * is 3·79² = 18723.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + Objects.hashCode(this.color);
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
        final AssignTrainColorSimTransformation other = (AssignTrainColorSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.color, other.color)) {
            return false;
        }
        return true;
    }

    public static AssignTrainColorSimTransformationBuilder color(Color color) {
        return new AssignTrainColorSimTransformationBuilder(color);
    }

    public static class AssignTrainColorSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<AssignTrainColorSimTransformation> {

        /**
         * The constructor always overwrites this initializer, so the builder's color is exactly
         * what color(...) received.
         */
        private Color color = DEFAULT_COLOR;

        public AssignTrainColorSimTransformationBuilder(Color color) {
            this.color = color;
        }

        /**
         * Path-entry and trainset matchers are ignored; only course matchers are passed on.
         */
        @Override
        protected AssignTrainColorSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers
        ) {
            return new AssignTrainColorSimTransformation(trainMatchers, color);
        }
    }
}
