/*
 * Resolves a theme property lazily through a fallback chain in the owner's uiDefaults. As a
 * UIDefaults.ActiveValue, createValue runs every time the key is looked up. It ignores the
 * defaults passed in and reads owner.uiDefaults. First it tries prefix[variant].property, then
 * prefix[Enabled].property, then "defaultFont" for the font property or the bare property name
 * otherwise. For example, prefix "Button", variant "MouseOver" and property "textForeground" try
 * "Button[MouseOver].textForeground", then "Button[Enabled].textForeground", then
 * "textForeground".
 */
package com.cymelia.fondamentali.grafica.laf;

import javax.swing.UIDefaults;
import javax.swing.plaf.UIResource;

@SuppressWarnings("serial")
class ThemeValue implements UIDefaults.ActiveValue, UIResource {
	
	private boolean isFont;
	
	final LightTrenoLookAndFeel owner;
	
	ThemeValue(LightTrenoLookAndFeel owner, String keyPrefix, String property) {
		this.owner = owner;
		this.variant = null;
		this.prefix = keyPrefix;
		this.property = property;
		// Decided once here, so only the exact property "font" falls back to defaultFont.
		this.isFont = "font".equals(property);
	}
	
	private ThemeValue(LightTrenoLookAndFeel owner, String keyPrefix, String substring, String property) {
		this(owner, keyPrefix, property);
		this.variant = substring;
	}

	private String prefix;
	private String variant;
	private String property;
	
	@Override
	public Object createValue(UIDefaults defaults) {
		Object returnValue = null;
		
		// prima cerco il valore per la variante richiesta
		if (variant != null) {
			returnValue = owner.uiDefaults.get(prefix + "[" + variant + "]." + property);
		}
		
		// poi il generico
		if (returnValue == null) {
			// With no variant, or a missing variant key, the Enabled variant acts as the generic
			// value.
			returnValue = owner.uiDefaults.get(prefix + "[Enabled]." + property);
		}
		
		// poi quello originale
		if (returnValue == null) {
			if (isFont) {
				returnValue = owner.uiDefaults.get("defaultFont");
			}
			else {
				// altrimenti prendo ciò che è definito in un default
				returnValue = owner.uiDefaults.get(property);
			}
		}
		
		return returnValue;
	}
	
}
