/*
 * Registers the XML mapping for the whole micro model. This covers the marshalling strategy,
 * compact colours, model and item aliases, label markers and tags, and train detection sections.
 * Ids and names are written as attributes, and unknown XML elements are skipped. The station
 * converters for train detection sections are added only when the lookup supplies a Macro, because
 * they resolve stations through its resolver.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.ModelEntityMarshallingStrategy;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.micro.MicroImpl;
import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.micro.model.items.Edge;

import java.awt.Color;

import org.openide.util.Lookup;

/**
 * Defines the Micro class structure for XML serialization.
 */
public class MicroXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Register ModelEntity
        xStream.setMarshallingStrategy(new ModelEntityMarshallingStrategy());
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        // Colours are written in full each time rather than shared by XStream references.
        xStream.addImmutableType(Color.class, false);

        // Register models
        xStream.alias("model", MicroModel.class);
        // Micro models sit directly under the MicroImpl element, one model element each, with no
        // list wrapper.
        xStream.addImplicitCollection(MicroImpl.class, "microModels", MicroModel.class);
        xStream.useAttributeFor(MicroItem.class, "id");
        xStream.useAttributeFor(MicroEdge.class, "id");
        xStream.useAttributeFor(MicroItem.class, "name");
        // Reading does not fail on XML elements that no field matches; those elements are skipped.
        xStream.ignoreUnknownElements();

        // Register label and markers
        xStream.addImplicitCollection(LabelledEntity.class, "markers", "marker", AbstractMarker.class);
        // Tags are written as tag elements whose code and value are both attributes, because both
        // flags are true.
        xStream.addImplicitCollection(LabelledEntity.class, "propertyLabels");
        // This Converter is used for "tag" collection(s)
        xStream.registerLocalConverter(LabelledEntity.class, "tags", new NamedMapConverter(xStream.getMapper(), "tag", "code", String.class, "value", String.class, true, true, xStream.getConverterLookup()));

        // Register Train Detection Section
        xStream.alias("trainDetectionSection", TrainDetectionSection.class);
        xStream.addImplicitCollection(MicroImpl.class, "trainDetectionSections", TrainDetectionSection.class);
        xStream.addImplicitCollection(TrainDetectionSection.class, "edges", Edge.class);
        xStream.useAttributeFor(TrainDetectionSection.class, "name");

        // Without a Macro in the lookup, macroStation and macroStationTrack fields keep XStream's
        // default handling.
        final Macro macro = lookup.lookup(Macro.class);
        if (macro != null) {
            final MacroResolver macroResolver = macro.getMacroStationResolver();
            xStream.registerLocalConverter(TrainDetectionSection.class, "macroStation", new MacroStationConverter(macroResolver));
            xStream.registerLocalConverter(TrainDetectionSection.class, "macroStationTrack", new MacroStationTrackConverter(macroResolver));
        }

    }

}
