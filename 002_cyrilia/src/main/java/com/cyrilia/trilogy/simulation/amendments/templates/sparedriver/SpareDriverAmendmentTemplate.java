/*
 * Defines the spare driver amendment template, registered as an AmendmentTemplate service under
 * the name spareDriver. It sets a default minimum connection time of 60, fills the train and entry
 * expressions from a selected departure path entry, and builds the display text from a
 * configuration.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.sparedriver;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class SpareDriverAmendmentTemplate extends AmendmentTemplate<SpareDriverAmendmentConfiguration> implements AmendmentTemplate.FromPathEntry<SpareDriverAmendmentConfiguration> {

	public static final String NAME = "spareDriver";

	public SpareDriverAmendmentTemplate() {
		super(NAME, Bundle.SpareDriverAmendmentTemplate_DN(), Bundle.SpareDriverAmendmentTemplate_SD(), SpareDriverAmendmentConfiguration.class);
	}

	@Override
	protected void applyDefaultConfiguration(SpareDriverAmendmentConfiguration configuration) {
		configuration.setMinimumConnectionTime(60);
	}

	@Override
	public void applyConfiguration(
		SpareDriverAmendmentConfiguration configuration,
		MacroTrainPathEntry entry
	) {
		// The train number and station code are used directly as expressions, so the setters parse
		// them like any user-typed expression.
		configuration.setTrainExpression(entry.getMacroTrain().getTrainNumber());
		configuration.setEntryExpression(entry.getStationCode());
	}

	@Override
	public boolean isSupported(MacroTrainPathEntry entry) {
		return entry.isDeparture();
	}

	@Override
	public String getConfigurationDescription(
		SpareDriverAmendmentConfiguration configuration,
		MeasureUnitConversion measureUnitConversion
	) {
		// Chooses the any-entry text when no entry expression is set; in both branches the minimum
		// connection time is formatted through SecondsAsTime before substitution.
		if (Strings.isNullOrEmpty(configuration.getEntryExpression())) {
			return Bundle.SpareDriverAmendmentTemplate_AnyEntry_FS(
				configuration.getTrainExpression(),
				SecondsAsTime.toString(configuration.getMinimumConnectionTime())
			);
		}
		else {
			return Bundle.SpareDriverAmendmentTemplate_FS(
				configuration.getTrainExpression(),
				configuration.getEntryExpression(),
				SecondsAsTime.toString(configuration.getMinimumConnectionTime())
			);
		}
	}

}
