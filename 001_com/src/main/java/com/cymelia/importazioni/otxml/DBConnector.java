/*
 * Records one train deviation in tblCircolato, keyed by train, passage and day. It first reads any
 * stored arrival and departure deviations for that key. It then overwrites only the one picked by
 * the partenza flag and either inserts a new row or updates the existing one, so the other
 * deviation keeps its stored value. SQL errors are logged and reported as a false return instead
 * of being thrown.
 */
package com.cymelia.importazioni.otxml;

import com.cymelia.importazioni.DatiScostamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {
	private Connection con;
	private int idScenario;
	private boolean transaction = false;

	protected DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}

	/**
	 * Returns true once the insert or update has executed and false on any SQLException. Example:
	 * the stored row has arrival NULL and departure 3, and an arrival deviation of 5 comes in, so
	 * the row is updated to arrival 5 and departure 3.
	 */
	protected boolean inserisciScostamento(DatiScostamento scostamento) {
		try{
			Integer differenzaArrivo = null;
			Integer differenzaPartenza = null;
			boolean esiste = false;
			PreparedStatement select = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
			select.setInt(1, scostamento.idTreno);
			select.setInt(2, scostamento.passaggio);
			select.setInt(3, scostamento.giornata);
			ResultSet rs = select.executeQuery();
			// Only the first matching row is read. getInt yields 0 for a SQL NULL, so wasNull is
			// what turns an empty column back into null instead of a real deviation of 0.
			if(rs.next()){
				esiste = true;
				differenzaArrivo = rs.getInt(1);
				if(rs.wasNull()) differenzaArrivo=null;
				differenzaPartenza = rs.getInt(2);
				if(rs.wasNull()) differenzaPartenza=null;
			}
			select.close();
			// Only a missing row is inserted; a row whose two deviations are both NULL is updated.
			if(!esiste){
				//Inserisci come nuovo
				PreparedStatement insert = con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
				insert.setInt(1, scostamento.idTreno);
				insert.setInt(2, scostamento.passaggio);
				insert.setInt(3, scostamento.giornata);
				// Only the column chosen by partenza takes the new value. On insert the other one
				// stays null, because no row was read.
				if(scostamento.partenza) differenzaPartenza = scostamento.differenza;
				else differenzaArrivo = scostamento.differenza;
				if(differenzaArrivo!=null) insert.setInt(4, differenzaArrivo);
				else insert.setNull(4, Types.INTEGER);
				if(differenzaPartenza!=null) insert.setInt(5, differenzaPartenza);
				else insert.setNull(5, Types.INTEGER);
				// The track column is always written, so on update a null idBinarioPiazzamento
				// clears any track already stored.
				if(scostamento.idBinarioPiazzamento == null)insert.setNull(6, Types.INTEGER);
			    else insert.setInt(6, scostamento.idBinarioPiazzamento);
			    insert.execute();
			    insert.close();
			}else{
				//Aggiungi a un scostamento esistente
				PreparedStatement update = con.prepareStatement("UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
				// Parameters 4 to 6 are the WHERE key, while 1 to 3 are the SET values filled in
				// below.
				update.setInt(4, scostamento.idTreno);
				update.setInt(5, scostamento.passaggio);
				update.setInt(6, scostamento.giornata);
				if(scostamento.partenza) differenzaPartenza = scostamento.differenza;
				else differenzaArrivo = scostamento.differenza;
				if(differenzaArrivo!=null) update.setInt(1, differenzaArrivo);
				else update.setNull(1, Types.INTEGER);
				if(differenzaPartenza!=null) update.setInt(2, differenzaPartenza);
				else update.setNull(2, Types.INTEGER);
				if(scostamento.idBinarioPiazzamento == null)update.setNull(3, Types.INTEGER);
			    else update.setInt(3, scostamento.idBinarioPiazzamento);

			    update.execute();
			    update.close();
			}
		} catch (PSQLException e) {
	        // PSQLException is a subclass of SQLException, so it must be caught first to log the
	        // key of the row that failed.
	        Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + scostamento.passaggio + " treno coinvolto: " + scostamento.idTreno + " giornata " + scostamento.giornata, e);
	        return false;
	    }catch (SQLException e) {
	        Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
	        return false;
	    }
		return true;
	}
}
