/*
 * Records a move of a whole train's departure from its origin station, keeping both the old and
 * the new departure time as raw ints. The display name and description come from the localized
 * keys named AnticipateEntireTrainAmendmentAction.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

/**
 * Changes the departure time of an entire train.
 */
public class RetimeTrainAmendmentAction extends AmendmentAction {

	private final String trainNumber;
	private final String originStationCode;
	private final int originalDepartureTime;
	private final int newDepartureTime;

	public RetimeTrainAmendmentAction(int time, String trainNumber, String originStationCode, int originalDepartureTime, int newDepartureTime) {
		super(time, Bundle.AnticipateEntireTrainAmendmentAction_DN());
		this.trainNumber = trainNumber;
		this.originStationCode = originStationCode;
		this.originalDepartureTime = originalDepartureTime;
		this.newDepartureTime = newDepartureTime;
	}

	@Override
	public String getDescription(MeasureUnitConversion measureUnitConversion) {
		// Both times are converted with SecondsAsTime only for display. The getters below return
		// the unformatted ints.
		return Bundle.AnticipateEntireTrainAmendmentAction_FS(trainNumber, originStationCode, SecondsAsTime.toString(originalDepartureTime), SecondsAsTime.toString(newDepartureTime));
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getOriginStationCode() {
		return originStationCode;
	}

	public int getOriginalDepartureTime() {
		return originalDepartureTime;
	}

	public int getNewDepartureTime() {
		return newDepartureTime;
	}
}
