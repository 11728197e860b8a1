/*
 * Bundles the infrastructure, a route instance repository and the trains into one model, with
 * trains kept in a map keyed by train id. Every method that stores a train keys it by its
 * getTrainId, and copying and renaming go through that map, so two trains with one id cannot
 * coexist: the later one replaces the earlier. The static factories hand file reading to
 * ImporterFromTrenissimo.
 */
package com.cyrilia.microaggr.model;

import com.cyrilia.microaggr.importUtils.fromTrenissimo.ImporterFromTrenissimo;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Wrapper object representing the entire model
 */
public class MAModel {

    private MAInfrastructure infrastructure;
    private RouteInstanceRepository routeInstanceRepository;

    /**
     * Left null by the no-argument constructor, so setTrains has to run before any method that
     * reads or adds trains.
     */
    Map<String, Train> trains;

    public MAModel() {
    }

    private MAModel(MAInfrastructure infrastructure, RouteInstanceRepository routeInstanceRepository, Map<String, Train> trains) {
        this.infrastructure = infrastructure;
        this.routeInstanceRepository = routeInstanceRepository;
        this.trains = trains;
    }

    public static MAModel parseFromTrenissimo(String path) {
        return new ImporterFromTrenissimo(path).parse();
    }

    public static MAModel parseFromTrenissimo(File file) {
        return parseFromTrenissimo(file.getAbsolutePath());
    }

    public Map<String, Train> getTrains() {
        return trains;
    }

    public void setInfrastructure(MAInfrastructure infrastructure) {
        this.infrastructure = infrastructure;
    }

    public MAInfrastructure getInfrastructure() {
        return infrastructure;
    }

    /**
     * Replaces the whole map; if two trains share an id, the one later in iteration order wins.
     */
    public void setTrains(Collection<Train> trains) {
        this.trains = new HashMap<>();
        trains.forEach(train -> this.trains.put(train.getTrainId(), train));
    }

    public void addTrain(Train train) {
        trains.put(train.getTrainId(), train);
    }

    /**
     * Only the id of the argument is used, so the copy is taken from the train this model stores
     * under that id, not from the passed object.
     */
    public Train copyTrain(Train train, String newTrainId) {
        return copyTrainWithId(train.getTrainId(), newTrainId);
    }

    /**
     * Copies the stored train, gives it the new id and adds it, replacing any train already held
     * under newTrainId.
     */
    public Train copyTrainWithId(String trainIdToCopy, String newTrainId) {
        Train copy = trains.get(trainIdToCopy).copy().withId(newTrainId);
        this.addTrain(copy);
        return copy;
    }

    public void removeTrains(Collection<Train> trains) {
        removeTrainsWithIds(trains.stream().map(Train::getTrainId).collect(Collectors.toList()));
    }

    public void removeTrainsWithIds(Collection<String> trainIds) {
        trainIds.forEach(train -> this.trains.remove(train));
    }

    /**
     * Infrastructure and repository are shared with the new model, while each train is replaced by
     * its copy(); the initializer block fills the new map with them, keyed by id.
     */
    public MAModel copy() {
        return new MAModel(infrastructure, routeInstanceRepository, new HashMap<String, Train>(){{
            trains.values().forEach(train -> put(train.getTrainId(), train.copy()));
        }});
    }

    /**
     * Copy first, then remove. If both IDs are the same, the copy replaces the train and nothing
     * is removed.
     */
    public void renameTrain(String trainId, String newTrainId) {
        // copy
        copyTrainWithId(trainId, newTrainId);
        // remove old train
        if (!trainId.equals(newTrainId)) {
            // Removal comes after the copy because the copy is looked up by the old id.
            removeTrainsWithIds(Arrays.asList(trainId));
        }
    }

}
