/*
 * Records that a train is sent from a first station to a last station over a given track code, as
 * an amendment action stamped with the given time. All four strings are final and set only in the
 * constructor.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

/**
	Changes the path of a train (total re-routing).
*/
public class ReroutingAmendmentAction extends AmendmentAction {
	private final String trainNumber;
	private final String firstStationCode;
	private final String lastStationCode;
	private final String trackCode;

	public ReroutingAmendmentAction(int time, String trainNumber, String firstStationCode, String lastStationCode, String trackCode) {
		super(time, Bundle.ReroutingAmendmentAction_DN());
		this.trainNumber = trainNumber;
		this.firstStationCode = firstStationCode;
		this.lastStationCode = lastStationCode;
		this.trackCode = trackCode;
	}

	@Override
	public String getDescription(MeasureUnitConversion measureUnitConversion) {
		// The format receives the train number, first station, last station and track code in that
		// order, and the unit conversion is ignored. A null field is passed to the format as it
		// is.
		return Bundle.ReroutingAmendmentAction_FS(trainNumber, firstStationCode, lastStationCode, trackCode);
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getFirstStationCode() {
		return firstStationCode;
	}

	public String getLastStationCode() {
		return lastStationCode;
	}

	public String getTrackCode() {
		return trackCode;
	}
}
