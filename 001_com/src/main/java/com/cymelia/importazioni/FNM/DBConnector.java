/*
 * Reads and writes scenario data through a JDBC connection supplied by the caller, with
 * PostgreSQL-specific error handling. One method upserts a train's arrival or departure deviation
 * in tblCircolato, reading the existing row first so the side it does not touch keeps its stored
 * value. The other assembles the scenario's simulation areas from three queries: it creates each
 * area, then attaches its localities and polygon vertices by area id. Errors are logged to the
 * mainLogger logger and reported as false or as a partly filled map rather than thrown.
 */
package com.cymelia.importazioni.FNM;

import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.Posizione;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {
	private Connection con;
	/**
	 * Concatenated into the area queries to restrict them to this scenario's rows.
	 */
	private int idScenario;

	public DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}

	/**
	 * Inserisco il circolato con ciò che conosco di certo
	 *
	 * @param theObj Lo scostamento/piazzamento da salvare/aggiornare
	 * @return true se riesce ad aggiornare o inserire il circolato
	 */
	protected boolean inserisciScostamento(DatiScostamento theObj) {
		try {
			// Both differences start null, so when no row exists only the side supplied by theObj
			// gets a value.
			Integer differenzaArrivo = null, differenzaPartenza = null;
			boolean esiste = false;

			// Carico la riga interessata (se esiste) per ottenere le differenze che non devo modificare
			PreparedStatement read = this.con.prepareStatement(
					"SELECT " +
					"\"DifferenzaArrivo\", \"DifferenzaPartenza\" " +
					"FROM " +
					"\"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");

			read.setInt(1, theObj.idTreno);
			read.setInt(2, theObj.passaggio);
			read.setInt(3, theObj.giornata);

			ResultSet resultSet = read.executeQuery();
			if (resultSet.next()) {
				esiste = true;
				// getInt returns 0 for an SQL NULL, so wasNull is checked to keep a stored NULL
				// distinct from a real zero deviation.
				differenzaArrivo = resultSet.getInt(1);

				if (resultSet.wasNull())
					differenzaArrivo = null;

				differenzaPartenza = resultSet.getInt(2);

				if (resultSet.wasNull())
					differenzaPartenza = null;
			}

			read.close();

			// Only a missing row is inserted; a row whose two differences are both NULL is updated.
			if (!esiste) {
				// Se non esiste l'insert
				PreparedStatement write = this.con.prepareStatement(
						"INSERT INTO \"tblCircolato\"" +
						"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", " +
						"\"IDBinarioStazione\") VALUES " +
						"(?, ?, ?, ?, ?, ?);");

				write.setInt(1, theObj.idTreno);
				write.setInt(2, theObj.passaggio);
				write.setInt(3, theObj.giornata);

				// partenza picks the side to overwrite, and the other side keeps what was read,
				// for example stored arrival 3 and departure NULL with partenza true and
				// differenza 5 write arrival 3, departure 5.
				if (theObj.partenza)
					differenzaPartenza = theObj.differenza;
				else
					differenzaArrivo = theObj.differenza;

				if (differenzaArrivo != null)
					write.setInt(4, differenzaArrivo);
				else
					write.setNull(4, java.sql.Types.INTEGER);

				if (differenzaPartenza != null)
					write.setInt(5, differenzaPartenza);
				else
					write.setNull(5, java.sql.Types.INTEGER);

				// IDBinarioStazione is always written from idBinarioPiazzamento, so a null there
				// stores NULL even over an existing track.
				if (theObj.idBinarioPiazzamento == null)
					write.setNull(6, java.sql.Types.INTEGER);
				else
					write.setInt(6, theObj.idBinarioPiazzamento);

				write.execute();

				write.close();
			} else {
				// Se esiste l'update
				PreparedStatement write = this.con.prepareStatement(
						"UPDATE \"tblCircolato\"" +
						" SET " +
						"\"DifferenzaArrivo\"=?," +
						" \"DifferenzaPartenza\"=?," +
						" \"IDBinarioStazione\"=?" +
						" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");

				// Parameters 4 to 6 are the WHERE keys and 1 to 3 the SET values, matching their
				// order in the UPDATE text.
				write.setInt(4, theObj.idTreno);
				write.setInt(5, theObj.passaggio);
				write.setInt(6, theObj.giornata);

				if (theObj.partenza)
					differenzaPartenza = theObj.differenza;
				else
					differenzaArrivo = theObj.differenza;

				if (differenzaArrivo != null)
					write.setInt(1, differenzaArrivo);
				else
					write.setNull(1, java.sql.Types.INTEGER);

				if (differenzaPartenza != null)
					write.setInt(2, differenzaPartenza);
				else
					write.setNull(2, java.sql.Types.INTEGER);

				if (theObj.idBinarioPiazzamento == null)
					write.setNull(3, java.sql.Types.INTEGER);
				else
					write.setInt(3, theObj.idBinarioPiazzamento);

				write.execute();

				write.close();
			}

			return true;
		} catch (PSQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE,
					"Passaggio: " + theObj.passaggio + " treno coinvolto: " + theObj.idTreno +
							" giornata " + theObj.giornata, ex);
			return false;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return false;
		}
	}

	public Map<Integer, AreaSimulazione> mapAreeSimulazione() {
		Map<Integer, AreaSimulazione> aree = new HashMap<>();

		try {
			Statement statement = this.con.createStatement();
			// Carico le aree base..
			ResultSet rs = statement.executeQuery(
					"SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" +
							this.idScenario + ";");

			while (rs.next()) {
				AreaSimulazione area = new AreaSimulazione();

				area.descrizione = rs.getString("Descrizione");
				area.idArea = rs.getInt("IDAreaSimulazione");

				aree.put(area.idArea, area);
			}

			rs.close();

			// Carico tutte le localita che appartengono ad una area
			ResultSet rsLocalita = statement.executeQuery(
					"SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" " +
							"FROM \"tblLocalitaAreaSimulazione\" " +
							"JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"" +
							"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" +
							this.idScenario + ";");

			while (rsLocalita.next()) {
				// The join limits rows to areas of the same scenario, so the id looked up here is
				// one already put in the map by the first query.
				aree.get(rsLocalita.getInt(2)).localitaComprese.add(rsLocalita.getInt(1));
			}

			rsLocalita.close();

			// Per ognuna inserisco il poligono
			ResultSet rsPoligoni = statement.executeQuery(
					"SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\"." +
							"\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM " +
							"\"tblPoligonoAreaSimulazione\" JOIN " +
							"\"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\"." +
							"\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione" +
							"\") WHERE \"IDScenario\"=" + this.idScenario + " ORDER BY " +
							"\"Progressivo\";");

			while (rsPoligoni.next()) {
				AreaSimulazione area = aree.get(rsPoligoni.getInt(2));
				Posizione posizione = new Posizione();

				posizione.latitudine = rsPoligoni.getDouble(3);
				posizione.longitudine = rsPoligoni.getDouble(4);

				// Progressivo is turned into a zero-based position: values 1, 2, 3 of one area go
				// to positions 0, 1, 2, in the order the ORDER BY delivers them.
				area.polilinea.add(rsPoligoni.getInt(1) - 1, posizione);
			}

			rsPoligoni.close();

			statement.close();

		} catch (SQLException eDB) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, eDB);
		}

		return aree;
	}
}
