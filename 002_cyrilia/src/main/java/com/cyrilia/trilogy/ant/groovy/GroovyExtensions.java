/*
 * Static helpers whose first parameter is the object they act on, so Groovy code can call them as
 * if they were methods of that object, in the manner of Groovy extension methods. Query methods on
 * timetables, courses, trains and simulation results take short text expressions. Each expression
 * is parsed once into a predicate, comparator or evaluator by a parser visitor, and the result is
 * memoised in one of the static LoadingCaches keyed by the expression text. Subscript lookups try
 * a direct key, number or station-code match first and only then fall back to an expression
 * search. The remaining helpers forward summary items, breakpoints and train events to simulation
 * objects, and add JSON, duration, file, template and statistics conveniences.
 */
package com.cyrilia.trilogy.ant.groovy;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainExpressionMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryExpressionMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainComparatorVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCourseComparatorVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCourseEvaluatorVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainEvaluatorVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.EntityTag;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCourseComparatorVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCourseEvaluatorVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCourseStatisticsEvaluatorVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryEvaluatorVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryStatisticsEvaluatorVisitor;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.settings.SimulationOption;
import com.cyrilia.trilogy.simulation.settings.SimulationOptionConfiguration;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationBreakpoint;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainEventCategory;
import com.cyrilia.trilogy.simulation.state.SimulationTrainEventDTO;
import com.cyrilia.trilogy.simulation.stochastic.NonNegativeMean;
import com.cyrilia.trilogy.simulation.stochastic.PunctualityIndex;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticTimetable;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSampler;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSpecification;
import com.cyrilia.trilogy.simulation.stochastic.distr.DistributionsAwareMacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.stochastic.distr.NameBasedDistributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.ZeroDistributionSampler;
import com.cyrilia.trilogy.simulation.summary.SimulationSummary;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformationsList;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.state.SimulationStateSourceClient;
import com.cyrilia.trilogy.simulator.train.MacroEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.TotalDistanceProvider;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsList;

import groovy.json.JsonGenerator;
import groovy.json.JsonOutput;
import groovy.json.JsonSlurper;
import groovy.json.StringEscapeUtils;
import groovy.lang.Closure;
import groovy.text.GStringTemplateEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.analysis.BivariateFunction;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.codehaus.groovy.runtime.typehandling.NumberMath;

/**
 * Has no instance state. The only shared state is the static parser caches, the JSON generator and
 * the two regex patterns, all of which are created when the class is initialised.
 */
public class GroovyExtensions {
    /**
     * Resolves a new, not yet existing file under basePath and creates any missing intermediate
     * directories, but never the file itself. For example, basePath "out" with fileName
     * "reports/a.json" yields out/reports/a.json and creates out/reports. A fileName of
     * "../a.json" is rejected with IllegalArgumentException.
     */
    public static File newFile(String basePath, String fileName) throws IOException {
        // Canonicalising resolves "." and ".." segments and symbolic links, so the containment
        // check below compares real locations rather than spellings.
        File parent = new File(basePath).getCanonicalFile();
        checkArgument(parent.exists(), "Parent directory %s does not exists", parent);
        checkArgument(parent.canWrite(), "Parent directory %s is not writable", parent);

        // The child path is canonicalised as well. This way a name that climbs out through ".." or
        // a link ends up outside parent and fails the startsWith check.
        File file = new File(parent, fileName).getCanonicalFile();
        checkArgument(!file.exists(), "File %s already exists", file);
        // Path.startsWith compares whole name elements, not characters, so /data/outer is not
        // treated as lying inside /data/out.
        checkArgument(file.toPath().startsWith(parent.toPath()),
                "File %s is outside the parent directory %s", file, parent);

        // Directories are created only after every check has passed, so a rejected name leaves
        // nothing behind on disk.
        File actualParent = file.getParentFile();
        if (!actualParent.exists()) {
            actualParent.mkdirs();
        }

        return file;
    }

    /**
     * Resolves an existing file under basePath, canonicalising both paths in the same way as
     * newFile. Unlike newFile, it does not require the parent to be writable.
     */
    public static File openFile(String basePath, String fileName) throws IOException {
        File parent = new File(basePath).getCanonicalFile();
        File file = new File(parent, fileName).getCanonicalFile();
        // Existence is checked before containment, so a missing file that lies outside the parent
        // is reported as "does not exists" rather than as outside the directory.
        checkArgument(file.exists(), "File %s does not exists", file);
        checkArgument(file.toPath().startsWith(parent.toPath()),
                "File %s is outside the parent directory %s", file, parent);

        return file;
    }

    /**
     * Calls the closure with each pair of neighbouring elements. For example, [a, b, c] gives (a,
     * b) and then (b, c). An empty iterable or one with a single element produces no calls.
     */
    public static void eachPair(Iterable iterable, Closure c) {
        Object previous = null;
        for(Object current : iterable) {
            // Null stands for "no previous element". For [a, null, c] the closure therefore gets
            // (a, null), and the pair (null, c) is skipped.
            if (previous != null) {
                c.call(previous, current);
            }
            previous = current;
        }
    }

    /**
     * Builds the power set of self, ordered by subset size from the empty set up to self itself.
     * For example, {a, b} gives {}, {a}, {b}, {a, b}, which is 2^n subsets in all.
     */
    public static <T> Set<Set<T>> combinations(Set<T> self) {
        Set<Set<T>> combinations = new LinkedHashSet<>();

        // k runs to size() inclusive, so the full set is included. The LinkedHashSet keeps the
        // grouping by size in its iteration order.
        for(int k = 0; k <= self.size(); k++) {
            combinations.addAll(Sets.<T>combinations(self, k));
        }

        return combinations;
    }

    /**
     * A getter named getHasInterlocking lets Groovy property syntax station.hasInterlocking reach
     * hasInterlocking().
     */
    public static boolean getHasInterlocking(MacroStation self) {
        return self.hasInterlocking();
    }

    /**
     * Runs the closure against a fresh SimulationSummaryItemBuilder and adds the built item to the
     * event. If the closure throws, build is never reached and nothing is added.
     */
    public static void addSummaryItem(SimFinishingEvent self, Closure c) {
        SimulationSummaryItemBuilder builder = new SimulationSummaryItemBuilder();
        // Delegate and resolve strategy must be set before call(). DELEGATE_FIRST makes
        // unqualified names inside the closure resolve on the builder before the enclosing script.
        c.setDelegate(builder);
        c.setResolveStrategy(Closure.DELEGATE_FIRST);
        c.call();
        self.addSummaryItem(builder.build());
    }

    /**
     * Same builder-closure flow as the SimFinishingEvent overload, but the item goes to the
     * state-source client.
     */
    public static void addSummaryItem(SimulationStateSourceClient self, Closure c) {
        SimulationSummaryItemBuilder builder = new SimulationSummaryItemBuilder();
        c.setDelegate(builder);
        c.setResolveStrategy(Closure.DELEGATE_FIRST);
        c.call();
        self.addSummaryItem(builder.build());
    }

    /**
     * Backs the subscript form summary['name']. It returns null instead of an empty Optional when
     * no item has that name.
     */
    public static SimulationSummaryItemDTO getAt(SimulationSummary self, String name) {
        return self.getSummaryItem(name, Object.class).orElse(null);
    }

