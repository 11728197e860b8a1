/*
 * Registers how XStream writes and reads DwellTimeDelayStationIncidentConfiguration: a short
 * element alias, plus all eight persisted fields stored as XML attributes rather than child
 * elements.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DwellTimeDelayStationIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {
  @Override
  public void configure(XStream xStream, Lookup lkp) {
    // Changing this alias changes the element name that XStream expects when reading.
    xStream.alias("dwellTimeStationConfiguration", DwellTimeDelayStationIncidentConfiguration.class);
    // useAttributeFor takes a field name, so these calls rely on each PROP_ constant equalling its
    // field name. The transient cached predicates are not listed.
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_STATION_CODE);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_START_TIME);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_DURATION);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_TRAIN_EXPRESSION);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_ENTRY_EXPRESSION);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_ACTUAL_COURSE_EXPRESSION);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_ACTUAL_ENTRY_EXPRESSION);
    xStream.useAttributeFor(DwellTimeDelayStationIncidentConfiguration.class, DwellTimeDelayStationIncidentConfiguration.PROP_DWELL_TIME_DELAY);
  }    
}
