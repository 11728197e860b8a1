/*
 * Builds predicates over simulated actual train courses from parsed Trilogy expressions, adding to
 * the course predicate visitor the attributes that only exist once a run has been simulated. The
 * outer visitor leaves parsing to its base class and plugs in the nested visitors through factory
 * methods. Train, entry and section sub-expressions, and their attributes, are each compiled by a
 * nested class into a Function that is applied later to each train, entry or section. Many
 * compiled functions return null rather than false when the data they need is absent, such as no
 * current trainset, no matching entry, or an origin or destination entry. Relative comparisons
 * look up entries of other courses on the same track through the owning actual timetable.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.google.common.base.Verify;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.antlr.ComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.capabilities.antlr.CapabilityVisitor;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.antlr.TrainsetPredicateVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Generic over the course type T and its actual path entry type E, so callers and subclasses can
 * narrow both. The only override at this level swaps in the actual-course train expression
 * visitor.
 */
public class MacroActualTrainCoursePredicateVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainCoursePredicateVisitor<T, E> {

    /**
     * doParse compiles the expression once, and the raw expression text is handed to PredicateExpr
     * together with the compiled function.
     */
    public static Predicate<MacroActualTrainCourse> parseActualTrainCoursePredicate(String expr) {
        return new PredicateExpr<>(new MacroActualTrainCoursePredicateVisitor<>().doParse(expr), expr);
    }

    public static String quoteTrainNumber(String trainNumber) {

        // Plain identifiers are left as they are, anything else is wrapped in double quotes
        if (Pattern.compile("^[a-zA-Z0-9_]([a-zA-Z0-9_#\\-+@.]*[a-zA-Z0-9_])?$").matcher(trainNumber).matches()) {
            // The pattern needs a letter, digit or underscore at both ends and allows # - + @ . in
            // between. Because the middle group is optional, a single character such as 7 matches
            // too. IC-123 and S_1.a come back unchanged.
            return trainNumber;
        }

        // Anything else is wrapped as it stands, for example RE 5 (with a space) or IC- (ending in
        // a dash) become "RE 5" and "IC-".
        return "\"" + trainNumber + "\"";
    }

    @Override
    protected TrainExpressionVisitor<T, E> createMacroTrainExpressionVisitor() {
        // Returning this file's TrainExpressionVisitor is what sends every train sub-expression to
        // the actual-course attribute visitors below instead of the planned-course ones.
        return new TrainExpressionVisitor<>();
    }

    /**
     * Compiles train-level expressions into Function<T, Boolean>. Each create method returns this
     * file's matching nested visitor, so sub-expressions nested at any depth also see the
     * actual-course attributes.
     */
    public static class TrainExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.TrainExpressionVisitor<T, E> {

