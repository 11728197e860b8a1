/*
 * Describes a rule that swaps the trainset recorded on the path entries of selected trains, for
 * use in a simulation timetable. Callers build the rule with fromTrainset or anyTrainset, then the
 * builder; the outer object only holds the settings and defines equality and a readable
 * description. forContext binds a RollingStock and returns an inner implementation that reads the
 * outer fields and does the replacement. A path is left unchanged unless some edge carries a
 * matching trainset and every configured bounding station appears as a stop on it.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeTrainsetSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(ChangeTrainsetSimTransformation.class);

    private final List<MacroTrainCourseMatcher> trainMatchers;

    private final String fromStation;

    private final String toStation;

    private final String oldTrainsetName;

    private final String newTrainsetName;

    /**
     * Private so that instances come only from the builder, which requires newTrainsetName and
     * leaves the other settings null when they are not given.
     */
    private ChangeTrainsetSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
            String fromStation, String toStation, String oldTrainsetName, String newTrainsetName) {
        this.trainMatchers = trainMatchers;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.oldTrainsetName = oldTrainsetName;
        this.newTrainsetName = newTrainsetName;
    }

    @Override
    public AbstractSimulationTimetableTransformation forContext(Lookup lookup) {
        RollingStock rollingStock = lookup.lookup(RollingStock.class);
        return new ChangeTrainsetTransformationImpl(rollingStock);
    }

    public AbstractSimulationTimetableTransformation forContext(RollingStock rollingStock) {
        return new ChangeTrainsetTransformationImpl(rollingStock);
    }

    @Override
    public String toString() {
        // Example: Change trainset from 500 to 200 between station ABC and station DEF when train matches [...]

        StringBuilder sb = new StringBuilder();

        sb = sb.append("Change trainset ");

        // A null old name means every trainset is replaced, so the "from" clause is omitted; a
        // one-sided station range reads as "after leaving" or "until arriving at".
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

    @Override
    public int hashCode() {
        int hash = 7;
        // Combines all five settings in the same fields that equals compares, so equal rules get
        // equal hashes.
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
        final ChangeTrainsetSimTransformation other = (ChangeTrainsetSimTransformation) obj;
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

    private class ChangeTrainsetTransformationImpl extends AbstractSimulationTimetableTransformation {

        private final RollingStock rollingStock;

        private final Pattern oldTrainsetNamePattern;

        public ChangeTrainsetTransformationImpl(RollingStock rollingStock) {
            this.rollingStock = rollingStock;
            // The old name is treated as a regular expression, with each '+' escaped so it matches
            // a literal plus sign. For example, "500+" compiles to 500\+ and then matches only the
            // name "500+". Other regex metacharacters keep their meaning.
            this.oldTrainsetNamePattern = ChangeTrainsetSimTransformation.this.oldTrainsetName == null
                    ? null
                    : Pattern.compile(ChangeTrainsetSimTransformation.this.oldTrainsetName.replaceAll("\\+", "\\\\+"));
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
            // Train selection is delegated entirely to the configured course matchers.
            return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
        }

        @Override
        public MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalTrain,
                SimulationTimetable originalTimetable) {
            // This first check runs matches on edges, where a null trainset still counts as
            // matching if no old name is set. The per-entry code below requires a non-null
            // trainset.
            if (!path.getEdges().stream().anyMatch(edge -> matches(edge.getTrainset()))) {
                return path; // nothing to change
            }

            // Empty station codes count as unset here. A set fromStation or toStation must appear
            // as a stop somewhere on the path, or the whole path is returned as is.
            if (!Strings.isNullOrEmpty(fromStation)
                    && !path.getEntries().stream().anyMatch(
                            entry -> entry.isStop() && entry.getStation().getCode().equals(fromStation))) {
                return path; // nothing to change
            }

            if (!Strings.isNullOrEmpty(toStation)
                    && !path.getEntries().stream().anyMatch(
                            entry -> entry.isStop() && entry.getStation().getCode().equals(toStation))) {
                return path; // nothing to change
            }

            // The second and third lambdas accept candidate first and last entries: any entry when
            // the station is unset, otherwise only an entry whose station code equals the
            // configured one.
            return path.transform(
                    entry -> {
                        if (entry.getTrainset() != null && matches(entry.getTrainset())) {
                            // The entry at the destination station keeps its old trainset, so the
                            // change covers the entries before arrival but not the arrival entry
                            // itself.
                            if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                                return entry;
                            }

                            try {
                                // The new trainset is resolved by name through the bound
                                // RollingStock.
                                return entry.withMutations(
                                        c -> c.withTrainset(rollingStock.getTrainsetByName(replace(entry.getTrainset()))));
                            } catch (RuntimeException ex) {
                                logger.warn("Trainset not found: " + replace(entry.getTrainset()));
                                return entry;
                            }
                        }

                        return entry;
                    },
                    candidateFirstEntry -> Strings.isNullOrEmpty(fromStation)
                            ? true
                            : candidateFirstEntry.getStation().getCode().equals(fromStation),
                    candidateLastEntry -> Strings.isNullOrEmpty(toStation)
                            ? true
                            : candidateLastEntry.getStation().getCode().equals(toStation)
            );
        }

        /**
         * With no old name, every trainset matches, including null. Otherwise the pattern must
         * match the whole name, because matches() is used rather than find().
         */
        private boolean matches(Trainset trainset) {
            return oldTrainsetName == null
                    || (trainset != null && oldTrainsetNamePattern.matcher(trainset.getName()).matches());
        }

        /**
         * Because matches() already required a full match, replaceFirst replaces the entire name.
         * The new name is a replacement string, so group references work: old "500(.*)" with new
         * "200$1" turns "500A" into "200A".
         */
        private String replace(Trainset trainset) {
            return oldTrainsetName == null
                    ? newTrainsetName
                    : oldTrainsetNamePattern.matcher(trainset.getName()).replaceFirst(newTrainsetName);
        }

        @Override
        public String toString() {
            // Shows the same description as the configured rule.
            return ChangeTrainsetSimTransformation.this.toString();
        }

    }

    /**
     * Empty or null names are rejected here. Use anyTrainset to replace every trainset.
     */
    public static ChangeTrainsetSimTransformationBuilder fromTrainset(String trainsetName) {
        Preconditions.checkArgument(trainsetName != null && !trainsetName.isEmpty(),
                "Original trainset name must be not null or empty");
        return new ChangeTrainsetSimTransformationBuilder(trainsetName);
    }

    public static ChangeTrainsetSimTransformationBuilder anyTrainset() {
        return new ChangeTrainsetSimTransformationBuilder();
    }

    public static class ChangeTrainsetSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<ChangeTrainsetSimTransformation> {

        private final String oldTrainsetName;

        private String newTrainsetName;

        private String fromStation;

        private String toStation;

        public ChangeTrainsetSimTransformationBuilder(String oldTrainsetName) {
            this.oldTrainsetName = oldTrainsetName;
        }

        public ChangeTrainsetSimTransformationBuilder() {
            this.oldTrainsetName = null;
        }

        public ChangeTrainsetSimTransformationBuilder toTrainset(String trainsetName) {
            this.newTrainsetName = trainsetName;
            return this;
        }

        public ChangeTrainsetSimTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public ChangeTrainsetSimTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        @Override
        protected ChangeTrainsetSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Building fails if toTrainset was never called. Only the course matchers are kept
            // from the lists passed in.
            Preconditions.checkState(newTrainsetName != null, "Missing toTrainset parameter");

            return new ChangeTrainsetSimTransformation(trainMatchers, fromStation, toStation,
                    oldTrainsetName, newTrainsetName);
        }
    }
}
