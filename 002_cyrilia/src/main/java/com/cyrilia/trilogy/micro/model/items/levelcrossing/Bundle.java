/*
 * Static accessors that each return the localized text for the key of the same name.
 * NbBundle.getMessage resolves the key against the Bundle properties of this package for the
 * current locale on every call, so nothing is cached here. Each method name and its key string
 * must stay identical; a key missing from the properties file makes the lookup throw
 * MissingResourceException at call time rather than at compile time. The class is package-private,
 * so only the level-crossing model classes in this package can read these texts.
 */
package com.cyrilia.trilogy.micro.model.items.levelcrossing;

import org.openide.util.NbBundle;

class Bundle {

	/**
	 * The key suffix after the underscore groups texts per property; a property can have several
	 * such texts, each with its own key.
	 */
	static String anotherTrainComingStrikeInPoint_BSD() {
		return NbBundle.getMessage(Bundle.class, "anotherTrainComingStrikeInPoint_BSD");
	}

	static String anotherTrainComingStrikeInPoint_DN() {
		return NbBundle.getMessage(Bundle.class, "anotherTrainComingStrikeInPoint_DN");
	}

	static String autoRaiseDelay_DN() {
		return NbBundle.getMessage(Bundle.class, "autoRaiseDelay_DN");
	}

	static String autoRaiseDelay_SD() {
		return NbBundle.getMessage(Bundle.class, "autoRaiseDelay_SD");
	}

	static String closureTime_DN() {
		return NbBundle.getMessage(Bundle.class, "closureTime_DN");
	}

	static String closureTime_SD() {
		return NbBundle.getMessage(Bundle.class, "closureTime_SD");
	}

	static String comment_DN() {
		return NbBundle.getMessage(Bundle.class, "comment_DN");
	}

	static String comment_SD() {
		return NbBundle.getMessage(Bundle.class, "comment_SD");
	}

	static String controlType_DN() {
		return NbBundle.getMessage(Bundle.class, "controlType_DN");
	}

	static String controlType_SD() {
		return NbBundle.getMessage(Bundle.class, "controlType_SD");
	}

	/**
	 * firstTrainDelay is the only property here with a third key, suffixed NT, besides the usual
	 * pair, so adding a property may need a matching set of keys in the properties file.
	 */
	static String firstTrainDelay_DN() {
		return NbBundle.getMessage(Bundle.class, "firstTrainDelay_DN");
	}

	static String firstTrainDelay_NT() {
		return NbBundle.getMessage(Bundle.class, "firstTrainDelay_NT");
	}

	static String firstTrainDelay_SD() {
		return NbBundle.getMessage(Bundle.class, "firstTrainDelay_SD");
	}

	static String id_DN() {
		return NbBundle.getMessage(Bundle.class, "id_DN");
	}

	static String id_SD() {
		return NbBundle.getMessage(Bundle.class, "id_SD");
	}

	static String levelCrossing_BSD() {
		return NbBundle.getMessage(Bundle.class, "levelCrossing_BSD");
	}

	static String levelCrossing_DN() {
		return NbBundle.getMessage(Bundle.class, "levelCrossing_DN");
	}

	static String levelCrossing_SD() {
		return NbBundle.getMessage(Bundle.class, "levelCrossing_SD");
	}

	static String minimumRoadOpenTime_DN() {
		return NbBundle.getMessage(Bundle.class, "minimumRoadOpenTime_DN");
	}

	static String minimumRoadOpenTime_SD() {
		return NbBundle.getMessage(Bundle.class, "minimumRoadOpenTime_SD");
	}

	static String name_DN() {
		return NbBundle.getMessage(Bundle.class, "name_DN");
	}

	static String name_SD() {
		return NbBundle.getMessage(Bundle.class, "name_SD");
	}

	static String openingTime_DN() {
		return NbBundle.getMessage(Bundle.class, "openingTime_DN");
	}

	static String openingTime_SD() {
		return NbBundle.getMessage(Bundle.class, "openingTime_SD");
	}

	static String speedDiscrimination_DN() {
		return NbBundle.getMessage(Bundle.class, "speedDiscrimination_DN");
	}

	static String speedDiscrimination_SD() {
		return NbBundle.getMessage(Bundle.class, "speedDiscrimination_SD");
	}

	static String strikeInPoint_BSD() {
		return NbBundle.getMessage(Bundle.class, "strikeInPoint_BSD");
	}

	static String strikeInPoint_DN() {
		return NbBundle.getMessage(Bundle.class, "strikeInPoint_DN");
	}

	static String trainActivity_DN() {
		return NbBundle.getMessage(Bundle.class, "trainActivity_DN");
	}

	static String trainActivity_SD() {
		return NbBundle.getMessage(Bundle.class, "trainActivity_SD");
	}

	static String vertex_DN() {
		return NbBundle.getMessage(Bundle.class, "vertex_DN");
	}

	static String vertex_SD() {
		return NbBundle.getMessage(Bundle.class, "vertex_SD");
	}

	static String warningTime_DN() {
		return NbBundle.getMessage(Bundle.class, "warningTime_DN");
	}

	static String warningTime_SD() {
		return NbBundle.getMessage(Bundle.class, "warningTime_SD");
	}

	/**
	 * Private so the holder is never instantiated; all access goes through the static methods.
	 */
	private Bundle() {
	}
}
