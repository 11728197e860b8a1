package com.cyrilia.keygensh;

import java.util.TimerTask;

/**
 * Runs once per scheduling; repetition comes only from the reschedule at the end of run.
 */
class ValidationTask extends TimerTask {
	// The timer that this task represents
	private final CacheValidationTimer timer;

	/**
	 * Same object as timer in the only shown construction, where both arguments are the spawning
	 * timer.
	 */
	final CacheValidationTimer outer;

	/**
	 * Create a new task that executes an update to the license's caching status.
	 * This task checks to see if the license is timed-out of its cache, and also
	 * checks for a new cache file.
	 * 
	 * @param outer The CacheValidationTimer that spawned
	 * @param timer This CacheValidationTimer that has called to spawn
	 */
	public ValidationTask (CacheValidationTimer outer,
	                       final CacheValidationTimer timer) {
		super();
		this.outer = outer;
		this.timer = timer;
	}

	/**
	 * If an earlier step throws, the reschedule is skipped and no further validation runs on this
	 * timer.
	 */
	public void run () {
		// Validate license interactively
		if (!this.outer.license.cachedValidation())
			LicenseInformationGUI.displayAndValidate(null,
			                                         true,
			                                         this.outer.license);

		// Check for and store a new license, if there is one
		this.outer.license.tryUpdatingOfflineLicenseOnce();

		// Reschedule this timer to run again in the allotted time
		this.timer.scheduleTimer();
	}
}
