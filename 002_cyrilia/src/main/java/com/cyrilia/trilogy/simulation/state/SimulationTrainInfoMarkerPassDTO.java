package com.cyrilia.trilogy.simulation.state;

import java.awt.Color;

/**
 * The pass of a train over an info marker, at a total distance, with the marker's name, colour and
 * comment.
 */
public class SimulationTrainInfoMarkerPassDTO implements SimulationEntityTimeSeriesDTO {

	private static final long serialVersionUID = 1L;

	private final double totalDistance;
	private final String name;
	/**
	 * java.awt.Color is Serializable, which keeps this DTO serializable.
	 */
	private final Color color;
	private final String comment;

	/**
	 * Values are stored as given, and nulls are not rejected.
	 */
	public SimulationTrainInfoMarkerPassDTO(double totalDistance, String name, Color color, String comment) {
		this.totalDistance = totalDistance;
		this.name = name;
		this.color = color;
		this.comment = comment;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public String getComment() {
		return comment;
	}

}
