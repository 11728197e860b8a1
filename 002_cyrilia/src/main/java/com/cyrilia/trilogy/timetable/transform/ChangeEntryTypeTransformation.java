/*
 * Changes selected path entries to a fixed new type and leaves turnback entries as they are. A
 * train is chosen through its train matchers and each of its entries through the path entry
 * matchers. doTransform then returns either the entry unchanged or a rebuilt entry carrying the
 * new type. The constructor is private, so instances come from the withNewEntryType builder or
 * from XStream. toString renders the rule as readable text.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transformation which changes the type of matching path entries (turnbacks are left as they are).
 */
public class ChangeEntryTypeTransformation extends AbstractTimetableTransformation {

    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(ChangeEntryTypeTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final PathEntryType newType;

    /**
     * Private, so code must go through the builder, which rejects a null newType.
     */
    private ChangeEntryTypeTransformation(List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, PathEntryType newType) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.newType = newType;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    public com.cyrilia.trilogy.macro.train.MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        // An entry that already has the target type is returned as the same instance, with nothing
        // rebuilt. This test runs before the turnback test, although both lead to the same result.
        if (entry.getType() == newType) {
            return entry;
        }

        // Turnback entries keep their type even when they pass every matcher.
        if (entry.isTurnback()) {
            return entry;        
        }

        // Only the entry type is set through the mutation builder.
        return entry.withMutations(b -> b
            .withEntryType(newType)
        );
    }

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
        final ChangeEntryTypeTransformation other = (ChangeEntryTypeTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        // newType is compared by reference, unlike the other fields, which use Objects.equals.
        if (this.newType != other.newType) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // With train matchers a and b, the result is "Set entry type to X when train (a) or (b)".
        // Null or empty matcher lists add nothing, so with no matchers only the first phrase
        // remains.
        String str = "Set entry type to " + newType;

        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            str += trainMatchers.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(") or (", " when train (", ")"));
        }
                
        // The path entry clause follows the train clause in the same joined form.
        if (pathEntryMatchers != null && !pathEntryMatchers.isEmpty()) {
            str += pathEntryMatchers.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(") or (", " when path entry  (", ")"));
        }
        return str;
    }
    
    // Builder -----------------------------------------------------------------
    
    public static ChangeEntryTypeTransformationBuilder withNewEntryType(PathEntryType newType) {
        return new ChangeEntryTypeTransformationBuilder(newType);
    }
    
    public static class ChangeEntryTypeTransformationBuilder extends AbstractTimetableTransformationBuilder<ChangeEntryTypeTransformation> {
        
        private final PathEntryType newType;

        public ChangeEntryTypeTransformationBuilder(PathEntryType newType) {
            this.newType = newType;
        }
        
        @Override
        protected ChangeEntryTypeTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // A missing type fails at build time with IllegalStateException.
            Preconditions.checkState(newType != null, "Missing newType parameter");
            
            // The trainset matchers are not used by this transformation.
            return new ChangeEntryTypeTransformation(trainMatchers, pathEntryMatchers, newType);
        }
        
    }
    
}
