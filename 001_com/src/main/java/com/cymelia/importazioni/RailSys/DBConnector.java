package com.cymelia.importazioni.RailSys;

import java.sql.Connection;

/**
 * Connessione al database dello scenario usata dall'importazione RailSys.
 */
public class DBConnector {

	/**
	 * Set once in the constructor; the scenario id travels with its connection.
	 */
	private final Connection con;
	private final int idScenario;

	public DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}
}
