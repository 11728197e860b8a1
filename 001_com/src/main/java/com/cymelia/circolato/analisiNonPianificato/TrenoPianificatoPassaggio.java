/*
 * Holds one stop of a planned train: station, position index, and arrival and departure times
 * stored as plain ints.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.DatiLocalita;

public class TrenoPianificatoPassaggio {

	private final DatiLocalita station;
	private final int index;
	private final int arrivalTime;
	private final int departureTime;

	public TrenoPianificatoPassaggio(DatiLocalita station, int index, Integer arrivalTime, Integer departureTime) {
		this.station = station;
		this.index = index;
		// A missing time takes the other's value, so the stay collapses to one instant. If both
		// are null, unboxing throws NullPointerException.
		this.arrivalTime = arrivalTime == null ? departureTime : arrivalTime;
		this.departureTime = departureTime == null ? arrivalTime : departureTime;
	}

	public DatiLocalita getStation() {
		return station;
	}

	public int getIndex() {
		return index;
	}

	public int getArrivalTime() {
		return arrivalTime;
	}

	public int getDepartureTime() {
		return departureTime;
	}

}
