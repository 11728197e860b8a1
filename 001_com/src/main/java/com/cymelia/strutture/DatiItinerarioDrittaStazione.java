package com.cymelia.strutture;

import java.util.Objects;

/**
 * A straight route in a station: the arc that reaches the station track straight, from
 * tblItinerariStazione.
 */
public class DatiItinerarioDrittaStazione {
	public int idArco;
	public int idBinarioStazione;

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null and other types.
		if (!(obj instanceof DatiItinerarioDrittaStazione)) return false;
		DatiItinerarioDrittaStazione o = (DatiItinerarioDrittaStazione) obj;
		return idArco == o.idArco && idBinarioStazione == o.idBinarioStazione;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal routes collapse in hash sets and maps.
		return Objects.hash(idArco, idBinarioStazione);
	}
}
