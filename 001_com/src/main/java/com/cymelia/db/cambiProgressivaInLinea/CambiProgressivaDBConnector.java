/*
 * Moves the rows of tblLineaProgressive into a backup table and rewrites them in reduced form, or
 * copies the backed-up rows back, each as one JDBC transaction on a PostgreSQL connection the
 * caller owns. rimuoviPuntiIntermedi reads each line's highest arc progressive and the points on
 * DN arcs, groups them into ProgressiveLinea objects, renames the table to
 * tblLineaProgressive31Backup, recreates it empty and inserts the list each group derives.
 * ripristinaPuntiIntermediDaBackup copies the backup rows into the current table and drops the
 * backup. Both methods first test whether the backup table exists, so a removal acts only when
 * there is no backup and a restore only when there is one. wasAutoCommit carries the caller's
 * auto-commit setting from iniziaTransazione to the commit or rollback helper.
 */
package com.cymelia.db.cambiProgressivaInLinea;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CambiProgressivaDBConnector {

    /**
     * The connection comes from the caller; this class never closes it and only changes its
     * auto-commit mode, commits or rolls back.
     */
    private Connection con;
    /**
     * Set by iniziaTransazione and read back by terminaTransazione or rollback, so it is
     * meaningful only between those calls.
     */
    private boolean wasAutoCommit;

    public CambiProgressivaDBConnector(Connection con) {
        this.con = con;
    }

    /**
     * Returns true when the cleanup commits and also when the backup already exists, and false
     * only after an SQLException. On false every change is rolled back, including the rename and
     * CREATE TABLE, because PostgreSQL runs DDL inside the transaction.
     */
    public boolean rimuoviPuntiIntermedi() {

        Map<Integer, ProgressiveLinea> progressivePerLinea = new HashMap<>();
        Map<Integer, Integer> maxProgressivaPerLinea = new HashMap<>();
        PreparedStatement stmtInserisci;
        ResultSet rsEsiste, rsMassimi, rsPunti;
        Statement stmtEsiste, stmtPunti, stmtMassimi, stmtRinominaTabella, stmtRinominaVincolo, stmtDropVincolo, stmtCreaTabella;
        boolean esiste;
        int idLinea, progressivaArco, puntoCambio, nuovaProgressiva, lunghezzaArco, maxProgressiva;
        PuntoCambioProgressiva progressiva;
        boolean direzioneNormale;

        try {

            iniziaTransazione();

            //Controlla se ho già fatto il cambi progressiva
            stmtEsiste = con.createStatement();
            // The backup table doubles as a "already done" marker: if it exists the cleanup has
            // run and must not run again, since a second rename would fail; nothing is left to do.
            rsEsiste = stmtEsiste.executeQuery("SELECT EXISTS (SELECT 1 FROM pg_tables WHERE tablename = 'tblLineaProgressive31Backup');");
            // EXISTS always yields exactly one row, so next() is not checked. The quoted
            // identifier keeps its mixed case in pg_tables, which is why this literal matches.
            rsEsiste.next();
            esiste = rsEsiste.getBoolean(1);
            rsEsiste.close();
            stmtEsiste.close();
            if (esiste) {
                // Nothing has been written yet, so this only ends the transaction and restores
                // auto-commit.
                rollback();
                return true;
            }

            //Trova la progressiva massima per ogni linea
            stmtMassimi = con.createStatement();
            // Stores the highest arc progressive of each line, which is handed to that line's
            // ProgressiveLinea.
            rsMassimi = stmtMassimi.executeQuery("SELECT \"IDLinea\", MAX(\"Progressiva\") FROM \"tblArco\" GROUP BY \"IDLinea\"");
            while (rsMassimi.next()) {
                idLinea = rsMassimi.getInt(1);
                maxProgressiva = rsMassimi.getInt(2);
                maxProgressivaPerLinea.put(idLinea, maxProgressiva);
            }
            rsMassimi.close();
            stmtMassimi.close();

            //Legge dal DB i tratti delle stazioni (solo archi con uso DN)
            stmtPunti = con.createStatement();
            // Only points on arcs whose UsoArco is DN are read, so points on other arcs stay only
            // in the backup table. Rows arrive grouped per line and in ascending arc order, which
            // getListPuntiPulita depends on when it compares neighbouring points. The query does
            // not fix the order of points within one arc.
            rsPunti = stmtPunti.executeQuery("SELECT TLP.\"IDLinea\", TLP.\"ProgressivaArco\", "
                    + "TLP.\"PuntoCambioProgressiva\", TLP.\"NuovaProgressiva\", TA.\"Lunghezza\", TLP.\"Direzione\" "
                    + "FROM \"tblLineaProgressive\" TLP "
                    + "JOIN \"tblArco\" TA ON TLP.\"IDLinea\" = TA.\"IDLinea\" AND TA.\"Progressiva\" = TLP.\"ProgressivaArco\" "
                    + "WHERE TA.\"UsoArco\" = 'DN' ORDER BY TLP.\"IDLinea\", TA.\"Progressiva\";");
            while (rsPunti.next()) {
                idLinea = rsPunti.getInt(1);
                progressivaArco = rsPunti.getInt(2);
                puntoCambio = rsPunti.getInt(3);
                nuovaProgressiva = rsPunti.getInt(4);
                lunghezzaArco = rsPunti.getInt(5);
                // Any code other than N counts as not normal and is written back as I.
                direzioneNormale = rsPunti.getString(6).equals("N");

                progressiva = new PuntoCambioProgressiva(progressivaArco, puntoCambio, nuovaProgressiva, lunghezzaArco, direzioneNormale);
                if (!progressivePerLinea.containsKey(idLinea)) {
                    // The map always holds this line, because the join matched at least one of its
                    // arcs.
                    progressivePerLinea.put(idLinea, new ProgressiveLinea(idLinea, maxProgressivaPerLinea.get(idLinea)));
                }
                progressivePerLinea.get(idLinea).addPuntoCambioProgressiva(progressiva);
            }
            rsPunti.close();
            stmtPunti.close();

            //Rinomina la tabella attuale salvandola come backup
            stmtRinominaTabella = con.createStatement();
            stmtRinominaTabella.executeUpdate("ALTER TABLE \"tblLineaProgressive\" RENAME TO \"tblLineaProgressive31Backup\";");
            stmtRinominaTabella.close();
            stmtRinominaVincolo = con.createStatement();
            // PostgreSQL names the primary key's index after the constraint, and index names are
            // unique per schema, so the old name must be freed before CREATE TABLE reuses it.
            stmtRinominaVincolo.executeUpdate("ALTER TABLE \"tblLineaProgressive31Backup\" RENAME CONSTRAINT \"tblLineaProgressive_pkey\" TO \"tblLineaProgressive31Backup_pkey\";");
            stmtRinominaVincolo.close();
            stmtDropVincolo = con.createStatement();
            // The backup keeps no foreign key to tblLinea, and the new table below declares one
            // under the same name.
            stmtDropVincolo.executeUpdate("ALTER TABLE \"tblLineaProgressive31Backup\" DROP CONSTRAINT \"tblLineaProgressive_IDLinea_fkey\";");
            stmtDropVincolo.close();

            //Crea la nuova tabella con la medesima struttura di quella originale
            stmtCreaTabella = con.createStatement();
            // Both INSERT statements in this class list these five columns, so they must stay in
            // step with this definition.
            stmtCreaTabella.executeUpdate("CREATE TABLE \"tblLineaProgressive\" ( "
                    + "  \"IDLinea\" integer NOT NULL, "
                    + "  \"ProgressivaArco\" integer NOT NULL, "
                    + "  \"PuntoCambioProgressiva\" integer NOT NULL, "
                    + "  \"NuovaProgressiva\" integer NOT NULL, "
                    + "  \"Direzione\" character(1) NOT NULL, "
                    + "  CONSTRAINT \"tblLineaProgressive_pkey\" PRIMARY KEY (\"IDLinea\", \"ProgressivaArco\", \"PuntoCambioProgressiva\"), "
                    + "  CONSTRAINT \"tblLineaProgressive_IDLinea_fkey\" FOREIGN KEY (\"IDLinea\") "
                    + "      REFERENCES public.\"tblLinea\" (\"IDLinea\") MATCH SIMPLE "
                    + "      ON UPDATE NO ACTION ON DELETE NO ACTION"
                    + ") WITH (OIDS=FALSE);");
            stmtCreaTabella.close();

            //Inserisce i punti ripuliti nella tabella appena ricreata
            stmtInserisci = con.prepareStatement("INSERT INTO \"tblLineaProgressive\" (\"IDLinea\", \"ProgressivaArco\", \"PuntoCambioProgressiva\", \"NuovaProgressiva\", \"Direzione\")"
                    + " VALUES (?, ?, ?, ?, ?);");
            for (Integer id : progressivePerLinea.keySet()) {
                // The line id stays bound across executeUpdate calls, because a PreparedStatement
                // keeps its parameters until they are set again or cleared.
                stmtInserisci.setInt(1, id);
                for (PuntoCambioProgressiva punto : progressivePerLinea.get(id).getListPuntiPulita()) {
                    stmtInserisci.setInt(2, punto.getProgressiva());
                    stmtInserisci.setInt(3, punto.getPuntoCambioProgressiva());
                    stmtInserisci.setInt(4, punto.getNuovaProgressiva());
                    stmtInserisci.setString(5, punto.isDirezioneNormale() ? "N" : "I");
                    stmtInserisci.executeUpdate();
                }
            }
            stmtInserisci.close();
            // The rename, the new table and its rows become visible together at this commit.
            terminaTransazione();

            return true;

        } catch (SQLException ex) {
            // Any SQL failure undoes the whole operation; the caller only sees false.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                rollback();
            } catch (SQLException ex1) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex1);
            }
            return false;
        }
    }

    /**
     * Returns false when no backup exists or on an SQLException. Returns true once the backup rows
     * are copied back and the backup is dropped, after which rimuoviPuntiIntermedi can act again.
     */
    public boolean ripristinaPuntiIntermediDaBackup() {

        Map<Integer, ProgressiveLinea> progressivePerLinea = new HashMap<>();
        PreparedStatement stmtInserisci;
        ResultSet rsEsiste, rsBackup;
        Statement stmtEsiste, stmtBackup, stmtCancella, stmtDropBackup;
        boolean esiste;
        int idLinea, progressivaArco, puntoCambio, nuovaProgressiva;
        PuntoCambioProgressiva progressiva;
        boolean direzioneNormale;

        try {

            iniziaTransazione();

            //Controlla se esiste un backup della tabella tblLineaProgressive
            stmtEsiste = con.createStatement();
            rsEsiste = stmtEsiste.executeQuery("SELECT EXISTS (SELECT 1 FROM pg_tables WHERE tablename = 'tblLineaProgressive31Backup');");
            rsEsiste.next();
            esiste = rsEsiste.getBoolean(1);
            rsEsiste.close();
            stmtEsiste.close();

            if (!esiste) {
                rollback();
                return false;
            }

            //Leggo i dati dalla tabella di backup
            stmtBackup = con.createStatement();
            // Only the grouping by line matters here, because the rows are reinserted unchanged
            // through getListPunti.
            rsBackup = stmtBackup.executeQuery("SELECT TLP.\"IDLinea\", TLP.\"ProgressivaArco\", "
                    + "TLP.\"PuntoCambioProgressiva\", TLP.\"NuovaProgressiva\", TLP.\"Direzione\" "
                    + "FROM \"tblLineaProgressive31Backup\" TLP "
                    + "ORDER BY TLP.\"IDLinea\";");
            while (rsBackup.next()) {
                idLinea = rsBackup.getInt(1);
                progressivaArco = rsBackup.getInt(2);
                puntoCambio = rsBackup.getInt(3);
                nuovaProgressiva = rsBackup.getInt(4);
                direzioneNormale = rsBackup.getString(5).equals("N");

                // Arc length and line maximum are passed as -1 because this path reads neither of
                // them.
                progressiva = new PuntoCambioProgressiva(progressivaArco, puntoCambio, nuovaProgressiva, -1, direzioneNormale);
                if (!progressivePerLinea.containsKey(idLinea)) {
                    progressivePerLinea.put(idLinea, new ProgressiveLinea(idLinea, -1));
                }
                progressivePerLinea.get(idLinea).addPuntoCambioProgressiva(progressiva);
            }
            rsBackup.close();
            stmtBackup.close();

            //Elimina tutti i record dalla tabella attuale
            stmtCancella = con.createStatement();
            // The recreated table and its constraints are kept, and only its rows are replaced.
            stmtCancella.executeUpdate("DELETE FROM \"tblLineaProgressive\";");
            stmtCancella.close();

            //Salva i dati nella tabella attuale
            stmtInserisci = con.prepareStatement("INSERT INTO \"tblLineaProgressive\" (\"IDLinea\", \"ProgressivaArco\", \"PuntoCambioProgressiva\", \"NuovaProgressiva\", \"Direzione\")"
                    + " VALUES (?, ?, ?, ?, ?);");
            for (Integer id : progressivePerLinea.keySet()) {
                stmtInserisci.setInt(1, id);
                for (PuntoCambioProgressiva punto : progressivePerLinea.get(id).getListPunti()) {
                    stmtInserisci.setInt(2, punto.getProgressiva());
                    stmtInserisci.setInt(3, punto.getPuntoCambioProgressiva());
                    stmtInserisci.setInt(4, punto.getNuovaProgressiva());
                    stmtInserisci.setString(5, punto.isDirezioneNormale() ? "N" : "I");
                    stmtInserisci.executeUpdate();
                }
            }
            stmtInserisci.close();

            //Elimina il backup
            stmtDropBackup = con.createStatement();
            // The drop belongs to the same transaction, so a failure before the commit leaves both
            // the current table and the backup as they were.
            stmtDropBackup.executeUpdate("DROP TABLE \"tblLineaProgressive31Backup\";");
            stmtDropBackup.close();

            terminaTransazione();

            return true;

        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                rollback();
            } catch (SQLException ex1) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex1);
            }
            return false;
        }
    }

    /**
     * This must be the first call of each public method, because rollback and terminaTransazione
     * restore the value saved here.
     */
    private void iniziaTransazione() throws SQLException {
        wasAutoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
    }

    private void terminaTransazione() throws SQLException {
        con.commit();
        con.setAutoCommit(wasAutoCommit);
    }

    /**
     * Used for early exits and for failures. After rolling back it puts the connection back into
     * the caller's auto-commit mode.
     */
    private void rollback() throws SQLException {
        con.rollback();
        con.setAutoCommit(wasAutoCommit);
    }
}
