/*
 * Rewrites the trainset carried by train path entries. It can target entries whose trainset name
 * matches a given name, or every entry, and can be limited to the stretch between a departure and
 * an arrival station. A builder collects the old and new names and the station codes, and
 * forContext then pairs these stored settings with a RollingStock. The inner implementation uses
 * that RollingStock to look up the replacement trainset by name. Its matches method selects trains
 * through the train matchers, and doTransform leaves a path unchanged unless it has a matching
 * trainset and contains each given station as a stop; otherwise it maps each entry of the selected
 * range.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform a name based search and replace transformation over all entries in a
 * train path where pattern matches.
 *
 */
public class ChangeTrainsetTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(ChangeTrainsetTransformation.class);

    /**
     * Train filter handed to TimetableTransformationsUtil.anyMatch; how null or empty lists behave
     * is decided there.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * Station codes that bound the changed stretch; a null or empty code leaves that side of the
     * stretch open.
     */
    private final String fromStation;
    private final String toStation;
    /**
     * The old name is used as a regular expression with only '+' escaped, and null means any
     * trainset; the new name is used as replacement text.
     */
    private final String oldTrainsetName;
    private final String newTrainsetName;

    /**
     * Instances are created through the nested builder's build method.
     */
    private ChangeTrainsetTransformation(List<MacroTrainMatcher> trainMatchers, String fromStation, String toStation, String oldTrainsetName, String newTrainsetName) {
        this.trainMatchers = trainMatchers;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.oldTrainsetName = oldTrainsetName;
        this.newTrainsetName = newTrainsetName;
    }

    /**
     * Lookup returns null when no RollingStock is registered. The implementation then holds null,
     * so every replacement attempt throws inside the try in doTransform, and each entry is kept
     * with a warning.
     */
    @Override
    public AbstractTimetableTransformation forContext(Lookup lookup) {
        RollingStock rollingStock = lookup.lookup(RollingStock.class);
        return new ChangeTrainsetTransformationImpl(rollingStock);
    }

    public AbstractTimetableTransformation forContext(RollingStock rollingStock) {
        return new ChangeTrainsetTransformationImpl(rollingStock);
    }

    /**
     * Example: old ETR500, new ETR600 and only fromStation MI give "Change trainset from ETR500 to
     * ETR600 after leaving station MI ", including the trailing space.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb = sb.append("Change trainset ");
        if (oldTrainsetName != null) {
            sb = sb.append("from ").append(oldTrainsetName).append(" ");
        }
        sb = sb.append("to ").append(newTrainsetName).append(" ");
        if (fromStation != null && toStation != null) {
            sb = sb.append("between station ").append(fromStation).append(" and station ").append(toStation).append(" ");
        } else if (fromStation != null) {
            sb = sb.append("after leaving station ").append(fromStation).append(" ");
        } else if (toStation != null) {
            sb = sb.append("until arriving at station ").append(toStation).append(" ");
        }
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb = sb.append("when train matches ").append(trainMatchers.toString());
        }
        return sb.toString();
    }

    /**
     * Combines the same five fields that equals compares, so equal transformations get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.trainMatchers);
        hash = 11 * hash + Objects.hashCode(this.fromStation);
        hash = 11 * hash + Objects.hashCode(this.toStation);
        hash = 11 * hash + Objects.hashCode(this.oldTrainsetName);
        hash = 11 * hash + Objects.hashCode(this.newTrainsetName);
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
        final ChangeTrainsetTransformation other = (ChangeTrainsetTransformation) obj;
        if (!Objects.equals(this.fromStation, other.fromStation)) {
            return false;
        }
        if (!Objects.equals(this.toStation, other.toStation)) {
            return false;
        }
        if (!Objects.equals(this.oldTrainsetName, other.oldTrainsetName)) {
            return false;
        }
        if (!Objects.equals(this.newTrainsetName, other.newTrainsetName)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Non-static inner class that reads the outer transformation's settings directly, so one
     * configured transformation can yield several implementations bound to different rolling
     * stock.
     */
    private class ChangeTrainsetTransformationImpl extends AbstractTimetableTransformation {

        private final RollingStock rollingStock;
        private final Pattern oldTrainsetNamePattern;

        public ChangeTrainsetTransformationImpl(RollingStock rollingStock) {
            this.rollingStock = rollingStock;
            // Only '+' is escaped, so other regex characters in the old name stay active. For
            // example, ETR+1 compiles to ETR\+1 and matches that literal name, while ETR.* matches
            // any name starting with ETR. No pattern is built when any trainset is targeted.
            this.oldTrainsetNamePattern = ChangeTrainsetTransformation.this.oldTrainsetName == null? null : Pattern.compile(ChangeTrainsetTransformation.this.oldTrainsetName.replaceAll("\\+", "\\\\+"));
        }

        /**
         * Train selection goes only through the train matchers; path entries are not filtered
         * here.
         */
        @Override
        protected boolean matches(MacroTrain train, Timetable originalTimetable) {
            return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
        }

        @Override
        public MacroTrainPath doTransform(MacroTrainPath path, MacroTrain originalTrain, Timetable originalTimetable) {
            //If none of the edges match the old trainset name return path without transformation
            if (!path.getEdges().stream().anyMatch(edge -> matches(edge.getTrainset()))) {
                // With no old name every edge matches, so in that case only a path without edges
                // returns here.
                return path;
            }
            //If fromStation specified and path does not contain a station with fromStation code return path without transformation
            if (!Strings.isNullOrEmpty(fromStation) && !path.getEntries().stream().anyMatch(entry -> entry.isStop() && entry.getStation().getCode().equals(fromStation))) {
                return path;
            }
            //If toStation specified and path does not contain a station with toStation code return path without transformation
            if (!Strings.isNullOrEmpty(toStation) && !path.getEntries().stream().anyMatch(entry -> entry.isStop() && entry.getStation().getCode().equals(toStation))) {
                return path;
            }
            // Each entry passes through the first lambda. The two trailing predicates accept any
            // entry as first and last candidate when the station bound is empty, and otherwise
            // only entries whose station code equals that bound.
            return path.transform(entry
                            -> {
                        //transform any entry whose trainset name matches the oldTrainsetName
                        if (entry.getTrainset() != null && matches(entry.getTrainset())) {
                            //Do not change the trainset for the station where we need to arrive with the new trainset
                            if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                                return entry;
                            }
                            // Any RuntimeException from the name lookup or the mutation, such as
                            // an unknown name or a null RollingStock, is logged, and the entry is
                            // returned unchanged, so one failed lookup does not abort the rest of
                            // the path.
                            try {
                                return entry.withMutations(c -> c.withTrainset(rollingStock.getTrainsetByName(replace(entry.getTrainset()))));
                            } catch (RuntimeException ex) {
                                logger.warn("Trainset not found: " + replace(entry.getTrainset()));
                                return entry;
                            }
                        }
                        return entry;
                    },
                    candidateFirstEntry -> Strings.isNullOrEmpty(fromStation) ? true : candidateFirstEntry.getStation().getCode().equals(fromStation),
                    candidateLastEntry -> Strings.isNullOrEmpty(toStation) ? true : candidateLastEntry.getStation().getCode().equals(toStation));
        }

        /**
         * With no old name every trainset matches, even null. Otherwise the whole name must match
         * the pattern; matching only part of it is not enough.
         */
        private boolean matches(Trainset trainset) {
            return ChangeTrainsetTransformation.this.oldTrainsetName == null || (trainset != null && oldTrainsetNamePattern.matcher(trainset.getName()).matches());
        }

        /**
         * Called only after matches has succeeded. replaceFirst treats the new name as replacement
         * text, so $ and \ in it are special. For example, pattern ETR5.. with new name ETR6 turns
         * ETR500 into ETR6.
         */
        private String replace(Trainset trainset) {
            return ChangeTrainsetTransformation.this.oldTrainsetName == null ? ChangeTrainsetTransformation.this.newTrainsetName
                    : oldTrainsetNamePattern.matcher(trainset.getName()).replaceFirst(ChangeTrainsetTransformation.this.newTrainsetName);
        }

        /**
         * Implementations describe themselves using the outer transformation's settings.
         */
        @Override
        public String toString() {
            return ChangeTrainsetTransformation.this.toString();
        }
    }

    /**
     * Targets trainsets whose name matches the given text; a null or empty name is rejected here
     * with IllegalArgumentException.
     */
    public static ChangeTrainsetTransformationBuilder fromTrainset(String trainsetName) {
        Preconditions.checkArgument(trainsetName != null && !trainsetName.isEmpty(), "Original trainset name must be not null or empty");
        return new ChangeTrainsetTransformationBuilder(trainsetName);
    }

    /**
     * Targets every entry, whatever its current trainset.
     */
    public static ChangeTrainsetTransformationBuilder anyTrainset() {
        return new ChangeTrainsetTransformationBuilder();
    }

    /**
     * The base builder supplies the matcher lists to build. The train matchers are stored together
     * with the names and station codes set here.
     */
    public static class ChangeTrainsetTransformationBuilder extends AbstractTimetableTransformationBuilder<ChangeTrainsetTransformation> {

        private final String oldTrainsetName;
        private String newTrainsetName;
        private String fromStation;
        private String toStation;

        public ChangeTrainsetTransformationBuilder(String oldTrainsetName) {
            this.oldTrainsetName = oldTrainsetName;
        }

        public ChangeTrainsetTransformationBuilder() {
            this.oldTrainsetName = null;
        }

        public ChangeTrainsetTransformationBuilder toTrainset(String trainsetName) {
            this.newTrainsetName = trainsetName;
            return this;
        }

        public ChangeTrainsetTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public ChangeTrainsetTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        @Override
        protected ChangeTrainsetTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // toTrainset must be called before building, or this throws IllegalStateException; the
            // station codes may stay null.
            Preconditions.checkState(newTrainsetName != null, "Missing toTrainset parameter");
            return new ChangeTrainsetTransformation(trainMatchers, fromStation, toStation, oldTrainsetName, newTrainsetName);
        }
    }
}
