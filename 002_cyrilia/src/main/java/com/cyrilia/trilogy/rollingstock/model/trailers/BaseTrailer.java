/*
 * Describes trailers defined only by a length and a weight. Overriding either one returns a new
 * BaseTrailer. Gross and tare weight both return getWeight, so these trailers draw no distinction
 * between loaded and empty weight.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.rollingstock.TrainsetPart;

public interface BaseTrailer extends TrainsetPart {

    @Override
    public BaseTrailer overrideLength(final double length);

    @Override
    public BaseTrailer overrideWeight(final double weight);

    @Override
    default public boolean isTrailerOverridable() {
        return true;
    }

    @Override
    default public double getGrossWeight() {
        return getWeight();
    }

    @Override
    default public double getTareWeight() {
        return getWeight();
    }

}
