package com.cymelia.graforete;

import com.cymelia.strutture.DatiScenario;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the actual running of the trains from the database for the network analyses.
 */
public class DBConnector {

	private Connection con;
	private DatiScenario scenario;

	public DBConnector(Connection con, DatiScenario scenario) {
		this.con = con;
		this.scenario = scenario;
	}

	/**
	 * Identifies the scenario in the files saved from the network graph, so that a file is read
	 * only into the scenario it was saved from.
	 */
	public String hashCodeScenario() {
		// Hex hash of id, description and start date. Scenarios with the same three values give
		// the same string.
		return Integer.toHexString(Objects.hash(scenario.idScenario, scenario.descrizione, scenario.dataInizio));
	}

	/**
	 * Fills the departure and arrival differences of the passage for the days from inizio to fine.
	 *
	 * @param dcp passaggio da completare (treno e passaggio impostati)
	 * @param inizio prima giornata
	 * @param fine ultima giornata
	 * @param opzioni giorni della settimana da tenere, da lunedi (0) a domenica (6); null per tutti
	 */
	public void leggiCircolato(DatiCircolatoPassaggio dcp, int inizio, int fine, boolean[] opzioni) {
		// Both maps are replaced on every call. After an SQL error they keep only what was read
		// before it, and the error is logged, not thrown.
		dcp.differenzePartenza = new HashMap<>();
		dcp.differenzeArrivo = new HashMap<>();
		// Both ends of the range of days are included.
		try (PreparedStatement ps = con.prepareStatement("SELECT \"DifferenzaPartenza\", \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;")) {
			ps.setInt(1, dcp.idTreno.getIDTreno());
			ps.setInt(2, dcp.passaggio);
			ps.setInt(3, inizio);
			ps.setInt(4, fine);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int giornata = rs.getInt(3);
					if (opzioni != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(scenario.dataDaGiornata(giornata));
						// DAY_OF_WEEK goes from 1 (Sunday) to 7 (Saturday)
						if (!opzioni[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7]) {
							continue;
						}
					}
					int partenza = rs.getInt(1);
					// A null difference gets no entry instead of being stored as 0.
					if (!rs.wasNull()) {
						dcp.differenzePartenza.put(giornata, (double) partenza);
					}
					int arrivo = rs.getInt(2);
					if (!rs.wasNull()) {
						dcp.differenzeArrivo.put(giornata, (double) arrivo);
					}
				}
			}
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
	}
}
