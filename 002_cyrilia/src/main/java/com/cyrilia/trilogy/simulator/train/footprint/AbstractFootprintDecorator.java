/*
 * Base for footprint decorators. Every position query is forwarded to a wrapped footprint. advance
 * moves the wrapped footprint first, lets the subclass add its own points of interest, then
 * composes both results. Subclasses supply only doAdvance and createTemporaryCopy.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.footprint.poi.CompositePointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

public abstract class AbstractFootprintDecorator implements MutableSimTrainFootprint {
    private final MutableSimTrainFootprint inner;

    public AbstractFootprintDecorator(MutableSimTrainFootprint inner) {
        Preconditions.checkArgument(inner != null);

        this.inner = inner;
    }

    /**
     * Final, so the inner-then-decorator order cannot change. The inner result is composed with
     * the subclass's even when the subclass ignores it.
     */
    @Override
    public final PointsOfInterest advance(double length) {
        final PointsOfInterest innerPois = this.inner.advance(length);
        final PointsOfInterest pois = doAdvance(length, innerPois);
        return CompositePointsOfInterest.compose(innerPois, pois);
    }

    protected abstract PointsOfInterest doAdvance(double length, PointsOfInterest innerPois);

    @Override
    public final Iterable<SimTrainPathEdge> occupiedEdges() {
        return this.inner.occupiedEdges();
    }

    @Override
    public final double firstEdgeOffset() {
        return this.inner.firstEdgeOffset();
    }

    /**
     * Re-declared abstract over the throwing interface default, so each decorator must define how
     * it copies itself.
     */
    @Override
    public abstract MutableSimTrainFootprint createTemporaryCopy();

    @Override
    public final SimTrainPathEdge firstEdge() {
        return this.inner.firstEdge();
    }

    @Override
    public final double getMaxTrainSpeed() {
        return this.inner.getMaxTrainSpeed();
    }

    protected MutableSimTrainFootprint getInner() {
        return this.inner;
    }

    protected MutableSimTrainFootprint createInnerTemporaryCopy() {
        return this.inner.createTemporaryCopy();
    }

    /**
     * Delegates straight to the inner footprint, so the fast copy carries none of this decorator's
     * state.
     */
    @Override
    public MutableSimTrainFootprint createFastCopy() {
        return this.inner.createFastCopy();
    }
}
