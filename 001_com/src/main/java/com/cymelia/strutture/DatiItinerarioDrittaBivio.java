package com.cymelia.strutture;

import java.util.Objects;

/**
 * A straight route through a junction, from the incoming to the outgoing arc, from
 * tblItinerariBivio.
 */
public class DatiItinerarioDrittaBivio {
	public int idArcoIngresso;
	public int idArcoUscita;

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) is false.
		if (!(obj instanceof DatiItinerarioDrittaBivio)) return false;
		DatiItinerarioDrittaBivio o = (DatiItinerarioDrittaBivio) obj;
		return idArcoIngresso == o.idArcoIngresso && idArcoUscita == o.idArcoUscita;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal routes collapse in hash sets and maps.
		return Objects.hash(idArcoIngresso, idArcoUscita);
	}
}
