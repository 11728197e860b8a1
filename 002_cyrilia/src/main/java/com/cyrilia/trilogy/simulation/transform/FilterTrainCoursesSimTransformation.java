/*
 * Removes from a simulation timetable every train course that no configured train matcher accepts,
 * and returns the timetable produced by filterCourses. Unlike the other transformations here, it
 * implements SimulationTimetableTransformation directly and works on whole courses rather than on
 * entries or paths. Instances come from the static factories, which hand off to a private builder
 * subclass whose build keeps only the train matcher list. Deserialized instances pass through
 * readResolve, which refuses a null or empty list.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterTrainCoursesSimTransformation implements SimulationTimetableTransformation {
    private final static Logger logger = LoggerFactory.getLogger(AbstractSimulationTimetableTransformation.class);
    /**
     * The matchers are combined with OR: a course survives if anyMatch finds at least one matcher
     * that accepts it.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;

    public FilterTrainCoursesSimTransformation(List<MacroTrainCourseMatcher> trainMatchers) {
        this.trainMatchers = trainMatchers;
    }
    
    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {
        // The predicate runs once per course; with matchers [A, B], a course accepted by B alone
        // is kept, and one rejected by both is dropped.
        return originalTimetable.filterCourses(train -> SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train));
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Keep only train(s) ");
        // Produces text such as "Keep only train(s) matching [m1, m2] ", with a trailing space,
        // using the list's own toString.
        sb = sb.append("matching ").append(trainMatchers.toString()).append(" ");
        return sb.toString();
    }

    // Rejects deserialized instances without any train matcher
    public Object readResolve() {
        if (trainMatchers == null ||trainMatchers.isEmpty()) {
            throw new IllegalStateException("Missing train matcher(s)");
        }
        // Returning this keeps the deserialized object itself as the result.
        return this;
    }
    
    public static AbstractSimulationTimetableTransformationBuilder<FilterTrainCoursesSimTransformation> withTrainMatcher(MacroTrainCourseMatcher trainMatcher) {
        return new FilterTrainCoursesSimTransformationBuilder().withTrainMatcher(trainMatcher);
    }
    
    public static AbstractSimulationTimetableTransformationBuilder<FilterTrainCoursesSimTransformation> withTrainMatchers(MacroTrainCourseMatcher... trainMatchers) {
        return new FilterTrainCoursesSimTransformationBuilder().withTrainMatchers(trainMatchers);
    }
    
    public static AbstractSimulationTimetableTransformationBuilder<FilterTrainCoursesSimTransformation> withTrainMatcher(String expression) {
        return new FilterTrainCoursesSimTransformationBuilder().withTrainMatcher(expression);
    }
            
    
    /**
     * The private constructor means instances only arise through the three static factories; build
     * ignores the path entry and trainset matchers it is given.
     */
    public static class FilterTrainCoursesSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<FilterTrainCoursesSimTransformation> {
        private FilterTrainCoursesSimTransformationBuilder() {}
        
        @Override
        protected FilterTrainCoursesSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new FilterTrainCoursesSimTransformation(trainMatchers);
        }
       
    }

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
        final FilterTrainCoursesSimTransformation other = (FilterTrainCoursesSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }
    
}
