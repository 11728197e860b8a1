/*
 * Gives typed access to the localized strings for the power-supply model. Each static method reads
 * one key from this package's resource bundle through NbBundle. Each method name is identical to
 * its key, so renaming either one alone fails only at runtime, with a MissingResourceException.
 */
package com.cyrilia.trilogy.regulations.powersupplies.model;

import org.openide.util.NbBundle;

class Bundle {

	static String autonomous_DN() {
		return NbBundle.getMessage(Bundle.class, "autonomous_DN");
	}

	static String autonomous_SD() {
		return NbBundle.getMessage(Bundle.class, "autonomous_SD");
	}

	static String description_DN() {
		return NbBundle.getMessage(Bundle.class, "description_DN");
	}

	static String description_SD() {
		return NbBundle.getMessage(Bundle.class, "description_SD");
	}

	static String name_DN() {
		return NbBundle.getMessage(Bundle.class, "name_DN");
	}

	static String name_SD() {
		return NbBundle.getMessage(Bundle.class, "name_SD");
	}

	static String powerSupply_BSD() {
		return NbBundle.getMessage(Bundle.class, "powerSupply_BSD");
	}

	static String powerSupply_DN() {
		return NbBundle.getMessage(Bundle.class, "powerSupply_DN");
	}

	static String powerSupply_SD() {
		return NbBundle.getMessage(Bundle.class, "powerSupply_SD");
	}

	static String uuid_DN() {
		return NbBundle.getMessage(Bundle.class, "uuid_DN");
	}

	static String uuid_SD() {
		return NbBundle.getMessage(Bundle.class, "uuid_SD");
	}

	/**
	 * The private constructor keeps this a static-only holder that is never instantiated.
	 */
	private Bundle() {
	}
}
