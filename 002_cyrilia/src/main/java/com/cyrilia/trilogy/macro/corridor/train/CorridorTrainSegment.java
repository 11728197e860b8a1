/*
 * A run of corridor edges travelled by one train in one direction, optionally flanked by the
 * off-corridor edge before it and the one after it. CorridorTrain fills a Builder edge by edge.
 * build() then wraps the stored previous and next path edges as extra edges anchored at the first
 * origin and the last destination. getEntries turns the segment into timetable rows of station and
 * time.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CorridorTrainSegment {

	private final CorridorTrain corridorTrain;
	private final ExtraCorridorTrainEdge previousEdge;
	private final List<ContiguousCorridorTrainEdge> contiguousEdges;
	private final ExtraCorridorTrainEdge nextEdge;

	/**
	 * Shared by all contiguous edges, since the caller splits a segment whenever the direction
	 * changes.
	 */
	private final CorridorTrainEdgeDirection direction;

	private CorridorTrainSegment(CorridorTrain corridorTrain, ExtraCorridorTrainEdge previousEdge,
			List<ContiguousCorridorTrainEdge> contiguousEdges, ExtraCorridorTrainEdge nextEdge,
			CorridorTrainEdgeDirection direction) {
		this.corridorTrain = Objects.requireNonNull(corridorTrain);
		this.previousEdge = previousEdge;
		this.contiguousEdges = Objects.requireNonNull(contiguousEdges);
		this.nextEdge = nextEdge;
		this.direction = direction;
	}

	public CorridorTrain getCorridorTrain() {
		return corridorTrain;
	}

	public MacroTrain getMacroTrain() {
		return corridorTrain.getMacroTrain();
	}

	public ExtraCorridorTrainEdge getPreviousEdge() {
		return previousEdge;
	}

	public List<ContiguousCorridorTrainEdge> getContiguousEdges() {
		return contiguousEdges;
	}

	public ExtraCorridorTrainEdge getNextEdge() {
		return nextEdge;
	}

	/**
	 * Order is previous edge, contiguous edges, next edge, in a new list on each call.
	 */
	public Iterable<CorridorTrainEdge> getEdges() {
		List<CorridorTrainEdge> edges = new ArrayList<>();
		if(previousEdge != null) {
			edges.add(previousEdge);
		}
		edges.addAll(contiguousEdges);
		if(nextEdge != null) {
			edges.add(nextEdge);
		}
		return edges;
	}

	public CorridorTrainEdgeDirection getDirection() {
		return direction;
	}

	/**
	 * Yields arrival and departure rows along the segment, with an arrival then a departure at
	 * each inner station. For example, A→B→C with no extra edges yields A dep, B arr, B dep, C
	 * arr, plus an A arrival or a C departure if the path stops there.
	 */
	public List<CorridorTrainEntry> getEntries() {
		List<CorridorTrainEntry> entries = new ArrayList<>();
		// build() rejects an empty list, so a first and last edge always exist.
		ContiguousCorridorTrainEdge firstContiguousEdge = contiguousEdges.get(0);
		ContiguousCorridorTrainEdge lastContiguousEdge = contiguousEdges.get(contiguousEdges.size() - 1);
		if(previousEdge != null) {
			// The previous edge arrives at the segment's first station, so its arrival time opens
			// the rows.
			entries.add(new CorridorTrainEntry(previousEdge.corridorStation,
					previousEdge.trainPathEdge.getArrivalTime().intValue()));
		} else {
			// Without a previous edge, the origin's arrival is listed only if the train actually
			// arrives there, carrying that entry's comment.
			if(firstContiguousEdge.getTrainPathEdge().getOriginEntry().isArrival()) {
				entries.add(new CorridorTrainEntry(firstContiguousEdge.getOrigin(),
						firstContiguousEdge.getTrainPathEdge().getOriginEntry().getArrivalTime().intValue(),
						firstContiguousEdge.getTrainPathEdge().getOriginEntry().getComment()));
			}
		}
		for(ContiguousCorridorTrainEdge contiguousEdge : contiguousEdges) {
			entries.add(new CorridorTrainEntry(contiguousEdge.getOrigin(),
					contiguousEdge.trainPathEdge.getDepartureTime().intValue()));
			entries.add(new CorridorTrainEntry(contiguousEdge.getDestination(),
					contiguousEdge.trainPathEdge.getArrivalTime().intValue(),
					contiguousEdge.trainPathEdge.getDestinationEntry().getComment()));
		}
		if(nextEdge != null) {
			// The next edge departs from the segment's last station, so its departure time closes
			// the rows.
			entries.add(new CorridorTrainEntry(nextEdge.corridorStation,
					nextEdge.trainPathEdge.getDepartureTime().intValue()));
		} else {
			if(lastContiguousEdge.getTrainPathEdge().getDestinationEntry().isDeparture()) {
				entries.add(new CorridorTrainEntry(lastContiguousEdge.getDestination(),
						lastContiguousEdge.getTrainPathEdge().getDestinationEntry().getDepartureTime().intValue()));
			}
		}
		return entries;
	}

	public static Builder builerFor(CorridorTrain corridorTrain) {
		return new Builder(corridorTrain);
	}

	/**
	 * Collects edges for one segment. The segment receives this builder's own list, so a builder
	 * is not reused after build().
	 */
	public static final class Builder {

		private final CorridorTrain corridorTrain;
		private MacroTrainPathEdge previousTrainPathEdge;
		private final List<ContiguousCorridorTrainEdge> contiguousEdges = new ArrayList<>();
		private MacroTrainPathEdge nextTrainPathEdge;

		/**
		 * Cleared for a segment started directly after a split, which then never takes a previous
		 * edge.
		 */
		private boolean needsPreviousEdge = true;

		/**
		 * Direction of the most recently added edge; it has no meaning while no edge has been
		 * added.
		 */
		private boolean directionDown;

		private Builder(CorridorTrain corridorTrain) {
			this.corridorTrain = Objects.requireNonNull(corridorTrain);
		}

		public void doNotNeedPreviousEdge() {
			this.needsPreviousEdge = false;
		}

		/**
		 * Needs at least one contiguous edge. A turnback at the previous edge's destination
		 * selects the reversing variant.
		 */
		public ExtraCorridorTrainEdge getPreviousEdge() {
			if(previousTrainPathEdge == null) {
				return null;
			} else {
				ContiguousCorridorTrainEdge firstContiguousEdge = contiguousEdges.get(0);
				if(previousTrainPathEdge.getDestinationEntry().isTurnback()) {
					return new ExtraCorridorTrainEdge.TurnbackExtraCorridorTrainEdge(
							previousTrainPathEdge, firstContiguousEdge.getOrigin(), getDirection(), CorridorTrainEdge.EdgeType.PREV);
				} else {
					return new ExtraCorridorTrainEdge(
							previousTrainPathEdge, firstContiguousEdge.getOrigin(), getDirection(), CorridorTrainEdge.EdgeType.PREV);
				}
			}
		}

		public void setPreviousEdge(MacroTrainPathEdge trainPathEdge) {
			this.previousTrainPathEdge = trainPathEdge;
		}

		/**
		 * A turnback at the next edge's origin selects the reversing variant, anchored at the last
		 * contiguous edge's destination.
		 */
		public ExtraCorridorTrainEdge getNextEdge() {
			if(nextTrainPathEdge == null) {
				return null;
			} else {
				ContiguousCorridorTrainEdge lastContiguousEdge = contiguousEdges.get(contiguousEdges.size() - 1);
				if(nextTrainPathEdge.getOriginEntry().isTurnback()) {
					return new ExtraCorridorTrainEdge.TurnbackExtraCorridorTrainEdge(
							nextTrainPathEdge, lastContiguousEdge.getDestination(), getDirection(), CorridorTrainEdge.EdgeType.NEXT);
				} else {
					return new ExtraCorridorTrainEdge(
							nextTrainPathEdge, lastContiguousEdge.getDestination(), getDirection(), CorridorTrainEdge.EdgeType.NEXT);
				}
			}
		}

		public void setNextEdge(MacroTrainPathEdge trainPathEdge) {
			this.nextTrainPathEdge = trainPathEdge;
		}

		public MacroTrain getMacroTrain() {
			return corridorTrain.getMacroTrain();
		}

		public CorridorTrain getCorridorTrain() {
			return corridorTrain;
		}

		public void addContiguousEdges(ContiguousCorridorTrainEdge corridorTrainEdge) {
			contiguousEdges.add(corridorTrainEdge);
		}

		public boolean isDirectionChange(MacroTrainPathEdge trainPathEdge, MacroCorridorEdge corridorEdge) {
			if(contiguousEdges.isEmpty()) {
				return false;
			} else {
				// Uses the same origin test that ContiguousCorridorTrainEdge uses to choose DOWN.
				boolean newEdgeDirectionDown = trainPathEdge.getOrigin().getMacroStation().equals(corridorEdge.getFrom().getMacroStation());
				return directionDown != newEdgeDirectionDown;
			}
		}

		public void addContiguousEdges(MacroTrainPathEdge trainPathEdge, MacroCorridorEdge corridorEdge) {
			contiguousEdges.add(new ContiguousCorridorTrainEdge(trainPathEdge, corridorEdge));
			this.directionDown = trainPathEdge.getOrigin().getMacroStation().equals(corridorEdge.getFrom().getMacroStation());
		}

		public CorridorTrainSegment build() {
			if(contiguousEdges.isEmpty()) {
				throw new IllegalStateException("No contiguous edges specified");
			} else {
				return new CorridorTrainSegment(corridorTrain,
						getPreviousEdge(), contiguousEdges, getNextEdge(), getDirection());
			}

		}

		private CorridorTrainEdgeDirection getDirection() {
			return directionDown ?
					CorridorTrainEdgeDirection.DOWN :
					CorridorTrainEdgeDirection.UP;
		}

		public boolean isEmpty() {
			return contiguousEdges.isEmpty();
		}

		/**
		 * True only while no edge has been added and the flag is still set, that is while
		 * off-corridor edges before the corridor are still awaited.
		 */
		public boolean needsPreviousEdge() {
			return needsPreviousEdge && contiguousEdges.isEmpty();
		}

	}

}
