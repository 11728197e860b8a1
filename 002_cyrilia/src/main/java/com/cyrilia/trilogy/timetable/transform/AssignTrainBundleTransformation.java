/*
 * Assigns a train bundle, made of a folder, a name and a color, to the trains picked by the
 * configured train matchers. The matches override selects trains through the shared anyMatch
 * helper, and doTransform returns the train produced by withTrainBundle. Instances come either
 * from the bundle(...) builder in code or from XML through XStream; on the XML path, readResolve
 * checks and completes the fields. equals and hashCode cover all four fields.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TrainBundle;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transformation which assigns train bundle to all trains matching given train matchers.
 */
public class AssignTrainBundleTransformation extends AbstractTimetableTransformation {
    
    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(AssignTrainBundleTransformation.class);

    public static final Color DEFAULT_BUNDLE_COLOR = Color.black;

    private final List<MacroTrainMatcher> trainMatchers;
    private final String bundleFolder;
    private final String bundleName;
    /**
     * Not final, because readResolve has to be able to assign the default color after XStream has
     * set the fields.
     */
    private Color bundleColor;    
    
    public AssignTrainBundleTransformation(List<MacroTrainMatcher> trainMatchers, String bundleFolder, String bundleName, Color bundleColor) {
        this.trainMatchers = trainMatchers;
        this.bundleFolder = bundleFolder;
        this.bundleName = bundleName;
        this.bundleColor = bundleColor;
    }    
    
    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        // A new TrainBundle is built on each call, so every matching train receives its own
        // instance holding the same three values.
        return train.withTrainBundle(new TrainBundle(bundleFolder, bundleName, bundleColor));
    }        
    
    /**
     * XStream calls this after filling the fields without running the constructor. A null or empty
     * folder or name aborts the load with IllegalStateException, while a missing color falls back
     * to black. It returns this, so the deserialized object itself is kept.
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
    
    @Override
    public int hashCode() {
        // When every field is null, each Objects.hashCode term is 0, which gives 3 * 79^4 =
        // 116850243. With real values the arithmetic wraps around, which a hash code allows.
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
        // This compares exact classes, so an instance of a subclass never equals this one, even
        // with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignTrainBundleTransformation other = (AssignTrainBundleTransformation) obj;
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
    
    // Builder -----------------------------------------------------------------
    
    public static AssignTrainBundleTransformationBuilder bundle(String bundleFolder, String bundleName) {
        // The returned builder holds the black default color until withColor replaces it.
        return new AssignTrainBundleTransformationBuilder(bundleFolder, bundleName);
    }
    
    public static class AssignTrainBundleTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignTrainBundleTransformation> {
        
        private final String bundleFolder;
        private final String bundleName;
        private Color bundleColor = AssignTrainBundleTransformation.DEFAULT_BUNDLE_COLOR;

        public AssignTrainBundleTransformationBuilder(String bundleFolder, String bundleName) {
            this.bundleFolder = bundleFolder;
            this.bundleName = bundleName;
        }
        
        public AssignTrainBundleTransformationBuilder withColor(Color color) {
            bundleColor = color;
            return this;
        }

        /**
         * Only the train matchers are passed on; the path entry and trainset matchers are dropped.
         * Folder and name are checked only by readResolve, on the XML path.
         */
        @Override
        protected AssignTrainBundleTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignTrainBundleTransformation(trainMatchers, bundleFolder, bundleName, bundleColor);
        }
    }
    
}
