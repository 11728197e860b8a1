/*
 * Defines five train-group priority levels and their translation keys. getTranslationsMap builds a
 * key-to-priority map that iterates in declaration order, from VERY_HIGH to VERY_LOW.
 */
package com.cymelia.automaticTimetabling;

import java.util.LinkedHashMap;

enum AutoTTTrainGroupPriority {
	VERY_HIGH,HIGH,MEDIUM,LOW,VERY_LOW;
	static LinkedHashMap<String, AutoTTTrainGroupPriority> getTranslationsMap() {
		LinkedHashMap<String, AutoTTTrainGroupPriority> ris=new LinkedHashMap<>();
		for (AutoTTTrainGroupPriority priority:values()) {
			ris.put(getTranslationKey(priority), priority);
		}
		return ris;
	}
	static String getTranslationKey(AutoTTTrainGroupPriority priority) {
		// A null priority returns a null key here, because a switch on null would throw a
		// NullPointerException.
		if (priority==null)
			return null;
		switch (priority) {
		case VERY_HIGH:
			return "AutoTTTrainGroupPriority.veryHigh";
		case HIGH:
			return "AutoTTTrainGroupPriority.high";
		case MEDIUM:
			return "AutoTTTrainGroupPriority.medium";
		case LOW:
			return "AutoTTTrainGroupPriority.low";
		case VERY_LOW:
			return "AutoTTTrainGroupPriority.veryLow";
		default:
			return null;
		}
	}
}
