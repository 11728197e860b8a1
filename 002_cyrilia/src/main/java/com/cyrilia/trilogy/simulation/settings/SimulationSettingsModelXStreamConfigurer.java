/*
 * Sets up XStream so that a SimulationSettingsModel is read and written as a settings element, and
 * elements with no matching field are skipped. When the lookup holds a Macro, the simulationArea
 * field is stored as a reference with its uuid and name as attributes. On loading, that reference
 * is matched by uuid against the macro's areas rather than rebuilt. configure must therefore run
 * with the macro present in the lookup before settings are read.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationSettingsModelXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {
    private static final Logger logger = LoggerFactory.getLogger(SimulationSettingsModelXStreamConfigurer.class);

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("settings", SimulationSettingsModel.class);
        // Lets files that contain elements without a matching field load instead of failing.
        xStream.ignoreUnknownElements();

        // Simulation areas are stored by UUID and resolved against the macro's areas
        Macro macro = lookup.lookup(Macro.class);
        // Without a macro no converter is added, and the field falls back to XStream's default
        // handling.
        if (macro != null) {
            xStream.registerLocalConverter(SimulationSettingsModel.class, "simulationArea", new Converter() {
                @Override
                public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                    MacroSimulationArea simulationArea = (MacroSimulationArea) source;
                    writer.addAttribute("uuid", simulationArea.getUUID());
                    // The name is written for readers of the file only, since unmarshal looks at
                    // the uuid alone.
                    writer.addAttribute("name", simulationArea.getName());
                }

                @Override
                public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                    String uuid = reader.getAttribute("uuid");
                    // Linear search over the macro's areas, where the first area whose UUID equals
                    // the attribute wins. A missing uuid attribute gives null, matches nothing and
                    // ends in the warning below.
                    for (MacroSimulationArea simulationArea : macro.getSimulationAreas()) {
                        if (simulationArea.getUUID().equals(uuid))
                            return simulationArea;
                    }
                    logger.warn("MacroSimulationArea not found for UUID {}", uuid);
                    // An unknown UUID leaves the model's simulationArea null instead of aborting
                    // the load.
                    return null;
                }

                @Override
                public boolean canConvert(Class type) {
                    // Accepts MacroSimulationArea and any subclass of it.
                    return MacroSimulationArea.class.isAssignableFrom(type);
                }
            });
        }
    }

    @Override
    public void registerQNames(QNameMap qmap, Lookup lookup) {
    }
}
