package com.cyrilia.trilogy.simulator.train.footprint.poi;

/**
 * POI over a {@link SimTrainPathFootprint particular train position}.
 *
 * Useful to check if some event must be triggered if the train is traveling
 * through the position.
 */
public interface PointOfInterest {
    /**
     * Return the distance at which this point is located relative to the train path
     * linearly extended over the track.
     * @return partial distance
     */
    double getPartialDistance();
}
