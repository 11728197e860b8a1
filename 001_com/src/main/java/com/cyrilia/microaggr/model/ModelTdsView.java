package com.cyrilia.microaggr.model;

import com.google.common.collect.Sets;
import com.cyrilia.microaggr.importUtils.fromTrenissimo.ImporterFromTrenissimo;
import com.cyrilia.microaggr.model.RouteInstance.TdsInstance;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;
import com.cyrilia.microaggr.tdsViewSnapshot.Conflict;
import com.cyrilia.microaggr.tdsViewSnapshot.SnapshotTdsMovement;
import com.cyrilia.microaggr.tdsViewSnapshot.SnapshotTdsView;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsView;
import com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer.TdsGanttEditorFrame;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represent the TDS view for all the trains.
 * The view of a train is not updated if the train changes, unless update train method is called.
 * A view of a train can be removed by this view without updating de trains view of the corresponding route.
 * No adjustments are done in case of irregularities in the train movements from the leasing to the releasing.
 */
public class ModelTdsView implements TdsView {

    private static final Logger logger = LoggerFactory.getLogger(ModelTdsView.class.getName());

    /*
     * TdsMovements are ordered on each Tds by their natural ordering.
     */
    private final Map<Tds, TreeSet<ModelTdsMovement>> tdsView;

    private HashMap<String, Tds> tdsMap = null;

    private ModelTdsView() {
        this(new HashMap<>());
    }

    private ModelTdsView(Map<Tds, TreeSet<ModelTdsMovement>> tdsView) {
        this.tdsView = tdsView;
    }


    /**
     * Method to compute the TDS view from the trains distributed under an MAModel.
     *
     * @param model The base model.
     * @return The extracted TDS view.
     */
    public static ModelTdsView fromModel(MAModel model) {
        ModelTdsView tdsView = new ModelTdsView();
        try {
            for (Train train : model.getTrains().values()) {
                List<ModelTdsMovement> movements = initViewForTrain(train);
                tdsView.updateTrainMovements(train, movements);
                for (ModelTdsMovement movement : movements) {
                    // Movements are added to the sorted sets only after their times are set, since
                    // TreeSet ordering depends on the movement's natural ordering fixed at
                    // insertion.
                    tdsView.tdsView.putIfAbsent(movement.getTds(), new TreeSet<>());
                    tdsView.tdsView.get(movement.getTds()).add(movement);
                }
            }
        } catch (MicroAggrModelException e) {
            logger.error(e.getMessage());
        }
        return tdsView;
    }

