/*
 * An Ant container that runs its nested tasks as sequential does and measures their wall-clock
 * time, even when one of them fails. The elapsed time is stored in the given project property or,
 * without one, printed to standard output. It is given either as plain milliseconds or formatted
 * through a time-of-day pattern.
 */
package com.cyrilia.trilogy.ant;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Sequential;

public class StopwatchTask extends Sequential {

	private String property;

	private String format;

	public void setProperty(String property) {
		this.property = property;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public void execute() throws BuildException {
		final long start = System.currentTimeMillis();
		try {
			// The timing code in finally runs even if a nested task throws; the exception still
			// propagates afterwards.
			super.execute();
		} finally {
			final long finish = System.currentTimeMillis();
			final long elapsedMillis = finish - start;
			String elapsedAsString = millisToString(elapsedMillis);
			if (property != null && !property.isEmpty()) {
				getProject().setProperty(property, elapsedAsString);
			} else {
				System.out.println("Elapsed: " + elapsedAsString);
			}
		}
	}

	private String millisToString(final long millis) {
		if (format == null || format.isEmpty()) {
			// Without a format, the result is the raw millisecond count, for example "1500".
			return Long.toString(millis);
		}
		final Duration elaspedAsDuration = Duration.ofMillis(millis);
		// The elapsed time is added to midnight so that time patterns apply; "HH:mm:ss.SSS"
		// renders 1500 ms as "00:00:01.500", and durations past 24 hours wrap around.
		final LocalTime elapsedAsTime = LocalTime.MIDNIGHT.plus(elaspedAsDuration);
		return elapsedAsTime.format(DateTimeFormatter.ofPattern(format));
	}
}
