/*
 * Writes measured delays into the tblCircolato table and reads the planned timetable from
 * tblTimetable over a JDBC connection given by the caller. inserisciScostamento keeps one row per
 * train, passage and day, merging an arrival delay and a departure delay for the same stop into
 * that row; leggiTimetable returns every timetable row in train and passage order. Both methods
 * log SQL errors to the mainLogger logger and report them through their return value instead of
 * throwing.
 */
package com.cymelia.importazioni;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {

    private Connection con;
    private int idScenario;

    /**
     * Protected, so it is built only inside this package or by a subclass; no method here closes
     * the connection.
     */
    protected DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Returns true once the row is inserted or updated, false when any SQL error occurs.
     */
    protected boolean inserisciScostamento(DatiScostamento s) {
        try {
            // verifica se i dati sono gia' stati inseriti
            Integer diffArr = null, diffPar = null;
            boolean esiste = false;
            PreparedStatement ps;
            ResultSet rs;
            // Looks up the row for this train, passage and day; only the first matching row is
            // read.
            ps = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            ps.setInt(1, s.idTreno);
            ps.setInt(2, s.passaggio);
            ps.setInt(3, s.giornata);
            rs = ps.executeQuery();
            if (rs.next()) {
                esiste = true;
                // getInt gives 0 for a SQL NULL, so wasNull is needed to tell a stored delay of 0
                // from a missing one.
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

            // A row found by the SELECT is updated, even when both of its delays are NULL.
            if (esiste) {
                // dati presenti
                ps = con.prepareStatement("UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
                ps.setInt(4, s.idTreno);
                ps.setInt(5, s.passaggio);
                ps.setInt(6, s.giornata);
                // Only this event's delay is replaced and the other keeps its stored value: a row
                // with arrival 60 and departure NULL, given a departure reading of 120, becomes
                // arrival 60 and departure 120.
                if (s.partenza) {
                    diffPar = s.differenza;
                } else {
                    diffArr = s.differenza;
                }
                if (diffArr != null) {
                    ps.setInt(1, diffArr);
                } else {
                    ps.setNull(1, java.sql.Types.INTEGER);
                }
                if (diffPar != null) {
                    ps.setInt(2, diffPar);
                } else {
                    ps.setNull(2, java.sql.Types.INTEGER);
                }
                // The platform column is overwritten on every update, with NULL when the reading
                // carries no platform.
                if (s.idBinarioPiazzamento == null) {
                    ps.setNull(3, java.sql.Types.INTEGER);
                } else {
                    ps.setInt(3, s.idBinarioPiazzamento);
                }
                ps.execute();
                ps.close();
                return true;
            } else {
                // dati assenti
                ps = con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
                ps.setInt(1, s.idTreno);
                ps.setInt(2, s.passaggio);
                ps.setInt(3, s.giornata);
                // A new row holds only this event's delay; the other column stays NULL until a
                // later reading for the same stop and day fills it through the update path.
                if (s.partenza) {
                    diffPar = s.differenza;
                } else {
                    diffArr = s.differenza;
                }
                if (diffArr != null) {
                    ps.setInt(4, diffArr);
                } else {
                    ps.setNull(4, java.sql.Types.INTEGER);
                }
                if (diffPar != null) {
                    ps.setInt(5, diffPar);
                } else {
                    ps.setNull(5, java.sql.Types.INTEGER);
                }
                if (s.idBinarioPiazzamento == null) {
                    ps.setNull(6, java.sql.Types.INTEGER);
                } else {
                    ps.setInt(6, s.idBinarioPiazzamento);
                }
                ps.execute();
                ps.close();
                return true;
            }
        } catch (PSQLException pe) {
            // PostgreSQL errors are logged with the train, passage and day so the failing reading
            // can be found; other SQL errors are logged bare, and both return false.
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + s.passaggio + " treno coinvolto: " + s.idTreno + " giornata " + s.giornata, pe);
            return false;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Reads the whole table, sorted by train and then passage, into a new list; returns null
     * rather than an empty list when a query fails, so callers must check for null.
     */
    protected LinkedList<DatiTimetable> leggiTimetable() {
        try {
            LinkedList<DatiTimetable> lista = new LinkedList<DatiTimetable>();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM \"tblTimetable\" ORDER BY \"IDTreno\",\"IDPassaggio\";");
            DatiTimetable dt;
            while (rs.next()) {
                dt = new DatiTimetable();

                dt.idTreno = rs.getInt("IDTreno");
                dt.idFamiglia = rs.getInt("IDFamiglia");
                dt.passaggio = rs.getInt("IDPassaggio");
                // getInt reads a NULL time as 0.
                dt.oraArrivo = rs.getInt("OrarioArrivo");
                dt.oraPartenza = rs.getInt("OrarioPartenza");
                dt.idBinario = rs.getInt("Binario");
                // A platform of 0, which is also what a NULL column reads as, is kept as null.
                if (dt.idBinario == 0) {
                    dt.idBinario = null;
                }
                dt.costo = rs.getInt("Costo");

                lista.add(dt);
            }
            rs.close();
            stmt.close();

            return lista;

        } catch (SQLException sql) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, sql);
            return null;
        }
    }
}
