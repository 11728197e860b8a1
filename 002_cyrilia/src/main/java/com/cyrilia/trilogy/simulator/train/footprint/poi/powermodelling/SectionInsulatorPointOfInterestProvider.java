/*
 * Decides which path vertices get a section-insulator point of interest and builds it. A vertex
 * qualifies only when it carries a SectionInsulator marker and it is being checked for the train's
 * head position.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi.powermodelling;

import com.cyrilia.trilogy.micro.model.items.powermodelling.SectionInsulator;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.VertexPointOfInterestProvider;

public class SectionInsulatorPointOfInterestProvider
	implements VertexPointOfInterestProvider
{
	@Override
	public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
		SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge)
	{
		// Checks made for other footprint positions are refused, so each insulator yields one
		// point of interest, tied to the train head.
		return (position == POIDetectionPosition.HEAD &&
			vertex.getMarker(SectionInsulator.class).isPresent());
	}

	@Override
	public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex,
		SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance)
	{
		// The marker is looked up again here. A vertex without one throws
		// IllegalArgumentException, so call this only after isInterestedIn has returned true for
		// the same vertex.
		SectionInsulator sectionInsulator = vertex.getMarker(SectionInsulator.class)
			.orElseThrow(IllegalArgumentException::new);
		return new SectionInsulatorPointOfInterest(partialDistance, sectionInsulator);
	}
}