        @Override
        protected Iterable<E> getEntries(T train) {
            // Entries come from the actual path. The cast is unchecked because the path's entry
            // type cannot be tied to E by the compiler.
            return (Iterable<E>) train.getActualPath().getEntries();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<T> createIntegerAttributeVisitor() {
            return new IntegerTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.StringTrainAttributeVisitor createStringAttributeVisitor() {
            return new StringTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<T> createBooleanAttributeVisitor() {
            return new BooleanTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainPredicateVisitor.SectionExpressionVisitor<E> createSectionPredicateVisitor() {
            return new SectionExpressionVisitor<>();
        }

        @Override
        protected MacroTrainPredicateVisitor.EntryExpressionVisitor<T, E> createEntryPredicateVisitor() {
            return new EntryExpressionVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.ListTrainAttributeVisitor createListAttributeVisitor() {
            return new ListTrainAttributeVisitor<>();
        }

        @Override
        public Function<T, Boolean> visitCurrentTrainsetActualTrainCourseExpression(TrilogyParser.CurrentTrainsetActualTrainCourseExpressionContext ctx) {

            // The trainset sub-expression is compiled once, at parse time, by the rolling stock
            // visitor and reused for every train.
            Function<Trainset, Boolean> trainsetPredicate = ctx.trainsetExpression().accept(new TrainsetPredicateVisitor.TrainsetExpressionVisitor());

            // When the trainset visitor yields no function, every train evaluates to null instead
            // of an exception being thrown later.
            if (trainsetPredicate == null) {
                return train -> null;
            }

            return train -> {

                Trainset currentTrainset = train.getCurrentTrainset();

                // A course with no current trainset yields null, not false, so callers can tell
                // unknown apart from a failed test.
                if (currentTrainset == null) {
                    return null;
                }

                return trainsetPredicate.apply(currentTrainset);
            };
        }

        @Override
        public Function<T, Boolean> visitCurrentEntryActualTrainCourseExpression(TrilogyParser.CurrentEntryActualTrainCourseExpressionContext ctx) {

            // Three pieces are compiled up front: the entry test, the classifier that keeps
            // candidate entries, and the direction that picks one of them.
            Function<E, Boolean> predicateFn = ctx.entryExpression().accept(createEntryPredicateVisitor());
            Predicate<E> classifierFn = ctx.classifier.accept(new MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<>());
            Function<Iterable<E>, E> directionFn = ctx.direction.accept(new RelativeToCurrentEntryDirectionVisitor<>());

            // The classifier and direction are built before this check, so they are parsed even
            // when the entry test is unusable.
            if (predicateFn == null) {
                return train -> null;
            }

            return train -> {

                // Iterables.filter is lazy and keeps path order, which the direction functions
                // rely on. Example: with entries A and B departed, and C neither departed nor
                // arrived, all passing the classifier, past picks B and upcoming picks C.
                E current = directionFn.apply(Iterables.filter(getEntries(train), entry -> classifierFn.test(entry)));

                // No matching entry, for example a course that has not departed yet when asking
                // for past, yields null.
                if (current == null) {
                    return null;
                }

                return predicateFn.apply(current);
            };
        }

        @Override
        public Function<T, Boolean> visitCurrentEntryScopedActualTrainCourseExpression(TrilogyParser.CurrentEntryScopedActualTrainCourseExpressionContext ctx) {

            Function<E, Boolean> predicateFn = ctx.entryExpression().accept(createEntryPredicateVisitor());
            Predicate<E> classifierFn = ctx.classifier.accept(new MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<>());
            Function<Iterable<E>, E> directionFn = ctx.direction.accept(new RelativeToCurrentEntryDirectionVisitor<>());
            // The scope is read as plain text and matched against each entry's station.
            String scopeCode = ctx.scope.accept(new StringVisitor());

            if (predicateFn == null) {
                return train -> null;
            }

            return train -> {

                // Both the station scope and the classifier filter the entries before the
                // direction is applied. Past therefore means the last departed entry among
                // matching stations only, and other stations in between do not end the run.
                E current = directionFn.apply(Iterables.filter(getEntries(train), entry ->
                        MacroActualTrainCoursePredicateVisitor.hasCodeOrName(entry.getStation(), scopeCode) && classifierFn.test(entry)));

                if (current == null) {
                    return null;
                }

                return predicateFn.apply(current);
            };
        }

        /**
         * Turns the direction keyword into a function that picks one entry from an iterable in
         * path order. Both variants walk the entries from the start and stop early.
         */
        public static class RelativeToCurrentEntryDirectionVisitor<T extends MacroTrain, E extends MacroTrainActualPathEntry>
                extends TrilogyBaseVisitor<Function<Iterable<E>, E>> {

            // Last entry of the leading run of departed entries
            @Override
            public Function<Iterable<E>, E> visitPastRelativeEntryDirection(TrilogyParser.PastRelativeEntryDirectionContext ctx) {

                return entries -> {

                    // Stays null when the iterable is empty or the first entry has not departed.
                    E prev = null;

                    for (E entry : entries) {

                        // The loop stops at the first entry that has not departed. With departed
                        // flags true, true, false, true, the second entry is returned and the
                        // fourth is never reached.
                        if (!entry.isDeparted()) {
                            break;
                        }

                        prev = entry;
                    }

                    return prev;
                };
            }

            // First entry not yet arrived at
            @Override
            public Function<Iterable<E>, E> visitUpcomingRelativeEntryDirection(TrilogyParser.UpcomingRelativeEntryDirectionContext ctx) {

                return entries -> {

                    E next = null;

                    for (E entry : entries) {

                        // next is set before the test, so the entry returned is exactly the one
                        // that failed isArrived.
                        next = entry;

                        // With arrived flags true, false, false, the second entry is returned.
                        if (!entry.isArrived()) {
                            return next;
                        }
                    }

                    // Every entry has arrived, or there were none, so there is no upcoming entry.
                    return null;
                };
            }
        }

        @Override
        public Function<T, Boolean> visitCurrentTrainsetCapabilityPresentActualTrainCourseExpression(TrilogyParser.CurrentTrainsetCapabilityPresentActualTrainCourseExpressionContext ctx) {

            // The capability is parsed once and shared by every evaluation of the returned
            // function.
            Capability capability = ctx.capability.accept(new CapabilityVisitor());

            return train -> {

                Trainset trainset = train.getCurrentTrainset();

                if (trainset == null) {
                    return null;
                }

                // The result is whatever the current trainset's capability set reports from
                // satisfy for the parsed capability.
                return trainset.getCapabilities().satisfy(capability);
            };
        }

        @Override
        public Function<T, Boolean> visitCurrentTrainsetCapabilityMissingActualTrainCourseExpression(TrilogyParser.CurrentTrainsetCapabilityMissingActualTrainCourseExpressionContext ctx) {

            Capability capability = ctx.capability.accept(new CapabilityVisitor());

            return train -> {

                Trainset trainset = train.getCurrentTrainset();

                if (trainset == null) {
                    return null;
                }

                // This is the negation of the same check, so a course without a trainset still
                // yields null here rather than true.
                return !trainset.getCapabilities().satisfy(capability);
            };
        }
    }

    /**
     * Adds string attributes that depend on the simulation run that owns the course.
     */
    public static class StringTrainAttributeVisitor<T extends MacroActualTrainCourse> extends MacroTrainCoursePredicateVisitor.StringTrainAttributeVisitor<T> {

        @Override
        public Function<T, String> visitRunKeyTrainCourseAttribute(TrilogyParser.RunKeyTrainCourseAttributeContext ctx) {

            return train -> {

                Timetable timetable = train.getOwner();

                // Only a stochastic actual timetable carries a run key. Courses owned by any other
                // timetable type yield null.
                if (timetable instanceof StochasticActualTimetable) {
                    return ((StochasticActualTimetable) timetable).getRunKey();
                }

                return null;
            };
        }
    }

    public static class ListTrainAttributeVisitor<T extends MacroActualTrainCourse>
            extends MacroTrainCoursePredicateVisitor.ListTrainAttributeVisitor<T> {
    }

    /**
     * Integer attributes of a whole course. Each one reads the course lazily at evaluation time,
     * and a null Integer stands for a value that is not known.
     */
    public static class IntegerTrainAttributeVisitor<T extends MacroActualTrainCourse>
            extends MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<T> {

        @Override
        public Function<T, Integer> visitCurrentDelayActualTrainCourseAttribute(TrilogyParser.CurrentDelayActualTrainCourseAttributeContext ctx) {
            return train -> train.getCurrentDelay();
        }

        @Override
        public Function<T, Integer> visitDelayAtDestinationActualTrainCourseAttribute(TrilogyParser.DelayAtDestinationActualTrainCourseAttributeContext ctx) {
            return train -> train.getDelayAtDestination();
        }

        @Override
        public Function<T, Integer> visitDelayAtOriginActualTrainCourseAttribute(TrilogyParser.DelayAtOriginActualTrainCourseAttributeContext ctx) {
            return train -> train.getDelayAtOrigin();
        }

        @Override
        public Function<T, Integer> visitMaxDelayActualTrainCourseAttribute(TrilogyParser.MaxDelayActualTrainCourseAttributeContext ctx) {
            return train -> train.getMaxDelay();
        }

        @Override
        public Function<T, Integer> visitMinDelayActualTrainCourseAttribute(TrilogyParser.MinDelayActualTrainCourseAttributeContext ctx) {
            return train -> train.getMinDelay();
        }

        @Override
        public Function<T, Integer> visitDayIndexTrainCourseAttribute(TrilogyParser.DayIndexTrainCourseAttributeContext ctx) {
            return train -> train.getDayIndex();
        }

        @Override
        public Function<T, Integer> visitCourseIndexTrainCourseAttribute(TrilogyParser.CourseIndexTrainCourseAttributeContext ctx) {
            return train -> train.getCourseIndex();
        }

        @Override
        public Function<T, Integer> visitRunIndexTrainCourseAttribute(TrilogyParser.RunIndexTrainCourseAttributeContext ctx) {

            return train -> {

                Timetable timetable = train.getOwner();

                if (timetable instanceof StochasticActualTimetable) {
                    // The run index has the same rule as the run key: it is taken from a
                    // stochastic owner only and is null otherwise.
                    return ((StochasticActualTimetable) timetable).getRunIndex();
                }

                return null;
            };
        }

        @Override
        public Function<T, Integer> visitActualArrivalTimeTrainAttribute(TrilogyParser.ActualArrivalTimeTrainAttributeContext ctx) {
            // A course's actual arrival time is the actual arrival at its destination entry.
            return train -> train.getDestinationEntry().getActualArrivalTime();
        }

        @Override
        public Function<T, Integer> visitActualDepartureTimeTrainAttribute(TrilogyParser.ActualDepartureTimeTrainAttributeContext ctx) {
            // Likewise, a course's actual departure time is taken from its origin entry.
            return train -> train.getOriginEntry().getActualDepartureTime();
        }
    }

    /**
     * Course-level arrival and departure flags, read straight from the course each time the
     * function is applied.
     */
    public static class BooleanTrainAttributeVisitor<T extends MacroActualTrainCourse>
            extends MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<T> {

        @Override
        public Function<T, Boolean> visitArrivedActualTrainCourseAttribute(TrilogyParser.ArrivedActualTrainCourseAttributeContext ctx) {
            return train -> train.isArrived();
        }

        @Override
        public Function<T, Boolean> visitDepartedActualTrainCourseAttribute(TrilogyParser.DepartedActualTrainCourseAttributeContext ctx) {
            return train -> train.isDeparted();
        }
    }

    /**
     * Compiles entry-level expressions into Function<E, Boolean> and adds comparisons against
     * entries of other trains. Every factory returns this file's subclass, so nested expressions
     * keep the actual-entry attributes.
     */
    public static class EntryExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainPredicateVisitor.EntryExpressionVisitor<T, E> {

        @Override
        protected BooleanEntryAttributeVisitor createBooleanEntryAttributeVisitor() {
            return new BooleanEntryAttributeVisitor<>();
        }

        @Override
        protected IntegerEntryAttributeVisitor createIntegerEntryAttributeVisitor() {
            return new IntegerEntryAttributeVisitor<>();
        }

        @Override
        protected StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor() {
            return new StringEntryAttributeVisitor<>();
        }

        @Override
        protected DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor() {
            return new DecimalEntryAttributeVisitor<>();
        }

        @Override
        protected ListEntryAttributeVisitor<T, E> createListEntryAttributeVisitor() {
            return new ListEntryAttributeVisitor<>();
        }

        @Override
        protected TrainExpressionVisitor<T, E> createTrainExpressionVisitor() {
            return new TrainExpressionVisitor<>();
        }

        @Override
        protected RelativeTrainClassifierVisitor<T, E> createRelativeTrainClassifierVisitor() {
            return new RelativeTrainClassifierVisitor<>();
        }

        @Override
        protected MacroTrainPredicateVisitor.SectionExpressionVisitor<E> createSectionPredicateVisitor() {
            return new SectionExpressionVisitor<>();
        }

        @Override
        protected Iterable<E> getEntries(E entry) {
            MacroTrain train = entry.getMacroTrain();
            // Verify.verify throws VerifyException when the entry belongs to a train that is not
            // an actual course, so this path only works for simulated entries.
            Verify.verify((train instanceof MacroActualTrainCourse));
            MacroActualTrainCourse actualCourse = (MacroActualTrainCourse) train;
            // The other entries of the same course come from its actual path, in path order.
            return (Iterable<E>) actualCourse.getActualPath().getEntries();
        }

        @Override
        public Function<E, Boolean> visitRelativeTrainEntryComparisonExpression(TrilogyParser.RelativeTrainEntryComparisonExpressionContext ctx) {

            // The left side is read from this entry and the right side from the other train's
            // entry, both through the evaluator visitor rather than a predicate visitor.
            Function<E, ?> thisEntryAttrReader = ctx.left.accept(new MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>());

            // A side that cannot be compiled makes the whole comparison evaluate to null for every
            // entry.
            if (thisEntryAttrReader == null) {
                return entry -> null;
            }

            Function<E, ?> otherEntryAttrReader = ctx.right.accept(new MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>());

            if (otherEntryAttrReader == null) {
                return entry -> null;
            }

            // The classifier collects candidate entries of other trains on the same track. The
            // direction then picks one of them relative to this entry.
            Function<E, NavigableSet<E>> classifierFn = ctx.classifier.accept(createRelativeTrainClassifierVisitor());

            BiFunction<E, NavigableSet<E>, E> directionFn = ctx.direction.accept(createRelativeTrainDirectionVisitor());

            // The comparison operator is resolved once into a function on two Comparable values.
            BiFunction<Comparable, Comparable, Boolean> compareFn = ctx.op.accept(new ComparatorVisitor());

            return thisEntry -> {

                E otherEntry = directionFn.apply(thisEntry, classifierFn.apply(thisEntry));

                // Having no neighbouring train gives false here, unlike a side that cannot be
                // compiled, which gives null.
                if (otherEntry == null) {
                    return false;
                }

                // Both attribute values are cast to raw Comparable, so the two sides must yield
                // values of mutually comparable types.
                Comparable thisEntryAttr = (Comparable) thisEntryAttrReader.apply(thisEntry);
                Comparable otherEntryAttr = (Comparable) otherEntryAttrReader.apply(otherEntry);

                return compareFn.apply(thisEntryAttr, otherEntryAttr);
            };
        }

        @Override
        public Function<E, Boolean> visitRelativeTrainComparisonExpression(TrilogyParser.RelativeTrainComparisonExpressionContext ctx) {

            Function<E, ?> thisEntryAttrReader = ctx.left.accept(new MacroActualTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>());

            if (thisEntryAttrReader == null) {
                return entry -> null;
            }

            // Here the right side is a train-level reader. It is applied to the course that owns
            // the chosen entry, not to the entry itself.
            Function<T, ?> otherEntryAttrReader = ctx.right.accept(new MacroActualTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>());

            if (otherEntryAttrReader == null) {
                return entry -> null;
            }

            Function<E, NavigableSet<E>> classifierFn = ctx.classifier.accept(createRelativeTrainClassifierVisitor());

            BiFunction<E, NavigableSet<E>, E> directionFn = ctx.direction.accept(createRelativeTrainDirectionVisitor());

            BiFunction<Comparable, Comparable, Boolean> compareFn = ctx.op.accept(new ComparatorVisitor());

            return thisEntry -> {

                E otherEntry = directionFn.apply(thisEntry, classifierFn.apply(thisEntry));

                // As above, no other entry in the chosen direction means false.
                if (otherEntry == null) {
                    return false;
                }

                Comparable thisEntryAttr = (Comparable) thisEntryAttrReader.apply(thisEntry);
                // The cast to T trusts that the other entry's train is of the same course type as
                // this one.
                Comparable otherEntryAttr = (Comparable) otherEntryAttrReader.apply((T) otherEntry.getMacroTrain());

                return compareFn.apply(thisEntryAttr, otherEntryAttr);
            };
        }
    }

    /**
     * Finds the entries of other trains that share a track with a given entry, ordered by
     * estimated time.
     */
    public static class RelativeTrainClassifierVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainPredicateVisitor.RelativeTrainClassifierVisitor<T, E> {

        @Override
        public Function<E, NavigableSet<E>> visitArrivingRelativeTrainClassifier(TrilogyParser.ArrivingRelativeTrainClassifierContext ctx) {

            return entry -> {

                // Every course of the entry's actual timetable is scanned each time the function
                // is applied, so the cost grows with the total number of entries in the run.
                SimulationActualTimetable timetable = entry.getActualTimetable();

                // For arrivals, the inbound track of the given entry is the one matched.
                MacroEdgeTrack edgeTrack = entry.getInboundTrack();

                // The set is ordered by estimated arrival time, and this is the order in which the
                // direction function receives the candidates.
                NavigableSet<E> otherEntries = new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedArrivalTime));

                for (MacroActualTrainCourse train : timetable.getActualCourses()) {

                    for (MacroTrainActualPathEntry otherEntry : train.getActualPath().getEntries()) {

                        // Tracks are matched by reference (==), so only entries holding the very
                        // same MacroEdgeTrack instance are collected. The given entry is left out.
                        if (otherEntry != entry && otherEntry.getInboundTrack() == edgeTrack) {
                            // The cast to E is unchecked and relies on all actual paths in the
                            // timetable holding entries of type E.
                            otherEntries.add((E) otherEntry);
                        }
                    }
                }

                // The TreeSet compares entries only by estimated arrival time. Two entries with
                // the same time count as one element, so only the first one added is kept.

                return otherEntries;
            };
        }

        @Override
        public Function<E, NavigableSet<E>> visitDepartingRelativeTrainClassifier(TrilogyParser.DepartingRelativeTrainClassifierContext ctx) {

            return entry -> {

                // The departure variant mirrors the arrival one but matches outbound tracks and
                // orders by estimated departure time.
                SimulationActualTimetable timetable = entry.getActualTimetable();

                MacroEdgeTrack edgeTrack = entry.getOutboundTrack();

                NavigableSet<E> otherEntries = new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedDepartureTime));

                for (MacroActualTrainCourse train : timetable.getActualCourses()) {

                    for (MacroTrainActualPathEntry otherEntry : train.getActualPath().getEntries()) {

                        // As with arrivals, tracks are matched by reference and the given entry is
                        // left out.
                        if (otherEntry != entry && otherEntry.getOutboundTrack() == edgeTrack) {
                            otherEntries.add((E) otherEntry);
                        }
                    }
                }

                // The same rule applies as for arrivals, keyed on estimated departure time.

                return otherEntries;
            };
        }
    }

