/*
 * Compresses the timetable of a line section by solving a linear program over train entry times
 * and stop durations, so that consecutive trains on each Tds of the section keep their required
 * headway. compress() calls initializeModel, computeHeadwayBlocks, buildAndSolveMilpModel and
 * computeResults in that order, and each step relies on the fields the previous one filled: the
 * view and base train, then headBlockGraph, then milpModel with entryExpressions and
 * stopVariables. initializeModel removes excluded trains and trains outside the compression
 * window, picks the earliest-entering train as base, and adds a shifted red copy of it as a bound
 * train. The objective is the bound train's entry expression, and the reported headway is the
 * solved gap between the bound train's and the base train's section entry. HeadwayBlock turns each
 * run of paired movements into one inequality built from the shared milpModel, entryExpressions
 * and stopVariables.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.MicroAggrModelException;
import com.cyrilia.microaggr.model.ModelTdsMovement;
import com.cyrilia.microaggr.model.ModelTdsView;
import com.cyrilia.microaggr.model.Route;
import com.cyrilia.microaggr.model.RouteInstance;
import com.cyrilia.microaggr.model.Tds;
import com.cyrilia.microaggr.model.Train;
import com.cyrilia.microaggr.tdsViewSnapshot.SnapshotTdsView;
import com.cyrilia.milp.LinExpr;
import com.cyrilia.milp.ModelWrapper;
import com.cyrilia.milp.Sense;
import com.cyrilia.milp.Var;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds the state of one compression run; an instance is used once, through compress(), and its
 * fields stay null until the step that sets them has run.
 */
class CompressionStage {

    /**
     * Mutated in place: trains are removed, the bound train is added, and base times and stop
     * times are overwritten with the solution.
     */
    final MAModel localWorkingModel;
    /**
     * Only read by filterValidTrains, to decide which trains of the working model stay.
     */
    private final MAModel plannedModel;
    private final LineSection lineSection;
    final UIC406Configuration config;
    private final Set<String> trainIdsToExclude;
    /**
     * Built only after the bound train has been added, so its movements take part in blocking;
     * stays null when no base train is found.
     */
    private ModelTdsView view = null;

    /**
     * Train with the earliest in-section occupation start in the working model; stays null when no
     * train enters the section, which makes the stage empty.
     */
    private String baseTrainId = null;
    private String comprBoundTrainId = null;
    private static final String COMPR_BOUND_PREFIX = "CBT_";
    private static final Color COMPR_BOUND_COLOR = Color.RED;
    private boolean empty = false;

    /**
     * Keyed by the id of every train in the view, including trains without blocks; each list holds
     * the blocks in which that train is the earlier train, in the order of its movements.
     */
    private Map<String, LinkedList<HeadwayBlock>> headBlockGraph = null;
    ModelWrapper milpModel = null;
    /**
     * Only stops listed by some block get a variable; every other stop enters expressions as a
     * constant through getStopAsExpr.
     */
    private Map<RouteInstance.TimingPointInstance, Var> stopVariables = null;
    /**
     * For the base train this is a constant; for every other train it is one continuous entry
     * variable.
     */
    Map<String, LinExpr> entryExpressions = null;
    /**
     * Incremented for each new HeadwayBlock and used only to make constraint names distinct.
     */
    int headwayBlockIdCounter = 1;

    private static final int MAX_STOP_TIME = 300000;
    /**
     * Extra offset added to the bound train's shift, on top of the distance from the first entry
     * time to the compression end.
     */
    private static final int DELTA_BOUND = 21600;
    private LineSectionResults results = null;

    
    public CompressionStage(MAModel model, MAModel plannedModel, LineSection lineSection, 
            UIC406Configuration configuration, Set<String> trainIds) {
        this.localWorkingModel = model;
        this.plannedModel = plannedModel;
        this.lineSection = lineSection;
        this.config = configuration;
        this.trainIdsToExclude = trainIds;
    }

    /**
     * Copies the keys, so it includes the bound train id; it can only be used after
     * computeHeadwayBlocks, because headBlockGraph is null before that.
     */
    Set<String> getVisitedTrains() {
        return new HashSet<>(headBlockGraph.keySet());
    }

