/*
 * Models a timetable train whose number, path, performances and classification fields are final.
 * Each with*, clone and offset call therefore builds a new instance through the copy constructors,
 * which bind the given path and performances to the new train through setOwner. A train belongs to
 * at most one non-empty Timetable, set through setOwner. That owner answers the queries for
 * connections, dispatching rules, neighbouring trains and the timetable period. Connections are
 * also exposed as graph relationships, so generic depth-first traversals can walk chains of
 * connected trains, and createCourses turns the train into dated courses by testing candidate days
 * against the timetable period.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Evaluators;
import com.cyrilia.trilogy.common.traversal.Node;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.performances.PerformancesModel;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.timetable.EmptyTimetable;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.awt.Color;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.netbeans.api.annotations.common.NonNull;
import org.openide.util.Lookup;

public class MacroTrain
        implements Train, ValidableTrait,
        Node<MacroTrain, ConnectingTrains>, Comparable<MacroTrain>, Lookup.Provider {

    public static final String MIME_TYPE = "text/train+xml";
    /**
     * The primary train MIME type comes first, followed by two further accepted types.
     */
    public static final String[] MIME_TYPES = new String[]{
        MIME_TYPE, "text/dispatchinghints+xml", "text/operatingperiod+xml"};
    public static final Color DEFAULT_COLOR = Color.black;

    protected final String trainNumber;
    protected final MacroTrainPath trainPath;
    protected final Performances performances;
    protected final TrainCategory category;
    protected final TrainCollection collection;
    protected final TrainOperator operator;
    protected final TrainBundle bundle;
    protected final TrainGroup group;
    protected final Color color;
    protected String comment;

    /**
     * Transient, so it is null right after deserialization until readResolve puts EmptyTimetable
     * back; EmptyTimetable is what marks a train as not yet attached.
     */
    private transient Timetable owner;
    private transient Lookup lookup;

    /**
     * Lazily built set of this train's connection edges, filled on the first getRelationships
     * call; transient, so it is rebuilt after deserialization.
     */
    private transient Iterable<ConnectingTrains> connectingTrains;

    //Constructors
    public MacroTrain(String trainNumber) {
        // A null number is rejected at once because equals and hashCode depend on it.
        this.trainNumber = Objects.requireNonNull(trainNumber);
        this.performances = new PerformancesModel();
        this.trainPath = new MacroTrainPath();
        // Every constructor path repeats this binding, so the path always points back to the train
        // that holds it.
        this.trainPath.setOwner(this);
        this.category = TrainCategory.getDefault();
        this.collection = TrainCollection.getDefault();
        this.operator = TrainOperator.getDefault();
        this.bundle = TrainBundle.getDefault();
        this.group = TrainGroup.getDefault();
        this.color = MacroTrain.DEFAULT_COLOR;
        this.lookup = Lookup.EMPTY;
        this.owner = EmptyTimetable.INSTANCE;
    }

    public MacroTrain(String trainNumber,
            TrainCategory category, TrainCollection collection,
            TrainOperator operator, TrainBundle bundle, TrainGroup group) {

        this.trainNumber = Objects.requireNonNull(trainNumber);
        this.performances = new PerformancesModel();
        this.trainPath = new MacroTrainPath();
        this.trainPath.setOwner(this);
        this.performances.setOwner(this);
        this.category = category;
        this.collection = collection;
        this.operator = operator;
        this.bundle = bundle;
        this.group = group;
        this.color = MacroTrain.DEFAULT_COLOR;
        this.lookup = Lookup.EMPTY;
        this.owner = EmptyTimetable.INSTANCE;
    }

    public MacroTrain(String trainNumber, MacroTrainPath trainPath) {
        this(trainNumber, trainPath, new PerformancesModel());
    }

    public MacroTrain(String trainNumber, MacroTrainPath trainPath,
            Performances performances) {

        // Takes over the given path and performances and rebinds their owner to this train; a path
        // still used by another train would be taken from it, so helpers that keep a part clone it
        // first.
        this.trainNumber = Objects.requireNonNull(trainNumber);
        this.performances = Objects.requireNonNull(performances);
        this.trainPath = Objects.requireNonNull(trainPath);
        this.trainPath.setOwner(this);
        this.performances.setOwner(this);
        this.category = TrainCategory.getDefault();
        this.collection = TrainCollection.getDefault();
        this.operator = TrainOperator.getDefault();
        this.bundle = TrainBundle.getDefault();
        this.group = TrainGroup.getDefault();
        this.color = MacroTrain.DEFAULT_COLOR;
        this.lookup = Lookup.EMPTY;
        this.owner = EmptyTimetable.INSTANCE;
    }

    public MacroTrain(MacroTrain copyFrom,
            String trainNumber, MacroTrainPath trainPath,
            Performances performances) {

        // Classification, color, comment and lookup come from copyFrom, but the copy always starts
        // unattached, so it can join a timetable without tripping the check in setOwner.
        this.trainNumber = Objects.requireNonNull(trainNumber);
        this.performances = Objects.requireNonNull(performances);
        this.trainPath = Objects.requireNonNull(trainPath);
        this.comment = copyFrom.comment;
        this.category = copyFrom.category;
        this.collection = copyFrom.collection;
        this.operator = copyFrom.operator;
        this.bundle = copyFrom.bundle;
        this.group = copyFrom.group;
        this.color = copyFrom.color;
        this.lookup = copyFrom.lookup;
        this.trainPath.setOwner(this);
        this.performances.setOwner(this);
        this.owner = EmptyTimetable.INSTANCE;
    }

    public MacroTrain(MacroTrain copyFrom,
            String trainNumber, MacroTrainPath trainPath,
            Performances performances,
            TrainBundle bundle, Color color, TrainCategory category, TrainCollection collection) {

        // Operator and group still come from copyFrom; only bundle, color, category and collection
        // are overridden.
        this.trainNumber = Objects.requireNonNull(trainNumber);
        this.performances = Objects.requireNonNull(performances);
        this.trainPath = Objects.requireNonNull(trainPath);
        this.comment = copyFrom.comment;
        this.operator = copyFrom.operator;
        this.group = copyFrom.group;
        this.bundle = bundle;
        this.category = category;
        this.collection = collection;
        this.color = color;
        this.lookup = copyFrom.lookup;
        this.trainPath.setOwner(this);
        this.performances.setOwner(this);
        this.owner = EmptyTimetable.INSTANCE;
    }

    public MacroTrain(MacroTrain copyFrom, MacroTrainPath trainPath) {
        // Performances are cloned so the two trains do not share an instance whose owner would be
        // rebound.
        this(copyFrom, copyFrom.trainNumber, trainPath, copyFrom.performances.clonePerformances());
    }

    public MacroTrain(MacroTrain copyFrom, String trainNumber) {
        this(copyFrom, trainNumber, copyFrom.trainPath.clonePath(), copyFrom.performances.clonePerformances());
    }

    public MacroTrain(MacroTrain copyFrom, Performances performances) {
        this(copyFrom, copyFrom.trainNumber, copyFrom.trainPath.clonePath(), performances);
    }

    public MacroTrain(MacroTrain copyFrom, String trainNumber, MacroTrainPath trainPath) {
        this(copyFrom, trainNumber, trainPath, copyFrom.performances.clonePerformances());
    }

    public MacroTrain(MacroTrain copyFrom, MacroTrainPath trainPath, Performances performances) {
        this(copyFrom, copyFrom.trainNumber, trainPath, performances);
    }

    public MacroTrain(MacroTrain copyFrom, String trainNumber, Performances performances) {
        this(copyFrom, trainNumber, copyFrom.trainPath.clonePath(), performances);
    }

    private MacroTrain(MacroTrain copyFrom, TrainBundle bundle) {
        // The private single-field constructors back the with* methods; each clones the path and
        // performances, then overrides exactly one field.
        this(copyFrom, copyFrom.trainNumber, copyFrom.trainPath.clonePath(), copyFrom.performances.clonePerformances(),
                bundle, copyFrom.color, copyFrom.category, copyFrom.collection);
    }

    private MacroTrain(MacroTrain copyFrom, Color color) {
        this(copyFrom, copyFrom.trainNumber, copyFrom.trainPath.clonePath(), copyFrom.performances.clonePerformances(),
                copyFrom.bundle, color, copyFrom.category, copyFrom.collection);
    }

    private MacroTrain(MacroTrain copyFrom, TrainCategory category) {
        this(copyFrom, copyFrom.trainNumber, copyFrom.trainPath.clonePath(), copyFrom.performances.clonePerformances(),
                copyFrom.bundle, copyFrom.color, category, copyFrom.collection);
    }

    private MacroTrain(MacroTrain copyFrom, TrainCollection collection) {
        this(copyFrom, copyFrom.trainNumber, copyFrom.trainPath.clonePath(), copyFrom.performances.clonePerformances(),
                copyFrom.bundle, copyFrom.color, copyFrom.category, collection);
    }

    /*
    clone* e with*/
    public MacroTrain cloneTrain() {
        // The clone has the same number, so it equals this train while being a separate,
        // unattached instance.
        return withPath(trainPath.clonePath());
    }

    public MacroTrain ensureNew() {
        // A train already placed in a real timetable is cloned, giving the caller an unattached
        // copy that setOwner will accept; an unattached train is returned as it is.
        if (owner != null && owner != EmptyTimetable.INSTANCE) {
            return cloneTrain();
        } else {
            return this;
        }
    }

    public MacroTrain withTrainNumber(String trainNumber) {
        return new MacroTrain(this, trainNumber);
    }

    public MacroTrain withTrainBundle(TrainBundle bundle) {
        return new MacroTrain(this, bundle);
    }

    public MacroTrain withColor(Color color) {
        return new MacroTrain(this, color);
    }

    public MacroTrain withTrainCategory(TrainCategory category) {
        return new MacroTrain(this, category);
    }

    public MacroTrain withTrainCollection(TrainCollection collection) {
        return new MacroTrain(this, collection);
    }

    public MacroTrain withPath(MacroTrainPath path) {
        return new MacroTrain(this, path);
    }

    public MacroTrain withPerformances(Performances performances) {
        // The path is cloned because the constructor rebinds the path's owner, and reusing
        // trainPath would take it away from this train.
        return new MacroTrain(this, trainPath.clonePath(), performances);
    }

    public MacroTrain offset(int offsetSeconds) {
        // The offset is in seconds and is applied to the path; everything else is copied as in
        // withPath.
        return new MacroTrain(this, trainPath.offset(offsetSeconds));
    }

    public MacroTrain withPathAndPerformances(MacroTrainPath path, Performances performances) {
        return new MacroTrain(this, path, performances);
    }

    public MacroTrain transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
        // The path applies the function to its entries, and the result becomes the new train's
        // path.
        return this.withPath(this.getTrainPath().transform(f));
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public int getDayIndex() {
        // Always 0 here, whatever the entries' times are; the per-entry day indexes come from
        // getFirstEntryDayIndex and getLastEntryDayIndex.
        return 0;
    }

    public Color getColor() {
        // The color can be null when withColor was given null, so black is used instead.
        return color != null ? color : MacroTrain.DEFAULT_COLOR;
    }

    public boolean isPassengerTrain() {
        // The category must be both passenger and revenue; a passenger category that is not
        // revenue yields false.
        return category.isPassenger() && category.isRevenue();
    }

    public MacroTrainPathEntry getOriginEntry() {
        return getTrainPath().getFirstEntry();
    }

    public MacroTrainPathEntry getDestinationEntry() {
        return getTrainPath().getLastEntry();
    }

    public final Trainset getTrainset() {
        // Reads the first entry only, so trainset changes further along the path are not
        // reflected; getUniqueTrainset checks the whole path.
        return getTrainPath().getFirstEntry().getTrainset();
    }

    public final String getTrainsetName() {
        return getTrainPath().getFirstEntry().getTrainsetName();
    }

    public final double getTrainsetLength() {
        return getTrainset().getLength();
    }

    public Trainset getUniqueTrainset() {
        // Starts from the first entry's outbound trainset and compares the others by reference.
        // Entries with no outbound trainset are skipped, so A, null, A gives A, while A, B gives
        // null.
        Trainset trainset = trainPath.getFirstEntry().getOutboundTrainset();
        for (MacroTrainPathEntry entry : trainPath.getEntries()) {
            // Returns at the first mismatch; the rest of the path is not inspected.
            if (entry.getOutboundTrainset() != null && trainset != entry.getOutboundTrainset()) {
                return null;
            }
        }
        return trainset;
    }

    public Double getUniqueTrainsetLength() {
        // Null means the path changes trainset; see getUniqueTrainset.
        Trainset uniqueTrainset = getUniqueTrainset();
        if (uniqueTrainset != null) {
            return uniqueTrainset.getLength();
        } else {
            return null;
        }
    }

    public final Set<Trainset> getAllTrainsets() {
        // Entries with no trainset are dropped and duplicates merge, so the result is an unordered
        // set.
        return getTrainPath().getEntries().stream()
                .map(MacroTrainPathEntry::getTrainset)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    public final Set<String> getAllServiceCodes() {
        return getTrainPath().getEntries().stream()
                .map(MacroTrainPathEntry::getServiceCode)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    public final String getServiceCode() {
        return getTrainPath().getFirstEntry().getServiceCode();
    }

    @NonNull
    public final Performances getPerformances() {
        return performances;
    }

    public final MacroTrainPath getTrainPath() {
        return trainPath;
    }

    public final MacroTrainPath getOriginalTrainPath() {
        // The departure and arrival getters below read the original path, while
        // getEffectiveDepartureTime reads the current path, which may differ after
        // transformations.
        return trainPath.getOriginalTrainPath();
    }

    public final MacroStation getDepartureStation() {
        return getOriginalTrainPath().getDepartureStation();
    }

    public final MacroStationTrack getDepartureTrack() {
        return getOriginalTrainPath().getDepartureTrack();
    }

    public final Integer getDepartureTime() {
        return getOriginalTrainPath().getDepartureTime();
    }

    public final MacroStation getArrivalStation() {
        return getOriginalTrainPath().getArrivalStation();
    }

    public final MacroStationTrack getArrivalTrack() {
        return getOriginalTrainPath().getArrivalTrack();
    }

    public final Integer getArrivalTime() {
        return getOriginalTrainPath().getArrivalTime();
    }

    public final Integer getRunningTime() {
        return getOriginalTrainPath().getRunningTime();
    }

    public int getFirstEntryDayIndex() {
        MacroTrainPathEntry firstEntry = getTrainPath().getFirstEntry();
        // An undefined departure counts as day 0.
        if (firstEntry.isDepartureTimeUndefined()) {
            return 0;
        }
        // Seconds are divided by the 86400 seconds in a day; for example a departure of 90000
        // gives day index 1, and 3600 gives 0.
        return firstEntry.getDepartureTime() / 86400;
    }

    public int getLastEntryDayIndex() {
        MacroTrainPathEntry lastEntry = getTrainPath().getLastEntry();
        // An undefined arrival counts as day 0.
        if (lastEntry.isArrivalTimeUndefined()) {
            return 0;
        }
        return lastEntry.getArrivalTime() / 86400;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {

        // Trainsets are checked before the path, and the method returns at the first failure, so
        // later items add nothing to validationResults.
        for (Trainset trainset : getAllTrainsets()) {
            if (!trainset.validate(validationResults)) {
                return false;
            }
        }
        if (!trainPath.validate(validationResults)) {
            return false;
        }
        return true;
    }

    public String getCategoryName() {
        // The *Name getters return null for a missing field, whereas the object getters fall back
        // to the default instance.
        return category != null ? category.getName() : null;
    }

    @NonNull
    public TrainCategory getCategory() {
        return category != null ? category : TrainCategory.getDefault();
    }

    public String getCollectionName() {
        return collection != null ? collection.getName() : null;
    }

    @NonNull
    public TrainCollection getCollection() {
        return collection != null ? collection : TrainCollection.getDefault();
    }

    public String getOperatorName() {
        return operator != null ? operator.getName() : null;
    }

    @NonNull
    public TrainOperator getOperator() {
        return operator != null ? operator : TrainOperator.getDefault();
    }

    @NonNull
    public TrainBundle getBundle() {
        return bundle != null ? bundle : TrainBundle.getDefault();
    }

    public String getGroupName() {
        return group != null ? group.getName() : null;
    }

    public TrainGroup getGroup() {
        return group != null ? group : TrainGroup.getDefault();
    }

    public String getComment() {
        return comment;
    }

    @Deprecated
    public String getName() {
        // Delegates to Train.getKey, so the result depends on how that key is built.
        return getKey();
    }

    @Override
    public String toString() {
        return trainNumber;
    }

    @Override
    public final Lookup getLookup() {
        return lookup;
    }

    public final void setLookup(Lookup lookup) {
        this.lookup = lookup;
    }

    // <editor-fold defaultstate="collapsed" desc="Gestione serializzazione">
    public Object readResolve() {
        // Java serialization calls readResolve after reading; the back links from the path and
        // performances are restored here because they must point at this instance.
        this.trainPath.setOwner(this);
        this.performances.setOwner(this);
        // The lookup is transient and is not preserved; a deserialized train always starts with an
        // empty lookup.
        this.lookup = Lookup.EMPTY;
        // The owner is transient and therefore null here, so the train comes back unattached.
        if (this.owner == null) {
            this.owner = EmptyTimetable.INSTANCE;
        }
        return this;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Gestione contesto">
    public void setOwner(Timetable owner) {
        // Setting an owner is allowed while the train is unattached or when the same timetable is
        // set again; any other change throws, including a reset to EmptyTimetable.
        if (this.owner != null && this.owner != owner && this.owner != EmptyTimetable.INSTANCE) {
            throw new IllegalStateException("Owner already set");
        }
        this.owner = owner;
    }

    public Timetable getOwner() {
        return owner;
    }

    public final Timetable getTimetable() {
        // Only a null owner fails this check; an unattached train holds EmptyTimetable and passes,
        // so the calls that follow reach that placeholder.
        Preconditions.checkState(owner != null, "Owner not set");
        return owner;
    }

    public final TimetablePeriod getTimetablePeriod() {
        return getTimetable().getTimetablePeriod();
    }

    public final Set<MacroTrainsConnection> getConnections() {
        // The owner is used without a null check, so this requires readResolve or a constructor to
        // have set it.
        return owner.getConnectionsByTrain(this);
    }

    public final Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        return owner.getDispatchingRulesByTrain(this);
    }

    // </editor-fold>
    public final Optional<MacroTrain> getPrevTrain() {
        // Finds the connection at the first entry and takes the entry that ends there; that
        // entry's train is the predecessor, and the result is empty if there is no connection.
        MacroTrainPathEntry firstEntry = getTrainPath().getFirstEntry();
        return owner.getConnectionByPathEntry(firstEntry)
                .flatMap(it -> it.getPreviousEndingEntry(firstEntry))
                .map(MacroTrainPathEntry::getMacroTrain);
    }

    public final Optional<MacroTrain> getNextTrain() {
        // The connection found at the last entry gives the other train in it as the successor.
        return owner.getConnectionByPathEntry(getTrainPath().getLastEntry())
                .map(c -> c.getOtherTrain(this));
    }

    @Override
    public int hashCode() {
        // Only the train number is hashed, matching equals; clones and copies with the same number
        // therefore collide and compare equal.
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.trainNumber);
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
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // MacroTrain with the same number.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MacroTrain other = (MacroTrain) obj;
        if (!Objects.equals(this.trainNumber, other.trainNumber)) {
            return false;
        }
        return true;
    }

    @Override
    public Object getIdentificator() {
        return trainNumber;
    }

    public boolean isFirstTrainOfSequence() {
        // A train with no incoming connection edge starts a sequence.
        return Iterables.isEmpty(getRelationships(Direction.INCOMING, ConnectingTrains.TYPE));
    }

    public Set<MacroTrain> getNextTrainsInSequence() {
        // A LinkedHashSet removes trains reached by more than one path and keeps the order in
        // which the traversal finds them.
        LinkedHashSet<MacroTrain> nextTrainsInSequence = new LinkedHashSet<>();

        // The walk is depth first over outgoing connection edges only, and the start node is
        // excluded by fromDepth(1).
        Traverser<MacroTrain, ConnectingTrains> traverser
                = Traversal.traversal(MacroTrain.class, ConnectingTrains.class)
                        .depthFirst()
                        .evaluator(Evaluators.fromDepth(1))
                        .relationships(ConnectingTrains.TYPE, Direction.OUTGOING)
                        .evaluator(new Evaluator<MacroTrain, ConnectingTrains>() {
                            @Override
                            public Evaluation evaluate(Path<MacroTrain, ConnectingTrains> path) {
                                // A path is kept only when its end train has no outgoing edge; the
                                // walk is pruned there, while paths through intermediate trains
                                // are not emitted but keep extending.
                                if (Iterables.isEmpty(path.endNode().getRelationships(Direction.OUTGOING, ConnectingTrains.TYPE))) {
                                    return Evaluation.INCLUDE_AND_PRUNE;
                                } else {
                                    return Evaluation.EXCLUDE_AND_CONTINUE;
                                }
                            }
                        })
                        .traverse(this);

        for (Path<MacroTrain, ConnectingTrains> path : traverser) {
            // Every edge on a kept path adds its end train, so intermediate trains are collected
            // as well as the terminal one; for A to B to C starting at A the result is B, C.
            for (ConnectingTrains relationship : path.relationships()) {
                nextTrainsInSequence.add(relationship.getEndNode());
            }
        }

        return nextTrainsInSequence;
    }

    // Implementazione del tipo Node
    @Override
    public final Iterable<ConnectingTrains> getRelationships() {
        // Built on the first call from the owner's connections at that moment and returned from
        // the cache afterwards.
        if (connectingTrains == null) {
            Set<ConnectingTrains> connectingTrainsTemp = new HashSet<>();

            for (MacroTrainsConnection macroTrainsConnection
                    : owner.getConnectionsByTrain(this)) {

                // The entry of this train that takes part in the connection is used against each
                // of the other trains' entries.
                MacroTrainPathEntry thisTrainEntry = macroTrainsConnection.getEntry(this);

                for (MacroTrainPathEntry otherTrainEntry : macroTrainsConnection.getOtherEntries(this)) {
                    // The edge is always created with the arriving entry first and the originating
                    // entry second, whichever of the two trains this one is.
                    if (thisTrainEntry.isArrival() && otherTrainEntry.isOrigin()) {
                        connectingTrainsTemp.add(new ConnectingTrains(thisTrainEntry, otherTrainEntry));
                    }

                    // Here this train originates, so the other train's arriving entry comes first;
                    // this gives the same edge from the other side, and the HashSet merges
                    // duplicates.
                    if (thisTrainEntry.isOrigin() && otherTrainEntry.isArrival()) {
                        connectingTrainsTemp.add(new ConnectingTrains(otherTrainEntry, thisTrainEntry));
                    }
                }
            }
            connectingTrains = connectingTrainsTemp;
        }
        return connectingTrains;
    }

    public final Set<MacroStation> getVisitedStations() {
        return trainPath.getVisitedStations();
    }

    public final Collection<MacroTrainCourse> createCourses(LocalDate referenceDate) {
        // A single day serves as the range and as the reference date.
        return createCourses(referenceDate, referenceDate, referenceDate);
    }

    public Collection<MacroTrainCourse> createCourses(LocalDate fromDay, LocalDate toDay,
            LocalDate referenceDate) {

        // fromDay must not be after toDay; equal days form a one-day range.
        Preconditions.checkArgument(fromDay.isBefore(toDay) || fromDay.isEqual(toDay),
                "Invalid date interval");

        // The first candidate is pulled back by the last entry's day index so that a run started
        // earlier can still reach fromDay; for example, with fromDay 10 March and arrival day
        // index 1, the first candidate is 9 March. It is then clamped to the period start.
        LocalDate firstCandidateDate = fromDay.minusDays(getLastEntryDayIndex());
        if (firstCandidateDate.isBefore(this.getTimetablePeriod().getStartDate())) {
            firstCandidateDate = this.getTimetablePeriod().getStartDate();
        }

        // The last candidate is pulled back by the first entry's day index; a last candidate
        // before the period start means no course can fall inside the period.
        LocalDate lastCandidateDate = toDay.minusDays(getFirstEntryDayIndex());
        if (lastCandidateDate.isBefore(this.getTimetablePeriod().getStartDate())) {
            return new ArrayList<>();
        }

        // The count is inclusive of both ends, so 9 to 10 March gives 2; it is used only as the
        // list's initial capacity.
        int usefulDaysCount = (int) firstCandidateDate.until(lastCandidateDate, ChronoUnit.DAYS) + 1;

        Collection<MacroTrainCourse> singleDayTrains = new ArrayList<>(usefulDaysCount);

        // Each candidate day is tested individually against the period, and only scheduled days
        // produce a course.
        for (LocalDate scheduleDate = firstCandidateDate; !scheduleDate.isAfter(lastCandidateDate); scheduleDate = scheduleDate.plusDays(1)) {
            if (isScheduledOn(scheduleDate)) {
                singleDayTrains.add(createCourse(scheduleDate, referenceDate));
            }
        }
        return singleDayTrains;
    }

    protected MacroTrainCourse createCourse(LocalDate scheduleDate, LocalDate referenceDate) {
        // Subclasses can override this to return their own course type.
        return new MacroTrainCourse(this, scheduleDate, referenceDate);
    }

    public boolean isScheduledOn(LocalDate localDate) {
        // A date counts as scheduled only when the timetable period contains it; this needs an
        // owner that passes getTimetable.
        return getTimetablePeriod().isInsidePeriod(localDate);
    }

    @Override
    public int compareTo(MacroTrain o) {
        return MacroTrain.COMPARATOR.compare(this, o);
    }

    /**
     * Trains sort by current departure time, with a null time first, and ties are broken by Train
     * key.
     */
    public static final Comparator<MacroTrain> COMPARATOR
            = Comparator.comparing(MacroTrain::getEffectiveDepartureTime,
                    Comparator.nullsFirst(Comparator.naturalOrder()))
                    .thenComparing(Train::getKey);

    public Integer getEffectiveDepartureTime() {
        return getTrainPath().getDepartureTime();
    }

    public Integer getEffectiveSpawnTime() {
        // The spawn time is taken from the first entry.
        return getTrainPath().getFirstEntry().getSpawnTime();
    }

    public StoppingPattern getStoppingPattern() {
        return new StoppingPattern(this);
    }
}
