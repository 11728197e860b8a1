package com.cymelia.compliancycheck.Toronto;

/**
 * Whether the passenger capacity level at a station is measured on sitting or on standing
 * places.
 */
public enum PassengerCapacityLevelStationType {
	/**
	 * Constant order fixes ordinal() and values(), so reordering changes anything that relies on
	 * them.
	 */
	SITTING,
	STANDING
}
