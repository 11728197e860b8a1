/*
 * Records a rerouting of a train between a first and last station. The new path is identified by a
 * template name rather than a track code. The values are fixed at construction, and the base class
 * holds the time and display name.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

/**
 * Changes the path of a train (total re-routing) using a template.
 */
public class ReroutingWithTemplateAmendmentAction extends AmendmentAction {

	private final String trainNumber;
	private final String firstStationCode;
	private final String lastStationCode;
	private final String templateName;

	public ReroutingWithTemplateAmendmentAction(int time, String trainNumber, String firstStationCode, String lastStationCode, String templateName) {
		super(time, Bundle.ReroutingWithTemplateAmendmentAction_DN());
		this.trainNumber = trainNumber;
		this.firstStationCode = firstStationCode;
		this.lastStationCode = lastStationCode;
		this.templateName = templateName;
	}

	@Override
	public String getDescription(MeasureUnitConversion measureUnitConversion) {
		// The four strings are passed unchanged to the localized format. The template name is only
		// shown here; this action does not resolve it.
		return Bundle.ReroutingWithTemplateAmendmentAction_FS(trainNumber, firstStationCode, lastStationCode, templateName);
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

	public String getTemplateName() {
		return templateName;
	}
}