    /**
     * Internal method to retrieve the TDS movements of a train.
     *
     * @param train The train of interest.
     * @return The list of TDS movements of the train.
     */
    private static List<ModelTdsMovement> initViewForTrain(Train train) {
        List<ModelTdsMovement> movements = new ArrayList<ModelTdsMovement>();
        int ordinal = 0;
        for (RouteInstance routeInstance : train.getRouteInstances()) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                movements.add(new ModelTdsMovement(train, tdsInstance, ordinal++));
            }
        }
        return movements;
    }

    /**
     * Modify the TDS movements of a train, which must be already present in this view.
     *
     * @param train The train to update.
     */
    public void updateTrain(Train train) throws MicroAggrModelException {
        // The list comes from getTrainsView, which rebuilds it from the per-TDS sets on every
        // call; the movements it holds are the same objects stored in the sets, so they are taken
        // out of their sets while their times change and put back afterwards.
        List<ModelTdsMovement> movements = this.getTrainsView().get(train.getTrainId());
        if (Objects.isNull(movements)) {
            throw new MicroAggrModelException("No train with id " + train.getTrainId() + " is present. Impossible to" +
                    " " +
                    "update");
        }
        for (ModelTdsMovement movement : movements) {
            tdsView.get(movement.getTds()).remove(movement);
        }
        try {
            updateTrainMovements(train, movements);
        } finally {
            for (ModelTdsMovement movement : movements) {
                tdsView.get(movement.getTds()).add(movement);
            }
        }
    }

    private void updateTrainMovements(Train train, List<ModelTdsMovement> movements) throws MicroAggrModelException {
        // Occupation times are accumulated from the train's base time: each TDS starts when the
        // previous ones' stop times and run times have elapsed.
        int clock = train.getBaseTime();
        int index = 0;
        for (RouteInstance routeInstance : train.getRouteInstances()) {
            for (TdsInstance tdsInstance : routeInstance.getTdsInstances()) {
                // Assumes the movements list has exactly one entry per TdsInstance in route order,
                // as initViewForTrain builds it; a shorter list throws IndexOutOfBoundsException.
                ModelTdsMovement currentMovement = movements.get(index);
                int startTm = clock;
                for (TimingPointInstance timingPointInstance : tdsInstance.getTimingPoints()) {
                    if (timingPointInstance.isStop()) {
                        clock += timingPointInstance.getLocationTiming().getStopTime();
                    }
                }
                clock += tdsInstance.getRunTime();
                currentMovement.setOccupationStart(startTm);
                for (Map.Entry<Tds, Integer> clearance : tdsInstance.getClearingTdss().entrySet()) {
                    Tds clearingTds = clearance.getKey();
                    // Clearance end is this TDS's occupation start plus the clearing offset plus
                    // any stops that delay clearance, e.g. start 100, offset 30, one 20 stop gives
                    // 150.
                    int endTm = startTm + clearance.getValue();
                    for (TimingPointInstance timingPointInstance : tdsInstance.getStopsAffectingTdsClearance(clearingTds)) {
                        endTm += timingPointInstance.getLocationTiming().getStopTime();
                    }
                    //The clearing TDS is searched backwards, starting from the current movement of the same train.
                    ListIterator<ModelTdsMovement> clearIterator = movements.listIterator(index + 1);
                    while (clearIterator.hasPrevious()) {
                        ModelTdsMovement clearTdsMovement = clearIterator.previous();
                        if (clearTdsMovement.getTdsInstance().getTds().equals(clearingTds)) {
                            clearTdsMovement.setOccupationEnd(endTm);
                            break;
                        }
                    }
                }
                index++;
            }
        }
        //Update utilization end
        for (int i = 0; i < movements.size(); i++) {
            TdsInstance leasingTdsInstance = movements.get(i).getTdsInstance();
            Tds releaseTds = leasingTdsInstance.getReleasing().getReferenceTds();
            // The search starts at i, so the releasing TDS may be this movement's own TDS; if no
            // later movement matches, utilization end is left unchanged.
            for (int j = i; j < movements.size(); j++) {
                ModelTdsMovement releaseMovement = movements.get(j);
                if (releaseMovement.getTdsInstance().getTds().equals(releaseTds)) {
                    // Utilization end is the occupation end of the releasing TDS plus the release
                    // time, e.g. occupation end 150 and release time 10 give 160.
                    movements.get(i).setUtilizationEnd(releaseMovement.getOccupationEnd() + movements.get(i).getTdsInstance().getReleasing().getReleaseTime());
                    break;
                }
            }
        }
        //Update utilization start
        for (int i = 0; i < movements.size(); i++) {
            ModelTdsMovement startUtilizationMovement = movements.get(i);
            int startUtilizationTm = startUtilizationMovement.getOccupationStart();
            TdsInstance leasingTdsInstance = movements.get(i).getTdsInstance();
            for (Map.Entry<Route, Integer> route : leasingTdsInstance.getReservingRoutes().entrySet()) {
                int startUtilizationRoute = startUtilizationTm + route.getValue();
                for (TimingPointInstance tmpInstance : leasingTdsInstance.getStopsAffectingRouteReserve(route.getKey())) {
                    startUtilizationRoute += tmpInstance.getLocationTiming().getStopTime();
                }
                boolean aggregated = false;
                // Sets the start on the first contiguous run of movements belonging to the route
                // and stops at the first movement of another route after that run.
                for (int j = i; j < movements.size(); j++) {
                    if (movements.get(j).getRoute().equals(route.getKey())) {
                        aggregated = true;
                        movements.get(j).setUtilizationStart(startUtilizationRoute);
                    } else if (aggregated) {
                        break;
                    }
                }
            }
        }
    }


    /**
     *
     * Getter methods for trains views.
     *
     */


    public Map<Tds, TreeSet<ModelTdsMovement>> getTdsView() {
        return tdsView;
    }

    public Map<String, List<ModelTdsMovement>> getTrainsView() {
        Map<String, List<ModelTdsMovement>> trainsView = new HashMap<>();
        for (TreeSet<ModelTdsMovement> movementsPerTds : tdsView.values()) {
            for (ModelTdsMovement tdsMovement : movementsPerTds) {
                trainsView.merge(tdsMovement.getTrainId(),
                        new ArrayList<>(Arrays.asList(tdsMovement)),
                        (x, y) -> {
                            x.addAll(y);
                            return x;
                        });
            }
        }
        //See if could it not be performed.
        trainsView.values().forEach(tdsMovements -> tdsMovements.sort(ModelTdsMovement.occStartThenOccEndComparator));
        return trainsView;
    }

    @Override
    public Map<String, List<TdsMovement>> getViewPerTds() {
        Map<String, List<TdsMovement>> viewPerTds = new HashMap<>();
        tdsView.entrySet().forEach(e ->
                viewPerTds.put(e.getKey().getTdsId(), new ArrayList<>(e.getValue())));
        return viewPerTds;
    }

    @Override
    public Map<String, List<TdsMovement>> getViewPerTrain() {
        Map<String, List<TdsMovement>> trainsView = new HashMap<>();
        for (TreeSet<ModelTdsMovement> movementsPerTds : tdsView.values()) {
            for (ModelTdsMovement tdsMovement : movementsPerTds) {
                trainsView.merge(tdsMovement.getTrainId(),
                        new ArrayList<TdsMovement>() {{
                            add(tdsMovement);
                        }},
                        (x, y) -> {
                            x.addAll(y);
                            return x;
                        });
            }
        }
        //See if could it not be performed.
        trainsView.values().forEach(tdsMovements -> tdsMovements.sort(ModelTdsMovement.occStartThenOccEndComparator));
        return trainsView;
    }


    public SnapshotTdsView castToSnapshot() {
        final Map<String, List<SnapshotTdsMovement>> view = new HashMap<>();
        for (Map.Entry<Tds, TreeSet<ModelTdsMovement>> tdsEntry : tdsView.entrySet()) {
            view.put(tdsEntry.getKey().getTdsId(), tdsEntry.getValue()
                    .stream().map(SnapshotTdsMovement::fromModel).collect(Collectors.toList()));
        }
        return new SnapshotTdsView(view);
    }

    public void saveToXml(String path) {
        castToSnapshot().saveToXml(path);
    }

    /**
     * Computing and storing to a hashamp gives an improvement to the search method, in terms of execution time.
     * Note that this structure is built only when it is needed.
     */
    private void computeTdsMap() {
        // Built once on first lookup and never rebuilt, so TDSs added to the view later are not
        // found.
        this.tdsMap = new HashMap<>();
        tdsView.keySet().forEach(tds -> tdsMap.put(tds.getTdsId(), tds));
    }

    /**
     * Method for searching for Tds objects.
     *
     * @param tdsId The Tds id.
     * @return The Tds object or null if this doesn't exists.
     */
    public Tds getTdsFromId(String tdsId) {
        if (Objects.isNull(tdsMap)) {
            computeTdsMap();
        }
        return tdsMap.get(tdsId);
    }

    /**
     * The method used for searching conflicts.
     *
     * @return A list of conflicts.
     */
    @Override
    public List<Conflict> searchConflicts() {
        return searchConflicts(0);
    }

    /**
     * Searches for conflicts taking into account an acceptable tolerance for belative delay computation.
     * Infact, the interval [triOccEnd[i], triOccEnd[i]+tolerance] can involve also the subsequend movement
     * of another train.
     *
     * @param tolerance The acceptable tolerance.
     * @return The list of conflicts.
     */
    @Override
    public List<Conflict> searchConflicts(int tolerance) {
        List<Conflict> conflicts = new ArrayList<>();
        for (TreeSet<ModelTdsMovement> movementsIds : tdsView.values()) {
            List<ModelTdsMovement> movements = new ArrayList<>(movementsIds);
            //Outer pointer
            for (int i = 0; i < movements.size(); i++) {
                ModelTdsMovement movPulce = movements.get(i);
                //Inner loop, to perform scouting.
                for (int j = i + 1; j < movements.size(); j++) {
                    ModelTdsMovement movBanulo = movements.get(j);
                    // There is some problem: trains are sorted based upon occupation-start-end.
                    // What if the movBanulo occ-start is lower than movPulce occ-start and
                    // utilization-start is bigger?
                    ModelConflict.getConflict(movPulce, movBanulo, tolerance)
                            .ifPresent(x -> conflicts.add(x));
                    //The "movPulce" is the one which begins first, by occupation and utilization
                    //Here we speak about utilization.
                    if (movPulce.getUtilizationEnd() + tolerance < movBanulo.getUtilizationStart())
                        break;
                }
            }
        }
        return conflicts;
    }

    @Override
    public TdsView retainAll(Set<String> tdsIds) {
        // The new view shares this view's map, so removing TDSs from it also removes them here.
        ModelTdsView modifiedTdsVie = new ModelTdsView(tdsView);
        // Ids with no matching TDS map to null, which matches no key and so removes nothing.
        Set<Tds> tdsToBeRetained = tdsIds.stream().map(this::getTdsFromId).collect(Collectors.toSet());
        List<Tds> toBeRemoved = new ArrayList<>(Sets.difference(modifiedTdsVie.tdsView.keySet(), tdsToBeRetained));
        toBeRemoved.forEach(tds -> modifiedTdsVie.tdsView.remove(tds));
        return modifiedTdsVie;
    }


    public static void main(String[] args) {
        // The Trenissimo export folder is the first argument; without one the developer's folder.
        MAModel model = new ImporterFromTrenissimo(args.length > 0 ? args[0] : "/Users/example/Downloads/TestUIC406")
                .parse();
        // The window is built on the event dispatch thread, which alone may touch Swing.
        EventQueue.invokeLater(() -> new TdsGanttEditorFrame(model).setVisible(true));
    }


}