    /**
     * Binds the actual-course type parameters without adding any list attributes of its own.
     */
    public static class ListEntryAttributeVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.ListEntryAttributeVisitor<T, E> {
    }

    /**
     * Binds the actual-course type parameters without adding any decimal attributes of its own.
     */
    public static class DecimalEntryAttributeVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<T, E> {
    }

    /**
     * Boolean attributes of a single actual path entry, each read from the entry when the function
     * is applied.
     */
    public static class BooleanEntryAttributeVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<T, E> {

        @Override
        public Function<E, Boolean> visitArrivedActualEntryAttribute(TrilogyParser.ArrivedActualEntryAttributeContext ctx) {
            return entry -> entry.isArrived();
        }

        @Override
        public Function<E, Boolean> visitDepartedActualEntryAttribute(TrilogyParser.DepartedActualEntryAttributeContext ctx) {
            return entry -> entry.isDeparted();
        }

        @Override
        public Function<E, Boolean> visitStoppedActualEntryAttribute(TrilogyParser.StoppedActualEntryAttributeContext ctx) {
            return entry -> entry.isStoppedAtStation();
        }

        @Override
        public Function<E, Boolean> visitDelayedActualEntryAttribute(TrilogyParser.DelayedActualEntryAttributeContext ctx) {
            return entry -> entry.isDelayed();
        }

