package com.cyrilia.trilogy.simulation.state;

/**
 * An event reported for a train, with where it happened: the edge, the distance into it, the
 * total distance run and the speed at that moment.
 */
public class SimulationTrainEventDTO implements SimulationEntityTimeSeriesDTO {

	/**
	 * This is fixed so that serialized events stay readable after compatible class changes. Change
	 * it only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private final SimulationTrainEventCategory category;
	private final String description;
	private final MacroTrainPathEdgeTrackReference edge;
	private final double partialDistance;
	private final double totalDistance;
	private final double speed;

	/**
	 * No argument is checked, so a null category, description or edge is stored as it is.
	 */
	public SimulationTrainEventDTO(SimulationTrainEventCategory category, String description,
			MacroTrainPathEdgeTrackReference edge, double partialDistance, double totalDistance, double speed) {
		this.category = category;
		this.description = description;
		this.edge = edge;
		this.partialDistance = partialDistance;
		this.totalDistance = totalDistance;
		this.speed = speed;
	}

	public SimulationTrainEventCategory getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public MacroTrainPathEdgeTrackReference getEdge() {
		return edge;
	}

	public double getPartialDistance() {
		return partialDistance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public double getSpeed() {
		return speed;
	}

}