    /**
     * For an empty stage no MILP is built and results come from LineSectionResults.empty; an
     * unfeasible model leaves unfeasible results and throws before computeResults runs.
     */
    void compress() throws MicroAggrModelException {
        initializeModel();
        if (empty) {
            results = LineSectionResults.empty(config, lineSection);
        } else {
            computeHeadwayBlocks();
            buildAndSolveMilpModel();
            computeResults();
        }
    }

    private void initializeModel() {
        // Exclusion runs before filtering and before the base train is picked, so an excluded
        // train can never become the base.
        localWorkingModel.removeTrainsWithIds(trainIdsToExclude);
        filterValidTrains();

        // For each train the scan stops at the first movement, in list order, that lies in the
        // section and starts before the best time so far; that movement sets firstTime and its
        // train becomes the base.
        Map<String, List<ModelTdsMovement>> trainsView = ModelTdsView.fromModel(localWorkingModel).getTrainsView();
        int firstTime = Integer.MAX_VALUE;
        for (String trainId : trainsView.keySet()) {
            for (ModelTdsMovement mv : trainsView.get(trainId)) {
                if (lineSection.getTdss().contains(mv.getTds()) && mv.getOccupationStart() < firstTime) {
                    firstTime = mv.getOccupationStart();
                    baseTrainId = trainId;
                    break;
                }
            }
        }

        // When no movement lies in the section, view and the bound train are never created.
        if (Objects.isNull(baseTrainId)) {
            empty = true;
            return;
        }

        // copy of the base train shifted beyond the compression end; its entry time is the objective
        comprBoundTrainId = COMPR_BOUND_PREFIX + baseTrainId;
        // Shift amount example: compression end 7200, firstTime 3600, plus 21600 gives 7200 − 3600
        // + 21600 = 25200.
        localWorkingModel.copyTrainWithId(baseTrainId, comprBoundTrainId).withColor(COMPR_BOUND_COLOR)
                .shift(config.getCompressionEnd() - firstTime + DELTA_BOUND);
        
        Train comprBoundTrain = localWorkingModel.getTrains().get(comprBoundTrainId);
        for (RouteInstance.TimingPointInstance stop : comprBoundTrain.getTimingPoints()) {
            if (!stop.isStop()) {
                continue;
            }
        }

        // Rebuilt so the new bound train is included; empty stays true when every Tds of the view
        // has no movements.
        view = ModelTdsView.fromModel(localWorkingModel);
        empty = view.getTdsView().values().stream().allMatch(Set::isEmpty);
    }

    boolean isEmpty() {
        return empty;
    }

    public LineSectionResults getResults() {
        return results;
    }

    /**
     * Keeps a train only if some planned movement on a section Tds starts inside
     * [compressionStart, compressionEnd], ends included; with a window of 3600 to 7200, a start of
     * 7200 keeps the train and 7201 does not. Trains in the working model that do not appear in
     * the planned view are left alone.
     */
    private void filterValidTrains() {
        Map<String, List<ModelTdsMovement>> trainsView = ModelTdsView.fromModel(plannedModel).getTrainsView();
        Set<String> toRemove = new HashSet<>();
        for (String trainId : trainsView.keySet()) {
            boolean trainToRemove = true;
            for (ModelTdsMovement mv : trainsView.get(trainId)) {
                if (lineSection.getTdss().contains(mv.getTds())
                        && config.getCompressionStart() <= mv.getOccupationStart()
                        && mv.getOccupationStart() <= config.getCompressionEnd()) {

                    trainToRemove = false;
                    break;
                }
            }

            if (trainToRemove) {
                toRemove.add(trainId);
            }
        }

        toRemove.forEach(trainId -> {
            Train train = localWorkingModel.getTrains().remove(trainId);
        });
    }