        @Override
        public Function<E, Boolean> visitEarlyActualEntryAttribute(TrilogyParser.EarlyActualEntryAttributeContext ctx) {
            return entry -> entry.isEarly();
        }

        @Override
        public Function<E, Boolean> visitSkippedActualEntryAttribute(TrilogyParser.SkippedActualEntryAttributeContext ctx) {
            return entry -> entry.isSkippedStop();
        }
    }

    /**
     * Integer attributes of a single actual path entry. Null means the value does not apply to
     * that kind of entry, or is not known.
     */
    public static class IntegerEntryAttributeVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<T, E> {

        @Override
        public Function<E, Integer> visitDelayActualEntryAttribute(TrilogyParser.DelayActualEntryAttributeContext ctx) {
            return entry -> entry.getDelay();
        }

        @Override
        public Function<E, Integer> visitLastKnownDelayActualEntryAttribute(TrilogyParser.LastKnownDelayActualEntryAttributeContext ctx) {
            return entry -> entry.getLastKnownDelay();
        }

        @Override
        public Function<E, Integer> visitArrivalDelayActualEntryAttribute(TrilogyParser.ArrivalDelayActualEntryAttributeContext ctx) {
            // An origin entry has no arrival, so its arrival delay is null rather than whatever
            // the entry would report.
            return entry -> entry.isOrigin() ? null : entry.getArrivalDelay();
        }

