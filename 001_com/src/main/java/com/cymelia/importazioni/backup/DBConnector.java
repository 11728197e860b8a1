/*
 * Reads and writes scenario data in a relational database over one JDBC connection: simulation
 * zones and areas with their localities and polygons, stretch types, circulation corrections for
 * localities and tracks, depot capacities, shunting models and load types. Every method catches
 * SQLException and logs it to the "mainLogger" logger. After that, it returns a fallback value (an
 * empty or partly filled collection, null, 0, -1 or false), or just returns if it is void. Most
 * add methods follow one pattern: turn off auto-commit, look up an existing row by a natural key,
 * insert only when none is found, read the new id back with MAX over the key column, then commit
 * and restore auto-commit, rolling back on failure. Queries that filter by scenario use the
 * idScenario fixed at construction, so one instance works on a single scenario.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.Posizione;
import com.cymelia.strutture.DatiCapacitaDeposito;
import com.cymelia.strutture.DatiCorrezioneCircolatoBinario;
import com.cymelia.strutture.DatiCorrezioneCircolatoLocalita;
import com.cymelia.strutture.DatiModelloManovra;
import com.cymelia.strutture.DatiTipiDiCarico;
import com.cymelia.strutture.DatiTipoAllungamento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The constructor is protected, so instances come from this package or from subclasses. The write
 * methods switch auto-commit off and back on for the connection they share, so after a call that
 * completes normally the connection is again in auto-commit mode.
 */
public class DBConnector
{

    /**
     * Used by every method and never closed here, so its lifetime stays with whoever passed it in.
     */
    private Connection con;
    /**
     * Filters zones, areas, depot capacities and shunting models on reads, and is written into new
     * zone and area rows.
     */
    private int idScenario;

