/*
 * Writes one deviation record into tblCircolato for a train, passage and day. It first looks up
 * the existing row, then either inserts a new row or updates the existing one, merging the new
 * value with the stored one. Each call replaces only the arrival or the departure difference,
 * chosen by the record's partenza flag, but it always overwrites the station track column. SQL
 * failures are logged on mainLogger and reported by returning false, not by throwing.
 */
package com.cymelia.importazioni.rhb;

import com.cymelia.importazioni.DatiScostamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {

    private Connection connection;
    private int idScenario;
    private boolean transaction = false;

    /**
     * Keeps the caller's connection; statements are opened and closed here, but the connection
     * itself is left for the caller to manage.
     */
    protected DBConnector(Connection connection, int idScenario) {
        this.connection = connection;
        this.idScenario = idScenario;
    }

    /**
     * Returns true when the row was written and false when any SQL error occurred; ds must not be
     * null, and its idTreno, passaggio and giornata select the row. Example: the stored row has
     * arrival 3 and departure NULL, and ds has partenza true and differenza 5, so the UPDATE
     * writes arrival 3 and departure 5.
     */
    protected boolean inserisciScostamento(DatiScostamento ds) {
        try {
            PreparedStatement stat;
            Integer oldDiffIn = null, oldDiffOut = null;
            boolean rigaEsistente = false;
            stat = connection.prepareStatement(
                    "SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            stat.setInt(1, ds.idTreno);
            stat.setInt(2, ds.passaggio);
            stat.setInt(3, ds.giornata);
            ResultSet rs = stat.executeQuery();
            // Whether the row exists is tracked apart from its values, so a row with both columns
            // null still takes the UPDATE path.
            if (rs.next()) {
                rigaEsistente = true;
                // getInt returns 0 for SQL NULL, so wasNull is checked to keep a missing value as
                // null instead of a false zero.
                oldDiffIn = rs.getInt(1);
                if (rs.wasNull()) {
                    oldDiffIn = null;
                }
                oldDiffOut = rs.getInt(2);
                if (rs.wasNull()) {
                    oldDiffOut = null;
                }
            }
            stat.close();
            // A new row is inserted only when none exists yet for this train, passage and day.
            if (!rigaEsistente) {
                stat = connection.prepareStatement(
                        "INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
                stat.setInt(1, ds.idTreno);
                stat.setInt(2, ds.passaggio);
                stat.setInt(3, ds.giornata);
                // On insert the other difference is still null, so the new row holds only the side
                // this record carries.
                if (ds.partenza) {
                    oldDiffOut = ds.differenza;
                } else {
                    oldDiffIn = ds.differenza;
                }
                if (oldDiffIn != null) {
                    stat.setInt(4, oldDiffIn);
                } else {
                    stat.setNull(4, java.sql.Types.INTEGER);
                }
                if (oldDiffOut != null) {
                    stat.setInt(5, oldDiffOut);
                } else {
                    stat.setNull(5, java.sql.Types.INTEGER);
                }
                if (ds.idBinarioPiazzamento == null) {
                    stat.setNull(6, java.sql.Types.INTEGER);
                } else {
                    stat.setInt(6, ds.idBinarioPiazzamento);
                }
                stat.execute();
                stat.close();
            } else {
                stat = connection.prepareStatement(
                        "UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
                // Parameters 4 to 6 are the WHERE keys and 1 to 3 are the new values, matching the
                // placeholder order in the UPDATE text.
                stat.setInt(4, ds.idTreno);
                stat.setInt(5, ds.passaggio);
                stat.setInt(6, ds.giornata);
                // Only the matching side is replaced; the other keeps the value read above, so
                // separate arrival and departure records for one stop build up in the same row.
                if (ds.partenza) {
                    oldDiffOut = ds.differenza;
                } else {
                    oldDiffIn = ds.differenza;
                }
                if (oldDiffIn != null) {
                    stat.setInt(1, oldDiffIn);
                } else {
                    stat.setNull(1, java.sql.Types.INTEGER);
                }
                if (oldDiffOut != null) {
                    stat.setInt(2, oldDiffOut);
                } else {
                    stat.setNull(2, java.sql.Types.INTEGER);
                }
                // A null track writes NULL, which clears any track stored earlier.
                if (ds.idBinarioPiazzamento == null) {
                    stat.setNull(3, java.sql.Types.INTEGER);
                } else {
                    stat.setInt(3, ds.idBinarioPiazzamento);
                }
                stat.execute();
                stat.close();
            }
        } catch (PSQLException e) {
            // PSQLException is a subclass of SQLException, so it has to be caught first; this
            // branch adds the passage, train and day to the log message.
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + ds.passaggio + " treno coinvolto: " + ds.idTreno + " giornata " + ds.giornata, e);
            return false;
        } catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }

        return true;
    }
}
