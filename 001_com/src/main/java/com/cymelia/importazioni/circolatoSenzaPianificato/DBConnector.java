/*
 * Writes imported train-run data into PostgreSQL over one JDBC connection passed in by the caller,
 * and can wrap those writes in a manual transaction. scriviCircolatoTreno finds or inserts a train
 * row by name, start day and scenario, and stores the row's ID back into the train object.
 * scriviCircolatiTrenoLocalita then replaces one train's stop rows, deleting by the ID held in the
 * first stop of the collection. startTransaction, commit and rollback share the transaction flag;
 * commit and rollback do nothing unless startTransaction has succeeded first. Every method reports
 * failure by returning false instead of throwing.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import com.cymelia.strutture.DatiCircolatoTreno;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

public class DBConnector {
    private Connection con;
    /* ID dello scenario */
    private int idScenario;
    /**
     * True only between a successful startTransaction and the next commit or rollback; while
     * false, commit and rollback return true without touching the connection.
     */
    private boolean transaction = false;


    protected DBConnector(Connection con,int idScenario) {
        this.con = con;
        this.idScenario=idScenario;
    }
    
    
    /**
     * Scrive i dati treno nel database.
     * @param treno I dati del treno
     * @return False se è andato tutto storto, true altrimenti.
     */
    protected boolean scriviCircolatoTreno(DatiCircolatoTreno treno) {
        
        try {
            // The lookup key uses the scenario held by the train object, and the insert and the
            // re-select below use the same three values.
            PreparedStatement s0 = con.prepareStatement("SELECT \"IDTrenoCircolato\" FROM \"tblCircolatoTreno\""
                + " WHERE (\"Nome\"=? AND \"GiornataInizio\"=? AND \"IDScenario\"=?)");
            s0.setString(1, treno.nome);
            s0.setInt(2, treno.giornataInizio);
            s0.setInt(3, treno.idScenario);


            Integer idLocale = null;
            ResultSet record = s0.executeQuery();
            if (record.next()) {
                // getInt returns 0 for SQL NULL, so wasNull turns that case back into null; only
                // the first matching row is read.
                idLocale = record.getInt(1);
                if (record.wasNull())
                    idLocale = null;
            }
            s0.close();
            /* Se il treno esiste già, non lo reinserisco e ne uso l'ID
             * TODO: update o exception?
             */
            if (idLocale == null)
            {
                PreparedStatement s = con.prepareStatement("INSERT INTO \"tblCircolatoTreno\"(\"Nome\", \"GiornataInizio\", \"IDScenario\", \"IDCategoriaTreno\") VALUES (?, ?, ?, ?);");
                s.setString(1, treno.nome);
                s.setInt(2, treno.giornataInizio);
                s.setInt(3, treno.idScenario);
                // The category is optional and is stored as SQL NULL when absent.
                if(treno.idCategoria != null){
                    s.setInt(4, treno.idCategoria);
                }
                else
                    s.setNull(4, Types.INTEGER);
                s.execute();
                s.close();

                /* Mi recupero l'ID locale. */
                PreparedStatement s1 = con.prepareStatement("SELECT \"IDTrenoCircolato\" FROM \"tblCircolatoTreno\""
                + " WHERE (\"Nome\"=? AND \"GiornataInizio\"=? AND \"IDScenario\"=?)");
                s1.setString(1, treno.nome);
                s1.setInt(2, treno.giornataInizio);
                s1.setInt(3, treno.idScenario);


                // Reset so that if the re-select finds no row, the train gets a null ID instead of
                // a stale one.
                idLocale = null;
                ResultSet s1record = s1.executeQuery();
                if (s1record.next()) {
                    idLocale = s1record.getInt(1);
                    if (s1record.wasNull())
                        idLocale = null;
                }
                // This database ID is the value that stop records need as their idCircolatoTreno
                // before scriviCircolatiTrenoLocalita is called.
                treno.idCircolatoTreno=idLocale;
                s1.close();
            }
            else
                treno.idCircolatoTreno=idLocale;
            
        }
        catch (PSQLException e) {
            // PSQLException is a subclass of SQLException, so it must be caught first; this branch
            // also logs the train's key for context.
            Logger.getLogger("mainLogger").log(Level.SEVERE, "Nome: " + treno.nome + " giornata: " + treno.giornataInizio + " idScenario " + treno.idScenario, e);
            return false;
        }
        catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Fa partire una transazione DB.
     * @return False se è andato tutto storto, true altrimenti.
     */
    protected boolean startTransaction() {
        try {
            // With autocommit off, every later statement on this connection stays pending until
            // commit or rollback.
            con.setAutoCommit(false);
            transaction=true;
        }
        catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }
        return true;
    }
    
    /**
     * Fa il rollback di una transazione DB, se necessario.
     * @return False se è andato tutto storto, true altrimenti.
     */
    protected boolean rollback() {
        if (transaction==false)
            return true;
        
        try {
            con.rollback();
            // Autocommit is turned back on so that later statements on the shared connection
            // commit one by one again.
            con.setAutoCommit(true);
            transaction=false;
        }
        catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }
        return true;
    }

    /**
     * Fa il commit di una transazione DB, se necessario.
     * @return False se è andato tutto storto, true altrimenti.
     */
    protected boolean commit() {
        
        if (transaction==false)
            return true;
        
        try {
            con.commit();
            con.setAutoCommit(true);
            transaction=false;
        }
        catch (SQLException e) {            
            // When the commit fails, the pending work is rolled back and autocommit is restored;
            // errors from this cleanup are swallowed and the method still returns false.
            try {
                con.rollback();
                con.setAutoCommit(true);
                transaction=false;
            }
            catch (SQLException ignore) {}
            return false;
        }
        return true;
    }
    
    /**
     * Scrive i treno località nel database.
     * @param trenoLocalitaCollection La collezione con tutti i dati.
     * @param giornata Giorni da aggiungere agli orari di arrivo e partenza.
     * @return False se è andato tutto storto, true altrimenti.
     */
    boolean scriviCircolatiTrenoLocalita(Collection<DatiCircolatoTrenoLocalita> trenoLocalitaCollection, int giornata) {
        // An empty collection returns true without touching the database; it also keeps
        // iterator().next() below from throwing.
        if (trenoLocalitaCollection.isEmpty()) {
            return true;
        }
        try {
            /* Pulizia prima */
            PreparedStatement ps = con.prepareStatement("DELETE FROM \"tblCircolatoTrenoLocalita\" WHERE \"IDCircolatoTreno\"=?;");
            // Only rows of the first element's train are deleted, so every element is expected to
            // carry the same idCircolatoTreno.
            ps.setInt(1, trenoLocalitaCollection.iterator().next().idCircolatoTreno);
          
            ps.executeUpdate();

            ps.close();
         
            StringBuilder querystring = new StringBuilder("INSERT INTO \"tblCircolatoTrenoLocalita\" (\"IDCircolatoTreno\", "
                    + "\"Progressivo\", \"IDLocalita\", \"OraArrivo\", \"OraPartenza\") VALUES ");
            int trenoLocaliterase = trenoLocalitaCollection.size();
            // Builds a single multi-row insert: for 3 stops this gives VALUES (?, ?, ?, ?, ?), (?,
            // ?, ?, ?, ?), (?, ?, ?, ?, ?); with 15 parameters.
            for (int i = 0; i < trenoLocaliterase; i++) {
                querystring.append("(?, ?, ?, ?, ?)");
                if (i < trenoLocaliterase - 1)
                    querystring.append(", ");
            }
            querystring.append(";");
            
            ps = con.prepareStatement(querystring.toString());
            // JDBC parameters are 1-based, and each element fills five in iteration order,
            // matching the placeholders built above.
            int posizione = 1;
            for (DatiCircolatoTrenoLocalita treno : trenoLocalitaCollection) {
                ps.setInt(posizione++, treno.idCircolatoTreno);
                ps.setInt(posizione++, treno.progressivo);
                ps.setInt(posizione++, treno.idLocalita);
                // Times are seconds, and each day of offset adds 86400; e.g. oraArrivo 3600 with
                // giornata 1 is stored as 90000.
                ps.setInt(posizione++, treno.oraArrivo+giornata*86400);
                ps.setInt(posizione++, treno.oraPartenza+giornata*86400);
            }
            // The delete and this insert run as separate statements, so they succeed or fail
            // together only inside a started transaction.
            ps.executeUpdate();
            
            ps.close();
        }
        catch (SQLException e) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            return false;
        }
        return true;
    }
    
    
}
