package com.cyrilia.keygensh;

import java.util.Timer;

public class HeartBeatTimer extends Timer {
	// Number of seconds before the expiry in Keygen to try pinging a heartbeat
	private static final int PREFIRE_SECONDS = 30;

	// Number of seconds to wait before trying to ping Keygen for a heartbeat
	private static final int MIN_HEARTBEAT_DELAY = 5 * 60;

	// The ProductLicense on which to ping heartbeats
	final ProductLicense license;

	private boolean scheduled = false, destroyed = false;

	/**
	 * Create a new heartbeat timer associated with a ProductLicense object,
	 * which contains information about the Keygen authentication.
	 *
	 * @param license ProductLicense which this timer will associate itself with
	 */
	public HeartBeatTimer(ProductLicense license) {
		this.license = license;
	}

	/**
	 * After this, scheduleTimer is a no-op because a cancelled Timer cannot accept new tasks.
	 */
	public void destroyTimer() {
		this.cancel();
		this.purge();

		this.destroyed = true;
		this.scheduled = false;
	}

	/**
	 * Schedule the heartbeat task to fire shortly before the next heartbeat
	 * is due. Does nothing once the timer has been destroyed.
	 */
	public void scheduleTimer() {
		if (this.destroyed) return;

		// Delay in seconds
		int delay = this.getSecondsTillNextHeartBeat();

		// Multiplies as long, so a delay up to Integer.MAX_VALUE seconds does not overflow the
		// millisecond count.
		this.schedule(new HeartBeatTask(this, this), delay * 1000L);
		this.scheduled = true;
	}

	/**
	 * Fires PREFIRE_SECONDS early but never sooner than MIN_HEARTBEAT_DELAY; for example 3600
	 * seconds left gives 3570, and 100 left gives 300.
	 */
	private int getSecondsTillNextHeartBeat() {
		long seconds = this.license.getSecondsTillNextHeartBeat();

		// A negative value, such as an already passed heartbeat, waits the minimum delay instead
		// of firing at once.
		if (seconds < 0) return MIN_HEARTBEAT_DELAY;

		// Prevent overflow
		if (seconds > Integer.MAX_VALUE) return Integer.MAX_VALUE;

		// Normal case
		return (int)Math.max(seconds - PREFIRE_SECONDS, MIN_HEARTBEAT_DELAY);
	}

	public boolean isScheduled() {
		return this.scheduled && !this.destroyed;
	}
}
