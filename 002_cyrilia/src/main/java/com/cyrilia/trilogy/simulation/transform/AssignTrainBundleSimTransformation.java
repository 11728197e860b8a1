/*
 * Attaches a TrainBundle built from a folder, a name and a color to train courses for which
 * SimulationTimetableTransformationsUtil.anyMatch over the course matchers holds. Code builds
 * instances through the static bundle factory. Its builder receives the matcher lists in build and
 * keeps only the course matchers. Instances read from XML go through readResolve, which rejects a
 * missing folder or name and fills in the default color. equals and hashCode cover the same four
 * fields, so transformations with equal matchers and bundle data compare equal.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TrainBundle;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assigns a train bundle to all matching trains.
 *
 */
public class AssignTrainBundleSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger
            = LoggerFactory.getLogger(AssignTrainBundleSimTransformation.class);

    public static final Color DEFAULT_BUNDLE_COLOR = Color.black;

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final String bundleFolder;
    private final String bundleName;
    /**
     * Not final because readResolve replaces a null color with DEFAULT_BUNDLE_COLOR after
     * deserialization.
     */
    private Color bundleColor;

    /**
     * Stores the arguments as given, with no checks or defaults, so a null color passed here stays
     * null.
     */
    public AssignTrainBundleSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            String bundleFolder,
            String bundleName,
            Color bundleColor
    ) {
        this.trainMatchers = trainMatchers;
        this.bundleFolder = bundleFolder;
        this.bundleName = bundleName;
        this.bundleColor = bundleColor;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    /**
     * Each call builds a fresh TrainBundle from the three fields and returns whatever
     * withTrainBundle yields; the original timetable is not consulted.
     */
    @Override
    protected MacroTrainCourse doTransform(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return train.withTrainBundle(new TrainBundle(bundleFolder, bundleName, bundleColor));
    }

    /**
     * Runs after deserialization has filled the fields. A missing or empty folder or name aborts
     * loading with IllegalStateException, while a missing color only gets the default, so XML may
     * leave out the color attribute.
     */
    public Object readResolve() {
        if (bundleFolder == null || bundleFolder.isEmpty()) {
            throw new IllegalStateException("Missing bundleFolder");
        }
        if (bundleName == null || bundleName.isEmpty()) {
            throw new IllegalStateException("Missing bundleName");
        }
        if (bundleColor == null) {
            bundleColor = DEFAULT_BUNDLE_COLOR;
        }
        return this;
    }

    /**
     * Starts at 3 and folds in each field as 79 * hash + fieldHash, in the order equals checks
     * them; with every field null the result is 3·79⁴ = 116850243, since Objects.hashCode(null) is
     * 0.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + Objects.hashCode(this.bundleFolder);
        hash = 79 * hash + Objects.hashCode(this.bundleName);
        hash = 79 * hash + Objects.hashCode(this.bundleColor);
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
        // getClass rather than instanceof, so an instance of a subclass never equals an instance
        // of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignTrainBundleSimTransformation other = (AssignTrainBundleSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.bundleFolder, other.bundleFolder)) {
            return false;
        }
        if (!Objects.equals(this.bundleName, other.bundleName)) {
            return false;
        }
        if (!Objects.equals(this.bundleColor, other.bundleColor)) {
            return false;
        }
        return true;
    }

    /**
     * Start of the builder chain: bundle(folder, name), then optionally withColor; build below
     * then receives the matcher lists.
     */
    public static AssignTrainBundleSimTransformationBuilder bundle(String bundleFolder, String bundleName) {
        return new AssignTrainBundleSimTransformationBuilder(bundleFolder, bundleName);
    }

    public static class AssignTrainBundleSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<AssignTrainBundleSimTransformation> {

        private final String bundleFolder;
        private final String bundleName;
        /**
         * Starts at DEFAULT_BUNDLE_COLOR, so a builder on which withColor is never called yields a
         * black bundle.
         */
        private Color bundleColor = DEFAULT_BUNDLE_COLOR;

        public AssignTrainBundleSimTransformationBuilder(String bundleFolder, String bundleName) {
            this.bundleFolder = bundleFolder;
            this.bundleName = bundleName;
        }

        public AssignTrainBundleSimTransformationBuilder withColor(Color color) {
            this.bundleColor = color;
            return this;
        }

        /**
         * Path-entry and trainset matchers are accepted to fit the base signature but dropped;
         * only course matchers reach the transformation.
         */
        @Override
        protected AssignTrainBundleSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers
        ) {
            return new AssignTrainBundleSimTransformation(trainMatchers, bundleFolder, bundleName, bundleColor);
        }
    }
}
