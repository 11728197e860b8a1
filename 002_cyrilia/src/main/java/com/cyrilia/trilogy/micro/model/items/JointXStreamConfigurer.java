/*
 * Configures XStream for joints: element names for Joint and ConnectorJoint, insulated and
 * axleCounter as attributes, and a converter for the macroStation field. The converter takes its
 * resolver from the Macro in the lookup, so a Macro must be registered there before configure
 * runs.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.micro.model.MacroStationConverter;

import java.util.Objects;

import org.openide.util.Lookup;

public class JointXStreamConfigurer implements XStreamConfigurer {
	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("joint", Joint.class);
		xStream.alias("connectorJoint", ConnectorJoint.class);
		xStream.useAttributeFor(Joint.class, "insulated");
		xStream.useAttributeFor(Joint.class, "axleCounter");
		// requireNonNull throws NullPointerException when the lookup holds no Macro.
		Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
		MacroResolver macroResolver = macro.getMacroStationResolver();
		xStream.registerLocalConverter(Joint.class, "macroStation", new MacroStationConverter(macroResolver));
	}
}
