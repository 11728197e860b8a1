package com.cymelia.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.HashMap;
import java.util.Map;

/**
 * Località di un file di simulazione: descrizione nel tipo codice scelto, tipo di località e
 * zona di simulazione (file) cui appartiene.
 */
public class DatiLocalitaFileSimulazione {
	public int idLocalita;
	public IDatiTipoDiLocalita tipoLocalita;
	public String descrizione;
	public int idFileSimulazione;
	public String descizioneZonaSim;

	/**
	 * Every locality of the timetable, keyed by id, with its description in the code type and its
	 * type; no simulation zone.
	 */
	static Map<Integer, DatiLocalitaFileSimulazione> leggiLocalitaOrario(InterfacciaOrario interfacciaOrario, int idTipoCodice) {
		Map<Integer, DatiLocalitaFileSimulazione> localita = new HashMap<>();
		for (DatiLocalita dl : interfacciaOrario.getRete().getLocalita().values()) {
			DatiLocalitaFileSimulazione loc = new DatiLocalitaFileSimulazione();
			loc.idLocalita = dl.idLocalita;
			loc.tipoLocalita = dl.getTipo();
			// Null when the locality has no description in this code type; there is no fallback to
			// the default description.
			loc.descrizione = dl.mappaDescrizioni.get(idTipoCodice);
			// idFileSimulazione stays 0 and descizioneZonaSim stays null in every entry.
			localita.put(dl.idLocalita, loc);
		}
		return localita;
	}
}
