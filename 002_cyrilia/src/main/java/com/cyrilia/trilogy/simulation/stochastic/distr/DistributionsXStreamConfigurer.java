/*
 * Registers how distribution types are read from and written to XML through XStream: element
 * aliases, fields stored as attributes, a comma-separated form for histogram values, and a named
 * map layout for the samplers of NameBasedDistributions. configure has to run on an XStream
 * instance before that instance reads or writes these types, because aliases and converters take
 * effect only once registered.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.StringJoiner;
import java.util.StringTokenizer;

import org.openide.util.Lookup;

public class DistributionsXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Elements with these names are skipped on read, so documents that contain them load
        // instead of failing on an unknown field.
        xStream.ignoreUnknownElements("defaultDelayDistributionSampler");
        xStream.ignoreUnknownElements("defaultPerformancesDistributionSampler");

        xStream.alias("distributions", NameBasedDistributions.class);
        xStream.alias("zero", ZeroDistributionSampler.class);
        xStream.alias("normal", NormalDistributionSampler.class);
        // These fields are written as attributes, for example <normal mean="..."
        // standardDeviation="..." translation="..."/>.
        xStream.useAttributeFor(NormalDistributionSampler.class, "mean");
        xStream.useAttributeFor(NormalDistributionSampler.class, "standardDeviation");
        xStream.useAttributeFor(NormalDistributionSampler.class, "translation");
        xStream.alias("logNormal", LogNormalDistributionSampler.class);
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "scale");
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "shape");
        xStream.useAttributeFor(LogNormalDistributionSampler.class, "translation");
        xStream.alias("uniform", UniformDistributionSampler.class);
        xStream.useAttributeFor(UniformDistributionSampler.class, "min");
        xStream.useAttributeFor(UniformDistributionSampler.class, "max");
        xStream.alias("histogram", HistogramDistributionSampler.class);
        xStream.useAttributeFor(HistogramDistributionSampler.class, "lowerBound");
        xStream.useAttributeFor(HistogramDistributionSampler.class, "values");
        // Stores the int[] as one attribute, so [3,5,8] becomes "3,5,8" and reads back the same
        // way. StringTokenizer drops empty tokens, so "3,,8" reads as [3,8] and "" as an empty
        // array. Integer.parseInt rejects spaces, so "3, 5" throws NumberFormatException.
        xStream.registerLocalConverter(HistogramDistributionSampler.class, "values", new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                int[] array = (int[]) obj;

                StringJoiner sj = new StringJoiner(",");
                for (int i : array) sj.add(Integer.toString(i));

                return sj.toString();
            }

            @Override
            public Object fromString(String str) {
                StringTokenizer st = new StringTokenizer(str, ",");
                int[] array = new int[st.countTokens()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Integer.parseInt(st.nextToken());
                }

                return array;
            }

            @Override
            public boolean canConvert(Class type) {
                // Registered only as a local converter for the values field, so no other field
                // reaches it.
                return true;
            }
        });

        xStream.alias("zeroDelay", ZeroDelayDistributionSampler.class);
        xStream.alias("unitPerformances", DeterministicPerformancesDistributionSampler.class);

        xStream.aliasField("samplers", NameBasedDistributions.class, "distributionSamplers");
        // Marks DistributionSampler as immutable and not referenceable, so XStream writes each
        // occurrence in full instead of as a reference to an earlier one.
        xStream.addImmutableType(DistributionSampler.class, false);
        // Each map entry is written as an entry element whose String key is the name attribute and
        // whose sampler is a nested element, because the key is set as an attribute and the value
        // is not.
        xStream.registerLocalConverter(NameBasedDistributions.class, "distributionSamplers",
                new NamedMapConverter(xStream.getMapper(), "entry", "name", String.class,
                        "sampler", DistributionSampler.class, true, false, xStream.getConverterLookup()));

        xStream.alias("simulationTimetableWithEmbeddedDistributions", SimulationTimetableWithEmbeddedDistributions.class);
    }
}