        @Override
        public Function<E, Integer> visitDepartureDelayActualEntryAttribute(TrilogyParser.DepartureDelayActualEntryAttributeContext ctx) {
            // A destination entry has no departure, so its departure delay is null.
            return entry -> entry.isDestination() ? null : entry.getDepartureDelay();
        }

        @Override
        public Function<E, Integer> visitPublishedArrivalDelayActualEntryAttribute(TrilogyParser.PublishedArrivalDelayActualEntryAttributeContext ctx) {
            // Published delays also skip passing entries, which are not shown as stops, in
            // addition to the origin.
            return entry -> (entry.isOrigin() || entry.isPass()) ? null : entry.getPublishedArrivalDelay();
        }

        @Override
        public Function<E, Integer> visitPublishedDepartureDelayActualEntryAttribute(TrilogyParser.PublishedDepartureDelayActualEntryAttributeContext ctx) {
            // The published departure delay follows the same rule, with the destination in place
            // of the origin.
            return entry -> (entry.isDestination() || entry.isPass()) ? null : entry.getPublishedDepartureDelay();
        }

        @Override
        public Function<E, Integer> visitArrivalHeadwayActualEntryAttribute(TrilogyParser.ArrivalHeadwayActualEntryAttributeContext ctx) {
            return entry -> entry.getArrivalHeadway();
        }

