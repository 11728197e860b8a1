/*
 * Registers the XML element name and a custom XStream converter for the double-track junction
 * keep-order configuration, so that the whole object is written as four string attributes on one
 * element and read back from them. On write, the enabled flag, the delay threshold, the enum
 * constant name of the junction dispatching algorithm and the full-dispatcher flag each become one
 * attribute. On read, a new configuration named after the algorithm singleton is built and filled
 * from the same attributes. One special value of the dispatching algorithm attribute is turned
 * into a different constant with the full-dispatcher flag forced on.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepOrderInDoubleTrackJunctionAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("keepOrderInDoubleTrackJunction", KeepOrderInDoubleTrackJunctionAlgorithmConfiguration.class);
        // The converter replaces XStream's field-by-field handling for this class, so only the
        // four attributes below are written and read.
        xStream.registerConverter(new Converter() {

            @Override
            public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext mc) {
                KeepOrderInDoubleTrackJunctionAlgorithmConfiguration conf = (KeepOrderInDoubleTrackJunctionAlgorithmConfiguration) object;
                writer.addAttribute("enabled", Boolean.toString(conf.isEnabled()));
                writer.addAttribute("delayThreshold", Integer.toString(conf.getDelayThreshold()));
                // name() gives the exact constant identifier, which valueOf in unmarshal turns
                // back into the same constant.
                writer.addAttribute("junctionDispatchingAlgorithm", conf.getJunctionDispatchingAlgorithm().name());
                // The full-dispatcher flag is stored under the attribute name
                // routesConflictDetectionAlgorithm, and unmarshal reads it back under that same
                // name.
                writer.addAttribute("routesConflictDetectionAlgorithm", Boolean.toString(conf.isFullDispatcherEnabled()));
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext uc) {
                // The algorithm name is taken from the singleton, not from the XML.
                KeepOrderInDoubleTrackJunctionAlgorithmConfiguration ret = new KeepOrderInDoubleTrackJunctionAlgorithmConfiguration(KeepOrderInDoubleTrackJunctionAlgorithm.INSTANCE.getName());
                // Boolean.parseBoolean returns false for null or for any text other than "true"
                // (ignoring case), so a missing attribute means disabled.
                ret.setEnabled(Boolean.parseBoolean(reader.getAttribute("enabled")));
                // Integer.parseInt throws NumberFormatException if the attribute is missing or not
                // a whole number.
                ret.setDelayThreshold(Integer.parseInt(reader.getAttribute("delayThreshold")));
                
                String junctionDispatchingAlgorithm = reader.getAttribute("junctionDispatchingAlgorithm");
                boolean routesConflictDetectionAlgorithm = Boolean.parseBoolean(reader.getAttribute("routesConflictDetectionAlgorithm"));
                // Without this attribute, the dispatching algorithm and the full-dispatcher flag
                // keep whatever the constructor set, and the routesConflictDetectionAlgorithm
                // attribute is not used.
                if (junctionDispatchingAlgorithm != null) {
                    // "FULL_JUNCTION_CONFLICT_DETECTION" maps to the exit-order algorithm with the full dispatcher enabled
                    if (junctionDispatchingAlgorithm.equals("FULL_JUNCTION_CONFLICT_DETECTION")) {
                        ret.setJunctionDispatchingAlgorithm(KeepOrderInDoubleTrackJunctionAlgorithmConfiguration.JunctionDispatchingAlgorithm.ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER);
                        ret.setFullDispatcherEnabled(true);
                    } else {
                        // valueOf is case-sensitive and throws IllegalArgumentException for a name
                        // that is not a constant; for example
                        // "ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER" with
                        // routesConflictDetectionAlgorithm="true" gives that constant with the
                        // full dispatcher on.
                        ret.setJunctionDispatchingAlgorithm(KeepOrderInDoubleTrackJunctionAlgorithmConfiguration.JunctionDispatchingAlgorithm.valueOf(junctionDispatchingAlgorithm));
                        ret.setFullDispatcherEnabled(routesConflictDetectionAlgorithm);
                    }
                }
                return ret;
            }

            @Override
            public boolean canConvert(Class type) {
                // Only an exact class match is accepted, so subclasses fall back to other
                // converters.
                if (type == KeepOrderInDoubleTrackJunctionAlgorithmConfiguration.class) {
                    return true;
                }
                return false;
            }
        });
    }
}
