/*
 * Holds the outcome of compressing one line section: its occupancy time, the ids of the trains
 * counted and a snapshot view. The rates are derived once, in the constructor, from the
 * configuration's compression window and additional time rate. The empty factory gives zero
 * occupancy and no view. The unfeasible factory also gives zero occupancy but keeps the view and
 * sets the unfeasible flag.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.tdsViewSnapshot.SnapshotTdsView;

import java.util.Collections;
import java.util.List;

public class LineSectionResults {
	private final LineSection lineSection;
	private final int occupancyTime;
	private final double occupancyTimeRate; 
	private final double additionalTimeRate; 
	private final double capacityConsumption;
	private final List<String> trainIds;
	private final SnapshotTdsView view;
	/**
	 * Set only through the private setter, which only the unfeasible factory calls.
	 */
	private boolean unfeasible = false;
	
	public static final LineSectionResults empty(UIC406Configuration config, LineSection lineSection) {
		return new LineSectionResults(config, lineSection, 0, Collections.emptyList(), null);
	}
	
	public static final LineSectionResults unfeasible(UIC406Configuration config, LineSection lineSection, SnapshotTdsView view) {
		return new LineSectionResults(config, lineSection, 0, Collections.emptyList(), view)
				.setUnfeasible(true);
	}
	
	public LineSectionResults(UIC406Configuration config, LineSection lineSection, 
			int occupancyTime, List<String> trainIds, SnapshotTdsView view) {
		this.lineSection = lineSection;
		this.occupancyTime = occupancyTime;
		// Example: a window from 0 to 3600 with occupancy 1800 gives a rate of 0.5. With an
		// additional rate of 0.25, consumption is 1800 * 1.25 / 3600 = 0.625. Because the division
		// is in double, a zero-length window gives NaN for zero occupancy and Infinity otherwise.
		int compressionPeriod = config.getCompressionEnd() - config.getCompressionStart();
		this.occupancyTimeRate = occupancyTime / (double) compressionPeriod;
		this.additionalTimeRate = config.getAdditionalTimeRate();
		this.capacityConsumption = occupancyTime * (1+additionalTimeRate) / (double) compressionPeriod;
		this.trainIds = trainIds;
		this.view = view;
	}
	
	public boolean isUnfeasible() {
		return unfeasible;
	}
	
	/**
	 * Returns this so the unfeasible factory can set the flag on the object it has just built.
	 */
	private LineSectionResults setUnfeasible(boolean unfeasible) {
		this.unfeasible = unfeasible;
		return this;
	}

	public LineSection getLineSection() {
		return lineSection;
	}
	
	public int getOccupancyTime() {
		return occupancyTime;
	}

	public double getOccupancyTimeRate() {
		return occupancyTimeRate;
	}

	public double getAdditionalTimeRate() {
		return additionalTimeRate;
	}

	public int getTrainsCount() {
		return this.trainIds.size();
	}
	
	public List<String> getTrainIds() {
		return trainIds;
	}
	
	public SnapshotTdsView getView() {
		return view;
	}

	public double getCapacityConsumption() {
		return capacityConsumption;
	}
	
}
