/*
 * Time span in seconds of the day with public bounds, used for point and overlap tests and printed
 * as HH:mm-HH:mm.
 */
package com.cymelia.strutture;

import com.cymelia.format.TimeFormatter;

public class IntervalloTemporale {
    public int inizio, fine;

    public IntervalloTemporale() {
	}
    public IntervalloTemporale(int inizio, int fine) {
		this.inizio = inizio;
		this.fine = fine;
	}

	public boolean isIn(int second) {
		// Inclusive at both ends: with inizio 100 and fine 200, both 100 and 200 are in.
		return inizio <= second && fine >= second;
    }
	public boolean intersects(IntervalloTemporale altro) {
		// Uses strict bounds, so spans that only touch, such as 100-200 and 200-300, do not
		// intersect, even though isIn(200) is true for both.
		return (inizio < altro.fine && fine > altro.inizio) ||
				(altro.inizio < fine && altro.fine > inizio);
    }
	public boolean intersects(int inizio, int fine) {
		return (this.inizio < fine && this.fine > inizio) ||
				(inizio < this.fine && fine > this.inizio);
	}

	@Override
	public String toString() {
		final TimeFormatter formatter = new TimeFormatter("HH:mm");
		return formatter.formatSecondOfDay(inizio) + "-" + formatter.formatSecondOfDay(fine);
	}

}
