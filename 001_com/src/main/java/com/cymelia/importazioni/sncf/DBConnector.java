/*
 * Writes one deviation per call into "tblCircolato", keyed by train ID, passage and day: the row
 * is looked up first, then inserted if absent or updated if present. The connection and scenario
 * ID are supplied at construction and shared by every call. Only the deviation column picked by
 * the record's departure flag takes the new value; the other keeps what the existing row held, or
 * stays null for a new row. SQL errors are logged to "mainLogger" and reported as false.
 */
package com.cymelia.importazioni.sncf;

import com.cymelia.importazioni.DatiScostamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

/**
 * Si occupa di inserire uno scostamento nel database
 */
public class DBConnector {

    /**
     * Connessione al DB
     */
    private Connection con;

    /**
     * ID dello scenario circolato
     */
    private int idScenario;

    /**
     * Costruisce un oggetto per l'inserimento di uno scostamento nel DB
     * @param con connessione al DB
     * @param idScenario ID dello scenario circolato
     */
    protected DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Inserisce nel database uno scostamento
     * @param scostamento scostamento da inserire
     * @return true se l'operazione riesce
     */
    protected boolean inserisciScostamento(DatiScostamento scostamento) {
        try {
            // Null means "no value"; both stay null when no row matches, so a new row gets NULL in
            // the column not being set.
            Integer differenzaArrivo = null;
            Integer differenzaPartenza = null;
            boolean esiste = false;
            // cerco lo scostamento
            PreparedStatement pstQuery = con
                    .prepareStatement(
                    "SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            pstQuery.setInt(1, scostamento.idTreno);
            pstQuery.setInt(2, scostamento.passaggio);
            pstQuery.setInt(3, scostamento.giornata);
            ResultSet rs = pstQuery.executeQuery();
            if (rs.next()) {
                esiste = true;
                differenzaArrivo = rs.getInt(1);
                // getInt returns 0 for SQL NULL, so wasNull keeps a missing deviation distinct
                // from a real deviation of 0.
                if (rs.wasNull()) {
                    differenzaArrivo = null;
                }
                differenzaPartenza = rs.getInt(2);
                if (rs.wasNull()) {
                    differenzaPartenza = null;
                }
            }
            // Closing the statement also closes its result set under JDBC, before the insert or
            // update runs on the same connection.
            pstQuery.close();
            // The insert path is taken only when no row matched.
            if (!esiste) {
                // inserisco lo scostamento
                PreparedStatement pstInsert = con
                        .prepareStatement(
                        "INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
                pstInsert.setInt(1, scostamento.idTreno);
                pstInsert.setInt(2, scostamento.passaggio);
                pstInsert.setInt(3, scostamento.giornata);
                // Only one side is written per call: with partenza=true and differenza=3 the new
                // row has DifferenzaPartenza=3 and DifferenzaArrivo NULL.
                if(scostamento.partenza){
                    differenzaPartenza = scostamento.differenza;
                } else {
                    differenzaArrivo = scostamento.differenza;
                }
                if (differenzaArrivo != null) {
                    pstInsert.setInt(4, differenzaArrivo);
                } else {
                    pstInsert.setNull(4, Types.INTEGER);
                }
                if (differenzaPartenza != null) {
                    pstInsert.setInt(5, differenzaPartenza);
                } else {
                    pstInsert.setNull(5, Types.INTEGER);
                }
                // idBinarioPiazzamento is an Integer; null is sent as SQL NULL instead of being
                // unboxed.
                if (scostamento.idBinarioPiazzamento == null) {
                    pstInsert.setNull(6, Types.INTEGER);
                } else {
                    pstInsert.setInt(6, scostamento.idBinarioPiazzamento);
                }
                pstInsert.execute();
                pstInsert.close();
                return true;
            } else {
                // aggiorno lo scostamento
                PreparedStatement pstUpdate = con
                        .prepareStatement(
                        "UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
                // Parameters 4 to 6 are the WHERE key and 1 to 3 the SET values; the order of the
                // set calls does not matter, only the indexes.
                pstUpdate.setInt(4, scostamento.idTreno);
                pstUpdate.setInt(5, scostamento.passaggio);
                pstUpdate.setInt(6, scostamento.giornata);
                // Merge with the stored row: if it holds arrivo=2 and partenza=5 and the record
                // has partenza=false and differenza=4, the result is arrivo=4 and partenza=5.
                if(scostamento.partenza){
                    differenzaPartenza = scostamento.differenza;
                } else {
                    differenzaArrivo = scostamento.differenza;
                }
                if (differenzaArrivo != null) {
                    pstUpdate.setInt(1, differenzaArrivo);
                } else {
                    pstUpdate.setNull(1, Types.INTEGER);
                }
                if (differenzaPartenza != null) {
                    pstUpdate.setInt(2, differenzaPartenza);
                } else {
                    pstUpdate.setNull(2, Types.INTEGER);
                }
                // The track is always overwritten, so a null here clears a value already stored.
                if (scostamento.idBinarioPiazzamento == null) {
                    pstUpdate.setNull(3, Types.INTEGER);
                } else {
                    pstUpdate.setInt(3, scostamento.idBinarioPiazzamento);
                }
                pstUpdate.execute();
                pstUpdate.close();
            }
            return true;
        } catch (PSQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE,
                    "Passaggio: " + scostamento.passaggio + " treno coinvolto: "
                    + scostamento.idTreno + " giornata " + scostamento.giornata, ex);
            return false;
        } catch (SQLException ex) {
            // Any other SQL error is logged without a message.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
