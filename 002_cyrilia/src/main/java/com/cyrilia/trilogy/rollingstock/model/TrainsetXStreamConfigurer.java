/*
 * Configures an XStream instance so that trainsets and their parts (trailers, brakes, motion
 * resistance, capabilities, speed type) map to compact XML, with short element names and scalar
 * fields written as attributes. configure first takes Regulations and TrainsetPartResolver from
 * the Lookup. It then sets global and per-class mapping rules and registers local converters for
 * the capabilities set and the speed type. When a part resolver is available, engines and wagons
 * are written only as a reference and a name, and on reading they are rebuilt by looking the
 * reference up in the resolver instead of being embedded. getDependencies returns the single
 * capability XML identifier.
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.extended.NamedCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.rollingstock.TrainsetPartResolver;
import com.cyrilia.trilogy.rollingstock.model.brakes.DecelerationInterval;
import com.cyrilia.trilogy.rollingstock.model.brakes.ETCSBrakesModel;
import com.cyrilia.trilogy.rollingstock.model.brakes.NamedBrakes;
import com.cyrilia.trilogy.rollingstock.model.brakes.PiecewiseLinearBrakes;
import com.cyrilia.trilogy.rollingstock.model.brakes.UICBrakes;
import com.cyrilia.trilogy.rollingstock.model.engines.Engine;
import com.cyrilia.trilogy.rollingstock.model.engines.StandardEngine;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.CurveResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.DavisGrossRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.DavisRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.StandardRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightBaseTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightDetailedTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightWagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerBaseTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerDetailedTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerWagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.UnknownTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;

import java.util.HashSet;

import org.openide.util.Lookup;

public class TrainsetXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * Identifier returned by getDependencies; the same array instance is returned on every call.
     */
    private static final String[] DEPENDENCIES = new String[] {"text/capability+xml"};

    @Override
    @SuppressWarnings("deprecation")
    public void configure(XStream xstream, Lookup lookup) {
        // Regulations must be present in the lookup, because it is dereferenced without a check
        // when the speed type converter is built.
        final Regulations regulations = lookup.lookup(Regulations.class);
        // May be null; the engine and wagon reference mapping at the end of configure is
        // registered only when it is not.
        final TrainsetPartResolver trainsetPartResolver =
            lookup.lookup(TrainsetPartResolver.class);

        // Unknown elements anywhere are skipped instead of failing the unmarshal, so files
        // carrying extra elements still load.
        xstream.ignoreUnknownElements();

        // These become attributes of the trainset element; speedType can be an attribute only
        // because a SingleValueConverter is registered for it further down.
        xstream.useAttributeFor(Trainset.class, "uuid");
        xstream.useAttributeFor(Trainset.class, "name");
        xstream.useAttributeFor(Trainset.class, "speedType");

        // ignoreUnknownElements takes a name pattern; these plain names drop exactly the elements
        // of those names when reading.
        xstream.ignoreUnknownElements("motionResistance");
        xstream.ignoreUnknownElements("minimumTurnbackTime");
        xstream.ignoreUnknownElements("gradientResistance");

        xstream.alias("trainset", Trainset.class);
        xstream.alias("freight", FreightBaseTrailer.class);
        xstream.alias("detailedFreight", FreightDetailedTrailer.class);
        xstream.alias("passenger", PassengerBaseTrailer.class);
        xstream.alias("trailer", UnknownTrailer.class);
        xstream.alias("detailedPassenger", PassengerDetailedTrailer.class);
        // Both the Italian element name and the English one are read into brakeApplicationTime, so
        // files using either name load into the same field.
        xstream.aliasField("tempoMinimoAVelocitaCostante", Trainset.class, "brakeApplicationTime");
        xstream.aliasField("brakeApplicationTime", Trainset.class, "brakeApplicationTime");
        // This element is discarded on read and has no field to map to.
        xstream.ignoreUnknownElements("distanzaAnticipoLimiteVelocita");

        xstream.alias("freightWagon", FreightWagon.class);

        xstream.alias("standardRollingResistance", StandardRollingResistance.class);
        xstream.alias("uicBrakes", UICBrakes.class);
        xstream.alias("piecewiseLinearBrakes", PiecewiseLinearBrakes.class);
        xstream.alias("decelerationInterval", DecelerationInterval.class);
        xstream.alias("davisGrossRollingResistance", DavisGrossRollingResistance.class);
        // The three Davis coefficients are written as attributes a, b and c on the resistance
        // element rather than as child elements.
        xstream.useAttributeFor(DavisGrossRollingResistance.class, "a");
        xstream.useAttributeFor(DavisGrossRollingResistance.class, "b");
        xstream.useAttributeFor(DavisGrossRollingResistance.class, "c");
        xstream.alias("davisRollingResistance", DavisRollingResistance.class);
        xstream.useAttributeFor(DavisRollingResistance.class, "a");
        xstream.useAttributeFor(DavisRollingResistance.class, "b");
        xstream.useAttributeFor(DavisRollingResistance.class, "c");
        xstream.useAttributeFor(CurveResistance.class, "c1");
        xstream.useAttributeFor(CurveResistance.class, "c2");
        xstream.useAttributeFor(FreightDetailedTrailer.class, "numberOfWagons");
        xstream.useAttributeFor(PassengerDetailedTrailer.class, "numberOfWagons");

        xstream.useAttributeFor(UICBrakes.class, "c1");
        xstream.useAttributeFor(UICBrakes.class, "c2");
        xstream.useAttributeFor(UICBrakes.class, "bwp");
        xstream.useAttributeFor(DecelerationInterval.class, "fromSpeed");
        xstream.useAttributeFor(DecelerationInterval.class, "deceleration");

        xstream.useAttributeFor(FreightBaseTrailer.class, "length");
        // The weight field is named trailerWeight in XML; useAttributeFor on the next line is what
        // makes it an attribute at all.
        xstream.aliasAttribute(FreightBaseTrailer.class, "weight", "trailerWeight");
        xstream.useAttributeFor(FreightBaseTrailer.class, "weight");
        xstream.useAttributeFor(FreightBaseTrailer.class, "rotatingMassCoefficient");
        xstream.useAttributeFor(FreightBaseTrailer.class, "c1");
        xstream.useAttributeFor(FreightBaseTrailer.class, "c2");
        xstream.useAttributeFor(FreightBaseTrailer.class, "c3");

        xstream.useAttributeFor(PassengerBaseTrailer.class, "length");
        xstream.aliasAttribute(PassengerBaseTrailer.class, "weight", "trailerWeight");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "weight");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "rotatingMassCoefficient");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "c1");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "c2");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "c3");
        xstream.useAttributeFor(PassengerBaseTrailer.class, "windSpeed");

        // UnknownTrailer maps only length, weight and rotating mass coefficient to attributes; any
        // other fields stay child elements.
        xstream.useAttributeFor(UnknownTrailer.class, "length");
        xstream.aliasAttribute(UnknownTrailer.class, "weight", "trailerWeight");
        xstream.useAttributeFor(UnknownTrailer.class, "weight");
        xstream.useAttributeFor(UnknownTrailer.class, "rotatingMassCoefficient");

        // decelerationInterval elements sit directly under piecewiseLinearBrakes with no wrapping
        // list element; the element name comes from the alias registered above.
        xstream.addImplicitCollection(PiecewiseLinearBrakes.class, "decelerationIntervals");
        xstream.alias("etcsBrakes", ETCSBrakesModel.class);
        xstream.useAttributeFor(ETCSBrakesModel.class, "bwp");
        xstream.useAttributeFor(ETCSBrakesModel.class, "passengerBrakes");
        xstream.useAttributeFor(ETCSBrakesModel.class, "electropneumaticBrakes");

        // capabilities set
        xstream.registerLocalConverter(Trainset.class, "capabilities",
                new NamedCollectionConverter(HashSet.class,
                        xstream.getMapper(), "capability",
                        Capability.class));
        // Each namedBrakes entry appears directly under the trainset element with no wrapper, and
        // its name is an attribute.
        xstream.addImplicitCollection(Trainset.class, "namedBrakes");
        xstream.alias("namedBrakes", NamedBrakes.class);
        xstream.useAttributeFor(NamedBrakes.class, "name");

        // Fetched once here and captured by the converter, so speed types are resolved against the
        // Regulations present at configure time.
        final SpeedTypeResolver speedTypeResolver = regulations.getSpeedTypeResolver();
        xstream.registerLocalConverter(Trainset.class, "speedType",
                new SingleValueConverter() {

                    @Override
                    public String toString(Object obj) {
                        // Only the UUID is written, so a trainset's speedType attribute holds the
                        // UUID text rather than the speed type's contents.
                        return ((SpeedType) obj).getUUID();
                    }

                    @Override
                    public Object fromString(String str) {
                        // Reading turns the UUID text back into a SpeedType through the resolver;
                        // the trainset receives whatever the resolver returns for that UUID.
                        return speedTypeResolver.fromUUID(str);
                    }

                    @Override
                    public boolean canConvert(Class type) {
                        // Exact class match, so a subclass of SpeedType would not be handled by
                        // this converter.
                        return SpeedType.class.equals(type);
                    }
        });

        // Without a resolver nothing below is registered, and engines and wagons keep XStream's
        // default handling.
        if (trainsetPartResolver != null) {
            xstream.alias("engine", StandardEngine.class);

            // Registering these as immutable with referenceable set to false stops XStream from
            // writing repeated instances as back-references; each occurrence goes through the
            // converters below and gets its own reference attribute.
            xstream.addImmutableType(Engine.class, false);
            xstream.addImmutableType(StandardEngine.class, false);
            xstream.addImmutableType(Wagon.class, false);
            xstream.addImmutableType(PassengerWagon.class, false);
            xstream.addImmutableType(FreightWagon.class, false);

            // Renames XStream's built-in reference system attribute, so the plain name reference
            // is free for the converters' own attribute holding the part UUID.
            xstream.aliasSystemAttribute("xxx_reference_xxx", "reference");

            // engines and wagons are stored as references resolved through the part resolver
            xstream.registerConverter(new Converter() {

                @Override
                public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                    // Only the UUID and the name are written; no other engine field is stored in
                    // the trainset file.
                    writer.addAttribute("reference", ((Engine) source).getUUID());
                    writer.addAttribute("name", ((Engine) source).getName());
                }

                @Override
                public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                    // The name attribute is not read back; the engine comes entirely from the
                    // resolver lookup by UUID.
                    String uuid = reader.getAttribute("reference");
                    return trainsetPartResolver.getEngine(uuid);
                }

                @Override
                public boolean canConvert(Class type) {
                    // Only StandardEngine exactly; other Engine types are not matched by this
                    // converter.
                    return StandardEngine.class.equals(type);
                }
            });

            xstream.registerConverter(new Converter() {

                @Override
                public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                    // Same reference-and-name form as engines, so a wagon's data is kept outside
                    // the trainset file.
                    writer.addAttribute("reference", ((Wagon) source).getUUID());
                    writer.addAttribute("name", ((Wagon) source).getName());
                }

                @Override
                public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                    String uuid = reader.getAttribute("reference");
                    // The wagon is rebuilt by resolving the UUID through the part resolver, just
                    // as getEngine is used for engines.
                    return trainsetPartResolver.getWagon(uuid);
                }

                @Override
                public boolean canConvert(Class type) {
                    // Unlike the engine converter, this matches any Wagon subtype, such as
                    // PassengerWagon and FreightWagon.
                    return Wagon.class.isAssignableFrom(type);
                }
            });
        }
    }

    @Override
    public String[] getDependencies() {
        // Returns the shared array itself rather than a copy.
        return DEPENDENCIES;
    }

}
