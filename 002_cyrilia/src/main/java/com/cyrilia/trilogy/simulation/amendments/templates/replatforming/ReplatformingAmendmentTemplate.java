/*
 * Registered as an AmendmentTemplate service under the name "replatforming", it builds
 * replatforming configurations. A configuration can be prefilled from a train or from a train path
 * entry, and path entries are offered only at stations of type Station. No defaults are applied,
 * so a fresh configuration fails validate on all three fields until they are filled in. The
 * description text is produced through Bundle from the configuration's three values.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.replatforming;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class ReplatformingAmendmentTemplate extends AmendmentTemplate<ReplatformingAmendmentConfiguration>
        implements AmendmentTemplate.FromPathEntry<ReplatformingAmendmentConfiguration>, AmendmentTemplate.FromTrain<ReplatformingAmendmentConfiguration> {

    public static final String NAME = "replatforming";

    public ReplatformingAmendmentTemplate() {
        super(NAME, Bundle.ReplatformingAmendmentTemplate_DN(), Bundle.ReplatformingAmendmentTemplate_SD(), ReplatformingAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(ReplatformingAmendmentConfiguration configuration) {
        // NOP
    }

    @Override
    public void applyConfiguration(ReplatformingAmendmentConfiguration configuration, MacroTrain train) {
        // Only the train number is known here, so station and platform stay unset and validate
        // reports them until the user fills them in.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public void applyConfiguration(ReplatformingAmendmentConfiguration configuration, MacroTrainPathEntry entry) {
        // The station code goes through setStationCode, so it must also parse as an entry
        // predicate or the setter's parse step rejects it.
        configuration.setStationCode(entry.getStationCode());
        configuration.setTrainExpression(entry.getMacroTrain().getTrainNumber());
    }

    @Override
    public boolean isSupported(MacroTrainPathEntry entry) {
        // Limits the path-entry form of this template to entries whose station type is Station.
        return entry.getStation().getStationType() == StationType.Station;
    }

    @Override
    public String getConfigurationDescription(ReplatformingAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // Arguments are passed in the order train expression, station code, new platform, matching
        // the parameters of Bundle's formatting method.
        return Bundle.ReplatformingAmendmentTemplate_FS(configuration.getTrainExpression(), configuration.getStationCode(), configuration.getNewPlatform());
    }

}
