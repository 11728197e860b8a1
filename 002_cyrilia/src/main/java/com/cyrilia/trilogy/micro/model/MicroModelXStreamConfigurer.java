/*
 * Configures XStream for whole micro models. It installs the model-entity marshalling strategy and
 * the compact colour converter, moves identifying fields of models and items into attributes, and
 * writes the model's collections as repeated child elements. Speed types and power supplies are
 * written as UUID references that are resolved on reading, and signalling systems as codes.
 * Configuration needs a Regulations instance in the lookup, and registerQNames binds the model
 * element to its namespace.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.extended.NamedCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.ModelEntityMarshallingStrategy;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.items.powermodelling.Substation;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplyResolver;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

public class MicroModelXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
		xStream.setMarshallingStrategy(new ModelEntityMarshallingStrategy());
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        // Colour values are immutable and not referenceable, so each one is written inline and
        // never as a back-reference.
        xStream.addImmutableType(Color.class, false);

        xStream.alias("model", MicroModel.class);
        // These item and model fields become XML attributes on their elements.
        xStream.useAttributeFor(MicroItem.class, "id");
        xStream.useAttributeFor(MicroItem.class, "name");
        
        xStream.useAttributeFor(MicroModel.class, "name");
        xStream.useAttributeFor(MicroModel.class, "uuid");
        xStream.useAttributeFor(MicroModel.class, "nextId");
        xStream.useAttributeFor(MicroModel.class, "version");
		xStream.useAttributeFor(MicroModel.class, "relativePath");
        xStream.useAttributeFor(MicroModel.class, "drivingSide");

        // Set-typed fields are read back as LinkedHashSet, which keeps file order. A LinkedHashSet
        // value also needs no class attribute when written.
        xStream.addDefaultImplementation(LinkedHashSet.class, Set.class);
        // Each implicit collection has no wrapping element. Its entries sit directly under the
        // model element and are routed back into the field by their element type when read.
        xStream.addImplicitCollection(MicroModel.class, "topLevelItems", MicroItem.class);
        xStream.addImplicitCollection(MicroModel.class, "levelCrossings", LevelCrossing.class);
        xStream.addImplicitCollection(MicroModel.class, "substations", Substation.class);
        xStream.addImplicitCollection(MicroModel.class, "edges", MicroEdge.class);
        xStream.addImplicitCollection(MicroModel.class, "routes", MicroRoute.class);
        xStream.addImplicitCollection(MicroModel.class, "paths", MicroPath.class);
        xStream.addImplicitCollection(MicroModel.class, "internalConnections", InternalConnection.class);

		// Speed types are immutable but may still be written as references when the same instance
		// repeats.
		xStream.addImmutableType(SpeedType.class, true);
		// In the editable speed types set, each entry is written as a speedType element.
		xStream.registerLocalConverter(MicroModel.class, "editableSpeedTypes",
				new NamedCollectionConverter(xStream.getMapper(), "speedType", SpeedType.class));

		xStream.registerLocalConverter(MicroModel.class, "editableSignallingSystems",
				new NamedCollectionConverter(xStream.getMapper(), "signallingSystem", SignallingSystem.class));

		// requireNonNull makes configure throw NullPointerException when the lookup has no
		// Regulations or the regulations have no resolver, so Regulations must be registered
		// before this runs.
		Regulations regulations = Objects.requireNonNull(lookup.lookup(Regulations.class));
		SpeedTypeResolver speedTypeResolver = Objects.requireNonNull(regulations.getSpeedTypeResolver());
		xStream.registerConverter(new Converter() {

			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				SpeedType speedType = (SpeedType) source;
				// The name is written only for readability; unmarshal reads the UUID alone and
				// asks the resolver for the matching speed type.
				writer.addAttribute("uuid", speedType.getUUID());
				writer.addAttribute("name", speedType.getName());
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				String uuid = reader.getAttribute("uuid");
				return speedTypeResolver.fromUUID(uuid);
			}

			@Override
			public boolean canConvert(Class type) {
				// Exact class equality limits this converter to SpeedType itself, not subclasses.
				return SpeedType.class.equals(type);
			}
		});

		// For the editable signalling systems field, each system is written as a signallingSystem
		// child with its code and display name.
		xStream.registerLocalConverter(MicroModel.class, "editableSignallingSystems",
				new Converter() {
			@SuppressWarnings("unchecked")
			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				Set<SignallingSystem> signallingSystems = (Set<SignallingSystem>) source;
				for (SignallingSystem signallingSystem : signallingSystems) {
					writer.startNode("signallingSystem");
					writer.addAttribute("code", signallingSystem.getCode());
					writer.addAttribute("name", signallingSystem.getDisplayName());
					writer.endNode();
				}
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				Set<SignallingSystem> signallingSystems = new LinkedHashSet<>();
				// Every child is read regardless of element name and resolved through
				// SignallingSystem.byCode. The name attribute is ignored, and entries that resolve
				// to equal systems collapse into one because the result is a set.
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					String code = reader.getAttribute("code");
					SignallingSystem signallingSystem = SignallingSystem.byCode(code);
					signallingSystems.add(signallingSystem);
					reader.moveUp();
				}
				return signallingSystems;
			}

			@Override
			public boolean canConvert(Class type) {
				// The broad Set check is harmless because this converter is bound locally to a
				// single field.
				return Set.class.isAssignableFrom(type);
			}

		});

		PowerSupplyResolver powerSupplyResolver = Objects.requireNonNull(regulations.getPowerSupplyResolver());
		xStream.registerConverter(new Converter() {

			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				PowerSupply powerSupply = (PowerSupply) source;
				// As with speed types, only the UUID is used on reading; the resolver turns it
				// back into a power supply.
				writer.addAttribute("uuid", powerSupply.getUUID());
				writer.addAttribute("name", powerSupply.getName());
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				String uuid = reader.getAttribute("uuid");
				return powerSupplyResolver.fromUUID(uuid);
			}

			@Override
			public boolean canConvert(Class type) {
				return PowerSupply.class.equals(type);
			}
		});
    }

	@Override
	public void registerQNames(QNameMap qmap, Lookup lookup) {
		// The model element in the micro schema namespace maps to MicroModel, matching the model
		// alias above.
		qmap.registerMapping(new QName("http://cyrilia.com/schema/1/micro", "model"), MicroModel.class);
	}
}
