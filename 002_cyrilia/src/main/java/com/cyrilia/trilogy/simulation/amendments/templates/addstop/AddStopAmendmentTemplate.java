/*
 * Service-registered template for adding a stop. It can be created from a single path entry or
 * from a whole train. New configurations get a minimum stop time of 60, which the code notes as
 * one minute. From an entry, the template fills the train expression with the train number and the
 * entry expression with the station code. From a train, it fills only the train expression,
 * leaving the entry expression empty, which validate reports as missing. The template is offered
 * only for entries that are not already stops, which is the case the processor warns about.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.addstop;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.lookup.ServiceProvider;

/**
 * Template to add a single stop to a train.
 */
@ServiceProvider(service = AmendmentTemplate.class)
public class AddStopAmendmentTemplate
		extends AmendmentTemplate<AddStopAmendmentConfiguration>
		implements
		AmendmentTemplate.FromPathEntry<AddStopAmendmentConfiguration>,
		AmendmentTemplate.FromTrain<AddStopAmendmentConfiguration> {

	public static final String NAME = "addStop";

	public AddStopAmendmentTemplate() {
		super(NAME,
				Bundle.AddStopAmendmentTemplate_DN(),
				Bundle.AddStopAmendmentTemplate_SD(),
				AddStopAmendmentConfiguration.class);
	}

	@Override
	protected void applyDefaultConfiguration(AddStopAmendmentConfiguration configuration) {
		configuration.setMinStopTime(60); // one minute
	}

	@Override
	public String getConfigurationDescription(AddStopAmendmentConfiguration configuration,
											  MeasureUnitConversion measureUnitConversion) {
		// The stop time is formatted with SecondsAsTime, and the expressions are shown unchanged.
		// A null expression is passed to the format as it is.
		return Bundle.AddStopAmendmentTemplate_FS(configuration.getTrainExpression(),
				configuration.getEntryExpression(),
				SecondsAsTime.toString(configuration.getMinStopTime()));
	}

	@Override
	public void applyConfiguration(AddStopAmendmentConfiguration configuration, MacroTrainPathEntry entry) {
		// The setters parse these values as expressions. A plain train number or station code must
		// therefore be valid expression syntax, or the setter fails.
		configuration.setTrainExpression(entry.getMacroTrain().getTrainNumber());
		configuration.setEntryExpression(entry.getStationCode());
	}

	@Override
	public void applyConfiguration(AddStopAmendmentConfiguration configuration, MacroTrain train) {
		configuration.setTrainExpression(train.getTrainNumber());
	}

	@Override
	public boolean isSupported(MacroTrainPathEntry entry) {
		// An existing stop is rejected here, mirroring the warning branch in the processor.
		return !entry.isStop();
	}

}