    /**
     * Every addSummaryItem overload follows one pattern. The longest form passes name, display
     * name and description through unchanged. Shorter forms reuse displayName as the item name and
     * use "" as the description.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(name, displayName, description, value, formatString));
    }

    /**
     * No separate name is taken here: displayName is passed twice, once as the name and once as
     * the display name.
     */
    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, description, value, formatString));
    }

    /**
     * Shortest integer form with an explicit format. The description defaults to "".
     */
    public static void addSummaryItem(SimFinishingEvent self, String displayName, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, "", value, formatString));
    }


    /**
     * Integer overloads without a format string use "%d", which prints the plain integer.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(name, displayName, description, value, "%d"));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, description, value, "%d"));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, "", value, "%d"));
    }

    /**
     * Double overloads with an explicit format pass the format through unchanged to forDouble.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(name, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, "", value, formatString));
    }

    /**
     * Double overloads without a format use "%2.1f". Under Java's Formatter this gives one decimal
     * place with a minimum width of two, so 3.14159 is shown as 3.1.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(name, displayName, description, value, "%2.1f"));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, description, value, "%2.1f"));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, "", value, "%2.1f"));
    }

    /**
     * String, Duration and boolean items take no format string, so forString, forDuration and
     * forBoolean receive only the names, the description and the value.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(name, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(displayName, displayName, "", value));
    }

    /**
     * Duration items keep the Duration object as their value and are not converted to seconds
     * here.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(name, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(displayName, displayName, "", value));
    }

    /**
     * Boolean items follow the same three argument forms as the other value types.
     */
    public static void addSummaryItem(SimFinishingEvent self, String name, String displayName, String description, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(name, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, String description, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimFinishingEvent self, String displayName, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(displayName, displayName, "", value));
    }


    /**
     * addBreakpoint and breakpoint are two names for the same action. Each variant builds a
     * SimulationBreakpoint with a reason and, when given, the entity it refers to.
     */
    public static void addBreakpoint(SimulationStateSourceClient self, String reason) {
        self.addBreakpoint(new SimulationBreakpoint(reason));
    }

    public static void addBreakpoint(SimulationStateSourceClient self, SimulationEntityReference entityReference, String reason) {
        self.addBreakpoint(new SimulationBreakpoint(entityReference, reason));
    }

    /**
     * Same as addBreakpoint with a reason only.
     */
    public static void breakpoint(SimulationStateSourceClient self, String reason) {
        self.addBreakpoint(new SimulationBreakpoint(reason));
    }

    public static void breakpoint(SimulationStateSourceClient self, SimulationEntityReference entityReference, String reason) {
        self.addBreakpoint(new SimulationBreakpoint(entityReference, reason));
    }

    /**
     * Passes a ready-made breakpoint through unchanged.
     */
    public static void breakpoint(SimulationStateSourceClient self, SimulationBreakpoint breakpoint) {
        self.addBreakpoint(breakpoint);
    }

    /**
     * These SimulationStateSourceClient overloads mirror the SimFinishingEvent set with the same
     * defaults: the name falls back to displayName, the description to "", integers use "%d" and
     * doubles use "%2.1f".
     */
    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(name, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, int value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, "", value, formatString));
    }


    /**
     * Integer form with the default "%d" format.
     */
    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(name, displayName, description, value, "%d"));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, description, value, "%d"));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, int value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forInteger(displayName, displayName, "", value, "%d"));
    }

    /**
     * Double form with a caller-supplied format.
     */
    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(name, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, description, value, formatString));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, double value, String formatString) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, "", value, formatString));
    }

    /**
     * Double form with the default "%2.1f" format.
     */
    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(name, displayName, description, value, "%2.1f"));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, description, value, "%2.1f"));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, double value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDouble(displayName, displayName, "", value, "%2.1f"));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(name, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forString(displayName, displayName, "", value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(name, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, boolean value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forBoolean(displayName, displayName, "", value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String name, String displayName, String description, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(name, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, String description, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(displayName, displayName, description, value));
    }

    public static void addSummaryItem(SimulationStateSourceClient self, String displayName, Duration value) {
        self.addSummaryItem(SimulationSummaryItemDTO.forDuration(displayName, displayName, "", value));
    }


    /**
     * addTrainWarning and addTrainNotice only pick the event category and delegate to
     * addTrainEvent.
     */
    public static void addTrainWarning(SimulationStateSourceClient self, SimTrain simTrain, String description) {
        addTrainEvent(self, simTrain, SimulationTrainEventCategory.WARNING, description);
    }

    public static void addTrainNotice(SimulationStateSourceClient self, SimTrain simTrain, String description) {
        addTrainEvent(self, simTrain, SimulationTrainEventCategory.NOTICE, description);
    }

    /**
     * Captures where the train is and how fast it moves, and records this as an entity snapshot
     * under the train's reference. The position combines the current macro edge, the distance
     * covered along it, the total distance travelled and the current speed.
     */
    public static void addTrainEvent(SimulationStateSourceClient self, SimTrain simTrain, SimulationTrainEventCategory category, String description) {
        SimulationEntityReference trainReference = simTrain.getReference();

        // The train must offer a MacroEdgeProvider and a TotalDistanceProvider through lookup. The
        // current edge and the progress along it come from the same provider, so they describe one
        // position.
        MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
        double progress = macroEdgeProvider.getProgress();
        MicroTrainPathEdge currentPathEdge = macroEdgeProvider.getEdge();
        // The distance within the edge is the edge's micro length scaled by progress. For example,
        // an edge of length 1200 at progress 0.25 gives 300.
        double partialDistance = currentPathEdge.getMicroLength() * progress;
        MacroTrainPathEdgeTrackReference edge = new MacroTrainPathEdgeTrackReference(currentPathEdge);
        // Unlike partialDistance, this is the distance over the whole run, taken from a separate
        // provider.
        double totalDistance = simTrain.lookup(TotalDistanceProvider.class).getTotalDistance();
        double speed = simTrain.getCurrentState().getSpeed();

        SimulationTrainEventDTO eventDTO = new SimulationTrainEventDTO(category, description, edge, partialDistance, totalDistance, speed);
        // The snapshot is keyed by the train's reference, so it is filed under that entity rather
        // than as a global event.
        self.addEntitySnapshot(trainReference, eventDTO);
    }

    /**
     * m and mm format a value given in originalUnit through the default MeasureUnitConversion. m
     * uses editingText and mm uses displayText. The optional hint is forwarded unchanged. Any
     * Number is narrowed to double first.
     */
    public static String m(Number value, String originalUnit) {
        return MeasureUnitConversion.getDefault().editingText(value.doubleValue(), originalUnit);
    }

    public static String m(Number value, String originalUnit, String hint) {
        return MeasureUnitConversion.getDefault().editingText(value.doubleValue(), originalUnit, hint);
    }

    /**
     * Display-text variant of m, using the same default converter.
     */
    public static String mm(Number value, String originalUnit) {
        return MeasureUnitConversion.getDefault().displayText(value.doubleValue(), originalUnit);
    }

    public static String mm(Number value, String originalUnit, String hint) {
        return MeasureUnitConversion.getDefault().displayText(value.doubleValue(), originalUnit, hint);
    }

    /**
     * v is the reverse of m: it parses text through editedValue back into a double in
     * originalUnit.
     */
    public static double v(String text, String originalUnit) {
        return MeasureUnitConversion.getDefault().editedValue(text, originalUnit);
    }

    public static double v(String text, String originalUnit, String hint) {
        return MeasureUnitConversion.getDefault().editedValue(text, originalUnit, hint);
    }


    /**
     * t and s only forward to GroovyFreeFunctions, so time formatting and parsing behave the same
     * whether they are called as free functions or as methods.
     */
    public static String t(Number time) {
        return GroovyFreeFunctions.t(time);
    }

    public static double s(String time) {
        return GroovyFreeFunctions.s(time);
    }

    /**
     * Filters trains by one string. An exact train number wins; only when no train has that number
     * is the string parsed as a predicate expression.
     */
    public static Timetable filter(Timetable self, String expression) {
        // Because the number lookup runs first, a string that is both an existing train number and
        // a valid expression always selects that one train.
        Optional<MacroTrain> maybeTrain = self.getTrainByNumber(expression);
        if (maybeTrain.isPresent()) {
            MacroTrain train = maybeTrain.get();
            return self.filterTrains(it -> it.equals(train));
        }

        // Parse errors surface from getUnchecked as Guava's UncheckedExecutionException, not as
        // the parser's own exception type.
        return self.filterTrains(TRAIN_PREDICATE_CACHE.getUnchecked(expression));
    }

    /**
     * Keeps the trains whose number is in the collection. A null or empty collection is rejected
     * with IllegalArgumentException.
     */
    public static Timetable filter(Timetable self, Collection<String> trainNumbers) {
        checkArgument(trainNumbers != null && !trainNumbers.isEmpty());

        // Copying into an ImmutableSet gives constant-time lookups inside the filter lambda and
        // collapses duplicates. Guava's ImmutableSet rejects null elements with a
        // NullPointerException.
        final Set<String> trainsSet = ImmutableSet.copyOf(trainNumbers);
        return self.filterTrains(train -> trainsSet.contains(train.getTrainNumber()));
    }

    /**
     * Varargs twin of the collection overload, with the same empty-input rule.
     */
    public static Timetable filter(Timetable self, String... trainNumbers) {
        checkArgument(trainNumbers != null && trainNumbers.length > 0);

        final Set<String> trainsSet = ImmutableSet.copyOf(trainNumbers);
        return self.filterTrains(train -> trainsSet.contains(train.getTrainNumber()));
    }

    /**
     * Keeps only trains equal to the given one, using MacroTrain.equals.
     */
    public static Timetable filter(Timetable self, MacroTrain train) {
        checkArgument(train != null);
        return self.filterTrains(it -> it.equals(train));
    }

    /**
     * Keeps trains that are members of the given set, compared by equals and hashCode. Calling it
     * with no trains is rejected.
     */
    public static Timetable filter(Timetable self, MacroTrain... trains) {
        checkArgument(trains != null && trains.length > 0);

        final Set<MacroTrain> trainsSet = ImmutableSet.copyOf(trains);
        return self.filterTrains(train -> trainsSet.contains(train));
    }

    /**
     * Backs timetable['...']. It tries an exact train number first and then the first train
     * matching the text as an expression. It returns null when neither succeeds.
     */
    public static MacroTrain getAt(Timetable self, String expression) {
        return self.getTrainByNumber(expression).orElseGet(() -> find(self, expression));
    }

    /**
     * Returns the first train accepted by the parsed predicate, or null. The meaning of "first" is
     * whatever order findTrain iterates in.
     */
    public static MacroTrain find(Timetable self, String expression) {
        return self.findTrain(TRAIN_PREDICATE_CACHE.getUnchecked(expression)).orElse(null);
    }

    /**
     * findTrain names are aliases of find, and the same holds for findAllTrains and findAll below.
     */
    public static MacroTrain findTrain(Timetable self, String expression) {
        return find(self, expression);
    }

    /**
     * The Groovy closure is adapted to a lambda. Its return value decides whether a train matches.
     */
    public static MacroTrain find(Timetable self, Closure<Boolean> predicate) {
        return self.findTrain(t -> predicate.call(t)).orElse(null);
    }

    public static MacroTrain findTrain(Timetable self, Closure<Boolean> predicate) {
        return find(self, predicate);
    }

    /**
     * With no argument, returns every train of the timetable.
     */
    public static Iterable<? extends MacroTrain> findAll(Timetable self) {
        return self.getTrains();
    }

    public static Iterable<? extends MacroTrain> findAllTrains(Timetable self) {
        return findAll(self);
    }

    public static Iterable<? extends MacroTrain> findAll(Timetable self, String expression) {
        return self.findAllTrains(TRAIN_PREDICATE_CACHE.getUnchecked(expression));
    }

    public static Iterable<? extends MacroTrain> findAllTrains(Timetable self, String expression) {
        return findAll(self, expression);
    }

    /**
     * Filters by expression and then sorts by a comparator parsed from the sort text. The
     * comparator is fetched first, so an invalid sort expression fails before any filtering is
     * done.
     */
    public static Iterable<? extends MacroTrain> findAll(Timetable self, String expression, String sort) {
        // Sort expressions have their own cache, separate from the predicate cache, even when the
        // text is the same.
        Comparator<? super MacroTrain> comparator = TRAIN_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroTrain> trains = self.findAllTrains(TRAIN_PREDICATE_CACHE.getUnchecked(expression));

        // Passing false to DefaultGroovyMethods.sort returns a new sorted list and leaves the
        // timetable's own collection untouched.
        return DefaultGroovyMethods.sort(trains, false, comparator);
    }

    public static Iterable<? extends MacroTrain> findAllTrains(Timetable self, String expression, String sort) {
        return findAll(self, expression, sort);
    }

    /**
     * Returns the lowest element under the sort comparator, or null if nothing matches. The full
     * result is sorted in order to take one element.
     */
    public static MacroTrain find(Timetable self, String expression, String sort) {
        for (MacroTrain macroTrain : findAll(self, expression, sort)) {
            return macroTrain;
        }

        return null;
    }

    public static MacroTrain findTrain(Timetable self, String expression, String sort) {
        return find(self, expression, sort);
    }

    /**
     * Closure form of findAll, with the closure result deciding membership.
     */
    public static Iterable<? extends MacroTrain> findAll(Timetable self, Closure<Boolean> predicate) {
        return self.findAllTrains(t -> predicate.call(t));
    }

    public static Iterable<? extends MacroTrain> findAllTrains(Timetable self, Closure<Boolean> predicate) {
        return findAll(self, predicate);
    }

    /**
     * Groups every train by the key the closure returns. Groovy's groupBy builds a LinkedHashMap,
     * so keys appear in the order in which they are first met.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <K> Map<K,? extends List<? extends MacroTrain>> groupBy(Timetable self, Closure<K> keyExtractor) {
        // Raw types are used because DefaultGroovyMethods.groupBy is typed on Iterable and
        // Closure, and MacroTrain lists have to be passed through it.
        return DefaultGroovyMethods.groupBy(self.getTrains(), keyExtractor);
    }

    /**
     * Groups trains by the value of a parsed evaluator expression. The evaluator is wrapped in a
     * Closure so that Groovy's groupBy can use it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <K extends Comparable> Map<K, ? extends List<? extends MacroTrain>> groupBy(Timetable self, String expression) {
        final Function<MacroTrain, ? extends Comparable> evaluator = TRAIN_EVALUATOR_CACHE.getUnchecked(expression);
        // The anonymous Closure has a null owner. Groovy dispatches calls on it to doCall, which
        // casts the argument back to MacroTrain.
        return DefaultGroovyMethods.groupBy(self.getTrains(), new Closure<K>(null) {
            public K doCall(Object train) {
                return (K) evaluator.apply((MacroTrain) train);
            }
        });
    }

    /**
     * count iterates the whole result to size it, unless the underlying iterable is a Collection,
     * in which case Iterables.size uses its size.
     */
    public static int count(Timetable self) {
        return Iterables.size(findAll(self));
    }

    public static int count(Timetable self, String expression) {
        return Iterables.size(findAll(self, expression));
    }

    public static int count(Timetable self, Closure<Boolean> predicate) {
        return Iterables.size(findAll(self, predicate));
    }

    /**
     * Visits every train in the timetable's own order.
     */
    public static void each(Timetable self, Closure c) {
        for(MacroTrain train : self.getTrains()) {
            c.call(train);
        }
    }

    /**
     * Visits only trains matching the expression.
     */
    public static void each(Timetable self, String expression, Closure c) {
        for(MacroTrain train : self.findAllTrains(TRAIN_PREDICATE_CACHE.getUnchecked(expression))) {
            c.call(train);
        }
    }

    /**
     * Visits matching trains in sort order. As in findAll, the comparator is resolved before the
     * predicate.
     */
    public static void each(Timetable self, String expression, String sort, Closure c) {
        Comparator<? super MacroTrain> comparator = TRAIN_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroTrain> trains = self.findAllTrains(TRAIN_PREDICATE_CACHE.getUnchecked(expression));

        // The sorted copy is built in full before the first closure call, so the closure sees a
        // stable order even if it changes the timetable.
        for(MacroTrain train : DefaultGroovyMethods.sort(trains, false, comparator)) {
            c.call(train);
        }
    }

    // SimulationTimetable

    public static SimulationTimetable filter(SimulationTimetable self, Predicate<? super MacroTrainCourse> p){
        // Accepts a ready-made Java predicate on courses, with no parsing or caching involved.
        return self.filterCourses(p);
    }

    /**
     * The text is parsed with the course grammar into a course predicate, not with the train
     * grammar used for Timetable.
     */
    public static SimulationTimetable filter(SimulationTimetable self, String expression) {
        return self.filterCourses(COURSE_PREDICATE_CACHE.getUnchecked(expression));
    }

    /**
     * Unlike the Timetable variants, each listed string may be either a train number or a course
     * key, and matching either one keeps the train.
     */
    public static SimulationTimetable filter(SimulationTimetable self, List<String> trainNumbers) {
        checkArgument(trainNumbers != null && !trainNumbers.isEmpty());

        final Set<String> trainsSet = ImmutableSet.copyOf(trainNumbers);
        // A set may freely mix numbers and keys. For example, ["101", someKey] keeps train 101 and
        // the train with that key.
        return self.filterTrains(train -> trainsSet.contains(train.getTrainNumber()) || trainsSet.contains(train.getKey()));
    }

    public static SimulationTimetable filter(SimulationTimetable self, String... trainNumbers) {
        checkArgument(trainNumbers != null && trainNumbers.length > 0);

        final Set<String> trainsSet = ImmutableSet.copyOf(trainNumbers);
        return self.filterTrains(train -> trainsSet.contains(train.getTrainNumber()) || trainsSet.contains(train.getKey()));
    }

    /**
     * Backs timetable['...'] for courses. It tries the course key, then the train number, then the
     * first course matching the text as an expression, and returns null if none matches.
     */
    public static MacroTrainCourse getAt(SimulationTimetable self, String expression) {
        // The nested orElseGet calls are lazy, so the number lookup and expression parsing run
        // only when the earlier lookups miss.
        return self.getCourseByKey(expression).orElseGet(() -> self.getCourseByNumber(expression).orElseGet(() -> find(self, expression)));
    }

    /**
     * Returns the first course accepted by the parsed course predicate, or null.
     */
    public static MacroTrainCourse find(SimulationTimetable self, String expression) {
        return self.findCourse(COURSE_PREDICATE_CACHE.getUnchecked(expression)).orElse(null);
    }

    public static MacroTrainCourse findCourse(SimulationTimetable self, String expression) {
        return find(self, expression);
    }

    public static MacroTrainCourse find(SimulationTimetable self, Closure<Boolean> predicate) {
        return self.findCourse(t -> predicate.call(t)).orElse(null);
    }

    public static MacroTrainCourse findCourse(SimulationTimetable self, Closure<Boolean> predicate) {
        return find(self, predicate);
    }

    /**
     * The remaining SimulationTimetable methods follow the Timetable set exactly, but operate on
     * courses and use the course predicate and comparator caches.
     */
    public static Iterable<? extends MacroTrainCourse> findAll(SimulationTimetable self) {
        return self.getCourses();
    }

    public static Iterable<? extends MacroTrainCourse> findAllCourses(SimulationTimetable self) {
        return findAll(self);
    }

    public static Iterable<? extends MacroTrainCourse> findAll(SimulationTimetable self, String expression) {
        return self.findAllCourses(COURSE_PREDICATE_CACHE.getUnchecked(expression));
    }

    public static Iterable<? extends MacroTrainCourse> findAllCourses(SimulationTimetable self, String expression) {
        return findAll(self, expression);
    }

    /**
     * Comparator first, then predicate, then a non-mutating sort, as in the Timetable version.
     */
    public static Iterable<? extends MacroTrainCourse> findAll(SimulationTimetable self, String expression, String sort) {
        Comparator<? super MacroTrainCourse> comparator = COURSE_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroTrainCourse> courses = self.findAllCourses(COURSE_PREDICATE_CACHE.getUnchecked(expression));

        return DefaultGroovyMethods.sort(courses, false, comparator);
    }

    public static Iterable<? extends MacroTrainCourse> findAllCourses(SimulationTimetable self, String expression, String sort) {
        return findAll(self, expression, sort);
    }

    /**
     * Lowest course under the comparator, or null if none matches.
     */
    public static MacroTrainCourse find(SimulationTimetable self, String expression, String sort) {
        for (MacroTrainCourse macroTrain : findAll(self, expression, sort)) {
            return macroTrain;
        }

        return null;
    }

    public static MacroTrainCourse findCourse(SimulationTimetable self, String expression, String sort) {
        return find(self, expression, sort);
    }

    public static Iterable<? extends MacroTrainCourse> findAll(SimulationTimetable self, Closure<Boolean> predicate) {
        return self.findAllCourses(t -> predicate.call(t));
    }

    public static Iterable<? extends MacroTrainCourse> findAllCourses(SimulationTimetable self, Closure<Boolean> predicate) {
        return findAll(self, predicate);
    }

    /**
     * Counting works as for Timetable: Iterables.size over the filtered result.
     */
    public static int count(SimulationTimetable self) {
        return Iterables.size(findAll(self));
    }

    public static int count(SimulationTimetable self, String expression) {
        return Iterables.size(findAll(self, expression));
    }

    public static int count(SimulationTimetable self, Closure<Boolean> predicate) {
        return Iterables.size(findAll(self, predicate));
    }

    /**
     * Visits every course in the timetable's own order.
     */
    public static void each(SimulationTimetable self, Closure c) {
        for(MacroTrainCourse course : self.getCourses()) {
            c.call(course);
        }
    }

    public static void each(SimulationTimetable self, String expression, Closure c) {
        for(MacroTrainCourse course : self.findAllCourses(COURSE_PREDICATE_CACHE.getUnchecked(expression))) {
            c.call(course);
        }
    }

    public static void each(SimulationTimetable self, String expression, String sort, Closure c) {
        Comparator<? super MacroTrainCourse> comparator = COURSE_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroTrainCourse> courses = self.findAllCourses(COURSE_PREDICATE_CACHE.getUnchecked(expression));

        for(MacroTrainCourse train : DefaultGroovyMethods.sort(courses, false, comparator)) {
            c.call(train);
        }
    }

    // SimulationActualTimetable

    public static MacroActualTrainCourse getAt(SimulationActualTimetable self, String expression) {
        // Backs actualTimetable['...']. It tries the actual course key, then the train number,
        // then an expression search with the actual-course grammar.
        return self.getActualCourseByKey(expression).orElseGet(() -> self.getActualCourseByTrainNumber(expression).orElseGet(() -> find(self, expression)));
    }

    /**
     * Finds the actual run that belongs to a planned course.
     */
    public static MacroActualTrainCourse getAt(SimulationActualTimetable self, MacroTrainCourse course) {
        // Matches on train number and schedule date together, so runs of the same train on
        // different dates stay apart. Returns null when no actual course was recorded.
        return self.getActualCourseByNumberAndDate(course.getTrainNumber(), course.getScheduleDate()).orElse(null);
    }

    /**
     * Maps a planned path entry to its recorded actual entry, or null when there is none.
     */
    public static MacroTrainActualPathEntry getAt(SimulationActualTimetable self, MacroTrainPathEntry entry) {
        return self.getMatchingActualEntry(entry).orElse(null);
    }

    /**
     * Actual-course expressions use their own grammar and cache, separate from planned courses.
     */
    public static MacroActualTrainCourse find(SimulationActualTimetable self, String expression) {
        return self.findActualCourse(ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression)).orElse(null);
    }

    public static MacroActualTrainCourse findActualCourse(SimulationActualTimetable self, String expression) {
        return find(self, expression);
    }

    public static MacroActualTrainCourse find(SimulationActualTimetable self, Closure<Boolean> predicate) {
        return self.findActualCourse(t -> predicate.call(t)).orElse(null);
    }

    public static MacroActualTrainCourse findActualCourse(SimulationActualTimetable self, Closure<Boolean> predicate) {
        return find(self, predicate);
    }

    public static Iterable<? extends MacroActualTrainCourse> findAll(SimulationActualTimetable self, String expression) {
        return self.findAllActualCourses(ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression));
    }

    public static Iterable<? extends MacroActualTrainCourse> findAllActualCourses(SimulationActualTimetable self, String expression) {
        return findAll(self, expression);
    }

    /**
     * Sorted search over actual courses, in the same order of steps as the planned versions.
     */
    public static Iterable<? extends MacroActualTrainCourse> findAll(SimulationActualTimetable self, String expression, String sort) {
        Comparator<? super MacroActualTrainCourse> comparator = ACTUAL_COURSE_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroActualTrainCourse> courses = self.findAllActualCourses(ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression));

        return DefaultGroovyMethods.sort(courses, false, comparator);
    }

    public static Iterable<? extends MacroActualTrainCourse> findAllActualCourses(SimulationActualTimetable self, String expression, String sort) {
        return findAll(self, expression, sort);
    }

    /**
     * Lowest actual course under the comparator, or null.
     */
    public static MacroActualTrainCourse find(SimulationActualTimetable self, String expression, String sort) {
        for (MacroActualTrainCourse macroTrain : findAll(self, expression, sort)) {
            return macroTrain;
        }

        return null;
    }

    public static MacroActualTrainCourse findActualCourse(SimulationActualTimetable self, String expression, String sort) {
        return find(self, expression, sort);
    }

    public static Iterable<? extends MacroActualTrainCourse> findAll(SimulationActualTimetable self) {
        return self.getActualCourses();
    }

    public static Iterable<? extends MacroActualTrainCourse> findAllActualCourses(SimulationActualTimetable self) {
        return findAll(self);
    }

    /**
     * Closure form, using the closure result as the match test.
     */
    public static Iterable<? extends MacroActualTrainCourse> findAll(SimulationActualTimetable self, Closure<Boolean> predicate) {
        return self.findAllActualCourses(t -> predicate.call(t));
    }

    public static Iterable<? extends MacroActualTrainCourse> findAllActualCourses(SimulationActualTimetable self, Closure<Boolean> predicate) {
        return findAll(self, predicate);
    }

    public static int count(SimulationActualTimetable self) {
        return Iterables.size(findAll(self));
    }

    public static int count(SimulationActualTimetable self, String expression) {
        return Iterables.size(findAll(self, expression));
    }

    public static int count(SimulationActualTimetable self, Closure<Boolean> predicate) {
        return Iterables.size(findAll(self, predicate));
    }

    public static void each(SimulationActualTimetable self, Closure c) {
        for(MacroActualTrainCourse actualCourse : self.getActualCourses()) {
            c.call(actualCourse);
        }
    }

    public static void each(SimulationActualTimetable self, String expression, Closure c) {
        for(MacroActualTrainCourse actualCourse : self.findAllActualCourses(ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression))) {
            c.call(actualCourse);
        }
    }

    public static void each(SimulationActualTimetable self, String expression, String sort, Closure c) {
        Comparator<? super MacroActualTrainCourse> comparator = ACTUAL_COURSE_COMPARATOR_CACHE.getUnchecked(sort);

        Iterable<? extends MacroActualTrainCourse> courses = self.findAllActualCourses(ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression));

        for(MacroActualTrainCourse train : DefaultGroovyMethods.sort(courses, false, comparator)) {
            c.call(train);
        }
    }

    /**
     * Exposes the train number as the property train.number.
     */
    public static String getNumber(Train self) {
        return self.getTrainNumber();
    }

    /**
     * match and matches are the same test, written under both names.
     */
    public static boolean match(MacroTrain self, String expression) {
        return TRAIN_PREDICATE_CACHE.getUnchecked(expression).test(self);
    }

    /**
     * Backs train[i] by reading the i-th entry of the train path. The index is passed through
     * unchanged to getEntry.
     */
    public static MacroTrainPathEntry getAt(MacroTrain self, int index) {
        return self.getTrainPath().getEntry(index);
    }

    /**
     * Makes a train callable, as in train('expr'), returning the evaluator's value for that train.
     */
    public static Object call(MacroTrain self, String expression) {
        return TRAIN_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    public static boolean matches(MacroTrain self, String expression) {
        return TRAIN_PREDICATE_CACHE.getUnchecked(expression).test(self);
    }

    /**
     * Backs train['code']. A station code wins; otherwise the first path entry matching the text
     * as an entry expression is returned, or null.
     */
    public static MacroTrainPathEntry getAt(MacroTrain self, String expression) {
        return self.getTrainPath().getEntryByStationCode(expression).orElseGet(() -> find(self, expression));
    }

    /**
     * Takes the first element of the lazy filter, so evaluation stops at the first match.
     */
    public static MacroTrainPathEntry find(MacroTrain self, String expression) {
        return Iterables.getFirst(findAll(self, expression), null);
    }

    /**
     * Iterables.filter returns a live view. The predicate runs again on every iteration and sees
     * any later changes to the path.
     */
    public static Iterable<? extends MacroTrainPathEntry> findAll(MacroTrain self, String expression) {
        Predicate<MacroTrainPathEntry> predicate = TRAIN_PATH_ENTRY_PREDICATE_CACHE.getUnchecked(expression);
        // The lambda adapts java.util.function.Predicate to the Guava predicate that
        // Iterables.filter expects.
        return Iterables.filter(self.getTrainPath().getEntries(), t -> predicate.test(t));
    }

    /**
     * Makes a course callable, using the course evaluator grammar.
     */
    public static Object call(MacroTrainCourse self, String expression) {
        return TRAIN_COURSE_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    public static boolean matches(MacroTrainCourse self, String expression) {
        return COURSE_PREDICATE_CACHE.getUnchecked(expression).test(self);
    }

    /**
     * Backs actualCourse['code']: station code first, then the first actual entry matching the
     * text as an expression, or null.
     */
    public static MacroTrainActualPathEntry getAt(MacroActualTrainCourse self, String expression) {
        return self.getActualPath().getEntryByStationCode(expression).orElseGet(() -> find(self, expression));
    }

    public static MacroTrainActualPathEntry getAt(MacroActualTrainCourse self, int index) {
        return self.getActualPath().getEntry(index);
    }

    /**
     * Makes an actual course callable, using the actual-course evaluator grammar.
     */
    public static Object call(MacroActualTrainCourse self, String expression) {
        return ACTUAL_COURSE_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    public static boolean matches(MacroActualTrainCourse self, String expression) {
        return ACTUAL_COURSE_PREDICATE_CACHE.getUnchecked(expression).test(self);
    }

    /**
     * First matching actual path entry, or null if none matches.
     */
    public static MacroTrainActualPathEntry find(MacroActualTrainCourse self, String expression) {
        return Iterables.getFirst(findAll(self, expression), null);
    }

    /**
     * Lazy view over the actual path, filtered by the parsed actual-entry predicate.
     */
    public static Iterable<? extends MacroTrainActualPathEntry> findAll(MacroActualTrainCourse self, String expression) {
        Predicate<MacroTrainActualPathEntry> predicate = ACTUAL_PATH_ENTRY_PREDICATE_CACHE.getUnchecked(expression);
        return Iterables.filter(self.getActualPath().getEntries(), t -> predicate.test(t));
    }

    public static boolean matches(MacroTrainActualPathEntry self, String expression) {
        return ACTUAL_PATH_ENTRY_PREDICATE_CACHE.getUnchecked(expression).test(self);
    }

    /**
     * Makes an actual path entry callable, as in entry('expr').
     */
    public static Object call(MacroTrainActualPathEntry self, String expression) {
        return ACTUAL_PATH_ENTRY_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    /**
     * Reduces a collection of actual entries to a single Double, using a statistics expression
     * parsed with its own grammar.
     */
    public static Double entryStatistic(Collection<MacroTrainActualPathEntry> self, String expression) {
        return ACTUAL_PATH_ENTRY_STATISTICS_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    /**
     * Here the expression string is the receiver, so 'expr'.asEntryStatistic() returns the
     * compiled function for repeated use on many collections.
     */
    public static Function<Collection<MacroTrainActualPathEntry>, Double> asEntryStatistic(String self) {
        return ACTUAL_PATH_ENTRY_STATISTICS_EVALUATOR_CACHE.getUnchecked(self);
    }

    /**
     * Same statistic mechanism applied to collections of actual courses.
     */
    public static Double trainStatistic(Collection<MacroActualTrainCourse> self, String expression) {
        return ACTUAL_COURSE_STATISTICS_EVALUATOR_CACHE.getUnchecked(expression).apply(self);
    }

    /**
     * String-receiver form that returns the compiled course statistic.
     */
    public static Function<Collection<MacroActualTrainCourse>, Double> asTrainStatistic(String self) {
        return ACTUAL_COURSE_STATISTICS_EVALUATOR_CACHE.getUnchecked(self);
    }

    // Caches

    private static final LoadingCache<String, Function<MacroTrain, ? extends Comparable>> TRAIN_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainEvaluatorVisitor::parseTrainExpression));

    /**
     * Each cache holds at most 1000 parsed expressions. An entry is dropped 30 seconds after it
     * was loaded, however often it is used in between, so the same text is parsed again after that
     * time. A failed parse is not cached: a bad expression is re-parsed and fails again on each
     * call. A loader that returns null makes Guava throw InvalidCacheLoadException.
     */
    private static final LoadingCache<String, Function<MacroTrainCourse, ? extends Comparable>> TRAIN_COURSE_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainCourseEvaluatorVisitor::parseTrainCourseExpression));

    private static final LoadingCache<String, Function<MacroActualTrainCourse, ? extends Comparable>> ACTUAL_COURSE_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroActualTrainCourseEvaluatorVisitor::parseActualTrainCourseExpression));



    /**
     * Comparator caches turn sort expressions into orderings for trains, planned courses and
     * actual courses, one cache per target type.
     */
    private static final LoadingCache<String, Comparator<MacroTrain>> TRAIN_COMPARATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainComparatorVisitor::parseComparator));

    private static final LoadingCache<String, Comparator<MacroTrainCourse>> COURSE_COMPARATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainCourseComparatorVisitor::parseCourseComparator));

    private static final LoadingCache<String, Comparator<MacroActualTrainCourse>> ACTUAL_COURSE_COMPARATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroActualTrainCourseComparatorVisitor::parseActualCourseComparator));


    /**
     * Predicate caches are kept per target type. The same text used on trains and on courses is
     * parsed and stored twice, once by each grammar.
     */
    private static final LoadingCache<String, Predicate<MacroTrain>> TRAIN_PREDICATE_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainPredicateVisitor::parseTrainPredicate));

    /**
     * Course predicates back every expression-based filter, find, count and each on
     * SimulationTimetable.
     */
    private static final LoadingCache<String, Predicate<MacroTrainCourse>> COURSE_PREDICATE_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainCoursePredicateVisitor::parseTrainCoursePredicate));

    private static final LoadingCache<String, Predicate<MacroActualTrainCourse>> ACTUAL_COURSE_PREDICATE_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroActualTrainCoursePredicateVisitor::parseActualTrainCoursePredicate));

    /**
     * Statistics caches map an expression to a function that reduces a whole collection to one
     * Double.
     */
    private static final LoadingCache<String, Function<Collection<MacroActualTrainCourse>, Double>> ACTUAL_COURSE_STATISTICS_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroActualTrainCourseStatisticsEvaluatorVisitor::parseActualTrainCourseExpression));

    /**
     * Path-entry predicates are shared by MacroTrain lookups, toPathEntryMatcher and the
     * SimulationResults.Train searches.
     */
    private static final LoadingCache<String, Predicate<MacroTrainPathEntry>> TRAIN_PATH_ENTRY_PREDICATE_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainPathEntryPredicateVisitor::parseEntryPredicate));

    private static final LoadingCache<String, Predicate<MacroTrainActualPathEntry>> ACTUAL_PATH_ENTRY_PREDICATE_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainActualPathEntryPredicateVisitor::parseActualEntryPredicate));

    /**
     * Evaluator for single actual path entries, used by the callable form entry('expr').
     */
    private static final LoadingCache<String, Function<MacroTrainActualPathEntry, ? extends Comparable>> ACTUAL_PATH_ENTRY_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainActualPathEntryEvaluatorVisitor::parseActualPathEntryExpression));

    /**
     * Statistics over collections of actual path entries, used by entryStatistic and
     * asEntryStatistic.
     */
    private static final LoadingCache<String, Function<Collection<MacroTrainActualPathEntry>, Double>> ACTUAL_PATH_ENTRY_STATISTICS_EVALUATOR_CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(30, TimeUnit.SECONDS)
            .build(cacheLoader(MacroTrainActualPathEntryStatisticsEvaluatorVisitor::parseActualPathEntryExpression));


    /**
     * Adapts a plain Function to Guava's CacheLoader, so each cache above can be built from a
     * parser method reference.
     */
    private static <K, V> CacheLoader<K, V> cacheLoader(Function<K, V> fn) {
        return new CacheLoader<K, V>() {
            @Override
            public V load(K key) {
                // load declares no checked exceptions, so any parse failure must be unchecked.
                // getUnchecked then rethrows it wrapped in UncheckedExecutionException.
                return fn.apply(key);
            }
        };
    }

    // Java Time

    public static Number plus(Number left, Duration duration) {
        // Treats the number as seconds and adds the duration's whole seconds, dropping any
        // nanoseconds. For example, 100 + Duration.ofMillis(1500) gives 101. The result type
        // follows Groovy's NumberMath promotion rules.
        return NumberMath.add(left, duration.getSeconds());
    }

    /**
     * Subtracts whole seconds in the same way: 100 - 90.seconds gives 10.
     */
    public static Number minus(Number left, Duration duration) {
        return NumberMath.subtract(left, duration.getSeconds());
    }

    /**
     * Converts a possibly fractional count of a unit into milliseconds. For example, 1.5 hours is
     * 1.5 × 3 600 000 = 5 400 000 ms, which is 90 minutes.
     */
    private static Duration getFromNumber(Number self, ChronoUnit unit) {
        // The cast to long truncates toward zero, so anything below one millisecond is lost. For
        // example, 0.0004 seconds gives zero.
        return Duration.ofMillis((long)(self.doubleValue() * unit.getDuration().toMillis()));
    }

    /**
     * Getter names give Groovy property syntax such as 2.days or 0.5.hours. DAYS counts as exactly
     * 24 hours.
     */
    public static Duration getDays(Number self) {
        return getFromNumber(self, ChronoUnit.DAYS);
    }

    public static Duration getHours(Number self) {
        return getFromNumber(self, ChronoUnit.HOURS);
    }

    public static Duration getMinutes(Number self) {
        return getFromNumber(self, ChronoUnit.MINUTES);
    }

    public static Duration getSeconds(Number self) {
        return getFromNumber(self, ChronoUnit.SECONDS);
    }

    public static Duration getMillis(Number self) {
        return getFromNumber(self, ChronoUnit.MILLIS);
    }

    // Json Support

    private static final JsonGenerator JSON_GENERATOR = new JsonGenerator.Options()
            .excludeNulls()
            .dateFormat("yyyyMMdd")
            .excludeFieldsByType(URL.class, Class.class, DescriptiveStatistics.class)
            .disableUnicodeEscaping()
            .build();

    /**
     * The shared generator leaves out null values, writes dates as yyyyMMdd, skips fields of type
     * URL, Class and DescriptiveStatistics, and leaves non-ASCII characters unescaped. Its compact
     * output is then pretty-printed.
     */
    public static String toJson(Object obj) {
        // The pretty-printed text keeps its JSON escape sequences, so it can be parsed back.
        return JsonOutput.prettyPrint(JSON_GENERATOR.toJson(obj));
    }

    /**
     * PrintStream and PrintWriter get a trailing line separator through println.
     */
    public static void toJson(Object obj, PrintStream appendable) {
        appendable.println(toJson(obj));
    }

    public static void toJson(Object obj, PrintWriter appendable) {
        appendable.println(toJson(obj));
    }

    /**
     * The Writer form appends with no newline, and neither flushes nor closes the writer. That is
     * left to the caller.
     */
    public static void toJson(Object obj, Writer appendable) throws IOException {
       appendable.append(toJson(obj));
    }

    /**
     * Wraps the stream in a writer using the platform default charset.
     */
    public static void toJson(Object obj, OutputStream appendable) throws IOException {
        // Closing the OutputStreamWriter at the end of the try also closes the caller's stream, so
        // nothing more can be written to it afterwards.
        try(OutputStreamWriter writer = new OutputStreamWriter(appendable)) {
            toJson(obj, writer);
        }
    }

    /**
     * FileWriter replaces any existing content of the file and encodes with the platform default
     * charset.
     */
    public static void toJson(Object obj, File appendable) throws IOException {
        try(Writer writer = new FileWriter(appendable)) {
            toJson(obj, writer);
        }
    }

    /**
     * Parses JSON into Groovy's plain structures, typically maps, lists, strings, numbers and
     * booleans. A new JsonSlurper is made on each call.
     */
    public static Object asJson(File file) throws IOException {
        JsonSlurper jsonSlurper = new JsonSlurper();
        return jsonSlurper.parse(file);
    }

    public static Object asJson(InputStream inputStream) throws IOException {
        JsonSlurper jsonSlurper = new JsonSlurper();
        return jsonSlurper.parse(inputStream);
    }

    public static Object asJson(Reader reader) throws IOException {
        JsonSlurper jsonSlurper = new JsonSlurper();
        return jsonSlurper.parse(reader);
    }

    // Timetables

    public static String getRunKey(Timetable timetable) {
        // Stochastic run metadata exists only on the two stochastic timetable types. Every other
        // timetable reports "" as its key.
        if(timetable instanceof StochasticTimetable) {
            return ((StochasticTimetable)timetable).getRunKey();
        } else if(timetable instanceof StochasticActualTimetable) {
            return ((StochasticActualTimetable)timetable).getRunKey();
        }
        // The empty string marks a timetable that is not a stochastic run.
        return "";
    }

    /**
     * Non-stochastic timetables report run index 0, which cannot be told apart from a genuine
     * first run by this value alone.
     */
    public static int getRunIndex(Timetable timetable) {
        if(timetable instanceof StochasticTimetable) {
            return ((StochasticTimetable)timetable).getRunIndex();
        } else if(timetable instanceof StochasticActualTimetable) {
            return ((StochasticActualTimetable)timetable).getRunIndex();
        }
        return 0;
    }

    /**
     * The seed is handled like the key, with "" for non-stochastic timetables.
     */
    public static String getRunSeed(Timetable timetable) {
        if(timetable instanceof StochasticTimetable) {
            return ((StochasticTimetable)timetable).getRunSeed();
        } else if(timetable instanceof StochasticActualTimetable) {
            return ((StochasticActualTimetable)timetable).getRunSeed();
        }
        return "";
    }

    // SimulationSettings

    public static void setDuration(SimulationSettings self, String duration) {
        // The duration text uses the colon format parsed by asDuration, for example "1:06:00" for
        // one day and six hours.
        self.setDuration(asDuration(duration));
    }

    public static void setStartDate(SimulationSettings self, String date) {
        // LocalDate.parse expects ISO form, such as 2020-01-31. Anything else throws
        // DateTimeParseException.
        self.setStartDate(LocalDate.parse(date));
    }

    public static void setStartTime(SimulationSettings self, String time) {
        // LocalTime.parse expects ISO form, such as 06:30 or 06:30:15.
        self.setStartTime(LocalTime.parse(time));
    }

    // SimulationOptions

    public static SimulationOptionConfiguration getAt(SimulationSettings self, String optionName) {
        // Backs settings['optionName'] by resolving the option by name and returning its
        // configuration.
        return self.getSimulationOptions().getConfiguration(SimulationOption.getOption(optionName));
    }

    // Misc.

    public static Duration asDuration(String self) {

        // Parses colon-separated integers whose meaning depends on how many there are. Two parts
        // are hours:minutes, three are days:hours:minutes, and four are
        // days:hours:minutes:seconds. So "1:02:30" means one day, two hours and thirty minutes,
        // not a time of day.
        String[] strings = self.split(":");

        // Every part must parse as an int, otherwise NumberFormatException is thrown before the
        // length check. Parts are not range-checked, so "0:90" gives 90 minutes.
        int[] numbers = new int[strings.length];

        for(int i = 0; i < strings.length; i++) {
            numbers[i] = Integer.parseInt(strings[i]);
        }

        // For example, "02:30" takes case 2 and gives 2 h 30 min. "90" has length 1 and falls to
        // the default branch.
        switch(numbers.length) {
            case 2:
                return Duration.ofHours(numbers[0]).plusMinutes(numbers[1]);
            case 3:
                // Three parts begin with days, not hours. A maintainer expecting h:m:s must use
                // the four-part form "0:h:m:s".
                return Duration.ofDays(numbers[0]).plusHours(numbers[1]).plusMinutes(numbers[2]);
            case 4:
                return Duration.ofDays(numbers[0]).plusHours(numbers[1]).plusMinutes(numbers[2]).plusSeconds(numbers[3]);
            default:
                // Counts of one, or of more than four, are rejected with IllegalArgumentException.
                throw new IllegalArgumentException("Invalid duration: " + self);
        }
    }

    // Micro

    private static final Pattern MICRO_ID_MODEL_PATTERN = Pattern.compile("^#([0-9]+) (.+)$");
    /**
     * Two reference formats are accepted. The first pattern matches "#42 main", an id followed by
     * a model name. This second one matches text ending in " (#42 main)", such as "Signal S1 (#42
     * main)", which gives id 42 and model "main".
     */
    private static final Pattern TO_STRING_PATTERN = Pattern.compile("^(.+) \\(#([0-9]+) (.+)\\)$");

    /**
     * Resolves an entity from a textual reference by trying the plain id-model form before the
     * parenthesised form.
     */
    public static Object find(Micro self, String name) {
        final Matcher idModelMatcher = MICRO_ID_MODEL_PATTERN.matcher(name);

        // Ids longer than a long can hold make Long.parseLong throw NumberFormatException rather
        // than returning null.
        if (idModelMatcher.matches()) {
            long id = Long.parseLong(idModelMatcher.group(1));
            String modelName = idModelMatcher.group(2);

            return find(self, modelName, id);
        }

        final Matcher toStringMatcher = TO_STRING_PATTERN.matcher(name);

        // Group 1 is the leading label and is ignored. Only the id and the model name choose the
        // object.
        if (toStringMatcher.matches()) {
            long id = Long.parseLong(toStringMatcher.group(2));
            String modelName = toStringMatcher.group(3);

            return find(self, modelName, id);
        }

        // Text in neither format yields null rather than an exception.
        return null;
    }

    /**
     * Looks up an object by model name and numeric id, returning null when nothing matches.
     */
    public static Object find(Micro self, String modelName, long id) {
        // The model name "index" is reserved: it searches routes by id instead of any micro model.
        if("index".equals(modelName)) {
            for(MicroRoute route : self.getRoutes()) {
                if(route.getId() == id) {
                    return route;
                }
            }
        } else {
            // Only the first model with a matching name is consulted. Its findObject result is
            // returned even when null, and later models with the same name are not searched.
            for(MicroModel microModel : self.getMicroModels()) {
                if(microModel.getName().equals(modelName)) {
                    // This returns from the method, so the final return null is reached only when
                    // no model has the given name.
                    return microModel.findObject(id);
                }
            }
        }
        return null;
    }

    /**
     * Collects every object that is an instance of clazz across all models as one lazy
     * concatenation. Models are queried again each time the result is iterated.
     */
    public static Iterable find(Micro self, Class clazz) {
        return Iterables.concat(Iterables.transform(self.getMicroModels(), (model) -> model.findObjects(clazz::isInstance)));
    }

    /**
     * Eager form of the class search: runs the closure on each matching entity, model by model.
     */
    public static void each(Micro self, Class clazz, Closure c) {
        for(MicroModel microModel : self.getMicroModels()) {
            for(ModelEntity entity: microModel.findObjects(clazz::isInstance)) {
                c.call(entity);
            }
        }
    }

    public static void registerListeners(Micro self) {
        for(MicroModel microModel : self.getMicroModels()) {
            microModel.addPropertyChangeListener(evt -> {
            });
        }
    }

    // LocalDate

    public static LocalDate plus(LocalDate self, int amount) {
        // Lets Groovy write date + 3 to move a date forward by three days. A negative amount moves
        // it back.
        return self.plusDays(amount);
    }

    /**
     * Pairs the expression text with its compiled predicate, so the matcher carries both the
     * source text and the test.
     */
    public static MacroTrainMatcher toTrainMatcher(String expr) {
        return new MacroTrainExpressionMatcher(expr, TRAIN_PREDICATE_CACHE.getUnchecked(expr));
    }

    /**
     * Builds the expression with String.format first. For example, ("train number = '%s'", "101")
     * becomes train number = '101'.
     */
    public static MacroTrainMatcher toTrainMatcher(String format, Object ... args) {
        final String expr = String.format(format, args);
        return new MacroTrainExpressionMatcher(expr, TRAIN_PREDICATE_CACHE.getUnchecked(expr));
    }

    public static MacroTrainPathEntryMatcher toPathEntryMatcher(String expr) {
        return new MacroTrainPathEntryExpressionMatcher(expr, TRAIN_PATH_ENTRY_PREDICATE_CACHE.getUnchecked(expr));
    }

    /**
     * Narrows a transformation builder to trains matching the expression, and returns whatever
     * builder withTrainMatcher hands back.
     */
    public static AbstractTimetableTransformationBuilder whenTrain(AbstractTimetableTransformationBuilder self, String expr) {
        return self.withTrainMatcher(toTrainMatcher(expr));
    }

    /**
     * The number is placed in quotes inside a train expression. For example, "101" becomes train
     * number = '101', which is then parsed like any other expression.
     */
    public static AbstractTimetableTransformationBuilder whenTrainNumber(AbstractTimetableTransformationBuilder self, String trainNumber) {
        return self.withTrainMatcher(toTrainMatcher("train number = '" + trainNumber + "'"));
    }

    /**
     * Adds one matcher per number. Reassigning self keeps the chain correct whether
     * withTrainMatcher returns the same builder or a new one. An empty array returns self
     * unchanged.
     */
    public static AbstractTimetableTransformationBuilder whenTrainNumbers(AbstractTimetableTransformationBuilder self, String ... trainNumbers) {
        for (String trainNumber : trainNumbers) {
            // How several matchers on one builder combine is decided by withTrainMatcher, not
            // here.
            self = self.withTrainMatcher(toTrainMatcher("train number = '" + trainNumber + "'"));
        }
        return self;
    }

    /**
     * Narrows the builder to path entries matching the expression.
     */
    public static AbstractTimetableTransformationBuilder whenEntry(AbstractTimetableTransformationBuilder self, String expr) {
        return self.withEntryMatcher(toPathEntryMatcher(expr));
    }

    /**
     * One entry matcher per expression, chained the same way as whenTrainNumbers.
     */
    public static AbstractTimetableTransformationBuilder whenEntry(AbstractTimetableTransformationBuilder self, String ... exprs) {
        for (String expr : exprs) {
            self = self.withEntryMatcher(toPathEntryMatcher(expr));
        }
        return self;
    }

    /**
     * whereEntry is only another name for whenEntry.
     */
    public static AbstractTimetableTransformationBuilder whereEntry(AbstractTimetableTransformationBuilder self, String expr) {
        return whenEntry(self, expr);
    }

    public static AbstractTimetableTransformationBuilder whereEntry(AbstractTimetableTransformationBuilder self, String ... exprs) {
        return whenEntry(self, exprs);
    }

    /**
     * Filters simulation results with a train predicate parsed by the train grammar.
     */
    public static SimulationResults filter(SimulationResults self, String expression) {
        return self.filter(TRAIN_PREDICATE_CACHE.getUnchecked(expression));
    }

    public static SimulationResults.Train getAt(SimulationResults self, String expression) {
        // Backs results['...']: exact train number first, then the first train matching the text
        // as an expression, or null.
        return self.getTrainByNumber(expression).orElseGet(() -> find(self, expression));
    }

    public static Iterable<? extends SimulationResults.Train> findAll(SimulationResults self, String expression) {
        Predicate<MacroTrain> predicate = TRAIN_PREDICATE_CACHE.getUnchecked(expression);
        // The direction is reversed: the results train receives the predicate through its own test
        // method, rather than being passed to it.
        return Iterables.filter(self.getTrains(), t -> t.test(predicate));
    }

    public static SimulationResults.Train find(SimulationResults self, String expression) {
        return Iterables.getFirst(findAll(self, expression), null);
    }

    /**
     * Backs train[i] for results, mapping an empty Optional to null.
     */
    public static SimulationResults.PathEntry getAt(SimulationResults.Train self, int index) {
        return self.getEntryAt(index).orElse(null);
    }

    /**
     * Entries of one results train are filtered with the path-entry grammar, again through the
     * entry's own test method.
     */
    public static Iterable<? extends SimulationResults.PathEntry> findAll(SimulationResults.Train self, String expression) {
        Predicate<MacroTrainPathEntry> predicate = TRAIN_PATH_ENTRY_PREDICATE_CACHE.getUnchecked(expression);
        return Iterables.filter(self.getEntries(), t -> t.test(predicate));
    }

    public static SimulationResults.PathEntry find(SimulationResults.Train self, String expression) {
        return Iterables.getFirst(findAll(self, expression), null);
    }

    public static SimulationResults.PathEntry findFirst(SimulationResults.Train self, String expression) {
        return Iterables.getFirst(findAll(self, expression), null);
    }

    /**
     * Iterables.getLast walks the whole lazy view to reach the last match. It returns null when
     * nothing matches.
     */
    public static SimulationResults.PathEntry findLast(SimulationResults.Train self, String expression) {
        return Iterables.getLast(findAll(self, expression), null);
    }

    /**
     * Backs entry[timeType] to reach the distribution specification for that time type.
     */
    public static DistributionSpecification getAt(DistributionsAwareMacroTrainPathEntry self, TimeType timeType) {
        return self.getDistributionSpecification(timeType);
    }

    /**
     * Supplies the << operator, so transformations can be appended with list << t.
     */
    public static void leftShift(TimetableTransformationsList self, TimetableTransformations transformations) {
        self.addTimetableTransformations(transformations);
    }

    /**
     * Same << support for simulation timetable transformations.
     */
    public static void leftShift(SimulationTimetableTransformationsList self, SimulationTimetableTransformations transformations) {
        self.addSimulationTimetableTransformations(transformations);
    }

    /**
     * Formats a number of seconds as a time string through SecondsAsTime.
     */
    public static String asSimulationTime(Number value) {
        return SecondsAsTime.toString(value.doubleValue());
    }

    /**
     * Reverse of asSimulationTime: parses a time string into whole seconds.
     */
    public static int toSimulationTime(String self) {
        return SecondsAsTime.fromString(self);
    }

    /**
     * Makes the factory callable, as in factory(obj, SomeEntity), which creates an entity of the
     * required class.
     */
    public static <T extends SimEntity> T call(SimEntityFactory self, Object obj, Class<T> requiredClass) {
        return self.createEntityFor(obj, requiredClass);
    }

    /**
     * The event is built and posted inside the callback passed to lookup, so posting happens only
     * when lookup supplies an events sink.
     */
    public static void notice(SimTrain self, double time, String message) {
        self.lookup(SimEventsSink.class, eventsSink -> eventsSink.post(new TrainNoticeEvent(self, time, message)));
    }

    public static void warning(SimTrain self, double time, String message) {
        self.lookup(SimEventsSink.class, eventsSink -> eventsSink.post(new TrainWarningEvent(self, time, message)));
    }

    /**
     * Lazily narrows the enabled incident instances to those whose template name equals
     * templateName exactly.
     */
    public static Iterable<IncidentInstance> getEnabledInstances(Incidents incidents, String templateName) {
        return FluentIterable.from(incidents.getEnabledInstances()).filter(it -> it.getTemplate().getName().equals(templateName));
    }

    /**
     * Expands a GString-style template against the bindings map. For example, "Hello ${name}" with
     * [name: 'X'] gives "Hello X". A new engine is created and the template compiled on every
     * call.
     */
    public static String expand(String self, java.util.Map bindings) {
        try {
            GStringTemplateEngine templateEngine = new GStringTemplateEngine();
            // The template's toString produces the expanded text.
            return templateEngine.createTemplate(self).make(bindings).toString();
        } catch (CompilationFailedException | ClassNotFoundException | IOException ex) {
            // Checked compile, class-loading and I/O errors are rethrown unchecked. The original
            // exception is kept as the cause.
            throw new RuntimeException("Template expansion error: " + ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Applies the NonNegativeMean statistic to all values stored in the DescriptiveStatistics.
     */
    public static double getNonNegativeMean(DescriptiveStatistics self) {
        return self.apply(new NonNegativeMean());
    }

    /**
     * Returns an accessor, so both stats.punctualityIndex[60] and stats.punctualityIndex(60) work
     * from Groovy.
     */
    public static PunctualityIndexAccessor getPunctualityIndex(DescriptiveStatistics self) {
        return new PunctualityIndexAccessor(self);
    }

    /**
     * Returns an accessor for stats.percentile[0.95] or stats.percentile(95).
     */
    public static PercentileAccessor getPercentile(DescriptiveStatistics self) {
        return new PercentileAccessor(self);
    }

    /**
     * Holds a reference to the statistics, not a copy, so each lookup sees the values present at
     * that moment.
     */
    public static class PunctualityIndexAccessor {
        private final DescriptiveStatistics self;

        public PunctualityIndexAccessor(DescriptiveStatistics self) {
            this.self = self;
        }

        /**
         * The threshold is given in seconds and passed to a new PunctualityIndex statistic.
         */
        public double getAt(int thresholdSeconds) {
            return self.apply(new PunctualityIndex(thresholdSeconds));
        }

        /**
         * The Duration is cut to whole seconds and narrowed to int, so a 90.5-second threshold
         * counts as 90.
         */
        public double getAt(Duration threshold) {
            return self.apply(new PunctualityIndex((int)threshold.getSeconds()));
        }

        /**
         * Callable form, with the same seconds threshold as the subscript form.
         */
        public double call(int thresholdSeconds) {
            return self.apply(new PunctualityIndex(thresholdSeconds));
        }

        public double call(Duration threshold) {
            return self.apply(new PunctualityIndex((int)threshold.getSeconds()));
        }
    }

    /**
     * Accepts a percentile either as a fraction or as a percentage.
     */
    public static class PercentileAccessor {
        private final DescriptiveStatistics self;

        public PercentileAccessor(DescriptiveStatistics self) {
            this.self = self;
        }

        /**
         * The Commons Math exceptions are declared because getPercentile rejects values outside
         * its accepted range.
         */
        public double getAt(double p) throws MathIllegalStateException, MathIllegalArgumentException {
            // Values up to 1.0 count as fractions and are scaled by 100. For example, 0.95 asks
            // for the 95th percentile and 1.0 for the 100th, so the 1st percentile must be written
            // as 0.01.
            if(p <= 1.0) {
                return self.getPercentile(p * 100.0);
            } else {
                return self.getPercentile(p);
            }
        }

        /**
         * Callable form that delegates to getAt.
         */
        public double call(double p) {
            return getAt(p);
        }
    }

    /**
     * Builds new statistics holding every value of self followed by every value of other. Neither
     * input is changed.
     */
    public static DescriptiveStatistics sum(DescriptiveStatistics self, DescriptiveStatistics other) {
        DescriptiveStatistics aggregateDescriptiveStatistics = new DescriptiveStatistics();

        // getValues returns the stored values in insertion order, so the combined statistics keep
        // self's values first.
        for(double value : self.getValues()) {
            aggregateDescriptiveStatistics.addValue(value);
        }

        for(double value : other.getValues()) {
            aggregateDescriptiveStatistics.addValue(value);
        }

        return aggregateDescriptiveStatistics;
    }

    /**
     * Backs signal[tag] by reading the signal's tag under the tag's code.
     */
    public static String getAt(SimSignal self, EntityTag tag) {
        return self.getTag(tag.getCode());
    }

    /**
     * An unknown name falls back to ZeroDistributionSampler.INSTANCE instead of null, so callers
     * can always sample.
     */
    public static DistributionSampler getAt(NameBasedDistributions distributions, String name) {
        return distributions.getSamplerByName(name, ZeroDistributionSampler.INSTANCE);
    }

    /**
     * Makes Commons Math functions callable, as in f(x) and g(x, y).
     */
    public static double call(UnivariateFunction self, double x) {
        return self.value(x);
    }

    public static double call(BivariateFunction self, double x, double y) {
        return self.value(x, y);
    }

    /**
     * Supports "f as Closure". The returned closure converts any Number argument to double and
     * returns the function value.
     */
    public static Object asType(UnivariateFunction self, Class clazz) {
        // Only the exact Closure class is handled here. Any other target type goes to Groovy's
        // default asType.
        if(clazz.equals(Closure.class)) {
            return new Closure<Number>(null) {
                public Number doCall(Number x) {
                    return self.value(x.doubleValue());
                }
            };
        }
        // Default coercion covers targets such as interfaces or String.
        return DefaultGroovyMethods.asType(self, clazz);
    }

    /**
     * Two-argument twin of the univariate conversion, taking numbers x and y.
     */
    public static Object asType(BivariateFunction self, Class clazz) {
        if(clazz.equals(Closure.class)) {
            return new Closure<Number>(null) {
                public Number doCall(Number x, Number y) {
                    return self.value(x.doubleValue(), y.doubleValue());
                }
            };
        }
        return DefaultGroovyMethods.asType(self, clazz);
    }
}
