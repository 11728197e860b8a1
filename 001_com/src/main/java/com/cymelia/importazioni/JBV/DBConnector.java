/*
 * Writes train delay records into the tblCircolato table through one shared JDBC connection. The
 * batch path groups records by train, passage and day with ChiaveMappaScostamento and folds each
 * group into one DatiScostamentoEsteso. It then deletes the matching rows and reinserts the folded
 * ones in a single transaction. The single-record path reads the existing row first, then either
 * inserts a new row or updates it while keeping the direction it was not given. Both paths log SQL
 * failures and return false instead of throwing.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.importazioni.DatiScostamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

/**
 * Classe che si appoggia ad una connessione verso il database per eseguire operazioni similari.
 */
public class DBConnector {

    /**
     * Both methods share this connection. The batch method turns auto-commit off, and turns it
     * back on after a commit or a rollback.
     */
    private Connection con;

    protected DBConnector(Connection con) {
        this.con = con;
    }

    /**
     * Prova ad inserire piu' scostamenti in un'unica transazione
     * @param scostamenti Scostamenti delta che vogliamo inserire nel DB
     * @return Restituisce true se l'operazione va a buon fine, false altrimenti.
     */
    protected boolean inserisciScostamenti(Collection<DatiScostamento> scostamenti) {

        // An empty batch returns true without touching the connection. This also stops the
        // builders below from producing a WHERE with no conditions or a VALUES list with no rows.
        if(scostamenti.isEmpty())
            return true;

        try {

            // With auto-commit off, the delete and the insert form one unit, so a failing insert
            // is rolled back together with the delete.
            con.setAutoCommit(false);

            StringBuilder valuesBuilder = new StringBuilder();
            StringBuilder idBuilder = new StringBuilder();
            StringBuilder passaggioBuilder = new StringBuilder();

            valuesBuilder.append("[");
            idBuilder.append("[");
            passaggioBuilder.append("[");

            Iterator<DatiScostamento> it = scostamenti.iterator();

            // Buckets the records by key. For example, an arrival delay and a departure delay for
            // the same train, passage and day end up in the same set.
            Map<ChiaveMappaScostamento, Set<DatiScostamento>> multimap =
                    new HashMap<ChiaveMappaScostamento, Set<DatiScostamento>>();

            DatiScostamento scostamento;

            while(it.hasNext()) {
                scostamento = it.next();
                ChiaveMappaScostamento chiave = new ChiaveMappaScostamento(this, scostamento);
                if(!multimap.containsKey(chiave))
                    multimap.put(chiave, new HashSet<DatiScostamento>());
                multimap.get(chiave).add(scostamento);
            }

            Map<ChiaveMappaScostamento, DatiScostamentoEsteso> mappaFinale =
                    new HashMap<ChiaveMappaScostamento, DatiScostamentoEsteso>();

            // Each bucket becomes one merged row, so the statements below handle exactly one row
            // per distinct key.
            for(Map.Entry<ChiaveMappaScostamento, Set<DatiScostamento>> entry : multimap.entrySet())
                mappaFinale.put(entry.getKey(), new DatiScostamentoEsteso(this, entry.getValue()));

            StringBuilder deleteBuilder = new StringBuilder();
            deleteBuilder.append("DELETE FROM \"tblCircolato\" WHERE (");
            // Adds one parenthesised condition per key, joined by OR, and closes the outer
            // parenthesis after the last one. With two keys the text ends in (...) OR (...)); and
            // has six placeholders.
            for(int i=0; i<mappaFinale.size(); i++) {
                deleteBuilder.append("(\"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\" = ?)");
                if(i < mappaFinale.size() - 1) {
                    deleteBuilder.append(" OR ");
                } else {
                    deleteBuilder.append(");");
                }
            }
            PreparedStatement deletePS = con.prepareStatement(deleteBuilder.toString());
            Iterator<DatiScostamentoEsteso> itMappa = mappaFinale.values().iterator();
            // Each key takes three consecutive parameters, so the n-th merged row binds positions
            // 3n-2 to 3n.
            int indicePresa = 1;
            while(itMappa.hasNext()) {
                DatiScostamentoEsteso dse = itMappa.next();
                deletePS.setInt(indicePresa, dse.idTreno);
                deletePS.setInt(indicePresa+1, dse.passaggio);
                deletePS.setInt(indicePresa+2, dse.giornata);
                indicePresa += 3;
            }
            // Deleting first lets the insert replace rows whole, so both delays and the track come
            // only from this batch and never from stored values.
            deletePS.execute();
            deletePS.close();

            StringBuilder insertBuilder = new StringBuilder();
            insertBuilder.append("INSERT INTO \"tblCircolato\" ");
            insertBuilder.append("(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\") ");
            insertBuilder.append("VALUES ");
            // Follows the same pattern with six comma-separated placeholders per row. Two merged
            // rows give twelve parameters, and the second row starts at position 7.
            for(int i=0; i<mappaFinale.size(); i++) {
                insertBuilder.append("(?, ?, ?, ?, ?, ?)");
                if(i < mappaFinale.size() - 1) {
                    insertBuilder.append(", ");
                } else {
                    insertBuilder.append(";");
                }
            }
            PreparedStatement insertPS = con.prepareStatement(insertBuilder.toString());
            itMappa = mappaFinale.values().iterator();
            int indiceInserimento = 1;
            while(itMappa.hasNext()) {
                DatiScostamentoEsteso dse = itMappa.next();
                insertPS.setInt(indiceInserimento, dse.idTreno);
                insertPS.setInt(indiceInserimento+1, dse.passaggio);
                insertPS.setInt(indiceInserimento+2, dse.giornata);
                // A missing delay or track is bound as SQL NULL rather than 0.
                if(dse.differenzaArrivo!=null)
                    insertPS.setInt(indiceInserimento+3, dse.differenzaArrivo);
                else
                    insertPS.setNull(indiceInserimento+3, Types.INTEGER);
                if(dse.differenzaPartenza!=null)
                    insertPS.setInt(indiceInserimento+4, dse.differenzaPartenza);
                else
                    insertPS.setNull(indiceInserimento+4, Types.INTEGER);
                if(dse.idBinarioPiazzamento == null)
                    insertPS.setNull(indiceInserimento+5, Types.INTEGER);
                else
                    insertPS.setInt(indiceInserimento+5, dse.idBinarioPiazzamento);
                indiceInserimento += 6;
            }
            insertPS.execute();
            insertPS.close();

            // Commits the delete and the insert together, then restores auto-commit for later
            // users of the shared connection.
            con.commit();
            con.setAutoCommit(true);

            return true;
        } catch(PSQLException e) {
            e.printStackTrace();
            // If the rollback itself fails, that error is only logged and the method still returns
            // false.
            try {
                con.rollback();
                con.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
            }

            return false;
        } catch (SQLException e) {
            try {
                con.rollback();
                con.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(DBConnector.class.getName()).log(Level.SEVERE, null, ex);
            }
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }

    }