    protected DBConnector(Connection con, int idScenario)
    {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Legge le zone della simulazione associate ad uno scenario
     */
    protected Map<Integer, String> leggiZoneSimulazione()
    {
        // Keyed by IDFileSimulazione with the Descrizione column as value. If an SQL error occurs
        // midway, the rows read so far are still returned.
        Map<Integer, String> result = new HashMap<Integer, String>();
        try
        {
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM \"tblFileSimulazione\" " + "WHERE \"IDScenario\"=" + idScenario + ";");
            while (rs.next())
            {
                result.put(rs.getInt("IDFileSimulazione"), rs.getString("Descrizione"));
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Aggiunge una zona della simulazione allo scenario. Se la zona esiste gia' restituisce il suo
     * id cambiato di segno
     *
     * @param descrizione
     */
    protected int aggiungiFileSimulazione(String descrizione)
    {
        // Stays 0 when the lookup finds nothing; the positive test below then picks the insert
        // branch. The result is negative for an existing zone, positive for a new one, and 0 on
        // error.
        int idFileSimulazione = 0;
        try
        {
            // Auto-commit is off so that the lookup, the insert and the id read-back are committed
            // together, or all rolled back in the catch block.
            con.setAutoCommit(false);
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDFileSimulazione\" FROM \"tblFileSimulazione\" WHERE (\"IDScenario\"=? AND \"Descrizione\"=?)");
            pstmt.setInt(1, idScenario);
            pstmt.setString(2, descrizione);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
            {
                idFileSimulazione = rs.getInt(1);
            }
            rs.close();
            pstmt.close();
            // Example: a zone with the same description stored under id 17 gives -17, while a new
            // row whose MAX id reads 18 gives 18.
            if (idFileSimulazione > 0)
            {
                idFileSimulazione = -idFileSimulazione;
            }
            else
            {
                pstmt = con.prepareStatement("INSERT INTO \"tblFileSimulazione\"( \"IDScenario\", \"Descrizione\") "
                        + "VALUES (?, ?);");
                pstmt.setInt(1, idScenario);
                pstmt.setString(2, descrizione);
                pstmt.executeUpdate();
                pstmt.close();
                Statement stmt = con.createStatement();
                // The id is the largest IDFileSimulazione in the whole table, not just in this
                // scenario. It matches the row just inserted when no other insert lands between
                // the two statements.
                rs = stmt.executeQuery("SELECT MAX(\"IDFileSimulazione\") FROM \"tblFileSimulazione\";");
                if (rs.next())
                {
                    idFileSimulazione = rs.getInt(1);
                }
                rs.close();
                stmt.close();
            }
            // Commit first, then restore auto-commit, so the restored mode does not apply to the
            // pending work.
            con.commit();
            con.setAutoCommit(true);
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // Any failure, even one after the insert, reports 0, which callers can tell apart from
            // both the negative (found) and positive (created) results.
            idFileSimulazione = 0;
            try
            {
                // Errors during rollback are swallowed, because the original exception has already
                // been logged.
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
        }
        return idFileSimulazione;
    }

    /**
     * Builds every simulation area of the scenario in three passes over one Statement: the areas,
     * then their linked localities, then their polygon vertices. The second and third passes look
     * areas up in the map filled by the first pass, so the first query must run before the others.
     */
    public Map<Integer, AreaSimulazione> mapAreeSimulazione()
    {
        Map<Integer, AreaSimulazione> mappaAreeSimulazione = new HashMap<Integer, AreaSimulazione>();
        try
        {
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario + ";");
            while (rs.next())
            {
                AreaSimulazione areaSimulazione = new AreaSimulazione();
                areaSimulazione.descrizione = rs.getString("Descrizione");
                areaSimulazione.idArea = rs.getInt("IDAreaSimulazione");
                areaSimulazione.uuid = rs.getString("UUID");
                mappaAreeSimulazione.put(areaSimulazione.idArea, areaSimulazione);
            }
            rs.close();
            // The join to tblAreaSimulazione only filters links by scenario. Column 2 is the area
            // id used as the map key.
            rs = stmt.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" "
                    + "FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" "
                    + "ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") "
                    + "WHERE \"IDScenario\"=" + idScenario + ";");
            while (rs.next())
            {
                mappaAreeSimulazione.get(rs.getInt(2)).localitaComprese.add(rs.getInt(1));
            }
            rs.close();
            // Rows are ordered by Progressivo ascending across all areas, so each area receives
            // its vertices in their stored sequence.
            rs = stmt.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" "
                    + "FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") "
                    + "WHERE \"IDScenario\"=" + idScenario + " ORDER BY \"Progressivo\";");
            while (rs.next())
            {
                AreaSimulazione cop = mappaAreeSimulazione.get(rs.getInt(2));
                Posizione pos = new Posizione();
                pos.latitudine = rs.getDouble(3);
                pos.longitudine = rs.getDouble(4);
                // Progressivo is numbered from 1, so the vertex with Progressivo 3 goes to index 2
                // of that area's polilinea.
                cop.polilinea.add(rs.getInt(1) - 1, pos);
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        // On an SQL error the partly built map is returned and the caller gets no signal.
        return mappaAreeSimulazione;
    }

