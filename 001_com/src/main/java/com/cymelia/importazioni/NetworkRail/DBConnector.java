/*
 * Reads and writes scenario data over a JDBC connection supplied by the caller, which the shown
 * code never closes. inserisciScostamento stores one deviation record keyed by train, pass and
 * day, merging the new arrival or departure difference with any stored one. mapAreeSimulazione
 * loads the simulation areas of the scenario given at construction, with their localities and
 * polygon points. SQL errors are logged to "mainLogger" and not rethrown.
 */
package com.cymelia.importazioni.NetworkRail;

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
	private int idScenario;

	/**
	 *
	 * @param con Connection
	 */
	public DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}

	/**
	 * Metodo che inserisce un dato di scostamento nel db
	 *
	 *
	 * @param scostamento DatiScostamento
	 */
	protected boolean inserisciScostamento(DatiScostamento scostamento) {
		// Looks up an existing row for the same train, pass and day, then inserts or updates it,
		// returning true on success and false after logging any SQL error.
		try {
			// Both remain null when no row exists; a row with both columns NULL is still updated.
			Integer diffArr = null;
			Integer diffPar = null;
			boolean esiste = false;
			//prima di inserire, e' bene controllare che non ci sia lo stesso passaggio, lo stesso giorno.
			PreparedStatement ps;
			ps = this.con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM"
					+ " \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\""
					+ "=?)");
			ps.setInt(1, scostamento.idTreno);
			ps.setInt(2, scostamento.passaggio);
			ps.setInt(3, scostamento.giornata);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				esiste = true;
				diffArr = rs.getInt(1);
				if (rs.wasNull()) {
					diffArr = null;
				}
				diffPar = rs.getInt(2);
				if (rs.wasNull()) {
					diffPar = null;
				}
			}
			ps.close();
			if (!esiste) {//l'elemento non c'è

				PreparedStatement myPs = this.con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\","
						+ " \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
				myPs.setInt(1, scostamento.idTreno);
				myPs.setInt(2, scostamento.passaggio);
				myPs.setInt(3, scostamento.giornata);

				// Only the side named by partenza is replaced; the other keeps its stored value or
				// null.
				if (scostamento.partenza) {
					diffPar = scostamento.differenza;
				} else {
					diffArr = scostamento.differenza;
				}
				if (diffArr!=null) {
					myPs.setInt(4, diffArr);
				}else{
					myPs.setNull(4, java.sql.Types.INTEGER);
				}
				if (diffPar!=null) {
					myPs.setInt(5, diffPar);
				}else{
					myPs.setNull(5, java.sql.Types.INTEGER);
				}
				// A null track id is written as SQL NULL, and in the update branch it overwrites
				// any stored track.
				if(scostamento.idBinarioPiazzamento==null){
					myPs.setNull(6, java.sql.Types.INTEGER);
				}else{
					myPs.setInt(6, scostamento.idBinarioPiazzamento);
				}
				myPs.execute();
				myPs.close();
				return true;
			} else {//l'elemento c'è
				PreparedStatement myPs = this.con.prepareStatement("UPDATE \"tblCircolato\" SET "
						+ "\"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?,"
						+ " \"IDBinarioStazione\"=?"
						+ " WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
				// WHERE keys take parameters 4 to 6; the SET values take 1 to 3.
				myPs.setInt(4, scostamento.idTreno);
				myPs.setInt(5, scostamento.passaggio);
				myPs.setInt(6, scostamento.giornata);

				// For example a row holding arrival 2 and departure NULL, given a departure
				// deviation of 5, is updated to arrival 2 and departure 5.
				if (scostamento.partenza) {
					diffPar = scostamento.differenza;
				} else {
					diffArr = scostamento.differenza;
				}
				if (diffArr!=null) {
					myPs.setInt(1, diffArr);
				}else{
					myPs.setNull(1, java.sql.Types.INTEGER);
				}
				if (diffPar!=null) {
					myPs.setInt(2, diffPar);
				}else{
					myPs.setNull(2, java.sql.Types.INTEGER);
				}
				if(scostamento.idBinarioPiazzamento==null){
					myPs.setNull(3, java.sql.Types.INTEGER);
				}else{
					myPs.setInt(3, scostamento.idBinarioPiazzamento);
				}
				myPs.execute();
				myPs.close();
				return true;
			}
		} catch (PSQLException pexc) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + scostamento.passaggio + " treno coinvolto: " + scostamento.idTreno + " giornata " + scostamento.giornata, pexc);
			return false;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Metodo che mappa tutte le aree relative allo scenario
	 */
	public Map<Integer, AreaSimulazione> mapAreeSimulazione() {
		// Keys of the returned map are area ids.
		Map<Integer, AreaSimulazione> am = new HashMap<>();
		try {
			Statement stmt = con.createStatement();
			ResultSet res = stmt.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario + ";");
			while (res.next()) {
				AreaSimulazione area = new AreaSimulazione();
				area.descrizione = res.getString("Descrizione");
				area.idArea = res.getInt("IDAreaSimulazione");
				am.put(area.idArea, area);
			}
			res.close();

			// The join keeps only localities of areas in this scenario, so each lookup finds an
			// area built by the first query.
			res = stmt.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario + ";");
			while (res.next()) {
				AreaSimulazione area = am.get(res.getInt(2));
				area.localitaComprese.add(res.getInt(1));
			}
			res.close();
			// ORDER BY Progressivo inserts points in increasing order, so when Progressivo runs 1,
			// 2, 3 each point lands at the next free slot.
			res = stmt.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario + " ORDER BY \"Progressivo\";");
			while (res.next()) {
				AreaSimulazione area = am.get(res.getInt(2));
				Posizione p = new Posizione();
				p.latitudine = res.getDouble(3);
				p.longitudine = res.getDouble(4);
				area.polilinea.add(res.getInt(1) - 1, p);
			}
			res.close();
			stmt.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		return am;
	}
}
