/*
 * Sets how XStream writes and reads an amendments model. The model becomes an amendments element
 * with nextId as an attribute and its instances as direct instance children, with no wrapper
 * element. Each instance stores enabled, template, title and id as attributes, and the template is
 * written as its name and looked up by name on reading. registerQNames adds no mappings.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configure serialization of the amendments model
 * 
 */
public class AmendmentsModelXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {
	
	private static final Logger logger = LoggerFactory.getLogger(AmendmentsModelXStreamConfigurer.class);
	
	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("amendments", AmendmentsModel.class);
		xStream.useAttributeFor(AmendmentsModel.class, "nextId");
		// An implicit collection with zero elements leaves the field null on reading, which
		// AmendmentsModel.readResolve replaces with an empty list.
		xStream.addImplicitCollection(AmendmentsModel.class, "instances");
		
		xStream.alias("instance", AmendmentInstance.class);
		xStream.useAttributeFor(AmendmentInstance.class, "enabled");
		xStream.useAttributeFor(AmendmentInstance.class, "template");
		xStream.useAttributeFor(AmendmentInstance.class, "title");
		xStream.useAttributeFor(AmendmentInstance.class, "id");
		
		// Applies only to the template field of AmendmentInstance, so other uses of templates keep
		// XStream's default handling.
		xStream.registerLocalConverter(AmendmentInstance.class, "template", new SingleValueConverter() {
			@Override
			public String toString(Object obj) {
				return ((AmendmentTemplate)obj).getName();
			}
			@Override
			public Object fromString(String name) {	
				// template names may carry a trailing "Amendment", which is stripped before lookup
				name = name.replaceAll("Amendment$", ""); // e.g. "LineClosingAmendment" -> "LineClosing"
				
				// Strings that do not end in "Amendment" are passed through unchanged.
				return AmendmentTemplate.getAmendmentTemplate(name);
			}
			@Override
			public boolean canConvert(Class type) {
				return AmendmentTemplate.class.isAssignableFrom(type);
			}
		});
	}

	@Override
	public void registerQNames(QNameMap qmap, Lookup lookup) {
	}
}
