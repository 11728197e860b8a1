/*
 * Pairs a train with a corridor and cuts the train's path into segments that run on the corridor.
 * getSegments walks the path edges in order, looks up the corridor edge that carries each edge's
 * track, and feeds a CorridorTrainSegment.Builder. The builder keeps the off-corridor neighbours
 * as previous and next edges. Trains sort by train number but compare equal by corridor and train
 * together.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.corridor.model.MacroCorridor;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CorridorTrain implements Comparable<CorridorTrain> {

	protected final MacroCorridor macroCorridor;
	protected final MacroTrain macroTrain;

	public CorridorTrain(MacroCorridor macroCorridor, MacroTrain macroTrain) {
		this.macroCorridor = macroCorridor;
		this.macroTrain = macroTrain;
	}

	public MacroCorridor getMacroCorridor() {
		return macroCorridor;
	}

	public MacroTrain getMacroTrain() {
		return macroTrain;
	}

	/**
	 * Compares stations by identity and accepts either orientation, so a chain of edges joined at
	 * a shared station continues whichever way the corridor edges are stored.
	 */
	private boolean isContiguous(MacroCorridorEdge prev, MacroCorridorEdge next) {
		return prev.getTo() == next.getFrom() || prev.getFrom() == next.getTo();
	}

	public List<CorridorTrainSegment> getSegments() {
		List<CorridorTrainSegment> result = new ArrayList<>();
		CorridorTrainSegment.Builder segmentBuilder = CorridorTrainSegment.builerFor(this);
		MacroCorridorEdge prevCorridorEdge = null;
		for(MacroTrainPathEdge trainPathEdge : macroTrain.getTrainPath().getEdges()) {
			MacroCorridorEdge corridorEdge = findMatchingEdge(trainPathEdge);
			if(corridorEdge != null) {
				// A new segment starts on a break in the station chain, a reversal of direction or
				// a turnback at this edge's origin. The closed segment gets no next edge and the
				// new one no previous edge.
				if((prevCorridorEdge != null && !isContiguous(prevCorridorEdge, corridorEdge))
						|| segmentBuilder.isDirectionChange(trainPathEdge, corridorEdge)
						|| (!segmentBuilder.isEmpty() && trainPathEdge.getOriginEntry().isTurnback())) {
					result.add(segmentBuilder.build());
					segmentBuilder = CorridorTrainSegment.builerFor(this);
					segmentBuilder.doNotNeedPreviousEdge();
				}
				segmentBuilder.addContiguousEdges(trainPathEdge, corridorEdge);
			} else {
				// Before the first corridor edge, each off-corridor edge overwrites the previous
				// candidate, so the last one before entering the corridor is kept.
				if(segmentBuilder.needsPreviousEdge()) {
					segmentBuilder.setPreviousEdge(trainPathEdge);
				} else if(!segmentBuilder.isEmpty()) {
					segmentBuilder.setNextEdge(trainPathEdge);
					result.add(segmentBuilder.build());
					segmentBuilder = CorridorTrainSegment.builerFor(this);
					segmentBuilder.setPreviousEdge(trainPathEdge);
				}
			}
			// Becomes null after an off-corridor edge, so contiguity is not checked across a gap.
			prevCorridorEdge = corridorEdge;
		}
		// Whenever this is true the builder holds edges, so build() does not throw; a builder with
		// no edges that is still waiting for a previous edge is dropped.
		if(!segmentBuilder.needsPreviousEdge()) {
			result.add(segmentBuilder.build());
		}
		return result;
	}

	/**
	 * Returns the first corridor edge carrying the path edge's track, or null if none does.
	 */
	private MacroCorridorEdge findMatchingEdge(MacroTrainPathEdge trainPathEdge) {
		MacroEdgeTrack pathEdgeTrack = trainPathEdge.getTrack();
		for(MacroCorridorEdge corridorEdge : macroCorridor.getEdges()) {
			if(corridorEdge.hasTrack(pathEdgeTrack)) {
				return corridorEdge;
			}
		}
		return null;
	}

	private boolean isOnCorridor(MacroTrainPathEdge trainPathEdge) {
		MacroEdgeTrack pathEdgeTrack = trainPathEdge.getTrack();
		for(MacroCorridorEdge corridorEdge : macroCorridor.getEdges()) {
			if(corridorEdge.hasTrack(pathEdgeTrack)) {
				return true;
			}
		}
		return false;
	}

	public String getTrainNumber() {
		return macroTrain.getTrainNumber();
	}

	public String getTrainKey() {
		return macroTrain.getKey();
	}

	@Override
	public int compareTo(CorridorTrain o) {
		return getTrainNumber().compareTo(o.getTrainNumber());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 3;
		result = prime * result + Objects.hashCode(this.macroCorridor);
		result = prime * result + Objects.hashCode(this.macroTrain);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CorridorTrain other = (CorridorTrain) obj;
		if (!Objects.equals(this.macroCorridor, other.macroCorridor)) {
			return false;
		}
		if (!Objects.equals(this.macroTrain, other.macroTrain)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return macroTrain.toString();
	}

}
