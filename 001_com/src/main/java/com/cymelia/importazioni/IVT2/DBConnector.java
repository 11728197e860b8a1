/*
 * Reads and rewrites, over one JDBC connection supplied by the caller, the line comments of an arc
 * and the kilometre-progressive schema of a line, with a manual transaction wrapper around them.
 * beginTransaction turns autocommit off and raises the transaction flag; commit or rollback close
 * it and turn autocommit back on, and both return true at once when no transaction is open. The
 * read methods log SQLException and return what they collected, while the write methods let it
 * propagate so the caller can roll back. Each write deletes every existing row for its key before
 * inserting the new set.
 */
package com.cymelia.importazioni.IVT2;

import com.cymelia.strutture.DatiCommentoLinea;
import com.cymelia.strutture.DatiLineaProgressive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector{
    
    /**
     * Connessione verso il database
     */
    private Connection con;
    
    /**
     * Transazione in corso?
     */
    private boolean transaction = false;
    
    /**
     * Simulazione di riferimento
     */
    private int idScenario;

    /**
     * Costruttore
     * @param con Connessione
     * @param idScenario Simulazione di riferimento
     */
    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Applica le modifiche alla base dati
     * @return Commit effettuato correttamente?
     */
    protected boolean commit() {
        // When the commit fails, a rollback follows and the flag is cleared, so false means the
        // changes were discarded; an error during that rollback is swallowed.
        if (transaction) {
            try {
                con.commit();
                con.setAutoCommit(true);
                transaction = false;
                return true;
            }
            catch (SQLException ex) {
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                    transaction = false;
                }
                catch (SQLException ee) {
                }
                return false;
            }
        }
        else return true;
    }
    
    /**
     * Transazione in corso?
     * @return Transazione in corso?
     */
    protected boolean isTransaction() {
        return transaction;
    }
    
    /**
     * Inizia una transazione
     * @return Transazione inziata?
     */
    protected boolean beginTransaction() {
        try {
            // If a transaction is already open, autocommit is already false, so under JDBC this
            // call changes nothing and pending work stays uncommitted.
            con.setAutoCommit(false);
            transaction = true;
            return true;
        }
        catch (SQLException ex) {
            return false;
        }
    }
    
    /**
     * Annulla le modifiche effettuate ed esce dalla transazione
     * @return Rollback effettuato correttamente?
     */
    protected boolean rollback() {
        if (!transaction) return true;
        // The flag is cleared before the rollback, so the object leaves the transaction state even
        // when con.rollback throws; in that case setAutoCommit(true) is skipped and false is
        // returned.
        transaction = false;
        try {
            con.rollback();
            con.setAutoCommit(true);
            return true;
        }
        catch (SQLException ex) {
            return false;
        }
    }
    
    /**
     * Estrae dalla base dati i commenti sulle linee
     * @return Commenti
     */
    protected Map<Integer, DatiCommentoLinea> mapProgressivaCommentiLinea(int idArco) {
        Map<Integer, DatiCommentoLinea> commenti = new HashMap<>();
        try {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT " +
                    "\"IDArco\", "+
                    "\"ProgressivaMetrica\", "+
                    "\"Commento\" "+
                    "FROM \"tblCommentiLinea\" "+
                    "WHERE \"IDArco\"=?;");
            ps.setInt(1, idArco);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                DatiCommentoLinea dati = new DatiCommentoLinea();
                dati.idArco = rs.getInt(1);
                dati.progressivaMetrica = rs.getInt(2);
                dati.commento = rs.getString(3);
                // Keyed by metric progressive, so two rows of the same arc at the same progressive
                // keep only the later one read. Rows with an empty comment are left out of the
                // map.
                if (!dati.commento.isEmpty())
                    commenti.put(dati.progressivaMetrica, dati);
            }
            rs.close(); ps.close();
        }
        catch (SQLException ex) {
            // On failure the caller gets the comments read before the error instead of an
            // exception.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return commenti;
    }
    
    /**
     * Estrae dalla base dati lo schema delle progressive della linea
     * @param idLinea Linea
     * @return Schema
     */
    protected Map<Integer, TreeMap<Integer, DatiLineaProgressive>> mapProgressiveLinea (int idLinea) {
        
        // The outer key is the arc progressive; the inner TreeMap is keyed by change point, in
        // ascending order. For example, rows (arc 1, point 0), (1, 500) and (2, 0) give {1: {0,
        // 500}, 2: {0}}.
        Map<Integer, TreeMap<Integer, DatiLineaProgressive>> schema = new HashMap<>();
        
        try {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT * FROM \"tblLineaProgressive\" "+
                    "WHERE \"IDLinea\"=? ORDER BY \"ProgressivaArco\";");
            ps.setInt(1, idLinea);
            ResultSet rs = ps.executeQuery();
            
            while (rs.next()) {
                DatiLineaProgressive dati = new DatiLineaProgressive();
                dati.idLinea = rs.getInt("IDLinea");
                dati.progressivaArco = rs.getInt("ProgressivaArco");
                dati.puntoCambioProgressiva = rs.getInt("PuntoCambioProgressiva");
                dati.nuovaProgressiva = rs.getInt("NuovaProgressiva");
                // "N" means increasing kilometres; any other value, including the "I" written by
                // scriviProgressiveLinea, yields false.
                dati.kmCrescente = rs.getString("Direzione").equals("N");

                if (!schema.containsKey(dati.progressivaArco))
                    schema.put(dati.progressivaArco, new TreeMap<>());
                // A second row with the same arc and change point replaces the first in the inner
                // map.
                schema.get(dati.progressivaArco).put(dati.puntoCambioProgressiva, dati);
            }
            rs.close(); ps.close();
        }
        catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return schema;
    }
    
    /**
     * Scrive i commenti della linea
     * @param idArco Arco
     * @param commentiLinea Commenti
     * @throws SQLException 
     */
    protected void aggiungiCommentiLinea(int idArco, Collection<DatiCommentoLinea> commentiLinea) throws SQLException {

        // Deleting first makes the collection the complete new set of comments for the arc, not an
        // addition to the existing ones.
        con.createStatement().executeUpdate("DELETE FROM \"tblCommentiLinea\" WHERE \"IDArco\"=" + idArco + ";");
        PreparedStatement ps = con.prepareStatement(
                "INSERT INTO \"tblCommentiLinea\"(\"IDArco\", \"ProgressivaMetrica\", \"Commento\") "+
                        "VALUES (?, ?, ?);");
        // Set once outside the loop because a PreparedStatement keeps parameter values across
        // executions, so each insert reuses the arc id.
        ps.setInt(1, idArco);
        for (DatiCommentoLinea commento : commentiLinea) {
            // Null or empty comments are not stored, matching the reader, which also ignores empty
            // ones.
            if (commento.commento==null || commento.commento.isEmpty()) continue;
            ps.setInt(2, commento.progressivaMetrica);
            ps.setString(3, commento.commento);
            ps.executeUpdate();
        }
        ps.close();
    }
    
    /**
     * Scrive lo schema delle progressive di linea
     * @param idLinea Linea
     * @param progressive Schema
     * @throws SQLException 
     */
    protected void scriviProgressiveLinea(int idLinea, Collection<DatiLineaProgressive> progressive) throws SQLException {
        DatiLineaProgressive prec = null;
        Iterator<DatiLineaProgressive> it = progressive.iterator();
        // Le voci consecutive con stesso arco e punto di cambio vengono unite nella precedente
        while (it.hasNext()) {
            DatiLineaProgressive pr = it.next();
            // Arc progressives below 1 are raised to 1 before the comparison, so entries at 0 and
            // -5 with equal change points merge as arc 1.
            if (pr.progressivaArco<1)
                pr.progressivaArco = 1;
            if (prec==null ||
                pr.puntoCambioProgressiva != prec.puntoCambioProgressiva ||
                pr.progressivaArco != prec.progressivaArco) {
                prec = pr;
            }
            else {
                // The earlier entry keeps its place but takes the later entry's new progressive
                // and direction. For example, (arc 1, point 300, 1000, N) followed by (1, 300,
                // 2000, I) leaves one entry (1, 300, 2000, I).
                prec.nuovaProgressiva = pr.nuovaProgressiva;
                prec.kmCrescente = pr.kmCrescente;
                // Removing through the iterator alters the caller's collection, which must support
                // removal; that trimmed collection is what gets inserted below.
                it.remove();
            }
        }
        
        Statement st = con.createStatement();
        st.executeUpdate(
                "DELETE FROM \"tblLineaProgressive\" " +
                "WHERE \"IDLinea\"=" + idLinea + ";");
        
        PreparedStatement ps = con.prepareStatement(
                "INSERT INTO \"tblLineaProgressive\"(\"IDLinea\", \"ProgressivaArco\", \"PuntoCambioProgressiva\", \"NuovaProgressiva\", \"Direzione\") "+
                " VALUES (?, ?, ?, ?, ?);");

        for (DatiLineaProgressive pr : progressive) {
            // The line id is written back into each entry, so the caller's objects carry the line
            // they were saved under.
            pr.idLinea = idLinea;
            ps.setInt(1, pr.idLinea);
            ps.setInt(2, pr.progressivaArco);
            ps.setInt(3, pr.puntoCambioProgressiva);
            ps.setInt(4, pr.nuovaProgressiva);
            // Encodes direction as "N" or "I", the inverse of the decoding in mapProgressiveLinea.
            if (pr.kmCrescente)
                ps.setString(5, "N");
            else
                ps.setString(5, "I");

            if (pr.progressivaArco>0) 
                ps.executeUpdate();
        }

        ps.close(); st.close();
    }
    
}