    /**
     * Pairs each in-section movement with the movement ranked right after it in that Tds's set,
     * and either extends the train's last block with the pair or starts a new block through
     * addMovements.
     */
    private Map<String, LinkedList<HeadwayBlock>> computeHeadwayBlocks()
            throws MicroAggrModelException {
        headBlockGraph = new HashMap<>();

        for (Entry<String, List<ModelTdsMovement>> entry : view.getTrainsView().entrySet()) {
            String trainId = entry.getKey();
            headBlockGraph.put(trainId, new LinkedList<>());

            for (ModelTdsMovement mv : entry.getValue()) {
                Tds tds = mv.getTds();
                if (lineSection.getTdss().contains(tds)) {
                    // A null result means mv is the last movement on this Tds, so no pair and no
                    // block are formed for it.
                    ModelTdsMovement nextMvt = view.getTdsView().get(tds).higher(mv);
                    if (Objects.nonNull(nextMvt)) {

                        if (headBlockGraph.get(trainId).isEmpty()) {
                            headBlockGraph.get(trainId).add(new HeadwayBlock(mv, nextMvt));
                        } else {
                            HeadwayBlock last = headBlockGraph.get(trainId).getLast();
                            last.addMovements(mv, nextMvt).ifPresent(
                                    block -> headBlockGraph.get(trainId).add(block));
                        }
                    }
                } else {
                    // A movement outside the section locks the train's last block, so any later
                    // in-section pair starts a new block rather than being merged across the gap.
                    if (!headBlockGraph.get(trainId).isEmpty()) {
                        headBlockGraph.get(trainId).getLast().lock();
                    }
                }
            }
        }
        return headBlockGraph;
    }

    /**
     * Sums run times and current stop times of the Tds instances before the first section Tds;
     * e.g. run times 40 and 60 and one stop of 30 give 130. A train that never reaches the section
     * gets the total of its whole route.
     */
    private int getTravelTimeToLineSection(Train train) {
        int time = 0;
        for (RouteInstance.TdsInstance tds : train.getTdsInstancesAsList()) {
            if (lineSection.getTdss().contains(tds.getTds())) {
                break;
            }

            time += tds.getRunTime();
            time += tds.getTimingPoints().stream().filter(RouteInstance.TimingPointInstance::isStop)
                    .mapToInt(stop -> stop.getLocationTiming().getStopTime()).sum();
        }
        return time;
    }

    /**
     * Symbolic version of getTravelTimeToLineSection: the train's entry expression plus constant
     * run times plus each stop as a variable or constant, so entryExpressions and stopVariables
     * must already be filled.
     */
    private LinExpr getEntryTimeInLineSection(Train train) {
        LinExpr entryTime = milpModel.getNewLinearExpression();
        entryTime.linExprAdd(entryExpressions.get(train.getTrainId()));
        for (RouteInstance.TdsInstance tds : train.getTdsInstancesAsList()) {
            if (lineSection.getTdss().contains(tds.getTds())) {
                break;
            }
            entryTime.constantAdd(tds.getRunTime());
            tds.getTimingPoints().stream().filter(RouteInstance.TimingPointInstance::isStop)
                    .forEach(stop -> entryTime.linExprAdd(getStopAsExpr(stop)));
        }
        return entryTime;
    }

