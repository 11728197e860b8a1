/*
 * Tells XStream how label items map to XML: short element names for the three label classes,
 * colour, background and opacity written as attributes of the label element, and attribute-only
 * forms for Point and Font. The Point converter writes x and y, and the Font converter writes
 * name, style and size. When reading, both build fresh instances from those attributes.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.awt.Font;
import java.awt.Point;

import org.openide.util.Lookup;

public class MicroLabelXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("label", MicroLabel.class);
		xStream.alias("itemLabel", MicroItemLabel.class);
		xStream.alias("predefinedItemLabel", PredefinedMicroItemLabel.class);

		// Declaring Font and Point immutable with false as the second argument stops XStream from
		// tracking them by reference, so every occurrence is written in full by the converters
		// below.
		xStream.addImmutableType(Font.class, false);
		xStream.addImmutableType(Point.class, false);

		// The constants are field names: the colour, background and opacity fields, plus a field
		// named kind, become attributes instead of child elements.
		xStream.useAttributeFor(MicroLabel.class, MicroLabel.PROP_COLOR);
		xStream.useAttributeFor(MicroLabel.class, MicroLabel.PROP_BACKGROUND);
		xStream.useAttributeFor(MicroLabel.class, MicroLabel.PROP_OPAQUE);
		xStream.useAttributeFor(PredefinedMicroItemLabel.class, "kind");
		
		xStream.registerConverter(new Converter() {

			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				Point point = (Point) source;
				// Margins of Point(4, 2) are written as x="4" y="2" on the margins element.
				writer.addAttribute("x", Integer.toString(point.x));
				writer.addAttribute("y", Integer.toString(point.y));
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				// A missing or non-numeric attribute makes parseInt throw NumberFormatException,
				// which aborts reading the model.
				int x = Integer.parseInt(reader.getAttribute("x"));
				int y = Integer.parseInt(reader.getAttribute("y"));
				return new Point(x, y);
			}

			@Override
			public boolean canConvert(Class type) {
				// The assignability test means subclasses of Point also go through this converter
				// and come back as plain Point.
				return Point.class.isAssignableFrom(type);
			}

		});

		xStream.registerConverter(new Converter() {

			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				Font font = (Font) source;
				writer.addAttribute("name", font.getName());
				// Style is the AWT bit mask: PLAIN 0, BOLD 1, ITALIC 2. A bold italic 12-point
				// Dialog font is written as name="Dialog" style="3" size="12". Only the integer
				// size is kept.
				writer.addAttribute("style", Integer.toString(font.getStyle()));
				writer.addAttribute("size", Integer.toString(font.getSize()));
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				String name = reader.getAttribute("name");
				int style = Integer.parseInt(reader.getAttribute("style"));
				int size = Integer.parseInt(reader.getAttribute("size"));
				return new Font(name, style, size);
			}

			@Override
			public boolean canConvert(Class type) {
				return Font.class.isAssignableFrom(type);
			}

		});
	}

}
