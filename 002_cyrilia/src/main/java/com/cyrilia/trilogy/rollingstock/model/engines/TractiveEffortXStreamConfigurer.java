/*
 * Sets up XStream for tractive effort curves and for an engine's map of curves keyed by power
 * supply. Points are written as point elements placed directly under tractiveEffort, with speed,
 * tractiveEffort and linear as attributes. Power supplies are stored as their UUID and read back
 * through the PowerSupplyResolver from the Regulations in the lookup. The lookup must therefore
 * supply Regulations before configure runs.
 */
package com.cyrilia.trilogy.rollingstock.model.engines;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplyResolver;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public class TractiveEffortXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("tractiveEffort", TractiveEffort.class);
        xStream.alias("point", TractiveEffort.TractiveEffortPoint.class);

        xStream.useAttributeFor(TractiveEffort.TractiveEffortPoint.class, "speed");
        xStream.useAttributeFor(TractiveEffort.TractiveEffortPoint.class, "tractiveEffort");
        xStream.useAttributeFor(TractiveEffort.TractiveEffortPoint.class, "linear");
        // With the referenceable flag false, points are never written as references to earlier
        // ones; each occurrence is written in full.
        xStream.addImmutableType(TractiveEffort.TractiveEffortPoint.class, false);

        // Omits a wrapper element, so each point element becomes an entry of the points set.
        xStream.addImplicitCollection(TractiveEffort.class, "points", TractiveEffort.TractiveEffortPoint.class);

        Regulations regulations = lookup.lookup(Regulations.class);
        // These asserts only run with assertions enabled; otherwise a missing Regulations fails on
        // the next line with a NullPointerException.
        assert regulations != null;

        final PowerSupplyResolver powerSupplyResolver = regulations.getPowerSupplyResolver();
        assert powerSupplyResolver != null;

        // Lets a PowerSupply wherever it appears be written as its UUID text and resolved back on
        // read.
        xStream.registerConverter(new SingleValueConverter() {

            @Override
            public String toString(Object obj) {
                return ((PowerSupply) obj).getUUID();
            }

            @Override
            public Object fromString(String str) {
                return powerSupplyResolver.fromUUID(str);
            }

            @Override
            public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
                return PowerSupply.class.equals(type);
            }
        });

        //Conversor para tractiveEfforts
        xStream.registerLocalConverter(StandardEngine.class, StandardEngine.PROP_TRACTIVEEFFORTS, new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                @SuppressWarnings("unchecked")
                Map<PowerSupply, TractiveEffort> tractiveEfforts = (Map) source;
                for (Map.Entry<PowerSupply, TractiveEffort> entry : tractiveEfforts.entrySet()) {
                    // Each entry becomes a powerSupply element carrying uuid and name, with the
                    // curve inside. On read only the uuid is used.
                    writer.startNode("powerSupply");
                    writer.addAttribute("uuid", entry.getKey().getUUID());
                    writer.addAttribute("name", entry.getKey().getName());
                    context.convertAnother(entry.getValue());
                    writer.endNode();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                // Reading builds a HashMap, so a loaded engine does not keep the order of the
                // file.
                Map<PowerSupply, TractiveEffort> tractiveEfforts = new HashMap<>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    String powerSupplyUUID = reader.getAttribute("uuid");
                    PowerSupply powerSupplies = powerSupplyResolver.fromUUID(powerSupplyUUID);

                    // An entry whose uuid the resolver maps to null is dropped along with its
                    // curve, and reading continues.
                    if (powerSupplies != null) {
                        tractiveEfforts.put(powerSupplies, (TractiveEffort) context.convertAnother(tractiveEfforts, TractiveEffort.class));
                    }
                    reader.moveUp();
                }

                return tractiveEfforts;
            }

            @Override
            public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
                return Map.class.isAssignableFrom(type);
            }
        });
    }
}
