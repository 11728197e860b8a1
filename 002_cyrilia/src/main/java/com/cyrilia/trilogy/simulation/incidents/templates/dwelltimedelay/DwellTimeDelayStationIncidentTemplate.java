/*
 * Base template for incidents configured by DwellTimeDelayStationIncidentConfiguration, passing
 * that class up to IncidentTemplate. The nested generic template supplies a fixed name, localized
 * display texts and the category "Generic". It describes a configuration by its station, window
 * start, window end and delay.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class DwellTimeDelayStationIncidentTemplate extends IncidentTemplate<DwellTimeDelayStationIncidentConfiguration> {

  protected DwellTimeDelayStationIncidentTemplate(String name, String displayName,
          String category, String description) {
    super(name, displayName, category, description, DwellTimeDelayStationIncidentConfiguration.class);
  }
  
  public static class GenericDwellTimeDelayStationTemplate extends DwellTimeDelayStationIncidentTemplate {

    /**
     * Fixed identifier passed to IncidentTemplate, separate from the localized display name.
     */
    public final static String NAME = "genericDwellTimeDelayStation";

    public GenericDwellTimeDelayStationTemplate() {
      super(NAME,
          Bundle.GenericDwellTimeDelayStationTemplate_DN(),
          "Generic",
          Bundle.GenericDwellTimeDelayStationTemplate_SD());
    }

    @Override
    public String getConfigurationDescription(DwellTimeDelayStationIncidentConfiguration configuration,
            MeasureUnitConversion measureUnitConversion) {
      // All four values are times or codes, so measureUnitConversion is not used. The end time is
      // derived as start + duration, as in the configuration's own description, but the text comes
      // from a different bundle key.
      return Bundle.GenericDwellTimeDelayStationTemplate_FS(
              configuration.getStationCode(),
              SecondsAsTime.toString(configuration.getStartTime()),
              SecondsAsTime.toString(configuration.getStartTime() + configuration.getDuration()),
              SecondsAsTime.toString(configuration.getDwellTimeDelay()));
    }

  }
}