    private void buildAndSolveMilpModel() throws MicroAggrModelException {
        milpModel = ModelWrapper.getModelWrapper("OJALGO");
        stopVariables = new HashMap<>();
        entryExpressions = new HashMap<>();

        // lowerBound places the train's section entry no earlier than the compression start; start
        // 3600 with a travel time of 130 gives 3470.
        for (Train train : localWorkingModel.getTrains().values()) {
            int timeToLineSection = getTravelTimeToLineSection(train);
            int lowerBound = config.getCompressionStart() - timeToLineSection;
            int upperBound;
            // The base train has no entry variable, so all other entries are placed relative to
            // its fixed entry.
            if (train.getTrainId().equals(baseTrainId)) {
                //ALL TIMES ARE RELATIVE TO BASE TRAIN ENTRY IN THE LINE SECTION
                entryExpressions.put(train.getTrainId(),
                        milpModel.getNewLinearExpression().constantAdd(lowerBound));
            } else {
                if (train.getTrainId().equals(comprBoundTrainId)) {
                    // The bound train may only move earlier than the base time it got from the
                    // shift.
                    upperBound = localWorkingModel.getTrains().get(comprBoundTrainId).getBaseTime();
                } else {
                    // With compression end 7200 and travel time 130 the bound is 7200 − 130 + 10 =
                    // 7080.
                    upperBound = config.getCompressionEnd() - timeToLineSection + 10;
                }

                entryExpressions.put(train.getTrainId(),
                        milpModel.getNewLinearExpression().termAdd(1, milpModel.addContVar(lowerBound,
                        upperBound, "ENTRY " + train.getTrainId())));
            }
        }

        // Stop variables are created from block dwell lists before any constraint is built,
        // because getStopAsExpr falls back to a constant for points without a variable.
        for (Entry<String, LinkedList<HeadwayBlock>> entry : headBlockGraph.entrySet()) {
            for (HeadwayBlock b : entry.getValue()) {
                for (Entry<String, List<RouteInstance.TimingPointInstance>> blockStops
                        : b.getAllStopTimingPoints().entrySet()) {

                    String trainId = blockStops.getKey();
                    for (RouteInstance.TimingPointInstance tp : blockStops.getValue()) {
                        int upperBound;
                        // The bound train's stops are pinned to their minimum stop time, since
                        // lower and upper bound are equal.
                        if (trainId.equals(comprBoundTrainId)) {
                            upperBound = tp.getLocationTiming().getMinimumStopTime();
                        } else {

                            upperBound = Math.max(MAX_STOP_TIME, tp.getLocationTiming().getStopTime());
                        }
                        // The hash code separates timing points of the same train at the same
                        // location.
                        String varName = "STOP " + String.join(" ", trainId,
                                tp.getLocationId(), String.valueOf(tp.hashCode()));

                        // putIfAbsent keeps the first variable mapped for a timing point that
                        // several blocks list.
                        stopVariables.putIfAbsent(tp, milpModel.addContVar(
                                tp.getLocationTiming().getMinimumStopTime(), upperBound, varName));
                    }
                }
            }
        }
        // One headway constraint per block, built only after every stop variable exists.
        for (Entry<String, LinkedList<HeadwayBlock>> entry : headBlockGraph.entrySet()) {
            for (HeadwayBlock b : entry.getValue()) {
                b.setHeadwayConstraint();
            }
        }

        // The base train's entry expression is constant, but stops before the section may be
        // variables, so this keeps its computed section entry at or after the compression start.
        Train firstUTrain = localWorkingModel.getTrains().get(baseTrainId);
        milpModel.addConstr(getEntryTimeInLineSection(firstUTrain), Sense.GREATER_EQUAL,
                config.getCompressionStart(), "ENTRY_" + firstUTrain.getTrainId());

        LinExpr compressionExpr = milpModel.getNewLinearExpression();
        compressionExpr.linExprAdd(entryExpressions.get(comprBoundTrainId));
        milpModel.setObjective(compressionExpr, "COMPRESS");
        milpModel.optimize();

        // On failure the results still carry a snapshot of the section's Tds view, and the
        // exception stops compress before computeResults.
        if (!milpModel.isSolved()) {
            SnapshotTdsView resultView = ModelTdsView.fromModel(localWorkingModel)
                    .castToSnapshot()
                    .retainAll(lineSection.getTdss()
                            .stream()
                            .map(Tds::getTdsId)
                            .collect(Collectors.toSet()));
            results = LineSectionResults.unfeasible(config, lineSection, resultView);
            throw new UIC406CompressionException("The Compression LP model is "
                    + "unfeasible, possibly due to conflicts in the input model.");
        }

        // Each evaluated entry expression is cast to int and written back as the train's base
        // time.
        for (String trainId : entryExpressions.keySet()) {
            localWorkingModel
                    .getTrains()
                    .get(trainId)
                    .setBaseTime((int) entryExpressions.get(trainId).eval());
        }

        // Solved stop durations replace the stop times of their timing points in the working
        // model.
        for (Entry<RouteInstance.TimingPointInstance, Var> entry : stopVariables.entrySet()) {
            entry.getKey()
                    .getLocationTiming()
                    .setStopTime((int) entry.getValue().getOptVal());
        }
    }

