/*
 * Cuts a trainset into pieces along the edges that a train footprint occupies, walking parts and
 * edges together in order. Each pass emits a piece as long as the shorter of what remains of the
 * current edge and the current part, then advances whichever ran out, possibly both. The first
 * edge is shortened by the footprint's first-edge offset. Parts and edges are expected to run out
 * together; otherwise an IllegalArgumentException is thrown.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Verify;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardSimTrainsetFootprintFactory implements SimTrainsetFootprintFactory {

    @Override
    public StandardSimTrainsetFootprint create(final SimTrainset trainset, final SimTrainFootprint trainFootprint) {
        final Iterator<SimTrainsetPart> partIterator = trainset.getParts().iterator();
        final Iterator<SimTrainPathEdge> edgeIterator = trainFootprint.occupiedEdges().iterator();

        // Each piece ends at least one part or edge, so parts plus edges bounds the piece count.
        final List<SimTrainsetPartFootprint> result = new ArrayList<>(
                Iterables.size(trainset.getParts()) + Iterables.size(trainFootprint.occupiedEdges()));

        // Both sequences must be non-empty, because next() on an exhausted iterator throws
        // NoSuchElementException.
        SimTrainPathEdge currentEdge = edgeIterator.next();
        SimTrainsetPart currentPart = partIterator.next();

        // Example: an edge of 100 at offset 30, parts of 25 and 50, and a second edge of 40 give
        // pieces 25 and 45 on the first edge and 5 on the second.
        double remainingEdgeLength = currentEdge.getLength() - trainFootprint.firstEdgeOffset();
        double remainingPartLength = currentPart.getLength();

        while (true) {
            final double length = Math.min(remainingEdgeLength, remainingPartLength);

            // Guava throws VerifyException here if a length is infinite or NaN.
            Verify.verify(Double.isFinite(length));

            result.add(new StandardSimTrainsetPartFootprint(trainset, currentPart, currentEdge, length));

            remainingEdgeLength -= length;
            remainingPartLength -= length;

            if (remainingEdgeLength <= 0.0) {
                if (edgeIterator.hasNext()) {
                    currentEdge = edgeIterator.next();
                    // Adding to the leftover, which may be slightly negative, carries any
                    // overshoot into the next edge.
                    remainingEdgeLength += currentEdge.getLength();
                } else {
                    // A part may overhang the last edge by up to 0.01 without error.
                    if (partIterator.hasNext() || remainingPartLength > 0.01) {
                        throw new IllegalArgumentException("More parts than edges");
                    }

                    break;
                }
            }

            if (remainingPartLength <= 0.0) {
                if (partIterator.hasNext()) {
                    currentPart = partIterator.next();
                    remainingPartLength += currentPart.getLength();
                } else {
                    // Only further edges are rejected; unused length left on the current edge is
                    // accepted.
                    if (edgeIterator.hasNext()) {
                        throw new IllegalArgumentException("More edges than parts");
                    }

                    break;
                }
            }
        }

        return new StandardSimTrainsetFootprint(trainset, result);
    }

}
