package com.cyrilia.keygensh;

import java.util.Timer;

/**
 * A timer that respawns itself every fifteen minutes, checking caching
 * tasks outlined in ValidationTask
 *
 */
public class CacheValidationTimer extends Timer {
	// Number of seconds between cache validation runs
	private static final int MIN_HEARTBEAT_DELAY = 15 * 60;

	// The ProductLicense whose cached validation is checked
	final ProductLicense license;
	
	private boolean scheduled = false, destroyed = false;
	
	/**
	 * Create a new cache validation timer associated with a ProductLicense object,
	 * which contains information about the Keygen authentication.
	 * 
	 * @param license ProductLicense which this timer will associate itself with
	 */
	public CacheValidationTimer (ProductLicense license) {
		this.license = license;
	}

	/**
	 * Cancels the timer for good; java.util.Timer cannot schedule again after cancel, so destroyed
	 * blocks later scheduleTimer calls that would otherwise throw IllegalStateException.
	 */
	public void destroyTimer () {
		this.cancel();
		this.purge();

		this.destroyed = true;
		this.scheduled = false;
	}

	/**
	 * Schedule the validation task to fire after the fixed delay. Does nothing
	 * once the timer has been destroyed.
	 */
	public void scheduleTimer () {
		if (this.destroyed) return;

		// Delay in seconds
		int delay = MIN_HEARTBEAT_DELAY;

		// One-shot schedule, not periodic; the task reschedules itself after each run. 900 seconds
		// times 1000 gives 900000 ms, well within int range.
		this.schedule(new ValidationTask(this, this), delay * 1000);
		this.scheduled = true;
	}

	public boolean isScheduled () {
		return this.scheduled && !this.destroyed;
	}
}