    /**
     * Returns the stop's variable when it has one, otherwise its current stop time as a constant
     * term.
     */
    final LinExpr getStopAsExpr(RouteInstance.TimingPointInstance track) {
        Var var = stopVariables.get(track);
        LinExpr linExpr = milpModel.getNewLinearExpression();
        if (Objects.nonNull(var)) {
            linExpr.termAdd(1, var);
        } else {
            linExpr.constantAdd(track.getLocationTiming().getStopTime());
        }
        return linExpr;
    }

    private void computeResults() {
        // Both entry expressions are evaluated on the solved model; e.g. a bound entry of 7300 and
        // a base entry of 3600 give a headway of 3700.
        int headway = (int) (getEntryTimeInLineSection(
                localWorkingModel.getTrains().get(comprBoundTrainId)).eval()
                - getEntryTimeInLineSection(
                        localWorkingModel.getTrains().get(baseTrainId)).eval());

        // Records every train in the block graph except the bound train, plus the excluded ids.
        List<String> trainsOnRecord = new ArrayList<>(headBlockGraph.keySet());
        trainsOnRecord.remove(comprBoundTrainId);
        trainsOnRecord.addAll(trainIdsToExclude);
        SnapshotTdsView resultView = ModelTdsView.fromModel(localWorkingModel)
                .castToSnapshot()
                .retainAll(lineSection.getTdss()
                        .stream()
                        .map(Tds::getTdsId)
                        .collect(Collectors.toSet()));
        results = new LineSectionResults(config, lineSection, headway,
                trainsOnRecord, resultView);
    }

    /**
     * Groups paired movements in which the earlier train's occupation of a Tds is followed by the
     * later train's; the pairs share the same two trains and the same dwell lists, and each block
     * becomes one inequality.
     */
    private class HeadwayBlock {

        private final int headwayBlockId;
        /**
         * Stops of the earlier train collected by getDwellTimingsForPrevMovementUE for the block's
         * first pair; later pairs join only if their list is equal.
         */
        private final List<RouteInstance.TimingPointInstance> prevTimingsUE;
        /**
         * Stops of the later train collected by getDwellTimingsForNextMovementUS, compared the
         * same way.
         */
        private final List<RouteInstance.TimingPointInstance> nextTimingsUS;
        /**
         * prevMovements and nextMovements are always added in pairs, so index i in both lists
         * refers to the same Tds pair.
         */
        private final List<ModelTdsMovement> prevMovements;
        private final List<ModelTdsMovement> nextMovements;
        /**
         * Set once the earlier train leaves the section; a locked block accepts no further pairs.
         */
        private boolean locked;

        /**
         * This field and the next four are only set inside setHeadwayConstraint.
         */
        private List<RouteInstance.TimingPointInstance> timingPointsToOSPrev;
        private int runTimeToOSPrev;
        private List<RouteInstance.TimingPointInstance> timingPointsToOSNext;
        private int runTimeToOSNext;
        private int requiredHeadway;

        public HeadwayBlock(ModelTdsMovement prevMvt, ModelTdsMovement nextMvt)
                throws MicroAggrModelException {

            this.timingPointsToOSPrev = null;
            this.timingPointsToOSNext = null;
            // Reads and advances the counter of the enclosing stage.
            this.headwayBlockId = headwayBlockIdCounter++;
            prevMovements = new ArrayList<>();
            nextMovements = new ArrayList<>();

            this.prevMovements.add(prevMvt);
            this.nextMovements.add(nextMvt);
            this.prevTimingsUE = getDwellTimingsForPrevMovementUE(prevMvt);
            this.nextTimingsUS = getDwellTimingsForNextMovementUS(nextMvt);
            this.locked = false;
        }

        void lock() {
            locked = true;
        }

        private boolean isLocked() {
            return locked;
        }

        List<Tds> getTds_p() {
            return prevMovements.stream().map(ModelTdsMovement::getTds)
                    .collect(Collectors.toList());
        }

