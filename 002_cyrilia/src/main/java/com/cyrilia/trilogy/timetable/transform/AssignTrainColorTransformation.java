/*
 * Sets the display color of the trains picked by the train matchers. matches selects trains
 * through the shared anyMatch helper, and doTransform returns the train produced by withColor.
 * Instances come from the color(...) builder or from XML; on the XML path, readResolve replaces a
 * missing color with black. equals and hashCode use both fields.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transformation which assigns train color to all trains matching given train matchers.
 */
public class AssignTrainColorTransformation extends AbstractTimetableTransformation {
    
    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(AssignTrainColorTransformation.class);
    
    public static final Color DEFAULT_COLOR = Color.black;

    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * Not final, so that readResolve can assign DEFAULT_COLOR after deserialization.
     */
    private Color color;

    public AssignTrainColorTransformation(List<MacroTrainMatcher> trainMatchers, Color color) {
        this.trainMatchers = trainMatchers;
        this.color = color;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        return train.withColor(color);
    }    
    
    /**
     * XStream calls this after filling the fields and never runs the constructor, so an element
     * without a color attribute leaves color null until this method sets DEFAULT_COLOR. It returns
     * this, so the deserialized instance is kept.
     */
    public Object readResolve() {
        if (color == null) {
            color = DEFAULT_COLOR;
        }
        return this;
    }

    @Override
    public int hashCode() {
        // When both fields are null the result is 3 * 79 * 79 = 18723.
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
        // Exact class comparison, so subclass instances are never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignTrainColorTransformation other = (AssignTrainColorTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.color, other.color)) {
            return false;
        }
        return true;
    }
    
    // Builder -----------------------------------------------------------------
    
    public static AssignTrainColorTransformationBuilder color(Color color) {
        return new AssignTrainColorTransformationBuilder(color);
    }
    
    public static class AssignTrainColorTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignTrainColorTransformation> {
        
        private Color color = AssignTrainColorTransformation.DEFAULT_COLOR;

        public AssignTrainColorTransformationBuilder(Color color) {
            this.color = color;
        }

        /**
         * Only the train matchers are kept; the path entry and trainset matchers are ignored.
         */
        @Override
        protected AssignTrainColorTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignTrainColorTransformation(trainMatchers, color);
        }
    }
    
}
