/*
 * Maps the power-supply model to XML. PowerSupplies is written as a powerSupplies element, with
 * its list as repeated powerSupply children and no wrapping element. Each PowerSupply stores uuid,
 * autonomous and name as attributes, leaving description as a child element. registerQNames binds
 * the namespaced powersupplies element to PowerSupplies.
 */
package com.cyrilia.trilogy.regulations.powersupplies.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

public class PowerSuppliesXStreamConfigurer implements XStreamConfigurer,
		QNameMapConfigurer {

	@Override
	public void configure(XStream xStream, Lookup context) {
                xStream.useAttributeFor(PowerSupply.class, "uuid");
                xStream.alias("powerSupplies", PowerSupplies.class);
                xStream.alias("powerSupply", PowerSupply.class);
                xStream.addImplicitCollection(PowerSupplies.class, "powerSupplies", "powerSupply", PowerSupply.class);
                xStream.useAttributeFor(PowerSupply.class, "autonomous");
                xStream.useAttributeFor(PowerSupply.class, "name");
	}

	@Override
	public void registerQNames(QNameMap qmap, Lookup context) {
		QName MAIN_QNAME = new QName(
				"http://cyrilia.com/schema/1/powersupplies", "powersupplies");
		qmap.registerMapping(MAIN_QNAME, PowerSupplies.class);
	}
}
