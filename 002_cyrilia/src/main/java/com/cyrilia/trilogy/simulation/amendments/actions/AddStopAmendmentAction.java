/*
 * Carries the data of an add-stop amendment: a train number, a station code and an int minimum
 * stop time. All three are held in final fields, and a localized sentence is built from them
 * through the package's Bundle.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class AddStopAmendmentAction extends AmendmentAction {

    private final String trainNumber;

    private final String stationCode;

    private final int minStopTime;

    public AddStopAmendmentAction(int time, String trainNumber, String stationCode, int minStopTime) {
        super(time, Bundle.AddStopAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.minStopTime = minStopTime;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The stop time is passed through SecondsAsTime.toString first and becomes the third
        // message argument, after the train and the station.
        return Bundle.AddStopAmendmentAction_FS(trainNumber, stationCode, SecondsAsTime.toString(minStopTime));
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

    public int getMinStopTime() {
        return minStopTime;
    }



}
