/*
 * Sets how XStream writes and reads SpareDriverAmendmentConfiguration: the element is named
 * spareDriver and its three settings become XML attributes instead of child elements.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.sparedriver;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SpareDriverAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lkp) {
		xStream.alias("spareDriver", SpareDriverAmendmentConfiguration.class);
		// useAttributeFor takes field names, so these constants must keep matching the field names
		// in the configuration class.
		xStream.useAttributeFor(SpareDriverAmendmentConfiguration.class, SpareDriverAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
		xStream.useAttributeFor(SpareDriverAmendmentConfiguration.class, SpareDriverAmendmentConfiguration.PROP_ENTRY_EXPRESSION);
		xStream.useAttributeFor(SpareDriverAmendmentConfiguration.class, SpareDriverAmendmentConfiguration.PROP_MINIMUM_CONNECTION_TIME);
	}

}