    /**
     * Aggiunge una area di simulazione allo scenario. Se la zona esiste gia' restituisce il suo id
     * cambiato di segno
     *
     * @param descrizione
     */
    protected int aggiungiAreaSimulazione(String descrizione, String uuid)
    {
        // Stays 0 when no area of this scenario has the description. It is negated when found,
        // replaced by the new id after an insert, and reset to 0 on error.
        int idAreaSimulazione = 0;
        try
        {
            con.setAutoCommit(false);
            // Areas are matched by scenario and description only; the uuid plays no part in the
            // lookup.
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDAreaSimulazione\" " + "FROM \"tblAreaSimulazione\" " + "WHERE (\"IDScenario\"=? AND \"Descrizione\"=?)");
            pstmt.setInt(1, idScenario);
            pstmt.setString(2, descrizione);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
            {
                idAreaSimulazione = rs.getInt(1);
            }
            rs.close();
            pstmt.close();
            // Example: an existing area with id 5 gives -5; a fresh insert whose MAX id is 9 gives
            // 9.
            if (idAreaSimulazione > 0)
            {
                idAreaSimulazione = -idAreaSimulazione;
            }
            else
            {
                // The uuid is stored only when a new row is created. If an area with that
                // description already exists, it keeps its stored UUID and the argument is
                // ignored.
                pstmt = con.prepareStatement("INSERT INTO \"tblAreaSimulazione\"( \"IDScenario\", \"Descrizione\", \"UUID\") "
                        + "VALUES (?, ?, ?);");
                pstmt.setInt(1, idScenario);
                pstmt.setString(2, descrizione);
                pstmt.setString(3, uuid);
                pstmt.executeUpdate();
                pstmt.close();
                Statement stmt = con.createStatement();
                // The new id is read as the table-wide maximum, in the same transaction as the
                // insert.
                rs = stmt.executeQuery("SELECT MAX(\"IDAreaSimulazione\") " + "FROM \"tblAreaSimulazione\";");
                if (rs.next())
                {
                    idAreaSimulazione = rs.getInt(1);
                }
                rs.close();
                stmt.close();
            }
            con.commit();
            con.setAutoCommit(true);
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // 0 marks any failure, separate from both the found and the created results.
            idAreaSimulazione = 0;
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
        }
        return idAreaSimulazione;
    }

    /**
     * Legge i tipi di allungamento dal DB
     */
    protected LinkedList<DatiTipoAllungamento> leggiTipiAllungamento()
    {
        try
        {
            // Not filtered by scenario: every stretch type in the table is returned.
            LinkedList<DatiTipoAllungamento> tipiAllungamento = new LinkedList<DatiTipoAllungamento>();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM \"tblTipoAllungamento\"");
            while (rs.next())
            {
                DatiTipoAllungamento allungamento = new DatiTipoAllungamento();
                allungamento.idTipoAllungamento = rs.getInt("IDTipoAllungamento");
                allungamento.descrizione = rs.getString("Descrizione");
                // The AllungamentoPercorrenza and AllungamentoSosta columns map to the two boolean
                // flags. The insert in aggiungiTipoAllungamento writes the same columns.
                allungamento.isAllungamentoPercorrenza = rs.getBoolean("AllungamentoPercorrenza");
                allungamento.isAllungamentoSoste = rs.getBoolean("AllungamentoSosta");
                tipiAllungamento.add(allungamento);
            }
            rs.close();
            stmt.close();
            return tipiAllungamento;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // null rather than an empty list signals an SQL error, so callers must check for it.
            return null;
        }
    }

    /**
     * Aggiunge un tipo di allungamento al database se non e' gia' presente
     *
     * @param allungamento
     */
    protected int aggiungiTipoAllungamento(DatiTipoAllungamento allungamento)
    {
        // -1 means "not found yet". It is also what comes back when the insert path fails before
        // the new id is read.
        int idTipoAllungamento = -1;
        try
        {
            con.setAutoCommit(false);
            // Matched by description only, across the whole table. The boolean flags of an
            // existing row are neither compared nor updated.
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDTipoAllungamento\" FROM \"tblTipoAllungamento\" WHERE \"Descrizione\"=?;");
            pstmt.setString(1, allungamento.descrizione);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
            {
                idTipoAllungamento = rs.getInt(1);
            }
            rs.close();
            pstmt.close();
            // Unlike the zone and area methods, an existing id is returned as it is, without being
            // negated.
            if (idTipoAllungamento < 0)
            {
                pstmt = con.prepareStatement("INSERT INTO \"tblTipoAllungamento\"(\"Descrizione\", \"AllungamentoSosta\", \"AllungamentoPercorrenza\") "
                        + "VALUES (?, ?, ?);");
                pstmt.setString(1, allungamento.descrizione);
                pstmt.setBoolean(2, allungamento.isAllungamentoSoste);
                pstmt.setBoolean(3, allungamento.isAllungamentoPercorrenza);
                pstmt.executeUpdate();
                pstmt.close();
                Statement stmt = con.createStatement();
                rs = stmt.executeQuery("SELECT MAX(\"IDTipoAllungamento\") FROM \"tblTipoAllungamento\";");
                rs.next();
                idTipoAllungamento = rs.getInt(1);
                // The argument receives the new id only when a row is inserted. When the
                // description already exists, its idTipoAllungamento field is left unchanged.
                allungamento.idTipoAllungamento = idTipoAllungamento;
                rs.close();
                stmt.close();
            }
            con.commit();
            con.setAutoCommit(true);
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
        }
        return idTipoAllungamento;
    }

    /**
     * Returns the locality ids linked to one simulation file, in whatever order the database
     * yields, since no ORDER BY is given. An unknown id and an SQL error both produce an empty
     * list.
     */
    protected List<Integer> leggiLocalitaFileSimulazione(int idFileSimulazione)
    {
        List<Integer> result = new LinkedList<Integer>();
        try
        {
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDLocalita\" FROM \"tblLocalitaFileSimulazione\" WHERE (\"IDFileSimulazione\"=?);");
            pstmt.setInt(1, idFileSimulazione);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                result.add(rs.getInt(1));
            }
            rs.close();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Links each given locality to the simulation file in one batched insert. It only adds rows:
     * existing links are kept and no duplicate check is made. An empty iterable executes an empty
     * batch, and errors are logged without reaching the caller.
     */
    protected void assegnaLocalitaAFileSimulazione(int idFileSimulazione, Iterable<Integer> localitaSelezionate)
    {
        try
        {
            PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblLocalitaFileSimulazione\" (\"IDLocalita\", \"IDFileSimulazione\") VALUES (?, ?);");
            for (Integer loc : localitaSelezionate)
            {
                pstmt.setInt(1, loc);
                pstmt.setInt(2, idFileSimulazione);
                pstmt.addBatch();
            }
            // The batch runs under whatever auto-commit mode the connection is in at call time,
            // since no transaction is opened here.
            pstmt.executeBatch();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as assegnaLocalitaAFileSimulazione but for the area link table: one batched insert per
     * call, no duplicate check, and errors are only logged.
     */
    protected void assegnaLocalitaAdAreaSimulazione(int idAreaSimulazione, Iterable<Integer> localitaSelezionate)
    {
        try
        {
            PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblLocalitaAreaSimulazione\" (\"IDLocalita\", \"IDAreaSimulazione\") VALUES (?, ?);");
            for (Integer loc : localitaSelezionate)
            {
                pstmt.setInt(1, loc);
                pstmt.setInt(2, idAreaSimulazione);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Vertices come back sorted by Progressivo, the sequence number written by
     * salvaPoligonoFileSimulazione. A file without a polygon, or an SQL error, gives an empty
     * list.
     */
    protected List<Posizione> leggiPoligonoFileSimulazione(int idFileSimulazione)
    {
        List<Posizione> result = new LinkedList<Posizione>();
        try
        {
            PreparedStatement pstmt = con.prepareStatement("SELECT \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoFileSimulazione\" WHERE \"IDFileSimulazione\"=? ORDER BY \"Progressivo\";");
            pstmt.setInt(1, idFileSimulazione);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                Posizione posizione = new Posizione();
                posizione.latitudine = rs.getDouble(1);
                posizione.longitudine = rs.getDouble(2);
                result.add(posizione);
            }
            rs.close();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Salva la polylinea del file di simulazione
     *
     * @param idFileSimulazione
     * @param polyline
     */
    protected boolean salvaPoligonoFileSimulazione(int idFileSimulazione, LinkedList<Posizione> polyline)
    {
        try
        {
            // The delete and the reinsert share one transaction, so after a failure the rollback
            // restores the old polygon instead of leaving it empty.
            con.setAutoCommit(false);
            PreparedStatement pstmt = con.prepareStatement("DELETE FROM \"tblPoligonoFileSimulazione\" WHERE \"IDFileSimulazione\"=?;");
            pstmt.setInt(1, idFileSimulazione);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = con.prepareStatement("INSERT INTO \"tblPoligonoFileSimulazione\"( \"IDFileSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") "
                    + "VALUES (?, ?, ?, ?);");
            // Progressivo starts at 1 and follows the list order, so a three-point list is stored
            // as 1, 2, 3. An empty list simply removes the polygon.
            int progressivo = 1;
            for (Posizione posizione : polyline)
            {
                pstmt.setInt(1, idFileSimulazione);
                pstmt.setInt(2, progressivo++);
                pstmt.setDouble(3, posizione.latitudine);
                pstmt.setDouble(4, posizione.longitudine);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
            con.commit();
            con.setAutoCommit(true);
            // true is returned only after the commit has succeeded; every failure path returns
            // false.
            return true;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
            return false;
        }
    }

    /**
     * Reads one area's vertices in Progressivo order. Unlike mapAreeSimulazione, it works on a
     * single area id and does not check the scenario.
     */
    protected List<Posizione> leggiPoligonoAreaSimulazione(int idAreaSimulazione)
    {
        List<Posizione> result = new LinkedList<Posizione>();
        try
        {
            PreparedStatement pstmt = con.prepareStatement("SELECT \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" WHERE \"IDAreaSimulazione\"=? ORDER BY \"Progressivo\";");
            pstmt.setInt(1, idAreaSimulazione);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                Posizione posizione = new Posizione();
                posizione.latitudine = rs.getDouble(1);
                posizione.longitudine = rs.getDouble(2);
                result.add(posizione);
            }
            rs.close();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Salva la polylinea dell'area di simulazione
     *
     * @param idAreaSimulazione
     * @param polyline
     */
    protected boolean salvaPoligonoAreaSimulazione(int idAreaSimulazione, LinkedList<Posizione> polyline)
    {
        try
        {
            // One transaction covers the delete and all inserts, so readers never see the area
            // with only part of a new polygon once the commit has succeeded.
            con.setAutoCommit(false);
            PreparedStatement pstmt = con.prepareStatement("DELETE FROM \"tblPoligonoAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");
            pstmt.setInt(1, idAreaSimulazione);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = con.prepareStatement("INSERT INTO \"tblPoligonoAreaSimulazione\"( \"IDAreaSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") "
                    + "VALUES (?, ?, ?, ?);");
            // Numbering from 1 is what mapAreeSimulazione relies on when it places vertex n at
            // index n - 1.
            int progressivo = 1;
            for (Posizione posizione : polyline)
            {
                pstmt.setInt(1, idAreaSimulazione);
                pstmt.setInt(2, progressivo++);
                pstmt.setDouble(3, posizione.latitudine);
                pstmt.setDouble(4, posizione.longitudine);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
            con.commit();
            con.setAutoCommit(true);
            // Both the commit and the restoration of auto-commit happen before true is returned.
            return true;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
            return false;
        }
    }

    /**
     * Legge i dati di correzione per una determinata localita' presenti nel database. Se non
     * esistono allora restituisce null
     *
     * @param idLocalita
     */
    protected DatiCorrezioneCircolatoLocalita leggiDatiCorrezioneCircolatoLocalita(int idLocalita)
    {
        // Stays null when the locality has no row. Because null is also returned on an SQL error,
        // a caller cannot tell a missing row from a failure.
        DatiCorrezioneCircolatoLocalita correzione = null;
        try
        {
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDLocalita\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\" "
                    + "FROM \"tblCorrezioniCircolatoLocalita\" " + "WHERE \"IDLocalita\"=?");
            pstmt.setInt(1, idLocalita);
            ResultSet rs = pstmt.executeQuery();
            // Only the first matching row is read; the four deltas are read as ints in the order
            // of the SELECT columns.
            if (rs.next())
            {
                correzione = new DatiCorrezioneCircolatoLocalita();
                correzione.idLocalita = rs.getInt(1);
                correzione.deltaArrivoSx = rs.getInt(2);
                correzione.deltaArrivoDx = rs.getInt(3);
                correzione.deltaPartenzaSx = rs.getInt(4);
                correzione.deltaPartenzaDx = rs.getInt(5);
            }
            rs.close();
            pstmt.close();
            return correzione;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Aggiunge i dati di correzione di una localita' al database. Se sono gia' presenti per tale
     * localita' non li inserisce e restituisce l'id della localita'. Altrimenti li inserisce e
     * restituisce -1 (anche in caso di errore)
     *
     * @param correzione
     */
    protected int aggiungiDatiCorrezioneCircolatoLocalita(DatiCorrezioneCircolatoLocalita correzione)
    {
        // Serves as the "no row yet" marker and is also the value returned after a successful
        // insert, so -1 alone does not say whether the insert happened.
        int idLocalita = -1;
        try
        {
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();
            // The lookup is keyed by the caller's locality id alone, with no scenario filter.
            ResultSet rs = stmt.executeQuery("SELECT \"IDLocalita\" " + "FROM \"tblCorrezioniCircolatoLocalita\" " + "WHERE \"IDLocalita\"=" + correzione.idLocalita + ";");
            if (rs.next())
            {
                idLocalita = rs.getInt(1);
            }
            rs.close();
            stmt.close();
            // An existing row is not updated, so the deltas passed in are dropped in that case.
            if (idLocalita < 0)
            {
                PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblCorrezioniCircolatoLocalita\"("
                        + "\"IDLocalita\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\") " + "VALUES (?, ?, ?, ?, ?);");
                // The row key is the caller's locality id; no generated id is read back.
                pstmt.setInt(1, correzione.idLocalita);
                pstmt.setInt(2, correzione.deltaArrivoSx);
                pstmt.setInt(3, correzione.deltaArrivoDx);
                pstmt.setInt(4, correzione.deltaPartenzaSx);
                pstmt.setInt(5, correzione.deltaPartenzaDx);
                pstmt.executeUpdate();
                pstmt.close();
            }
            con.commit();
            con.setAutoCommit(true);
            // Example: if a row for locality 42 exists, 42 is returned and nothing is written;
            // after a fresh insert the result is still -1.
            return idLocalita;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
        }
        return -1;
    }

    /**
     * Legge le correzioni di circolazione per i binari di una data stazione
     * @param idLocalita
     */
    protected List<DatiCorrezioneCircolatoBinario> leggiDatiCorrezioneCircolatoBinario(int idLocalita)
    {
        List<DatiCorrezioneCircolatoBinario> corrBinari = new LinkedList<DatiCorrezioneCircolatoBinario>();
        try
        {
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDBinario\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\" "
                    + "FROM \"tblCorrezioniCircolatoBinario\" JOIN \"tblBinarioStazione\" ON (\"tblCorrezioniCircolatoBinario\".\"IDBinario\" = \"tblBinarioStazione\".\"IDBinarioStazione\") "
                    + "WHERE \"IDLocalita\"=?");
            pstmt.setInt(1, idLocalita);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                DatiCorrezioneCircolatoBinario correzione = new DatiCorrezioneCircolatoBinario();
                correzione.idBinario = rs.getInt(1);
                correzione.deltaArrivoSx = rs.getInt(2);
                correzione.deltaArrivoDx = rs.getInt(3);
                correzione.deltaPartenzaSx = rs.getInt(4);
                correzione.deltaPartenzaDx = rs.getInt(5);
                corrBinari.add(correzione);
            }
            rs.close();
            pstmt.close();
            return corrBinari;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Same contract as the locality variant, keyed by track id. It returns the track id and leaves
     * the row unchanged when a correction already exists, and returns -1 after inserting a new row
     * or on any error.
     */
    protected int aggiungiDatiCorrezioneCircolatoBinario(DatiCorrezioneCircolatoBinario correzione)
    {
        int idBinario = -1;
        try
        {
            con.setAutoCommit(false);
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT \"IDBinario\" "
                    + "FROM \"tblCorrezioniCircolatoBinario\" " + "WHERE \"IDBinario\"=" + correzione.idBinario + ";");
            if (rs.next())
            {
                idBinario = rs.getInt(1);
            }
            rs.close();
            stmt.close();
            // The insert runs only when the lookup left idBinario at -1, inside the same
            // transaction as the lookup.
            if (idBinario < 0)
            {
                PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblCorrezioniCircolatoBinario\"("
                        + "\"IDBinario\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\") " + "VALUES (?, ?, ?, ?, ?);");
                pstmt.setInt(1, correzione.idBinario);
                pstmt.setInt(2, correzione.deltaArrivoSx);
                pstmt.setInt(3, correzione.deltaArrivoDx);
                pstmt.setInt(4, correzione.deltaPartenzaSx);
                pstmt.setInt(5, correzione.deltaPartenzaDx);
                pstmt.executeUpdate();
                pstmt.close();
            }
            con.commit();
            con.setAutoCommit(true);
            return idBinario;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            }
            catch (SQLException ex2)
            {
            }
        }
        return -1;
    }

    /**
     * Depot capacities are limited to the scenario by joining the depot id to tblLocalita. The map
     * is keyed by depot id only, so each depot keeps one entry: with several composition rows for
     * one depot, the row read last replaces the earlier ones. An SQL error yields null.
     */
    protected Map<Integer, DatiCapacitaDeposito> leggiCapacitaDepositi()
    {
        try
        {
            Map<Integer, DatiCapacitaDeposito> ret = new HashMap<Integer, DatiCapacitaDeposito>();
            String query = "SELECT " + "\"IDDeposito\", " + "\"IDComposizione\", " + "\"CapacitaMassima\", " + "\"NumeroTreniIniziali\" "
                    + "FROM \"tblDepositoCapacita\" JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblDepositoCapacita\".\"IDDeposito\") "
                    + "WHERE \"IDScenario\"=" + this.idScenario;
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next())
            {
                DatiCapacitaDeposito data = new DatiCapacitaDeposito();
                data.idDeposito = rs.getInt(1);
                data.idComposizione = rs.getInt(2);
                data.capacitaMassima = rs.getInt(3);
                data.numeroTreniIniziali = rs.getInt(4);
                // wasNull refers to the column read last, column 4, so an SQL NULL in
                // NumeroTreniIniziali becomes a null value instead of 0.
                if (rs.wasNull())
                {
                    data.numeroTreniIniziali = null;
                }
                ret.put(data.idDeposito, data);
            }
            rs.close();
            stmt.close();
            return ret;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Inserts one capacity row with no duplicate check and no transaction. A null
     * numeroTreniIniziali is stored as SQL NULL, the inverse of how leggiCapacitaDepositi reads
     * it.
     */
    protected void aggiungiCapacitaDepositi(DatiCapacitaDeposito cop)
    {
        try
        {
            PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblDepositoCapacita\" "
                    + "(\"IDDeposito\", \"IDComposizione\", \"CapacitaMassima\", \"NumeroTreniIniziali\") VALUES (?, ?, ?, ?);");
            pstmt.setInt(1, cop.idDeposito);
            pstmt.setInt(2, cop.idComposizione);
            pstmt.setInt(3, cop.capacitaMassima);
            if (cop.numeroTreniIniziali == null)
            {
                pstmt.setNull(4, Types.INTEGER);
            }
            else
            {
                pstmt.setInt(4, cop.numeroTreniIniziali);
            }
            pstmt.executeUpdate();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shunting models are tied to the scenario by joining the departure locality to tblLocalita.
     * They are collected in a HashSet, so whether equal-looking rows merge depends on the equals
     * and hashCode of DatiModelloManovra. An SQL error yields null.
     */
    protected Set<DatiModelloManovra> leggiModelliManovra()
    {
        try
        {
            Set<DatiModelloManovra> ret = new HashSet<DatiModelloManovra>();
            String query = "SELECT " + "\"IDLocalitaPartenza\", " + "\"IDLocalitaArrivo\", " + "\"TempoMinimo\", " + "\"TempoMassimo\", " + "\"Costo\", "
                    + "\"IDFamigliaModello\" " + "FROM \"tblModelloManovra\" JOIN \"tblLocalita\" ON (\"tblModelloManovra\".\"IDLocalitaPartenza\"=\"tblLocalita\".\"IDLocalita\") "
                    + "WHERE \"IDScenario\"=" + this.idScenario;
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next())
            {
                DatiModelloManovra data = new DatiModelloManovra();
                data.idLocalitaPartenza = rs.getInt(1);
                data.idLocalitaArrivo = rs.getInt(2);
                data.tempoMinimo = rs.getInt(3);
                data.tempoMassimo = rs.getInt(4);
                // Each wasNull check must directly follow its own getInt, because it reports only
                // the column read last. TempoMinimo has no such check, so a NULL there reads as 0.
                if (rs.wasNull())
                {
                    data.tempoMassimo = null;
                }
                data.costo = rs.getInt(5);
                if (rs.wasNull())
                {
                    data.costo = null;
                }
                data.idFamigliaModello = rs.getInt(6);
                if (rs.wasNull())
                {
                    data.idFamigliaModello = null;
                }
                ret.add(data);
            }
            rs.close();
            stmt.close();
            return ret;
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Writes one shunting model with no duplicate check and no transaction. Each of the three
     * nullable fields maps null to an INTEGER SQL NULL, matching how leggiModelliManovra reads
     * them back.
     */
    protected void aggiungiModelloManovra(DatiModelloManovra cop)
    {
        try
        {
            PreparedStatement pstmt = con.prepareStatement("INSERT INTO \"tblModelloManovra\" "
                    + "(\"IDLocalitaPartenza\", \"IDLocalitaArrivo\", \"TempoMinimo\", \"TempoMassimo\", \"Costo\", \"IDFamigliaModello\") "
                    + "VALUES (?, ?, ?, ?, ?, ?);");
            pstmt.setInt(1, cop.idLocalitaPartenza);
            pstmt.setInt(2, cop.idLocalitaArrivo);
            pstmt.setInt(3, cop.tempoMinimo);
            if (cop.tempoMassimo == null)
            {
                pstmt.setNull(4, Types.INTEGER);
            }
            else
            {
                pstmt.setInt(4, cop.tempoMassimo);
            }
            if (cop.costo == null)
            {
                pstmt.setNull(5, Types.INTEGER);
            }
            else
            {
                pstmt.setInt(5, cop.costo);
            }
            if (cop.idFamigliaModello == null)
            {
                pstmt.setNull(6, Types.INTEGER);
            }
            else
            {
                pstmt.setInt(6, cop.idFamigliaModello);
            }
            pstmt.executeUpdate();
            pstmt.close();
        }
        catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads every load type across all scenarios. The Tipo column goes through setIDGrandezza
     * rather than a plain field, and aggiungiTipoCarico writes getIDGrandezza back into the same
     * column. An SQL error yields null.
     */
    protected List<DatiTipiDiCarico> leggiTipiDiCarico()
    {
        try
        {
            List<DatiTipiDiCarico> tipiDiCarico = new LinkedList<DatiTipiDiCarico>();
            
            PreparedStatement pstmt = con.prepareStatement("SELECT * FROM \"tblTipoCarico\";");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next())
            {
                DatiTipiDiCarico tipoCarico = new DatiTipiDiCarico();
                tipoCarico.idTipoDiCarico = rs.getInt("IDTipoCarico");
                tipoCarico.descrizione = rs.getString("Descrizione");
                tipoCarico.unitaDiMisura = rs.getString("UnitaDiMisura");
                tipoCarico.setIDGrandezza(rs.getInt("Tipo"));
                tipiDiCarico.add(tipoCarico);
            }
            rs.close();
            pstmt.close();
            return tipiDiCarico;
        } catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Returns the id of the load type with the same description, whether found or newly created,
     * and also stores it in the argument's idTipoDiCarico; returns -1 on error.
     */
    protected int aggiungiTipoCarico(DatiTipiDiCarico tipoCarico)
    {
        try
        {
            con.setAutoCommit(false);
            PreparedStatement pstmt = con.prepareStatement("SELECT \"IDTipoCarico\" FROM \"tblTipoCarico\" WHERE \"Descrizione\"=?;");
            pstmt.setString(1, tipoCarico.descrizione);
            ResultSet rs = pstmt.executeQuery();
            // Early-return path: it closes its resources, commits and restores auto-commit itself,
            // because the shared cleanup at the end of the try is skipped.
            if (rs.next())
            {
                tipoCarico.idTipoDiCarico = rs.getInt(1);
                rs.close();
                pstmt.close();
                con.commit();
                con.setAutoCommit(true);
                return tipoCarico.idTipoDiCarico;
            }
            rs.close();
            pstmt.close();
            // Only the description, the unit and the getIDGrandezza value are written; the id
            // comes from the MAX query below.
            pstmt = con.prepareStatement("INSERT INTO \"tblTipoCarico\"(\"Descrizione\", \"UnitaDiMisura\", \"Tipo\") VALUES (?, ?, ?);");
            pstmt.setString(1, tipoCarico.descrizione);
            pstmt.setString(2, tipoCarico.unitaDiMisura);
            pstmt.setInt(3, tipoCarico.getIDGrandezza());
            pstmt.executeUpdate();
            pstmt.close();
            Statement stmt = con.createStatement();
            // The new id is taken as the table-wide maximum inside the same transaction, then
            // copied into the argument before the commit.
            rs = stmt.executeQuery("SELECT MAX(\"IDTipoCarico\") FROM \"tblTipoCarico\"");
            rs.next();
            tipoCarico.idTipoDiCarico = rs.getInt(1);
            rs.close();
            stmt.close();
            con.commit();
            con.setAutoCommit(true);
        } catch (SQLException ex)
        {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try
            {
                con.rollback();
                con.setAutoCommit(true);
            } catch (SQLException ex2)
            {
            }
            // -1 marks the failure; the rollback above undoes any insert that was made in this
            // call.
            return -1;
        }
        return tipoCarico.idTipoDiCarico;
    }
    
}
