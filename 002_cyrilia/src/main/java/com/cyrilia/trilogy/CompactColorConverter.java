/*
 * Converts java.awt.Color to and from a compact hex string for XStream and also accepts Color
 * constant names when reading.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.awt.Color;
import java.lang.reflect.Field;

public class CompactColorConverter implements SingleValueConverter {

	@Override
	public boolean canConvert(Class type) {
		// Compares class names, so only Color itself matches, not its subclasses.
		return "java.awt.Color".equals(type.getName());
	}

	@Override
	public String toString(Object obj) {
		final Color color = (Color) obj;
		// Alpha is masked off: opaque red has getRGB 0xFFFF0000, which masks to 0xFF0000 and is
		// written as #ff0000.
		return String.format("#%06x", color.getRGB() & 0xFFFFFF);
	}

	@Override
	public Object fromString(String str) {
		try {
			// Integer.decode accepts #, 0x or decimal forms; #ff0000 becomes 0xFF0000, which is
			// opaque red.
			return new Color(Integer.decode(str));
		}
		catch (NumberFormatException ex) {
			try {
				final Class colorClass = Class.forName("java.awt.Color");
				
				//parse color from name
				for (Field declaredField : colorClass.getDeclaredFields()) {
					// The fallback matches Color-typed fields by name ignoring case, so red and
					// RED both give the red constant.
					if (declaredField.getName().equalsIgnoreCase(str) 
							&& "java.awt.Color".equals(declaredField.getType().getName())) {
						return declaredField.get(null);
					}
				}

				throw new ConversionException("Invalid color: " + str);
			}
			catch (IllegalArgumentException | IllegalAccessException 
					| ClassNotFoundException | SecurityException ex2) {
				throw new ConversionException("Conversion error: " + ex2.getLocalizedMessage(), ex2);
			}
		}
	}

}
