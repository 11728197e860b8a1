/*
 * View of a train's position as occupied edges, head first, plus the head's offset on the first
 * edge. Default helpers fold a function over the occupied length and derive speed limits.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.DoubleBiFunction;
import com.cyrilia.trilogy.simulator.train.FirstEdgeProvider;

import java.util.function.BinaryOperator;

public interface SimTrainFootprint extends FirstEdgeProvider {
    @Override
    double firstEdgeOffset();

    @Override
    default SimTrainPathEdge firstEdge() {
        Preconditions.checkState(this.occupiedEdges().iterator().hasNext());
        return this.occupiedEdges().iterator().next();
    }

    Iterable<SimTrainPathEdge> occupiedEdges();

    /**
     * Walks the edges head first, taking the part of each edge behind the head until trainLength
     * is used up. Example: edges of 100 and 100, offset 30, length 120. The first edge gives 70,
     * the second gives 50, and the result is returned there.
     */
    default <T> T compute(double trainLength, DoubleBiFunction<SimTrainPathEdge, T> mappingFunction, T identity,
            BinaryOperator<T> accumulator) {

        double trainHeadOffset = firstEdgeOffset();
        double remainingTrainLength = trainLength;
        T result = identity;
        for (final SimTrainPathEdge edge : occupiedEdges()) {
            final double edgeLength = edge.getLength();
            double remainingEdgeLength = edgeLength - trainHeadOffset;
            trainHeadOffset = 0;
            if (remainingTrainLength > remainingEdgeLength) {
                remainingTrainLength -= remainingEdgeLength;
                result = accumulator.apply(result, mappingFunction.apply(edge, remainingEdgeLength));
            } else if (remainingTrainLength > 0)
                return (accumulator.apply(result, mappingFunction.apply(edge, remainingTrainLength)));
        }
        // Reached when the occupied edges, measured from the head, are shorter than trainLength.
        throw new IllegalStateException("Footprint too small for this trainset");
    }

    default double sum(double trainLength, DoubleBiFunction<SimTrainPathEdge, Double> mappingFunction) {
        return compute(trainLength, mappingFunction, 0D, Double::sum);
    }

    /**
     * Lowest limit over all occupied edges, since the whole train must respect each one; an empty
     * footprint throws IllegalStateException.
     */
    default double getMaxTrainSpeed() {
        return Streams.stream(occupiedEdges())
                .mapToDouble(SimTrainPathEdge::getMaxTrainSpeed)
                .min()
                .orElseThrow(IllegalStateException::new);
    }

    /**
     * Only the head edge counts here, unlike getMaxTrainSpeed.
     */
    default double getMaxTrackSpeed() {
        return firstEdge().getMaxTrackSpeed();
    }
}
