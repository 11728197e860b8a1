/*
 * Closes a wrapped resource when a SimFinishingEvent is posted on the bus it is registered on, and
 * ignores any IOException from closing.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;

import java.io.Closeable;
import java.io.IOException;

public class SimAbortedGuard {

	private final Closeable closeable;

	public SimAbortedGuard(Closeable closeable) {
		this.closeable = closeable;
	}

	@Subscribe
	public void close(SimFinishingEvent evt) {
		try {
			closeable.close();
		} catch (IOException ex) {
		}
	}
}