        @Override
        public Function<E, Integer> visitDepartureHeadwayActualEntryAttribute(TrilogyParser.DepartureHeadwayActualEntryAttributeContext ctx) {
            return entry -> entry.getDepartureHeadway();
        }

        @Override
        public Function<E, Integer> visitEstimatedArrivalDelayActualEntryAttribute(TrilogyParser.EstimatedArrivalDelayActualEntryAttributeContext ctx) {
            // The estimated delays follow the same origin and destination rule as the actual
            // arrival and departure delays.
            return entry -> entry.isOrigin() ? null : entry.getEstimatedArrivalDelay();
        }

        @Override
        public Function<E, Integer> visitEstimatedDepartureDelayActualEntryAttribute(TrilogyParser.EstimatedDepartureDelayActualEntryAttributeContext ctx) {
            return entry -> entry.isDestination() ? null : entry.getEstimatedDepartureDelay();
        }

        @Override
        public Function<E, Integer> visitStopDelayActualEntryAttribute(TrilogyParser.StopDelayActualEntryAttributeContext ctx) {

            return entry -> {

                // The stop delay needs an intermediate stop with both delays known. Origin,
                // destination and any entry with a missing delay give null.
                if (!entry.isIntermediateStop() || entry.getArrivalDelay() == null || entry.getDepartureDelay() == null) {
                    return null;
                }

                // A train early on both sides counts as no stop delay. For example, arrival -60
                // and departure -30 give 0, not 30.
                if (entry.getArrivalDelay() < 0 && entry.getDepartureDelay() < 0) {
                    return 0;
                }

                // The stop delay is the delay gained while standing at the stop. Arrival 120 and
                // departure 300 give 180, and arrival -60 with departure 90 gives 150.
                return entry.getDepartureDelay() - entry.getArrivalDelay();
            };
        }

