/*
 * Tells XStream how to map AvailablePowerIncidentConfiguration to XML: an element alias, five
 * fields stored as attributes and a string converter for the power value. configure must run on an
 * XStream instance before that instance reads or writes such a configuration; otherwise the
 * default element names and layout apply.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.availablepower;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValueSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class AvailablePowerIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lkp) {
		xStream.alias("availablePowerConfiguration", AvailablePowerIncidentConfiguration.class);

		// The property constants are used here as field names; length is not listed, so it stays a
		// child element.
		xStream.useAttributeFor(AvailablePowerIncidentConfiguration.class,AvailablePowerIncidentConfiguration.PROP_MARKER_NAME);
		xStream.useAttributeFor(AvailablePowerIncidentConfiguration.class,AvailablePowerIncidentConfiguration.PROP_START_TIME);
		xStream.useAttributeFor(AvailablePowerIncidentConfiguration.class,AvailablePowerIncidentConfiguration.PROP_DURATION);
		xStream.useAttributeFor(AvailablePowerIncidentConfiguration.class,AvailablePowerIncidentConfiguration.PROP_AVAILABLE_POWER);
		xStream.useAttributeFor(AvailablePowerIncidentConfiguration.class,AvailablePowerIncidentConfiguration.PROP_ACTUAL_COURSE_EXPRESSION);
		
		// XStream writes a field as an attribute only through a single-value converter, so this
		// converter lets availablePower keep its attribute mapping.
		xStream.registerLocalConverter(
				AvailablePowerIncidentConfiguration.class, 
				AvailablePowerIncidentConfiguration.PROP_AVAILABLE_POWER, 
				new ValueSpecificationSingleValueConverter());
	}
}
