package com.cymelia.strutture;

/**
 * Receives one day of a {@link TimeInterval}: the day and its start and end seconds.
 */
@FunctionalInterface
public interface TimeIntervalConsumer {
	/**
	 * Seconds are relative to the given day, once for each day the interval covers.
	 */
	void accept(int giornata, int secondiInizio, int secondiFine);
}