        List<Tds> getTds_n() {
            return nextMovements.stream().map(ModelTdsMovement::getTds)
                    .collect(Collectors.toList());
        }

        @Override
        public String toString() {
            // Names the two trains and the first and last Tds of the earlier train's movements; it
            // also forms part of the constraint name.
            return getPrevTrainId()
                    + "->"
                    + getNextTrainId()
                    + ": "
                    + getTds_p().get(0).toString()
                    + " - "
                    + getTds_p().get(prevMovements.size() - 1).toString();
        }

        /**
         * Map with one entry per train id, used to create the stop variables of both trains.
         */
        Map<String, List<RouteInstance.TimingPointInstance>> getAllStopTimingPoints() {
            Map<String, List<RouteInstance.TimingPointInstance>> trainsStops = new HashMap<>();
            trainsStops.put(getPrevTrainId(), prevTimingsUE);
            trainsStops.put(getNextTrainId(), nextTimingsUS);
            return trainsStops;
        }

        /**
         * Returns a new block when this one is locked, the trains differ, or either dwell list
         * differs; otherwise adds the pair here and returns empty. The dwell lists are computed
         * before the checks, so they can throw even for a pair that gets a new block.
         */
        Optional<HeadwayBlock> addMovements(ModelTdsMovement prevMvt, ModelTdsMovement nextMvt)
                throws MicroAggrModelException {

            List<RouteInstance.TimingPointInstance> newPrevTimingsUE
                    = getDwellTimingsForPrevMovementUE(prevMvt);
            List<RouteInstance.TimingPointInstance> newNextTimingsUS
                    = getDwellTimingsForNextMovementUS(nextMvt);

            if (isLocked()
                    || !getNextTrainId().equals(nextMvt.getTrainId())
                    || !getPrevTrainId().equals(prevMvt.getTrainId())
                    || !prevTimingsUE.equals(newPrevTimingsUE)
                    || !nextTimingsUS.equals(newNextTimingsUS)) {

                return Optional.of(new HeadwayBlock(prevMvt, nextMvt));
            }
            prevMovements.add(prevMvt);
            nextMovements.add(nextMvt);
            return Optional.empty();
        }

        String getNextTrainId() {
            return nextMovements.get(0).getTrainId();
        }

        String getPrevTrainId() {
            return prevMovements.get(0).getTrainId();
        }

        private List<RouteInstance.TimingPointInstance> getDwellTimingsForPrevMovementUE(
                ModelTdsMovement prevMvt) throws MicroAggrModelException {

            // With fixed dwell times no stops are lists, so no stop variables are created and
            // every stop stays a constant.
            if (config.isFixDwellTimes()) {
                return Collections.EMPTY_LIST;
            }

            Train prevTrain = localWorkingModel.getTrains().get(prevMvt.getTrainId());
            RouteInstance.TdsInstance prevReleasesTds = null;
            List<RouteInstance.TimingPointInstance> dwellTimingPoints = new ArrayList<>();
            int count = 0;
            // Collects stops of every Tds instance from the start of the route; from the
            // movement's index onward it looks for the reference Tds of the movement's releasing,
            // and at the first instance whose clearing Tdss contain it, it adds only the stops
            // affecting that clearance and stops. If no such instance exists, the stops of the
            // whole route are returned.
            for (RouteInstance.TdsInstance tds : prevTrain.getTdsInstancesAsList()) {
                if (count >= prevMvt.getIdx()
                        && tds.getTds().equals(prevMvt.getTdsInstance().getReleasing().getReferenceTds())) {
                    prevReleasesTds = tds;
                }
                if (Objects.nonNull(prevReleasesTds)
                        && tds.getClearingTdss().containsKey(prevReleasesTds.getTds())) {
                    //stop timing point should be between previous position in the loop and here;
                    dwellTimingPoints.addAll(tds.getStopsAffectingTdsClearance(prevReleasesTds.getTds()));
                    break;
                }
                dwellTimingPoints.addAll(tds.getTimingPoints().stream()
                        .filter(RouteInstance.TimingPointInstance::isStop)
                        .collect(Collectors.toList()));
                count++;
            }

            return dwellTimingPoints;
        }

