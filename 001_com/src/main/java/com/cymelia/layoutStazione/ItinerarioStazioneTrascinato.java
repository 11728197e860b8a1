package com.cymelia.layoutStazione;

import com.cymelia.strutture.DatiBinario;

/**
 * Start of an itinerary being dragged in the station layout: either a line (arc) at the edge of
 * the station or one end of a track; the other field is null.
 */
public class ItinerarioStazioneTrascinato {

	/**
	 * Exactly one of a and db is set, and which one is fixed by the constructor used.
	 */
	final Arco a;
	final DatiBinario db;

	ItinerarioStazioneTrascinato(Arco a) {
		this.a = a;
		this.db = null;
	}

	ItinerarioStazioneTrascinato(DatiBinario db) {
		this.a = null;
		this.db = db;
	}
}
