/*
 * Records the gap between actual and scheduled time for one passage of a train on one day in the
 * tblCircolato table, keyed by train, passage and day. It first reads any existing row, so the
 * arrival or departure difference not being written keeps its stored value. It then inserts a new
 * row or updates the found one. SQL errors are logged and turned into a false result instead of
 * being thrown.
 */
package com.cymelia.importazioni.SMAch;

import com.cymelia.importazioni.DatiScostamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector
{
	private Connection con;
	private int idScenario;
	private boolean transaction = false;
	
	protected DBConnector(Connection c, int id)
	{
		con = c;
		idScenario = id;
	}
	
	/**
	 * Returns true once the INSERT or UPDATE has run. On a PostgreSQL error it logs the train,
	 * passage and day and returns false; on any other SQL error it logs only the exception and
	 * returns false.
	 */
	protected boolean inserisciScostamento(DatiScostamento d)
	{
		try
		{
			Integer diffA = null, diffP = null;
			boolean esiste = false;
			PreparedStatement statement = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE" + 
								                               " (\"IDTreno\"=? AND" + 
								                                " \"Passaggio\"=? AND" +
								                                " \"Giornata\"=?)");
			statement.setInt(1, d.idTreno);
			statement.setInt(2, d.passaggio);
			statement.setInt(3, d.giornata);
			ResultSet result = statement.executeQuery();
			
			if (result.next())
			{
				esiste = true;
				// getInt gives 0 for an SQL NULL, so wasNull is what keeps a missing difference
				// apart from a real zero difference.
				diffA = result.getInt(1);
				if (result.wasNull())
					diffA = null;
				
				diffP = result.getInt(2);
				if (result.wasNull())
					diffP = null;
			}
			statement.close();
			
			// A row counts as present whenever the SELECT finds it, even when both of its
			// differences are null, so an existing row is always updated.
			if (!esiste)
			{
				statement = con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
				statement.setInt(1, d.idTreno);
				statement.setInt(2, d.passaggio);
				statement.setInt(3, d.giornata);
				
				// Only the side chosen by partenza is replaced; the other keeps what was read. For
				// example, a stored arrival of 120 with a null departure, plus a departure record
				// of 60, writes 120 and 60.
				if (d.partenza)
					diffP = d.differenza;
				else
					diffA = d.differenza;
				
				if (diffA != null)
					statement.setInt(4, diffA);
				else
					statement.setNull(4, Types.INTEGER);
				
				if (diffP != null)
					statement.setInt(5, diffP);
				else
					statement.setNull(5, Types.INTEGER);
				
				if (d.idBinarioPiazzamento == null)
					statement.setNull(6, Types.INTEGER);
				else
					statement.setInt(6, d.idBinarioPiazzamento);
				
				statement.execute();
				statement.close();
				return true;
			}
			else
			{
				statement = con.prepareStatement("UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
				// The key values go to the last three placeholders (4 to 6) because the SET values
				// take 1 to 3.
				statement.setInt(4, d.idTreno);
				statement.setInt(5, d.passaggio);
				statement.setInt(6, d.giornata);
				
				if (d.partenza)
					diffP = d.differenza;
				else
					diffA = d.differenza;
				
				if (diffA != null)
					statement.setInt(1, diffA);
				else
					statement.setNull(1, Types.INTEGER);
				
				if (diffP != null)
					statement.setInt(2, diffP);
				else
					statement.setNull(2, Types.INTEGER);

				// A null idBinarioPiazzamento writes NULL, so an update can clear a track stored
				// earlier.
				if (d.idBinarioPiazzamento == null)
					statement.setNull(3, Types.INTEGER);
				else
					statement.setInt(3, d.idBinarioPiazzamento);

				statement.execute();
				statement.close();
				return true;
			}
		}
		catch (PSQLException ex)
		{
			// PSQLException is a subclass of SQLException, so it must be caught first to get the
			// detailed message.
			Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + d.passaggio + " treno coinvolto: " + d.idTreno + " giornata " + d.giornata, ex);
			return false;
		}
		catch (SQLException e)
		{
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return false;
		}
	}
}
