package com.cymelia.occupazioneBinari;

import java.awt.Shape;

/**
 * The area drawn for one track occupation on the panel, used to find the occupation under a click.
 */
class AreaOccupazioneCircolato {

	private final DatiOccupazioneBinario dob;
	private final Shape area;

	/**
	 * Both references are stored as given, with no null check.
	 */
	AreaOccupazioneCircolato(DatiOccupazioneBinario dob, Shape area) {
		this.dob = dob;
		this.area = area;
	}

	DatiOccupazioneBinario getDob() {
		return dob;
	}

	Shape getArea() {
		return area;
	}
}
