/*
 * Sets up how XStream writes and reads a station dispatching configuration. Each algorithm
 * configuration is written as an element placed directly inside the station element, with its name
 * and its enabled flag as attributes, and the two time values become attributes too. The per-line
 * flags use a local converter that stores each line by UUID and reads it back by resolving that
 * UUID through the Macro found in the given Lookup. For that reason, configure needs the Macro to
 * be present.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.google.common.base.Verify;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroLine;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public class StationDispatchingConfigurationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("dispatchingConfiguration", StationDispatchingConfiguration.class);

		xStream.alias("algorithmConfiguration", DispatchingAlgorithmConfiguration.class);
		// The implicit map puts each configuration directly in the station element and rebuilds
		// the map key from its algorithmName field, so the key and the name stay equal.
		xStream.addImplicitMap(StationDispatchingConfiguration.class, "data", DispatchingAlgorithmConfiguration.class,
				"algorithmName");
		xStream.useAttributeFor(DispatchingAlgorithmConfiguration.class, "enabled");
		xStream.useAttributeFor(DispatchingAlgorithmConfiguration.class, "algorithmName");
		// Together with the line above, this writes algorithmName as an attribute called name.
		xStream.aliasAttribute(DispatchingAlgorithmConfiguration.class, "algorithmName", "name");

		xStream.useAttributeFor(StationDispatchingConfiguration.class, "maxDispatchingRulesTime");
		xStream.useAttributeFor(StationDispatchingConfiguration.class, "trainReadyToStartAdvance");

		Macro macro = lookup.lookup(Macro.class);
		// Fails with VerifyException when the Lookup holds no Macro, because the converter below
		// needs it to resolve lines.
		Verify.verify(macro != null);

		xStream.registerLocalConverter(StationDispatchingConfiguration.class, "enabledOnLine", new Converter() {
			@Override
			public java.lang.Object unmarshal(HierarchicalStreamReader reader,
					UnmarshallingContext context) {
				Map<MacroLine, Boolean> map = new HashMap<>();

				context.currentObject();
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					String uuid = reader.getAttribute("uuid");
					// parseBoolean gives true only for "true" in any letter case, so a missing
					// attribute or a value such as "yes" reads as false.
					boolean enabled = Boolean.parseBoolean(reader.getAttribute("enabled"));

					MacroLine macroLine = macro.getMacroStationResolver().getLine(uuid);
					// A UUID that does not resolve is reported and skipped, so that line falls
					// back to the enabled default.
					if (macroLine != null) {
						map.put(macroLine, enabled);
					} else {
						ErrorSink.sendError("Line not found for UUID " + uuid);
					}
					reader.moveUp();
				}
				return map;
			}

			@Override
			public boolean canConvert(Class type) {
				return Map.class.isAssignableFrom(type);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void marshal(java.lang.Object source, HierarchicalStreamWriter writer,
					MarshallingContext context) {
				Map<MacroLine, Boolean> map = (Map<MacroLine, Boolean>) source;

				for (Map.Entry<MacroLine, Boolean> entry : map.entrySet()) {
					writer.startNode("line");
					writer.addAttribute("uuid", entry.getKey().getUUID());
					// The code is written alongside the UUID, but unmarshal ignores it and looks
					// lines up by UUID only.
					writer.addAttribute("code", entry.getKey().getCode());
					writer.addAttribute("enabled", entry.getValue().toString());
					writer.endNode();
				}
			}
		});
	}
}
