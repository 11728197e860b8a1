/*
 * Configures XStream so an OverrideTrainsetSimTransformation is read from and written to an
 * overrideTrainset element whose settings sit in attributes. Several fields accept more than one
 * attribute spelling. Measures pass through unit converters, and capability sets are stored as
 * slash-separated codes. A speed type may be given by UUID or by name, but only when the lookup
 * supplies Regulations with a speed type resolver. getDependencies reports the capability XML
 * content this configuration relies on.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.MeasureUnitSingleValueConverter;
import com.cyrilia.trilogy.PercentageSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class OverrideTrainsetSimTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * The single content identifier reported through getDependencies; only capability XML is
     * named.
     */
    private final static String[] DEPENDENCIES = new String[]{
        "text/capability+xml",};

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // aliasAttribute both renames a field and makes it an attribute, so from, to and speedType
        // are written as attributes without their own useAttributeFor call.
        xStream.alias("overrideTrainset", OverrideTrainsetSimTransformation.class);
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "fromStation", "from");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "toStation", "to");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "speedTypeUUID", "speedType");
        // netWeightFraction, trailingLength, trailingWeight, addedCapabilities and
        // removedCapabilities each get several aliases. Every alias is recognised when reading,
        // and the alias registered last for a field, here the field's own name, is the one used
        // when writing.
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "netWeightFraction", "netWeight");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "netWeightFraction", "netWeightFraction");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "maximumSpeed");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "trailingLength");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "trailingWeight");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "trailingLength", "trailerLength");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "trailingLength", "trailingLength");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "trailingWeight", "trailerWeight");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "trailingWeight", "trailingWeight");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "totalLength");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "totalWeight");
        xStream.useAttributeFor(OverrideTrainsetSimTransformation.class, "netWeightFraction");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "addedCapabilities", "addCapabilities");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "addedCapabilities", "addCapability");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "addedCapabilities", "addedCapability");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "addedCapabilities", "addedCapabilities");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "removedCapabilities", "removeCapabilities");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "removedCapabilities", "removeCapability");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "removedCapabilities", "removedCapability");
        xStream.aliasAttribute(OverrideTrainsetSimTransformation.class, "removedCapabilities", "removedCapabilities");
        // Matchers come from child elements placed directly inside overrideTrainset with no
        // wrapping list element; the element's type decides which of the two lists receives it.
        xStream.addImplicitCollection(OverrideTrainsetSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(OverrideTrainsetSimTransformation.class, "trainsetMatchers", TrainsetMatcher.class);
        // Local converters apply only to the named field of this class; each measure converter is
        // given the unit its field is held in: m/s for speed, m for lengths and t for weights.
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "maximumSpeed", new MeasureUnitSingleValueConverter("m/s"));
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "trailingLength", new MeasureUnitSingleValueConverter("m"));
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "trailingWeight", new MeasureUnitSingleValueConverter("t"));
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "totalLength", new MeasureUnitSingleValueConverter("m"));
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "totalWeight", new MeasureUnitSingleValueConverter("t"));
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "netWeightFraction", new PercentageSingleValueConverter());
        // Both capability fields use the same slash-separated format, each through its own
        // converter instance.
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "addedCapabilities", new CapabilitiesConverter());
        xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "removedCapabilities", new CapabilitiesConverter());
        // The speed type converter is registered only when the lookup holds Regulations and those
        // return a resolver; otherwise speedTypeUUID gets no local converter. The resolver
        // captured here is the one used for every later read through this XStream.
        Regulations regulations = lookup.lookup(Regulations.class);
        if (regulations != null) {
            SpeedTypeResolver speedTypeResolver = regulations.getSpeedTypeResolver();
            if (speedTypeResolver != null) {
                xStream.registerLocalConverter(OverrideTrainsetSimTransformation.class, "speedTypeUUID", new SingleValueConverter() {
                    @Override
                    public String toString(Object obj) {
                        // Writing emits the stored value unchanged, cast to String.
                        return (String) obj;
                    }

                    @Override
                    public Object fromString(String str) {
                        // accept either a speed type UUID or a speed type name, otherwise keep the raw value
                        SpeedType fromUUID = speedTypeResolver.fromUUID(str);
                        if (fromUUID != null) {
                            return fromUUID.getUUID();
                        }
                        SpeedType fromName = speedTypeResolver.fromName(str);
                        if (fromName != null) {
                            return fromName.getUUID();
                        }
                        // Text that is neither a known UUID nor a known name is kept as is, so it
                        // is written back exactly as it was read.
                        return str;
                    }

                    @Override
                    public boolean canConvert(Class type) {
                        return type.equals(SpeedType.class);
                    }
                });
            }
        }

    }

    /**
     * Shared by every CapabilitiesConverter, since Guava splitters and joiners are immutable.
     * Trimming happens before empty pieces are dropped, so " A / /B " splits into A and B, and
     * blank text yields nothing.
     */
    private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings().trimResults();

    /**
     * A capability whose code is null is left out of the joined text rather than failing the join.
     */
    private static final Joiner JOINER = Joiner.on('/').skipNulls();

    /**
     * Turns a set of Capability values into their codes joined by '/', and parses such text back
     * into a set.
     */
    private static class CapabilitiesConverter implements SingleValueConverter {

        public CapabilitiesConverter() {
        }

        @Override
        public String toString(Object obj) {
            // Codes come out in the set's iteration order. For the HashSet built by fromString
            // that order is not defined, so a set with codes X and Y may be written as X/Y or as
            // Y/X.
            return JOINER.join(Iterables.transform((Set<Capability>) obj, Capability::getCode));
        }

        @Override
        public Object fromString(String str) {
            // Each code is resolved with Capability.byCode into a new HashSet, so a repeated code
            // such as A/B/A gives two entries, and empty text gives an empty set.
            Set<Capability> capabilities = new HashSet<>();
            for (String name : SPLITTER.split(str)) {
                capabilities.add(Capability.byCode(name));
            }
            return capabilities;
        }

        @Override
        public boolean canConvert(Class type) {
            return Set.class.isAssignableFrom(type);
        }

    }

    @Override
    public String[] getDependencies() {
        return DEPENDENCIES;
    }

}
