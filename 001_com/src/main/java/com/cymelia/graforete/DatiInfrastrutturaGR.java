package com.cymelia.graforete;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Map;

/**
 * Names of the locations of the network in the chosen code type, for the diagnostics tables.
 */
public class DatiInfrastrutturaGR {

	/**
	 * Keyed by location id. The constructor keeps the map it is given, so later changes to that
	 * map show up in the names.
	 */
	private final Map<Integer, DatiLocalita> mapLocalita;
	private final IDatiTipoCodice tipoCodice;

	public DatiInfrastrutturaGR(Map<Integer, DatiLocalita> mapLocalita, IDatiTipoCodice tipoCodice) {
		this.mapLocalita = mapLocalita;
		this.tipoCodice = tipoCodice;
	}

	/**
	 * Name of the location, or #id when it is unknown or has no name in the code type.
	 */
	public String getNomeLoc(int idLocalita) {
		DatiLocalita localita = mapLocalita.get(idLocalita);
		String nome = localita == null ? null : localita.getDescrizione(tipoCodice);
		// Never returns null, so callers can print the result directly. For id 42 with no name in
		// the code type the result is "#42".
		return nome == null ? "#" + idLocalita : nome;
	}
}