        @Override
        public Function<E, Integer> visitActualArrivalTimeEntryAttribute(TrilogyParser.ActualArrivalTimeEntryAttributeContext ctx) {
            return entry -> entry.getActualArrivalTime();
        }

        @Override
        public Function<E, Integer> visitActualDepartureTimeEntryAttribute(TrilogyParser.ActualDepartureTimeEntryAttributeContext ctx) {
            return entry -> entry.getActualDepartureTime();
        }

        @Override
        public Function<E, Integer> visitPrimaryDelayActualEntryAttribute(TrilogyParser.PrimaryDelayActualEntryAttributeContext ctx) {
            // Primary and secondary delay are both taken at departure from the entry.
            return entry -> entry.getDeparturePrimaryDelay();
        }

        @Override
        public Function<E, Integer> visitSecondaryDelayActualEntryAttribute(TrilogyParser.SecondaryDelayActualEntryAttributeContext ctx) {
            return entry -> entry.getDepartureSecondaryDelay();
        }
    }

    public static class StringEntryAttributeVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.StringEntryAttributeVisitor<T, E> {
    }

    /**
     * Compiles section expressions. Each factory returns this file's attribute visitors, so
     * sections of actual paths expose the simulated attributes.
     */
    public static class SectionExpressionVisitor<E extends MacroTrainActualPathEntry>
            extends MacroTrainPredicateVisitor.SectionExpressionVisitor<E> {

        @Override
        protected IntegerSectionAttributeVisitor<E> createIntegerSectionAttributeVisitor() {
            return new IntegerSectionAttributeVisitor<>();
        }

        @Override
        protected BooleanSectionAttributeVisitor<E> createBooleanSectionAttributeVisitor() {
            return new BooleanSectionAttributeVisitor<>();
        }

        @Override
        protected StringSectionAttributeVisitor<E> createStringSectionAttributeVisitor() {
            return new StringSectionAttributeVisitor<>();
        }

        @Override
        protected ListSectionAttributeVisitor<E> createListSectionAttributeVisitor() {
            return new ListSectionAttributeVisitor<>();
        }
    }