        private List<RouteInstance.TimingPointInstance> getDwellTimingsForNextMovementUS(
                ModelTdsMovement nextMvt) throws MicroAggrModelException {

            if (config.isFixDwellTimes()) {
                return Collections.EMPTY_LIST;
            }

            Train nextTrain = localWorkingModel.getTrains().get(nextMvt.getTrainId());
            List<RouteInstance.TimingPointInstance> dwellTimingPoints = new ArrayList<>();
            // Collects the stops of each Tds instance in route order until one has a reserving
            // route containing the movement's Tds; that instance adds only the stops affecting
            // that route's reserve, and the scan ends.
            for (RouteInstance.TdsInstance tds : nextTrain.getTdsInstancesAsList()) {

                boolean found = false;
                for (Route route : tds.getReservingRoutes().keySet()) {
                    if (route.getTdss().contains(nextMvt.getTds())) {
                        found = true;
                        dwellTimingPoints.addAll(tds.getStopsAffectingRouteReserve(route));
                        break;
                    }
                }
                if (found) {
                    break;
                }

                dwellTimingPoints.addAll(tds.getTimingPoints().stream()
                        .filter(RouteInstance.TimingPointInstance::isStop)
                        .collect(Collectors.toList()));

            }
            return dwellTimingPoints;
        }

        /**
         * The list is never empty, because the constructor always adds one movement, so get() does
         * not fail here.
         */
        private ModelTdsMovement getFirstMovement(Collection<ModelTdsMovement> movements) {
            return movements.stream().sorted(Comparator.comparing(ModelTdsMovement::getOccupationStart))
                    .findFirst().get();
        }

        /**
         * Sums run times and gathers stops of the Tds instances before the index of the earlier
         * train's earliest block movement; an index of 3 covers instances 0, 1 and 2.
         */
        private void computeTimingPointsToOSPrev() {
            this.timingPointsToOSPrev = new ArrayList<>();
            this.runTimeToOSPrev = 0;

            List<RouteInstance.TdsInstance> trackRoute = localWorkingModel
                    .getTrains().get(getPrevTrainId())
                    .getTdsInstancesAsList();

            ModelTdsMovement prefMvt = getFirstMovement(prevMovements);

            for (int i = 0; i < prefMvt.getIdx(); i++) {
                RouteInstance.TdsInstance tds = trackRoute.get(i);
                runTimeToOSPrev += tds.getRunTime();
                this.timingPointsToOSPrev.addAll(tds.getTimingPoints()
                        .stream()
                        .filter(RouteInstance.TimingPointInstance::isStop)
                        .collect(Collectors.toList()));
            }
        }

        private void computeTimingPointsToOSNext() {
            this.timingPointsToOSNext = new ArrayList<>();
            this.runTimeToOSNext = 0;

            List<RouteInstance.TdsInstance> trackRoute = localWorkingModel
                    .getTrains().get(getNextTrainId())
                    .getTdsInstancesAsList();

            ModelTdsMovement nextMvt = getFirstMovement(nextMovements);

            for (int i = 0; i < nextMvt.getIdx(); i++) {
                RouteInstance.TdsInstance tds = trackRoute.get(i);
                runTimeToOSNext += tds.getRunTime();
                this.timingPointsToOSNext.addAll(tds.getTimingPoints()
                        .stream()
                        .filter(RouteInstance.TimingPointInstance::isStop)
                        .collect(Collectors.toList()));
            }
        }

        /**
         * Adds run time and current stop time of each movement met before mvt; a list whose first
         * movement starts after mvt is walked in reverse, so the count always starts from the
         * earliest end.
         */
        private int getTravelTimeToTds(List<ModelTdsMovement> movements, ModelTdsMovement mvt) {
            int time = 0;
            List<ModelTdsMovement> iterMovements;

            if (movements.get(0).getOccupationStart() <= mvt.getOccupationStart()) {
                iterMovements = movements;
            } else {
                iterMovements = new ArrayList<>(movements);
                Collections.reverse(iterMovements);
            }

            for (ModelTdsMovement m : iterMovements) {
                if (m.equals(mvt)) {
                    break;
                }

                time = time
                        + m.getTdsInstance().getRunTime()
                        + m.getTdsInstance().getTimingPoints().stream()
                                .filter(RouteInstance.TimingPointInstance::isStop)
                                .mapToInt(tp -> tp.getLocationTiming().getStopTime())
                                .sum();
            }
            return time;
        }

