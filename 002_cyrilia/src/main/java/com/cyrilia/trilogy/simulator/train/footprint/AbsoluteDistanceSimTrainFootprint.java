/*
 * Footprint decorator that keeps a running total of the distance advanced. On each advance it asks
 * its provider for the points of interest between the old and new totals. The base class advances
 * the wrapped footprint first and merges its points with these, and getTotalDistance exposes the
 * running total.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.TotalDistanceProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

public class AbsoluteDistanceSimTrainFootprint extends AbstractFootprintDecorator
        implements
            MutableSimTrainFootprint,
            TotalDistanceProvider {

    private final AbsoluteDistancePointsOfInterestProvider poisProvider;
    private double absoluteDistance;

    public AbsoluteDistanceSimTrainFootprint(MutableSimTrainFootprint inner,
            AbsoluteDistancePointsOfInterestProvider poisProvider) {
        this(inner, poisProvider, 0);
    }

    /**
     * Private, so only createTemporaryCopy can start from a non-zero total; the public constructor
     * always starts at 0.
     */
    private AbsoluteDistanceSimTrainFootprint(MutableSimTrainFootprint inner,
            AbsoluteDistancePointsOfInterestProvider poisProvider, double initialAbsoluteDistance) {
        super(inner);
        Preconditions.checkArgument(inner != null);
        Preconditions.checkArgument(poisProvider != null);
        Preconditions.checkArgument(initialAbsoluteDistance >= 0);

        this.poisProvider = poisProvider;
        this.absoluteDistance = initialAbsoluteDistance;
    }

    @Override
    public PointsOfInterest doAdvance(double length, PointsOfInterest innerPois) {
        final double oldAbsoluteDistance = this.absoluteDistance;
        this.absoluteDistance += length;
        // Example: a total of 100 advanced by 25 gives a query from 100 to 125, with 0 as the last
        // argument. innerPois is not consulted here, because the base class does the merging.
        final PointsOfInterest pois = this.poisProvider.getPointsOfInterestBetween(oldAbsoluteDistance,
                this.absoluteDistance, 0);
        return pois;
    }

    @Override
    public MutableSimTrainFootprint createTemporaryCopy() {
        // The copy wraps a copy of the inner footprint and resumes from the current total, so
        // advancing it leaves this total untouched.
        return new AbsoluteDistanceSimTrainFootprint(createInnerTemporaryCopy(), this.poisProvider,
                this.absoluteDistance);
    }

    @Override
    public double getTotalDistance() {
        return absoluteDistance;
    }

    public AbsoluteDistancePointsOfInterestProvider getPoisProvider() {
        return this.poisProvider;
    }
}
