/*
 * Describes where trains may stop or turn back at a vertex, and which trains may use that spot. A
 * train must fit under an optional length limit, the marker's activity must allow the move, and
 * two text expressions must accept the train and its path entry. Each expression is parsed lazily
 * into a predicate and cached in a transient field. Its setter clears the cache, so the next check
 * parses the new text. Every setter reports the old and new value to the inherited change support.
 * Deserialized markers get the default activity again in readResolve.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Predicate;

public class StopMarker extends Signal {
    /**
     * Creates a marker with no length limit that allows both stopping and turning back.
     */
    public StopMarker(final MicroModel model, final Vertex vertex, final TrainPosition trainPosition) {
        super(model, vertex);
        this.trainPosition = trainPosition;
        this.trainLength = null;
        this.trainActivity = TrainActivity.BOTH;
    }

    /**
     * The given length becomes the upper bound used by isAvailableForTrainsetLength; passing null
     * keeps the marker open to any length.
     */
    public StopMarker(final MicroModel model, final Vertex vertex, final TrainPosition trainPosition, final Double maxTrainLength) {
        super(model, vertex);
        this.trainPosition = trainPosition;
        trainLength = null;
        this.trainActivity = TrainActivity.BOTH;
        this.trainLength = maxTrainLength;
    }

    public enum TrainPosition {
        HEAD("Head"), CENTER("Center"), TAIL("Tail");

        private final String description;

        private TrainPosition(String description) {
            this.description = description;
        }

        /**
         * Returns the display label, e.g. "Head" for HEAD, rather than the constant name, so
         * printed values show the label.
         */
        @Override
        public String toString() {
            return this.description;
        }
    }

    public static final String PROP_TRAIN_POSITION = "trainPosition";
    private StopMarker.TrainPosition trainPosition;

    public StopMarker.TrainPosition getTrainPosition() {
        return trainPosition;
    }

    /**
     * Like every setter here, it reads the old value before assigning, so listeners receive both
     * values together with a reference to this setter.
     */
    public void setTrainPosition(StopMarker.TrainPosition trainPosition) {
        StopMarker.TrainPosition oldTrainPosition = this.trainPosition;
        this.trainPosition = trainPosition;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_POSITION, oldTrainPosition, trainPosition, this::setTrainPosition);
    }

    /**
     * Selects which moves the marker permits; a null value is treated the same as BOTH by the
     * availability checks.
     */
    public enum TrainActivity {
        STOP("Stop only"), TURNBACK("Turnback only"), BOTH("Stop and turnback");

        private final String description;

        private TrainActivity(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return this.description;
        }
    }

    public static final String PROP_TRAIN_ACTIVITY = "trainActivity";
    private StopMarker.TrainActivity trainActivity;

    public StopMarker.TrainActivity getTrainActivity() {
        return trainActivity;
    }

    public void setTrainActivity(StopMarker.TrainActivity trainActivity) {
        StopMarker.TrainActivity oldTrainActivity = this.trainActivity;
        this.trainActivity = trainActivity;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_ACTIVITY, oldTrainActivity, trainActivity, this::setTrainActivity);
    }

    public static final String PROP_TRAIN_LENGTH = "trainLength";
    /**
     * Maximum train length accepted; null means no limit.
     */
    private Double trainLength;

    public Double getTrainLength() {
        return trainLength;
    }

    public void setTrainLength(Double trainLength) {
        Double oldTrainLength = this.trainLength;
        this.trainLength = trainLength;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_LENGTH, oldTrainLength, trainLength, this::setTrainLength);
    }

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    private String trainExpression;
    /**
     * Transient, so it is not stored and is rebuilt from trainExpression on first use after
     * loading.
     */
    private transient Predicate<MacroTrain> cachedTrainPredicate;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // Parsing runs before any field changes, so an exception from the parser leaves the
        // previous expression and listeners untouched.
        if (!Strings.isNullOrEmpty(trainExpression)) {
            this.cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache makes the next getTrainPredicate call parse the new text, including
        // the case where the new text is empty.
        this.cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrain> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            // A null or empty expression yields a predicate that accepts every train, so an unset
            // filter never excludes anything.
            cachedTrainPredicate = Strings.isNullOrEmpty(trainExpression) ? Predicates.alwaysTrue() : MacroTrainPredicateVisitor.parseTrainPredicate(this.trainExpression);
        }
        return cachedTrainPredicate;
    }

    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        if (!Strings.isNullOrEmpty(entryExpression)) {
            // The parse result is discarded; the call only checks the text, and the predicate is
            // built later in getEntryPredicate.
            MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            // Same lazy rule as the train predicate: empty or null text accepts every path entry.
            cachedEntryPredicate = Strings.isNullOrEmpty(entryExpression) ? Predicates.alwaysTrue() : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(this.entryExpression);
        }
        return cachedEntryPredicate;
    }

    public boolean isAvailableForTrainsetLength(final double trainsetLength) {
        // With a limit of 120.0, a 100.0 trainset passes, an exactly 120.0 one also passes, and a
        // 130.0 one is rejected.
        return (this.trainLength == null) || this.trainLength >= trainsetLength;
    }

    public boolean isAvailableForTurnback() {
        // Null, BOTH or TURNBACK allow turning back; only STOP forbids it.
        return (this.trainActivity == null) || (this.trainActivity == StopMarker.TrainActivity.BOTH) || (this.trainActivity == StopMarker.TrainActivity.TURNBACK);
    }

    public boolean isAvailableForStop() {
        return (this.trainActivity == null) || (this.trainActivity == StopMarker.TrainActivity.BOTH) || (this.trainActivity == StopMarker.TrainActivity.STOP);
    }

    /**
     * Builds the predicate on the first call, so a badly formed stored expression surfaces here
     * rather than at load time.
     */
    public boolean isAvailableForTrain(final MacroTrain macroTrain) {
        return getTrainPredicate().test(macroTrain);
    }

    public boolean isAvailableForPathEntry(final MacroTrainPathEntry pathEntry) {
        return getEntryPredicate().test(pathEntry);
    }

    @Override
    public Object readResolve() {
        super.readResolve();
        // Objects read from storage without an activity get BOTH, matching what the constructors
        // set.
        if (trainActivity == null) {
            trainActivity = StopMarker.TrainActivity.BOTH;
        }
        return this;
    }
}