    /**
     * Integer attributes of a path section, computed from its first and last entries.
     */
    public static class IntegerSectionAttributeVisitor<E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.IntegerSectionAttributeVisitor<E> {

        @Override
        public Function<MacroTrainPathSection<E>, Integer> visitRunningTimeDelayActualTrainCourseAttribute(TrilogyParser.RunningTimeDelayActualTrainCourseAttributeContext ctx) {

            return section -> {

                // The section is measured from the departure at its first entry to the arrival at
                // its last.
                E firstEntry = section.getFirstEntry();
                E lastEntry = section.getLastEntry();

                // Either delay missing makes the running time delay unknown, so null is returned.
                if (firstEntry.getDepartureDelay() == null || lastEntry.getArrivalDelay() == null) {
                    return null;
                }

                // Running early at both ends counts as no delay gained. For example, -60 at
                // departure and -20 at arrival give 0.
                if (firstEntry.getDepartureDelay() < 0 && lastEntry.getArrivalDelay() < 0) {
                    return 0;
                }

                // Departure delay 60 and arrival delay 240 give 180, the delay added while running
                // through the section.
                return lastEntry.getArrivalDelay() - firstEntry.getDepartureDelay();
            };
        }

        @Override
        public Function<MacroTrainPathSection<E>, Integer> visitActualRunningTimeActualTrainCourseAttribute(TrilogyParser.ActualRunningTimeActualTrainCourseAttributeContext ctx) {

            return section -> {

                E firstEntry = section.getFirstEntry();
                E lastEntry = section.getLastEntry();

                // The time is only computed once the last entry has arrived; before that the
                // result is null.
                if (!lastEntry.isArrived()) {
                    return null;
                }

                // The result is in the same units as the entry times. Departure at 3600 and
                // arrival at 4500 give 900.
                return lastEntry.getActualArrivalTime() - firstEntry.getActualDepartureTime();
            };
        }
    }

    /**
     * Binds the entry type without adding any boolean section attributes of its own.
     */
    public static class BooleanSectionAttributeVisitor<E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.BooleanSectionAttributeVisitor<E> {
    }

    /**
     * Binds the entry type without adding any string section attributes of its own.
     */
    public static class StringSectionAttributeVisitor<E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.StringSectionAttributeVisitor<E> {
    }

    /**
     * Binds the entry type without adding any list section attributes of its own.
     */
    public static class ListSectionAttributeVisitor<E extends MacroTrainActualPathEntry>
            extends MacroTrainCoursePredicateVisitor.ListSectionAttributeVisitor<E> {
    }
}