    /**
     * Upserts one row for the record's key without changing auto-commit. It reads the stored
     * delays, replaces only the one for the record's direction, and writes the row back with the
     * record's track.
     */
    protected boolean inserisciScostamento(DatiScostamento scostamento) {
        try {
            Integer differenzaArrivo = null;
            Integer differenzaPartenza = null;
            boolean esiste = false;

            // Prima operazione: prendere, se ce ne sono, le righe corrispondenti
            PreparedStatement datiScostamentoPS = con.prepareStatement(
                    "SELECT \"DifferenzaArrivo\", \"DifferenzaPartenza\" " +
                    "FROM \"tblCircolato\" " +
                    "WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            datiScostamentoPS.setInt(1, scostamento.idTreno);
            datiScostamentoPS.setInt(2, scostamento.passaggio);
            datiScostamentoPS.setInt(3, scostamento.giornata);

            // Only the first matching row is read. If no row matches, esiste stays false and both
            // old delays stay null.
            ResultSet dati = datiScostamentoPS.executeQuery();

            if(dati.next()) {
                esiste = true;
                // getInt returns 0 for SQL NULL, so wasNull is checked to keep an absent delay as
                // null instead of a zero delay.
                differenzaArrivo = dati.getInt(1);
                if(dati.wasNull())
                    differenzaArrivo = null;
                differenzaPartenza = dati.getInt(2);
                if(dati.wasNull())
                    differenzaPartenza = null;
            }

            datiScostamentoPS.close();

            // I dati raccolti sopra sono quelli che non vogliamo sovrascrivere:
            // viene sostituita solo la differenza passata in questo scostamento.

            if(!esiste) { // nessuna riga gia' presente

                PreparedStatement creaScostamento =
                        con.prepareStatement("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\")" +
                        " VALUES (?, ?, ?, ?, ?, ?);");

                creaScostamento.setInt(1, scostamento.idTreno);
                creaScostamento.setInt(2, scostamento.passaggio);
                creaScostamento.setInt(3, scostamento.giornata);

                // A new row has no other direction, so that column is written as NULL. For
                // example, a departure delay of 4 gives DifferenzaArrivo NULL and
                // DifferenzaPartenza 4.
                if(scostamento.partenza)
                    differenzaPartenza = scostamento.differenza;
                else
                    differenzaArrivo = scostamento.differenza;

                if(differenzaArrivo!=null)
                    creaScostamento.setInt(4, differenzaArrivo);
                else
                    creaScostamento.setNull(4, Types.INTEGER);
                if(differenzaPartenza!=null)
                    creaScostamento.setInt(5, differenzaPartenza);
                else
                    creaScostamento.setNull(5, Types.INTEGER);
                if(scostamento.idBinarioPiazzamento==null)
                    creaScostamento.setNull(6, Types.INTEGER);
                else
                    creaScostamento.setInt(6, scostamento.idBinarioPiazzamento);

                creaScostamento.execute();
                creaScostamento.close();
                return true;
            } else { // qualcosa è stato preso. Facciamo l'update.
                PreparedStatement updateScostamento = con.prepareStatement("UPDATE \"tblCircolato\" SET \"DifferenzaArrivo\"=?, \"DifferenzaPartenza\"=?, \"IDBinarioStazione\"=? " +
                        "WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?);");
                // The key takes positions 4 to 6 because the SET columns come first in the
                // statement text.
                updateScostamento.setInt(4, scostamento.idTreno);
                updateScostamento.setInt(5, scostamento.passaggio);
                updateScostamento.setInt(6, scostamento.giornata);
                // si reimpostano i vecchi valori, cosi' la differenza non passata non viene azzerata
                if(scostamento.partenza)
                    differenzaPartenza = scostamento.differenza;
                else
                    differenzaArrivo = scostamento.differenza;

                // Example: a stored arrival delay of 5 with departure NULL, plus an incoming
                // departure delay of 3, writes arrival 5 and departure 3.
                if(differenzaArrivo!=null)
                    updateScostamento.setInt(1, differenzaArrivo);
                else
                    updateScostamento.setNull(1, Types.INTEGER);
                if(differenzaPartenza!=null)
                    updateScostamento.setInt(2, differenzaPartenza);
                else
                    updateScostamento.setNull(2, Types.INTEGER);
                // Unlike the delays, the track is not read back, so an update with no track
                // overwrites the stored one with NULL.
                if(scostamento.idBinarioPiazzamento==null)
                    updateScostamento.setNull(3, Types.INTEGER);
                else
                    updateScostamento.setInt(3, scostamento.idBinarioPiazzamento);

                updateScostamento.execute();
                updateScostamento.close();
                return true;
            }

        } catch (PSQLException e) {
            // Logs the key with the error so the failing row can be found.
            Logger.getLogger("mainLogger").log(Level.SEVERE,
                    "Passaggio: " + scostamento.passaggio + " treno coinvolto: " + scostamento.idTreno +
                    " giornata " + scostamento.giornata, e);
            return false;
        } catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }
    }
}