        private LinExpr getHeadwayExpression() {
            // Starts at the minimum int value and is always replaced, since a block holds at least
            // one pair.
            int minHeadwayTime = Integer.MIN_VALUE;

            // Dwell stops of the earlier train not already on its path to the block are subtracted
            // here as constants and added back below as expressions, so changes in those stop
            // times shift the requirement.
            int prevSpecialStops = prevTimingsUE.stream().filter(st -> !timingPointsToOSPrev.contains(st))
                    .mapToInt(st -> st.getLocationTiming().getStopTime()).sum();
            int nextSpecialStops = timingPointsToOSNext.stream().filter(st -> !nextTimingsUS.contains(st))
                    .mapToInt(st -> st.getLocationTiming().getStopTime()).sum();

            for (int i = 0; i < prevMovements.size(); i++) {

                Tds tds = nextMovements.get(i).getTds();
                // Example: the later train's occupation starts 60 after its utilization start and
                // the earlier train's utilization ends 100 after its occupation start, giving 160
                // before the stop and travel corrections; the largest value over all pairs is
                // kept.
                int minHeadwayForTds = nextMovements.get(i).getOccupationStart()
                        - nextMovements.get(i).getUtilizationStart()
                        + (prevMovements.get(i).getUtilizationEnd() - prevMovements.get(i).getOccupationStart())
                        - prevSpecialStops - nextSpecialStops
                        + getTravelTimeToTds(prevMovements, prevMovements.get(i))
                        - getTravelTimeToTds(nextMovements, nextMovements.get(i));

                if (minHeadwayForTds > minHeadwayTime) {
                    minHeadwayTime = minHeadwayForTds;
                }
            }
            this.requiredHeadway = minHeadwayTime;
            LinExpr linExpr = milpModel.getNewLinearExpression();
            linExpr.constantAdd(minHeadwayTime);

            prevTimingsUE.stream().filter(st -> !timingPointsToOSPrev.contains(st))
                    .forEach(stop -> linExpr.linExprAdd(getStopAsExpr(stop)));

            timingPointsToOSNext.stream().filter(st -> !nextTimingsUS.contains(st))
                    .forEach(stop -> linExpr.linExprAdd(getStopAsExpr(stop)));

            return linExpr;
        }

        /**
         * The two compute calls must run first because getHeadwayExpression reads their stop
         * lists, and requiredHeadway is only set once getHeadwayExpression has run.
         */
        void setHeadwayConstraint() {
            computeTimingPointsToOSPrev();
            computeTimingPointsToOSNext();

            // The earlier train's arrival at its first block movement (entry plus run time plus
            // stops) plus the headway expression must not exceed the later train's arrival at its
            // first block movement.
            LinExpr prevTrainOS = milpModel.getNewLinearExpression();
            prevTrainOS.constantAdd(runTimeToOSPrev);
            prevTrainOS.linExprAdd(entryExpressions.get(getPrevTrainId()));
            timingPointsToOSPrev.forEach(tp -> prevTrainOS.linExprAdd(getStopAsExpr(tp)));

            prevTrainOS.linExprAdd(getHeadwayExpression());

            LinExpr nextTrainOS = milpModel.getNewLinearExpression();
            nextTrainOS.constantAdd(runTimeToOSNext);
            nextTrainOS.linExprAdd(entryExpressions.get(getNextTrainId()));
            timingPointsToOSNext.forEach(tp -> nextTrainOS.linExprAdd(getStopAsExpr(tp)));

            String cnstrName = String.join(" ", "HC", String.valueOf(requiredHeadway),
                    String.valueOf(headwayBlockId), this.toString());
            milpModel.addConstr(prevTrainOS, Sense.LESS_EQUAL, nextTrainOS, cnstrName);
        }
    }
}
