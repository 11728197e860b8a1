/*
 * Sets up XStream so that stochastic path entries, performances and their samplers can be written
 * to XML and read back. It does this through aliases, attribute mappings, default implementations
 * and three converters. Two local converters store a map or list of distribution specifications as
 * child elements. Each element is named after the specification's serialized class and carries its
 * key as attributes. On reading, the element name is turned back into a class through the same
 * mapper. A global converter flattens the delay sampler into a list of delay elements, one per
 * time type.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.stochastic.MacroTrainStochasticPathEntry;
import com.cyrilia.trilogy.simulation.stochastic.StochasticPerformances;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

public class StochasticMacroTrainXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // These aliases become the XML element names, so renaming one changes the format that
        // files already written with it depend on.
        xStream.alias("distributionsAwareEntry", DistributionsAwareMacroTrainPathEntry.class);
        xStream.alias("distributionsAwareEntryWithSeed", DistributionsAwareMacroTrainPathEntryWithSeed.class);
        // The seed is written as an attribute of the element instead of as a nested child element.
        xStream.useAttributeFor(DistributionsAwareMacroTrainPathEntryWithSeed.class, "seed");

        // This converter is bound only to the delayDistributions field of
        // DistributionsAwareMacroTrainPathEntry, which is why canConvert can simply accept every
        // type.
        xStream.registerLocalConverter(DistributionsAwareMacroTrainPathEntry.class, "delayDistributions", new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                Map<TimeType, DistributionSpecification> delayDistributions = (Map<TimeType, DistributionSpecification>) source;

                // Each map entry becomes one element, e.g. the key DEPARTURE_INACCURACY gives
                // <name type="DEPARTURE_INACCURACY">…</name>, where name is what the mapper
                // returns for the specification's class.
                for (Map.Entry<TimeType, DistributionSpecification> entry : delayDistributions.entrySet()) {
                    TimeType delayType = entry.getKey();
                    DistributionSpecification distributionSpecification = entry.getValue();

                    // Using the mapper means a registered alias is written, and unmarshal reverses
                    // it with realClass, so both sides must go through the same mapper.
                    String elementName = xStream.getMapper().serializedClass(distributionSpecification.getClass());
                    writer.startNode(elementName);
                    writer.addAttribute("type", delayType.name());
                    // The specification's own fields are written inside the element by whichever
                    // converter XStream holds for its class.
                    context.convertAnother(distributionSpecification);
                    writer.endNode();
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                // LinkedHashMap keeps the order in which the elements appear in the file.
                Map<TimeType, DistributionSpecification> delayDistributions = new LinkedHashMap<>();
                while (reader.hasMoreChildren()) {
                    // Proceed to the next child
                    reader.moveDown();

                    // Resolves the element name, an alias or a class name, back to the class that
                    // the nested content must be read as.
                    Class realClass = xStream.getMapper().realClass(reader.getNodeName());
                    // A missing type attribute passes null to the switch, which throws
                    // NullPointerException.
                    TimeType delayType = parseTimeType(reader.getAttribute("type"));
                    DistributionSpecification distributionSpecification = (DistributionSpecification) context.convertAnother(context, realClass);

                    // If two elements carry the same type, the later one replaces the earlier.
                    delayDistributions.put(delayType, distributionSpecification);

                    // Each moveDown must be paired with moveUp, or hasMoreChildren would be asked
                    // about the wrong node.
                    reader.moveUp();
                }

                return delayDistributions;
            }

            // Accepts DEPARTURE_INACCURANCY as another name for DEPARTURE_INACCURACY; any other
            // name goes to valueOf, which throws IllegalArgumentException for an unknown constant.
            private TimeType parseTimeType(String name) {
                switch (name) {
                    case "DEPARTURE_INACCURANCY":
                        return TimeType.DEPARTURE_INACCURACY;
                    default:
                        return TimeType.valueOf(name);
                }
            }

            @Override
            public boolean canConvert(Class type) {
                return true;
            }
        });

        // Uses the same element scheme for the performancesDistributions list of
        // DistributionsAwarePerformances, but with two key attributes per element.
        xStream.registerLocalConverter(DistributionsAwarePerformances.class, "performancesDistributions", new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                // Unlike the map converter, list order is kept as is, and entries with the same
                // type and status are all kept.
                List<PerformancesDistribution> performancesDistributions = (List<PerformancesDistribution>) source;

                for (PerformancesDistribution performancesDistribution : performancesDistributions) {
                    DistributionSpecification distributionSpecification = performancesDistribution.getDistributionSpecification();

                    String elementName = xStream.getMapper().serializedClass(distributionSpecification.getClass());
                    writer.startNode(elementName);
                    writer.addAttribute("type", performancesDistribution.getType().name());
                    // trainStatus is always written, while reading also tolerates its absence.
                    writer.addAttribute("trainStatus", performancesDistribution.getTrainStatus().name());
                    context.convertAnother(distributionSpecification);
                    writer.endNode();
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                List<PerformancesDistribution> performancesDistributions = new ArrayList<>();
                while (reader.hasMoreChildren()) {
                    // Proceed to the next child
                    reader.moveDown();

                    Class realClass = xStream.getMapper().realClass(reader.getNodeName());
                    // Both key attributes are read from the current element before convertAnother
                    // reads its nested content.
                    PerformanceType performanceType = parsePerformanceType(reader);
                    TrainDelayStatus trainDelayStatus = parseTrainDelayStatus(reader);
                    DistributionSpecification distributionSpecification = (DistributionSpecification) context.convertAnother(context, realClass);

                    performancesDistributions.add(new PerformancesDistribution(performanceType, trainDelayStatus, distributionSpecification));

                    reader.moveUp();
                }

                return performancesDistributions;
            }

            private PerformanceType parsePerformanceType(HierarchicalStreamReader reader) {
                // The type attribute is required: valueOf with a null name throws
                // NullPointerException, and an unknown name throws IllegalArgumentException.
                return PerformanceType.valueOf(reader.getAttribute("type"));
            }

            private TrainDelayStatus parseTrainDelayStatus(HierarchicalStreamReader reader) {
                String trainStatusStr = reader.getAttribute("trainStatus");
                // A missing or empty attribute falls back to ANY, so elements written without a
                // status still load.
                if (Strings.isNullOrEmpty(trainStatusStr)) {
                    return TrainDelayStatus.ANY;
                }
                return TrainDelayStatus.valueOf(trainStatusStr);
            }

            @Override
            public boolean canConvert(Class type) {
                return true;
            }
        });

        xStream.alias("distributionsAwarePerformances", DistributionsAwarePerformances.class);
        xStream.alias("distributionsAwarePerformancesWithSeed", DistributionsAwarePerformancesWithSeed.class);
        xStream.useAttributeFor(DistributionsAwarePerformancesWithSeed.class, "seed");
        // Thresholds and driver personality become attributes, which XStream only allows for
        // fields whose type has a single-value converter.
        xStream.useAttributeFor(DistributionsAwarePerformances.class, "delayedThreshold");
        xStream.useAttributeFor(DistributionsAwarePerformances.class, "earlyThreshold");
        xStream.useAttributeFor(DistributionsAwarePerformances.class, "driverPersonalityDistribution");

        xStream.addImmutableType(DistributionsAwarePerformances.class, true);

        // For fields declared with the sampler interfaces, XStream instantiates these classes when
        // the XML names no class, and omits the class attribute when writing one.
        xStream.addDefaultImplementation(SpecificationBasedPerformancesDistributionSampler.class, PerformancesDistributionSampler.class);
        xStream.addDefaultImplementation(SpecificationBasedDelayDistributionSampler.class, DelayDistributionSampler.class);
        xStream.alias("stochastic", MacroTrainStochasticPathEntry.class);
        xStream.alias("stochasticPerformances", StochasticPerformances.class);
        xStream.useAttributeFor(StochasticPerformances.class, "baseAcceleration");
        xStream.useAttributeFor(StochasticPerformances.class, "baseBraking");
        xStream.useAttributeFor(StochasticPerformances.class, "baseCruising");
        xStream.useAttributeFor(StochasticPerformances.class, "adhesion");
        xStream.useAttributeFor(StochasticPerformances.class, "maximumSpeed");

        xStream.alias("delaySampler", SpecificationBasedDelayDistributionSampler.class);
        // This global converter is used only for SpecificationBasedDelayDistributionSampler, as
        // canConvert shows, and persists nothing but its delays map.
        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                SpecificationBasedDelayDistributionSampler sampler = (SpecificationBasedDelayDistributionSampler) source;

                // Each delay becomes an empty element, e.g. DEPARTURE_INACCURACY mapped to 30
                // gives <delay type="DEPARTURE_INACCURACY" value="30"/>.
                for (Map.Entry<TimeType, Integer> entry : sampler.getDelays().entrySet()) {
                    writer.startNode("delay");
                    writer.addAttribute("type", entry.getKey().name());
                    writer.addAttribute("value", entry.getValue().toString());
                    writer.endNode();
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                // EnumMap orders delays by enum declaration, whatever the order in the file; a
                // repeated type keeps the last value.
                Map<TimeType, Integer> delays = new EnumMap<>(TimeType.class);
                while (reader.hasMoreChildren()) {
                    reader.moveDown();

                    // Unlike the distribution converter, there is no alternative spelling here, so
                    // names must match a TimeType constant exactly.
                    TimeType type = TimeType.valueOf(reader.getAttribute("type"));
                    // A missing or non-numeric value attribute makes parseInt throw
                    // NumberFormatException.
                    Integer value = Integer.parseInt(reader.getAttribute("value"));

                    delays.put(type, value);
                    reader.moveUp();
                }

                return new SpecificationBasedDelayDistributionSampler(delays);
            }

            @Override
            public boolean canConvert(Class type) {
                return SpecificationBasedDelayDistributionSampler.class.equals(type);
            }
        });
        // All of this sampler's thresholds, personality and motion fields are stored as attributes
        // of the performancesSampler element, under the field names listed.
        xStream.alias("performancesSampler", SpecificationBasedPerformancesDistributionSampler.class);
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "delayedThreshold");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "earlyThreshold");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "personality");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "acceleration");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "braking");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "crusing");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "accelerationIfDelayed");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "brakingIfDelayed");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "crusingIfDelayed");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "accelerationIfEarly");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "brakingIfEarly");
        xStream.useAttributeFor(SpecificationBasedPerformancesDistributionSampler.class, "crusingIfEarly");
    }

}
