package com.cymelia.database;

import com.cymelia.database.model.catalog.CodeTypeCatalog;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import org.apache.commons.lang3.ArrayUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.cymelia.core.operators.CacheEntry;
import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.ConflictChecker;
import com.cymelia.core.operators.GestoriCollection;
import com.cymelia.core.operators.StationLoadFactorStore;
import com.cymelia.core.operators.SwitchHandler;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.DatiTipoDiLocalita.TipoDiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import java.awt.Color;
import java.util.Set;
import com.cymelia.core.operators.CategoriaTrenoCollection;
import com.cymelia.core.operators.CompositionPartManager;
import com.cymelia.core.operators.RangoManager;
import com.cymelia.core.operators.TractionSystemStore;
import com.cymelia.strutture.DatiParteComposizione;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.DatiSistemaTrazione;
import com.cymelia.strutture.IDatiParteComposizione.VehicleCategory;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.PlatformHandler;
import com.cymelia.strutture.DatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.util.List;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoDiArco;
import java.sql.Timestamp;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import java.util.Collections;
import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import java.awt.BasicStroke;
import java.util.Collection;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiRotabile;
import java.util.Arrays;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiRotabiliTreno;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRotabile;
import java.util.ArrayList;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.core.operators.CompositionRepository;
import com.cymelia.strutture.IDatiFamigliaTreni;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import java.sql.Array;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.TipoPassaggio;
import java.util.Iterator;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza.Stato;
import java.util.Map.Entry;
import com.cymelia.fondamentali.SegmentKey;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.IntervalloTemporale;
import com.cymelia.cache.LineaRepository;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.fondamentali.PassageTimesTable;
/**
 * Each instance works on one scenario through one connection. The single-permit semaphore records
 * whether this object holds an open transaction: a permit still available means no transaction is
 * held, so methods that need one check availablePermits() before doing anything.
 */
public class ScenarioStore {
    private static final long MAX_SEQUENCE_VALUE = 2147483646L;
    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private OrarioListener changeNotifier;
    private IdGenerator idSource;
    private boolean externalTransaction;
    private int currentVersionId;
    private long lastEditMark;
    private long lastEditingTime;
    private Statement statement;
    private Semaphore transactionLock = new Semaphore(1);
    public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
    public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];
    private final LinkedList<Integer> pendingIds = new LinkedList<>();
    private final LinkedList<Integer> reservedIds = new LinkedList<>();
    private final LinkedList<Integer> freedIds = new LinkedList<>();
    private final LinkedList<Integer> recycledIds = new LinkedList<>();
    private final LinkedList<Integer> queuedIds = new LinkedList<>();
    private final LinkedList<Integer> cachedIds = new LinkedList<>();
    private final LinkedList<Integer> spareIds = new LinkedList<>();
    private final LinkedList<Integer> bufferedIds = new LinkedList<>();
    private final LinkedList<Integer> heldIds = new LinkedList<>();
    
    /**
     * If createStatement fails, the error is only logged, so statement stays null and later calls
     * that use it will fail. The version id starts at 0 and the edit mark at -1.
     */
    protected ScenarioStore(Connection connection, int scenarioId, boolean historyEnabled, OrarioListener changeNotifier, IdGenerator idSource) {
        this.connection = connection;
        this.scenarioId = scenarioId;
        this.historyEnabled = historyEnabled;
        this.changeNotifier = changeNotifier;
        this.idSource = idSource;
        try {
            statement = connection.createStatement();
            currentVersionId = 0;
            lastEditMark = -1;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Null stays null and an empty input returns the shared empty array. Each element maps to the
     * Boolean constants instead of a new object.
     */
    private Boolean[] toBoxed(boolean[] values) {
        if (values == null) return null;
        if (values.length == 0) return EMPTY_BOOLEAN_OBJECTS;
        Boolean[] boxed = new Boolean[values.length];
        for (int i = 0; i < values.length; i++) boxed[i] = values[i] ? Boolean.TRUE : Boolean.FALSE;
        return boxed;
    }
    
    /**
     * Unboxing each element throws NullPointerException if any element is null. An empty input
     * returns the shared EMPTY_BOOLEANS instance, so callers must not rely on getting a fresh
     * array.
     */
    public static boolean[] toPrimitive(Boolean[] values) {
        if (values == null) return null;
        if (values.length == 0) return EMPTY_BOOLEANS;
        boolean[] primitives = new boolean[values.length];
        for (int i = 0; i < values.length; i++) primitives[i] = values[i];
        return primitives;
    }
    
    protected int getCurrentVersionId() {
        return currentVersionId;
    }
    
    /**
     * Must be called inside a transaction opened by one of the lock methods. Otherwise it throws
     * before querying. It returns the versions of this scenario newer than v, mapped to their
     * user.
     */
    protected HashMap<Integer, String> loadVersionsAfter(int v) throws SQLException {
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        ResultSet rs = statement.executeQuery("SELECT \"IDVersioneOrario\", \"Utente\" FROM \"tblVersioniOrario\" WHERE (\"IDScenario\"=" + scenarioId + " AND \"IDVersioneOrario\">" + v + ")");
        while (rs.next()) map.put(rs.getInt(1), rs.getString(2));
        rs.close();
        return map;
    }
    
    /**
     * Takes the permit and keeps it on success, so the caller must end with commit or rollback. On
     * failure it releases the permit and returns -3.
     */
    public long lockAndReadEditingTime() {
        transactionLock.acquireUninterruptibly();
        externalTransaction = false;
        try {
            // When autocommit is already off, the statements join the caller's transaction.
            // externalTransaction then stops the error path from rolling back work this object
            // does not own.
            if (connection.getAutoCommit()) {
                externalTransaction = false;
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                // The exclusive table lock serialises readers of the common editing timestamp
                // across clients until commit or rollback.
                statement.executeUpdate(
                        "LOCK TABLE \"tblVersioni\" IN ACCESS EXCLUSIVE MODE;");
            } else externalTransaction = true;
            long v;
            ResultSet rs = statement.executeQuery("SELECT \"UltimoEditingDatiComuni\" FROM \"tblVersioni\" WHERE \"IDProgramma\"=9");
            if (!rs.next()) {
                rs.close();
                throw new SQLException();
            }
            // This is kept as lastEditingTime so checkEditingChanged and differsFromEditingTime
            // can later tell whether another client has edited since.
            v = rs.getTimestamp(1).getTime();
            rs.close();
            return lastEditingTime = v;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            if (!externalTransaction) {
                try {
                    connection.rollback();
                    connection.setAutoCommit(true);
                } catch (SQLException ex1) {
                    // Ignoro
                }
            }
            transactionLock.release();
            return -3;
        }
    }
    
    /**
     * Same locking contract as lockAndReadEditingTime: the permit stays held on success and is
     * released on -3. If MAX finds no rows it yields SQL NULL, which getInt reads as 0.
     */
    public int lockAndReadLastVersionId() {
        transactionLock.acquireUninterruptibly();
        externalTransaction = false;
        try {
            if (connection.getAutoCommit()) {
                externalTransaction = false;
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                statement.executeUpdate(
                        "LOCK TABLE \"tblVersioniOrario\" IN ACCESS EXCLUSIVE MODE;");
            } else externalTransaction = true;
            ResultSet rs = statement.executeQuery("SELECT MAX(\"IDVersioneOrario\") FROM \"tblVersioniOrario\" WHERE \"IDScenario\"=" + scenarioId);
            int v = 0;
            if (rs.next()) {
                v = rs.getInt(1);
            }
            rs.close();
            // This becomes the baseline that createVersion compares against to detect versions
            // added by other clients.
            return currentVersionId = v;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            if (!externalTransaction) {
                try {
                    connection.rollback();
                    connection.setAutoCommit(true);
                } catch (SQLException ex1) {
                    // Ignoro
                }
            }
            transactionLock.release();
            return -3;
        }
    }
    
    /**
     * Returns 0 with the transaction and permit still held when nobody else has edited, so the
     * caller goes on inside it. Returns -1 after rolling back and releasing when the timestamp
     * moved, and -3 on error.
     */
    public int checkEditingChanged() {
        transactionLock.acquireUninterruptibly();
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                statement.executeUpdate(
                        "LOCK TABLE \"tblVersioni\" IN ACCESS EXCLUSIVE MODE;");
            }
            long v;
            ResultSet rs = statement.executeQuery("SELECT \"UltimoEditingDatiComuni\" FROM \"tblVersioni\" WHERE \"IDProgramma\"=9");
            if (!rs.next()) {
                rs.close();
                throw new SQLException();
            }
            v = rs.getTimestamp(1).getTime();
            rs.close();
            if (v == lastEditingTime) return 0;
            connection.rollback();
            connection.setAutoCommit(true);
            transactionLock.release();
            return -1;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ex1) {
                // Ignoro
            }
            transactionLock.release();
            return -3;
        }
    }
    
    /**
     * Optimistic check: a new version is inserted only when the latest stored version still equals
     * currentVersionId. progressivo is -1 when another client got there first, -2 if the read-back
     * found no row, -3 on error, otherwise the new version id. On success the permit stays held
     * until a commit or rollback call.
     */
    public RegistroModifica createVersion(String utente) {
        transactionLock.acquireUninterruptibly();
        RegistroModifica output = new RegistroModifica();
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                statement.executeUpdate(
                        "LOCK TABLE \"tblVersioniOrario\" IN ACCESS EXCLUSIVE MODE;");
                // Deferring this unique constraint moves its check to commit time. Arc rows may
                // then pass through duplicate positions while being rewritten inside the
                // transaction.
                statement.executeUpdate("SET CONSTRAINTS \"tblArco_IDLinea_Progressiva_UsoArco_key\" DEFERRED;");
            }
            ResultSet rs = statement.executeQuery("SELECT MAX(\"IDVersioneOrario\") FROM \"tblVersioniOrario\" WHERE \"IDScenario\"=" + scenarioId);
            int v = currentVersionId;
            if (rs.next()) v = rs.getInt(1);
            rs.close();
            // Rolls back and releases here, because on this path the caller gets no transaction to
            // close.
            if (v != currentVersionId) {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
                output.progressivo = -1;
                return output;
            }
            PreparedStatement ps = connection.prepareStatement("INSERT INTO \"tblVersioniOrario\"(\"Utente\", \"Timestamp\", \"IDScenario\") VALUES (?, NOW(), ?);");
            ps.setString(1, utente);
            ps.setInt(2, scenarioId);
            ps.executeUpdate();
            ps.close();
            // Reading MAX right after the insert is reliable because the exclusive lock keeps
            // other writers out. NOW() gives the same transaction timestamp used for the inserted
            // row.
            rs = statement.executeQuery("SELECT MAX(\"IDVersioneOrario\"), NOW() FROM \"tblVersioniOrario\" WHERE \"IDScenario\"=" + scenarioId);
            output.progressivo = -2;
            if (rs.next()) {
                output.progressivo = rs.getInt(1);
                output.dataModifica = new Date(rs.getTimestamp(2).getTime());
                output.testo = utente;
            }
            rs.close();
            return output;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ex1) {
                // Ignoro
            }
            transactionLock.release();
            output.progressivo = -3;
            return output;
        }
    }
    
    /**
     * Opens the write transaction without any version check. On failure the permit is released and
     * nothing is returned, so the caller cannot tell that no transaction is open.
     */
    public void beginWriteLock() {
        transactionLock.acquireUninterruptibly();
        try {
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                statement.executeUpdate(
                        "LOCK TABLE \"tblVersioniOrario\" IN ACCESS EXCLUSIVE MODE;");
                statement.executeUpdate("SET CONSTRAINTS \"tblArco_IDLinea_Progressiva_UsoArco_key\" DEFERRED;");
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ex1) {
                // Ignoro
            }
            transactionLock.release();
        }
    }
    
    /**
     * Returns false on success and true on failure. Calling it with no open transaction also
     * returns true and does nothing.
     */
    public boolean commit() {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.commit();
            connection.setAutoCommit(true);
            transactionLock.release();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return true;
        }
        return false;
    }
    
    /**
     * The new version id is adopted only after a successful commit, so a failed commit leaves
     * currentVersionId at the old baseline.
     */
    public boolean commitAndSetVersion(int newVersionId) {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.commit();
            connection.setAutoCommit(true);
            transactionLock.release();
            currentVersionId = newVersionId;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return true;
        }
        return false;
    }
    
    /**
     * Stamps the common editing time, commits and releases in one step. It returns the stored
     * timestamp, or -1 when no transaction is held or the update fails.
     */
    public long touchEditingTime() {
        if (transactionLock.availablePermits() > 0) return -1;
        try {
            statement.executeUpdate("UPDATE \"tblVersioni\" SET \"UltimoEditingDatiComuni\"=NOW() WHERE \"IDProgramma\"=9");
            ResultSet rs = statement.executeQuery("SELECT \"UltimoEditingDatiComuni\" FROM \"tblVersioni\" WHERE \"IDProgramma\"=9");
            if (!rs.next()) throw new SQLException();
            lastEditingTime = rs.getTimestamp(1).getTime();
            rs.close();
            connection.commit();
            connection.setAutoCommit(true);
            transactionLock.release();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return -1;
        }
        return lastEditingTime;
    }
    
    public boolean commitAndAdoptVersion(int newVersionId) {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.commit();
            connection.setAutoCommit(true);
            transactionLock.release();
            currentVersionId = newVersionId;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return true;
        }
        return false;
    }
    
    public boolean commitQuietly() {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.commit();
            connection.setAutoCommit(true);
            transactionLock.release();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return true;
        }
        return false;
    }
    
    /**
     * Here the permit is released even if the second rollback attempt throws, unlike the commit
     * variants.
     */
    public boolean rollback() {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.rollback();
            connection.setAutoCommit(true);
            transactionLock.release();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ex1) {
                // Ignoro
            }
            transactionLock.release();
            return true;
        }
        return false;
    }
    
    public boolean rollbackQuietly() {
        if (transactionLock.availablePermits() > 0) return true;
        try {
            connection.rollback();
            connection.setAutoCommit(true);
            transactionLock.release();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            try {
                connection.rollback();
                connection.setAutoCommit(true);
                transactionLock.release();
            } catch (SQLException ex1) {
                // Ignoro
            }
            return true;
        }
        return false;
    }
    
    /**
     * Runs on whatever transaction state the connection has, without checking the permit.
     */
    public void deleteVersionHistory() throws SQLException {
        HashSet<Integer> versions = new HashSet<Integer>();
        ResultSet rs = statement.executeQuery("SELECT \"IDVersioneOrario\" FROM \"tblVersioniOrario\" WHERE \"IDScenario\"=" + scenarioId + ";");
        while (rs.next()) versions.add(rs.getInt(1));
        rs.close();
        // Skipping an empty set avoids an empty array literal. HashSet.toString gives the
        // PostgreSQL form, for example versions {3, 7} become ARRAY[3, 7].
        if (!versions.isEmpty()) {
            String vc = "ARRAY" + versions.toString();
            statement.executeUpdate("DELETE FROM \"tblCambioNumero_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblCollezioni_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblComposizioneTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblCorrispondenze_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaTreni_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblFestivitaNazionali_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblManovra_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPercorsoArco_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPeriodicitaCodici_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPeriodicitaServizio_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPeriodicitaSpeciale_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblTDSMinimo_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblTrenoSingolo_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
            statement.executeUpdate("DELETE FROM \"tblTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY(" + vc + ");");
        }
    }
    
    protected boolean differsFromEditingTime(long v) {
        return lastEditingTime != v;
    }
    
    protected boolean differsFromLastEditMark(long v) {
        return lastEditMark != v;
    }
    
    /**
     * Replaces the shared statement with a new one, so any result set still open on the previous
     * statement is no longer reachable through this object. Every loaded code type is marked as
     * not new.
     */
    public CodeTypeCatalog loadCodeTypes(Map<Integer, DatiLocalita> localitaCache, Map<Integer, DatiArco> arcoCache) throws SQLException {
        HashSet<DatiTipoCodice> dtc = new HashSet<DatiTipoCodice>();
        statement = connection.createStatement();
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblTipoCodice\" ORDER BY \"IDTipoCodice\";");
        while (rs.next()) {
            // A NULL register stays null rather than being turned into some default value.
            String s = rs.getString("Register");
            if (rs.wasNull()) s = null;
            dtc.add(new DatiTipoCodice(rs.getInt("IDTipoCodice"), rs.getString("Descrizione"), rs.getBoolean("Obbligatorio"), false, s));
        }
        rs.close();
        return new CodeTypeCatalog(dtc, changeNotifier, idSource, localitaCache, arcoCache);
    }
    
    /**
     * A value taken from a sequence is not returned on rollback, so unused ids leave gaps.
     */
    public int nextCodeTypeId() throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblTipoCodice_IDTipoCodice_seq\"')");
        // La query non restituisce un null
        rs.next();
        int i = rs.getInt(1);
        rs.close();
        return i;
    }
    
    /**
     * A code type whose descrizioneCodice is null is skipped silently. After the insert it is
     * marked as not new, so later saves go through updateCodeType.
     */
    public void insertCodeType(DatiTipoCodice dtc) throws SQLException {
        if (dtc.descrizioneCodice == null) return;
        PreparedStatement ps = connection.prepareStatement("INSERT INTO \"tblTipoCodice\"(\"IDTipoCodice\", \"Descrizione\", \"Obbligatorio\", \"Register\") VALUES (?, ?, ?, ?);");
        ps.setInt(1, dtc.getID());
        ps.setString(2, dtc.getDescrizione());
        ps.setBoolean(3, dtc.isObbligatorio());
        // An explicit setNull with a VARCHAR type is used so the NULL is bound with a column type.
        if (dtc.getRegister() == null) ps.setNull(4, Types.VARCHAR);
        else ps.setString(4, dtc.getRegister());
        ps.executeUpdate();
        ps.close();
        dtc.setNonNuovo();
    }
    
    /**
     * Updates by id only. If no row has that id, nothing changes and no error is raised.
     */
    public void updateCodeType(DatiTipoCodice dtc) throws SQLException {
        PreparedStatement ps = connection.prepareStatement("UPDATE \"tblTipoCodice\" SET \"Descrizione\"=?, \"Obbligatorio\"=?, \"Register\"=? WHERE \"IDTipoCodice\"=?;");
        ps.setString(1, dtc.getDescrizione());
        ps.setBoolean(2, dtc.isObbligatorio());
        if (dtc.getRegister() == null) ps.setNull(3, Types.VARCHAR);
        else ps.setString(3, dtc.getRegister());
        ps.setInt(4, dtc.getID());
        ps.executeUpdate();
        ps.close();
    }

    private boolean transactionActive;

    private static final long MC = 2147483646L ;
    private final LinkedList<Integer> getComposizioneID = new LinkedList<Integer>() ;
	private final LinkedList<Integer> CancellaIDConta = new LinkedList<Integer>();
	private final LinkedList<Integer> getIDConta = new LinkedList<Integer>();

    

    /**
     * Removes a code type from the scenario. Every association table is cleared before
     * tblTipoCodice itself, so no association row points at the code once it is gone.
     */
    public void deleteTipoCodice(int idTipoCodice) throws SQLException {
        // Rimuove le associazioni
        statement.executeUpdate("DELETE FROM \"tblArcoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblBinarioStazioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblCategoriaTrenoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblParteComposizioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblComposizioneCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblGestoreCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblLineaCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblLocalitaCodice\" " + 
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblRangoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblSistemaTrazioneCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblTipoArcoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );
        statement.executeUpdate("DELETE FROM \"tblTipoLocalitaCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );

        // Rimuove il codice
        statement.executeUpdate("DELETE FROM \"tblTipoCodice\" " +
         "WHERE \"IDTipoCodice\"="+idTipoCodice );

        // Controlla l'esistenza di elementi privi di descrizione
        LinkedList<String> queries = new LinkedList<String>();
        queries.add("SELECT * FROM \"tblBinarioStazione\" WHERE \"IDBinarioStazione\" NOT IN "
                    + "(SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazioneCodice\")");
        queries.add("SELECT * FROM \"tblCategoriaTreno\" WHERE \"IDCategoriaTreno\" NOT IN "
                    + "(SELECT \"IDCategoriaTreno\" FROM \"tblCategoriaTrenoCodice\")");
        queries.add("SELECT * FROM \"tblParteComposizione\" WHERE \"IDParteComposizione\" NOT IN "
                    + "(SELECT \"IDParteComposizione\" FROM \"tblParteComposizioneCodice\")");
        queries.add("SELECT * FROM \"tblComposizione\" WHERE \"IDComposizione\" NOT IN "
                    + "(SELECT \"IDComposizione\" FROM \"tblComposizioneCodice\")");
        queries.add("SELECT * FROM \"tblGestore\" WHERE \"IDGestore\" NOT IN "
                    + "(SELECT \"IDGestore\" FROM \"tblGestoreCodice\")");
         queries.add("SELECT * FROM \"tblLinea\" WHERE \"IDLinea\" NOT IN "
                    + "(SELECT \"IDLinea\" FROM \"tblLineaCodice\")");
        queries.add("SELECT * FROM \"tblLocalita\" WHERE \"IDLocalita\" NOT IN "
                    + "(SELECT \"IDLocalita\" FROM \"tblLocalitaCodice\")");
        queries.add("SELECT * FROM \"tblRango\" WHERE \"IDRango\" NOT IN "
                    + "(SELECT \"IDRango\" FROM \"tblRangoCodice\")");
        queries.add("SELECT * FROM \"tblSistemaTrazione\" WHERE \"IDSistemaTrazione\" NOT IN "
                    + "(SELECT \"IDSistemaTrazione\" FROM \"tblSistemaTrazioneCodice\")");
         queries.add("SELECT * FROM \"tblTipoArco\" WHERE \"IDTipoArco\" NOT IN "
                    + "(SELECT \"IDTipoArco\" FROM \"tblTipoArcoCodice\")");
        queries.add("SELECT * FROM \"tblTipoLocalita\" WHERE \"IDTipoLocalita\" NOT IN "
                    + "(SELECT \"IDTipoLocalita\" FROM \"tblTipoLocalitaCodice\")");
        // Stops at the first table with such an element. Every delete above has already run on
        // this connection, so it stays applied unless the caller rolls back.
        for (String s : queries) {
            ResultSet rs = statement.executeQuery(s);
            if (rs.next()) {
                rs.close();
                // A row means some element has lost its last description. Elements without
                // descriptions are dropped on the next load, so this is reported as an error.
                throw new SQLException("Rimangono elementi senza descrizione");
            }
            rs.close();
        }
    }

    //
    // ----- METODI PER LA GESTIONE TIPI LOCALITA' -----
    //

    // METODI DI LETTURA

    /**
     * Carica tutti i tipi di localita'
     */
    public ConflictChecker loadTipiLocalita(CodeTypeRegistry codeTypes,
            InterfacciaOrario parentTimetable) throws SQLException {
        // Carica le mappe dei codici per ogni tipo di localita'
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // Carica i codici
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblTipoLocalitaCodice\" "
                + "ORDER BY \"IDTipoLocalita\";");
        // Groups the rows by type id. If the same code type appears twice for one type, the later
        // description replaces the earlier one.
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoLocalita"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idTipo);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idTipo,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("Descrizione"));
        }
        rs.close();
        // Carica i tipi
        Set<DatiTipoDiLocalita> setTipi = new HashSet<DatiTipoDiLocalita>();
        // This second pass needs the complete code maps built above, which is why the code table
        // is read first.
        rs = statement.executeQuery("SELECT * FROM \"tblTipoLocalita\" ORDER BY \"IDTipoLocalita\"");
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoLocalita");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idTipo);
            // Types with no description row are skipped here and never reach the ConflictChecker.
            if (map!=null) {
                // The stored "Tipo" text must match a TipoDiLocalita constant name exactly.
                // Otherwise valueOf throws IllegalArgumentException.
                setTipi.add(new DatiTipoDiLocalita (
                    idTipo,rs.getString("Carattere"),
                    TipoDiLocalita.valueOf(rs.getString("Tipo")),
                    map, parentTimetable, changeNotifier, false));
            }
        }
        rs.close();
        return new ConflictChecker(setTipi, codeTypes, 
                   changeNotifier,parentTimetable,idSource);
    }

    /**
     * Every call advances the sequence. In PostgreSQL the value is used up even if no row is ever
     * inserted with it.
     */
    public int nextIdTipoLocalita() throws SQLException {
        ResultSet rset = statement.executeQuery(
                "SELECT nextval('public.\"tblTipoLocalita_IDTipoLocalita_seq\"')");
        rset.next();
        int ans = rset.getInt(1);
        rset.close();
        return ans;
    }

    public void insertTipoLocalita(DatiTipoDiLocalita d) throws SQLException {
        // A type with an empty map would be skipped on load anyway. Returning here also skips
        // setNonNuovo, so the element is still marked as new.
        if (d.getMappaDescrizioni().isEmpty()) {
            // Non inserire elementi privi dei dati essenziali
            return;
        }
        // Tabella tipo di localita'
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblTipoLocalita\""
                + " (\"IDTipoLocalita\", \"Carattere\",\"Tipo\") VALUES (?, ?, ?);");
        // The type row is written before its description rows, which carry the same id.
        pstmt.setInt(1, d.idTipo);
        pstmt.setString(2, d.getCarattere());
        pstmt.setString(3, d.getTipo().toString());
        pstmt.executeUpdate();
        pstmt.close();
        // Tabella delle associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("INSERT INTO \"tblTipoLocalitaCodice\" "
                    + "(\"IDTipoLocalita\", \"IDTipoCodice\", \"Descrizione\") "
                    + "VALUES (?, ?, ?);");
        // The id parameter is set once and stays bound while the loop changes only the code and
        // the text.
        s.setInt(1, d.idTipo);
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
        // Marked as not new only after every row has been inserted. If an exception is thrown
        // earlier, the flag stays unchanged.
        d.setNonNuovo();
    }

    /**
     * The descriptions are replaced as a whole. A code removed from the map loses its row, and an
     * empty map leaves the type with no descriptions, so the next load skips it.
     */
    public void updateTipoLocalita(DatiTipoDiLocalita d) throws SQLException {
        // Tabella tipo di localita'
        PreparedStatement s = connection.prepareStatement("UPDATE \"tblTipoLocalita\" "
                + "SET \"Carattere\"=?, \"Tipo\"=? WHERE \"IDTipoLocalita\"=?;");
        s.setString(1, d.getCarattere());
        s.setString(2, d.getTipo().toString());
        s.setInt(3, d.getID());
        s.executeUpdate();
        s.close();
        // Tabella delle associazioni con le descrizioni
        // Primo passaggio: cancella soltanto le vecchie associazioni
        s = connection.prepareStatement("DELETE FROM \"tblTipoLocalitaCodice\" WHERE \"IDTipoLocalita\"=?");
        s.setInt(1, d.getID());
        s.executeUpdate();
        s.close();
        // Secondo passaggio: inserisce le nuove associazioni
        s = connection.prepareStatement("INSERT INTO \"tblTipoLocalitaCodice\"("
                + "\"IDTipoLocalita\", \"IDTipoCodice\", \"Descrizione\") "
                + "VALUES (?, ?, ?);");
        s.setInt(1, d.getID());
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
    }

    /**
     * Description rows go first, then the type row they belong to.
     */
    public void deleteTipoLocalita(int id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblTipoLocalitaCodice\" WHERE (\"IDTipoLocalita\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il tipo di localita'
        s = connection.prepareStatement("DELETE FROM \"tblTipoLocalita\" WHERE (\"IDTipoLocalita\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA STATION LOAD FACTOR -----
    //

    /**
     * Carica tutti gli Station Load Factor
     */
    public StationLoadFactorStore loadStationLoadFactors(InterfacciaOrario tb) throws SQLException {
        // Each row becomes one element. Column 1 is the id and column 2 the description, in the
        // order of the SELECT below.
        Set<DatiStationLoadFactor> s = new HashSet<DatiStationLoadFactor>();
        // Carica i Station Load Factor
        ResultSet rs = statement.executeQuery("SELECT "
                + "\"IDStationLoadFactor\", "
                + "\"Descrizione\" "
                + "FROM \"tblStationLoadFactor\" "
                + "ORDER BY \"IDStationLoadFactor\";");
        while (rs.next()) {
            s.add(DatiStationLoadFactor.creaDaLetturaDb(rs.getInt(1),rs.getString(2)));
        }
        rs.close();
        return new StationLoadFactorStore(s,changeNotifier,idSource);
    }

    int nextIdStationLoadFactor() throws SQLException {
        // Each call takes a fresh value from the sequence, whether or not it is later used.
        return nextSequenceValue("tblStationLoadFactor_IDStationLoadFactor_seq");
    }

    public void insertStationLoadFactor(DatiStationLoadFactor d) throws SQLException {
        // A null element, a null description or an empty description is ignored without inserting
        // anything. setSalvato is then not called, so the element keeps its unsaved state.
        if (d==null) { return; }
        if (d.getDescrizione()==null) { return; }
        if (d.getDescrizione().isEmpty()) { return; }
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblStationLoadFactor\""
                + " (\"IDStationLoadFactor\", \"Descrizione\") VALUES (?, ?);");
        pstmt.setInt(1, d.getID());
        pstmt.setString(2, d.getDescrizione());
        pstmt.executeUpdate();
        pstmt.close();
        d.setSalvato();
    }

    /**
     * Only the description changes. The id is the key and is never updated.
     */
    public void updateStationLoadFactor(DatiStationLoadFactor d) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("UPDATE \"tblStationLoadFactor\" "
            + "SET \"Descrizione\"=? WHERE \"IDStationLoadFactor\"=?;");
        pstmt.setString(1,d.getDescrizione());
        pstmt.setInt(2,d.getID());
        pstmt.executeUpdate();
        pstmt.close();
    }

    public void deleteStationLoadFactor(int id) throws SQLException {
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblStationLoadFactor\" WHERE (\"IDStationLoadFactor\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA GESTIONE DEI TIPI ARCO -----
    //

    public SwitchHandler loadTipiArco(CodeTypeRegistry codeTypes, InterfacciaOrario parentTimetable) throws SQLException {
        // Carica le mappe dei codici per ogni tipo di arco
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // Carica i codici
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblTipoArcoCodice\" "
                + "ORDER BY \"IDTipoArco\";");
        // Same grouping as for location types: one description map per arc type id, and a later
        // duplicate code replaces the earlier text.
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoArco"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idTipo);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idTipo,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("Descrizione"));
        }
        rs.close();
        // Carica i tipi
        Set<DatiTipoDiArco> setTipi = new HashSet<DatiTipoDiArco>();
        rs = statement.executeQuery("SELECT * FROM \"tblTipoArco\" ORDER BY \"IDTipoArco\"");
        while (rs.next()) {
            int idTipo = rs.getInt("IDTipoArco");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idTipo);
            // Arc types without any description row are not loaded.
            if (map!=null) {
                setTipi.add(new DatiTipoDiArco(idTipo,rs.getString("ColoreRGB"),
                    rs.getString("Tipo"),
                    map, changeNotifier,false));
            }
        }
        rs.close();
        return new SwitchHandler(setTipi, codeTypes, changeNotifier, parentTimetable, idSource);
    }

    public int nextIdTipoArco() throws SQLException {
        // Arc type ids come from the tblTipoRamo_IDTipoRamo_seq sequence, read the same way as the
        // other id sequences.
        ResultSet rs2 = statement.executeQuery("SELECT nextval('public.\"tblTipoRamo_IDTipoRamo_seq\"')");
        rs2.next();
        int ans = rs2.getInt(1);
        rs2.close();
        return ans;
    }

    /**
     * There is no empty-map check here, unlike insertTipoLocalita. A type with no descriptions is
     * still written, but loadTipiArco will skip it.
     */
    public void insertTipoArco(DatiTipoDiArco d) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblTipoArco\""
                + " (\"IDTipoArco\", \"ColoreRGB\", \"Tipo\") VALUES (?, ?, ?);");
        // The colour is stored as text through daColoreAStringa. The loader passes the stored
        // string straight to the DatiTipoDiArco constructor.
        String s = DatiTipoDiArco.daColoreAStringa(d.getColore());
        pstmt.setInt(1, d.getID());
        pstmt.setString(2, s);
        pstmt.setString(3, d.getTipo().toString());
        pstmt.executeUpdate();
        pstmt.close();
        pstmt = connection.prepareStatement("INSERT INTO \"tblTipoArcoCodice\""
                + " (\"IDTipoArco\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        // d.idTipo is bound here, while the type row above used d.getID().
        pstmt.setInt(1, d.idTipo);
        for (Map.Entry<IDatiTipoCodice, String> e : d.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
        d.setNonNuovo();
    }

    /**
     * Full replacement of the description rows follows the same delete-then-insert order as
     * updateTipoLocalita.
     */
    public void updateTipoArco(DatiTipoDiArco d) throws SQLException {
        PreparedStatement s = connection.prepareStatement("UPDATE \"tblTipoArco\" SET \"ColoreRGB\" = ?, "
                + "\"Tipo\"=? WHERE (\"IDTipoArco\" = ?);");
        s.setString(1,DatiTipoDiArco.daColoreAStringa(d.getColore()));
        s.setString(2,d.getTipo().toString());
        s.setInt(3,d.getID());
        s.executeUpdate();
        s.close();
        // Tabella delle associazioni con le descrizioni
        // Primo passaggio: cancella soltanto le vecchie associazioni
        s = connection.prepareStatement("DELETE FROM \"tblTipoArcoCodice\" WHERE \"IDTipoArco\"=?");
        s.setInt(1, d.getID());
        s.executeUpdate();
        s.close();
        // Secondo passaggio: inserisce le nuove associazioni
        s = connection.prepareStatement("INSERT INTO \"tblTipoArcoCodice\""
                + " (\"IDTipoArco\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        s.setInt(1, d.getID());
        for (Map.Entry<IDatiTipoCodice,String> e : d.getMappaDescrizioni().entrySet()) {
            s.setInt(2, e.getKey().getID());
            s.setString(3, e.getValue());
            s.executeUpdate();
        }
        s.close();
    }

    /**
     * Description rows are removed before the arc type row.
     */
    public void deleteTipoArco(int id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblTipoArcoCodice\" WHERE (\"IDTipoArco\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il tipo di arco
        s = connection.prepareStatement("DELETE FROM \"tblTipoArco\" WHERE (\"IDTipoArco\"=?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    //
    // ----- METODI PER LA GESTIONE DEI GESTORI -----
    //

    public GestoriCollection loadGestori(CodeTypeRegistry codeTypes, InterfacciaOrario parentTimetable) throws SQLException {
        // Carica i codici
        HashMap<Integer,HashMap<IDatiTipoCodice,String>> codeMaps =
                    new HashMap<Integer,HashMap<IDatiTipoCodice,String>>();
        // The description column in this table is "DescrizioneGestore", not "Descrizione" as in
        // the other code tables.
        ResultSet rs = statement.executeQuery("SELECT * FROM \"tblGestoreCodice\" "
                + "ORDER BY \"IDGestore\";");
        while (rs.next()) {
            int idOperatore = rs.getInt("IDGestore"); 
            HashMap<IDatiTipoCodice,String> map =
                    codeMaps.get(idOperatore);
            if (map==null) {
                map = new HashMap<IDatiTipoCodice,String>();
                codeMaps.put(idOperatore,map);
            }
            IDatiTipoCodice dtc = codeTypes.getTipoCodice(rs.getInt("IDTipoCodice"));
            map.put(dtc,rs.getString("DescrizioneGestore"));
        }
        rs.close();
        // Carica i gestori
        Set<CacheEntry> setTipi = new HashSet<CacheEntry>();
        rs = statement.executeQuery("SELECT * FROM \"tblGestore\" ORDER BY \"IDGestore\"");
        while (rs.next()) {
            int idGestore = rs.getInt("IDGestore");
            Map<IDatiTipoCodice,String> map = codeMaps.get(idGestore);
            // Operators with no description row are left out of the returned collection.
            if (map!=null) {
                // The colour text goes through the DatiCategoriaTreno conversion. insertGestore
                // and updateGestore use the matching daColoreAStringa, so stored values
                // round-trip.
                Color c = DatiCategoriaTreno.daStringaAColore(rs.getString("Colore"));
                setTipi.add(new CacheEntry(idGestore,
                    rs.getBoolean("GestoreInfrastruttura"),
                    rs.getBoolean("OperatoreFerroviario"),
                    c,map,
                    changeNotifier, parentTimetable, false));
            }
        }
        return new GestoriCollection(setTipi, codeTypes, changeNotifier, parentTimetable, idSource);
    }

    /**
     * Each call consumes one value of the tblGestore_IDGestore_seq sequence.
     */
    public int nextIdGestore() throws SQLException {
        ResultSet rs1 = statement.executeQuery("SELECT nextval('public.\"tblGestore_IDGestore_seq\"')");
        rs1.next();
        int ans = rs1.getInt(1);
        rs1.close();
        return ans;
    }

    /**
     * Verifica che un gestore risulti utilizzato.
     * @param idGestore
     * @return true se il gestore e' utilizzato, false altrimenti
     */
    public boolean isGestoreInUse(int idGestore) throws SQLException {
        // Tables are checked one at a time, and the method returns on the first reference found.
        // Their order changes only how many queries run, not the result.
        ResultSet rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblArco\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblComposizione\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblFamigliaTreni\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblLocalita\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();

        rs = statement.executeQuery("SELECT \"IDGestore\" "
                + "FROM \"tblTrenoSingolo\" WHERE \"IDGestore\"=" + idGestore);
        if (rs.next()) {
            rs.close();
            return true;
        }
        rs.close();
        // Reached only when none of the five tables refers to this operator.
        return false;
    }

    /**
     * The operator row is written before its description rows. An empty description map still
     * stores the operator, but loadGestori will not load it.
     */
    public void insertGestore(CacheEntry g) throws SQLException {
        // Tabella dei gestori
        PreparedStatement pstmt = connection.prepareStatement("INSERT INTO \"tblGestore\""
                + "(\"IDGestore\", \"GestoreInfrastruttura\", \"OperatoreFerroviario\", \"Colore\") "
                + "VALUES (?, ?, ?, ?);");
        pstmt.setInt(1, g.getID());
        pstmt.setBoolean(2, g.isGestoreInfrastruttura());
        pstmt.setBoolean(3, g.isOperatoreFerroviario());
        pstmt.setString(4, DatiCategoriaTreno.daColoreAStringa(g.getColore()));
        pstmt.executeUpdate();
        pstmt.close();
        //Tabella dei gestori con base dei codici
        pstmt = connection.prepareStatement("INSERT INTO \"tblGestoreCodice\"(\"IDGestore\", "
                + "\"IDTipoCodice\", \"DescrizioneGestore\") VALUES (?, ?, ?);");
        pstmt.setInt(1, g.getID());
        for (Map.Entry<IDatiTipoCodice, String> e : g.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
        // Marked as saved only after every description row has been inserted.
        g.setSalvato();
    }

    public void updateGestore(CacheEntry g) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement("UPDATE \"tblGestore\" SET "
                + "\"GestoreInfrastruttura\"=?, \"OperatoreFerroviario\"=?, \"Colore\"=? WHERE \"IDGestore\"=?;");
        pstmt.setBoolean(1, g.isGestoreInfrastruttura());
        pstmt.setBoolean(2, g.isOperatoreFerroviario());
        pstmt.setString(3, DatiCategoriaTreno.daColoreAStringa(g.getColore()));
        pstmt.setInt(4, g.getID());
        pstmt.executeUpdate();
        pstmt.close();

        // The old descriptions are cleared before the new set is inserted, so the map fully
        // replaces what was stored.
        statement.executeUpdate("DELETE FROM \"tblGestoreCodice\" "
                + "WHERE \"IDGestore\"="+g.getID()+";");
        pstmt = connection.prepareStatement("INSERT INTO \"tblGestoreCodice\"(\"IDGestore\", "
                + "\"IDTipoCodice\", \"DescrizioneGestore\") "
                + "VALUES (?, ?, ?);");
        pstmt.setInt(1, g.getID());
        for (Map.Entry<IDatiTipoCodice, String> e : g.getMappaDescrizioni().entrySet()) {
            pstmt.setInt(2, e.getKey().getID());
            pstmt.setString(3, e.getValue());
            pstmt.executeUpdate();
        }
        pstmt.close();
    }

    /**
     * The boxed id is unboxed by setInt, so a null id throws NullPointerException before anything
     * is deleted.
     */
    public void deleteGestore(Integer id) throws SQLException {
        // Rimuove le associazioni con le descrizioni
        PreparedStatement s = connection.prepareStatement("DELETE FROM \"tblGestoreCodice\" "
                + "WHERE (\"IDGestore\" = ?);");
        // Description rows are removed before the operator row.
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
        // Rimuove il gestore
        s = connection.prepareStatement("DELETE FROM \"tblGestore\" WHERE (\"IDGestore\" = ?);");
        s.setInt(1, id);
        s.executeUpdate();
        s.close();
    }

    /**
     * These are part IDs reserved from the sequence by reservePartIds and consumed by nextPartId.
     */
    private final LinkedList<Integer> cachedPartIds = new LinkedList<>();
    private final LinkedList<Integer> idQueue = new LinkedList<>();

    private final LinkedList<Integer> cachedBinarioIds = new LinkedList<>();
    private final LinkedList<Integer> arcoIdCache = new LinkedList<>();
    private final LinkedList<Integer> cachedCorrispondenzaIds = new LinkedList<>();

    /**
     * Carica in memoria le categorie di treno.
     * @param codici codici linea funzionali
     * @param interfaccia interfaccia globale del programma
     * @return le categorie di treno
     * @throws SQLException eccezione disco
     */
    public CategoriaTrenoCollection loadCategories(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Every code row is read first, so that each category row below can find its descriptions
        // in a single lookup.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblCategoriaTrenoCodice\" ORDER BY \"IDCategoriaTreno\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDCategoriaTreno");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            // Rows are grouped per category. If the same code type appears twice for one category,
            // the later row overwrites the earlier one in the map.
            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiCategoriaTreno> categorie = new HashSet<>();
        ResultSet rsCategorie = statement.executeQuery("SELECT * FROM \"tblCategoriaTreno\" ORDER BY \"IDCategoriaTreno\";");
        while (rsCategorie.next())
        {
            int id = rsCategorie.getInt("IDCategoriaTreno");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            // A category with no code rows is skipped and never reaches the collection. This
            // matches saveCategory, which writes nothing for a category with an empty description
            // map.
            if (map1 != null)
            {
                categorie.add(new DatiCategoriaTreno(id,
                        rsCategorie.getString("Colore"), rsCategorie.getBoolean("Merci"),
                        rsCategorie.getBoolean("Vuoto"), map1, changeNotifier, false));
            }
        }
        rsCategorie.close();

        return new CategoriaTrenoCollection(categorie, codici, changeNotifier, interfaccia, idSource);
    }

    public int nextCategoryId() throws SQLException
    {
        // nextval uses up the value even if the ID is never saved, so IDs can have gaps.
        ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblCategoriaTreno_idCategoriaTreno_seq\"')");
        rs.next();
        int id = rs.getInt(1);
        rs.close();
        return id;
    }

    public void saveCategory(DatiCategoriaTreno categoria) throws SQLException
    {
        // With no descriptions, nothing is inserted and the category is not marked as not new, so
        // a later save will try again.
        if (categoria.getMappaDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertCategoria = connection.prepareStatement("INSERT INTO \"tblCategoriaTreno\"(\"IDCategoriaTreno\", \"Colore\", \"Merci\", \"Vuoto\") VALUES (?, ?, ?, ?);");
        // The colour is stored as decimal components joined by comma and space. For example, red
        // 255, green 128, blue 0 gives "255, 128, 0". updateCategory writes the same format.
        String colore = categoria.colore.getRed() + ", " + categoria.colore.getGreen() + ", " + categoria.colore.getBlue();
        insertCategoria.setInt(1, categoria.getID());
        insertCategoria.setString(2, colore);
        insertCategoria.setBoolean(3, categoria.isMerci);
        insertCategoria.setBoolean(4, categoria.isVuoto);
        insertCategoria.executeUpdate();
        insertCategoria.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblCategoriaTrenoCodice\" (\"IDCategoriaTreno\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        // The category ID is bound once. JDBC keeps a bound parameter across executions, so only
        // the code type and the description change on each row.
        insertCodice.setInt(1, categoria.idCategoriaTreno);
        for (Map.Entry<IDatiTipoCodice, String> entry : categoria.getMappaDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();
    }

    public void updateCategory(DatiCategoriaTreno categoria) throws SQLException
    {
        PreparedStatement updateCategoria = connection.prepareStatement("UPDATE \"tblCategoriaTreno\" SET \"Colore\"=?, \"Merci\"=?, \"Vuoto\"=? WHERE \"IDCategoriaTreno\"=?");
        updateCategoria.setString(1, categoria.colore.getRed() + ", " + categoria.colore.getGreen() + ", " + categoria.colore.getBlue());
        updateCategoria.setBoolean(2, categoria.isMerci);
        updateCategoria.setBoolean(3, categoria.isVuoto);
        updateCategoria.setInt(4, categoria.idCategoriaTreno);
        updateCategoria.executeUpdate();
        updateCategoria.close();

        // Codes are replaced as a whole: the old rows are deleted and the current map is inserted
        // again. Code types removed from the map are therefore dropped.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblCategoriaTrenoCodice\" WHERE \"IDCategoriaTreno\"=?;");
        deleteCodice.setInt(1, categoria.idCategoriaTreno);
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblCategoriaTrenoCodice\" (\"IDCategoriaTreno\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, categoria.idCategoriaTreno);
        for (Map.Entry<IDatiTipoCodice, String> entry : categoria.getMappaDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        // The category is marked as not new only after all its rows have been written.
        categoria.setNonNuovo();
    }

    /**
     * Eliminazione di una categoria di treno.
     * @param id ID di salvataggio riga su disco della categoria di treno.
     * @return true se è in uso, false altrimenti
     * @throws SQLException eccezione disco
     */
    public boolean deleteCategory(int id) throws SQLException
    {
        // A category referenced by a train family or a single train is reported as in use (true)
        // and left untouched.
        ResultSet rsFamiglie = statement.executeQuery("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDCategoriaTreno\"=" + id);
        if (rsFamiglie.next())
        {
            rsFamiglie.close();
            return true;
        }
        rsFamiglie.close();

        ResultSet rsTreni = statement.executeQuery("SELECT * FROM \"tblTrenoSingolo\" WHERE \"IDCategoriaTreno\"=" + id);
        if (rsTreni.next())
        {
            // Non si può eliminare
            rsTreni.close();
            return true;
        }
        rsTreni.close();

        // Dependent rows in the peak-hour, minimum-TDS and code tables are deleted before the
        // category row. This order keeps the category row in place until no shown table refers to
        // it.
        PreparedStatement deleteOrePunta = connection.prepareStatement("DELETE FROM \"tblOreDiPunta\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteOrePunta.setInt(1, id);
        deleteOrePunta.executeUpdate();
        deleteOrePunta.close();

        PreparedStatement deleteTdsMinimo = connection.prepareStatement("DELETE FROM \"tblTDSMinimo\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteTdsMinimo.setInt(1, id);
        deleteTdsMinimo.executeUpdate();
        deleteTdsMinimo.close();

        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblCategoriaTrenoCodice\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteCategoria = connection.prepareStatement("DELETE FROM \"tblCategoriaTreno\" WHERE (\"IDCategoriaTreno\"=?);");
        deleteCategoria.setInt(1, id);
        deleteCategoria.executeUpdate();
        deleteCategoria.close();

        return false;
    }

    /**
     * Carica i ranghi salvati in memoria.
     * @param codici codici linea funzionali
     * @param interfaccia interfaccia globale di gestione
     * @return rango manager costruito
     * @throws SQLException eccezione disco
     */
    public RangoManager loadRanges(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Rows are grouped per rank in the same way as for categories. A rank without code rows is
        // skipped.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblRangoCodice\" ORDER BY \"IDRango\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDRango");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiRango> ranghi = new HashSet<>();
        ResultSet rsRanghi = statement.executeQuery("SELECT * FROM \"tblRango\" ORDER BY \"IDRango\";");
        while (rsRanghi.next())
        {
            int id = rsRanghi.getInt("IDRango");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 != null)
            {
                ranghi.add(new DatiRango(id, rsRanghi.getString("UUID"), map1, changeNotifier, false));
            }
        }
        rsRanghi.close();

        return new RangoManager(ranghi, codici, changeNotifier, interfaccia, idSource);
    }

    public int nextRangeId() throws SQLException
    {
        return nextSequenceValue("tblRango_IDRango_seq");
    }

    /**
     * Salva un rango nel database.
     * @param rango rango da salvare
     * @throws SQLException eccezione disco
     */
    public void saveRange(DatiRango rango) throws SQLException
    {
        // With no descriptions, nothing is written and the rank stays flagged as new.
        if (rango.getDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertRango = connection.prepareStatement("INSERT INTO \"tblRango\"(\"IDRango\", \"UUID\") VALUES (?, ?);");
        insertRango.setInt(1, rango.getID());
        insertRango.setString(2, rango.getUUID());
        insertRango.executeUpdate();
        insertRango.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblRangoCodice\" (\"IDRango\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, rango.idRango);
        for (Map.Entry<IDatiTipoCodice, String> entry : rango.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        rango.setNonNuovo();
    }

    /**
     * Salvataggio di un rango già esistente.
     * @param rango rango già esistente
     * @throws SQLException eccezione disco
     */
    public void updateRange(DatiRango rango) throws SQLException
    {
        // Codes are replaced as a whole. The UUID in tblRango is not rewritten here.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblRangoCodice\" WHERE \"IDRango\"=?;");
        deleteCodice.setInt(1, rango.idRango);
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblRangoCodice\" (\"IDRango\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, rango.idRango);
        for (Map.Entry<IDatiTipoCodice, String> entry : rango.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

    }

    /**
     * Elimina un rango dalla memoria di disco.
     * @param id ID del rango da eliminare
     * @return sempre false
     * @throws SQLException eccezione disco
     */
    public boolean deleteRange(int id) throws SQLException
    {
        // Code rows go first, then the rank row. The method checks for no references and always
        // returns false.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblRangoCodice\" WHERE (\"IDRango\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteRango = connection.prepareStatement("DELETE FROM \"tblRango\" WHERE (\"IDRango\"=?);");
        deleteRango.setInt(1, id);
        deleteRango.executeUpdate();
        deleteRango.close();

        return false;
    }

    /**
     * Caricamento dei sistemi di trazione nel database.
     * @param codici interfaccia dei codici linea funzionali
     * @param interfaccia interfaccia globale
     * @return interfaccia dei sistemi di trazione
     * @throws SQLException eccezione disco
     */
    public TractionSystemStore loadTractionSystems(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        // Rows are grouped per traction system. A system without code rows is skipped.
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblSistemaTrazioneCodice\" ORDER BY \"IDSistemaTrazione\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDSistemaTrazione");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiSistemaTrazione> trazioni = new HashSet<>();
        ResultSet rsTrazioni = statement.executeQuery("SELECT * FROM \"tblSistemaTrazione\" ORDER BY \"IDSistemaTrazione\";");
        while (rsTrazioni.next())
        {
            int id = rsTrazioni.getInt("IDSistemaTrazione");
            Map<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 != null)
            {
                trazioni.add(new DatiSistemaTrazione(id, rsTrazioni.getString("UUID"), rsTrazioni.getString("Colore"), map1, changeNotifier, false));
            }
        }
        rsTrazioni.close();

        return new TractionSystemStore(trazioni, codici, changeNotifier, interfaccia, idSource);
    }

    public int nextTractionSystemId() throws SQLException
    {
        return nextSequenceValue("tblSistemaTrazione_IDSistemaTrazione_seq");
    }

    /**
     * Salvataggio di un nuovo sistema di trazione sul database.
     * @param trazione sistema di trazione da salvare
     * @throws SQLException eccezione disco
     */
    public void saveTractionSystem(DatiSistemaTrazione trazione) throws SQLException
    {
        // With no descriptions, nothing is written and the system stays flagged as new.
        if (trazione.getDescrizioni().isEmpty())
        {
            return;
        }

        PreparedStatement insertTrazione = connection.prepareStatement("INSERT INTO \"tblSistemaTrazione\"(\"IDSistemaTrazione\", \"Colore\", \"UUID\") VALUES (?, ?, ?);");
        insertTrazione.setInt(1, trazione.getID());
        // The colour goes through DatiTipoDiArco.daColoreAStringa, the same conversion that
        // updateTractionSystem uses.
        insertTrazione.setString(2, DatiTipoDiArco.daColoreAStringa(trazione.getColore()));
        insertTrazione.setString(3, trazione.getUUID());
        insertTrazione.executeUpdate();
        insertTrazione.close();

        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblSistemaTrazioneCodice\" (\"IDSistemaTrazione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, trazione.getID());
        for (Map.Entry<IDatiTipoCodice, String> entry : trazione.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();

        trazione.setNonNuovo();
    }

    /**
     * Aggiornamento di un sistema di trazione sulla memoria di disco.
     * Non prevede la possibilità di sostituire l'ID.
     * @param trazione sistema di trazione da salvare
     * @throws SQLException eccezione disco
     */
    public void updateTractionSystem(DatiSistemaTrazione trazione) throws SQLException
    {
        // Salvataggio tblSistemaTrazione
        PreparedStatement updateTrazione = connection.prepareStatement("UPDATE \"tblSistemaTrazione\" SET \"Colore\"=?, \"UUID\"=? WHERE \"IDSistemaTrazione\"=?");
        updateTrazione.setString(1, DatiTipoDiArco.daColoreAStringa(trazione.getColore()));
        updateTrazione.setString(2, trazione.getUUID());
        updateTrazione.setInt(3, trazione.getID());
        updateTrazione.executeUpdate();
        updateTrazione.close();

        // Salvataggio sistema di trazione codice
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblSistemaTrazioneCodice\" WHERE \"IDSistemaTrazione\"=?;");
        deleteCodice.setInt(1, trazione.getID());
        deleteCodice.executeUpdate();
        deleteCodice.close();
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblSistemaTrazioneCodice\" (\"IDSistemaTrazione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        insertCodice.setInt(1, trazione.getID());
        for (Map.Entry<IDatiTipoCodice, String> entry : trazione.getDescrizioni().entrySet())
        {
            insertCodice.setInt(2, entry.getKey().getID());
            insertCodice.setString(3, entry.getValue());
            insertCodice.executeUpdate();
        }
        insertCodice.close();
    }

    /**
     * Eliminazione di un sistema di trazione dal disco.
     * @param id ID di salvataggio riga su disco del sistema di trazione.
     * @return sempre false
     * @throws SQLException eccezione disco
     */
    public boolean deleteTractionSystem(int id) throws SQLException
    {
        // Code rows are deleted before the system row. The method does not check whether the
        // system is in use.
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblSistemaTrazioneCodice\" WHERE (\"IDSistemaTrazione\"=?);");
        deleteCodice.setInt(1, id);
        deleteCodice.executeUpdate();
        deleteCodice.close();

        PreparedStatement deleteTrazione = connection.prepareStatement("DELETE FROM \"tblSistemaTrazione\" WHERE (\"IDSistemaTrazione\"=?);");
        deleteTrazione.setInt(1, id);
        deleteTrazione.executeUpdate();
        deleteTrazione.close();

        return false;
    }

    /**
     * Carica le parti di composizione nel manager di parti di composizione.
     * @param codici interfaccia dei codici linea
     * @param interfaccia interfaccia globale di controllo del programma
     * @return manager delle parti di composizione
     * @throws SQLException eccezione disco
     */
    public CompositionPartManager loadCompositionParts(CodeTypeRegistry codici, InterfacciaOrario interfaccia) throws SQLException
    {
        // Loading needs an open transaction. The single permit of transactionLock is held while a
        // transaction is open, so a free permit means none has been started and the call fails
        // with a RuntimeException before any query runs.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        Map<Integer, HashMap<IDatiTipoCodice, String>> map = new HashMap<>();
        ResultSet rsCodici = statement.executeQuery("SELECT * FROM \"tblParteComposizioneCodice\" ORDER BY \"IDParteComposizione\";");
        while (rsCodici.next())
        {
            int id = rsCodici.getInt("IDParteComposizione");
            HashMap<IDatiTipoCodice, String> map1 = map.get(id);
            if (map1 == null)
            {
                map1 = new HashMap<>();
                map.put(id, map1);
            }

            map1.put(codici.getTipoCodice(rsCodici.getInt("IDTipoCodice")), rsCodici.getString("Descrizione"));
        }
        rsCodici.close();

        HashSet<DatiParteComposizione> parti = new HashSet<>();
        ResultSet rsParti = statement.executeQuery("SELECT * FROM \"tblParteComposizione\" ORDER BY \"IDParteComposizione\";");
        while (rsParti.next())
        {
            int id = rsParti.getInt("IDParteComposizione");
            String categoria = rsParti.getString("CategoriaVeicolo");
            VehicleCategory category = null;
            // wasNull refers to the getString just above, so it must stay right after that read. A
            // NULL column leaves the category null. A stored name that matches no VehicleCategory
            // constant makes valueOf throw IllegalArgumentException and stops the whole load.
            if (!rsParti.wasNull())
            {
                category = VehicleCategory.valueOf(categoria);
            }
            // Unlike the other loaders, a part with no code rows is still loaded, and map.get
            // returns null for it. DatiParteComposizione therefore receives null descriptions
            // rather than being skipped.
            parti.add(new DatiParteComposizione(id, map.get(id), category, changeNotifier, false));
        }
        rsParti.close();

        return new CompositionPartManager(parti, codici, changeNotifier, interfaccia, idSource);
    }

    /**
     * Prenota un certo numero di ID parte.
     * @param count numero di ID parte da prenotare
     * @throws SQLException eccezione disco
     */
    public void reservePartIds(int count) throws SQLException
    {
        // Reserved IDs are queued in cachedPartIds in the order the sequence returned them.
        // nextPartId hands them out before it goes back to the sequence, so a batch of new parts
        // can take consecutive IDs without one query each.
        cachedPartIds.addAll(nextSequenceValues("tblParteComposizione_IDParteComposizione_seq", count));
    }

    /**
     * Ottiene un nuovo ID per una parte di composizione.
     * @return nuovo ID parte
     * @throws SQLException eccezione disco
     */
    public int nextPartId() throws SQLException
    {
        // Queued IDs come first, oldest first. The sequence is only queried once the queue is
        // empty, so an ID is never taken from both sources.
        if (cachedPartIds.size() > 0)
        {
            return cachedPartIds.removeFirst();
        }

        ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblParteComposizione_IDParteComposizione_seq\"')");
        rs.next();
        int id = rs.getInt(1);
        rs.close();
        return id;
    }

    /**
     * Aggiunge nuove parti di composizione al database.
     * @param composizioni iterabile dati parti di composizione
     * @throws SQLException eccezione disco
     */
    public void saveCompositionParts(Iterable<DatiParteComposizione> composizioni) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        PreparedStatement insertParte = connection.prepareStatement("INSERT INTO \"tblParteComposizione\" (\"IDParteComposizione\", \"CategoriaVeicolo\") VALUES (?, ?);");
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblParteComposizioneCodice\" (\"IDParteComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        for (DatiParteComposizione composizione : composizioni)
        {
            insertParte.setInt(1, composizione.getID());
            if (composizione.getVehicleCategory() == null)
            {
                insertParte.setNull(2, Types.VARCHAR);
            }
            else
            {
                insertParte.setString(2, composizione.getVehicleCategory().toString());
            }
            // Nothing is sent until executeBatch. An empty iterable runs empty batches and changes
            // no rows.
            insertParte.addBatch();

            insertCodice.setInt(1, composizione.getID());
            for (Map.Entry<IDatiTipoCodice, String> entry : composizione.getDescrizioni().entrySet())
            {
                insertCodice.setInt(2, entry.getKey().getID());
                insertCodice.setString(3, entry.getValue());
                insertCodice.addBatch();
            }
            // The part is flagged as not new while its rows are only batched, not yet written. If
            // a later executeBatch throws, parts already flagged will not be retried as inserts.
            composizione.setNonNuovo();
        }

        // The parts batch runs before the codes batch, so each code row is written after the
        // parent row it refers to.
        insertParte.executeBatch();
        insertParte.close();

        insertCodice.executeBatch();
        insertCodice.close();
    }

    /**
     * Aggiorna parti di composizioni già presenti sul disco.
     * @param composizioni iterabile dati parti di composizione.
     * @throws SQLException eccezione disco
     */
    public void updateCompositionParts(Iterable<DatiParteComposizione> composizioni) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        PreparedStatement updateParte = connection.prepareStatement("UPDATE \"tblParteComposizione\" SET \"CategoriaVeicolo\"=? WHERE \"IDParteComposizione\"=?;");
        PreparedStatement deleteCodice = connection.prepareStatement("DELETE FROM \"tblParteComposizioneCodice\" WHERE \"IDParteComposizione\"=?;");
        PreparedStatement insertCodice = connection.prepareStatement("INSERT INTO \"tblParteComposizioneCodice\" (\"IDParteComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        for (DatiParteComposizione composizione : composizioni)
        {
            if (composizione.getVehicleCategory() == null)
            {
                updateParte.setNull(1, Types.VARCHAR);
            }
            else
            {
                updateParte.setString(1, composizione.getVehicleCategory().toString());
            }
            updateParte.setInt(2, composizione.getID());
            updateParte.addBatch();

            // All codes of the part are replaced as a whole, so a code type dropped from the
            // descriptions disappears from the table.
            deleteCodice.setInt(1, composizione.getID());
            deleteCodice.addBatch();
            insertCodice.setInt(1, composizione.getID());
            for (Map.Entry<IDatiTipoCodice, String> entry : composizione.getDescrizioni().entrySet())
            {
                insertCodice.setInt(2, entry.getKey().getID());
                insertCodice.setString(3, entry.getValue());
                insertCodice.addBatch();
            }
        }

        // The order is update, then delete codes, then insert codes. The deletes must run before
        // the inserts, or the freshly inserted codes of the same part would be removed too.
        updateParte.executeBatch();
        updateParte.close();

        deleteCodice.executeBatch();
        deleteCodice.close();

        insertCodice.executeBatch();
        insertCodice.close();
    }

    /**
     * Elimina una parte di composizione dal database.
     * @param id ID di salvataggio riga della parte di composizione da eliminare
     * @return Se la parte è in uso o meno
     * @throws SQLException eccezione disco
     */
    public boolean deleteCompositionPart(int id) throws SQLException
    {
        // This needs the same open transaction as loadCompositionParts.
        if (transactionLock.availablePermits() > 0)
        {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // A part still referenced by a composition is reported as in use (true), and nothing is
        // deleted.
        ResultSet rsComposizioni = statement.executeQuery("SELECT * FROM \"tblComposizioneParte\" WHERE \"IDParteComposizione\"=" + id);
        if (rsComposizioni.next())
        {
            // Non si può eliminare
            rsComposizioni.close();
            return true;
        }
        rsComposizioni.close();

        // Code rows are removed before the part row, so no code row is left pointing to a removed
        // part.
        statement.executeUpdate("DELETE FROM \"tblParteComposizioneCodice\" WHERE \"IDParteComposizione\"=" + id + ";");
        statement.executeUpdate("DELETE FROM \"tblParteComposizione\" WHERE \"IDParteComposizione\"=" + id + ";");
        return false;
    }

   private static final long MAX_ID = 2147483646L;

   /** Se devo fare una insert, in questa lista ho i valori reservati per tblComposizione.IDComposizione. */
   private final LinkedList<Integer> composizioneIds = new LinkedList<Integer>();

   /**
    * Carica dal DB tutte le composizioni dello scenario.
    */
   public PlatformHandler loadCompositions(CodeTypeRegistry codeTypeRegistry,
                                           InterfacciaOrario timetable) throws SQLException {
      // The lock works inverted: a transaction is open only while no permit is left, so a free
      // permit means this call came before the transaction began.
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      // Carica le descrizioni delle composizioni.
      HashMap<Integer, HashMap<IDatiTipoCodice, String>> allDescriptions = new HashMap<>();

      ResultSet rsDescr = statement.executeQuery(
         "SELECT \"IDComposizione\", \"IDTipoCodice\", \"Descrizione\" FROM \"tblComposizioneCodice\";");
      while (rsDescr.next()) {
         int idComp = rsDescr.getInt("IDComposizione");
         HashMap<IDatiTipoCodice, String> descr = allDescriptions.get(idComp);
         if (descr == null) {
            descr = new HashMap<>();
            allDescriptions.put(idComp, descr);
         }
         descr.put(codeTypeRegistry.getTipoCodice(rsDescr.getInt("IDTipoCodice")),
                   rsDescr.getString("Descrizione"));
      }
      rsDescr.close();

      // Carica le parti delle composizioni.
      HashMap<Integer, LinkedList<IDatiParteComposizione>> partiComposizione = new HashMap<>();

      // Carica le parti di composizione.
      HashMap<Integer, IDatiParteComposizione> parteById = new HashMap<>();
      for (IDatiParteComposizione parte : timetable.getAnagrafica().getPartiComposizione().getElementi()) {
         parteById.put(parte.getID(), parte);
      }

      // Carica i ranghi.
      HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
      for (IDatiRango rango : timetable.getAnagrafica().getRanghi().getElementi()) {
         rangoById.put(rango.getID(), rango);
      }

      // Carica i gestori delle infrastrutture.
      HashMap<Integer,DescrizioneColorata> infrastrutturaById = new HashMap<>();
      for (DescrizioneColorata gestore : timetable.getAnagrafica().getGestori().getElementi()) {
         infrastrutturaById.put(gestore.getID(), gestore);
      }

      ResultSet rsParti = statement.executeQuery(
         "SELECT \"IDComposizione\", \"Progressivo\", \"IDParteComposizione\" FROM \"tblComposizioneParte\" ORDER BY " +
         "\"IDComposizione\", \"Progressivo\"");
      while (rsParti.next()) {
         int idComp = rsParti.getInt(1);
         LinkedList<IDatiParteComposizione> parti = partiComposizione.get(idComp);
         if (parti == null) {
            parti = new LinkedList<>();
            partiComposizione.put(idComp, parti);
         }
         // The ORDER BY on Progressivo makes addLast rebuild each part list in stored order. A
         // part ID that the anagrafica does not know adds a null element.
         parti.addLast(parteById.get(rsParti.getInt(3)));
      }
	   rsParti.close();

      HashSet<DatiComposizione> datiComp = new HashSet<>();

      // Carica i dati di base delle composizioni.
      ResultSet rsCompd = statement.executeQuery(
    	         "SELECT * FROM \"tblComposizione\" ORDER BY \"IDComposizione\";");
      while (rsCompd.next()) {
         int id = rsCompd.getInt("IDComposizione");
         String uuid = rsCompd.getString("UUID");
         // An IDGestore or IDRango that is missing from the anagrafica maps to null.
         DescrizioneColorata gestore = infrastrutturaById.get(rsCompd.getInt("IDGestore"));
         // getInt returns 0 for SQL NULL, so wasNull must be checked right after each read to tell
         // NULL apart from a stored 0; the same applies to every nullable column below.
         Integer tempoMinimoDiInversione = rsCompd.getInt("TempoMinimoDiInversione");
         if (rsCompd.wasNull()) { tempoMinimoDiInversione = null; }
         IDatiRango rango = rangoById.get(rsCompd.getInt("IDRango"));
         Integer lunghezza = rsCompd.getInt("Lunghezza");
         if (rsCompd.wasNull()) { lunghezza = null; }
         Integer postiASedere = rsCompd.getInt("PostiASedere");
         if (rsCompd.wasNull()) { postiASedere = null; }
         Integer postiInPiedi = rsCompd.getInt("PostiInPiedi");
         if (rsCompd.wasNull()) { postiInPiedi = null; }
         Integer velocitaMassima = rsCompd.getInt("VelocitaMassima");
         if (rsCompd.wasNull()) { velocitaMassima = null; }

         Integer bwp = rsCompd.getInt("BWP");
         if (rsCompd.wasNull()) { bwp = null; }
         Integer tara = rsCompd.getInt("Tara");
         if (rsCompd.wasNull()) { tara = null; }
         Integer pesoLordo = rsCompd.getInt("PesoLordo");
         if (rsCompd.wasNull()) { pesoLordo = null; }
         Integer pesoRimorchiato = rsCompd.getInt("PesoRimorchiato");
         if (rsCompd.wasNull()) { pesoRimorchiato = null; }

         // A composizione with no part rows gets an empty list, never null.
         List<IDatiParteComposizione> parti = partiComposizione.getOrDefault(id, new LinkedList<>());

         // Si caricano solo le composizioni che hanno descrizioni.
         DatiComposizione compData;
         // A composizione with no rows in tblComposizioneCodice is skipped on load.
         // insertComposizioni likewise stores only composizioni with a non-empty description map.
         if (allDescriptions.containsKey(id)) {
        	 compData = new DatiComposizione(id, uuid, tempoMinimoDiInversione, rango, gestore,
        	         lunghezza, postiASedere, postiInPiedi, velocitaMassima, tara, pesoLordo, pesoRimorchiato,
        	         bwp, parti, allDescriptions.get(id), changeNotifier, false);
        	 datiComp.add(compData);
         }
      }

	   rsCompd.close();
      return new PlatformHandler(datiComp, codeTypeRegistry, changeNotifier, timetable, idSource);
   }

   /** Riserva count valori di IDComposizione dalla sequenza. */
   public void reserveComposizioneIds(final int count) throws SQLException {
      // The reserved values are appended, so IDs still unused from an earlier reservation come out
      // before these.
      composizioneIds.addAll(nextSequenceValues("tblComposizione_IDComposizione_seq", count));
   }

   /** Ritorna un IDComposizione gia' riservato o, se non ce ne sono, il prossimo valore della sequenza. */
   public int nextComposizioneId() throws SQLException {
      // Reserved IDs are used first in FIFO order. Only when the list is empty is one nextval
      // fetched per call.
      if (composizioneIds.size() > 0) { return composizioneIds.removeFirst(); }
      ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblComposizione_IDComposizione_seq\"')");
      rs.next();
      int id = rs.getInt(1);
      rs.close();
      return id;
   }

   /** Inserisce nuove composizioni. */
   public void insertComposizioni(Iterable<DatiComposizione> composizioni) throws SQLException {
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      PreparedStatement insertCompd = connection.prepareStatement(
    	  "INSERT INTO \"tblComposizione\"(\"IDComposizione\", \"IDGestore\", " +
          "\"TempoMinimoDiInversione\", \"UUID\", \"IDRango\", \"Lunghezza\", \"PostiASedere\", \"PostiInPiedi\", " +
          "\"VelocitaMassima\", \"BWP\", \"Tara\", \"PesoLordo\", \"PesoRimorchiato\") " +
    	  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
      PreparedStatement insertDescr = connection.prepareStatement("INSERT INTO \"tblComposizioneCodice\""+
         "(\"IDComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
      PreparedStatement insertParti = connection.prepareStatement("INSERT INTO \"tblComposizioneParte\""+
         "(\"IDComposizione\", \"Progressivo\", \"IDParteComposizione\") VALUES (?, ?, ?)");

      for(DatiComposizione comp : composizioni) {
    	// salvo solo le composizioni che hanno descrizioni
  		if(!comp.getMappaDescrizioni().isEmpty()) {
  			// Main statement.
  			insertCompd.setInt(1, comp.getID());
  			if (comp.getGestore() == null) {
  				insertCompd.setNull(2, Types.INTEGER);
  			} else {
  				insertCompd.setInt(2, comp.getGestore().getID());
  			}
  			if (comp.getTempoMinimoDiInversione() == null) {
  				insertCompd.setNull(3, Types.INTEGER);
  			} else {
  				insertCompd.setInt(3, comp.getTempoMinimoDiInversione());
  			}
  			insertCompd.setString(4, comp.getUUID());
  			// getRango() is dereferenced without a null check, so every composizione saved here
  			// needs a rango.
  			insertCompd.setInt(5, comp.getRango().getID());
  			if (comp.getLunghezza() == null) {
  				insertCompd.setNull(6, Types.INTEGER);
  			} else {
  	    		insertCompd.setInt(6, comp.getLunghezza());
  			}
  			if (comp.getPostiASedere() == null) {
  				insertCompd.setNull(7, Types.INTEGER);
  			} else {
  				insertCompd.setInt(7, comp.getPostiASedere());
  			}
  			if (comp.getPostiInPiedi() == null) {
  				insertCompd.setNull(8, Types.INTEGER);
  			} else {
  	    		insertCompd.setInt(8, comp.getPostiInPiedi());
  			}
  			if (comp.getVelocitaMassima() == null) {
  				insertCompd.setNull(9, Types.INTEGER);
  			} else {
  				insertCompd.setInt(9, comp.getVelocitaMassima());
  			}
  			// The BWP column is filled from getPesoFrenatoPercentuale; on load the same column
  			// goes into the constructor argument that follows tara and the two weights.
  			if (comp.getPesoFrenatoPercentuale() == null) {
  				insertCompd.setNull(10, Types.INTEGER);
  			} else {
  		    	insertCompd.setInt(10, comp.getPesoFrenatoPercentuale());
  			}
  	        if (comp.getTara() == null) {
  	        	insertCompd.setNull(11, Types.INTEGER);
  	        } else {
  	        	insertCompd.setInt(11, comp.getTara());
  	        }
  	        if (comp.getPesoLordo() == null) {
  	    	   insertCompd.setNull(12, Types.INTEGER);
  	        } else {
  	    	   insertCompd.setInt(12, comp.getPesoLordo());
  	        }
  	        if (comp.getPesoRimorchiato() == null) {
  	    	   insertCompd.setNull(13, Types.INTEGER);
  	        } else {
  	    	   insertCompd.setInt(13, comp.getPesoRimorchiato());
  	        }
  			insertCompd.addBatch();

  			// Descriptions.
  			insertDescr.setInt(1, comp.getID());
  			for (Map.Entry<IDatiTipoCodice, String> entry : comp.getMappaDescrizioni().entrySet()) {
  				insertDescr.setInt(2, entry.getKey().getID());
  				insertDescr.setString(3, entry.getValue());
  				// The parameters are set in any case, but a blank or whitespace-only description
  				// adds no batch row, so it is not stored; on the next load it is simply absent.
  				if (!entry.getValue().trim().isEmpty()) {
  					insertDescr.addBatch();
  				}
  			}

  			// Parti composizione.
  			insertParti.setInt(1, comp.getID());
  			// Progressivo starts at 1 and follows the list's iteration order. loadCompositions
  			// sorts on it, so the order survives the round trip.
  			int pos = 1;
  			for (IDatiParteComposizione pt : comp.getPartiComposizione()) {
  				insertParti.setInt(2, pos);
  				insertParti.setInt(3, pt.getID());
  				pos = pos + 1;
  				insertParti.addBatch();
  			}
  		}
  		// This runs for every composizione passed in, including those skipped for having no
  		// descriptions, so these too stop being treated as new even though no row was written.
  		comp.setNonNuovo();
      }

      // The main row batch runs first so that the code and part rows it refers to are inserted
      // after their composizione row exists.
      insertCompd.executeBatch();
      insertCompd.close();
      insertDescr.executeBatch();
      insertDescr.close();
      insertParti.executeBatch();
      insertParti.close();
   }

   /** Aggiorna le composizioni esistenti. */
   public void updateComposizioni(Iterable<DatiComposizione> composizioni) throws SQLException {
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      PreparedStatement updateCompd = connection.prepareStatement("UPDATE \"tblComposizione\" SET \"IDGestore\"=?, "+
         "\"TempoMinimoDiInversione\"=?, \"IDRango\"=?, \"Lunghezza\"=?, \"PostiASedere\"=?, \"PostiInPiedi\"=?, " +
         "\"VelocitaMassima\"=?, \"BWP\"=?, \"Tara\"=?, \"PesoLordo\"=?, \"PesoRimorchiato\"=? WHERE \"IDComposizione\"=?;");
      PreparedStatement deleteDescr = connection.prepareStatement(
         "DELETE FROM \"tblComposizioneCodice\" WHERE \"IDComposizione\"=?;");
      PreparedStatement deleteParti = connection.prepareStatement(
         "DELETE FROM \"tblComposizioneParte\" WHERE \"IDComposizione\"=?");
      PreparedStatement insertDescr = connection.prepareStatement("INSERT INTO \"tblComposizioneCodice\""+
         "(\"IDComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
      PreparedStatement insertParti = connection.prepareStatement("INSERT INTO \"tblComposizioneParte\""+
         "(\"IDComposizione\", \"Progressivo\", \"IDParteComposizione\") VALUES (?, ?, ?)");

      // An update replaces the child rows wholesale: it deletes every code and part row for the
      // ID, then inserts the current ones.
      for(DatiComposizione comp : composizioni) {
         // Main statement.
         if (comp.getGestore() == null) {
        	 updateCompd.setNull(1, Types.INTEGER);
         } else {
        	 updateCompd.setInt(1, comp.getGestore().getID());
         }
         if (comp.getTempoMinimoDiInversione() == null) {
        	 updateCompd.setNull(2, Types.INTEGER);
         } else {
        	 updateCompd.setInt(2, comp.getTempoMinimoDiInversione());
         }
         // As in the insert, a null rango throws here.
         updateCompd.setInt(3, comp.getRango().getID());
         if (comp.getLunghezza() == null) {
        	 updateCompd.setNull(4, Types.INTEGER);
         } else {
        	 updateCompd.setInt(4, comp.getLunghezza());
         }
         if (comp.getPostiASedere() == null) {
        	 updateCompd.setNull(5, Types.INTEGER);
         } else {
        	 updateCompd.setInt(5, comp.getPostiASedere());
         }
         if (comp.getPostiInPiedi() == null) {
        	 updateCompd.setNull(6, Types.INTEGER);
         } else {
        	 updateCompd.setInt(6, comp.getPostiInPiedi());
         }
         if (comp.getVelocitaMassima() == null) {
        	 updateCompd.setNull(7, Types.INTEGER);
         } else {
        	 updateCompd.setInt(7, comp.getVelocitaMassima());
         }
         if (comp.getPesoFrenatoPercentuale() == null) {
        	 updateCompd.setNull(8, Types.INTEGER);
         } else {
        	 updateCompd.setInt(8, comp.getPesoFrenatoPercentuale());
         }
	        if (comp.getTara() == null) {
	            updateCompd.setNull(9, Types.INTEGER);
	        } else {
	            updateCompd.setInt(9, comp.getTara());
	        }
	        if (comp.getPesoLordo() == null) {
	            updateCompd.setNull(10, Types.INTEGER);
	        } else {
	            updateCompd.setInt(10, comp.getPesoLordo());
	        }
	        if (comp.getPesoRimorchiato() == null) {
	            updateCompd.setNull(11, Types.INTEGER);
	        } else {
	            updateCompd.setInt(11, comp.getPesoRimorchiato());
	        }
        updateCompd.setInt(12, comp.getID());
        updateCompd.addBatch();

         // Statements to delete from subordinate 1-to-N relations.
         deleteDescr.setInt(1, comp.getID());
         deleteDescr.addBatch();
         deleteParti.setInt(1, comp.getID());
         deleteParti.addBatch();

         // Descriptions.
         insertDescr.setInt(1, comp.getID());
         for (Map.Entry<IDatiTipoCodice, String> entry : comp.getMappaDescrizioni().entrySet()) {
            insertDescr.setInt(2, entry.getKey().getID());
            insertDescr.setString(3, entry.getValue());
            if (!entry.getValue().trim().isEmpty()) {
               insertDescr.addBatch();
            }
         }

         // Parti composizione.
         insertParti.setInt(1, comp.getID());
         int pos = 1;
         for (IDatiParteComposizione part : comp.getPartiComposizione()) {
            insertParti.setInt(2, pos);
            insertParti.setInt(3, part.getID());
            pos = pos + 1;
            insertParti.addBatch();
         }
      }

      updateCompd.executeBatch();
      updateCompd.close();
      // The order of execution matters: the delete batches must run before the insert batches, or
      // the fresh child rows would be deleted or would collide with the old ones.
      deleteDescr.executeBatch();
      deleteDescr.close();
      deleteParti.executeBatch();
      deleteParti.close();
      insertDescr.executeBatch();
      insertDescr.close();
      insertParti.executeBatch();
      insertParti.close();
   }

   /** Cancella una composizione; ritorna true, senza cancellare, se la composizione e' ancora referenziata. */
   public boolean deleteComposizione(int id) throws SQLException {
      // Each query checks one table that refers to the composizione; finding any row returns true
      // and deletes nothing.
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      // First check.
      ResultSet rs = statement.executeQuery("SELECT * FROM \"tblComposizioneTreno\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblComposizioneFamiglia\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblDepositoCapacita\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblManovra\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }

      rs.close();

      // The children go first, then the tblComposizione row, so no child row is left pointing to a
      // missing composizione.
      statement.executeUpdate("DELETE FROM \"tblComposizioneParte\" WHERE \"IDComposizione\"=" + id + ";");
      statement.executeUpdate("DELETE FROM \"tblComposizioneCodice\" WHERE \"IDComposizione\"=" + id + ";");
      statement.executeUpdate("DELETE FROM \"tblComposizione\" WHERE \"IDComposizione\"=" + id + ";");
      return false;
   }

   /** Aggiorna la data di ultimo editing dell'infrastruttura dello scenario. */
   public void markInfrastructureEdited() throws SQLException {
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      // NOW() takes its time from the database session, not from the JVM clock.
      statement.executeUpdate("UPDATE \"tblScenario\" SET \"UltimoEditingInfrastruttura\"=NOW() WHERE "+
         "\"IDScenario\"=" + scenarioId);
   }

   /** Carica tutte le localita' dello scenario. */
   public Map<Integer, DatiLocalita> loadLocalita(
	   CodeTypeRegistry code_reg, List<IDatiTipoDiLocalita> loc_types,
	   List<IDatiStationLoadFactor> factors) throws SQLException {
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      Map<Integer, IDatiTipoDiLocalita> ltById = new HashMap<>();
      for (IDatiTipoDiLocalita lt : loc_types) { ltById.put(lt.getID(), lt); }
      Map<Integer, IDatiStationLoadFactor> slfById = new HashMap<>();
      for (IDatiStationLoadFactor slf : factors) { slfById.put(slf.getID(), slf); }

      Map<Integer, DatiLocalita> priller = new HashMap<>();

      // The scenario ID is bound as a parameter; the IDLocalita ordering is needed for the
      // grouping loop below.
      PreparedStatement ps = connection.prepareStatement("SELECT * FROM \"tblLocalita\" JOIN "+
         "\"tblLocalitaCodice\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblLocalitaCodice\".\"IDLocalita\") "+
         "WHERE \"IDScenario\"=? ORDER BY \"tblLocalita\".\"IDLocalita\";");
      ps.setInt(1, scenarioId);
      ResultSet rs = ps.executeQuery();

      HashMap<Integer, String> mappa = null;
      DatiLocalita data = new DatiLocalita(false);

      // Rows arrive ordered by IDLocalita, one row per code type, so a change of ID closes the
      // previous localita'; the JOIN drops any localita' that has no code rows.
      while (rs.next()) {
         int myID = rs.getInt("IDLocalita");
         // Siamo su una nuova localita'!
         if(data.idLocalita != myID) {
            // Chiudo la localita' precedente, se c'era.
            if (data.idLocalita > 0) {
               data.mappaDescrizioni = code_reg.buildMappaDescrizioni(data.idLocalita, mappa);
               priller.put(data.idLocalita, data);
            }

            data = new DatiLocalita(false);
            mappa = new HashMap<>();
         }
         
         // The scalar fields are rewritten on every row of the same localita'; only the code map
         // accumulates, so the last row's values are the ones kept.
         data.idLocalita = myID;
         data.uuid = rs.getString("UUID");
         data.idGestore = rs.getInt("IDGestore");
         data.setTipo(ltById.get(rs.getInt("IDTipoLocalita")));
         data.setStationLoadFactor(slfById.get(rs.getInt("IDStationLoadFactor")));
         data.latitudine = rs.getDouble("Latitudine");
         if (rs.wasNull()) {data.latitudine = null; }
         data.longitudine = rs.getDouble("Longitudine");
         if (rs.wasNull()) {data.longitudine = null; }
         data.distanzaPSSx = rs.getInt("DistanzaPuntaScambiSx");
         if (rs.wasNull()) {data.distanzaPSSx = null; }
         data.distanzaPSDx = rs.getInt("DistanzaPuntaScambiDx");
         if (rs.wasNull()) {data.distanzaPSDx = null; }
         data.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
         if (rs.wasNull()) {data.coincidenzaStessoMarciapiede = null; }
         data.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
         if (rs.wasNull()) {data.coincidenzaAltroMarciapiede = null; }
         data.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
         if (rs.wasNull()) {data.coincidenzaStessoMarciapiede = null; }
         data.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
         if (rs.wasNull()) {data.coincidenzaAltroMarciapiede = null; }
         data.setCommento(rs.getBytes("Commento"));
         if (rs.wasNull()) {data.setCommento(null); }
         // Adds one code per joined row. For example, rows (5, type 1, "A") and (5, type 2, "B")
         // give the map {1="A", 2="B"} for localita' 5.
         mappa.put(rs.getInt("IDTipoCodice"), rs.getString("CodiceLocalita"));
         data.stazioneDiConfine = rs.getBoolean("StazioneDiConfine");
         data.setGradoImportanza(rs.getInt("GradoImportanza"));
         // A NULL DataUltimaModifica makes getTimestamp return null, and the call on it throws.
         data.dataUltimaModifica = new Date(rs.getTimestamp("DataUltimaModifica").getTime());
      }
      // The last group has no following row with a different ID to close it, so it is closed here;
      // with an empty result the placeholder is left out.
      if(data.idLocalita > 0) {
         // Chiudo l'ultima localita' letta.
         data.mappaDescrizioni = code_reg.buildMappaDescrizioni(data.idLocalita, mappa);
         priller.put(data.idLocalita, data);
      }
      rs.close();
      ps.close();
      return priller;
   }

   /** --------------------------------------------------- LOCALITA'. ---------------------------------------------- */
   private final LinkedList<Integer> cachedLocalitaIds = new LinkedList<>();

   /** Riserva maxNew valori di IDLocalita dalla sequenza. */
   public void reserveLocalitaIds(int maxNew) throws SQLException {
      // The reserved values are appended to cachedLocalitaIds, which nextLocalitaId consumes before
      // going to the sequence.
      cachedLocalitaIds.addAll(nextSequenceValues("tblLocalita_IDLocalita_seq", maxNew));
   }

   /** Ritorna un IDLocalita gia' riservato o, se non ce ne sono, il prossimo valore della sequenza. */
   public int nextLocalitaId() throws SQLException {
      if(cachedLocalitaIds.size() > 0) { return cachedLocalitaIds.removeFirst(); }
      ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblLocalita_IDLocalita_seq\"')");
      rs.next();
      int id = rs.getInt(1);
      rs.close();
      return id;
   }

	/**
	 * Salva nuove localita sul database (chiamare sempre insertLocalita
	 * accedendo con superaccesso!)
	 *
	 * @param codeTypes
	 * @param localite
	 * @throws SQLException
	 */
	public void insertLocalita(CodeTypeRegistry codeTypes, Set<DatiLocalita> localite) throws SQLException {
		if (localite.isEmpty()) {
			return;
		}
		PreparedStatement stmt = this.connection
				.prepareStatement("INSERT INTO \"tblLocalita\" (\"IDLocalita\", \"IDScenario\", \"IDGestore\", \"IDTipoLocalita\",\"Latitudine\", \"Longitudine\", \"DistanzaPuntaScambiSx\", \"DistanzaPuntaScambiDx\", \"CoincidenzaStessoMarciapiede\", \"CoincidenzaAltroMarciapiede\", \"StazioneDiConfine\", \"GradoImportanza\", \"UUID\", \"IDStationLoadFactor\", \"Commento\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		PreparedStatement stmtCodice = this.connection.prepareStatement(
				"INSERT INTO \"tblLocalitaCodice\" (\"IDLocalita\", \"IDTipoCodice\", \"CodiceLocalita\") VALUES (?, ?, ?);");

		for (DatiLocalita localita : localite) {
			// TODO Capire perché località vuote
			if (localita.mappaDescrizioni.isEmpty()) {
				continue;
			}
			stmt.setInt(1, localita.idLocalita);
			stmt.setInt(2, this.scenarioId);
			stmt.setInt(3, localita.idGestore);
			stmt.setInt(4, localita.getTipo().getID());
			if (localita.latitudine == null) {
				stmt.setNull(5, java.sql.Types.DOUBLE);
			} else {
				stmt.setDouble(5, localita.latitudine);
			}
			if (localita.longitudine == null) {
				stmt.setNull(6, java.sql.Types.DOUBLE);
			} else {
				stmt.setDouble(6, localita.longitudine);
			}
			if (localita.distanzaPSSx == null) {
				stmt.setNull(7, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(7, localita.distanzaPSSx);
			}
			if (localita.distanzaPSDx == null) {
				stmt.setNull(8, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(8, localita.distanzaPSDx);
			}
			if (localita.coincidenzaStessoMarciapiede == null) {
				stmt.setNull(9, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(9, localita.coincidenzaStessoMarciapiede);
			}
			if (localita.coincidenzaAltroMarciapiede == null) {
				stmt.setNull(10, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(10, localita.coincidenzaAltroMarciapiede);
			}
			stmt.setBoolean(11, localita.stazioneDiConfine);
			stmt.setInt(12, localita.getGradoImportanza());
			stmt.setString(13, localita.uuid);
			stmt.setInt(14, localita.getStationLoadFactor().getID());
			if (localita.getCommento() == null) {
				stmt.setNull(15, java.sql.Types.BINARY);
			} else {
				stmt.setBytes(15, localita.getCommento());
			}
			stmt.addBatch();
			/*
			 * Codici
			 */
			for (Map.Entry<Integer, String> cella : codeTypes.entries(localita.mappaDescrizioni)) {
				// On insert, null or empty codes are left out; the update paths write every entry,
				// empty ones included.
				if (cella.getValue() != null && !cella.getValue().isEmpty()) {
					stmtCodice.setInt(1, localita.idLocalita);
					stmtCodice.setInt(2, cella.getKey());
					stmtCodice.setString(3, cella.getValue());
					stmtCodice.addBatch();
				}
			}
			// The location is marked as no longer new once it is batched, before the batch has
			// run.
			localita.setNonNuovo();
		}
		// Location rows run before their codes so every tblLocalitaCodice row finds its location
		// row already inserted.
		stmt.executeBatch();
		stmt.close();
		stmtCodice.executeBatch();
		stmtCodice.close();
	}

	/**
	 * Salva un gruppo di localita sul database (chiamare sempre
	 * updateAllLocalita accedendo con superaccesso!)
	 *
	 * @param codeTypes
	 * @param localite
	 * @throws SQLException
	 */
	public void updateAllLocalita(CodeTypeRegistry codeTypes, Set<DatiLocalita> localite) throws SQLException {
		if (localite.isEmpty()) {
			return;
		}
		PreparedStatement stmt = this.connection.prepareStatement(
				"UPDATE \"tblLocalita\" SET \"IDGestore\"=?, \"IDTipoLocalita\"=?, \"Latitudine\"=?, \"Longitudine\"=?, \"DistanzaPuntaScambiSx\"=?, \"DistanzaPuntaScambiDx\"=?, \"CoincidenzaStessoMarciapiede\"=?, \"CoincidenzaAltroMarciapiede\"=?, \"StazioneDiConfine\"=?, \"GradoImportanza\"=?, \"IDStationLoadFactor\"=?, \"DataUltimaModifica\"=?, \"Commento\"=? WHERE (\"IDLocalita\"=?);");
		PreparedStatement stmtDel = connection
				.prepareStatement("DELETE FROM \"tblLocalitaCodice\" WHERE \"IDLocalita\"=?;");
		PreparedStatement stmtCodice = connection.prepareStatement(
				"INSERT INTO \"tblLocalitaCodice\" (\"IDLocalita\", \"IDTipoCodice\", \"CodiceLocalita\") VALUES (?, ?, ?);");
		for (DatiLocalita localita : localite) {
			stmt.setInt(1, localita.idGestore);
			stmt.setInt(2, localita.getTipo().getID());
			if (localita.latitudine == null) {
				stmt.setNull(3, java.sql.Types.FLOAT);
			} else {
				stmt.setDouble(3, localita.latitudine);
			}
			if (localita.longitudine == null) {
				stmt.setNull(4, java.sql.Types.FLOAT);
			} else {
				stmt.setDouble(4, localita.longitudine);
			}
			if (localita.distanzaPSSx == null) {
				stmt.setNull(5, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(5, localita.distanzaPSSx);
			}
			if (localita.distanzaPSDx == null) {
				stmt.setNull(6, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(6, localita.distanzaPSDx);
			}
			if (localita.coincidenzaStessoMarciapiede == null) {
				stmt.setNull(7, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(7, localita.coincidenzaStessoMarciapiede);
			}
			if (localita.coincidenzaAltroMarciapiede == null) {
				stmt.setNull(8, java.sql.Types.INTEGER);
			} else {
				stmt.setInt(8, localita.coincidenzaAltroMarciapiede);
			}
			stmt.setBoolean(9, localita.stazioneDiConfine);
			stmt.setInt(10, localita.getGradoImportanza());
			stmt.setInt(11, localita.getStationLoadFactor().getID());
			// dataUltimaModifica must not be null, since getTime() is called on it directly.
			stmt.setTimestamp(12, new Timestamp(localita.dataUltimaModifica.getTime()));
			if (localita.getCommento() == null) {
				stmt.setNull(13, java.sql.Types.BINARY);
			} else {
				stmt.setBytes(13, localita.getCommento());
			}
			stmt.setInt(14, localita.idLocalita);
			stmt.addBatch();
			stmtDel.setInt(1, localita.idLocalita);
			stmtDel.addBatch();
			/*
			 * codici
			 */
			for (Map.Entry<Integer, String> cella : codeTypes.entries(localita.mappaDescrizioni)) {
				// Se sto aggiornando, il codice deve sempre essere scritto, anche vuoto

				stmtCodice.setInt(1, localita.idLocalita);
				stmtCodice.setInt(2, cella.getKey());
				stmtCodice.setString(3, cella.getValue());
				stmtCodice.addBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
		// All old codes are deleted before any code is inserted; putting the insert batch first
		// would remove the codes that were just written.
		stmtDel.executeBatch();
		stmtDel.close();
		stmtCodice.executeBatch();
		stmtCodice.close();
	}

	/**
	 * Salva una localita sul database
	 *
	 * @param codeTypes
	 * @param localita
	 * @throws SQLException
	 */
	public void updateLocalita(CodeTypeRegistry codeTypes, DatiLocalita localita) throws SQLException {
		PreparedStatement statement = this.connection.prepareStatement(
				"UPDATE \"tblLocalita\" SET \"IDGestore\"=?, \"IDTipoLocalita\"=?, \"Latitudine\"=?, \"Longitudine\"=?, \"DistanzaPuntaScambiSx\"=?, \"DistanzaPuntaScambiDx\"=?, \"CoincidenzaStessoMarciapiede\"=?, \"CoincidenzaAltroMarciapiede\"=?, \"StazioneDiConfine\"=?, \"GradoImportanza\"=?, \"IDStationLoadFactor\"=?, \"DataUltimaModifica\"=?, \"Commento\"=? WHERE (\"IDLocalita\"=?);");
		statement.setInt(1, localita.idGestore);
		statement.setInt(2, localita.getTipo().getID());
		if (localita.latitudine == null) {
			statement.setNull(3, java.sql.Types.FLOAT);
		} else {
			statement.setDouble(3, localita.latitudine);
		}
		if (localita.longitudine == null) {
			statement.setNull(4, java.sql.Types.FLOAT);
		} else {
			statement.setDouble(4, localita.longitudine);
		}
		if (localita.distanzaPSSx == null) {
			statement.setNull(5, java.sql.Types.INTEGER);
		} else {
			statement.setInt(5, localita.distanzaPSSx);
		}
		if (localita.distanzaPSDx == null) {
			statement.setNull(6, java.sql.Types.INTEGER);
		} else {
			statement.setInt(6, localita.distanzaPSDx);
		}
		if (localita.coincidenzaStessoMarciapiede == null) {
			statement.setNull(7, java.sql.Types.INTEGER);
		} else {
			statement.setInt(7, localita.coincidenzaStessoMarciapiede);
		}
		if (localita.coincidenzaAltroMarciapiede == null) {
			statement.setNull(8, java.sql.Types.INTEGER);
		} else {
			statement.setInt(8, localita.coincidenzaAltroMarciapiede);
		}
		statement.setBoolean(9, localita.stazioneDiConfine);
		statement.setInt(10, localita.getGradoImportanza());
		statement.setInt(11, localita.getStationLoadFactor().getID());
		statement.setTimestamp(12, new Timestamp(localita.dataUltimaModifica.getTime()));
		if (localita.getCommento() == null) {
			statement.setNull(13, java.sql.Types.BINARY);
		} else {
			statement.setBytes(13, localita.getCommento());
		}
		statement.setInt(14, localita.idLocalita);
		statement.executeUpdate();
		statement.close();
		statement = this.connection
				.prepareStatement("DELETE FROM \"tblLocalitaCodice\" WHERE \"IDLocalita\"=?;");
		statement.setInt(1, localita.idLocalita);
		statement.executeUpdate();
		statement.close();
		statement = this.connection.prepareStatement(
				"INSERT INTO \"tblLocalitaCodice\" (\"IDLocalita\", \"IDTipoCodice\", \"CodiceLocalita\") VALUES (?, ?, ?);");
		// The location id stays bound across the loop; only the code type and value change from
		// one insert to the next.
		statement.setInt(1, localita.idLocalita);
		for (Map.Entry<Integer, String> cella : codeTypes.entries(localita.mappaDescrizioni)) {
			statement.setInt(2, cella.getKey());
			statement.setString(3, cella.getValue());
			statement.executeUpdate();
		}
		statement.close();
	}

	/**
	 * Elimina una localita esistente dal database
	 *
	 * @param localitaId
	 * @throws SQLException
	 */
	public void deleteLocalita(int localitaId) throws SQLException {
		// RECUPERO I VALORI DI IDBINARIO
		ResultSet results = this.statement.executeQuery(
				"SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=" + localitaId);
		// Collects the track ids as an SQL array literal, e.g. ids 4 and 9 give "ARRAY[4, 9]";
		// with no rows the trimmed text is "ARRAY" (5 characters), which the length check below
		// rejects.
		String idBinari = "ARRAY[";
		while (results.next()) {
			idBinari += results.getInt(1) + ", ";
		}
		results.close();
		idBinari = idBinari.substring(0, idBinari.length() - 2) + "]";

		// Only a non-empty list is longer than 6 characters; "ARRAY" alone would not be valid SQL
		// inside ANY(...).
		if (idBinari.length() > 6) {
			// Rows that point at this location's tracks are removed before the tracks themselves,
			// so the tblBinarioStazione delete further down finds nothing still referring to it.
			this.statement.executeUpdate("DELETE FROM \"tblBinarioStazioneCodice\" WHERE \"IDBinarioStazione\"=ANY("
					+ idBinari + ");");
			this.statement.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDBinarioStart\"=ANY(" + idBinari + ");");
			this.statement.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDBinarioStop\"=ANY(" + idBinari + ");");
			this.statement.executeUpdate(
					"DELETE FROM \"tblItinerariStazione\" WHERE \"IDBinarioStazione\"=ANY(" + idBinari + ");");
		}
		this.statement.executeUpdate("DELETE FROM \"tblMatriceStazione\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblMarciapiede\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblArcoLocalita\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblLocalitaCodice\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblLocalitaDeposito\" WHERE \"IDLocalita\"=" + localitaId);
		// A location can appear in tblLocalitaDeposito on either side, as the location or as the
		// depot, so both columns are cleared.
		this.statement.executeUpdate("DELETE FROM \"tblLocalitaDeposito\" WHERE \"IDDeposito\"=" + localitaId);

		this.statement.executeUpdate("DELETE FROM \"tblLocalitaAreaSimulazione\" WHERE \"IDLocalita\"=" + localitaId);
		this.statement.executeUpdate("DELETE FROM \"tblLocalitaFileSimulazione\" WHERE \"IDLocalita\"=" + localitaId);

		this.statement.executeUpdate("DELETE FROM \"tblPathManovra\" WHERE \"IDLocalita\"=" + localitaId);

		// The location row goes last, after every table that refers to it by IDLocalita has been
		// emptied.
		this.statement.executeUpdate("DELETE FROM \"tblLocalita\" WHERE \"IDLocalita\"=" + localitaId);
	}

	public Map<Integer, DatiArco> loadArchi(CodeTypeRegistry codeTypes, List<IDatiTipoDiArco> tipi) throws SQLException {

		// A permit still being free means no transaction has begun; the lock must already be held
		// when this is called.
		if (this.transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		/*
		 * Recupero tipi di arco
		 */
		Map<Integer, IDatiTipoDiArco> tipiById = new HashMap<Integer, IDatiTipoDiArco>();
		for (IDatiTipoDiArco tipo : tipi) {
			tipiById.put(tipo.getID(), tipo);
		}

		/*
		 * Carico
		 */
		Map<Integer, DatiArco> archi = new HashMap<Integer, DatiArco>();
		// The LEFT JOIN yields one row per arc and code, sorted by IDArco, so all rows of one arc
		// are adjacent and the loop below can group them by watching for a change of id.
		PreparedStatement query = this.connection
				.prepareStatement("SELECT * FROM \"tblArco\" "
						+ "LEFT JOIN \"tblArcoCodice\" ON (\"tblArco\".\"IDArco\" = \"tblArcoCodice\".\"IDArco\") "
						+ "WHERE (\"IDScenario\"=?) ORDER BY \"tblArco\".\"IDArco\";");
		query.setInt(1, this.scenarioId);
		ResultSet results = query.executeQuery();
		// Dati arco
		HashMap<Integer, String> codiciArco = null;
		DatiArco arco = new DatiArco(false);
		while (results.next()) {
			int nextId = results.getInt("IDArco");
			// An id change closes the arc being built. The first DatiArco starts with id 0, which
			// this loop takes to mean no arc read yet, so an arc stored with id 0 would never be
			// saved.
			if (nextId != arco.idArco) {
				// nuovo arco: aggiungo il precedente, ma non se ID = 0 (nessun arco letto)
				if (arco.idArco != 0) {
					arco.mappaDescrizioni.remove(Integer.valueOf(0));
					arco.mappaDescrizioni = codeTypes.buildMappaDescrizioni(arco.idArco, codiciArco);
					archi.put(arco.idArco, arco);
				}
				// creo il nuovo arco
				arco = new DatiArco(false);
				codiciArco = new HashMap<Integer, String>();
			}
			// Arc fields are rewritten on every row of the same arc; only the code columns differ
			// between those rows.
			arco.idArco = nextId;
			arco.uuid = results.getString("UUID");
			arco.idLocalitaDestinazione = results.getInt("IDDestinazione");
			arco.idLocalitaProvenienza = results.getInt("IDProvenienza");
			arco.lunghezza = results.getInt("Lunghezza");
			arco.setTipo(tipiById.get(results.getInt("IDTipo")));
			arco.idGestore = results.getInt("IDGestore");
			arco.trattaDiStazione = results.getBoolean("TrattaDiStazione");
			arco.idLinea = results.getInt("IDLinea");
			// getInt returns 0 for SQL NULL, so wasNull() is needed to keep a missing line or
			// progressive as null rather than 0.
			if (results.wasNull()) {
				arco.idLinea = null;
			}
			arco.progressivo = results.getInt("Progressiva");
			if (results.wasNull()) {
				arco.progressivo = null;
			}
			String usoTxt = results.getString("UsoArco");
			if (results.wasNull()) {
				arco.usoArco = null;
			} else {
				// valueOf throws IllegalArgumentException if the stored text does not match any
				// UsoArco constant.
				arco.usoArco = IDatiArco.UsoArco.valueOf(usoTxt);
			}
			if (results.wasNull()) {
				arco.usoArco = null;
			}
			// codici
			codiciArco.put(results.getInt("IDTipoCodice"), results.getString("CodiceArco"));

		}
		// aggiungo l'ultimo arco se id > 0
		if (arco.idArco > 0) {
			arco.mappaDescrizioni.remove(Integer.valueOf(0));
			arco.mappaDescrizioni = codeTypes.buildMappaDescrizioni(arco.idArco, codiciArco);
			archi.put(arco.idArco, arco);
		}
		results.close();
		query.close();

		return archi;
	}

	public void fillArcoIdCache(int numberToCache) throws SQLException {
		// Ids are taken in bulk from the tblArco_IDArco_seq sequence, so nextArcoId can hand them
		// out without a query per arc.
		this.arcoIdCache.addAll(this.nextSequenceValues("tblArco_IDArco_seq", numberToCache));
	}

	public int nextArcoId() throws SQLException {
		// Cached ids are used first, in the order they were fetched; the sequence is queried only
		// once the cache is empty.
		if (this.arcoIdCache.size() > 0) {
			return this.arcoIdCache.removeFirst();
		}
		ResultSet rs = this.statement.executeQuery("SELECT nextval('public.\"tblArco_IDArco_seq\"')");
		rs.next();
		int result = rs.getInt(1);
		rs.close();
		return result;
	}

	/**
	 * Salva nuovi archi sul database (chiamare sempre insertArchi accedendo con
	 * superaccesso!)
	 *
	 * @param codeTypes
	 * @param archi
	 * @throws SQLException
	 */
	public void insertArchi(CodeTypeRegistry codeTypes, Set<DatiArco> archi) throws SQLException {

		if (this.transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		if (archi.isEmpty()) {
			return;
		}
		PreparedStatement query = this.connection.prepareStatement(
				"INSERT INTO \"tblArco\" (\"IDArco\", \"IDScenario\", \"IDGestore\", \"IDProvenienza\", \"IDDestinazione\", \"IDTipo\", \"Lunghezza\", \"TrattaDiStazione\", \"IDLinea\", \"Progressiva\", \"UsoArco\", \"UUID\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		PreparedStatement stmtCodice = this.connection
				.prepareStatement("INSERT INTO \"tblArcoCodice\" (\"IDArco\", \"IDTipoCodice\", \"CodiceArco\") VALUES (?, ?, ?);");

		for (DatiArco dati : archi) {
			query.setInt(1, dati.idArco);
			query.setInt(2, this.scenarioId);
			query.setInt(3, dati.idGestore);
			query.setInt(4, dati.idLocalitaProvenienza);
			query.setInt(5, dati.idLocalitaDestinazione);
			query.setInt(6, dati.getTipo().getID());
			// A length of 0 is stored as 1; any other value, including a negative one, is written
			// unchanged.
			if (dati.lunghezza == 0) {
				query.setInt(7, 1);
			} else {
				query.setInt(7, dati.lunghezza);
			}
			query.setBoolean(8, dati.trattaDiStazione);
			if (dati.idLinea != null) {
				query.setInt(9, dati.idLinea);
			} else {
				query.setNull(9, java.sql.Types.INTEGER);
			}
			if (dati.progressivo != null) {
				query.setInt(10, dati.progressivo);
			} else {
				query.setNull(10, java.sql.Types.INTEGER);
			}
			if (dati.usoArco != null) {
				query.setString(11, dati.usoArco.name());
			} else {
				query.setNull(11, java.sql.Types.VARCHAR);
			}
			query.setString(12, dati.getUUID());
			query.addBatch();
			/*
			 * Codici
			 */
			for (Map.Entry<Integer, String> cella : codeTypes.entries(dati.mappaDescrizioni)) {
				stmtCodice.setInt(1, dati.idArco);
				stmtCodice.setInt(2, cella.getKey());
				stmtCodice.setString(3, cella.getValue());
				stmtCodice.addBatch();
			}
			// The arc is marked as no longer new while its rows are still only batched; if
			// executeBatch fails below, the flag has already been changed.
			dati.setNonNuovo();
		}
		// Arc rows run before their codes so every tblArcoCodice row finds its tblArco row already
		// inserted.
		query.executeBatch();
		stmtCodice.executeBatch();
		query.close();
		stmtCodice.close();
	}

	/**
	 * Salva un insieme di archi sul database
	 *
	 * @param codeTypes
	 * @param archi
	 * @throws SQLException
	 */
	public void updateArchi(CodeTypeRegistry codeTypes, Set<DatiArco> archi) throws SQLException {

		if (this.transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		if (archi.isEmpty()) {
			return;
		}
		PreparedStatement query = this.connection.prepareStatement(
				"UPDATE \"tblArco\" SET \"IDGestore\"=?, \"IDProvenienza\"=?, \"IDDestinazione\"=?, \"IDTipo\"=?, \"Lunghezza\"=?, \"TrattaDiStazione\"=?, \"IDLinea\"=?, \"Progressiva\"=?, \"UsoArco\"=? WHERE \"IDArco\"=?;");
		PreparedStatement stmtDel = this.connection
				.prepareStatement("DELETE FROM \"tblArcoCodice\" WHERE \"IDArco\" = ?;");
		PreparedStatement stmtCod = this.connection
				.prepareStatement("INSERT INTO \"tblArcoCodice\" (\"IDArco\", \"IDTipoCodice\", \"CodiceArco\") VALUES (?, ?, ?);");

		for (DatiArco dati : archi) {
			query.setInt(1, dati.idGestore);
			query.setInt(2, dati.idLocalitaProvenienza);
			query.setInt(3, dati.idLocalitaDestinazione);
			query.setInt(4, dati.getTipo().getID());
			// Same length rule as on insert: 0 becomes 1.
			if (dati.lunghezza == 0) {
				query.setInt(5, 1);
			} else {
				query.setInt(5, dati.lunghezza);
			}
			query.setBoolean(6, dati.trattaDiStazione);
			if (dati.idLinea != null) {
				query.setInt(7, dati.idLinea);
			} else {
				query.setNull(7, java.sql.Types.INTEGER);
			}
			if (dati.progressivo != null) {
				query.setInt(8, dati.progressivo);
			} else {
				query.setNull(8, java.sql.Types.INTEGER);
			}
			if (dati.usoArco != null) {
				query.setString(9, dati.usoArco.name());
			} else {
				query.setNull(9, java.sql.Types.VARCHAR);
			}
			query.setInt(10, dati.idArco);
			query.addBatch();
			stmtDel.setInt(1, dati.idArco);
			stmtDel.addBatch();
			/*
			 * Codici
			 */
			for (Map.Entry<Integer, String> cella : codeTypes.entries(dati.mappaDescrizioni)) {
				stmtCod.setInt(1, dati.idArco);
				stmtCod.setInt(2, cella.getKey());
				stmtCod.setString(3, cella.getValue());
				stmtCod.addBatch();
			}
		}
		query.executeBatch();
		query.close();
		// Old codes of every arc in the set are deleted before any new code is inserted, so
		// executing these batches in a different order would wipe out the codes just written.
		stmtDel.executeBatch();
		stmtDel.close();
		stmtCod.executeBatch();
		stmtCod.close();
	}

	/**
	 * Elimina sul database l'arco corrispondente all'id
	 *
	 * @param arcoId
	 * @throws SQLException
	 */
	public void deleteArco(int arcoId) throws SQLException {
		if (this.transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		// Rows that refer to the arc in other tables are deleted before the arc row itself.
		this.statement.executeUpdate("DELETE FROM \"tblArcoCodice\" WHERE \"IDArco\"=" + arcoId + ";");
		this.statement.executeUpdate("DELETE FROM \"tblArcoLocalita\" WHERE \"IDArco\"=" + arcoId + ";");
		this.statement.executeUpdate(
				"DELETE FROM \"tblMatriceStazione\" WHERE (\"IDArcoIngresso\"=" + arcoId + " OR \"IDArcoUscita\"="
						+ arcoId + ");");
		this.statement.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDArco\"=" + arcoId + ";");
		this.statement.executeUpdate("DELETE FROM \"tblOreDiPunta\" WHERE \"IDArco\"=" + arcoId + ";");
		this.statement.executeUpdate("DELETE FROM \"tblItinerariStazione\" WHERE \"IDArco\" = " + arcoId + ";");
		this.statement.executeUpdate("DELETE FROM \"tblItinerariBivio\" WHERE (\"IDArcoIn\" = " + arcoId
				+ " OR \"IDArcoOut\" = " + arcoId + ");");
		int aggiornati = this.statement.executeUpdate("DELETE FROM \"tblArco\" WHERE \"IDArco\"=" + arcoId + ";");
		// Exactly one arc row must be deleted; 0 (unknown id) is reported as an error.
		if (aggiornati != 1) {
			throw new SQLException("Errore eliminazione");
		}
	}
	private final LinkedList<Integer> cachedTrainIds = new LinkedList<Integer>();
	
	/**
	 * Carica tutti i binari dallo scenario corrente
	 * 
	 * @param codeTypes Riferimento al gestore dei tipi di codici
	 * @param marciapiedi Marciapiedi per località, le cui posizioni vengono
	 *                    saltate nella normalizzazione
	 * @return Lista dei binari caricati, organizzati per ID della stazione
	 * @throws SQLException
	 */
	public Map<Integer, Map<Integer, DatiBinario>> loadBinari(CodeTypeRegistry codeTypes, 
			Map<Integer, Map<Integer, DatiMarciapiede>> marciapiedi) 
			throws SQLException {

		// A free permit means no transaction is open, so the load is refused instead of running
		// outside one.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/*
		 * Query per caricare tutti i binari con descrizione corrispondente
		 */
		Map<Integer, Map<Integer, DatiBinario>> result = new HashMap<Integer, Map<Integer, DatiBinario>>();
		// The join yields one row per code of a track, so the same track can appear on several
		// rows. Tracks with no code row are not returned at all.
		PreparedStatement statement = connection
				.prepareStatement("SELECT \"tblBinarioStazione\".\"IDBinarioStazione\", \"tblBinarioStazione\".\"IDLocalita\", "
						+ "\"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\", \"IngressoSuOccupato\", "
						+ "\"Virtuale\", \"IDMarciapiede\", \"IDTipoCodice\", \"Nome\", \"Lato\", \"tblBinarioStazione\".\"UUID\" "
						+ "FROM \"tblBinarioStazione\" "
						+ "JOIN \"tblBinarioStazioneCodice\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\" "
						+ "= \"tblBinarioStazioneCodice\".\"IDBinarioStazione\") "
						+ "JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblBinarioStazione\".\"IDLocalita\") "
						+ "WHERE \"IDScenario\"=?");
		statement.setInt(1, scenarioId);
		ResultSet resultSet = statement.executeQuery();
		// Codes with side " " are collected here per track and only turned into
		// mappaDescrizioniBinario after the loop, once every row of the track has been read.
		HashMap<Integer, HashMap<Integer, String>> descrizioniBinarioPerId = new HashMap<Integer, HashMap<Integer, String>>();
		while (resultSet.next()) {
			int IDBinario = resultSet.getInt(1);
			int idLocalita = resultSet.getInt(2);
			Map<Integer, DatiBinario> binariLocalita = result.get(idLocalita);
			if (binariLocalita == null) {
				binariLocalita = new HashMap<Integer, DatiBinario>();
				result.put(idLocalita, binariLocalita);
			}
			// This is a get-or-create, because a track seen on an earlier row must be reused so
			// its code maps keep growing instead of being replaced.
			DatiBinario binario = binariLocalita.get(IDBinario);
			if (binario == null) {
				binario = new DatiBinario(false);
				binariLocalita.put(IDBinario, binario);
			}
			// The scalar fields are rewritten on every row of the same track. This is harmless
			// because the join repeats the same track values on each of its rows.
			binario.idBinario = IDBinario;
			binario.idLocalita = idLocalita;
			
			binario.lunghezza = resultSet.getInt(3);
			// wasNull() refers to the last column read, so it must come right after getInt(3).
			// Without it a NULL length would load as 0.
			if (resultSet.wasNull())
				binario.lunghezza = null;

			// No null check is made here, because this value is replaced anyway by the normalized
			// position further down.
			binario.posizione = resultSet.getInt(4);

			binario.posizioneAsseStazione = resultSet.getInt(5);
			if (resultSet.wasNull())
				binario.posizioneAsseStazione = null;

			binario.ingressoSuOccupato = resultSet.getBoolean(6);
			binario.setVirtuale(resultSet.getBoolean(7));

			binario.idMarciapiede = resultSet.getInt(8);
			if (resultSet.wasNull())
				binario.idMarciapiede = null;

			// In base al lato del codice, popolo il dato corrispondente nel DatiBinario
			String lato = resultSet.getString(11);
			// The side letter decides where the code goes. "S" goes to the left signal map, "D" to
			// the right one, and " " to the track descriptions. Any other letter drops the code.
			if (lato.equals("S"))
				binario.mappaDescrizioniSegnaleSx.put(resultSet.getInt(9), resultSet.getString(10));
			if (lato.equals(" ")) {
				HashMap<Integer, String> descrizioniLocali = descrizioniBinarioPerId
						.get(IDBinario);
				if (descrizioniLocali == null) {
					descrizioniLocali = new HashMap<Integer, String>();
					descrizioniBinarioPerId.put(IDBinario, descrizioniLocali);
				}
				descrizioniLocali.put(resultSet.getInt(9), resultSet.getString(10));
			}
			if (lato.equals("D"))
				binario.mappaDescrizioniSegnaleDx.put(resultSet.getInt(9), resultSet.getString(10));
			binario.uuid = resultSet.getString(12);
		}

		/* Normalizzo le posizioni */
		for (Map.Entry<Integer, Map<Integer, DatiBinario>> entry : result
				.entrySet()) {
			// Positions held by platforms in the same location are reserved, so tracks are
			// numbered around them.
			Map<Integer, DatiMarciapiede> marciapediLocalita = marciapiedi.get(entry.getKey());
			Set<Integer> posMarciapiedi = new HashSet<Integer>();
			if (marciapediLocalita != null)
				for (DatiMarciapiede marciapede: marciapediLocalita.values())
					posMarciapiedi.add(marciapede.posizione);
			
			Map<Integer, DatiBinario> binariLocalita = entry.getValue();
			LinkedList<DatiBinario> binariDaNormalizzare = new LinkedList<DatiBinario>(
					binariLocalita.values());
			// The sort order comes from DatiBinario's own ordering, and the numbering below
			// follows it. Changing that ordering renumbers every track.
			Collections.sort(binariDaNormalizzare);
			// Example: platforms at positions {2, 4} and three tracks give the tracks positions 1,
			// 3 and 5. A location with no platforms numbers its tracks 1..n.
			int posizioneNormalizzata = 1;
			while (posMarciapiedi.contains(posizioneNormalizzata))
				posizioneNormalizzata++;
			for (DatiBinario binario : binariDaNormalizzare) {
				// A track with no " " code passes null here, and the code type manager decides
				// what that means.
				binario.mappaDescrizioniBinario = codeTypes.buildMappaDescrizioni(binario.idBinario,
						descrizioniBinarioPerId.get(binario.idBinario));
				binario.posizione = posizioneNormalizzata;
				posizioneNormalizzata++;
				while (posMarciapiedi.contains(posizioneNormalizzata))
					posizioneNormalizzata++;
			}
		}
		resultSet.close();
		statement.close();

		return result;
	}
	
	/**
	 * Effettua una prenotazione di ID
	 * 
	 * @param preload Numero di ID da prenotare nella cache
	 * @throws SQLException
	 */
	public void reserveBinarioIds(int preload) 
			throws SQLException {
				
		/* Prenoto gli ID successivi */
        cachedBinarioIds.addAll(nextSequenceValues("tblBinariStazione_IDBinarioStazione_seq", preload));
	}
	
	/**
	 * Ottiene l'ID del binario successivo da utilizzare
	 * 
	 * @return ID del binario
	 * @throws SQLException
	 */
	public int nextBinarioId() 
			throws SQLException {
		
		// Reserved IDs are handed out first, in the order they were reserved. The sequence is
		// queried only once the cache is empty.
		if (cachedBinarioIds.size() > 0)
			return cachedBinarioIds.removeFirst();
		
		/* Ottengo l'ID successivo */
		ResultSet resultSet = statement
				.executeQuery("SELECT nextval('public.\"tblBinariStazione_IDBinarioStazione_seq\"')");
		// nextval always returns exactly one row, so a single next() is enough.
		resultSet.next();
		int result = resultSet.getInt(1);
		resultSet.close();
		return result;
	}

	/**
	 * Inserisce un set di binari
	 * 
	 * @param codeTypes
	 *            Riferimento al gestore dei tipi di codici
	 * @param binari
	 *            Set dei binari da inserire
	 * @throws SQLException
	 */
	public void insertBinari(CodeTypeRegistry codeTypes, 
			Set<DatiBinario> binari) 
			throws SQLException {
		
		// A free permit means no transaction is open, so the call fails before anything is
		// written.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// An empty set returns here, before any statement is prepared.
		if (binari.isEmpty())
			return;
		
		/* Inserimento del binario */
		PreparedStatement binarioStat = connection
				.prepareStatement("INSERT INTO \"tblBinarioStazione\" (\"IDBinarioStazione\", "
						+ "\"IDLocalita\", \"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\", "
						+ "\"IngressoSuOccupato\", \"IDMarciapiede\", \"UUID\", \"Virtuale\") VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?);");
		/* Inserimento del codice del binario */
		PreparedStatement codiceStat = connection
				.prepareStatement("INSERT INTO \"tblBinarioStazioneCodice\" (\"IDBinarioStazione\", "
						+ "\"IDTipoCodice\", \"Nome\", \"Lato\") VALUES (?, ?, ?, ?);");

		for (DatiBinario binario : binari) {
			if (binario.mappaDescrizioniBinario.isEmpty())
				break;
			binarioStat.setInt(1, binario.idBinario);
			binarioStat.setInt(2, binario.idLocalita);
			if (binario.lunghezza == null)
				binarioStat.setNull(3, Types.INTEGER);
			else
				binarioStat.setInt(3, binario.lunghezza);
			binarioStat.setInt(4, binario.posizione);
			if (binario.posizioneAsseStazione == null)
				binarioStat.setNull(5, Types.INTEGER);
			else
				binarioStat.setInt(5, binario.posizioneAsseStazione);
			binarioStat.setBoolean(6, binario.ingressoSuOccupato);
			if (binario.idMarciapiede == null)
				binarioStat.setNull(7, Types.INTEGER);
			else
				binarioStat.setInt(7, binario.idMarciapiede);
			binarioStat.setString(8, binario.uuid);
			binarioStat.setBoolean(9, binario.isVirtuale());
			// The track row is batched before its codes, and the track batch is executed first, so
			// each code row is written after its track.
			binarioStat.addBatch();
			for (Map.Entry<Integer, String> codice : codeTypes.entries(binario.mappaDescrizioniBinario)) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, codice.getKey());
				codiceStat.setString(3, codice.getValue());
				// Side " " marks a track description, matching what loadBinari reads back into the
				// descriptions map.
				codiceStat.setString(4, " ");
				codiceStat.addBatch();
			}
			for (int idCodice: binario.mappaDescrizioniSegnaleSx.keySet()) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, idCodice);
				codiceStat.setString(3, binario.mappaDescrizioniSegnaleSx.get(idCodice));
				codiceStat.setString(4, "S");
				codiceStat.addBatch();
			}
			for (int idCodice: binario.mappaDescrizioniSegnaleDx.keySet()) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, idCodice);
				codiceStat.setString(3, binario.mappaDescrizioniSegnaleDx.get(idCodice));
				codiceStat.setString(4, "D");
				codiceStat.addBatch();
			}
			// The track is marked as no longer new as soon as it is batched, before the batch
			// actually runs. If the execution fails, the object still reads as not new.
			binario.setNonNuovo();
		}

		// The tracks are executed before the codes because the code rows refer to track IDs
		// inserted in this call.
		binarioStat.executeBatch();
		binarioStat.close();

		codiceStat.executeBatch();
		codiceStat.close();
	}

	/**
	 * Aggiorna le informazioni di una lista di binari sull'attuale scenario
	 * 
	 * @param codeTypes
	 *            Riferimento al gestore dei tipi di codice
	 * @param binari
	 *            Lista di binari da aggiornare
	 * @throws SQLException
	 */
	public void updateBinari(CodeTypeRegistry codeTypes, 
			Set<DatiBinario> binari) 
					throws SQLException {
		
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		if (binari.isEmpty())
			return;
		
		/* Query utilizzate all'interno della procedura */
		PreparedStatement binarioStat = connection
				.prepareStatement("UPDATE \"tblBinarioStazione\" SET \"IDLocalita\"=?, \"Lunghezza\"=?, "
						+ "\"Posizione\"=?, \"PosizioneAsseStazione\"=?, \"IngressoSuOccupato\"=?, \"IDMarciapiede\"=?, \"Virtuale\"=? "
						+ "WHERE \"IDBinarioStazione\"=?");
		
		// The codes are replaced rather than updated. All existing code rows of the track are
		// deleted, and the current ones are inserted again.
		PreparedStatement deleteStat = connection
				.prepareStatement("DELETE FROM \"tblBinarioStazioneCodice\" WHERE \"IDBinarioStazione\"=?");

		PreparedStatement codiceStat = connection
				.prepareStatement("INSERT INTO \"tblBinarioStazioneCodice\" (\"IDBinarioStazione\", "
						+ "\"IDTipoCodice\", \"Nome\", \"Lato\") VALUES (?, ?, ?, ?);");

		/* Aggiornamento dei binari */
		for (DatiBinario binario : binari) {
			binarioStat.setInt(1, binario.idLocalita);
			if (binario.lunghezza == null)
				binarioStat.setNull(2, Types.INTEGER);
			else
				binarioStat.setInt(2, binario.lunghezza);
			binarioStat.setInt(3, binario.posizione);
			if (binario.posizioneAsseStazione == null)
				binarioStat.setNull(4, Types.INTEGER);
			else
				binarioStat.setInt(4, binario.posizioneAsseStazione);
			binarioStat.setBoolean(5, binario.ingressoSuOccupato);
			if (binario.idMarciapiede == null)
				binarioStat.setNull(6, Types.INTEGER);
			else
				binarioStat.setInt(6, binario.idMarciapiede);
			binarioStat.setBoolean(7, binario.isVirtuale());
			binarioStat.setInt(8, binario.idBinario);
			binarioStat.addBatch();
			
			deleteStat.setInt(1, binario.idBinario);
			deleteStat.addBatch();

			/* Aggiorno i codici del binario */
			for (Map.Entry<Integer, String> codice : codeTypes.entries(binario.mappaDescrizioniBinario)) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, codice.getKey());
				codiceStat.setString(3, codice.getValue());
				codiceStat.setString(4, " ");
				codiceStat.addBatch();
			}
			for (int idCodice: binario.mappaDescrizioniSegnaleSx.keySet()) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, idCodice);
				codiceStat.setString(3, binario.mappaDescrizioniSegnaleSx.get(idCodice));
				codiceStat.setString(4, "S");
				codiceStat.addBatch();
			}
			for (int idCodice: binario.mappaDescrizioniSegnaleDx.keySet()) {
				codiceStat.setInt(1, binario.idBinario);
				codiceStat.setInt(2, idCodice);
				codiceStat.setString(3, binario.mappaDescrizioniSegnaleDx.get(idCodice));
				codiceStat.setString(4, "D");
				codiceStat.addBatch();
			}
		}

		// The execution order matters here. The deletes must run before the inserts, or the
		// freshly inserted codes would be deleted too.
		binarioStat.executeBatch();
		binarioStat.close();
		
		deleteStat.executeBatch();
		deleteStat.close();

		codiceStat.executeBatch();
		codiceStat.close();
	}

	/**
	 * Cancella un binario
	 * 
	 * @param IDBinario
	 *            ID del binario
	 * @throws SQLException
	 */
	public void deleteBinario(int IDBinario) 
			throws SQLException {
		
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Rows that reference the track are removed or set to NULL before the track row itself, so
		// nothing still points to it when it is deleted.
		statement
				.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDBinarioStart\"=" + IDBinario);
		statement
				.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDBinarioStop\"="
						+ IDBinario);
		statement
				.executeUpdate("DELETE FROM \"tblMatriceStazione\" WHERE \"IDBinarioStazione\"="
						+ IDBinario);
		statement
				.executeUpdate("DELETE FROM \"tblBinarioStazioneCodice\" WHERE \"IDBinarioStazione\"="
						+ IDBinario);
		// Routes keep their row and only lose the link to the track.
		statement
			.executeUpdate("UPDATE \"tblPercorsoLocalita\" SET \"IDBinario\" = NULL WHERE \"IDBinario\"="
					+ IDBinario);
		statement
				.executeUpdate("DELETE FROM \"tblBinarioStazione\" WHERE \"IDBinarioStazione\"="
						+ IDBinario);
	}

	/**
	 * Carica tutti i marciapiedi dallo scenario corrente
	 * 
	 * @return Lista dei marciapiedi caricati, organizzati per ID della stazione
	 *         e per ID del marciapiede
	 * @throws SQLException
	 */
	public Map<Integer, Map<Integer, DatiMarciapiede>> loadMarciapiedi() 
			throws SQLException {

		// A free permit means no transaction is open, so the load is refused.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/*
		 * Query per caricare tutti i marciapiedi dello scenario
		 */
		Map<Integer, Map<Integer, DatiMarciapiede>> result = new HashMap<Integer, Map<Integer, DatiMarciapiede>>();
		PreparedStatement statement = connection
				.prepareStatement("SELECT \"tblMarciapiede\".\"IDMarciapiede\", \"tblMarciapiede\".\"IDLocalita\", "
						+ "\"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\" "
						+ "FROM \"tblMarciapiede\" "
						+ "JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblMarciapiede\".\"IDLocalita\") "
						+ "WHERE \"IDScenario\"=?");
		statement.setInt(1, scenarioId);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int idLocalita = resultSet.getInt(2);
			Map<Integer, DatiMarciapiede> marciapiediLocalita = result.get(idLocalita);
			if (marciapiediLocalita == null) {
				marciapiediLocalita = new HashMap<Integer, DatiMarciapiede>();
				result.put(idLocalita, marciapiediLocalita);
			}
			
			// Unlike tracks, each platform comes from exactly one row, so a new object is created
			// every time.
			DatiMarciapiede marciapiede = new DatiMarciapiede(false);
			marciapiede.idMarciapiede = resultSet.getInt(1);
			marciapiede.idLocalita = idLocalita;
			
			marciapiede.lunghezza = resultSet.getInt(3);
			if (resultSet.wasNull())
				marciapiede.lunghezza = null;

			// The stored position is used as is. loadBinari relies on these values to skip
			// reserved slots.
			marciapiede.posizione = resultSet.getInt(4);

			marciapiede.posizioneAsseStazione = resultSet.getInt(5);
			if (resultSet.wasNull())
				marciapiede.posizioneAsseStazione = null;

			marciapiediLocalita.put(marciapiede.idMarciapiede, marciapiede);
		}

		resultSet.close();
		statement.close();

		return result;
	}
	
	/**
	 * Ottiene l'ID del marciapiede successivo da utilizzare
	 * 
	 * @return ID del marciapiede
	 * @throws SQLException
	 */
	public int nextMarciapiedeId() 
			throws SQLException {
				
		/* Ottengo l'ID successivo */
		ResultSet resultSet = statement
				.executeQuery("SELECT nextval('public.\"tblMarciapiede_IDMarciapiede_seq\"')");
		// nextval always returns exactly one row.
		resultSet.next();
		int result = resultSet.getInt(1);
		resultSet.close();
		return result;
	}

	/**
	 * Inserisce un marciapiede
	 * 
	 * @param marciapiede
	 *            Dati del marciapiede da inserire
	 * @throws SQLException
	 */
	public void insertMarciapiede(DatiMarciapiede marciapiede) 
			throws SQLException {

		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/* Inserimento del marciapiede */
		PreparedStatement statement = connection
				.prepareStatement("INSERT INTO \"tblMarciapiede\" (\"IDMarciapiede\", "
						+ "\"IDLocalita\", \"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\") VALUES "
						+ "(?, ?, ?, ?, ?);");

		statement.setInt(1, marciapiede.idMarciapiede);
		statement.setInt(2, marciapiede.idLocalita);
		if (marciapiede.lunghezza == null)
			statement.setNull(3, Types.INTEGER);
		else
			statement.setInt(3, marciapiede.lunghezza);
		statement.setInt(4, marciapiede.posizione);
		if (marciapiede.posizioneAsseStazione == null)
			statement.setNull(5, Types.INTEGER);
		else
			statement.setInt(5, marciapiede.posizioneAsseStazione);
		statement.executeUpdate();
		statement.close();
		// The platform is marked as not new only after executeUpdate has succeeded.
		marciapiede.setNonNuovo();
	}

	/**
	 * Aggiorna un marciapiede
	 * 
	 * @param marciapiede
	 *            Dati del marciapiede da aggiornare
	 * @throws SQLException
	 */
	public void updateMarciapiede(DatiMarciapiede marciapiede) 
			throws SQLException {

		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/* Aggiornamento del marciapiede */
		PreparedStatement statement = connection
				.prepareStatement("UPDATE \"tblMarciapiede\" SET \"IDLocalita\"=?, \"Lunghezza\"=?, "
						+ "\"Posizione\"=?, \"PosizioneAsseStazione\"=? WHERE \"IDMarciapiede\"=?");
		
		statement.setInt(1, marciapiede.idLocalita);
		if (marciapiede.lunghezza == null)
			statement.setNull(2, Types.INTEGER);
		else
			statement.setInt(2, marciapiede.lunghezza);
		statement.setInt(3, marciapiede.posizione);
		if (marciapiede.posizioneAsseStazione == null)
			statement.setNull(4, Types.INTEGER);
		else
			statement.setInt(4, marciapiede.posizioneAsseStazione);
		statement.setInt(5, marciapiede.idMarciapiede);
		statement.executeUpdate();
		statement.close();
	}

	/**
	 * Cancella un marciapiede
	 * 
	 * @param IDMarciapiede
	 *            ID del marciapiede
	 * @throws SQLException
	 */
	public void deleteMarciapiede(int IDMarciapiede) 
			throws SQLException {
		
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Tracks keep their row and only drop the platform reference, and this happens before the
		// platform row is deleted.
		statement
				.executeUpdate("UPDATE \"tblBinarioStazione\" SET \"IDMarciapiede\"=null WHERE \"IDMarciapiede\"=" + IDMarciapiede);
		statement
				.executeUpdate("DELETE FROM \"tblMarciapiede\" WHERE \"IDMarciapiede\"=" + IDMarciapiede);
	}

	/**
	 * Carica i TDS minimi dallo scenario corrente e organizza i risultati in
	 * una struttura dati comoda alla visualizzazione
	 * 
	 * @return Lista dei TDS minimi
	 * @throws SQLException
	 */
	public List<DatiTDSMinimo> loadTDSMinimi(CategoriaTrenoCollection categorie, StationLoadFactorStore stationLoadFactors) 
			throws SQLException {

		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/* Ottengo gli station load factor e le categorie treno */
		Map<Integer, IDatiStationLoadFactor> stationLoadFactorPerId = new HashMap<Integer, IDatiStationLoadFactor>();
		// The IDs are indexed so each row can be resolved in constant time. An ID with no match
		// leaves a null station load factor or category on the loaded row.
		for (IDatiStationLoadFactor stationLoadFactor : stationLoadFactors.getAll())
			stationLoadFactorPerId.put(stationLoadFactor.getID(), stationLoadFactor);
		Map<Integer, IDatiCategoriaTreno> categoriePerId = new HashMap<Integer, IDatiCategoriaTreno>();
		for (IDatiCategoriaTreno categoria : categorie.getElementi())
			categoriePerId.put(categoria.getID(), categoria);

		/* Ottengo i TDS minimi associati */
		List<DatiTDSMinimo> result = new LinkedList<DatiTDSMinimo>();

		// scenarioId is an int, so concatenating it into the query cannot change the query's
		// structure.
		String stringaQuery = "SELECT \"IDStationLoadFactor\", \"IDCategoriaTreno\", \"TDSMinimoPunta\", "
				+ "\"TDSMinimoMorbida\", \"TDSPianificato\", \"DeltaTDSGiro\" FROM \"tblTDSMinimo\" WHERE "
				+ "(\"IDScenario\"=" + scenarioId + ");";

		ResultSet resultSet = statement.executeQuery(stringaQuery);
		while (resultSet.next()) {
			DatiTDSMinimo dati = new DatiTDSMinimo();
			dati.setStationLoadFactor(stationLoadFactorPerId.get(resultSet.getInt(1)));
			dati.setCategoriaTreno(categoriePerId.get(resultSet.getInt(2)));
			dati.tdsMinimoPunta = resultSet.getInt(3);
			dati.tdsMinimoMorbida = resultSet.getInt(4);
			// A NULL off-peak value loads as null instead of 0. The peak value and the delta have
			// no such check, so NULL becomes 0 for them.
			if (resultSet.wasNull())
				dati.tdsMinimoMorbida = null;
			dati.tdsPianificato = resultSet.getInt(5);
			if (resultSet.wasNull())
				dati.tdsPianificato = null;
			// deltaTDSGiro has no wasNull check, so a NULL value loads as 0.
			dati.deltaTDSGiro = resultSet.getInt(6);
			result.add(dati);
		}
		resultSet.close();

		return result;
	}

	/**
	 * Salva i TDS minimi nello scenario corrente
	 * 
	 * @param mappaTDS
	 *            Elenco dei TDS minimi
	 * @param timestamp
	 *            Versione oraria delle modifiche
	 * @throws SQLException
	 */
	public void saveTDSMinimi(Iterable<DatiTDSMinimo> mappaTDS, 
			int timestamp) throws SQLException {

		// A free permit means no transaction is open, so nothing is saved.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/* Chiudo la versione attuale dello storico (IDVersioneOrarioA = 2147483646) */
		if (historyEnabled)
			statement
					.executeUpdate("UPDATE \"tblTDSMinimo_Storico\" SET \"IDVersioneOrarioA\"="
							+ (timestamp - 1)
							+ " WHERE (\"IDScenario\"="
							+ scenarioId
							+ " AND \"IDVersioneOrarioA\"="
							+ MAX_ID + ");");

		/* Cancello tutti i TDS minimi esistenti dello scenario */
		statement
				.executeUpdate("DELETE FROM \"tblTDSMinimo\" WHERE \"IDScenario\"="
						+ scenarioId);

		/* Registro i TDS minimi */
		PreparedStatement tdsMinimoStorico = connection
				.prepareStatement("INSERT INTO \"tblTDSMinimo_Storico\""
						+ "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDStationLoadFactor\", "
						+ "\"IDCategoriaTreno\", \"TDSMinimoPunta\", \"TDSMinimoMorbida\", \"TDSPianificato\", "
						+ "\"DeltaTDSGiro\", \"IDScenario\") "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
		// The current table is fully rewritten. All rows of the scenario were deleted above, so
		// any entry missing from mappaTDS is lost from the current table.
		PreparedStatement tdsMinimoAttuale = connection
				.prepareStatement("INSERT INTO \"tblTDSMinimo\""
						+ "(\"IDStationLoadFactor\", \"IDCategoriaTreno\", \"TDSMinimoPunta\", "
						+ "\"TDSMinimoMorbida\", \"TDSPianificato\", \"DeltaTDSGiro\", \"IDScenario\") "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?);");

		// Each entry must have a non-null station load factor and category, because getID() is
		// called on both of them.
		for (DatiTDSMinimo tds : mappaTDS) {
			/* Storia */
			if (historyEnabled) {
				// A history row is valid from timestamp until the marker 2147483646, which flags
				// it as still open. Example: saving with timestamp 100 first closes the open rows
				// at 99 and then opens the new ones from 100.
				tdsMinimoStorico.setInt(1, timestamp);
				// The marker is set with setLong to match the long literal used in the closing
				// UPDATE, so both use the same value.
				tdsMinimoStorico.setLong(2, MAX_ID);
				tdsMinimoStorico.setInt(3, tds.getStationLoadFactor().getID());
				tdsMinimoStorico.setInt(4, tds.getCategoriaTreno().getID());
				tdsMinimoStorico.setInt(5, tds.tdsMinimoPunta);
				if (tds.tdsMinimoMorbida == null)
					tdsMinimoStorico.setNull(6, Types.INTEGER);
				else
					tdsMinimoStorico.setInt(6, tds.tdsMinimoMorbida);
				if (tds.tdsPianificato == null)
					tdsMinimoStorico.setNull(7, Types.INTEGER);
				else
					tdsMinimoStorico.setInt(7, tds.tdsPianificato);
				tdsMinimoStorico.setInt(8, tds.deltaTDSGiro);
				tdsMinimoStorico.setInt(9, scenarioId);
				tdsMinimoStorico.addBatch();
			}
			/* TDS minimi attuali */
			tdsMinimoAttuale.setInt(1, tds.getStationLoadFactor().getID());
			tdsMinimoAttuale.setInt(2, tds.getCategoriaTreno().getID());
			tdsMinimoAttuale.setInt(3, tds.tdsMinimoPunta);
			if (tds.tdsMinimoMorbida == null)
				tdsMinimoAttuale.setNull(4, Types.INTEGER);
			else
				tdsMinimoAttuale.setInt(4, tds.tdsMinimoMorbida);
			if (tds.tdsPianificato == null)
				tdsMinimoAttuale.setNull(5, Types.INTEGER);
			else
				tdsMinimoAttuale.setInt(5, tds.tdsPianificato);
			tdsMinimoAttuale.setInt(6, tds.deltaTDSGiro);
			tdsMinimoAttuale.setInt(7, scenarioId);
			tdsMinimoAttuale.addBatch();
		}

		/* Salvo i TdS minimi nello storico */
		tdsMinimoStorico.executeBatch();
		tdsMinimoStorico.close();
		/* Salvo i nuovi TdS nella tabella attuale */
		tdsMinimoAttuale.executeBatch();
		tdsMinimoAttuale.close();
	}

	/**
	 * Groups the edge-to-location rows by location id. Only rows whose edge is in archi and
	 * touches that location at one of its ends are kept.
	 */
	public Map<Integer, LinkedList<DatiArcoLocalita>> loadArcoLocalita(Map<Integer, DatiArco> archi) throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		Map<Integer, LinkedList<DatiArcoLocalita>> r = new HashMap<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"IDArco\", \"tblArcoLocalita\".\"IDLocalita\", \"Lato\", \"Posizione\" FROM \"tblArcoLocalita\" JOIN \"tblLocalita\" ON (\"tblArcoLocalita\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\") WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		ResultSet s = ps.executeQuery();
		while (s.next())
		{
			DatiArcoLocalita val = new DatiArcoLocalita();
			val.idArco = s.getInt("IDArco");
			val.idLocalita = s.getInt("IDLocalita");

			DatiArco arco = archi.get(val.idArco);
			// Drops rows whose edge is unknown or does not start or end at this location, so
			// callers never see a link that does not connect to the station.
			if (arco == null || (arco.idLocalitaProvenienza != val.idLocalita && arco.idLocalitaDestinazione != val.idLocalita))
			{
				System.err.println("Ignoring edge " + (arco == null ? "null" : arco.idArco) + " in layout of station/juction " + val.idLocalita + ". It is advised to reset the layout of this station to permanently remove this error.");
				continue; // Skip link che non legano stazione
			}

			val.posizione = s.getInt("Posizione");
			// An unrecognised or null Lato value falls back to side S instead of failing the whole
			// load.
			try {
				val.lato = DatiArcoLocalita.LatoStazione.valueOf(s.getString("Lato"));
			} catch(IllegalArgumentException | NullPointerException e) {
				val.lato = DatiArcoLocalita.LatoStazione.S;
			}
			// Creates the list the first time a location appears.
			LinkedList<DatiArcoLocalita> archiForLocalita = r.get(val.idLocalita);
			if (archiForLocalita == null)
			{
				archiForLocalita = new LinkedList<>();
				r.put(val.idLocalita, archiForLocalita);
			}
			archiForLocalita.add(val);
		}
		s.close();
		ps.close();
		return r;
	}

	/**
	 * Replaces, for every key in the map, all rows of that location with the given ones. A null
	 * collection only deletes. Locations not in the map are left untouched.
	 */
	public void saveArcoLocalita(Map<Integer, Collection<DatiArcoLocalita>> archiLocalita) throws SQLException
	{
		// se questo fallisce e' perche' si sta salvando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		// cancello le righe di ogni localita' e le reinserisco, al posto di update
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblArcoLocalita\" WHERE \"IDLocalita\"=?;");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblArcoLocalita\"(\"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\") VALUES (?, ?, ?, ?);");
		for (Map.Entry<Integer, Collection<DatiArcoLocalita>> ite : archiLocalita.entrySet())
		{
			int localitaId = ite.getKey();
			Collection<DatiArcoLocalita> set = ite.getValue();

			psD.setInt(1, localitaId);
			psD.addBatch();

			if (set != null)
			{
				for(DatiArcoLocalita item : set) {
					psI.setInt(1, item.idArco);
					psI.setInt(2, localitaId);
					psI.setString(3, item.lato.toString());
					psI.setInt(4, item.posizione);
					psI.addBatch();
				}
			}
		}

		// All deletes run before any insert, so reinserted rows are not removed by a delete for
		// the same location.
		psD.executeBatch();
		psD.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Groups station routes by the location owning the track, reached through tblBinarioStazione.
	 * A HashSet drops duplicates only as far as DatiItinerarioDrittaStazione defines equality.
	 */
	public Map<Integer, Set<DatiItinerarioDrittaStazione>> loadItinerariStazione() throws SQLException
	{
		Map<Integer, Set<DatiItinerarioDrittaStazione>> r = new HashMap<>();
		ResultSet rs = this.statement.executeQuery("SELECT "
				+ "\"tblItinerariStazione\".\"IDArco\", \"tblItinerariStazione\".\"IDBinarioStazione\", \"tblLocalita\".\"IDLocalita\" "
				+ "FROM \"tblItinerariStazione\" \n"
				+ "JOIN \"tblBinarioStazione\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\"=\"tblItinerariStazione\".\"IDBinarioStazione\")\n"
				+ "JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblBinarioStazione\".\"IDLocalita\") WHERE \"IDScenario\"=" + this.scenarioId);

		while (rs.next())
		{
			DatiItinerarioDrittaStazione val = new DatiItinerarioDrittaStazione();
			val.idArco = rs.getInt(1);
			val.idBinarioStazione = rs.getInt(2);
			int idLocalita = rs.getInt(3);

			Set<DatiItinerarioDrittaStazione> list = r.get(idLocalita);
			if (list == null)
			{
				list = new HashSet<>();
				r.put(idLocalita, list);
			}
			list.add(val);
		}

		rs.close();

		return r;
	}

	/**
	 * Replaces the routes of every track belonging to each given location. A null set only
	 * deletes.
	 */
	public void saveItinerariStazione(Map<Integer, Set<DatiItinerarioDrittaStazione>> list) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblItinerariStazione\" WHERE \"IDBinarioStazione\" IN (SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=?)");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblItinerariStazione\" (\"IDArco\", \"IDBinarioStazione\") VALUES (?, ?);");

		for (Map.Entry<Integer, Set<DatiItinerarioDrittaStazione>> ite : list.entrySet())
		{
			int localitaId = ite.getKey();
			psD.setInt(1, localitaId);
			psD.addBatch();

			Set<DatiItinerarioDrittaStazione> set = ite.getValue();
			if (set != null)
			{
				for (DatiItinerarioDrittaStazione v : set)
				{
					psI.setInt(1, v.idArco);
					psI.setInt(2, v.idBinarioStazione);

					psI.addBatch();
				}
			}
		}

		// Deletes run before inserts so the new rows survive.
		psD.executeBatch();
		psD.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Groups junction routes by the destination of the incoming edge, which is the junction
	 * itself.
	 */
	public Map<Integer, Set<DatiItinerarioDrittaBivio>> loadItinerariBivio() throws SQLException
	{
		Map<Integer, Set<DatiItinerarioDrittaBivio>> r = new HashMap<>();
		ResultSet rs = this.statement.executeQuery("SELECT \"tblItinerariBivio\".\"IDArcoIn\", \"tblItinerariBivio\".\"IDArcoOut\", "
				+ "\"tblArco\".\"IDDestinazione\" FROM \"tblItinerariBivio\" "
				+ "JOIN \"tblArco\" ON (\"tblArco\".\"IDArco\"=\"tblItinerariBivio\".\"IDArcoIn\") WHERE \"tblArco\".\"IDScenario\"=" + this.scenarioId);

		while (rs.next())
		{
			DatiItinerarioDrittaBivio val = new DatiItinerarioDrittaBivio();
			val.idArcoIngresso = rs.getInt(1);
			val.idArcoUscita = rs.getInt(2);
			int idLocalita = rs.getInt(3);

			Set<DatiItinerarioDrittaBivio> list = r.get(idLocalita);
			if (list == null)
			{
				list = new HashSet<>();
				r.put(idLocalita, list);
			}

			list.add(val);
		}
		rs.close();

		return r;
	}

	/**
	 * For each junction, clears routes whose incoming edge ends there and routes whose outgoing
	 * edge starts there, then inserts the given ones. A null set only deletes.
	 */
	public void saveItinerariBivio(Map<Integer, Set<DatiItinerarioDrittaBivio>> list) throws SQLException
	{
		PreparedStatement psDO = this.connection.prepareStatement("DELETE FROM \"tblItinerariBivio\" WHERE \"IDArcoIn\" IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDDestinazione\"=?)");
		PreparedStatement psDI = this.connection.prepareStatement("DELETE FROM \"tblItinerariBivio\" WHERE \"IDArcoOut\" IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDProvenienza\"=?)");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblItinerariBivio\" (\"IDArcoIn\", \"IDArcoOut\") VALUES (?, ?);");

		for (Map.Entry<Integer, Set<DatiItinerarioDrittaBivio>> ite : list.entrySet())
		{
			int localitaId = ite.getKey();
			psDO.setInt(1, localitaId);
			psDO.addBatch();

			psDI.setInt(1, localitaId);
			psDI.addBatch();

			Set<DatiItinerarioDrittaBivio> set = ite.getValue();
			if (set != null)
			{
				for (DatiItinerarioDrittaBivio v : set)
				{
					psI.setInt(1, v.idArcoIngresso);
					psI.setInt(2, v.idArcoUscita);

					psI.addBatch();
				}
			}
		}

		psDO.executeBatch();
		psDO.close();

		psDI.executeBatch();
		psDI.close();

		// Inserts run last, after both deletes, so they are not removed.
		psI.executeBatch();
		psI.close();
	}

	/**
	 * Loads corridors first, then attaches their edges. The join restricts edge rows to corridors
	 * of this scenario, so r.get always finds a corridor loaded by the first query.
	 */
	public Map<Integer, DatiCorridoio> loadCorridoi() throws SQLException
	{
		Map<Integer, DatiCorridoio> r = new HashMap<>();

		// i dati primari dei corridoi
		String sql = "SELECT * FROM \"tblCorridoio\" WHERE (\"IDScenario\" = " + this.scenarioId + ");";
		ResultSet rs = this.statement.executeQuery(sql);
		while (rs.next())
		{
			DatiCorridoio dato = new DatiCorridoio(rs.getInt("IDCorridoio"), rs.getString("UUID"), false);
			dato.nomeCorridoio = rs.getString("NomeCorridoio");
			r.put(dato.getID(), dato);
		}
		rs.close();

		// i relativi dati degli archi in ordine di progressivo
		sql = "SELECT TC.\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\" FROM \"tblDatiCorridoio\" TDC "
		+ "JOIN \"tblCorridoio\" TC ON TC.\"IDCorridoio\" = TDC.\"IDCorridoio\" "
		+ "WHERE (\"IDScenario\" = " + this.scenarioId + ") ORDER BY \"IDCorridoio\",\"Progressivo\";";
		rs = this.statement.executeQuery(sql);
		while (rs.next())
		{
			DatiCorridoioArco dato = new DatiCorridoioArco();

			int idCorridoio = rs.getInt(1);
			dato.progressivo = rs.getInt(2);
			dato.idArco = rs.getInt(3);
			dato.idArcoInverso = rs.getInt(4);

			DatiCorridoio dc = r.get(idCorridoio);
			dc.datiCorridoioArchi.add(dato);
		}
		rs.close();

		return r;
	}

	/**
	 * Takes the next value of the sequence. In PostgreSQL nextval is not undone by a rollback, so
	 * an id taken for an unsaved corridor is simply skipped.
	 */
	public int nextCorridoioId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblCorridoio_IDCorridoio_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();
		return newId;
	}

	/**
	 * Inserts new corridors and their edges. Corridors without edges are not written but are still
	 * marked as not new.
	 */
	public void saveCorridoi(Iterable<DatiCorridoio> corridoi) throws SQLException
	{
		PreparedStatement psA = this.connection.prepareStatement("INSERT INTO \"tblCorridoio\"(\"IDCorridoio\", \"IDScenario\", \"NomeCorridoio\", \"UUID\") VALUES (?, ?, ?, ?);");
		PreparedStatement psB = this.connection.prepareStatement("INSERT INTO \"tblDatiCorridoio\"(\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\") VALUES (?, ?, ?, ?);");

		for (DatiCorridoio dc : corridoi)
		{
			// se non ci sono archi allora non salvo il corridoio
			if(dc.datiCorridoioArchi.isEmpty())
			{
				dc.setNonNuovo();
				continue;
			}
			psA.setInt(1, dc.getID());
			psA.setInt(2, this.scenarioId);
			psA.setString(3, dc.nomeCorridoio);
			psA.setString(4, dc.getUUID());
			psA.addBatch();

			// The corridor id is bound once per corridor; JDBC keeps parameter values across
			// addBatch, so only the other three change inside the loop.
			psB.setInt(1, dc.getID());
			// Progressivo
			int p = 1;
			for (DatiCorridoioArco arco : dc.datiCorridoioArchi)
			{
				psB.setInt(2, p);
				psB.setInt(3, arco.idArco);
				psB.setInt(4, arco.idArcoInverso);
				p++;

				psB.addBatch();
			}

			// significa che abbiamo salvato ed ora possiamo modificare i dati
			dc.setNonNuovo();
		}

		// Corridor rows are executed before their edge rows, which reference them.
		psA.executeBatch();
		psA.close();

		psB.executeBatch();
		psB.close();
	}

	/**
	 * Rewrites name and edge list of existing corridors. A corridor with no edges is skipped
	 * entirely, so its stored name and edges stay as they were.
	 */
	public void updateCorridoi(Iterable<DatiCorridoio> corridoi) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblDatiCorridoio\" WHERE \"IDCorridoio\" = ?;");
		PreparedStatement psU = this.connection.prepareStatement("UPDATE \"tblCorridoio\" SET \"NomeCorridoio\"=? WHERE \"IDCorridoio\"=?;");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblDatiCorridoio\"(\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\") VALUES (?, ?, ?, ?);");

		for (DatiCorridoio dc : corridoi)
		{
			// se non ci sono archi allora non aggiorno il corridoio
			if(dc.datiCorridoioArchi.isEmpty())
				continue;

			psD.setInt(1, dc.getID());
			psD.addBatch();

			psU.setString(1, dc.nomeCorridoio);
			psU.setInt(2, dc.getID());
			psU.addBatch();

			// Same 1-based renumbering as in saveCorridoi.
			int p = 1;
			psI.setInt(1, dc.getID());
			for (DatiCorridoioArco arco : dc.datiCorridoioArchi)
			{
				psI.setInt(2, p);
				psI.setInt(3, arco.idArco);
				psI.setInt(4, arco.idArcoInverso);
				p++;

				psI.addBatch();
			}
		}

		// Old edge rows are deleted before the new ones are inserted, so rows with the same
		// Progressivo do not collide.
		psD.executeBatch();
		psD.close();

		psU.executeBatch();
		psU.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Edge rows are removed before the corridor row they reference.
	 */
	public void deleteCorridoio(int corridoioId) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblDatiCorridoio\" WHERE \"IDCorridoio\" = ?;");
		psD.setInt(1, corridoioId);
		psD.executeUpdate();
		psD.close();

		psD = this.connection.prepareStatement("DELETE FROM \"tblCorridoio\" WHERE \"IDCorridoio\" = ?;");
		psD.setInt(1, corridoioId);
		psD.executeUpdate();
		psD.close();
	}

	/**
	 * Returns the stored collections plus the default collection with id 0.
	 */
	public Map<Integer, DatiCollezione> loadCollezioni() throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		Map<Integer, DatiCollezione> tmpCollezioni = new HashMap<>();
		String sql = "SELECT * FROM \"tblCollezioni\" WHERE \"IDScenario\"=" + this.scenarioId;
		ResultSet rsSelect = this.statement.executeQuery(sql);
		while (rsSelect.next())
		{
			DatiCollezione c = new DatiCollezione(false);
			c.idCollezione = rsSelect.getInt("IDCollezione");
			c.descrizione = rsSelect.getString("Descrizione");
			c.attivo = rsSelect.getBoolean("Attivo");
			c.stroke = rsSelect.getString("Tratto");

			tmpCollezioni.put(c.idCollezione, c);
		}
		rsSelect.close();

		// inserisco la collezione di default, sempre presente
		{
			DatiCollezione c = new DatiCollezione(false);
			c.attivo = true;
			c.descrizione = "default";
			c.idCollezione = 0;
			c.stroke = StrokeUtils.encode(new BasicStroke(1f));
			tmpCollezioni.put(0, c);
		}

		return tmpCollezioni;
	}

	/**
	 * IncludeDefault is stored as a flag, not as a link row, and becomes membership of collection
	 * 0.
	 */
	public Map<Integer, DatiGruppoCollezioni> loadGruppiCollezioni() throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		Map<Integer, DatiGruppoCollezioni> r = new HashMap<>();

		PreparedStatement ps;
		ResultSet rs;

		ps = this.connection.prepareStatement("SELECT \"IDGruppoCollezioni\", \"Descrizione\", \"IncludeDefault\" FROM \"tblGruppoCollezioni\" WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		rs = ps.executeQuery();
		while(rs.next())
		{
			int gid = rs.getInt("IDGruppoCollezioni");
			DatiGruppoCollezioni d = new DatiGruppoCollezioni(false);
			d.setIdGruppoCollezioni(rs.getInt("IDGruppoCollezioni"));
			d.setDescrizione(rs.getString("Descrizione"));
			if (rs.getBoolean("IncludeDefault")) d.addCollezione(0);

			r.put(gid, d);
		}

		rs.close();
		ps.close();

		ps = this.connection.prepareStatement("SELECT \"IDGruppoCollezioni\", \"IDCollezione\" FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		rs = ps.executeQuery();
		while (rs.next())
		{
			int gid = rs.getInt("IDGruppoCollezioni");
			int cid = rs.getInt("IDCollezione");

			DatiGruppoCollezioni d = r.get(gid);
			// Link rows for a group not loaded above are ignored.
			if (d != null)
				d.addCollezione(cid);
		}
		rs.close();
		ps.close();

		return r;
	}

	public int nextCollezioneId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblCollezioni_IDCollezione_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();

		return newId;
	}
	public int nextGruppoCollezioniId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblGruppoCollezioni_IDGruppoCollezioni_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();

		return newId;
	}


	// inserisce una nuova collezione e, se la history e' abilitata, anche la relativa riga storica
	public void saveCollezione(DatiCollezione c, int versioneOrarioId) throws SQLException
	{
		// se questo fallisce e' perche' si sta salvando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		// non permetto collezioni senza descrizione valida
		if (c.descrizione == null) return;

		PreparedStatement ps = this.connection.prepareStatement("INSERT INTO \"tblCollezioni\"(\"IDCollezione\", \"IDScenario\", \"Descrizione\", \"Attivo\", \"Tratto\") VALUES (?, ?, ?, ?, ?);");
		ps.setInt(1, c.idCollezione);
		ps.setInt(2, this.scenarioId);
		ps.setString(3, c.descrizione);
		ps.setBoolean(4, c.attivo);
		// A missing stroke is stored as SQL NULL.
		if (c.stroke == null)
			ps.setNull(5, Types.CHAR);
		else
			ps.setString(5, c.stroke);

		ps.executeUpdate();
		ps.close();

		if (this.historyEnabled)
		{
			ps = this.connection.prepareStatement("INSERT INTO \"tblCollezioni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCollezione\", \"IDScenario\", \"Descrizione\", \"Attivo\", \"Tratto\") VALUES (?, ?, ?, ?, ?, ?, ?);");
			ps.setInt(1, versioneOrarioId);
			ps.setLong(2, ScenarioStore.MAX_ID);
			ps.setInt(3, c.idCollezione);
			ps.setInt(4, this.scenarioId);
			ps.setString(5, c.descrizione);
			ps.setBoolean(6, c.attivo);
			if (c.stroke == null)
				ps.setNull(7, Types.CHAR);
			else
				ps.setString(7, c.stroke);

			ps.executeUpdate();
			ps.close();
		}

		// significa che abbiamo salvato ed ora possiamo modificare i dati
		c.setNonNuovo();
	}

	/********* TBLGRUPPOCOLLEZIONI **********/
	public void insertGruppoCollezioni(DatiGruppoCollezioni collezioni, int versione) throws SQLException {
		// A held semaphore permit marks an open transaction; with a permit still available, no
		// transaction was begun and every method here refuses to run.
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// A group without a description is skipped entirely and stays marked as new.
		if (collezioni.getDescrizione() == null) return;
		
		final PreparedStatement stmt = connection.prepareStatement("INSERT INTO \"tblGruppoCollezioni\"(\"IDGruppoCollezioni\", \"IDScenario\", \"Descrizione\", \"IncludeDefault\") VALUES (?, ?, ?, ?);");
		stmt.setInt(1, collezioni.getIdGruppoCollezioni());
		stmt.setInt(2, scenarioId);
		stmt.setString(3, collezioni.getDescrizione());
		final boolean contains = collezioni.getCollezioniIncluse().contains(0);
		stmt.setBoolean(4, contains);
		stmt.executeUpdate();
		stmt.close();
		
		// The collection id 0 is never stored as a link row: its presence is carried by the
		// IncludeDefault flag instead. A set holding only 0 therefore produces no link insert at
		// all.
		if (!collezioni.getCollezioniIncluse().isEmpty() && (collezioni.getCollezioniIncluse().size() != 1 || !collezioni.getCollezioniIncluse().contains(0))) {
			String sql = "INSERT INTO \"tblCollezioniGruppoCollezioni\" (\"IDGruppoCollezioni\", \"IDScenario\", \"IDCollezione\") VALUES";

			// One placeholder triple per non-zero element. Example: {0, 4, 9} gives size 3 minus 1
			// = two triples, six parameters; {4, 9} also gives two.
			for (int i = 0; i < collezioni.getCollezioniIncluse().size() - (contains ? 1 : 0); i++) {
				if (i == 0) {
					sql += " (?, ?, ?)";
				} else {
					sql += ", (?, ?, ?)";
				}
			}

			sql += ";";

			final PreparedStatement stmt1 = connection.prepareStatement(sql);
			int pos = 0;
			for (int elemento : collezioni.getCollezioniIncluse()) {
				if (elemento == 0) continue;
				
				// pos counts only non-zero elements, so parameter indexes stay contiguous even
				// when 0 appears in the middle of the iteration order.
				stmt1.setInt(pos * 3 + 1, collezioni.getIdGruppoCollezioni());
				stmt1.setInt(pos * 3 + 2, scenarioId);
				stmt1.setInt(pos * 3 + 3, elemento);
				pos++;
			}

			stmt1.executeUpdate();
			stmt1.close();
		}
		
		// History rows open a new interval starting at versione and ending at MAX_ID; they mirror
		// the live insert, including the rule that 0 is kept as a flag rather than a link row.
		if (historyEnabled) {
			final PreparedStatement stmt1 = connection.prepareStatement("INSERT INTO \"tblGruppoCollezioni_Storico\" (\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDGruppoCollezioni\", \"IDScenario\", \"Descrizione\", \"IncludeDefault\") VALUES (?, ?, ?, ?, ?, ?);");
			stmt1.setInt(1, versione);
			stmt1.setLong(2, MAX_ID);
			stmt1.setInt(3, collezioni.getIdGruppoCollezioni());
			stmt1.setInt(4, scenarioId);
			stmt1.setString(5, collezioni.getDescrizione());
			stmt1.setBoolean(6, collezioni.getCollezioniIncluse().contains(0));
			stmt1.executeUpdate();
			stmt1.close();
			
			if (!collezioni.getCollezioniIncluse().isEmpty() && (collezioni.getCollezioniIncluse().size() != 1 || !collezioni.getCollezioniIncluse().contains(0))) {
				String sql = "INSERT INTO \"tblCollezioniGruppoCollezioni_Storico\" (\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDGruppoCollezioni\", \"IDScenario\", \"IDCollezione\") VALUES";

				for (int i = 0; i < collezioni.getCollezioniIncluse().size() - (contains ? 1 : 0); i++) {
					if (i == 0) {
						sql += " (?, ?, ?, ?, ?)";
					} else {
						sql += ", (?, ?, ?, ?, ?)";
					}
				}

				sql += ";";
				
				final PreparedStatement stmt2 = connection.prepareStatement(sql);
				int pos = 0;
				for (int elemento : collezioni.getCollezioniIncluse()) {
					if (elemento == 0) continue;
					
					stmt2.setInt(pos * 5 + 1, versione);
					stmt2.setLong(pos * 5 + 2, MAX_ID);
					stmt2.setInt(pos * 5 + 3, collezioni.getIdGruppoCollezioni());
					stmt2.setInt(pos * 5 + 4, scenarioId);
					stmt2.setInt(pos * 5 + 5, elemento);
					pos++;
				}

				stmt2.executeUpdate();
				stmt2.close();
			}
		}
		
		collezioni.setNonNuovo();
	}

	public void updateCollezione(DatiCollezione collezione, int versione) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		if (historyEnabled) {
			// Closes the currently open history row by ending its interval at the previous
			// version, then opens a new one starting at versione. The order matters: inserting
			// first would let the update also close the fresh row only if its start were below
			// versione, which it is not, but the close must run before the insert to leave exactly
			// one open row.
			statement.executeUpdate("UPDATE \"tblCollezioni_Storico\" SET \"IDVersioneOrarioA\"=" + (versione - 1) + " WHERE (\"IDCollezione\"=" + collezione.idCollezione + " AND \"IDVersioneOrarioDa\"<" + versione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			final PreparedStatement stmt = connection.prepareStatement("INSERT INTO \"tblCollezioni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCollezione\", \"IDScenario\", \"Descrizione\", \"Attivo\", \"Tratto\") VALUES (?, ?, ?, ?, ?, ?, ?);");
			stmt.setInt(1, versione);
			stmt.setLong(2, MAX_ID);
			stmt.setInt(3, collezione.idCollezione);
			stmt.setInt(4, scenarioId);
			stmt.setString(5, collezione.descrizione);
			stmt.setBoolean(6, collezione.attivo);
			// A null stroke is written as SQL NULL of type CHAR rather than passed as a null
			// string.
			if (collezione.stroke == null) stmt.setNull(7, Types.CHAR);
			else stmt.setString(7, collezione.stroke);
			stmt.executeUpdate();
			stmt.close();
		}
		
		final PreparedStatement stmt = connection.prepareStatement("UPDATE \"tblCollezioni\" SET \"Descrizione\"=?, \"Attivo\"=?, \"Tratto\"=? WHERE \"IDCollezione\"=?;");
		stmt.setString(1, collezione.descrizione);
		stmt.setBoolean(2, collezione.attivo);
		if (collezione.stroke == null) stmt.setNull(3, Types.CHAR);
		else stmt.setString(3, collezione.stroke);
		stmt.setInt(4, collezione.idCollezione);
		stmt.executeUpdate();
		stmt.close();
	}

	public void updateGruppoCollezioni(DatiGruppoCollezioni collezioni, int versione) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		if (historyEnabled) {
			final PreparedStatement stmt = connection.prepareStatement("UPDATE \"tblGruppoCollezioni_Storico\" SET \"IDVersioneOrarioA\"=? WHERE (\"IDGruppoCollezioni\"=? AND \"IDVersioneOrarioDa\"<? AND \"IDVersioneOrarioA\"=?)");
			stmt.setInt(1, versione - 1);
			stmt.setInt(2, collezioni.getIdGruppoCollezioni());
			stmt.setInt(3, versione);
			stmt.setLong(4, MAX_ID);
			stmt.executeUpdate();
			stmt.close();
			
			final PreparedStatement stmt1 = connection.prepareStatement("INSERT INTO \"tblGruppoCollezioni_Storico\" (\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDGruppoCollezioni\", \"IDScenario\", \"Descrizione\", \"IncludeDefault\") VALUES (?, ?, ?, ?, ?, ?);");
			stmt1.setInt(1, versione);
			stmt1.setLong(2, MAX_ID);
			stmt1.setInt(3, collezioni.getIdGruppoCollezioni());
			stmt1.setInt(4, scenarioId);
			stmt1.setString(5, collezioni.getDescrizione());
			stmt1.setBoolean(6, collezioni.getCollezioniIncluse().contains(0));
			stmt1.executeUpdate();
			stmt1.close();
			
			// All open link rows of the group are closed before the current set is written anew,
			// so the history holds exactly the links valid from versione onward.
			final PreparedStatement stmt2 = connection.prepareStatement("UPDATE \"tblCollezioniGruppoCollezioni_Storico\" SET \"IDVersioneOrarioA\"=? WHERE (\"IDGruppoCollezioni\"=? AND \"IDVersioneOrarioDa\"<? AND \"IDVersioneOrarioA\"=?)");
			stmt2.setInt(1, versione - 1);
			stmt2.setInt(2, collezioni.getIdGruppoCollezioni());
			stmt2.setInt(3, versione);
			stmt2.setLong(4, MAX_ID);
			stmt2.executeUpdate();
			stmt2.close();
			
			if (!collezioni.getCollezioniIncluse().isEmpty() && (collezioni.getCollezioniIncluse().size() != 1 || !collezioni.getCollezioniIncluse().contains(0))) {
				String sql = "INSERT INTO \"tblCollezioniGruppoCollezioni_Storico\" (\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDGruppoCollezioni\", \"IDScenario\", \"IDCollezione\") VALUES";
	
				for (int i = 0; i < collezioni.getCollezioniIncluse().size() - (collezioni.getCollezioniIncluse().contains(0) ? 1 : 0); i++) {
					if (i == 0) {
						sql += " (?, ?, ?, ?, ?)";
					} else {
						sql += ", (?, ?, ?, ?, ?)";
					}
				}
	
				sql += ";";
				
				final PreparedStatement stmt3 = connection.prepareStatement(sql);
				int pos = 0;
				for (int elemento : collezioni.getCollezioniIncluse()) {
					if (elemento == 0) continue;
					
					stmt3.setInt(pos * 5 + 1, versione);
					stmt3.setLong(pos * 5 + 2, MAX_ID);
					stmt3.setInt(pos * 5 + 3, collezioni.getIdGruppoCollezioni());
					stmt3.setInt(pos * 5 + 4, scenarioId);
					stmt3.setInt(pos * 5 + 5, elemento);
					pos++;
				}
	
				stmt3.executeUpdate();
				stmt3.close();
			}
		}
		
		final PreparedStatement stmt = connection.prepareStatement("UPDATE \"tblGruppoCollezioni\" SET \"Descrizione\"=?, \"IncludeDefault\"=? WHERE \"IDGruppoCollezioni\"=?;");
		stmt.setString(1, collezioni.getDescrizione());
		final boolean contains = collezioni.getCollezioniIncluse().contains(0);
		stmt.setBoolean(2, contains);
		stmt.setInt(3, collezioni.getIdGruppoCollezioni());
		stmt.executeUpdate();
		stmt.close();

		// Links are replaced wholesale: every existing row is deleted and the current set is
		// reinserted, so links removed from the set disappear.
		final PreparedStatement stmt1 = connection.prepareStatement("DELETE FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDGruppoCollezioni\"=?;");
		stmt1.setInt(1, collezioni.getIdGruppoCollezioni());
		stmt1.executeUpdate();
		stmt1.close();

		if (!collezioni.getCollezioniIncluse().isEmpty()  && (collezioni.getCollezioniIncluse().size() != 1 || !collezioni.getCollezioniIncluse().contains(0))) {
			String sql = "INSERT INTO \"tblCollezioniGruppoCollezioni\" (\"IDGruppoCollezioni\", \"IDScenario\", \"IDCollezione\") VALUES";

			for (int i = 0; i < collezioni.getCollezioniIncluse().size() - (contains ? 1 : 0); i++) {
				if (i == 0) {
					sql += " (?, ?, ?)";
				} else {
					sql += ", (?, ?, ?)";
				}
			}

			sql += ";";

			final PreparedStatement stmt2 = connection.prepareStatement(sql);
			int pos = 0;
			for (int elemento : collezioni.getCollezioniIncluse()) {
				if (elemento == 0) continue;
				
				stmt2.setInt(pos * 3 + 1, collezioni.getIdGruppoCollezioni());
				stmt2.setInt(pos * 3 + 2, scenarioId);
				stmt2.setInt(pos * 3 + 3, elemento);
				pos++;
			}

			stmt2.executeUpdate();
			stmt2.close();
		}
	}
	
	public void deleteCollezione(int idCollezione, int versione) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// History is closed regardless of historyEnabled, unlike the update methods; the links are
		// deleted before the collection row they refer to.
		statement.executeUpdate("UPDATE \"tblCollezioni_Storico\" SET \"IDVersioneOrarioA\"=" + (versione - 1) + " WHERE (\"IDCollezione\"=" + idCollezione + " AND \"IDVersioneOrarioDa\"<" + versione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
		statement.executeUpdate("DELETE FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDCollezione\"=" + idCollezione);
		statement.executeUpdate("DELETE FROM \"tblCollezioni\" WHERE \"IDCollezione\"=" + idCollezione);
	}
	
	public void deleteGruppoCollezioni(int idGruppo, int versione) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		statement.executeUpdate("UPDATE \"tblGruppoCollezioni_Storico\" SET \"IDVersioneOrarioA\"=" + (versione - 1) + " WHERE (\"IDGruppoCollezioni\"=" + idGruppo + " AND \"IDVersioneOrarioDa\"<" + versione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
		// Both the group and its link history intervals end at versione - 1; the live link rows
		// are deleted before the group row.
		statement.executeUpdate("UPDATE \"tblCollezioniGruppoCollezioni_Storico\" SET \"IDVersioneOrarioA\"=" + (versione - 1) + " WHERE (\"IDGruppoCollezioni\"=" + idGruppo + " AND \"IDVersioneOrarioDa\"<" + versione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
		statement.executeUpdate("DELETE FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDGruppoCollezioni\"=" + idGruppo);
		statement.executeUpdate("DELETE FROM \"tblGruppoCollezioni\" WHERE \"IDGruppoCollezioni\"=" + idGruppo);
	}

	/********* TBLROTABILI **********/
	public Set<DatiRotabile> loadRotabili(CompositionPartManager repository) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Parts are indexed by id so each row can be matched to its composition part; an id not in
		// the repository yields a null part.
		final Map<Integer, IDatiParteComposizione> map = new HashMap<Integer, IDatiParteComposizione>();
		for (IDatiParteComposizione composizione : repository.getElementi()) {
			map.put(composizione.getID(), composizione);
		}

		final HashSet<DatiRotabile> rotabili = new HashSet<DatiRotabile>();
		final ResultSet rs = statement.executeQuery("SELECT * FROM \"tblRotabili\" WHERE \"IDScenario\"=" + scenarioId);
		while (rs.next()) {
			rotabili.add(new DatiRotabile(rs.getInt("IDRotabile"), rs.getString("Descrizione"), map.get(rs.getInt("IDParteComposizione")), false));
		}
		rs.close();
		
		return rotabili;
	}

	/**
	 * Preloads a batch of sequence values; nextRotabileId hands these out first, in order, before
	 * falling back to one value per call from the sequence.
	 */
	public void fillRotabileIds(int versione) throws SQLException {
		idQueue.addAll(nextSequenceValues("tblRotabili_IDRotabile_seq", versione));
	}

	public int nextRotabileId() throws SQLException {
		if (idQueue.size() > 0) {
			return idQueue.removeFirst();
		}

		return nextSequenceValue("tblRotabili_IDRotabile_seq");
	}

	public void insertRotabile(DatiRotabile rotabile) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// A vehicle without a description is not stored and stays marked as new.
		if (rotabile.getDescrizione() == null) return;
		
		final PreparedStatement stmt = connection.prepareStatement("INSERT INTO \"tblRotabili\"(\"IDRotabile\", \"IDScenario\", \"Descrizione\", \"IDParteComposizione\") VALUES (?, ?, ?, ?);");
		stmt.setInt(1, rotabile.getID());
		stmt.setInt(2, scenarioId);
		stmt.setString(3, rotabile.getDescrizione());
		stmt.setInt(4, rotabile.getParteComposizione().getID());
		stmt.executeUpdate();
		stmt.close();
		
		rotabile.setNonNuovo();
	}

	public void updateRotabile(DatiRotabile rotabile) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		final PreparedStatement stmt = connection.prepareStatement("UPDATE \"tblRotabili\" SET \"Descrizione\"=?, \"IDParteComposizione\"=? WHERE \"IDRotabile\"=?;");
		stmt.setString(1, rotabile.getDescrizione());
		stmt.setInt(2, rotabile.getParteComposizione().getID());
		stmt.setInt(3, rotabile.getID());
		stmt.executeUpdate();
		stmt.close();
	}

	public void deleteRotabile(int idRotabile) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		statement.executeUpdate("DELETE FROM \"tblRotabili\" WHERE \"IDRotabile\"=" + idRotabile);
	}
	
	/********* TBLVERSIONIORARIO **********/
	public HashMap<Integer, RegistroModifica> loadVersioni() throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		final HashMap<Integer, RegistroModifica> map = new HashMap<Integer, RegistroModifica>();

		PreparedStatement stmt = connection.prepareStatement("SELECT \"IDVersioneOrario\", \"Utente\", \"Timestamp\" FROM \"tblVersioniOrario\" WHERE \"IDScenario\"=?;");
		stmt.setInt(1, scenarioId);
		final ResultSet rs = stmt.executeQuery();

		while (rs.next()) {
			final RegistroModifica registro = new RegistroModifica();
			registro.progressivo = rs.getInt(1);
			registro.testo = rs.getString(2);
			final Timestamp timestamp = rs.getTimestamp(3);
			// The timestamp column must be non-null here, otherwise getTime throws.
			registro.dataModifica = new Date(timestamp.getTime());
			map.put(registro.progressivo, registro);
		}

		rs.close();
		stmt.close();

		return map;
	}

	protected HashMap<Integer, RegistroModifica> loadVersioniByIds(Set<Integer> versioni) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		final HashMap<Integer, RegistroModifica> map = new HashMap<Integer, RegistroModifica>();
		if (versioni.isEmpty()) return map;

		// Arrays.toString yields text like "[3, 7]", which after ARRAY forms the SQL literal
		// ARRAY[3, 7]. The empty case returns earlier because ARRAY[] has no element type.
		final String ids = Arrays.toString(versioni.toArray());
		final String sql = "SELECT \"IDVersioneOrario\", \"Utente\", \"Timestamp\" FROM \"tblVersioniOrario\" WHERE \"IDVersioneOrario\"=ANY(ARRAY"+ids+")";
		final ResultSet rs = statement.executeQuery(sql);

		while (rs.next()) {
			final RegistroModifica registro = new RegistroModifica();
			registro.progressivo = rs.getInt(1);
			registro.testo = rs.getString(2);
			final Timestamp timestamp = rs.getTimestamp(3);
			registro.dataModifica = new Date(timestamp.getTime());
			map.put(registro.progressivo, registro);
		}

		rs.close();
		
		return map;
	}

	/********* FAMILIES **********/
	protected Set<TrenoRiferimento> selectTreniByVersione(Set<TrenoRiferimento> treni, Set<Integer> versioni) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		// Null input yields null, empty input yields an empty set; otherwise only the given trains
		// whose id appears in the listed versions are returned.
		if (versioni == null) return null;
		if (versioni.isEmpty()) return new HashSet<TrenoRiferimento>();

		final Map<Integer, TrenoRiferimento> map = new HashMap<Integer, TrenoRiferimento>();
		final Set<TrenoRiferimento> risultato = new HashSet<TrenoRiferimento>();
		for (TrenoRiferimento treno : treni) {
			map.put(treno.getIDTreno(), treno);
		}

		final String ids = Arrays.toString(versioni.toArray());
		final ResultSet rs = statement.executeQuery("SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"IDVersione\"=ANY(ARRAY"+ids+")");

		while (rs.next()) {
			// Rows whose id is not among the given trains are ignored.
			final TrenoRiferimento treno = map.get(rs.getInt(1));
			if (treno != null) risultato.add(treno);
		}
		
		rs.close();
		
		return risultato;
	}
	
	/**
	 * Returns the given trains whose id has no row in this scenario; null input yields null.
	 */
	protected Set<TrenoRiferimento> treniNotInScenario(Set<TrenoRiferimento> treni) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		if (treni == null) return null;
		if (treni.isEmpty()) return new HashSet<TrenoRiferimento>();

		final Map<Integer, TrenoRiferimento> map = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno : treni) {
			map.put(treno.getIDTreno(), treno);
		}

		final ResultSet rs = statement.executeQuery("SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"IDScenario\"=" + scenarioId);

		while (rs.next()) {
			map.remove(rs.getInt(1));
		}
		
		rs.close();
		
		// The result is a new set, so later changes to it do not affect the map.
		return new HashSet<TrenoRiferimento>(map.values());
	}
	
	protected Set<Integer> loadFamiglieByVersione(Set<Integer> versioni) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		if (versioni == null) return null;

		final Set<Integer> famiglie = new HashSet<Integer>();
		if (versioni.isEmpty()) return famiglie;

		final String ids = Arrays.toString(versioni.toArray());
		final ResultSet rs = statement.executeQuery("SELECT \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE \"IDVersione\"=ANY(ARRAY" + ids + ")");

		while (rs.next()) {
			famiglie.add(rs.getInt(1));
		}

		rs.close();

		return famiglie;
	}
	
	/**
	 * Returns the given family ids that this scenario does not contain; the input set is copied,
	 * not modified.
	 */
	protected Set<Integer> familiePerScenarioExcluded(Set<Integer> ids) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

		if (ids == null) return null;
		if (ids.isEmpty()) return new HashSet<Integer>();

		final Set<Integer> famiglie = new HashSet<Integer>(ids);

		final ResultSet rs = statement.executeQuery("SELECT \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"=" + scenarioId);

		while (rs.next()) {
			famiglie.remove(rs.getInt(1));
		}

		rs.close();

		return famiglie;
	}



	/**
	 * Returns the IDVersioneOrarioDa values for the train in ascending order; on any SQLException
	 * the rows read so far are returned, possibly none.
	 */
	public LinkedList<Integer> getTrainVersionIds(TrenoRiferimento trenoRiferimento) {
		LinkedList<Integer> risultato = new LinkedList<>();

		try {
			PreparedStatement statement = connection.prepareStatement(
					"SELECT \"IDVersioneOrarioDa\" FROM \"tblTreno_Storico\" WHERE \"IDTreno\"=? ORDER BY \"IDVersioneOrarioDa\";"
				);
			statement.setInt(1, trenoRiferimento.getIDTreno());
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				risultato.add(resultSet.getInt(1));
			}

			resultSet.close();
			statement.close();
		} catch (SQLException ignore) {
		}

		return risultato;
	}

	public LinkedList<Integer> getTrainVersions(TrenoRiferimento trenoRiferimento) {
		return getTrainVersionIds(trenoRiferimento);
	}

	public LinkedList<Integer> getFamilyVersions(int idFamiglia) {
		return getFamilyVersionIds(idFamiglia);
	}

	public String getVersionUser(int idVersione) {
		RegistroModifica registro = getVersionRecord(idVersione);
		return registro == null ? null : registro.testo;
	}

	public Date getVersionTimestamp(int idVersione) {
		RegistroModifica registro = getVersionRecord(idVersione);
		return registro == null ? null : registro.dataModifica;
	}

	/** The user and time of one row of tblVersioniOrario; null if missing or on SQLException. */
	private RegistroModifica getVersionRecord(int idVersione) {
		RegistroModifica registro = null;
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT \"Utente\", \"Timestamp\" FROM \"tblVersioniOrario\" WHERE \"IDVersioneOrario\"=?;")) {
			stmt.setInt(1, idVersione);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					registro = new RegistroModifica();
					registro.progressivo = idVersione;
					registro.testo = rs.getString(1);
					final Timestamp timestamp = rs.getTimestamp(2);
					registro.dataModifica = new Date(timestamp.getTime());
				}
			}
		} catch (SQLException ignore) {
		}
		return registro;
	}

	/**
	 * Same as getTrainVersionIds, read from the family history table.
	 */
	public LinkedList<Integer> getFamilyVersionIds(int idFamiglia) {
		LinkedList<Integer> risultato = new LinkedList<>();

		try {
			PreparedStatement statement = connection.prepareStatement(
					"SELECT \"IDVersioneOrarioDa\" FROM \"tblFamigliaTreni_Storico\" WHERE \"IDFamiglia\"=? ORDER BY \"IDVersioneOrarioDa\";"
					);
			statement.setInt(1, idFamiglia);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				risultato.add(resultSet.getInt(1));
			}

			resultSet.close();
			statement.close();
		} catch (SQLException ignore) {
		}

		return risultato;
	}




	/**
	 * Loads every train of the current scenario keyed by its reference, in three passes:
	 * composition changes, rolling stock per change, then train fields with number changes.
	 * SQLException propagates, and statements are not closed if a query fails.
	 */
	public HashMap<TrenoRiferimento, DatiTrenoSingolo> loadAllTrains(
		CompositionRepository composizioni,
		TrainCompositionStore rotabiliTreni,
		RangoRepository rangoRepository
	)
		throws SQLException
	{
		PreparedStatement statement;

		// The caller must already hold transactionLock; a free permit means no transaction was
		// begun, and the load is refused before any query runs.
		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		// Lookup tables by ID; a composition, rango or rolling stock ID missing from them resolves
		// to null in the loaded data rather than failing.
		Map<Integer, IDatiComposizione> compositionsByID = new HashMap<>();
		for (IDatiComposizione comp : composizioni.getAll()) {
			compositionsByID.put(comp.getID(), comp);
		}
		Map<Integer, IDatiRotabile> rotabiliByID = new HashMap<>();
		for (IDatiRotabile rotabile : rotabiliTreni.listRotabili()) {
			rotabiliByID.put(rotabile.getID(), rotabile);
		}
		HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
		for (IDatiRango rango : rangoRepository.getAll()) {
			rangoById.put(rango.getID(), rango);
		}

		HashMap<Integer, List<DatiCambioComposizioneTreno>> compositionsByTrain = new HashMap<>();
		statement = connection.prepareStatement(
			"SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\";"
		);
		statement.setInt(1, scenarioId);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int idTreno = resultSet.getInt(1);

			List<DatiCambioComposizioneTreno> cambiComposizione = compositionsByTrain.get(idTreno);
			if (cambiComposizione == null) {
				cambiComposizione = new LinkedList<>();
				compositionsByTrain.put(idTreno, cambiComposizione);
			}

			// getDouble returns 0 for SQL NULL, so wasNull is checked right after each read to
			// tell a stored 0 from a missing value.
			Double pesoTrailer = resultSet.getDouble(5);
			if (resultSet.wasNull()) {
				pesoTrailer = null;
			}

			Double lunghezzaTrailer = resultSet.getDouble(6);
			if (resultSet.wasNull()) {
				lunghezzaTrailer = null;
			}

			Double pesoTotale = resultSet.getDouble(7);
			if (resultSet.wasNull()) {
				pesoTotale = null;
			}

			Double lunghezzaTotale = resultSet.getDouble(8);
			if (resultSet.wasNull()) {
				lunghezzaTotale = null;
			}

			Double v =resultSet.getDouble(9);
			if (resultSet.wasNull()) {
				v = null;
			}

			DatiCambioComposizioneTreno cambio = new DatiCambioComposizioneTreno(
				resultSet.getInt(2),
				null,
				compositionsByID.get(resultSet.getInt(3)),
				rangoById.get(resultSet.getInt(4)),
				pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, v
			);

			// Each change is linked to the next one in passage order, which relies on the ORDER BY
			// of DaPassaggio; the last change of each train keeps a null successor.
			if (!cambiComposizione.isEmpty()) {
				cambiComposizione.get(cambiComposizione.size() - 1).setSuccessivo(cambio);
			}
			cambiComposizione.add(cambio);
		}
		resultSet.close();
		statement.close();

		statement = connection.prepareStatement(
			"SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";"
		);
		statement.setInt(1, scenarioId);
		resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int idTreno = resultSet.getInt(1);

			// A rolling stock row for a train with no composition rows creates an empty list; the
			// loop below then matches nothing, so the row is dropped.
			List<DatiCambioComposizioneTreno> cambi = compositionsByTrain.get(idTreno);
			if (cambi == null) {
				cambi = new LinkedList<>();
				compositionsByTrain.put(idTreno, cambi);
			}
			int daPassaggio = resultSet.getInt(2);
			// Every composition change starting at the same passage receives this rolling stock;
			// if several rows share a passage, the last row read wins, since setRotabile is called
			// once per row.
			for (DatiCambioComposizioneTreno cambio : cambi) {
				if (cambio.getDaPassaggio() == daPassaggio) {
					IDatiRotabile rotabile = rotabiliByID.get(resultSet.getInt(4));
					cambio.setRotabile(new DatiRotabiliTreno(resultSet.getInt(3), rotabile));
				}
			}
		}
		resultSet.close();
		statement.close();

		HashMap<TrenoRiferimento, DatiTrenoSingolo> risultato = new HashMap<>();
		statement = connection.prepareStatement(
			"SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"Passaggio\", \"NumeroTreno\", \"Colore\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\" FROM \"tblTrenoSingolo\" JOIN \"tblTreno\" ON(\"tblTrenoSingolo\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoSingolo\".\"Tipo\"=\"tblTreno\".\"Tipo\") LEFT JOIN \"tblCambioNumero\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"IDTreno\",\"Passaggio\";"
		);

		statement.setInt(1, scenarioId);
		resultSet = statement.executeQuery();

		DatiTrenoSingolo daAggiornare = null;
		TrenoRiferimento ultimoTreno = null;
		while (resultSet.next()) {
			// Rows arrive sorted by IDTreno then Passaggio, so every row for one train is
			// contiguous; a train id that reappears later would create a second record and
			// overwrite the map entry.
			int idTreno = resultSet.getInt("IDTreno");
			// Rows are ordered by train: a new train starts a new record, further rows only add number changes
			if ((daAggiornare == null) || (daAggiornare.idTreno != idTreno)) {
				// A train with no composition rows gets an empty list rather than null.
				List<DatiCambioComposizioneTreno> cambiComposizione = compositionsByTrain.get(idTreno);
				if (cambiComposizione == null) {
					cambiComposizione = new ArrayList<>();
				}
				daAggiornare = new DatiTrenoSingolo(cambiComposizione, Collections.EMPTY_LIST);
				daAggiornare.idTreno = idTreno;

				ultimoTreno = new TrenoRiferimento(daAggiornare, false);

				daAggiornare.idVersione = resultSet.getInt("IDVersione");
				daAggiornare.nome = resultSet.getString("Nome");

				if (resultSet.wasNull()) {
					daAggiornare.nome = null;
				}

				daAggiornare.attivo = resultSet.getBoolean("Attivo");
				daAggiornare.idCategoria = resultSet.getInt("IDCategoriaTreno");
				daAggiornare.idGestore = resultSet.getInt("IDGestore");
				if (resultSet.wasNull()) {
					daAggiornare.idGestore = null;
				}

				daAggiornare.bufferPrima = resultSet.getInt("BufferPrima");
				if (resultSet.wasNull()) {
					daAggiornare.bufferPrima = null;
				}

				// A null IDCollezione is stored as 0, whereas the other nullable IDs become null.
				daAggiornare.idCollezione = resultSet.getInt("IDCollezione");
				if (resultSet.wasNull()) {
					daAggiornare.idCollezione = 0;
				}

				daAggiornare.utenteBlocco = resultSet.getString("UtenteBlocco");
				if (resultSet.wasNull()) {
					daAggiornare.utenteBlocco = null;
				}

				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");


				// The LEFT JOIN yields a row with null Passaggio and NumeroTreno when the train
				// has no number changes; getInt returns 0 for null, so that row becomes a single
				// change from passage 1 with an empty number.
				if (cambioNumero.daPassaggio <= 0) {
					cambioNumero.daPassaggio = 1;
					cambioNumero.numero = "";
				}

				daAggiornare.cambiNumero.addLast(cambioNumero);

				String colore = resultSet.getString("Colore");
				Color colore2 = null;
				if (resultSet.wasNull()) {
					colore2 = null;
				} else {
					colore2 = DatiCategoriaTreno.daStringaAColore(colore);
				}
				daAggiornare.setColor(colore2);


				daAggiornare.setDatiCalcoloTDP(resultSet.getString("DatiCalcoloTDP"));
				daAggiornare.setAllungamentiCalcolati(resultSet.getBoolean("AllungamentiCalcolati"));

				// RTC data is set only when both time and folder are non-null; either null leaves
				// it unset.
				Long calcoloRTC = resultSet.getLong("RTCTime");
				if (!resultSet.wasNull()) {
					String folderRTC = resultSet.getString("RTCFolder");
					if (!resultSet.wasNull()) {
						daAggiornare.setRTCCalculationTimeAndFolder(calcoloRTC, folderRTC);
					}
				}

				risultato.put(ultimoTreno, daAggiornare);
			} else {
				// Only rows after the first land here, and they carry the same train columns
				// again; only Passaggio and NumeroTreno are read, and here no check for passage 0
				// is made.
				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				daAggiornare.cambiNumero.addLast(cambioNumero);
			}
		}
		resultSet.close();
		statement.close();

		return risultato;
	}

	/**
	 * Loads one train by ID in the same three passes as loadAllTrains. Returns null when no
	 * tblTrenoSingolo row joins to the train.
	 */
	protected DatiTrenoSingolo loadTrain(
		int idTreno,
		CompositionRepository composizioni,
		TrainCompositionStore rotabiliTreni,
		RangoRepository rangoRepository
	)
		throws SQLException
	{
		PreparedStatement statement;

		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		Map<Integer, IDatiComposizione> compositionsByID = new HashMap<>();
		for (IDatiComposizione comp : composizioni.getAll()) {
			compositionsByID.put(comp.getID(), comp);
		}

		Map<Integer, IDatiRotabile> rotabiliByID = new HashMap<>();
		for (IDatiRotabile rotabile : rotabiliTreni.listRotabili()) {
			rotabiliByID.put(rotabile.getID(), rotabile);
		}
		HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
		for (IDatiRango rango : rangoRepository.getAll()) {
			rangoById.put(rango.getID(), rango);
		}

		List<DatiCambioComposizioneTreno> cambiComposizione = new LinkedList<>();
		statement = connection.prepareStatement("SELECT \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=? ORDER BY \"DaPassaggio\";");
		statement.setInt(1, idTreno);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			Double pesoTrailer = resultSet.getDouble(4);
			if (resultSet.wasNull()) {
				pesoTrailer = null;
			}

			Double lunghezzaTrailer = resultSet.getDouble(5);
			if (resultSet.wasNull()) {
				lunghezzaTrailer = null;
			}

			Double pesoTotale = resultSet.getDouble(6);
			if (resultSet.wasNull()) {
				pesoTotale = null;
			}

			Double lunghezzaTotale = resultSet.getDouble(7);
			if (resultSet.wasNull()) {
				lunghezzaTotale = null;
			}

			Double v =resultSet.getDouble(8);
			if (resultSet.wasNull()) {
				v = null;
			}

			DatiCambioComposizioneTreno cambio = new DatiCambioComposizioneTreno(
				resultSet.getInt(1),
				null,
				compositionsByID.get(resultSet.getInt(2)),
				rangoById.get(resultSet.getInt(3)),
				pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, v
			);

			if (!cambiComposizione.isEmpty()) {
				cambiComposizione.get(cambiComposizione.size() - 1).setSuccessivo(cambio);
			}
			cambiComposizione.add(cambio);
		}
		resultSet.close();
		statement.close();

		DatiTrenoSingolo daAggiornare = null;
		// The JOIN to tblTreno only drops rolling stock rows whose train does not exist; the
		// filter already fixes the train.
		statement = connection.prepareStatement("SELECT \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"tblRotabileTreno\".\"IDTreno\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
		statement.setInt(1, idTreno);
		resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int daPassaggio = resultSet.getInt(1);
			for (DatiCambioComposizioneTreno cambio : cambiComposizione) {
				if (cambio.getDaPassaggio() == daPassaggio) {
					IDatiRotabile rotabile = rotabiliByID.get(resultSet.getInt(3));
					cambio.setRotabile(new DatiRotabiliTreno(resultSet.getInt(2), rotabile));
				}
			}
		}
		resultSet.close();
		statement.close();

		statement = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"Passaggio\", \"NumeroTreno\", \"Colore\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\" FROM \"tblTrenoSingolo\" JOIN \"tblTreno\" ON(\"tblTrenoSingolo\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoSingolo\".\"Tipo\"=\"tblTreno\".\"Tipo\") LEFT JOIN \"tblCambioNumero\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\") WHERE \"tblTreno\".\"IDTreno\"=? ORDER BY \"tblTreno\".\"IDTreno\",\"Passaggio\";");
		statement.setInt(1, idTreno);
		resultSet = statement.executeQuery();


		TrenoRiferimento ultimoTreno = new TrenoRiferimento(idTreno);

		while (resultSet.next()) {
			// All rows belong to the same train here, so the first row fills the record and later
			// rows only add number changes.
			if (daAggiornare == null) {
				daAggiornare = new DatiTrenoSingolo(cambiComposizione, Collections.EMPTY_LIST);
				daAggiornare.idTreno = idTreno;

				daAggiornare.idVersione = resultSet.getInt("IDVersione");
				daAggiornare.nome = resultSet.getString("Nome");

				if (resultSet.wasNull()) {
					daAggiornare.nome = null;
				}

				daAggiornare.attivo = resultSet.getBoolean("Attivo");
				daAggiornare.idCategoria = resultSet.getInt("IDCategoriaTreno");
				daAggiornare.idGestore = resultSet.getInt("IDGestore");
				if (resultSet.wasNull()) {
					daAggiornare.idGestore = null;
				}

				daAggiornare.bufferPrima = resultSet.getInt("BufferPrima");
				if (resultSet.wasNull()) {
					daAggiornare.bufferPrima = null;
				}

				daAggiornare.idCollezione = resultSet.getInt("IDCollezione");
				if (resultSet.wasNull()) {
					daAggiornare.idCollezione = 0;
				}

				daAggiornare.utenteBlocco = resultSet.getString("UtenteBlocco");
				if (resultSet.wasNull()) {
					daAggiornare.utenteBlocco = null;
				}

				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				if (cambioNumero.daPassaggio <= 0) {
					cambioNumero.daPassaggio = 1;
					cambioNumero.numero = "";
				}

				daAggiornare.cambiNumero.addLast(cambioNumero);

				String colore = resultSet.getString("Colore");
				Color colore2 = null;
				if (resultSet.wasNull()) {
					colore2 = null;
				} else {
					colore2 = DatiCategoriaTreno.daStringaAColore(colore);
				}
				daAggiornare.setColor(colore2);

				daAggiornare.setDatiCalcoloTDP(resultSet.getString("DatiCalcoloTDP"));
				daAggiornare.setAllungamentiCalcolati(resultSet.getBoolean("AllungamentiCalcolati"));

				Long calcoloRTC = resultSet.getLong("RTCTime");
				if (!resultSet.wasNull()) {
					String folderRTC = resultSet.getString("RTCFolder");
					if (!resultSet.wasNull()) {
						daAggiornare.setRTCCalculationTimeAndFolder(calcoloRTC, folderRTC);
					}
				}
			} else {
				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				daAggiornare.cambiNumero.addLast(cambioNumero);
			}
		}
		resultSet.close();
		statement.close();

		return daAggiornare;
	}

	/**
	 * Uses the shared statement, so any ResultSet still open on it is closed by this query.
	 */
	private int nextSequenceValue(String sequenceName)
			throws SQLException {
		try (ResultSet result = statement.executeQuery("SELECT nextval('public.\"" + sequenceName + "\"')")) {
			if (result.next()) {
				return result.getInt(1);
			}
		}
		throw new SQLException("nextval didn't return any value");
	}

	/**
	 * Fetches cnt values in one round trip; cnt below 1 gives an empty list.
	 */
	private List<Integer> nextSequenceValues(String sequenceName, int cnt)
			throws SQLException {
		try (ResultSet result = statement.executeQuery(
				"SELECT nextval('public.\"" + sequenceName + "\"') from generate_series(1," + cnt + ");")) {
			List<Integer> retval = new ArrayList<>(cnt);
			while (result.next()) {
				retval.add(result.getInt(1));
			}
			return retval;
		}
	}

	/**
	 * Values are queued in sequence order and handed out first by nextTrainId.
	 */
	public void reserveTrainIds(int cnt)
			throws SQLException {
		this.cachedTrainIds.addAll(nextSequenceValues("tblTreno_IDTreno_seq", cnt));
	}

	/**
	 * Takes a reserved ID first and asks the sequence only when none is left, so
	 * reserveTrainIds(3) then four calls gives the three reserved values and one fresh one.
	 */
	public int nextTrainId()
			throws SQLException {
		if (cachedTrainIds.size() > 0) {
			return this.cachedTrainIds.removeFirst();
		} else {
			// Assumes nextval returns a row; no check of next() is made here, unlike
			// nextSequenceValue.
			ResultSet resultSet = statement.executeQuery("SELECT nextval('public.\"tblTreno_IDTreno_seq\"')");
			resultSet.next();

			int risultato = resultSet.getInt(1);
			resultSet.close();

			return risultato;
		}
	}

    /**
     * Inserts a new single train at version i into tblTreno and tblTrenoSingolo. When history is
     * on, it also opens history rows that run from version i with no end. The caller must have
     * begun a transaction, or a RuntimeException is thrown before anything is written.
     */
    public void insertTrain(TrenoRiferimento trenoRiferimento, int i, DatiTrenoSingolo singolo) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        /* Prima sistemo nella tabella principale */

        PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblTreno\"(\"IDTreno\", \"IDVersione\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
        stat.setInt(1, trenoRiferimento.getIDTreno());
        stat.setInt(2, i);
        stat.setInt(3, scenarioId);
        stat.setString(4, "S");
        // An idCollezione of 0 means no collection and is stored as NULL. loadFamilyTrains reads
        // NULL back as 0, so the two stay in step.
        if (singolo.idCollezione == 0) {
            stat.setNull(5, Types.INTEGER);
        } else {
            stat.setInt(5, singolo.idCollezione);
        }
        if(singolo.nome == null) {
            stat.setNull(6, Types.VARCHAR);
        } else {
            stat.setString(6, singolo.nome);
        }
        stat.setBoolean(7, singolo.attivo);
        // The color is written only when getColor(false) gives one. Otherwise the column is NULL,
        // and loading then leaves the color unset.
        if(singolo.getColor(false) == null) {
            stat.setNull(8, Types.VARCHAR);
        } else {
            stat.setString(8, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
        }
        stat.executeUpdate();
        stat.close();
        // The reference is marked as no longer new once its tblTreno row exists. This happens
        // before the tblTrenoSingolo insert, so a failure after this point leaves the flag set.
        trenoRiferimento.setNonNuovo();

        stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo\"(\"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        stat.setInt(1, singolo.idTreno);
        stat.setInt(2, singolo.idCategoria);
        if(singolo.idGestore == null) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.idGestore);
        }
        if(singolo.bufferPrima == null) {
            stat.setNull(4, Types.INTEGER);
        } else {
            stat.setInt(4, singolo.bufferPrima);
        }
        if(singolo.utenteBlocco == null) {
            stat.setNull(5, Types.VARCHAR);
        } else {
            stat.setString(5, singolo.utenteBlocco);
        }
        // The RTC time and folder are written as a pair. If there is no time, the folder is stored
        // as NULL even if one is set.
        if(singolo.getRTCCalculationTime() != null) {
            stat.setLong(6, singolo.getRTCCalculationTime());
            stat.setString(7, singolo.getRTCCalculationFolder());
        } else {
            stat.setNull(6, Types.BIGINT);
            stat.setNull(7, Types.VARCHAR);
        }
        if(singolo.getDatiCalcoloTDP() == null) {
            stat.setNull(8, Types.VARCHAR);
        } else {
            stat.setString(8, singolo.getDatiCalcoloTDP());
        }
        stat.setBoolean(9, singolo.isAllungamentiCalcolati());
        stat.executeUpdate();
        stat.close();

        /* Eventuale per lo storico */

        if(historyEnabled) {
            // Integer.MAX_VALUE - 1 in IDVersioneOrarioA marks a history row as still open.
            // updateTrain and saveNumberChanges find the row to close by that exact value, so it
            // must not change in one place only.
            stat = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, i);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, singolo.idTreno);
            stat.setInt(4, scenarioId);
            stat.setString(5, "S");
            if (singolo.idCollezione == 0) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.idCollezione);
            }
            // Here a null nome is passed straight to setString, while the main-table insert uses
            // setNull.
            stat.setString(7, singolo.nome);
            stat.setBoolean(8, singolo.attivo);
            if(singolo.getColor(false) == null) {
                stat.setNull(9, Types.VARCHAR);
            } else {
                stat.setString(9, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
            }
            stat.executeUpdate();
            stat.close();

            stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, i);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, singolo.idTreno);
            stat.setInt(4, singolo.idCategoria);
            if (singolo.idGestore == null) {
                stat.setNull(5, Types.INTEGER);
            } else {
                stat.setInt(5, singolo.idGestore);
            }
            if (singolo.bufferPrima == null) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.bufferPrima);
            }
            if (singolo.utenteBlocco == null) {
                stat.setNull(7, Types.VARCHAR);
            } else {
                stat.setString(7, singolo.utenteBlocco);
            }
            if(singolo.getRTCCalculationTime() != null) {
                stat.setLong(8, singolo.getRTCCalculationTime());
                stat.setString(9, singolo.getRTCCalculationFolder());
            } else {
                stat.setNull(8, Types.BIGINT);
                stat.setNull(9, Types.VARCHAR);
            }
            if(singolo.getDatiCalcoloTDP() == null) {
                stat.setNull(10, Types.VARCHAR);
            } else {
                stat.setString(10, singolo.getDatiCalcoloTDP());
            }
            stat.setBoolean(11, singolo.isAllungamentiCalcolati());
            stat.executeUpdate();
            stat.close();
        }
    }

    /**
     * Saves the train's current data at version idVersione. When history is on, the open history
     * rows are closed first and new open rows are added from idVersione. The main rows are then
     * overwritten in place, keyed by the train ID.
     */
    public void updateTrain(TrenoRiferimento trenoRiferimento, int idVersione, DatiTrenoSingolo singolo) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if(historyEnabled) {
            /* ======== STORICO ========= */
            /* Dapprima, chiudo lo storico */
            statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, idVersione);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, trenoRiferimento.getIDTreno());
            stat.setInt(4, scenarioId);
            stat.setString(5, "S");
            if (singolo.idCollezione == 0) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.idCollezione);
            }
            stat.setString(7, singolo.nome);
            stat.setBoolean(8, singolo.attivo);
            if(singolo.getColor(false) == null) {
                stat.setNull(9, Types.VARCHAR);
            } else {
                stat.setString(9, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
            }
            stat.executeUpdate();
            stat.close();

            // Same closing rule as for tblTreno_Storico, applied to the single-train detail
            // history.
            statement.executeUpdate("UPDATE \"tblTrenoSingolo_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            stat = connection.prepareStatement("INSERT INTO \"tblTrenoSingolo_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            stat.setInt(1, idVersione);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, trenoRiferimento.getIDTreno());
            stat.setInt(4, singolo.idCategoria);
            if (singolo.idGestore == null) {
                stat.setNull(5, Types.INTEGER);
            } else {
                stat.setInt(5, singolo.idGestore);
            }
            if(singolo.bufferPrima == null) {
                stat.setNull(6, Types.INTEGER);
            } else {
                stat.setInt(6, singolo.bufferPrima);
            }
            if(singolo.utenteBlocco == null) {
                stat.setNull(7, Types.VARCHAR);
            } else {
                stat.setString(7, singolo.utenteBlocco);
            }
            if(singolo.getRTCCalculationTime() != null) {
                stat.setLong(8, singolo.getRTCCalculationTime());
                stat.setString(9, singolo.getRTCCalculationFolder());
            } else {
                stat.setNull(8, Types.BIGINT);
                stat.setNull(9, Types.VARCHAR);
            }
            if(singolo.getDatiCalcoloTDP() == null) {
                stat.setNull(10, Types.VARCHAR);
            } else {
                stat.setString(10, singolo.getDatiCalcoloTDP());
            }
            stat.setBoolean(11, singolo.isAllungamentiCalcolati());
            stat.executeUpdate();
            stat.close();
            /* ======== FINE STORICO ========= */
        }

        /* Sistemo nella tabella principale */

        PreparedStatement stat = connection.prepareStatement("UPDATE \"tblTreno\" SET \"IDVersione\"=?, \"Tipo\"=?, \"IDCollezione\"=?, \"Nome\"=?, \"Attivo\"=?, \"Colore\"=? WHERE \"IDTreno\"=?;");
        stat.setInt(1, idVersione);
        stat.setString(2, "S");
        if (singolo.idCollezione == 0) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.idCollezione);
        }
        stat.setString(4, singolo.nome);
        stat.setBoolean(5, singolo.attivo);
        if(singolo.getColor(false) == null) {
            stat.setNull(6, Types.VARCHAR);
        } else {
            stat.setString(6, DatiCategoriaTreno.daColoreAStringa(singolo.getColor(false)));
        }
        stat.setInt(7, trenoRiferimento.getIDTreno());
        stat.executeUpdate();
        stat.close();

        stat = connection.prepareStatement("UPDATE \"tblTrenoSingolo\" SET \"IDCategoriaTreno\"=?, \"IDGestore\"=?, \"BufferPrima\"=?, \"UtenteBlocco\"=?, \"RTCTime\"=?, \"RTCFolder\"=?, \"DatiCalcoloTDP\"=?, \"AllungamentiCalcolati\"=? WHERE \"IDTreno\"=?;");
        stat.setInt(1, singolo.idCategoria);
        if (singolo.idGestore == null) {
            stat.setNull(2, Types.INTEGER);
        } else {
            stat.setInt(2, singolo.idGestore);
        }
        if(singolo.bufferPrima == null) {
            stat.setNull(3, Types.INTEGER);
        } else {
            stat.setInt(3, singolo.bufferPrima);
        }
        if (singolo.utenteBlocco == null) {
            stat.setNull(4, Types.VARCHAR);
        } else {
            stat.setString(4, singolo.utenteBlocco);
        }
        if(singolo.getRTCCalculationTime() != null) {
            stat.setLong(5, singolo.getRTCCalculationTime());
            stat.setString(6, singolo.getRTCCalculationFolder());
        } else {
            stat.setNull(5, Types.BIGINT);
            stat.setNull(6, Types.VARCHAR);
        }
        if(singolo.getDatiCalcoloTDP() == null) {
            stat.setNull(7, Types.VARCHAR);
        } else {
            stat.setString(7, singolo.getDatiCalcoloTDP());
        }
        stat.setBoolean(8, singolo.isAllungamentiCalcolati());
        stat.setInt(9, trenoRiferimento.getIDTreno());
        stat.executeUpdate();
        stat.close();
    }

    /**
     * Replaces all number changes of the train with the given list. An empty list leaves the train
     * with no rows in tblCambioNumero, and, when history is on, with its open history rows closed
     * and none reopened.
     */
    public void saveNumberChanges(TrenoRiferimento idTreno, LinkedList<DatiCambioNumero> list, int calendario) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if(historyEnabled) {
            /* ======== STORICO ========= */
            /* Dapprima, chiudo lo storico */
            statement.executeUpdate("UPDATE \"tblCambioNumero_Storico\" SET \"IDVersioneOrarioA\"=" + (calendario - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + calendario + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            /* Poi rimetto */
            PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblCambioNumero_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"NumeroTreno\") VALUES (?, ?, ?, ?, ?);");
            stat.setInt(1, calendario);
            stat.setLong(2, Integer.MAX_VALUE - 1);
            stat.setInt(3, idTreno.getIDTreno());
            // One history row is inserted for each entry, all sharing the same version range and
            // train ID that were set once above.
            for (DatiCambioNumero m : list) {
                stat.setInt(4, m.daPassaggio);
                stat.setString(5, m.numero);
                stat.executeUpdate();
            }
            stat.close();
            /* ======== FINE STORICO ========= */
        }

        /* Rimuove tutto quel che c'era */
        statement.executeUpdate("DELETE FROM \"tblCambioNumero\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());

        /* sistemo */
        PreparedStatement stat = connection.prepareStatement("INSERT INTO \"tblCambioNumero\"(\"IDTreno\", \"Passaggio\", \"NumeroTreno\") VALUES (?, ?, ?);");
        stat.setInt(1, idTreno.getIDTreno());
        for (DatiCambioNumero m : list) {
            // Each entry is bound to the train reference it was saved under.
            m.idTreno = idTreno;
            stat.setInt(2, m.daPassaggio);
            stat.setString(3, m.numero);
            stat.executeUpdate();
        }
        stat.close();
    }

    /**
     * Builds the family trains of the scenario, keyed by a new TrenoRiferimento. Compositions,
     * rolling stock and ranks are resolved through lookup maps. An ID that is not found yields
     * null in the built objects, not an error.
     */
    public HashMap<TrenoRiferimento,DatiTrenoFamiglia> loadFamilyTrains(Map<Integer,DatiFamigliaTreni> treniFam, CompositionRepository c, TrainCompositionStore sci, final RangoRepository sdr) throws SQLException {
        if(transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        /* Prima di tutto, costruisco le tre mappe */

        final Map<Integer,IDatiComposizione> composizioni = new HashMap<>();
        for(IDatiComposizione ids : c.getAll()) {
            composizioni.put(ids.getID(), ids);
        }

        final Map<Integer,IDatiRotabile> rotabili = new HashMap<>();
        for(IDatiRotabile idr : sci.listRotabili()) {
            rotabili.put(idr.getID(), idr);
        }

        final HashMap<Integer,IDatiRango> rangi = new HashMap<>();
        for(IDatiRango idr : sdr.getAll()) {
            rangi.put(idr.getID(), idr);
        }

        /* Poi costruisco mappa di ID treno a elenco comp. treno */

        final Map<Integer,List<DatiCambioComposizioneTreno>> cambiComp = new HashMap<>();

        PreparedStatement stati = connection.prepareStatement("SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDScenario\"=?;");
        stati.setInt(1, scenarioId);
        ResultSet rs = stati.executeQuery();
        while(rs.next()) {
            final int idTreno = rs.getInt(1);
            // getDouble returns 0 for SQL NULL, so wasNull() is checked to keep "no value" apart
            // from a real 0.
            Double pesoTrailer = rs.getDouble(5);
            if(rs.wasNull()) {
                pesoTrailer = null;
            }
            Double lunghezzaTrailer = rs.getDouble(6);
            if(rs.wasNull()) {
                lunghezzaTrailer = null;
            }
            Double pesoTotale = rs.getDouble(7);
            if(rs.wasNull()) {
                pesoTotale = null;
            }
            Double lunghezzaTotale = rs.getDouble(8);
            if(rs.wasNull()) {
                lunghezzaTotale = null;
            }
            Double velocita = rs.getDouble(9);
            if(rs.wasNull()) {
                velocita = null;
            }
            final DatiCambioComposizioneTreno dcct = new DatiCambioComposizioneTreno(rs.getInt(2),
                    null,
                    composizioni.get(rs.getInt(3)),
                    rangi.get(rs.getInt(4)),
                    pesoTrailer,
                    lunghezzaTrailer,
                    pesoTotale,
                    lunghezzaTotale,
                    velocita
            );
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            if(lista == null) {
                lista = new ArrayList<>();
                cambiComp.put(idTreno, lista);
            }
            // Each change is chained to the one read before it for the same train. The chain
            // therefore follows the row order of this query.
            if(!lista.isEmpty()) {
                lista.get(lista.size() - 1).setSuccessivo(dcct);
            }
            lista.add(dcct);
        }
        rs.close();
        stati.close();

        /* Poi assegno i rotabili */
        stati = connection.prepareStatement("SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
        stati.setInt(1, scenarioId);
        rs = stati.executeQuery();
        while(rs.next()) {
            final int idTreno = rs.getInt(1);
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            if(lista == null) {
                lista = new LinkedList<>();
                cambiComp.put(idTreno, lista);
            }
            final int passaggio = rs.getInt(2);
            boolean assegnato = false;
            // The rolling stock goes to every change whose DaPassaggio matches. With several
            // matching changes, each one receives it, and a later row for the same passage
            // replaces what an earlier one set.
            for(DatiCambioComposizioneTreno dcct : lista) {
                if(dcct.getDaPassaggio() == passaggio) {
                    /* Assegno a esso */
                    final IDatiRotabile idr = rotabili.get(rs.getInt(4));
                    dcct.setRotabile(new DatiRotabiliTreno(rs.getInt(3), idr));
                    assegnato = true;
                }
            }

            // A passage that has rolling stock but no composition row still gets an entry, with no
            // composition, appended at the end of the list. It is not chained to the previous
            // entry.
            if(!assegnato) {
                /* Ne creo uno nuovo */
                final DatiCambioComposizioneTreno dcct = new DatiCambioComposizioneTreno(passaggio, null, null);
                final IDatiRotabile idr = rotabili.get(rs.getInt(4));
                dcct.setRotabile(new DatiRotabiliTreno(rs.getInt(3), idr));
                lista.add(dcct);
            }
        }
        rs.close();
        stati.close();

        /* Dopodiché, carico le famiglie di treni */

        final HashMap<TrenoRiferimento,DatiTrenoFamiglia> dtfs = new HashMap<>();

        // The join also matches on Tipo, so only tblTreno rows whose type matches the family row
        // are returned.
        stati = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDFamiglia\", \"IDCollezione\", \"Nome\", \"Attivo\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\", \"Colore\" FROM \"tblTrenoFamiglia\" JOIN \"tblTreno\" ON (\"tblTrenoFamiglia\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoFamiglia\".\"Tipo\"=\"tblTreno\".\"Tipo\") WHERE \"IDScenario\"=?;");
        stati.setInt(1, scenarioId);
        rs = stati.executeQuery();
        while(rs.next()) {
            int idFamiglia = rs.getInt("IDFamiglia");
            int idTreno = rs.getInt("IDTreno");
            List<DatiCambioComposizioneTreno> lista = cambiComp.get(idTreno);
            // A train without any composition or rolling-stock rows gets an empty list rather than
            // null.
            DatiTrenoFamiglia dtf = new DatiTrenoFamiglia(treniFam.get(idFamiglia), lista == null ? new LinkedList<>() : lista);
            dtf.idTreno = idTreno;
            dtf.idFamiglia = idFamiglia;
            // The progressive fields stay null when the column is NULL, not 0, because of the
            // wasNull() checks.
            dtf.progressivaTrenoFamiglia = rs.getInt("ProgressivaTrenoFamiglia");
            if(rs.wasNull()) {
                dtf.progressivaTrenoFamiglia = null;
            }
            dtf.progressivaTrenoFamigliaSimmetrico = rs.getInt("ProgressivaTrenoFamigliaSimmetrico");
            if(rs.wasNull()) {
                dtf.progressivaTrenoFamigliaSimmetrico = null;
            }
            dtf.idVersione = rs.getInt("IDVersione");
            dtf.nome = rs.getString("Nome");
            // An empty name is treated the same as NULL. wasNull() is checked first, so isEmpty()
            // is never called on a null value.
            if(rs.wasNull() || dtf.nome.isEmpty()) {
                dtf.nome = null;
            }
            dtf.attivo = rs.getBoolean("Attivo");
            // A NULL collection becomes 0, the same "no collection" value that the insert and
            // update methods write back as NULL.
            dtf.idCollezione = rs.getInt("IDCollezione");
            if(rs.wasNull()) {
                dtf.idCollezione = 0;
            }
            dtf.daPassaggioFamiglia = rs.getInt("DaPassaggioFamiglia");
            // DaPassaggioFamiglia and APassaggioFamiglia are not checked with wasNull(), so a NULL
            // column reads as 0.
            dtf.aPassaggioFamiglia = rs.getInt("APassaggioFamiglia");
            dtf.numeroTreno = rs.getString("Numero");
            String colore = rs.getString("Colore");
            if(!rs.wasNull()) {
                dtf.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            }

            // The key is a new reference built from the loaded data. The second argument is false,
            // while insertTrain marks references as no longer new through setNonNuovo.
            dtfs.put(new TrenoRiferimento(dtf, false), dtf);
        }
        rs.close();
        stati.close();

        return dtfs;
    }

    /**
     * Loads every train of the given family in three passes. It builds the composition changes per
     * train, attaches rolling stock to them, then creates one DatiTrenoFamiglia per train row. The
     * returned map is keyed by a TrenoRiferimento built with false, and the train rows read here
     * are never marked as new.
     */
    protected Map<TrenoRiferimento, DatiTrenoFamiglia> loadTreniFamiglia(IDatiFamigliaTreni famiglia, CompositionRepository compositions, TrainCompositionStore rotabili, RangoRepository ranghi) throws SQLException {
        // Every public entry point requires the caller to hold the single permit of
        // transactionLock. An available permit means no transaction is open, so the call is
        // refused before any query runs.
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // Lookup tables by ID so result rows can be resolved without repeated scans. If two
        // entries share an ID, the later one wins. An ID that is absent resolves to null in the
        // built objects.
        Map<Integer, IDatiComposizione> composizioni = new HashMap<Integer, IDatiComposizione>();

        for (IDatiComposizione datiComposizione : compositions.getAll()) {
            composizioni.put(datiComposizione.getID(), datiComposizione);
        }

        Map<Integer,IDatiRotabile> rotabiliListToMap = new HashMap<Integer, IDatiRotabile>();

        for (IDatiRotabile datiRotabile:rotabili.listRotabili()){
            rotabiliListToMap.put(datiRotabile.getID(),datiRotabile);
        }

        Map<Integer, IDatiRango> ranghiMap = new HashMap<Integer, IDatiRango>();

        for (IDatiRango rango : ranghi.getAll()) {
            ranghiMap.put(rango.getID(), rango);
        }

        //1. isolo ogni car class change per ogni treno

        Map<Integer, List<DatiCambioComposizioneTreno>> cambiComposizione = new HashMap<Integer, List<DatiCambioComposizioneTreno>>();

        // The ORDER BY on IDTreno and then DaPassaggio is what makes the successor chain below
        // follow passage order. Without it, setSuccessivo would link changes in arbitrary order.
        PreparedStatement statement = connection.prepareStatement("SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTrenoFamiglia\" ON (\"tblTrenoFamiglia\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDFamiglia\"=? ORDER BY \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\";");
        statement.setInt(1, famiglia.getID());

        ResultSet rs = statement.executeQuery();

        while (rs.next()) {
            // The next rows check wasNull because getDouble returns 0 for a SQL NULL. Without the
            // check, a missing weight or length would read as a real 0.0.
            int idTreno = rs.getInt(1);

            Double pesoTrailer = rs.getDouble(5);
            if (rs.wasNull()) {
                pesoTrailer = null;
            }

            Double lunghezzaTrailer = rs.getDouble(6);
            if (rs.wasNull()) {
                lunghezzaTrailer = null;
            }

            Double pesoTotale = rs.getDouble(7);
            if (rs.wasNull()) {
                pesoTotale = null;
            }

            Double lunghezzaTotale = rs.getDouble(8);
            if (rs.wasNull()) {
                lunghezzaTotale = null;
            }

            Double velocitaMassima = rs.getDouble(9);
            if (rs.wasNull()) {
                velocitaMassima = null;
            }

            // IDComposizione and IDRango come through getInt, which yields 0 for NULL. Such a row
            // gets whatever the maps hold for key 0, usually null.
            DatiCambioComposizioneTreno datiCambioComposizioneTreno = new DatiCambioComposizioneTreno(rs.getInt(2), null, composizioni.get(rs.getInt(3)), ranghiMap.get(rs.getInt(4)), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);

            List<DatiCambioComposizioneTreno> c = cambiComposizione.get(idTreno);

            if (c == null) {
                c = new ArrayList<DatiCambioComposizioneTreno>();
                cambiComposizione.put(idTreno, c);
            }

            // Each new change becomes the successor of the previous change of the same train. For
            // passages 1, 5 and 9, the chain runs 1→5 and 5→9, and 9 has no successor.
            if (!c.isEmpty()) {
                c.get(c.size()-1).setSuccessivo(datiCambioComposizioneTreno);
            }

            c.add(datiCambioComposizioneTreno);
        }

        rs.close();
        statement.close();

        //2. inserisco ogni cambio rotabile nei car class changes esistenti

        statement = connection.prepareStatement("SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTrenoFamiglia\" ON (\"tblTrenoFamiglia\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDFamiglia\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
        statement.setInt(1, famiglia.getID());

        rs = statement.executeQuery();

        while (rs.next()) {
            int idTreno = rs.getInt(1);

            List<DatiCambioComposizioneTreno> datiCambiComposizione = cambiComposizione.get(idTreno);

            if (datiCambiComposizione == null) {
                datiCambiComposizione = new LinkedList<DatiCambioComposizioneTreno>();
                cambiComposizione.put(idTreno, datiCambiComposizione);
            }

            int daPassaggio = rs.getInt(2);

            boolean trovato = false;

            // The loop does not stop at the first match. Every change with the same DaPassaggio
            // receives the rolling stock, and each row replaces any rolling stock set by an
            // earlier row for that passage.
            for (DatiCambioComposizioneTreno datiCambioComposizioneTreno : datiCambiComposizione) {
                if (datiCambioComposizioneTreno.getDaPassaggio() == daPassaggio) {
                    IDatiRotabile tipoRotabile = rotabiliListToMap.get(rs.getInt(4));
                    datiCambioComposizioneTreno.setRotabile(new DatiRotabiliTreno(rs.getInt(3), tipoRotabile));
                    trovato = true;
                }
            }

            // A rolling stock row with no matching change still needs a holder. A change is
            // created at that passage with no composition and no rank, and it is appended to the
            // train's list.
            if (!trovato) {
                DatiCambioComposizioneTreno datiCambioComposizioneTreno = new DatiCambioComposizioneTreno(daPassaggio, null, null);

                IDatiRotabile tipoRotabile = rotabiliListToMap.get(rs.getInt(4));
                datiCambioComposizioneTreno.setRotabile(new DatiRotabiliTreno(rs.getInt(3), tipoRotabile));

                datiCambiComposizione.add(datiCambioComposizioneTreno);
            }
        }

        rs.close();
        statement.close();

        //3. creo i treni

        Map<TrenoRiferimento, DatiTrenoFamiglia> treniFamiglia = new HashMap<TrenoRiferimento, DatiTrenoFamiglia>();

        // The join also matches on Tipo, so a family row only pairs with a train of the same type.
        statement = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDFamiglia\", \"IDCollezione\", \"Nome\", \"Attivo\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\",\"Numero\", \"Colore\" FROM \"tblTrenoFamiglia\" JOIN \"tblTreno\" ON (\"tblTrenoFamiglia\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoFamiglia\".\"Tipo\"=\"tblTreno\".\"Tipo\") WHERE \"IDFamiglia\"=?;");
        statement.setInt(1, famiglia.getID());

        rs = statement.executeQuery();

        while (rs.next()) {
            int idTreno = rs.getInt("IDTreno");

            // A train with no composition or rolling stock rows gets a null change list here, not
            // an empty one.
            DatiTrenoFamiglia trenoFamiglia = new DatiTrenoFamiglia(famiglia, cambiComposizione.get(idTreno));
            trenoFamiglia.idFamiglia = rs.getInt("IDFamiglia");
            trenoFamiglia.progressivaTrenoFamiglia = rs.getInt("ProgressivaTrenoFamiglia");

            // wasNull refers to the column read just before it, so each check must stay directly
            // after its own getter.
            if (rs.wasNull()) {
                trenoFamiglia.progressivaTrenoFamiglia = null;
            }

            trenoFamiglia.progressivaTrenoFamigliaSimmetrico = rs.getInt("ProgressivaTrenoFamigliaSimmetrico");

            if (rs.wasNull()) {
                trenoFamiglia.progressivaTrenoFamigliaSimmetrico = null;
            }

            trenoFamiglia.idTreno = idTreno;
            trenoFamiglia.idVersione = rs.getInt("IDVersione");
            trenoFamiglia.nome = rs.getString("Nome");

            if (rs.wasNull()) {
                trenoFamiglia.nome = null;
            }

            trenoFamiglia.attivo = rs.getBoolean("Attivo");

            trenoFamiglia.idCollezione = rs.getInt("IDCollezione");

            // A NULL collection is stored as 0. The save path maps 0 back to NULL, so 0 must not
            // be used as a real collection ID.
            if (rs.wasNull()) {
                trenoFamiglia.idCollezione = 0;
            }

            trenoFamiglia.daPassaggioFamiglia = rs.getInt("DaPassaggioFamiglia");
            trenoFamiglia.aPassaggioFamiglia = rs.getInt("APassaggioFamiglia");

            trenoFamiglia.numeroTreno = rs.getString("Numero");

            if (rs.wasNull()) {
                trenoFamiglia.numeroTreno = null;
            }

            String color = rs.getString("Colore");
            // The color is set only when the column is not NULL, so the object keeps its default
            // color otherwise.
            if (!rs.wasNull()) {
                trenoFamiglia.setColor(DatiCategoriaTreno.daStringaAColore(color));
            }

            treniFamiglia.put(new TrenoRiferimento(trenoFamiglia, false), trenoFamiglia);
        }

        rs.close();
        statement.close();

        return treniFamiglia;
    }

    /**
     * Writes one family train. A new train is inserted into tblTreno and tblTrenoFamiglia. An
     * existing one is updated in place. When history is enabled, the change is also recorded as
     * versioned rows in the _Storico tables.
     */
    public void saveTrenoFamiglia(TrenoRiferimento idTreno, int idFamiglia, int idVersioneOrarioDa, DatiTrenoFamiglia trenoFamiglia) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        // For a new train, the tblTreno row must be inserted before the tblTrenoFamiglia row that
        // references the same IDTreno.
        if (idTreno.isNuovo()) {
            PreparedStatement statement = connection.prepareStatement("INSERT INTO \"tblTreno\"(\"IDTreno\", \"IDVersione\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
            statement.setInt(1, idTreno.getIDTreno());
            statement.setInt(2, idVersioneOrarioDa);
            statement.setInt(3, scenarioId);
            // Trains written here always carry type "G". The load query joins on Tipo, so the type
            // decides whether the train is found again.
            statement.setString(4, "G");

            if (trenoFamiglia.idCollezione == 0) {
                statement.setNull(5, Types.INTEGER);
            } else {
                statement.setInt(5, trenoFamiglia.idCollezione);
            }

            statement.setString(6, trenoFamiglia.nome);

            statement.setBoolean(7,trenoFamiglia.attivo);

            if (trenoFamiglia.getColor(false) == null) {
                statement.setNull(8, Types.VARCHAR);
            } else {
                statement.setString(8, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
            }

            statement.executeUpdate();
            statement.close();

            // The reference is marked as no longer new right after the tblTreno insert. A later
            // save of the same reference then takes the update path.
            idTreno.setNonNuovo();

            statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia\"(\"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?);");
            statement.setInt(1, trenoFamiglia.idTreno);
            statement.setInt(2, idFamiglia);

            if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                statement.setNull(3, Types.INTEGER);
            } else {
                statement.setInt(3, trenoFamiglia.progressivaTrenoFamiglia);
            }

            if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                statement.setNull(4, Types.INTEGER);
            } else {
                statement.setInt(4, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
            }

            statement.setInt(5, trenoFamiglia.daPassaggioFamiglia);
            statement.setInt(6, trenoFamiglia.aPassaggioFamiglia);

            if (trenoFamiglia.numeroTreno == null) {
                statement.setNull(7, Types.VARCHAR);
            } else {
                statement.setString(7, trenoFamiglia.numeroTreno);
            }

            statement.executeUpdate();
            statement.close();

            // With history enabled, a new train gets one open history row for its train data and
            // one for its family assignment. Both start at idVersioneOrarioDa.
            if (historyEnabled) {
                //Creo il record nello storico per il treno
                statement = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                // Integer.MAX_VALUE-1 marks a history row that is still open, with no end version
                // yet. Closing a row and finding the current one both compare against this exact
                // value.
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, scenarioId);
                statement.setString(5, "G");

                if (trenoFamiglia.idCollezione == 0) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.idCollezione);
                }

                statement.setString(7, trenoFamiglia.nome);
                statement.setBoolean(8, trenoFamiglia.attivo);

                if (trenoFamiglia.getColor(false) == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
                }

                statement.executeUpdate();
                statement.close();

                //Creo il record nello storico per l'assegnazione alla famiglia
                statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, idFamiglia);

                if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                    statement.setNull(5, Types.INTEGER);
                } else {
                    statement.setInt(5, trenoFamiglia.progressivaTrenoFamiglia);
                }

                if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
                }

                statement.setInt(7, trenoFamiglia.daPassaggioFamiglia);
                statement.setInt(8, trenoFamiglia.aPassaggioFamiglia);

                if (trenoFamiglia.numeroTreno == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, trenoFamiglia.numeroTreno);
                }

                statement.executeUpdate();
                statement.close();
            }
        } else {
            if (historyEnabled) {
                //Vecchio treno
                this.statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersioneOrarioDa-1) + " WHERE (\"IDTreno\"=" + trenoFamiglia.idTreno + " AND \"IDVersioneOrarioDa\"<" + idVersioneOrarioDa + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE-1) + ")");

                PreparedStatement statement = connection.prepareStatement("INSERT INTO \"tblTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDScenario\", \"Tipo\", \"IDCollezione\", \"Nome\", \"Attivo\", \"Colore\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, scenarioId);
                statement.setString(5, "G");

                if (trenoFamiglia.idCollezione == 0) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.idCollezione);
                }

                statement.setString(7, trenoFamiglia.nome);
                statement.setBoolean(8, trenoFamiglia.attivo);

                if (trenoFamiglia.getColor(false) == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
                }

                statement.executeUpdate();
                statement.close();

                //Vecchio treno - Assegnazione alla famiglia
                this.statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersioneOrarioDa-1) + " WHERE (\"IDTreno\"=" + trenoFamiglia.idTreno + " AND \"IDVersioneOrarioDa\"<" + idVersioneOrarioDa + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE-1) + ")");

                //Nuovo treno - Assegnazione alla famiglia
                statement = connection.prepareStatement("INSERT INTO \"tblTrenoFamiglia_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"IDFamiglia\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\", \"Numero\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
                statement.setInt(1, idVersioneOrarioDa);
                statement.setLong(2, Integer.MAX_VALUE-1);
                statement.setInt(3, trenoFamiglia.idTreno);
                statement.setInt(4, idFamiglia);

                if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                    statement.setNull(5, Types.INTEGER);
                } else {
                    statement.setInt(5, trenoFamiglia.progressivaTrenoFamiglia);
                }

                if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                    statement.setNull(6, Types.INTEGER);
                } else {
                    statement.setInt(6, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
                }

                statement.setInt(7, trenoFamiglia.daPassaggioFamiglia);
                statement.setInt(8, trenoFamiglia.aPassaggioFamiglia);

                if (trenoFamiglia.numeroTreno == null) {
                    statement.setNull(9, Types.VARCHAR);
                } else {
                    statement.setString(9, trenoFamiglia.numeroTreno);
                }

                statement.executeUpdate();
                statement.close();
            }

            // The current tables keep only the latest state. IDVersione moves to the version being
            // saved, while the older values survive only in the history rows written above.
            PreparedStatement statement = connection.prepareStatement("UPDATE \"tblTreno\" SET \"IDVersione\"=?, \"Tipo\"=?, \"IDCollezione\"=?, \"Nome\"=?, \"Attivo\"=?, \"Colore\"=? WHERE \"IDTreno\"=?;");
            statement.setInt(1, idVersioneOrarioDa);
            statement.setString(2, "G");

            if (trenoFamiglia.idCollezione == 0) {
                statement.setNull(3, Types.INTEGER);
            } else {
                statement.setInt(3, trenoFamiglia.idCollezione);
            }

            statement.setString(4, trenoFamiglia.nome);
            statement.setBoolean(5, trenoFamiglia.attivo);

            if (trenoFamiglia.getColor(false) == null) {
                statement.setNull(6, Types.VARCHAR);
            } else {
                statement.setString(6, DatiCategoriaTreno.daColoreAStringa(trenoFamiglia.getColor(false)));
            }

            statement.setInt(7, trenoFamiglia.idTreno);
            statement.executeUpdate();
            statement.close();

            // The family row is matched by IDTreno alone, so its IDFamiglia is not changed by an
            // update. Only the progressive values, the passage range and the number are rewritten.
            statement = connection.prepareStatement("UPDATE \"tblTrenoFamiglia\" SET \"ProgressivaTrenoFamiglia\"=?, \"ProgressivaTrenoFamigliaSimmetrico\"=?, \"DaPassaggioFamiglia\"=?, \"APassaggioFamiglia\"=?, \"Numero\"=? WHERE \"IDTreno\"=?;");

            if (trenoFamiglia.progressivaTrenoFamiglia == null) {
                statement.setNull(1, Types.INTEGER);
            } else {
                statement.setInt(1, trenoFamiglia.progressivaTrenoFamiglia);
            }

            if (trenoFamiglia.progressivaTrenoFamigliaSimmetrico == null) {
                statement.setNull(2, Types.INTEGER);
            } else {
                statement.setInt(2, trenoFamiglia.progressivaTrenoFamigliaSimmetrico);
            }

            statement.setInt(3, trenoFamiglia.daPassaggioFamiglia);
            statement.setInt(4, trenoFamiglia.aPassaggioFamiglia);

            if (trenoFamiglia.numeroTreno == null) {
                statement.setNull(5, Types.VARCHAR);
            } else {
                statement.setString(5, trenoFamiglia.numeroTreno);
            }

            statement.setInt(6, trenoFamiglia.idTreno);
            statement.executeUpdate();
            statement.close();
        }
    }
	/**
	 * A shared zero-length array, so callers can use it without allocating a new empty one.
	 */
	public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];

	/**
	 * Reads every family of this scenario with its composition changes and returns them keyed by
	 * family id.
	 */
	public HashMap<Integer, DatiFamigliaTreni> loadAll(TimetableEditor timetableEditor) throws SQLException {
		// A caller must have taken the transaction permit first; with the permit still free, this
		// throws instead of reading outside a transaction.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		Map<Integer, IDatiComposizione> mappaComporizioni = new HashMap<>();
		for (IDatiComposizione dci : timetableEditor.getTrainDataAccess().getCompositionRepository().getAll())
			mappaComporizioni.put(dci.getID(), dci);
		HashMap<Integer, IDatiRango> mappaRange = new HashMap<>();
		for (IDatiRango dri : timetableEditor.getTrainDataAccess().getRangoRepository().getAll())
			mappaRange.put(dri.getID(), dri);
		HashMap<Integer, List<DatiCambioComposizioneFamiglia>> listePerFamiglia = new HashMap<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia\" JOIN \"tblFamigliaTreni\" ON (\"tblFamigliaTreni\".\"IDFamiglia\" = \"tblComposizioneFamiglia\".\"IDFamiglia\") WHERE \"IDScenario\"=? ORDER BY \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\";");
		ps.setInt(1, this.scenarioId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int idFamiglia = rs.getInt(1);
			// The cast to LinkedList is valid only because every list put into this map is created
			// just below as a LinkedList.
			LinkedList<DatiCambioComposizioneFamiglia> list = (LinkedList<DatiCambioComposizioneFamiglia>) listePerFamiglia.get(idFamiglia);
			if (list == null) {
				list = new LinkedList<>();
				listePerFamiglia.put(idFamiglia, list);
			}
			// getDouble returns 0 for SQL NULL, so wasNull is checked right after each read to
			// keep NULL distinct from a real zero.
			Double pesoTrailer = rs.getDouble(5);
			if (rs.wasNull()) pesoTrailer = null;
			Double lunghezzaTrailer = rs.getDouble(6);
			if (rs.wasNull()) lunghezzaTrailer = null;
			Double pesoTotale = rs.getDouble(7);
			if (rs.wasNull()) pesoTotale = null;
			Double lunghezzaTotale = rs.getDouble(8);
			if (rs.wasNull()) lunghezzaTotale = null;
			Double velocitaMassima = rs.getDouble(9);
			if (rs.wasNull()) velocitaMassima = null;
			// Composition and rank ids with no match in the repositories turn into null
			// references, not errors.
			DatiCambioComposizioneFamiglia dccf = new DatiCambioComposizioneFamiglia(rs.getInt(2), null, mappaComporizioni.get(Integer.valueOf(rs.getInt(3))), mappaRange.get(Integer.valueOf(rs.getInt(4))), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
			// Each change is linked to the next one of the same family, which only works because
			// the query orders rows by family and then by DaPassaggio; without that ORDER BY the
			// chain would be out of sequence.
			if (!list.isEmpty())
				list.getLast().setSuccessivo(dccf);
			list.add(dccf);
		}
		rs.close();
		ps.close();
		HashMap<Integer, DatiFamigliaTreni> mappaFamiglie = new HashMap<>();
		PreparedStatement ps2 = this.connection.prepareStatement("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"=? ORDER BY \"IDFamiglia\";");
		ps2.setInt(1, this.scenarioId);
		ResultSet rs2 = ps2.executeQuery();
		while (rs2.next()) {
			int idFamiglia = rs2.getInt("IDFamiglia");
			// A family with no composition rows gets null here, and that null goes straight into
			// the DatiFamigliaTreni constructor.
			List<DatiCambioComposizioneFamiglia> cambiComp = listePerFamiglia.get(idFamiglia);
			DatiFamigliaTreni dataFamily = new DatiFamigliaTreni(cambiComp, false);
			dataFamily.idFamiglia = idFamiglia;
			dataFamily.idVersione = rs2.getInt("IDVersione");
			dataFamily.cadenza = rs2.getInt("Cadenza");
			dataFamily.idCategoria = rs2.getInt("IDCategoriaTreno");
			dataFamily.idGestore = rs2.getInt("IDGestore");
			if (rs2.wasNull())
				dataFamily.idGestore = null;
			dataFamily.descrizione = rs2.getString("DescrizioneFamiglia");
			dataFamily.datiCalcoloTDP = rs2.getString("DatiCalcoloTDP");
			// Negative departure times are shifted into the day (seconds).
			dataFamily.partenzaPrimoTreno = rs2.getInt("PartenzaPrimoTreno");
			// Repeated addition of one day in seconds brings any negative value into the day, e.g.
			// -3600 becomes 82800 and -90000 becomes 82800 after two passes.
			while (dataFamily.partenzaPrimoTreno < 0)
				dataFamily.partenzaPrimoTreno += 86400;
			dataFamily.numeroCorse = rs2.getInt("NumeroCorse");
			dataFamily.partenzaPrimoTrenoSimmetrico = rs2.getInt("PartenzaPrimoTrenoSimmetrico");
			while (dataFamily.partenzaPrimoTrenoSimmetrico < 0)
				dataFamily.partenzaPrimoTrenoSimmetrico += 86400;
			dataFamily.numeroCorseSimmetrico = rs2.getInt("NumeroCorseSimmetrico");
			// A NULL ProgressiveSimmetria column makes getArray return null, and the resulting
			// NullPointerException is caught to leave the list empty.
			try {
				Array nomiArray = rs2.getArray("ProgressiveSimmetria");
				Integer[] nomi = (Integer[]) nomiArray.getArray();
				dataFamily.progressiveSimmetria.clear();
				dataFamily.progressiveSimmetria.addAll(Arrays.asList(nomi));
			} catch (NullPointerException e) {
				dataFamily.progressiveSimmetria.clear();
			}
			dataFamily.bufferPrima = rs2.getInt("BufferPrima");
			if (rs2.wasNull())
				dataFamily.bufferPrima = null;
			dataFamily.idCollezione = rs2.getInt("IDCollezione");
			// A NULL IDCollezione is read as 0, and insert writes 0 back as NULL, so 0 stands for
			// "no collection" in both directions.
			if (rs2.wasNull())
				dataFamily.idCollezione = 0;
			dataFamily.numeroPrimoTreno = rs2.getInt("NumeroPrimoTreno");
			if (rs2.wasNull())
				dataFamily.numeroPrimoTreno = null;
			dataFamily.shiftSimmetrico = rs2.getInt("ShiftSimmetrico");
			if (rs2.wasNull())
				dataFamily.shiftSimmetrico = null;
			dataFamily.stepSomma = rs2.getInt("StepSomma");
			if (rs2.wasNull())
				dataFamily.stepSomma = null;
			dataFamily.allungamentiObbigatori = rs2.getBoolean("AllungamentiObbligatori");
			dataFamily.allungamentiCalcolati = rs2.getBoolean("AllungamentiCalcolati");
			dataFamily.allungamentiPercentualiAdd = rs2.getBoolean("AllungamentiPercentualiAdd");
			dataFamily.allungamentiPercentualiSupp = rs2.getBoolean("AllungamentiPercentualiSupp");
			dataFamily.utenteBlocco = rs2.getString("UtenteBlocco");
			if (rs2.wasNull())
				dataFamily.utenteBlocco = null;
			dataFamily.commento = rs2.getBytes("Commento");
			if (rs2.wasNull())
				dataFamily.commento = null;
			String colore = rs2.getString("Colore");
			// Without a stored colour, setColor is never called and the object keeps whatever
			// colour its constructor gave it.
			if (!rs2.wasNull())
				dataFamily.setColor(DatiCategoriaTreno.daStringaAColore(colore));
			// The RTC time and folder are set only when both columns are non-NULL; if either is
			// missing, neither is applied.
			Long rtcCalculationTime = Long.valueOf(rs2.getLong("RTCTime"));
			if (!rs2.wasNull()) {
				String rtcFolder = rs2.getString("RTCFolder");
				if (!rs2.wasNull())
					dataFamily.setRTCCalculationTimeAndFolder(rtcCalculationTime, rtcFolder);
			}
			mappaFamiglie.put(dataFamily.idFamiglia, dataFamily);
		}
		rs2.close();
		ps2.close();
		return mappaFamiglie;
	}

	/**
	 * Loads a single family by id and, unlike loadAll, does not filter by scenario. It returns
	 * null when no family row exists, and the composition chain is still read, possibly empty.
	 */
	protected DatiFamigliaTreni loadFamiglia(int idFamiglia, TimetableEditor timetableEditor) throws SQLException {
		if (this.transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		Map<Integer, IDatiComposizione> mappaComporizioni = new HashMap<>();
		for (IDatiComposizione dci : timetableEditor.getTrainDataAccess().getCompositionRepository().getAll())
			mappaComporizioni.put(dci.getID(), dci);
		HashMap<Integer, IDatiRango> mappaRange = new HashMap<>();
		for (IDatiRango dri : timetableEditor.getTrainDataAccess().getRangoRepository().getAll())
			mappaRange.put(dri.getID(), dri);
		LinkedList<DatiCambioComposizioneFamiglia> list = new LinkedList<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"=? ORDER BY \"DaPassaggio\";");
		ps.setInt(1, idFamiglia);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			Double pesoTrailer = rs.getDouble(5);
			if (rs.wasNull()) pesoTrailer = null;
			Double lunghezzaTrailer = rs.getDouble(6);
			if (rs.wasNull()) lunghezzaTrailer = null;
			Double pesoTotale = rs.getDouble(7);
			if (rs.wasNull()) pesoTotale = null;
			Double lunghezzaTotale = rs.getDouble(8);
			if (rs.wasNull()) lunghezzaTotale = null;
			Double velocitaMassima = rs.getDouble(9);
			if (rs.wasNull()) velocitaMassima = null;
			DatiCambioComposizioneFamiglia dccf = new DatiCambioComposizioneFamiglia(rs.getInt(2), null, mappaComporizioni.get(Integer.valueOf(rs.getInt(3))), mappaRange.get(Integer.valueOf(rs.getInt(4))), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
			if (!list.isEmpty())
				list.getLast().setSuccessivo(dccf);
			list.add(dccf);
		}
		rs.close();
		ps.close();
		DatiFamigliaTreni dataFamily = null;
		PreparedStatement ps2 = this.connection.prepareStatement("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDFamiglia\"=?;");
		ps2.setInt(1, idFamiglia);
		ResultSet rs2 = ps2.executeQuery();
		// IDFamiglia is expected to match at most one row; if more matched, each would replace
		// dataFamily and share the same list.
		while (rs2.next()) {
			dataFamily = new DatiFamigliaTreni(list, false);
			dataFamily.idFamiglia = rs2.getInt("IDFamiglia");
			dataFamily.idVersione = rs2.getInt("IDVersione");
			dataFamily.cadenza = rs2.getInt("Cadenza");
			dataFamily.idCategoria = rs2.getInt("IDCategoriaTreno");
			dataFamily.idGestore = rs2.getInt("IDGestore");
			if (rs2.wasNull())
				dataFamily.idGestore = null;
			dataFamily.descrizione = rs2.getString("DescrizioneFamiglia");
			dataFamily.datiCalcoloTDP = rs2.getString("DatiCalcoloTDP");
			dataFamily.partenzaPrimoTreno = rs2.getInt("PartenzaPrimoTreno");
			while (dataFamily.partenzaPrimoTreno < 0)
				dataFamily.partenzaPrimoTreno += 86400;
			dataFamily.numeroCorse = rs2.getInt("NumeroCorse");
			dataFamily.partenzaPrimoTrenoSimmetrico = rs2.getInt("PartenzaPrimoTrenoSimmetrico");
			while (dataFamily.partenzaPrimoTrenoSimmetrico < 0)
				dataFamily.partenzaPrimoTrenoSimmetrico += 86400;
			dataFamily.numeroCorseSimmetrico = rs2.getInt("NumeroCorseSimmetrico");
			try {
				Array nomiArray = rs2.getArray("ProgressiveSimmetria");
				Integer[] nomi = (Integer[]) nomiArray.getArray();
				dataFamily.progressiveSimmetria.clear();
				dataFamily.progressiveSimmetria.addAll(Arrays.asList(nomi));
			} catch (NullPointerException e) {
				dataFamily.progressiveSimmetria.clear();
			}
			dataFamily.bufferPrima = rs2.getInt("BufferPrima");
			if (rs2.wasNull())
				dataFamily.bufferPrima = null;
			dataFamily.idCollezione = rs2.getInt("IDCollezione");
			if (rs2.wasNull())
				dataFamily.idCollezione = 0;
			dataFamily.numeroPrimoTreno = rs2.getInt("NumeroPrimoTreno");
			if (rs2.wasNull())
				dataFamily.numeroPrimoTreno = null;
			dataFamily.shiftSimmetrico = rs2.getInt("ShiftSimmetrico");
			if (rs2.wasNull())
				dataFamily.shiftSimmetrico = null;
			dataFamily.stepSomma = rs2.getInt("StepSomma");
			if (rs2.wasNull())
				dataFamily.stepSomma = null;
			dataFamily.allungamentiObbigatori = rs2.getBoolean("AllungamentiObbligatori");
			dataFamily.allungamentiCalcolati = rs2.getBoolean("AllungamentiCalcolati");
			dataFamily.allungamentiPercentualiAdd = rs2.getBoolean("AllungamentiPercentualiAdd");
			dataFamily.allungamentiPercentualiSupp = rs2.getBoolean("AllungamentiPercentualiSupp");
			dataFamily.utenteBlocco = rs2.getString("UtenteBlocco");
			if (rs2.wasNull())
				dataFamily.utenteBlocco = null;
			dataFamily.commento = rs2.getBytes("Commento");
			if (rs2.wasNull())
				dataFamily.commento = null;
			String colore = rs2.getString("Colore");
			if (!rs2.wasNull())
				dataFamily.setColor(DatiCategoriaTreno.daStringaAColore(colore));
			Long rtcCalculationTime = Long.valueOf(rs2.getLong("RTCTime"));
			if (!rs2.wasNull()) {
				String rtcFolder = rs2.getString("RTCFolder");
				if (!rs2.wasNull())
					dataFamily.setRTCCalculationTimeAndFolder(rtcCalculationTime, rtcFolder);
			}
		}
		rs2.close();
		ps2.close();
		return dataFamily;
	}

	/**
	 * Takes the next value from the family id sequence; this call does not check the transaction
	 * permit. A value drawn here is used up even if the insert later fails.
	 */
	public int nextId() throws SQLException {
		ResultSet rs = this.statement.executeQuery("SELECT nextval('public.\"tblFamigliaTreni_IDFamiglia_seq\"')");
		rs.next();
		int id = rs.getInt(1);
		rs.close();
		return id;
	}

	/**
	 * Writes the family into the main table and, when history is on, also into the history table,
	 * then marks the object as no longer new.
	 */
	public void insert(DatiFamigliaTreni dati, int idVersione) throws SQLException {
		if (this.transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		PreparedStatement ps = this.connection.prepareStatement("INSERT INTO \"tblFamigliaTreni\" (\"IDFamiglia\", \"IDVersione\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\",\"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		ps.setInt(1, dati.idFamiglia);
		ps.setInt(2, idVersione);
		ps.setInt(3, this.scenarioId);
		ps.setInt(4, dati.cadenza);
		ps.setInt(5, dati.idCategoria);
		// A null idGestore and one that is zero or negative are both stored as NULL; type code 4
		// is java.sql.Types.INTEGER.
		if (dati.idGestore == null)
			ps.setNull(6, 4);
		else if (dati.idGestore.intValue() > 0)
			ps.setInt(6, dati.idGestore.intValue());
		else
			ps.setNull(6, 4);
		// Type code 12 is java.sql.Types.VARCHAR.
		if (dati.descrizione == null) {
			ps.setNull(7, 12);
		} else {
			ps.setString(7, dati.descrizione);
		}
		if (dati.datiCalcoloTDP == null) {
			ps.setNull(8, 12);
		} else {
			ps.setString(8, dati.datiCalcoloTDP);
		}
		ps.setInt(9, dati.partenzaPrimoTreno);
		ps.setInt(10, dati.numeroCorse);
		ps.setInt(11, dati.partenzaPrimoTrenoSimmetrico);
		ps.setInt(12, dati.numeroCorseSimmetrico);
		if (dati.bufferPrima == null)
			ps.setNull(13, 4);
		else
			ps.setInt(13, dati.bufferPrima.intValue());
		if (dati.idCollezione == 0)
			ps.setNull(14, 4);
		else
			ps.setInt(14, dati.idCollezione);
		// The symmetry list goes in as an int4 array. The same Array object is reused for the
		// history row.
		Array nomiArray = this.connection.createArrayOf("int4", dati.progressiveSimmetria.toArray());
		ps.setArray(15, nomiArray);
		if (dati.numeroPrimoTreno == null) {
			ps.setNull(16, 4);
		} else {
			ps.setInt(16, dati.numeroPrimoTreno.intValue());
		}
		if (dati.shiftSimmetrico == null) {
			ps.setNull(17, 4);
		} else {
			ps.setInt(17, dati.shiftSimmetrico.intValue());
		}
		if (dati.stepSomma == null)
			ps.setNull(18, 4);
		else
			ps.setInt(18, dati.stepSomma.intValue());
		ps.setBoolean(19, dati.allungamentiObbigatori);
		ps.setBoolean(20, dati.allungamentiCalcolati);
		ps.setBoolean(21, dati.allungamentiPercentualiAdd);
		ps.setBoolean(22, dati.allungamentiPercentualiSupp);
		if (dati.utenteBlocco == null) {
			ps.setNull(23, 12);
		} else {
			ps.setString(23, dati.utenteBlocco);
		}
		if (dati.commento == null) {
			// Type code -2 is java.sql.Types.BINARY.
			ps.setNull(24, -2);
		} else {
			ps.setBytes(24, dati.commento);
		}
		if (dati.getColor() == null) {
			ps.setNull(25, 12);
		} else {
			ps.setString(25, DatiCategoriaTreno.daColoreAStringa(dati.getColor()));
		}
		// The RTC folder is written only along with a time; with no time, both columns become NULL
		// (-5 is java.sql.Types.BIGINT).
		if (dati.getRTCCalculationTime() != null) {
			ps.setLong(26, dati.getRTCCalculationTime().longValue());
			ps.setString(27, dati.getRTCCalculationFolder());
		} else {
			ps.setNull(26, -5);
			ps.setNull(27, 12);
		}
		ps.executeUpdate();
		ps.close();
		// The history row repeats the main row's values, but every parameter index is shifted by
		// one because the first two parameters are the version range.
		if (this.historyEnabled) {
			PreparedStatement psh = this.connection.prepareStatement("INSERT INTO \"tblFamigliaTreni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\", \"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			psh.setInt(1, idVersione);
			// The upper version bound is a fixed constant, Integer.MAX_VALUE minus one, rather
			// than a version taken from the data.
			psh.setLong(2, MAX_ID);
			psh.setInt(3, dati.idFamiglia);
			psh.setInt(4, this.scenarioId);
			psh.setInt(5, dati.cadenza);
			psh.setInt(6, dati.idCategoria);
			if (dati.idGestore == null)
				psh.setNull(7, 4);
			else if (dati.idGestore.intValue() > 0)
				psh.setInt(7, dati.idGestore.intValue());
			else
				psh.setNull(7, 4);
			// An empty description is stored as NULL here, while the main table keeps the empty
			// string as it is.
			if (dati.descrizione == null || (dati.descrizione != null && dati.descrizione.isEmpty())) {
				psh.setNull(8, 12);
			} else {
				psh.setString(8, dati.descrizione);
			}
			if (dati.datiCalcoloTDP == null) {
				psh.setNull(9, 12);
			} else {
				psh.setString(9, dati.datiCalcoloTDP);
			}
			psh.setInt(10, dati.partenzaPrimoTreno);
			psh.setInt(11, dati.numeroCorse);
			psh.setInt(12, dati.partenzaPrimoTrenoSimmetrico);
			psh.setInt(13, dati.numeroCorseSimmetrico);
			if (dati.bufferPrima == null) {
				psh.setNull(14, 4);
			} else {
				psh.setInt(14, dati.bufferPrima.intValue());
			}
			if (dati.idCollezione == 0)
				psh.setNull(15, 4);
			else
				psh.setInt(15, dati.idCollezione);
			psh.setArray(16, nomiArray);
			if (dati.numeroPrimoTreno == null) {
				psh.setNull(17, 4);
			} else {
				psh.setInt(17, dati.numeroPrimoTreno.intValue());
			}
			if (dati.shiftSimmetrico == null) {
				psh.setNull(18, 4);
			} else {
				psh.setInt(18, dati.shiftSimmetrico.intValue());
			}
			if (dati.stepSomma == null)
				psh.setNull(19, 4);
			else
				psh.setInt(19, dati.stepSomma.intValue());
			psh.setBoolean(20, dati.allungamentiObbigatori);
			psh.setBoolean(21, dati.allungamentiCalcolati);
			psh.setBoolean(22, dati.allungamentiPercentualiAdd);
			psh.setBoolean(23, dati.allungamentiPercentualiSupp);
			if (dati.utenteBlocco == null) {
				psh.setNull(24, 12);
			} else {
				psh.setString(24, dati.utenteBlocco);
			}
			if (dati.commento == null) {
				psh.setNull(25, 12);
			} else {
				psh.setBytes(25, dati.commento);
			}
			if (dati.getColor() == null) {
				psh.setNull(26, 12);
			} else {
				psh.setString(26, DatiCategoriaTreno.daColoreAStringa(dati.getColor()));
			}
			if (dati.getRTCCalculationTime() != null) {
				psh.setLong(27, dati.getRTCCalculationTime().longValue());
				psh.setString(28, dati.getRTCCalculationFolder());
			} else {
				psh.setNull(27, -5);
				psh.setNull(28, 12);
			}
			psh.executeUpdate();
			psh.close();
		}
		// This runs only after both inserts succeed; if either one throws, the object stays marked
		// as new.
		dati.setNonNuovo();
	}
    public static final Boolean[] EMPTY_BOOLEAN_OBJECT_ARRAY = new Boolean[0];

    /**
     * Writes one train family. When history is on, it first closes the family's open history row
     * and appends a new one for this version. It then overwrites the live row. Must be called
     * inside a transaction.
     */
    public void saveFamigliaTreni (DatiFamigliaTreni famigliaTreni, int version) throws SQLException {
        // The semaphore has one permit. Starting a transaction takes it, so zero available permits
        // means a transaction is open. Any free permit means no transaction, and the call is
        // refused before anything is written.
        if (transactionLock.availablePermits() > 0) // se trovo 0, la lock è "presa"
            throw new RuntimeException("Devo prima iniziare una transazione!");
        // storicizzazione!
        if (historyEnabled) {
            // History rows use 2147483646 in IDVersioneOrarioA to mean "still valid". The open row
            // is closed at the previous version. For example, saving at version 12 turns a row
            // with Da=5, A=2147483646 into Da=5, A=11. The test Da<version leaves a row already
            // opened at this same version untouched.
            statement.executeUpdate("UPDATE \"tblFamigliaTreni_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDFamiglia\"=" + famigliaTreni.idFamiglia + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            // The new history row starts at this version and is left open with the same 2147483646
            // marker. Its columns follow the live table's, with IDScenario added. Every value
            // index is therefore three higher than in the update below: Cadenza is 5 here and 2
            // there.
            PreparedStatement insertStoricizzazione = connection.prepareStatement("INSERT INTO \"tblFamigliaTreni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\", \"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            insertStoricizzazione.setInt(1, version);
            insertStoricizzazione.setLong(2, MAX_ID);
            insertStoricizzazione.setInt(3, famigliaTreni.idFamiglia);
            insertStoricizzazione.setInt(4, scenarioId);
            insertStoricizzazione.setInt(5, famigliaTreni.cadenza);
            insertStoricizzazione.setInt(6, famigliaTreni.idCategoria);
            if (famigliaTreni.idGestore == null) {
                insertStoricizzazione.setNull(7, Types.INTEGER);
            }
            else {
                // An idGestore of zero or below is stored as NULL, the same as a missing one.
                if (famigliaTreni.idGestore > 0) {
                    insertStoricizzazione.setInt(7, famigliaTreni.idGestore);
                }
                else {
                    insertStoricizzazione.setNull(7, Types.INTEGER);
                }
            }
            // An empty description is stored as NULL rather than as an empty string.
            if (famigliaTreni.descrizione == null || (famigliaTreni.descrizione != null && famigliaTreni
                    .descrizione.isEmpty())) {
                insertStoricizzazione.setNull(8, Types.VARCHAR);
            }
            else {
                insertStoricizzazione.setString(8, famigliaTreni.descrizione);
            }
            if (famigliaTreni.datiCalcoloTDP == null) {
                insertStoricizzazione.setNull(9, Types.VARCHAR);
            }
            else {
                insertStoricizzazione.setString(9, famigliaTreni.datiCalcoloTDP);
            }
            insertStoricizzazione.setInt(10, famigliaTreni.partenzaPrimoTreno);
            insertStoricizzazione.setInt(11, famigliaTreni.numeroCorse);
            insertStoricizzazione.setInt(12, famigliaTreni.partenzaPrimoTrenoSimmetrico);
            insertStoricizzazione.setInt(13, famigliaTreni.numeroCorseSimmetrico);
            if (famigliaTreni.bufferPrima == null) {
                // A missing bufferPrima is written as 4, not NULL, so this column always has a
                // value.
                insertStoricizzazione.setInt(14, 4);
            }
            else {
                insertStoricizzazione.setInt(14, famigliaTreni.bufferPrima);
            }
            // An idCollezione of 0 is treated as "no collection" and stored as NULL.
            if (famigliaTreni.idCollezione == 0) {
                insertStoricizzazione.setNull(15, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(15, famigliaTreni.idCollezione);
            }
            // progressiveSimmetria must not be null. Its elements go into a Postgres int4 array.
            insertStoricizzazione.setArray(16, connection.createArrayOf(
                    "int4", famigliaTreni.progressiveSimmetria.toArray()));

            if (famigliaTreni.numeroPrimoTreno == null) {
                insertStoricizzazione.setNull(17, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(17, famigliaTreni.numeroPrimoTreno);
            }

            if (famigliaTreni.shiftSimmetrico == null) {
                insertStoricizzazione.setNull(18, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(18, famigliaTreni.shiftSimmetrico);
            }

            if (famigliaTreni.stepSomma == null) {
                insertStoricizzazione.setNull(19, Types.INTEGER);
            }
            else {
                insertStoricizzazione.setInt(19, famigliaTreni.stepSomma);
            }

            insertStoricizzazione.setBoolean(20, famigliaTreni.allungamentiObbigatori);
            insertStoricizzazione.setBoolean(21, famigliaTreni.allungamentiCalcolati);
            insertStoricizzazione.setBoolean(22, famigliaTreni.allungamentiPercentualiAdd);
            insertStoricizzazione.setBoolean(23, famigliaTreni.allungamentiPercentualiSupp);
            if (famigliaTreni.utenteBlocco == null)
                insertStoricizzazione.setNull(24, Types.VARCHAR);
            else
                insertStoricizzazione.setString(24, famigliaTreni.utenteBlocco);
            if (famigliaTreni.commento == null)
                insertStoricizzazione.setNull(25, Types.VARCHAR);
            else
                insertStoricizzazione.setBytes(25, famigliaTreni.commento);
            if (famigliaTreni.getColor() == null)
                insertStoricizzazione.setNull(26, Types.VARCHAR);
            else {
                insertStoricizzazione.setString(26, DatiCategoriaTreno.daColoreAStringa(
                        famigliaTreni.getColor()));
            }
            // The RTC time and folder are written as a pair. Without a time the folder is stored
            // as NULL even if it has a value.
            if (famigliaTreni.getRTCCalculationTime() != null) {
                insertStoricizzazione.setLong(27, famigliaTreni.getRTCCalculationTime());
                insertStoricizzazione.setString(28, famigliaTreni.getRTCCalculationFolder());
            }
            else {
                insertStoricizzazione.setNull(27, Types.BIGINT);
                insertStoricizzazione.setNull(28, Types.VARCHAR);
            }
            insertStoricizzazione.executeUpdate();
            insertStoricizzazione.close();
        } // storicizzazione

        // The live row is matched by IDFamiglia only and stamped with the new version. If no row
        // has that id, nothing is changed and no error is raised.
        PreparedStatement update = connection.prepareStatement("UPDATE \"tblFamigliaTreni\" SET \"IDVersione\"=?, \"Cadenza\"=?, \"IDCategoriaTreno\"=?, \"IDGestore\"=?, \"DescrizioneFamiglia\"=?, \"DatiCalcoloTDP\"=?, \"PartenzaPrimoTreno\"=?, \"NumeroCorse\"=?, \"PartenzaPrimoTrenoSimmetrico\"=?, \"NumeroCorseSimmetrico\"=?, \"BufferPrima\"=?, \"IDCollezione\"=?, \"ProgressiveSimmetria\"=?, \"NumeroPrimoTreno\"=?, \"ShiftSimmetrico\"=?, \"StepSomma\"=?, \"AllungamentiObbligatori\"=?, \"AllungamentiCalcolati\"=?, \"AllungamentiPercentualiAdd\"=?, \"AllungamentiPercentualiSupp\"=?, \"UtenteBlocco\"=?, \"Commento\"=?, \"Colore\"=?, \"RTCTime\"=?, \"RTCFolder\"=? WHERE \"IDFamiglia\"=?;");
        update.setInt(1, version);
        update.setInt(2, famigliaTreni.cadenza);
        update.setInt(3, famigliaTreni.idCategoria);
        if (famigliaTreni.idGestore == null) {
            update.setNull(4, Types.INTEGER);
        }
        else {
            if (famigliaTreni.idGestore > 0) {
                update.setInt(4, famigliaTreni.idGestore);
            }
            else {
                update.setNull(4, Types.INTEGER);
            }
        }
        if (famigliaTreni.descrizione == null || (famigliaTreni.descrizione != null && famigliaTreni
                .descrizione.isEmpty())) {
            update.setNull(5, Types.VARCHAR);
        }
        else {
            update.setString(5, famigliaTreni.descrizione);
        }
        if (famigliaTreni.datiCalcoloTDP == null) {
            update.setNull(6, Types.VARCHAR);
        }
        else {
            update.setString(6, famigliaTreni.datiCalcoloTDP);
        }
        update.setInt(7, famigliaTreni.partenzaPrimoTreno);
        update.setInt(8, famigliaTreni.numeroCorse);
        update.setInt(9, famigliaTreni.partenzaPrimoTrenoSimmetrico);
        update.setInt(10, famigliaTreni.numeroCorseSimmetrico);
        // The same default of 4 as in the history row, so the live and history values match.
        if (famigliaTreni.bufferPrima == null) {
            update.setInt(11, 4);
        }
        else {
            update.setInt(11, famigliaTreni.bufferPrima);
        }
        if (famigliaTreni.idCollezione == 0) {
            update.setNull(12, Types.INTEGER);
        }
        else {
            update.setInt(12, famigliaTreni.idCollezione);
        }
        update.setArray(13, connection.createArrayOf(
                "int4", famigliaTreni.progressiveSimmetria.toArray()));
        if (famigliaTreni.numeroPrimoTreno == null) {
            update.setNull(14, Types.INTEGER);
        }
        else {
            update.setInt(14, famigliaTreni.numeroPrimoTreno);
        }
        if (famigliaTreni.shiftSimmetrico == null) {
            update.setNull(15, Types.INTEGER);
        }
        else {
            update.setInt(15, famigliaTreni.shiftSimmetrico);
        }
        if (famigliaTreni.stepSomma == null) {
            update.setNull(16, Types.INTEGER);
        }
        else {
            update.setInt(16, famigliaTreni.stepSomma);
        }
        update.setBoolean(17, famigliaTreni.allungamentiObbigatori);
        update.setBoolean(18, famigliaTreni.allungamentiCalcolati);
        update.setBoolean(19, famigliaTreni.allungamentiPercentualiAdd);
        update.setBoolean(20, famigliaTreni.allungamentiPercentualiSupp);
        if (famigliaTreni.utenteBlocco == null)
            update.setNull(21, Types.VARCHAR);
        else
            update.setString(21, famigliaTreni.utenteBlocco);
        if (famigliaTreni.commento == null)
            update.setNull(22, Types.BINARY);
        else
            update.setBytes(22, famigliaTreni.commento);
        if (famigliaTreni.getColor() == null) {
            update.setNull(23, Types.VARCHAR);
        }
        else {
            update.setString(23, DatiCategoriaTreno.daColoreAStringa(famigliaTreni.getColor()));
        }
        if (famigliaTreni.getRTCCalculationTime() != null) {
            update.setLong(24, famigliaTreni.getRTCCalculationTime());
            update.setString(25, famigliaTreni.getRTCCalculationFolder());
        }
        else {
            update.setNull(24, Types.BIGINT);
            update.setNull(25, Types.VARCHAR);
        }

        // The key is the last parameter, after the 25 SET values.
        update.setInt(26, famigliaTreni.idFamiglia);
        update.executeUpdate();
        update.close();
    }

    /**
     * Removes a train and the rows keyed by its IDTreno. A single train and a family train clear
     * different child tables. Both then clear the rolling-stock, composition and train rows. With
     * history on, the matching open history rows are closed at version-1 and no new history row is
     * added. Must be called inside a transaction.
     */
    public void deleteTreno (TrenoRiferimento trenoRiferimento, int version) throws SQLException {
        if (transactionLock.availablePermits() > 0) // se trovo 0, la lock è "presa"
            throw new RuntimeException("Devo prima iniziare una transazione!");

        int idTreno = trenoRiferimento.getIDTreno();

        // A single train owns its own timing, route and periodicity rows. A non-single train is
        // tied to a family through placement and membership rows instead.
        if (trenoRiferimento.isTrenoSingolo()) {

            // Dependent rows are removed before tblTrenoSingolo, and that row before tblTreno at
            // the end. This keeps every delete in an order where a child row is gone before the
            // row it is keyed on.
            statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" " +
                    "WHERE \"IDTreno\"=" + trenoRiferimento.getIDTreno());

            statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblCambioNumero\" WHERE \"IDTreno\"=" + idTreno);

            // The allowance rows come before the route arcs and localities they belong to.
            statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=" + idTreno);

            statement.executeUpdate("DELETE FROM \"tblTrenoSingolo\" WHERE \"IDTreno\"=" + idTreno);
            // storicizzazione!

            if (historyEnabled) {
                // Each history table is closed the same way as in saveFamigliaTreni: open rows
                // created before this version get IDVersioneOrarioA = version-1.
                statement.executeUpdate("UPDATE \"tblPeriodicitaTreno_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblCambioNumero_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoArcoAllungamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoLocalitaAllungamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");


                statement.executeUpdate("UPDATE \"tblPercorsoArco_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblPercorsoLocalita_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblTrenoSingolo_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            } // storicizzazione

        }
        else { // treno non "singolo"
            // Only the family link is removed here. The family row itself is left as it is.
            statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=" + idTreno);
            statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia\" WHERE \"IDTreno\"=" + idTreno);

            // storicizzazione!
            if (historyEnabled) {
                statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

                statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET " +
                        "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                        "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                        "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            } // storicizzazione
        }

        // These deletes run for both kinds of train. tblTreno goes last because every table above
        // is keyed on its IDTreno.
        statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=" + idTreno);
        statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=" + idTreno);

        statement.executeUpdate("DELETE FROM \"tblTreno\" WHERE \"IDTreno\"=" + idTreno);


        // storicizzazione!
        if (historyEnabled) {
            statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

            statement.executeUpdate("UPDATE \"tblComposizioneTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

            statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET " +
                    "\"IDVersioneOrarioA\"=" + (version-1) + " " +
                    "WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno() + " AND " +
                    "\"IDVersioneOrarioDa\"<" + version + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
        } // storicizzazione

    }

	/**
	 * Removes a train family, its trains and everything hanging off them, inside a transaction the
	 * caller has already begun. With history enabled, the matching history rows are closed at
	 * versione-1 instead of removed.
	 */
	public void deleteFamiglia(int familyId, int versione) throws SQLException {
        // A free permit means no transaction has been started, because starting one takes the
        // single permit. Every public data method checks this before touching the statement.
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        //1) cancello i treni associati
        //select all the trains that belong to the train families selected
        ResultSet rs = statement.executeQuery("SELECT \"IDTreno\" FROM \"tblTrenoFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        HashSet<Integer> idTreni = new HashSet<Integer>();
        while(rs.next()) {
            idTreni.add(rs.getInt(1));
        }
        rs.close();
        // With no trains the ARRAY[] literal would be empty, so all train-level deletes and
        // history updates are skipped and only the family tables are cleared.
        if ( ! idTreni.isEmpty()) {
            // Builds a comma-separated id list such as "3, 7, 12" for the ARRAY[...] literal. The
            // set removes duplicate ids returned by the link table.
            StringBuilder str = new StringBuilder();
            Iterator<Integer> iter = idTreni.iterator();
            while (iter.hasNext()) {
                Integer val = iter.next();
                str.append(val);
                if (iter.hasNext()) {
                    str.append(", ");
                }
            }
            
            
            //2) remove everything related to the trains
            statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            // The link rows must be read before this delete, because step 1 relies on
            // tblTrenoFamiglia to find the trains.
            statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");
            statement.executeUpdate("DELETE FROM \"tblTreno\" WHERE \"IDTreno\"=ANY(ARRAY["+str.toString()+"])");                
            
            if (historyEnabled) {
                //update the history tables
                statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblComposizioneTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblTrenoFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
                statement.executeUpdate("UPDATE \"tblTreno_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDTreno\"=ANY(ARRAY["+str.toString()+"]) AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");                
            }
        }
        
        //3) delete the data associated to the train family
        statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"="+familyId);
        statement.executeUpdate("DELETE FROM \"tblFamigliaTreni\" WHERE \"IDFamiglia\"="+familyId);
        
        if (historyEnabled) {
            //update the history tables
            statement.executeUpdate("UPDATE \"tblFamigliaPerditempiStazione_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblComposizioneFamiglia_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");
            statement.executeUpdate("UPDATE \"tblFamigliaTreni_Storico\" SET \"IDVersioneOrarioA\"="+(versione-1)+" WHERE (\"IDFamiglia\"="+familyId+" AND \"IDVersioneOrarioDa\"<"+versione+" AND \"IDVersioneOrarioA\"="+MAX_ID+")");            
        }
    }

    /**
     * Loads the route locations of every single train in the scenario, keyed by train. Non-single
     * trains in the map get no entry at all.
     */
    public HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> loadLocalitaPerScenario(HashMap<TrenoRiferimento, ? extends DatiTreno> treniMap) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> localitaPerTreno = new HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>();
        Map<Integer, TrenoRiferimento> idTrenoSingolo = new HashMap<Integer, TrenoRiferimento>();
        for (TrenoRiferimento treno : treniMap.keySet()) {
            if (treno.isTrenoSingolo()) {
                idTrenoSingolo.put(treno.getIDTreno(), treno);
                localitaPerTreno.put(treno, new LinkedList<DatiPercorsoLocalita>());
            }
        }
        // Ordering by train and passage keeps each list in route order, so addLast builds the
        // sequence directly. The LEFT JOIN leaves the arc columns null for a location with no
        // following arc.
        String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\" "+
        		"FROM \"tblTreno\" "+
        		"JOIN \"tblPercorsoLocalita\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") "+
        		"LEFT JOIN \"tblPercorsoArco\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblPercorsoArco\".\"IDTreno\" AND \"tblPercorsoLocalita\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") "+
        		"WHERE \"IDScenario\"="+scenarioId+" ORDER BY \"IDTreno\",\"Passaggio\";";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            DatiPercorsoLocalita pLoc = new DatiPercorsoLocalita();
            // The train reference is looked up from the ids collected above, not read from the
            // row.
            pLoc.idTreno = idTrenoSingolo.get(rs.getInt("IDTreno"));
            pLoc.passaggio = rs.getInt("Passaggio");
            // valueOf throws IllegalArgumentException on a type string with no matching constant,
            // or NullPointerException on null.
            pLoc.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
            pLoc.idLocalita = rs.getInt("IDLocalita");
            // getInt returns 0 for SQL NULL, so wasNull is checked straight after each read to
            // keep a real 0 apart from a missing value.
            pLoc.idBinarioPiazzamento = rs.getInt("IDBinario");
            if (rs.wasNull()) {
                pLoc.idBinarioPiazzamento = null;
            }
            pLoc.oraArrivo = rs.getInt("Arrivo");
            if (rs.wasNull()) {
                pLoc.oraArrivo = null;
            }
            pLoc.oraPartenza = rs.getInt("Partenza");
            if (rs.wasNull()) {
                pLoc.oraPartenza = null;
            }
            pLoc.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
            if (rs.wasNull()) {
                pLoc.arrivoPubblicato = null;
            }
            pLoc.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
            if (rs.wasNull()) {
                pLoc.partenzaPubblicata = null;
            }
            pLoc.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaMinimo = null;
            }
            pLoc.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaAddizionale = null;
            }
            pLoc.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaSupplementare = null;
            }
            // A null IDArco means the LEFT JOIN found no arc, and then datiPercorsoArco stays
            // unset.
            int idArco = rs.getInt("IDArco");
            if (!rs.wasNull()) {
                DatiPercorsoArco tempoPercorrenza = new DatiPercorsoArco();
                tempoPercorrenza.idTreno = pLoc.idTreno;
                tempoPercorrenza.passaggio = pLoc.passaggio;
                pLoc.datiPercorsoArco = tempoPercorrenza;
                tempoPercorrenza.idArco = idArco;
                tempoPercorrenza.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaMinimo = null;
                }
                // The column is named TempoPercorrenzaAggiunto but it fills the Addizionale field.
                tempoPercorrenza.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaAddizionale = null;
                }
                tempoPercorrenza.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaSupplementare = null;
                }
                tempoPercorrenza.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaUlteriore = null;
                }
                Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
                if (rs.wasNull()) {
                    velocitaImpostazione = null;
                }
                tempoPercorrenza.setVelocitaImpostazione(velocitaImpostazione);
                Integer velocitaMassima = rs.getInt("VelocitaMassima");
                if (rs.wasNull()) {
                    velocitaMassima = null;
                }
                tempoPercorrenza.setVelocitaMassima(velocitaMassima);
                String serviceCode = rs.getString("ServiceCode");
                if (rs.wasNull()) {
                    serviceCode = null;
                }
                tempoPercorrenza.setServiceCode(serviceCode);
            }
            pLoc.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
            // Only trains flagged as single are given a list above, so a row whose train is not in
            // that set (or is not single) finds no list here and throws a NullPointerException.
            // The query returns every train of the scenario, so the map passed in must cover all
            // of them.
            localitaPerTreno.get(pLoc.idTreno).addLast(pLoc);

        }
        rs.close();
        // After loading, the first stop of a departing train and the last stop of an arriving
        // train get a null minimum dwell time. getFirst and getLast throw NoSuchElementException
        // when a single train in the map has no route rows, so every listed train must have at
        // least one location row.
        Collection<LinkedList<DatiPercorsoLocalita>> colListe = localitaPerTreno.values();
        for (LinkedList<DatiPercorsoLocalita> locPerTreno : colListe) {
            if(locPerTreno.getFirst().tipoPassaggio.isPartenza()){//! l'ora di sosta della prima localita' deve essere uguale a null
                locPerTreno.getFirst().tempoDiSostaMinimo = null;
            }
            if(locPerTreno.getLast().tipoPassaggio.isArrivo()){    // se siamo arrivati all'ultima localita', anche in questo caso il tempo di sosta è nullo!
                locPerTreno.getLast().tempoDiSostaMinimo = null;
            }
        }
        return localitaPerTreno;
    }

    /**
     * Loads the route of one train in passage order. It returns null, not an empty list, for a
     * train that is not single, and an empty list when the train has no rows. Unlike the scenario
     * load, it does not clear the first and last dwell times.
     */
    protected LinkedList<DatiPercorsoLocalita> loadLocalitaPerTreno(TrenoRiferimento idTreno) throws SQLException {
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }
        if ( ! idTreno.isTrenoSingolo()) {
            return null;
        }
        LinkedList<DatiPercorsoLocalita> list = new LinkedList<DatiPercorsoLocalita>();
        String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\" "+
        		"FROM \"tblTreno\" "+
        		"JOIN \"tblPercorsoLocalita\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") "+
        		"LEFT JOIN \"tblPercorsoArco\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblPercorsoArco\".\"IDTreno\" AND \"tblPercorsoLocalita\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") "+
        		"WHERE \"tblPercorsoLocalita\".\"IDTreno\"="+idTreno.getIDTreno()+" ORDER BY \"tblPercorsoLocalita\".\"IDTreno\",\"Passaggio\";";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            DatiPercorsoLocalita pLoc = new DatiPercorsoLocalita();
            // Every row belongs to the requested train, so the caller's reference is reused.
            pLoc.idTreno = idTreno;
            pLoc.passaggio = rs.getInt("Passaggio");
            pLoc.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
            pLoc.idLocalita = rs.getInt("IDLocalita");
            pLoc.idBinarioPiazzamento = rs.getInt("IDBinario");
            if (rs.wasNull()) {
                pLoc.idBinarioPiazzamento = null;
            }
            pLoc.oraArrivo = rs.getInt("Arrivo");
            if (rs.wasNull()) {
                pLoc.oraArrivo = null;
            }
            pLoc.oraPartenza = rs.getInt("Partenza");
            if (rs.wasNull()) {
                pLoc.oraPartenza = null;
            }
            pLoc.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
            if (rs.wasNull()) {
                pLoc.arrivoPubblicato = null;
            }
            pLoc.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
            if (rs.wasNull()) {
                pLoc.partenzaPubblicata = null;
            }
            pLoc.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaMinimo = null;
            }
            pLoc.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaAddizionale = null;
            }
            pLoc.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
            if (rs.wasNull()) {
                pLoc.tempoDiSostaSupplementare = null;
            }
            int idArco = rs.getInt("IDArco");
            if (!rs.wasNull()) {
                DatiPercorsoArco tempoPercorrenza = new DatiPercorsoArco();
                tempoPercorrenza.idTreno = pLoc.idTreno;
                tempoPercorrenza.passaggio = pLoc.passaggio;
                pLoc.datiPercorsoArco = tempoPercorrenza;
                tempoPercorrenza.idArco = idArco;
                tempoPercorrenza.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaMinimo = null;
                }
                tempoPercorrenza.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaAddizionale = null;
                }
                tempoPercorrenza.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaSupplementare = null;
                }
                tempoPercorrenza.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
                if (rs.wasNull()) {
                    tempoPercorrenza.tempoPercorrenzaUlteriore = null;
                }
                Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
                if (rs.wasNull()) {
                    velocitaImpostazione = null;
                }
                tempoPercorrenza.setVelocitaImpostazione(velocitaImpostazione);
                Integer velocitaMassima = rs.getInt("VelocitaMassima");
                if (rs.wasNull()) {
                    velocitaMassima = null;
                }
                tempoPercorrenza.setVelocitaMassima(velocitaMassima);
                String serviceCode = rs.getString("ServiceCode");
                if (rs.wasNull()) {
                    serviceCode = null;
                }
                tempoPercorrenza.setServiceCode(serviceCode);
            }
            pLoc.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
            list.addLast(pLoc);

        }
        rs.close();
        return list;
    }
	
	/**
	 * Returns a map from each family id in toBeLoaded to its rows for the current scenario.
	 */
	public HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> loadByFamilies(
			Collection<Integer> toBeLoaded) throws SQLException {
		
		// the lock is held while a transaction is open
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> ret = new HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>>();

		// Each requested family starts with an empty list, so a family with no rows still appears
		// in the result.
		for (Integer idFamiglia : toBeLoaded) ret.put(idFamiglia, new LinkedList<DatiFamigliaPercorsoLocalita>()); 
		
		String query = "SELECT \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
				+ " FROM \"tblFamigliaTreni\" JOIN \"tblFamigliaPercorsoLocalita\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaTreni\".\"IDFamiglia\")"
				+ " LEFT JOIN \"tblFamigliaPercorsoArco\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita\".\"Passaggio\"=\"tblFamigliaPercorsoArco\".\"Passaggio\")"
				+ " WHERE \"IDScenario\"="+ scenarioId + " ORDER BY \"IDFamiglia\",\"Passaggio\";";
		
		// The statement field must be set before any load; only one result set is open at a time.
		ResultSet rs = statement.executeQuery(query);
		
		while (rs.next()) {
			DatiFamigliaPercorsoLocalita localita = new DatiFamigliaPercorsoLocalita();
			
			localita.idFamiglia = rs.getInt("IDFamiglia");
			
			localita.passaggio = rs.getInt("Passaggio");
			
			// valueOf needs the exact constant name; an unknown text throws
			// IllegalArgumentException and a SQL NULL throws NullPointerException.
			localita.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			
			localita.idLocalita = rs.getInt("IDLocalita");
			
			localita.oraArrivo = rs.getInt("Arrivo");
			// getInt returns 0 for SQL NULL, so wasNull must be checked right after the read to
			// tell a real 0 from a missing value.
			if (rs.wasNull())
				localita.oraArrivo = null;
			
			localita.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				localita.oraPartenza = null;
			
			localita.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				localita.tempoDiSostaMinimo = null;
			
			localita.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				localita.tempoDiSostaAddizionale = null;
			
			localita.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				localita.tempoDiSostaSupplementare = null;
			
			// The two asymmetry columns are not null-checked, so a SQL NULL is stored as 0.
			localita.assimmetriaArrivo = rs.getInt("AssimmetriaArrivo");
			
			localita.assimmetriaPartenza = rs.getInt("AssimmetriaPartenza");
			
			Integer idBinario = rs.getInt("IDBinario1");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento1(idBinario);
			
			// The placement type is read after its track id, and both go through setters rather
			// than direct fields.
			localita.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento1")));
			
			idBinario = rs.getInt("IDBinario2");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento2(idBinario);
			
			localita.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento2")));
			
			localita.tempoDiSostaMassimo = rs.getInt("TempoDiSostaMassimo");
			if (rs.wasNull())
				localita.tempoDiSostaMassimo = null;
			
			localita.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				localita.arrivoPubblicato = null;
			
			localita.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				localita.partenzaPubblicata = null;
			
			localita.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			
			// arc data is present only when the LEFT JOIN matched a row
			Integer idArco = rs.getInt("IDArco");
			// IDArco is the marker for a matched arc row; without it the location keeps no arc
			// object.
			if (!rs.wasNull()) {
				DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
				
				arco.idFamiglia = localita.idFamiglia;
				
				arco.passaggio = localita.passaggio;
				
				localita.datiFamigliaPercorsoArco = arco;
				
				arco.idArco = idArco;

				// IDArcoInverso is not null-checked, so a missing inverse arc becomes 0.
				arco.idArcoInverso = rs.getInt("IDArcoInverso");
				
				arco.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					arco.tempoPercorrenzaMinimo = null;
				
				// The column TempoPercorrenzaAggiunto fills the field named
				// tempoPercorrenzaAddizionale.
				arco.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					arco.tempoPercorrenzaAddizionale = null;
				
				arco.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					arco.tempoPercorrenzaSupplementare = null;
				
				arco.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					arco.tempoPercorrenzaUlteriore = null;
				
				// One temporary holds each nullable speed in turn; it is reset to null before
				// every setter call when the column is NULL.
				Integer velocita = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaImpostazione(velocita);
				
				velocita = rs.getInt("VelocitaImpostazioneInversa");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaImpostazioneInversa(velocita);
				
				velocita = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaMassima(velocita);
				
				velocita = rs.getInt("VelocitaMassimaInversa");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaMassimaInversa(velocita);
				
				String serviceCode = rs.getString("ServiceCode");
				// getString already returns null for SQL NULL; the wasNull check leaves the value
				// unchanged.
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCode(serviceCode);
				
				serviceCode = rs.getString("ServiceCodeInverso");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCodeInverso(serviceCode);
			}
			
			// The query filters by scenario, not by toBeLoaded, so every family returned for the
			// scenario must be in toBeLoaded; otherwise get returns null here.
			ret.get(localita.idFamiglia).addLast(localita);
		}
		rs.close();
		
		return ret;
	}

	/**
	 * Loads the rows of one family with no scenario filter. An id with no rows gives an empty
	 * list, never null.
	 */
	protected LinkedList<DatiFamigliaPercorsoLocalita> loadByFamily(int idFamiglia)
			throws SQLException {
		// the lock is held while a transaction is open
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		LinkedList<DatiFamigliaPercorsoLocalita> ret = new LinkedList<DatiFamigliaPercorsoLocalita>();

		String query = "SELECT \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
				+ " FROM \"tblFamigliaPercorsoLocalita\" LEFT JOIN \"tblFamigliaPercorsoArco\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita\".\"Passaggio\"=\"tblFamigliaPercorsoArco\".\"Passaggio\")"
				+ " WHERE \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\"="+ idFamiglia + " ORDER BY \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\",\"tblFamigliaPercorsoLocalita\".\"Passaggio\";";
		
		ResultSet rs = statement.executeQuery(query);
		
		while (rs.next()) {
			DatiFamigliaPercorsoLocalita localita = new DatiFamigliaPercorsoLocalita();
			
			localita.idFamiglia = rs.getInt("IDFamiglia");
			
			localita.passaggio = rs.getInt("Passaggio");
			
			// Same valueOf rule as the other loader: the stored text must match a constant name
			// exactly.
			localita.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			
			localita.idLocalita = rs.getInt("IDLocalita");
			
			localita.oraArrivo = rs.getInt("Arrivo");
			// getInt returns 0 for SQL NULL, so each nullable column is read and then checked with
			// wasNull before the next read.
			if (rs.wasNull())
				localita.oraArrivo = null;
			
			localita.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				localita.oraPartenza = null;
			
			localita.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				localita.tempoDiSostaMinimo = null;
			
			localita.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				localita.tempoDiSostaAddizionale = null;
			
			localita.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				localita.tempoDiSostaSupplementare = null;
			
			localita.assimmetriaArrivo = rs.getInt("AssimmetriaArrivo");
			
			localita.assimmetriaPartenza = rs.getInt("AssimmetriaPartenza");
			
			Integer idBinario = rs.getInt("IDBinario1");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento1(idBinario);
			
			localita.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento1")));
			
			idBinario = rs.getInt("IDBinario2");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento2(idBinario);
			
			localita.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento2")));
			
			localita.tempoDiSostaMassimo = rs.getInt("TempoDiSostaMassimo");
			if (rs.wasNull())
				localita.tempoDiSostaMassimo = null;
			
			localita.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				localita.arrivoPubblicato = null;
			
			localita.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				localita.partenzaPubblicata = null;
			
			localita.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			
			// arc data is present only when the LEFT JOIN matched a row
			Integer idArco = rs.getInt("IDArco");
			// The arc object is attached only when the LEFT JOIN found an arc for this family and
			// passage.
			if (!rs.wasNull()) {
				DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
				
				arco.idFamiglia = localita.idFamiglia;
				
				arco.passaggio = localita.passaggio;
				
				localita.datiFamigliaPercorsoArco = arco;
				
				arco.idArco = idArco;

				arco.idArcoInverso = rs.getInt("IDArcoInverso");
				
				arco.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					arco.tempoPercorrenzaMinimo = null;
				
				arco.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					arco.tempoPercorrenzaAddizionale = null;
				
				arco.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					arco.tempoPercorrenzaSupplementare = null;
				
				arco.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					arco.tempoPercorrenzaUlteriore = null;
				
				Integer velocita = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaImpostazione(velocita);
				
				velocita = rs.getInt("VelocitaImpostazioneInversa");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaImpostazioneInversa(velocita);
				
				velocita = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaMassima(velocita);
				
				velocita = rs.getInt("VelocitaMassimaInversa");
				if (rs.wasNull())
					velocita = null;
				arco.setVelocitaMassimaInversa(velocita);
				
				String serviceCode = rs.getString("ServiceCode");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCode(serviceCode);
				
				serviceCode = rs.getString("ServiceCodeInverso");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCodeInverso(serviceCode);
			}
			
			// Rows arrive ordered by passage, so the list stays in route order.
			ret.addLast(localita);
		}
		rs.close();
		
		return ret;
	}

    public void replaceFamigliaPercorso(int idFamiglia, LinkedList<DatiFamigliaPercorsoLocalita> famigliePercorsoLocalita, int nuovaDivisione) throws SQLException {
		// The method needs an open transaction: a permit still available on transactionLock means
		// none has begun, so it throws instead of running the deletes and inserts outside one.
		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}
		if (historyEnabled) {
			// With history on, the rows of this family that are still open are closed just before
			// the new division. They must have started before it and still carry MAX_ID as their
			// upper bound. For nuovaDivisione = 5, a row with IDVersioneOrarioDa 2 and
			// IDVersioneOrarioA MAX_ID gets IDVersioneOrarioA 4. A row with IDVersioneOrarioDa 5
			// or later is left alone.
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			// The same closing applies to each of the four history tables, so all of them end the
			// old version at the same division.
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
		}
		// The current rows of the family are all removed before being written again, so the list
		// passed in fully replaces the stored route rather than merging with it. An empty list
		// leaves the family with no rows.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento\" WHERE \"IDFamiglia\"=" + idFamiglia);
		// The two Allungamento tables are only cleared here. This method writes no new current
		// rows into them.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento\" WHERE \"IDFamiglia\"=" + idFamiglia);
		// The Arco rows go before the Localita rows, and both are rewritten from the same list
		// further down.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco\" WHERE \"IDFamiglia\"=" + idFamiglia);
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita\" WHERE \"IDFamiglia\"=" + idFamiglia);
		if (historyEnabled) {
			// Each new history row opens at nuovaDivisione with MAX_ID as its upper bound. That
			// makes it one of the open rows that the next replacement will close.
			PreparedStatement ps_addFamigliaPercorsoLocalitaStorico = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoLocalita_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaPartenza\", \"AssimmetriaArrivo\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"TempoDiSostaMassimo\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			// Parameters 1 to 3 are the same for every row, so they are set once and reused across
			// the loop. Only parameters 4 and above change per element.
			ps_addFamigliaPercorsoLocalitaStorico.setInt(1, nuovaDivisione);
			ps_addFamigliaPercorsoLocalitaStorico.setLong(2, MAX_ID);
			ps_addFamigliaPercorsoLocalitaStorico.setInt(3, idFamiglia);
			// The Arco history row has the same shape, with the validity range first and then the
			// family.
			PreparedStatement ps_addFamigliaPercorsoArcoStorico = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoArco_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			ps_addFamigliaPercorsoArcoStorico.setInt(1, nuovaDivisione);
			ps_addFamigliaPercorsoArcoStorico.setLong(2, MAX_ID);
			ps_addFamigliaPercorsoArcoStorico.setInt(3, idFamiglia);
			// History rows run one executeUpdate per element instead of a batch. The current rows
			// below are batched.
			for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita : famigliePercorsoLocalita) {
				ps_addFamigliaPercorsoLocalitaStorico.setInt(4, datiFamigliaPercorsoLocalita.passaggio);
				// tipoPassaggio must not be null, because its toString() is written as-is. The
				// same holds for both getTipologiaPiazzamento values.
				ps_addFamigliaPercorsoLocalitaStorico.setString(5, datiFamigliaPercorsoLocalita.tipoPassaggio.toString());
				ps_addFamigliaPercorsoLocalitaStorico.setInt(6, datiFamigliaPercorsoLocalita.idLocalita);
				// Each nullable Integer field is stored as SQL NULL when absent. Unboxing a null
				// into setInt would throw.
				if (datiFamigliaPercorsoLocalita.oraArrivo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(7, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(7, datiFamigliaPercorsoLocalita.oraArrivo);
				}
				if (datiFamigliaPercorsoLocalita.oraPartenza == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(8, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(8, datiFamigliaPercorsoLocalita.oraPartenza);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaMinimo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(9, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(9, datiFamigliaPercorsoLocalita.tempoDiSostaMinimo);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(10, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(10, datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(11, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(11, datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare);
				}
				// assimmetriaPartenza and assimmetriaArrivo are written without a null check.
				ps_addFamigliaPercorsoLocalitaStorico.setInt(12, datiFamigliaPercorsoLocalita.assimmetriaPartenza);
				ps_addFamigliaPercorsoLocalitaStorico.setInt(13, datiFamigliaPercorsoLocalita.assimmetriaArrivo);
				ps_addFamigliaPercorsoLocalitaStorico.setString(14, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento1().toString());
				if (datiFamigliaPercorsoLocalita.getPiazzamento1() == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(15, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(15, datiFamigliaPercorsoLocalita.getPiazzamento1());
				}
				ps_addFamigliaPercorsoLocalitaStorico.setString(16, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento2().toString());
				if (datiFamigliaPercorsoLocalita.getPiazzamento2() == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(17, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(17, datiFamigliaPercorsoLocalita.getPiazzamento2());
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaMassimo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(18, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(18, datiFamigliaPercorsoLocalita.tempoDiSostaMassimo);
				}
				if (datiFamigliaPercorsoLocalita.arrivoPubblicato == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(19, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(19, datiFamigliaPercorsoLocalita.arrivoPubblicato);
				}
				if (datiFamigliaPercorsoLocalita.partenzaPubblicata == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(20, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(20, datiFamigliaPercorsoLocalita.partenzaPubblicata);
				}
				// orarioInterpolato is written as a boolean with no null case.
				ps_addFamigliaPercorsoLocalitaStorico.setBoolean(21, datiFamigliaPercorsoLocalita.orarioInterpolato);
				ps_addFamigliaPercorsoLocalitaStorico.executeUpdate();
				// An element without datiFamigliaPercorsoArco produces a Localita row but no Arco
				// row. The arc is optional per element.
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
					// This writes into the caller's objects: the arc takes the family id and the
					// element's passaggio, so the stored arc always shares the key of its Localita
					// row.
					datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idFamiglia = idFamiglia;
					datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio = datiFamigliaPercorsoLocalita.passaggio;
					ps_addFamigliaPercorsoArcoStorico.setInt(4, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio);
					// idArco and idArcoInverso are written without a null check.
					ps_addFamigliaPercorsoArcoStorico.setInt(5, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco);
					ps_addFamigliaPercorsoArcoStorico.setInt(6, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso);
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(7, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(7, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(8, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(8, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(9, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(9, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(10, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(10, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(11, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(11, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(12, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(12, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(13, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(13, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(14, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(14, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa());
					}
					// ServiceCode is text, so its null is given as VARCHAR, not INTEGER.
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(15, Types.VARCHAR);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setString(15, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(16, Types.VARCHAR);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setString(16, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso());
					}
					ps_addFamigliaPercorsoArcoStorico.executeUpdate();
				}
			}
			ps_addFamigliaPercorsoLocalitaStorico.close();
			ps_addFamigliaPercorsoArcoStorico.close();
		}
		// The current rows carry no validity range, only the family id. The column order matches
		// the history insert without its first two columns.
		PreparedStatement ps_addFamigliaPercorsoLocalita = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoLocalita\"(\"IDFamiglia\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaPartenza\", \"AssimmetriaArrivo\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"TempoDiSostaMassimo\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		// The family id is bound once for the whole batch.
		ps_addFamigliaPercorsoLocalita.setInt(1, idFamiglia);
		PreparedStatement ps_addFamigliaPercorsoArco = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoArco\"(\"IDFamiglia\", \"Passaggio\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		ps_addFamigliaPercorsoArco.setInt(1, idFamiglia);
		for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita : famigliePercorsoLocalita) {
			// This also writes into the caller's objects: each element takes the family id it has
			// just been stored under.
			datiFamigliaPercorsoLocalita.idFamiglia = idFamiglia;
			ps_addFamigliaPercorsoLocalita.setInt(2, datiFamigliaPercorsoLocalita.passaggio);
			ps_addFamigliaPercorsoLocalita.setString(3, datiFamigliaPercorsoLocalita.tipoPassaggio.toString());
			ps_addFamigliaPercorsoLocalita.setInt(4, datiFamigliaPercorsoLocalita.idLocalita);
			if (datiFamigliaPercorsoLocalita.oraArrivo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(5, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(5, datiFamigliaPercorsoLocalita.oraArrivo);
			}
			if (datiFamigliaPercorsoLocalita.oraPartenza == null) {
				ps_addFamigliaPercorsoLocalita.setNull(6, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(6, datiFamigliaPercorsoLocalita.oraPartenza);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaMinimo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(7, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(7, datiFamigliaPercorsoLocalita.tempoDiSostaMinimo);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale == null) {
				ps_addFamigliaPercorsoLocalita.setNull(8, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(8, datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare == null) {
				ps_addFamigliaPercorsoLocalita.setNull(9, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(9, datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare);
			}
			ps_addFamigliaPercorsoLocalita.setInt(10, datiFamigliaPercorsoLocalita.assimmetriaPartenza);
			ps_addFamigliaPercorsoLocalita.setInt(11, datiFamigliaPercorsoLocalita.assimmetriaArrivo);
			ps_addFamigliaPercorsoLocalita.setString(12, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento1().toString());
			if (datiFamigliaPercorsoLocalita.getPiazzamento1() == null) {
				ps_addFamigliaPercorsoLocalita.setNull(13, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(13, datiFamigliaPercorsoLocalita.getPiazzamento1());
			}
			ps_addFamigliaPercorsoLocalita.setString(14, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento2().toString());
			if (datiFamigliaPercorsoLocalita.getPiazzamento2() == null) {
				ps_addFamigliaPercorsoLocalita.setNull(15, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(15, datiFamigliaPercorsoLocalita.getPiazzamento2());
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaMassimo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(16, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(16, datiFamigliaPercorsoLocalita.tempoDiSostaMassimo);
			}
			if (datiFamigliaPercorsoLocalita.arrivoPubblicato == null) {
				ps_addFamigliaPercorsoLocalita.setNull(17, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(17, datiFamigliaPercorsoLocalita.arrivoPubblicato);
			}
			if (datiFamigliaPercorsoLocalita.partenzaPubblicata == null) {
				ps_addFamigliaPercorsoLocalita.setNull(18, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(18, datiFamigliaPercorsoLocalita.partenzaPubblicata);
			}
			ps_addFamigliaPercorsoLocalita.setBoolean(19, datiFamigliaPercorsoLocalita.orarioInterpolato);
			// Rows are queued and only sent by executeBatch after the loop.
			ps_addFamigliaPercorsoLocalita.addBatch();
			// The same optional-arc rule applies as in the history loop. The arc's idFamiglia and
			// passaggio are set again from its parent.
			if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
				datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idFamiglia = idFamiglia;
				datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio = datiFamigliaPercorsoLocalita.passaggio;
				ps_addFamigliaPercorsoArco.setInt(2, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio);
				ps_addFamigliaPercorsoArco.setInt(3, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco);
				ps_addFamigliaPercorsoArco.setInt(4, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso);
				// The null handling matches the history insert, so current and history rows for
				// the same element hold the same values.
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
					ps_addFamigliaPercorsoArco.setNull(5, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(5, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
					ps_addFamigliaPercorsoArco.setNull(6, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(6, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null) {
					ps_addFamigliaPercorsoArco.setNull(7, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(7, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null) {
					ps_addFamigliaPercorsoArco.setNull(8, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(8, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione() == null) {
					ps_addFamigliaPercorsoArco.setNull(9, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(9, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa() == null) {
					ps_addFamigliaPercorsoArco.setNull(10, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(10, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima() == null) {
					ps_addFamigliaPercorsoArco.setNull(11, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(11, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa() == null) {
					ps_addFamigliaPercorsoArco.setNull(12, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(12, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode() == null) {
					ps_addFamigliaPercorsoArco.setNull(13, Types.VARCHAR);
				} else {
					ps_addFamigliaPercorsoArco.setString(13, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso() == null) {
					ps_addFamigliaPercorsoArco.setNull(14, Types.VARCHAR);
				} else {
					ps_addFamigliaPercorsoArco.setString(14, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso());
				}
				ps_addFamigliaPercorsoArco.addBatch();
			}
		}
		// The Localita batch is sent before the Arco batch, so each arc's Localita row with the
		// same family and passaggio is already written when the arc is inserted.
		ps_addFamigliaPercorsoLocalita.executeBatch();
		ps_addFamigliaPercorsoLocalita.close();
		ps_addFamigliaPercorsoArco.executeBatch();
		ps_addFamigliaPercorsoArco.close();
	}

    /**
     * Carica i piazzamenti dei treni singoli presenti nella collezione.
     * 
     * @param collezione
     *            I treni di cui caricare i piazzamenti
     * @return Per ogni treno, la mappa dei piazzamenti per passaggio
     */
    public Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiTrenoSingolo(Collection<TrenoRiferimento> collezione) throws SQLException {
		// A transaction must already be open, as in replaceFamigliaPercorso.
		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

    // Only single trains from the collection are kept, indexed by IDTreno. If two references share
    // an IDTreno, the last one wins.
    Map<Integer, TrenoRiferimento> trainsMap = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno : collezione) {
			if (treno.isTrenoSingolo()) {
				trainsMap.put(treno.getIDTreno(), treno);
			}
		}

		// Mi costruisco la mappa
        Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> trainsPlacesMap = 
                        new HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>>();

		// The query reads every route row of the scenario. Rows of trains that are not in the
		// collection, or not single, are dropped in the loop, not in SQL.
		String query = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"IDBinario\" FROM \"tblPercorsoLocalita\" JOIN \"tblTreno\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet risultato = statement.executeQuery(query);
		while (risultato.next()) {
			DatiPercorsoPiazzamento datiPercorsoPiazzamento = new DatiPercorsoPiazzamento();
			// A row whose IDTreno is not in trainsMap gets no entry.
			TrenoRiferimento treno = trainsMap.get(risultato.getInt(1));
			if (treno != null) {
				datiPercorsoPiazzamento.idTreno = treno;
				datiPercorsoPiazzamento.passaggioFamiglia = risultato.getInt(2);
				datiPercorsoPiazzamento.idBinario = risultato.getInt(3);
				// getInt returns 0 for SQL NULL, so wasNull is what tells "no track" apart from
				// track 0.
				if (risultato.wasNull()) {
					datiPercorsoPiazzamento.idBinario = null;
				}
				// A train gets an entry only when it has at least one row. Trains without rows are
				// missing from the result rather than mapped to an empty map.
				Map<Integer, DatiPercorsoPiazzamento> trainPlacesMap = trainsPlacesMap.get(treno);
				if (trainPlacesMap == null) {
					trainPlacesMap = new HashMap<Integer, DatiPercorsoPiazzamento>();
					trainsPlacesMap.put(treno, trainPlacesMap);
				}
				// Entries are keyed by passaggio. If a train has two rows with the same passaggio,
				// the later one in the ORDER BY overwrites the earlier.
				trainPlacesMap.put(Integer.valueOf(datiPercorsoPiazzamento.passaggioFamiglia), datiPercorsoPiazzamento);
			}
		}
		// The returned maps are new HashMaps, so the caller may change them freely.
		return trainsPlacesMap;
	}

    /**
     * Carica e ritorna la mappa dei piazzamenti dei treni non singoli presenti
     * nella collezione.
     * 
     * @return Per ogni treno, la mappa dei piazzamenti per passaggio
     */
    public HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiTrenoMultiplo(Collection<TrenoRiferimento> trenoList)
		throws SQLException {
		// A transaction must already be open, as in the other methods.
		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

    // This is the opposite filter of loadPiazzamentiTrenoSingolo: only trains that are not single
    // are kept, so passing the same collection to both splits it without overlap.
    Map<Integer, TrenoRiferimento> treniFamigliaMap = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno : trenoList) {
			if (!treno.isTrenoSingolo()) {
				treniFamigliaMap.put(treno.getIDTreno(), treno);
			}
		}

		// Mi costruisco la mappa
        HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> piazzamentiPerTreno = 
                        new HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>>();

		// The placements come from tblFamigliaTrenoPiazzamento instead of tblPercorsoLocalita,
		// restricted to this scenario through tblTreno.
		String query = "SELECT \"tblFamigliaTrenoPiazzamento\".\"IDTreno\", \"tblFamigliaTrenoPiazzamento\".\"Passaggio\", \"IDBinario\" FROM \"tblTreno\" JOIN \"tblFamigliaTrenoPiazzamento\" ON (\"tblFamigliaTrenoPiazzamento\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet risultato = statement.executeQuery(query);
		while (risultato.next()) {
			DatiPercorsoPiazzamento datiPercorsoPiazzamento = new DatiPercorsoPiazzamento();
			// Rows of trains that were not requested are skipped.
			TrenoRiferimento treno = treniFamigliaMap.get(risultato.getInt(1));
			if (treno != null) {
				datiPercorsoPiazzamento.idTreno = treno;
				datiPercorsoPiazzamento.passaggioFamiglia = risultato.getInt(2);
				datiPercorsoPiazzamento.idBinario = risultato.getInt(3);
				// A NULL IDBinario becomes null instead of 0, as in the single-train loader.
				if (risultato.wasNull()) {
					datiPercorsoPiazzamento.idBinario = null;
				}
				Map<Integer, DatiPercorsoPiazzamento> piazzamentiTreno = piazzamentiPerTreno.get(treno);
				if (piazzamentiTreno == null) {
					piazzamentiTreno = new HashMap<Integer, DatiPercorsoPiazzamento>();
					piazzamentiPerTreno.put(treno, piazzamentiTreno);
				}
				// A repeated passaggio for the same train overwrites the earlier entry.
				piazzamentiTreno.put(Integer.valueOf(datiPercorsoPiazzamento.passaggioFamiglia), datiPercorsoPiazzamento);
			}
		}

		return piazzamentiPerTreno;
	}

    /**
     * Carica e ritorna la mappa dei piazzamenti dei treni non singoli che
     * sono chiavi di corseMap.
     */
    public HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiPerTreni(Map<TrenoRiferimento, ? extends DatiTreno> corseMap) throws SQLException {
        // Only the keys of corseMap are used, and those that are single trains are dropped by the
        // filter in loadPiazzamentiTrenoMultiplo. The values of corseMap are never read.
        return loadPiazzamentiTrenoMultiplo(corseMap.keySet());
	}

	// Upper bound of the validity range of the current version in history tables
	private final static long END_OF_TIME = Integer.MAX_VALUE - 1;

	/**
	 * Save into database the placements of a family occurring
	 * on a train.
	 * 
	 * @param idTreno train ID the placements refer to
	 * @param piazzamentoFamiglia collection of placements to be saved
	 * @param idVersione schedule version
	 * @throws SQLException generic error
	 */
	public void replaceFamilyPlacements(TrenoRiferimento idTreno, Map<Integer,DatiPercorsoPiazzamento> piazzamentoFamiglia, int idVersione) throws SQLException {
		// A free permit means no transaction is in progress; every write here must run inside a
		// begun transaction, so the call is refused rather than run on an auto-committed
		// connection.
		if(transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// A null map is a no-op: neither history nor current rows are touched. An empty map still
		// closes the history rows and deletes the current placements, leaving the train with none.
		if(piazzamentoFamiglia == null)
			return;
		
		if(historyEnabled) {
			// Rows carrying this bound are the current version; the UPDATE below matches them by
			// this exact value, so both statements must use the same constant.
			long terminator = END_OF_TIME;
			// Closing pass: rows still open (upper bound END_OF_TIME) that began before this
			// version get their upper bound set to idVersione - 1, so their range ends just before
			// the new one. For example, with idVersione 7, an open row from version 3 becomes 3..6
			// and the rows inserted below cover 7..END_OF_TIME.
			statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			PreparedStatement query = connection.prepareStatement("INSERT INTO \"tblFamigliaTrenoPiazzamento_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES (?, ?, ?, ?, ?);");
			query.setInt(1, idVersione);
			query.setLong(2, terminator);
			query.setInt(3, idTreno.getIDTreno());
			for(DatiPercorsoPiazzamento piazzam : piazzamentoFamiglia.values()) {
				// The train reference is written back into each placement object, so the caller's
				// objects are changed as a side effect.
				piazzam.idTreno = idTreno;
				query.setInt(4, piazzam.passaggioFamiglia);
				query.setInt(5, piazzam.idBinario);
				query.executeUpdate();
			}
			query.close();
		}
		
		// Delete previous entries
		statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());

		// Now insert new entries
		PreparedStatement query = connection.prepareStatement("INSERT INTO \"tblFamigliaTrenoPiazzamento\"(\"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES (?, ?, ?);");
		// The train ID is bound once outside the loop; JDBC keeps parameter values between
		// executions, so only the per-placement columns are reset each time.
		query.setInt(1, idTreno.getIDTreno());
		for(DatiPercorsoPiazzamento piazzam : piazzamentoFamiglia.values()) {
			piazzam.idTreno = idTreno;
			query.setInt(2, piazzam.passaggioFamiglia);
			query.setInt(3, piazzam.idBinario);
			query.executeUpdate();
		}
		query.close();
	}
	
	/**
	 * Saves the train path, made of stopping points and segments.
	 * 
	 * @param idTreno The ID of the train the details refer to
	 * @param percorso List of waypoints composing the train's route.
	 * @param idVersione Schedule version of this train.
	 * @throws SQLException A generic error occurred with the operation
	 */
	public void replaceRoutePath(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, int idVersione) throws SQLException {
		if(transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Closes the previous version in history
		if(historyEnabled) {
			long terminator = END_OF_TIME;
			// The four history tables are closed with the same rule as the placements: open rows
			// started before idVersione end at idVersione - 1.
			statement.executeUpdate("UPDATE \"tblPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
		}
		
		// Delete previous entries
		statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		
		// Adds all waypoints and their segments with batch statements
		String localitaFormat = "INSERT INTO \"tblPercorsoLocalita\"(\"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement statLocalita = connection.prepareStatement(localitaFormat);
		
		String archiFormat = "INSERT INTO \"tblPercorsoArco\"(\"IDTreno\", \"Passaggio\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement statArchi = connection.prepareStatement(archiFormat);
		
		for(DatiPercorsoLocalita datiPercorso : percorso) {
			// A departure-type pass keeps no arrival times and an arrival-type pass keeps no
			// departure times. The caller's objects are nulled here, so the current and history
			// rows both store NULL in those columns.
			if(datiPercorso.tipoPassaggio.isPartenza()) {
				datiPercorso.oraArrivo = null;
				datiPercorso.arrivoPubblicato = null;
			}
			if(datiPercorso.tipoPassaggio.isArrivo()) {
				datiPercorso.oraPartenza = null;
				datiPercorso.partenzaPubblicata = null;
			}
			// Each waypoint, and below its segment, is stamped with the train reference; the
			// history loop later reads the segment's idTreno and passaggio from these stamped
			// fields.
			datiPercorso.idTreno = idTreno;
			
			statLocalita.setInt(1, idTreno.getIDTreno());

			statLocalita.setInt(2, datiPercorso.passaggio);
			statLocalita.setString(3, datiPercorso.tipoPassaggio.toString());
			
			statLocalita.setInt(4, datiPercorso.idLocalita);
			// Nullable Integer fields are bound with setNull so that unboxing a null cannot throw;
			// each column's nullability follows its field.
			if(datiPercorso.idBinarioPiazzamento == null)
				statLocalita.setNull(5, Types.INTEGER);
			else
				statLocalita.setInt(5, datiPercorso.idBinarioPiazzamento);

			if(datiPercorso.oraArrivo == null)
				statLocalita.setNull(6, Types.INTEGER);
			else
				statLocalita.setInt(6, datiPercorso.oraArrivo);
			if(datiPercorso.oraPartenza == null)
				statLocalita.setNull(7, Types.INTEGER);
			else
				statLocalita.setInt(7, datiPercorso.oraPartenza);

			if(datiPercorso.arrivoPubblicato == null)
				statLocalita.setNull(8, Types.INTEGER);
			else
				statLocalita.setInt(8, datiPercorso.arrivoPubblicato);
			if(datiPercorso.partenzaPubblicata == null)
				statLocalita.setNull(9, Types.INTEGER);
			else
				statLocalita.setInt(9, datiPercorso.partenzaPubblicata);

			if(datiPercorso.tempoDiSostaMinimo == null)
				statLocalita.setNull(10, Types.INTEGER);
			else
				statLocalita.setInt(10, datiPercorso.tempoDiSostaMinimo);
			
			if(datiPercorso.tempoDiSostaAddizionale == null)
				statLocalita.setNull(11, Types.INTEGER);
			else
				statLocalita.setInt(11, datiPercorso.tempoDiSostaAddizionale);
			
			if(datiPercorso.tempoDiSostaSupplementare == null)
				statLocalita.setNull(12, Types.INTEGER);
			else
				statLocalita.setInt(12, datiPercorso.tempoDiSostaSupplementare);
			
			statLocalita.setBoolean(13, datiPercorso.orarioInterpolato);
			statLocalita.addBatch();
			
			// A waypoint without a segment adds only a waypoint row. The segment row takes the
			// same Passaggio as its waypoint, which is how the two are paired.
			if(datiPercorso.datiPercorsoArco != null) {
				datiPercorso.datiPercorsoArco.idTreno = datiPercorso.idTreno;
				datiPercorso.datiPercorsoArco.passaggio = datiPercorso.passaggio;
				statArchi.setInt(1, datiPercorso.datiPercorsoArco.idTreno.getIDTreno());
				statArchi.setInt(2, datiPercorso.datiPercorsoArco.passaggio);
				statArchi.setInt(3, datiPercorso.datiPercorsoArco.idArco);
				
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo == null)
					statArchi.setNull(4, Types.INTEGER);
				else
					statArchi.setInt(4, datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale == null)
					statArchi.setNull(5, Types.INTEGER);
				else
					statArchi.setInt(5, datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare == null)
					statArchi.setNull(6, Types.INTEGER);
				else
					statArchi.setInt(6, datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore == null)
					statArchi.setNull(7, Types.INTEGER);
				else
					statArchi.setInt(7, datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore);
				
				if(datiPercorso.datiPercorsoArco.getVelocitaImpostazione() == null)
					statArchi.setNull(8, Types.INTEGER);
				else
					statArchi.setInt(8, datiPercorso.datiPercorsoArco.getVelocitaImpostazione());
				if(datiPercorso.datiPercorsoArco.getVelocitaMassima() == null)
					statArchi.setNull(9, Types.INTEGER);
				else
					statArchi.setInt(9, datiPercorso.datiPercorsoArco.getVelocitaMassima());
				
				if(datiPercorso.datiPercorsoArco.getServiceCode() == null)
					statArchi.setNull(10, Types.VARCHAR);
				else
					statArchi.setString(10, datiPercorso.datiPercorsoArco.getServiceCode());
				statArchi.addBatch();
			}
		}
		
		// Saves to DB
		statLocalita.executeBatch();
		statArchi.executeBatch();
		statLocalita.close();
		statArchi.close();

		// Saves to history
		if(historyEnabled) {
			// History rows are written after the current rows, each with idVersione as lower bound
			// and END_OF_TIME as upper bound, marking them as the open version.
			long terminator = END_OF_TIME;
			PreparedStatement statLocalitaStorico = connection.prepareStatement("INSERT INTO \"tblPercorsoLocalita_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			// The version bounds are bound once here and kept for every row inserted in the loop
			// below.
			statLocalitaStorico.setInt(1, idVersione);
			statLocalitaStorico.setLong(2, terminator);
			
			PreparedStatement statAlleggeritaStorico = connection.prepareStatement("INSERT INTO \"tblPercorsoArco_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			statAlleggeritaStorico.setInt(1, idVersione);
			statAlleggeritaStorico.setLong(2, terminator);
			
			// Rows are sent one at a time here instead of in batches; the values come from the
			// objects already adjusted in the first loop, so history matches the current tables.
			for(DatiPercorsoLocalita datiPercorso : percorso) {
				statLocalitaStorico.setInt(3, idTreno.getIDTreno());
	
				statLocalitaStorico.setInt(4, datiPercorso.passaggio);
				statLocalitaStorico.setString(5, datiPercorso.tipoPassaggio.toString());
				
				statLocalitaStorico.setInt(6, datiPercorso.idLocalita);
				if(datiPercorso.idBinarioPiazzamento == null)
					statLocalitaStorico.setNull(7, Types.INTEGER);
				else
					statLocalitaStorico.setInt(7, datiPercorso.idBinarioPiazzamento);
	
				if(datiPercorso.oraArrivo == null)
					statLocalitaStorico.setNull(8, Types.INTEGER);
				else
					statLocalitaStorico.setInt(8, datiPercorso.oraArrivo);
				if(datiPercorso.oraPartenza == null)
					statLocalitaStorico.setNull(9, Types.INTEGER);
				else
					statLocalitaStorico.setInt(9, datiPercorso.oraPartenza);
	
				if(datiPercorso.arrivoPubblicato == null)
					statLocalitaStorico.setNull(10, Types.INTEGER);
				else
					statLocalitaStorico.setInt(10, datiPercorso.arrivoPubblicato);
				if(datiPercorso.partenzaPubblicata == null)
					statLocalitaStorico.setNull(11, Types.INTEGER);
				else
					statLocalitaStorico.setInt(11, datiPercorso.partenzaPubblicata);
	
				if(datiPercorso.tempoDiSostaMinimo == null)
					statLocalitaStorico.setNull(12, Types.INTEGER);
				else
					statLocalitaStorico.setInt(12, datiPercorso.tempoDiSostaMinimo);
				
				if(datiPercorso.tempoDiSostaAddizionale == null)
					statLocalitaStorico.setNull(13, Types.INTEGER);
				else
					statLocalitaStorico.setInt(13, datiPercorso.tempoDiSostaAddizionale);
				
				if(datiPercorso.tempoDiSostaSupplementare == null)
					statLocalitaStorico.setNull(14, Types.INTEGER);
				else
					statLocalitaStorico.setInt(14, datiPercorso.tempoDiSostaSupplementare);
				
				statLocalitaStorico.setBoolean(15, datiPercorso.orarioInterpolato);
				statLocalitaStorico.executeUpdate();
				
				if(datiPercorso.datiPercorsoArco != null) {
					// idTreno on the segment was set in the first loop; this relies on that loop
					// having run over the same list.
					statAlleggeritaStorico.setInt(3, datiPercorso.datiPercorsoArco.idTreno.getIDTreno());
					statAlleggeritaStorico.setInt(4, datiPercorso.datiPercorsoArco.passaggio);
					statAlleggeritaStorico.setInt(5, datiPercorso.datiPercorsoArco.idArco);
					
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo == null)
						statAlleggeritaStorico.setNull(6, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(6, datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale == null)
						statAlleggeritaStorico.setNull(7, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(7, datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare == null)
						statAlleggeritaStorico.setNull(8, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(8, datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore == null)
						statAlleggeritaStorico.setNull(9, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(9, datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore);
					
					if(datiPercorso.datiPercorsoArco.getVelocitaImpostazione() == null)
						statAlleggeritaStorico.setNull(10, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(10, datiPercorso.datiPercorsoArco.getVelocitaImpostazione());
					if(datiPercorso.datiPercorsoArco.getVelocitaMassima() == null)
						statAlleggeritaStorico.setNull(11, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(11, datiPercorso.datiPercorsoArco.getVelocitaMassima());
					
					if(datiPercorso.datiPercorsoArco.getServiceCode() == null)
						statAlleggeritaStorico.setNull(12, Types.VARCHAR);
					else
						statAlleggeritaStorico.setString(12, datiPercorso.datiPercorsoArco.getServiceCode());
					statAlleggeritaStorico.executeUpdate();
				}
			}
			
			statLocalitaStorico.close();
			statAlleggeritaStorico.close();
		}
	}
    /**
     * Shared zero-length array, so callers that need an empty flag array can reuse this one
     * instead of allocating a new one.
     */
    public static final boolean[] EMPTY_FLAGS = new boolean[0];

    /**
     * Treni
     */

    /**
     * Salva i percorsi contenuti in una hash-map <Treno, Percorsi>,
     * sostituendo quelli già presenti per ciascun treno.
     */
    public void saveRoutes(HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> percorsi, int versioneOrarioCorrenteSNAPSHOT) throws SQLException {
        // A free permit means no transaction is open, so the replacing deletes and inserts below
        // would run outside one.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        // Route saving does not support the history tables. With history enabled it throws before
        // anything is deleted, rather than writing routes that have no history rows.
        if (historyEnabled) {
            throw new RuntimeException("No train history!");
        }

        PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM \"tblPercorsoLocalitaAllungamento\" WHERE \"IDTreno\"=?");
        PreparedStatement deleteStatement0 = connection.prepareStatement("DELETE FROM \"tblPercorsoArcoAllungamento\" WHERE \"IDTreno\"=?");

        PreparedStatement deleteStatement2 = connection.prepareStatement("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=?");
        PreparedStatement deleteStatement00 = connection.prepareStatement("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=?");

        PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO \"tblPercorsoLocalita\"" +
                "(\"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        PreparedStatement insertStatement2 = connection.prepareStatement("INSERT INTO \"tblPercorsoArco\"" +
                "(\"IDTreno\", \"Passaggio\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        int count = 0;
        int batchSize = 100;

        // Every route in the map replaces its train's stored route. A train mapped to an empty
        // list only gets its old rows deleted, so it ends up with no route.
        for (Map.Entry<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> entry : percorsi.entrySet()) {

            TrenoRiferimento treno = entry.getKey();
            LinkedList<DatiPercorsoLocalita> percorso = entry.getValue();

            // All four deletes for a train are queued before any of its inserts. Each flush runs
            // the delete batches first, so a train's old rows are gone before its new rows arrive,
            // and the new rows are never removed by a delete.
            deleteStatement.setInt(1, treno.getIDTreno());
            deleteStatement.addBatch();

            deleteStatement0.setInt(1, treno.getIDTreno());
            deleteStatement0.addBatch();

            deleteStatement2.setInt(1, treno.getIDTreno());
            deleteStatement2.addBatch();

            deleteStatement00.setInt(1, treno.getIDTreno());
            deleteStatement00.addBatch();

            for (DatiPercorsoLocalita part : percorso) {

                // This normalises the caller's objects in place. A departure-only passage keeps no
                // arrival times and an arrival-only passage keeps no departure times, so the nulls
                // are stored and stay visible to the caller afterwards.
                if (part.tipoPassaggio.isPartenza()) {
                    part.oraArrivo = null;
                    part.arrivoPubblicato = null;
                }

                if (part.tipoPassaggio.isArrivo()) {
                    part.oraPartenza = null;
                    part.partenzaPubblicata = null;
                }

                // The owning train is written back into each passage, which the arc below then
                // copies.
                part.idTreno = treno;

                insertStatement.setInt(1, treno.getIDTreno());
                insertStatement.setInt(2, part.passaggio);
                insertStatement.setString(3, part.tipoPassaggio.toString());
                insertStatement.setInt(4, part.idLocalita);

                // Every nullable column is bound with setNull and an explicit SQL type, because
                // setInt cannot carry a null Integer.
                if (part.idBinarioPiazzamento == null)
                    insertStatement.setNull(5, Types.INTEGER);
                else
                    insertStatement.setInt(5, part.idBinarioPiazzamento);

                if (part.oraArrivo == null) insertStatement.setNull(6, Types.INTEGER);
                else insertStatement.setInt(6, part.oraArrivo);

                if (part.oraPartenza == null) insertStatement.setNull(7, Types.INTEGER);
                else insertStatement.setInt(7, part.oraPartenza);

                if (part.arrivoPubblicato == null) insertStatement.setNull(8, Types.INTEGER);
                else insertStatement.setInt(8, part.arrivoPubblicato);

                if (part.partenzaPubblicata == null) insertStatement.setNull(9, Types.INTEGER);
                else insertStatement.setInt(9, part.partenzaPubblicata);

                if (part.tempoDiSostaMinimo == null) insertStatement.setNull(10, Types.INTEGER);
                else insertStatement.setInt(10, part.tempoDiSostaMinimo);

                if (part.tempoDiSostaAddizionale == null) insertStatement.setNull(11, Types.INTEGER);
                else insertStatement.setInt(11, part.tempoDiSostaAddizionale);

                if (part.tempoDiSostaSupplementare == null) insertStatement.setNull(12, Types.INTEGER);
                else insertStatement.setInt(12, part.tempoDiSostaSupplementare);

                insertStatement.setBoolean(13, part.orarioInterpolato);

                insertStatement.addBatch();

                // An arc row is written only for passages that carry arc data. The arc takes the
                // passage's train and passage number, so both rows share the key (IDTreno,
                // Passaggio).
                if (part.datiPercorsoArco != null) {
                    part.datiPercorsoArco.idTreno = part.idTreno;
                    part.datiPercorsoArco.passaggio = part.passaggio;

                    insertStatement2.setInt(1, part.datiPercorsoArco.idTreno.getIDTreno());
                    insertStatement2.setInt(2, part.datiPercorsoArco.passaggio);
                    insertStatement2.setInt(3, part.datiPercorsoArco.idArco);

                    if (part.datiPercorsoArco.tempoPercorrenzaMinimo == null)
                        insertStatement2.setNull(4, Types.INTEGER);
                    else
                        insertStatement2.setInt(4, part.datiPercorsoArco.tempoPercorrenzaMinimo);

                    if (part.datiPercorsoArco.tempoPercorrenzaAddizionale == null)
                        insertStatement2.setNull(5, Types.INTEGER);
                    else
                        insertStatement2.setInt(5, part.datiPercorsoArco.tempoPercorrenzaAddizionale);

                    if (part.datiPercorsoArco.tempoPercorrenzaSupplementare == null)
                        insertStatement2.setNull(6, Types.INTEGER);
                    else
                        insertStatement2.setInt(6, part.datiPercorsoArco.tempoPercorrenzaSupplementare);

                    if (part.datiPercorsoArco.tempoPercorrenzaUlteriore == null)
                        insertStatement2.setNull(7, Types.INTEGER);
                    else
                        insertStatement2.setInt(7, part.datiPercorsoArco.tempoPercorrenzaUlteriore);

                    if (part.datiPercorsoArco.getVelocitaImpostazione() == null) insertStatement2.setNull(8, Types.INTEGER);
                    else insertStatement2.setInt(8, part.datiPercorsoArco.getVelocitaImpostazione());

                    if (part.datiPercorsoArco.getVelocitaMassima() == null) insertStatement2.setNull(9, Types.INTEGER);
                    else insertStatement2.setInt(9, part.datiPercorsoArco.getVelocitaMassima());

                    if (part.datiPercorsoArco.getServiceCode() == null) insertStatement2.setNull(10, Types.VARCHAR);
                    else insertStatement2.setString(10, part.datiPercorsoArco.getServiceCode());

                    insertStatement2.addBatch();

                }
                // count counts passages, not trains, so a flush happens every 100 passages. With
                // 250 passages there are flushes at 100 and 200, and the last 50 go through the
                // final executeBatch below. A flush can split one train's rows, but that train's
                // deletes were queued earlier and run first.
                if (++count == batchSize) {
                    // The Allungamento tables are emptied before the base tables, in the same
                    // order at every flush. Then the inserts run, so a train's deletes always come
                    // before its inserts.
                    deleteStatement.executeBatch();
                    deleteStatement0.executeBatch();
                    deleteStatement2.executeBatch();
                    deleteStatement00.executeBatch();

                    insertStatement.executeBatch();
                    insertStatement2.executeBatch();
                    count = 0;

                }
            }

        }

        // Runs whatever is left from the last partial batch. When the map is empty, these are
        // empty batches.
        deleteStatement.executeBatch();
        deleteStatement0.executeBatch();
        deleteStatement2.executeBatch();
        deleteStatement00.executeBatch();

        insertStatement.executeBatch();
        insertStatement2.executeBatch();

        deleteStatement.close();
        deleteStatement0.close();
        deleteStatement2.close();
        deleteStatement00.close();

        insertStatement.close();
        insertStatement2.close();
    }

    /**
     * Salva i cambi di composizione e i rotabili di un treno, sostituendo quelli già presenti.
     *
     * @param treno      Treno di cui salvare le composizioni
     */
    public void saveTrainCompositions(TrenoRiferimento treno, List<? extends IDatiCambioComposizioneTreno> dati, int versioneOrarioCorrenteSNAPSHOT) throws SQLException {

        // Refuses to run unless a transaction is open.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        //清空
        statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=" + treno.getIDTreno());
        // The old compositions and rolling stock are deleted before the null check. A null list
        // therefore clears the train's data instead of leaving it unchanged.
        statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=" + treno.getIDTreno());

        if (dati == null) return;
        //向数据库加载列车组成
        PreparedStatement s = connection.prepareStatement("INSERT INTO \"tblComposizioneTreno\"" +
                "(\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", " +
                "\"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        // Parameter 1 stays bound across executions, so only the per-row parameters are set inside
        // the loop.
        s.setInt(1, treno.getIDTreno());

        for (IDatiCambioComposizioneTreno trenoComposizione : dati) {
            // Entries without a composition write no composition row, but the rolling-stock loop
            // below still writes their rotabili.
            if (trenoComposizione.getComposizione() == null) continue;
            s.setInt(2, trenoComposizione.getDaPassaggio());
            s.setInt(3, trenoComposizione.getComposizione().getID());
            if (trenoComposizione.getRango() == null) s.setNull(4, Types.INTEGER);
            else s.setInt(4, trenoComposizione.getRango().getID());
            if (trenoComposizione.getPesoTrailer() == null) s.setNull(5, Types.DOUBLE);
            else s.setDouble(5, trenoComposizione.getPesoTrailer());
            if (trenoComposizione.getLunghezzaTrailer() == null) s.setNull(6, Types.DOUBLE);
            else s.setDouble(6, trenoComposizione.getLunghezzaTrailer());
            if (trenoComposizione.getPesoTotale() == null) s.setNull(7, Types.DOUBLE);
            else s.setDouble(7, trenoComposizione.getPesoTotale());
            if (trenoComposizione.getLunghezzaTotale() == null) s.setNull(8, Types.DOUBLE);
            else s.setDouble(8, trenoComposizione.getLunghezzaTotale());
            if (trenoComposizione.getVelocitaMassima() == null) s.setNull(9, Types.DOUBLE);
            else s.setDouble(9, trenoComposizione.getVelocitaMassima());
            s.executeUpdate();
        }
        s.close();
        //向数据库加载 Rotabili
        s = connection.prepareStatement("INSERT INTO \"tblRotabileTreno\"" +
                "(\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\") VALUES (?, ?, ?, ?);");
        s.setInt(1, treno.getIDTreno());
        // Rolling stock is keyed by the same DaPassaggio as its composition change, and its order
        // comes from getIndice.
        for (IDatiCambioComposizioneTreno trenoComposizione : dati) {
            s.setInt(2, trenoComposizione.getDaPassaggio());
            for (IDatiRotabiliTreno r : trenoComposizione.getRotabili()) {
                s.setInt(3, r.getIndice());
                s.setInt(4, r.getRotabile().getID());
                s.executeUpdate();
            }
        }
        s.close();

        // History versioning: a row is valid from IDVersioneOrarioDa to IDVersioneOrarioA. The
        // value 2147483646 marks a row that is still open. Open rows that started before the
        // snapshot are closed at snapshot - 1, and the new rows are opened at the snapshot. For
        // example, with snapshot 12, an open row from version 5 becomes 5..11 and the new rows
        // start at 12..2147483646.
        if (historyEnabled) {

            // Only rows with IDVersioneOrarioDa below the snapshot are closed. Rows already opened
            // at this snapshot stay open and are not given an end before their start.
            statement.executeUpdate("UPDATE \"tblComposizioneTreno_Storico\" SET \"IDVersioneOrarioA\"=" +
                    String.valueOf(versioneOrarioCorrenteSNAPSHOT - 1) + " WHERE (\"IDTreno\"=" + treno.getIDTreno() +
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET \"IDVersioneOrarioA\"=" +
                    String.valueOf(versioneOrarioCorrenteSNAPSHOT - 1) + " WHERE (\"IDTreno\"=" + treno.getIDTreno() +
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");

            //向数据库加载列车组成
            s = connection.prepareStatement("INSERT INTO \"tblComposizioneTreno_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"DaPassaggio\", \"IDComposizione\") VALUES (?, ?, ?, ?, ?);");
            // The version bounds and the train id are the same for every history row, so they are
            // bound once.
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, MAX_ID);
            s.setInt(3, treno.getIDTreno());
            for (IDatiCambioComposizioneTreno trenoComposizione : dati) {
                s.setInt(4, trenoComposizione.getDaPassaggio());
                s.setInt(5, trenoComposizione.getComposizione().getID());
                s.executeUpdate();
            }
            s.close();
            //向数据库加载 Rotabili
            s = connection.prepareStatement("INSERT INTO \"tblRotabileTreno_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\") VALUES (?, ?, ?, ?, ?, ?);");
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, MAX_ID);
            s.setInt(3, treno.getIDTreno());
            for (IDatiCambioComposizioneTreno trenoComposizione : dati) {
                s.setInt(4, trenoComposizione.getDaPassaggio());
                for (IDatiRotabiliTreno r : trenoComposizione.getRotabili()) {
                    s.setInt(5, r.getIndice());
                    s.setInt(6, r.getRotabile().getID());
                    s.executeUpdate();
                }
            }
            s.close();

        }

    }

    /**
     * Saves family composition data to the DB.
     * <p>
     * Only composition data is saved; Rotabili are not saved.
     *
     * @param IDFamigliaTreni  Family to save.
     * @param dati      The data to be saved to the DB
     * @param versioneOrarioCorrenteSNAPSHOT Snapshot of the timetable version for the transaction
     * @throws SQLException
     */
    public void saveFamilyCompositions(int IDFamigliaTreni, List<IDatiCambioComposizioneFamiglia> dati, int versioneOrarioCorrenteSNAPSHOT) throws SQLException {

        // Refuses to run unless a transaction is open.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        //delete first...
        statement.executeUpdate("DELETE FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"=" + IDFamigliaTreni);

        // As with trains, a null list leaves the family with no compositions.
        if (dati == null) return;

        PreparedStatement s = connection.prepareStatement("INSERT INTO \"tblComposizioneFamiglia\"" +
                "(\"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", " +
                "\"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        s.setInt(1, IDFamigliaTreni);

        for (IDatiCambioComposizioneFamiglia famigliaComposizione : dati) {
            s.setInt(2, famigliaComposizione.getDaPassaggio());
            s.setInt(3, famigliaComposizione.getComposizione().getID());
            if (famigliaComposizione.getRango() == null) s.setNull(4, Types.INTEGER);
            else s.setInt(4, famigliaComposizione.getRango().getID());
            if (famigliaComposizione.getPesoTrailer() == null) s.setNull(5, Types.DOUBLE);
            else s.setDouble(5, famigliaComposizione.getPesoTrailer());
            if (famigliaComposizione.getLunghezzaTrailer() == null) s.setNull(6, Types.DOUBLE);
            else s.setDouble(6, famigliaComposizione.getLunghezzaTrailer());
            if (famigliaComposizione.getPesoTotale() == null) s.setNull(7, Types.DOUBLE);
            else s.setDouble(7, famigliaComposizione.getPesoTotale());
            if (famigliaComposizione.getLunghezzaTotale() == null) s.setNull(8, Types.DOUBLE);
            else s.setDouble(8, famigliaComposizione.getLunghezzaTotale());
            if (famigliaComposizione.getVelocitaMassima() == null) s.setNull(9, Types.DOUBLE);
            else s.setDouble(9, famigliaComposizione.getVelocitaMassima());
            s.executeUpdate();
        }
        s.close();

        // Family history closes open rows at snapshot - 1 and copies every field of the new rows,
        // starting at the snapshot.
        if (historyEnabled) {
            statement.executeUpdate("UPDATE \"tblComposizioneFamiglia_Storico\" SET \"IDVersioneOrarioA\"=" +
                    String.valueOf(versioneOrarioCorrenteSNAPSHOT - 1) + " WHERE (\"IDFamiglia\"=" + IDFamigliaTreni +
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            //Salva lo storico
            s = connection.prepareStatement("INSERT INTO \"tblComposizioneFamiglia_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", " +
                    "\"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, MAX_ID);
            s.setInt(3, IDFamigliaTreni);
            for (IDatiCambioComposizioneFamiglia famigliaComposizione : dati) {
                s.setInt(4, famigliaComposizione.getDaPassaggio());
                s.setInt(5, famigliaComposizione.getComposizione().getID());
                if (famigliaComposizione.getRango() == null) s.setNull(6, Types.INTEGER);
                else s.setInt(6, famigliaComposizione.getRango().getID());
                if (famigliaComposizione.getPesoTrailer() == null) s.setNull(7, Types.DOUBLE);
                else s.setDouble(7, famigliaComposizione.getPesoTrailer());
                if (famigliaComposizione.getLunghezzaTrailer() == null) s.setNull(8, Types.DOUBLE);
                else s.setDouble(8, famigliaComposizione.getLunghezzaTrailer());
                if (famigliaComposizione.getPesoTotale() == null) s.setNull(9, Types.DOUBLE);
                else s.setDouble(9, famigliaComposizione.getPesoTotale());
                if (famigliaComposizione.getLunghezzaTotale() == null) s.setNull(10, Types.DOUBLE);
                else s.setDouble(10, famigliaComposizione.getLunghezzaTotale());
                if (famigliaComposizione.getVelocitaMassima() == null) s.setNull(11, Types.DOUBLE);
                else s.setDouble(11, famigliaComposizione.getVelocitaMassima());
                s.executeUpdate();
            }
            s.close();
        }

    }


    /**
     * 国家假期
     */

    /**
     * Ottieni le festività nazionali
     *
     * @return Tutte le festività nazionali dello scenario corrente, indicizzate per data.
     */
    public HashMap<Integer, DatiFestivitaNazionali> loadNationalHolidays() throws SQLException {

        // Even this read requires an open transaction.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        HashMap<Integer, DatiFestivitaNazionali> map = new HashMap<>();

        // Only holidays of this store's scenario are read.
        ResultSet set = statement.executeQuery("SELECT \"Nome\",\"Data\" FROM \"tblFestivitaNazionali\" WHERE \"IDScenario\"=" + scenarioId + ";");

        while (set.next()) {
            DatiFestivitaNazionali d = new DatiFestivitaNazionali();
            d.descrizione = set.getString(1);
            d.data = set.getInt(2);
            // The map is keyed by date, so if two rows share a date, the one read last replaces
            // the other.
            map.put(d.data, d);
        }
        set.close();

        return map;
    }

    /**
     * Salva una festività nazionale.
     * Se è già presente una festività nazionale con la stessa data viene
     * sovrascritta.
     *
     * @param festivita  Festività nazionale da salvare
     * @return sempre false
     */
    public boolean saveNationalHoliday(DatiFestivitaNazionali festivita, int versioneOrarioCorrenteSNAPSHOT) throws SQLException {

        // Refuses to run unless a transaction is open.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        // Deleting first makes the save an overwrite: at most one holiday per date and scenario
        // after this call. With history enabled, the delete also closes the previous history row
        // at snapshot - 1 before the new one opens at the snapshot.
        deleteNationalHoliday(festivita.data, versioneOrarioCorrenteSNAPSHOT);

        //aggiungi
        PreparedStatement s = connection.prepareStatement("INSERT INTO \"tblFestivitaNazionali\"" +
                "(\"Nome\", \"Data\", \"IDScenario\") VALUES (?, ?, ?);");
        s.setString(1, festivita.descrizione);
        s.setInt(2, festivita.data);
        s.setInt(3, scenarioId);
        s.executeUpdate();
        s.close();
        if (historyEnabled) {
            //salva nello storico
            s = connection.prepareStatement("INSERT INTO \"tblFestivitaNazionali_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"Nome\", \"Data\", \"IDScenario\") VALUES (?, ?, ?, ?, ?);");
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, MAX_ID);
            s.setString(3, festivita.descrizione);
            s.setInt(4, festivita.data);
            s.setInt(5, scenarioId);
            s.executeUpdate();
            s.close();
        }
        // The result carries no information. It is false on every path that returns.
        return false;
    }

    /**
     * Cancella una festività nazionale. Non succede nulla se la festività
     * nazionale non viene trovata.
     *
     * @param data  data della festività nazioanle da cancellare
     */
    public void deleteNationalHoliday(int data, int versioneOrarioCorrenteSNAPSHOT) throws SQLException {

        // Refuses to run unless a transaction is open.
        if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");

        // History rows are never deleted, only closed at snapshot - 1, so earlier versions can
        // still see the holiday. This runs before the delete, and it is harmless if no holiday
        // exists for the date.
        if (historyEnabled) {
            statement.executeUpdate("UPDATE \"tblFestivitaNazionali_Storico\" SET \"IDVersioneOrarioA\"=" +
                    String.valueOf(versioneOrarioCorrenteSNAPSHOT - 1) + " WHERE (\"Data\"=" + data + " AND \"IDScenario\"=" + scenarioId +
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
        }

        // Deleting a date that is not present changes nothing, which is what lets
        // saveNationalHoliday call this unconditionally.
        statement.executeUpdate("DELETE FROM \"tblFestivitaNazionali\" WHERE (\"Data\"=" + data + " AND \"IDScenario\"=" + scenarioId + ");");

    }

    /**
     * Builds every service of the current scenario keyed by "IDServizio", then attaches its
     * periodicity codes and special periodicities; a service with no code or special rows comes
     * back with empty lists.
     */
    public Map<Integer, DatiPeriodicitaServizio> loadServices(TimetableEditor i_document) throws SQLException {
        // The store must be inside a transaction: a free permit on transactionLock means none has
        // been started, and the call fails before touching the database.
        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        DatiPeriodicitaServizio l_servizio;
        PreparedStatement l_queryServizi;
        ResultSet l_results;
        Map<Integer, DatiPeriodicitaServizio> l_return = new HashMap<Integer, DatiPeriodicitaServizio>();

        l_queryServizi = connection.prepareStatement("SELECT * FROM \"tblPeriodicitaServizio\" WHERE \"IDScenario\"=?;");
        l_queryServizi.setInt(1, scenarioId);
        l_results = l_queryServizi.executeQuery();

        while (l_results.next()) {
            l_servizio = new DatiPeriodicitaServizio(false, i_document);
            l_servizio.idServizio = l_results.getInt("IDServizio");
            l_servizio.descrizione = l_results.getString("Descrizione");
            l_servizio.nomeBreve = l_results.getString("NomeBreve");
            l_servizio.daGiorno = l_results.getInt("DaGiorno");
            // getInt returns 0 for SQL NULL, so wasNull is needed to keep an open day bound
            // distinct from day 0.
            if (l_results.wasNull()) {
                l_servizio.daGiorno = null;
            }
            l_servizio.aGiorno = l_results.getInt("AGiorno");
            if (l_results.wasNull()) {
                l_servizio.aGiorno = null;
            }
            l_return.put(l_servizio.idServizio, l_servizio);
        }
        l_results.close();
        l_queryServizi.close();

        PreparedStatement l_codici = connection.prepareStatement("SELECT \"IDServizio\", \"Codice\", \"Progressivo\", \"OffsetPeriodicita\" FROM \"tblPeriodicitaCodici\" ORDER BY \"Progressivo\";");
        l_results = l_codici.executeQuery();

        DatiPeriodicitaCodice l_codice;
        while (l_results.next()) {
            // Codes are read for every scenario and matched by service id; rows whose service was
            // not loaded for this scenario are skipped, so the map lookup returning null is the
            // expected filter, not an error.
            l_servizio = l_return.get(l_results.getInt(1));
            if (l_servizio != null) {
                l_codice = new DatiPeriodicitaCodice(l_servizio);
                // The "Codice" column is a boolean array; each element is unboxed into the
                // primitive array, so a NULL element inside the array would throw here.
                Boolean l_array[] = (Boolean[]) l_results.getArray(2).getArray();
                l_codice.codice = new boolean[l_array.length];

                for (int ii = 0; ii < l_array.length; ++ii) {
                    l_codice.codice[ii] = l_array[ii];
                }
                l_codice.progressivo = l_results.getInt(3);
                l_codice.offsetPeriodicita = l_results.getInt(4);
                if (l_results.wasNull()) {
                    l_codice.offsetPeriodicita = null;
                }
                l_servizio.periodicitaCodici.add(l_codice);
            }
        }
        l_results.close();
        l_codici.close();

        // keep a single base code (one without offset) at the head of each service's list
        for (DatiPeriodicitaServizio l_serv : l_return.values()) {
            DatiPeriodicitaCodice l_codBase = null;

            for (DatiPeriodicitaCodice l_xx : l_serv.periodicitaCodici) {
                if (l_xx.offsetPeriodicita == null) {
                    if (l_codBase == null) {
                        l_codBase = l_xx;
                    } else {
                        // When a second offset-less code appears, it replaces the current base
                        // only if the current one is all false; a code read from the database
                        // keeps its stored length, so the comparison with a fresh seven-element
                        // array matches only seven-day codes with no day set.
                        if (Arrays.equals(l_codBase.codice, new boolean[7])) {
                            l_codBase = l_xx;
                        }
                    }
                }
            }

            if (l_codBase != null) {
                Iterator<DatiPeriodicitaCodice> l_iter = l_serv.periodicitaCodici.iterator();

                while (l_iter.hasNext()) {
                    DatiPeriodicitaCodice l_cur = l_iter.next();
                    // Every offset-less code is dropped, including the chosen one, which is then
                    // put back at the front; codes with an offset keep their "Progressivo" order
                    // behind it.
                    if (l_cur.offsetPeriodicita == null) {
                        l_iter.remove();
                    }
                }

                // After this step each service with at least one offset-less code has exactly one,
                // at index 0. A service with none keeps its list unchanged.
                l_serv.periodicitaCodici.addFirst(l_codBase);
            }

        }

        // Special periodicities have no ORDER BY, so their order in each service's list follows
        // whatever the database returns; "Sequenza" is stored on each item but the list is not
        // sorted by it.
        PreparedStatement l_speciale = connection.prepareStatement("SELECT * FROM \"tblPeriodicitaSpeciale\";");
        l_results = l_speciale.executeQuery();
        DatiPeriodicitaSpeciale l_sp;

        while (l_results.next()) {
            l_servizio = l_return.get(l_results.getInt("IDServizio"));
            if (l_servizio != null) {
                l_sp = new DatiPeriodicitaSpeciale(l_servizio);
                l_sp.sequenza = l_results.getInt("Sequenza");
                l_sp.includi = l_results.getBoolean("Includi");
                // These two columns are read without a wasNull check, so a SQL NULL day becomes 0
                // here, unlike the service's own nullable day range.
                l_sp.daGiorno = l_results.getInt("DaGiorno");
                l_sp.aGiorno = l_results.getInt("AGiorno");
                l_servizio.periodicitaSpeciali.add(l_sp);
            }
        }
        l_results.close();
        l_speciale.close();

        return l_return;
    }

    /**
     * Draws the next value from the service id sequence; the value is consumed even if the caller
     * rolls back, so ids can have gaps.
     */
    public int nextServiceId() throws SQLException {
        ResultSet l_rs;
        l_rs = statement.executeQuery("SELECT nextval('public.\"tblPeriodicitaServizio_IDServizio_seq\"')");
        l_rs.next();
        int l_return = l_rs.getInt(1);
        l_rs.close();
        return l_return;
    }

    /**
     * Inserts a new service with its codes and special periodicities, and when history is on, the
     * same rows into the _Storico tables opened from version i_idNuovaVersione.
     */
    public void saveService(DatiPeriodicitaServizio i_svc, int i_idNuovaVersione)
            throws SQLException {

        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        PreparedStatement l_queryPeriod;
        PreparedStatement l_queryCodici;
        int l_progressivo;

        l_queryPeriod = connection.prepareStatement(
                "INSERT INTO \"tblPeriodicitaServizio\"(\"IDServizio\", \"Descrizione\", \"IDScenario\", \"NomeBreve\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?, ?);");
        l_queryPeriod.setInt(1, i_svc.idServizio);
        l_queryPeriod.setString(2, i_svc.descrizione);
        l_queryPeriod.setInt(3, scenarioId);
        l_queryPeriod.setString(4, i_svc.nomeBreve);
        if (i_svc.daGiorno == null) {
            l_queryPeriod.setNull(5, java.sql.Types.INTEGER);
        } else {
            l_queryPeriod.setInt(5, i_svc.daGiorno);
        }
        if (i_svc.aGiorno == null) {
            l_queryPeriod.setNull(6, java.sql.Types.INTEGER);
        } else {
            l_queryPeriod.setInt(6, i_svc.aGiorno);
        }

        l_queryPeriod.executeUpdate();
        l_queryPeriod.close();

        l_queryCodici = connection.prepareStatement(
                "INSERT INTO \"tblPeriodicitaCodici\"(\"IDServizio\", \"Codice\", \"Progressivo\", \"OffsetPeriodicita\") VALUES (?, ?, ?, ?);");
        l_progressivo = 0;

        for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
            // Codes are renumbered 0, 1, 2... in list order, overwriting whatever "Progressivo"
            // they held, so the list order is what the next load returns.
            l_codice.progressivo = l_progressivo;
            ++l_progressivo;
            l_queryCodici.setInt(1, i_svc.idServizio);
            l_queryCodici.setArray(2, connection.createArrayOf("bool", ArrayUtils.toObject(l_codice.codice)));
            l_queryCodici.setInt(3, l_codice.progressivo);
            if (l_codice.offsetPeriodicita == null) {
                l_queryCodici.setNull(4, java.sql.Types.INTEGER);
            } else {
                l_queryCodici.setInt(4, l_codice.offsetPeriodicita);
            }
            l_queryCodici.executeUpdate();
        }
        l_queryCodici.close();

        if (!i_svc.periodicitaSpeciali.isEmpty()) {
            PreparedStatement l_speciale = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaSpeciale\"(\"IDServizio\", \"Sequenza\", \"Includi\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?);");

            // Specials are renumbered from 1, so three specials get "Sequenza" 1, 2 and 3 both in
            // memory and in the table.
            int ll_sequenza = 1;
            for (DatiPeriodicitaSpeciale l_spec : i_svc.periodicitaSpeciali) {
                l_spec.sequenza = ll_sequenza;
                ++ll_sequenza;
                l_speciale.setInt(1, i_svc.idServizio);
                l_speciale.setInt(2, l_spec.sequenza);
                l_speciale.setBoolean(3, l_spec.includi);
                l_speciale.setInt(4, l_spec.daGiorno);
                l_speciale.setInt(5, l_spec.aGiorno);
                l_speciale.executeUpdate();
            }
            l_speciale.close();
        }
        if (historyEnabled) {
            PreparedStatement l_queryPeriodStorico;
            PreparedStatement l_queryCodiciStorico;

            l_queryPeriodStorico = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaServizio_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Descrizione\", \"IDScenario\", \"NomeBreve\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");

            l_queryPeriodStorico.setInt(1, i_idNuovaVersione);
            // 2147483646 marks a history row as still open; the close-out updates in updateService
            // and deleteService look for exactly this value, so both sides must use the same
            // number.
            l_queryPeriodStorico.setLong(2, MAX_ID);
            l_queryPeriodStorico.setInt(3, i_svc.idServizio);
            l_queryPeriodStorico.setString(4, i_svc.descrizione);
            l_queryPeriodStorico.setInt(5, scenarioId);
            l_queryPeriodStorico.setString(6, i_svc.nomeBreve);
            if (i_svc.daGiorno == null) {
                l_queryPeriodStorico.setNull(7, java.sql.Types.INTEGER);
            } else {
                l_queryPeriodStorico.setInt(7, i_svc.daGiorno);
            }
            if (i_svc.aGiorno == null) {
                l_queryPeriodStorico.setNull(8, java.sql.Types.INTEGER);
            } else {
                l_queryPeriodStorico.setInt(8, i_svc.aGiorno);
            }

            l_queryPeriodStorico.executeUpdate();
            l_queryPeriodStorico.close();

            l_queryCodiciStorico = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaCodici_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Codice\", \"Progressivo\", \"OffsetPeriodicita\") VALUES (?, ?, ?, ?, ?, ?);");
            l_queryCodiciStorico.setInt(1, i_idNuovaVersione);
            l_queryCodiciStorico.setLong(2, MAX_ID);

            for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
                l_queryCodiciStorico.setInt(3, i_svc.idServizio);
                l_queryCodiciStorico.setArray(4, connection.createArrayOf("bool", ArrayUtils.toObject(l_codice.codice)));
                // Reuses the "Progressivo" values assigned in the main insert loop above, so this
                // loop must run after it.
                l_queryCodiciStorico.setInt(5, l_codice.progressivo);

                if (l_codice.offsetPeriodicita == null) {
                    l_queryCodiciStorico.setNull(6, java.sql.Types.INTEGER);
                } else {
                    l_queryCodiciStorico.setInt(6, l_codice.offsetPeriodicita);
                }

                l_queryCodiciStorico.executeUpdate();
            }

            l_queryCodiciStorico.close();

            if (!i_svc.periodicitaSpeciali.isEmpty()) {
                PreparedStatement l_speciale = connection.prepareStatement(
                        "INSERT INTO \"tblPeriodicitaSpeciale_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Sequenza\", \"Includi\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?, ?, ?);");
                l_speciale.setInt(1, i_idNuovaVersione);
                l_speciale.setLong(2, MAX_ID);

                for (DatiPeriodicitaSpeciale l_spec : i_svc.periodicitaSpeciali) {
                    l_speciale.setInt(3, i_svc.idServizio);
                    // Relies on "Sequenza" having been set by the earlier special insert loop.
                    l_speciale.setInt(4, l_spec.sequenza);
                    l_speciale.setBoolean(5, l_spec.includi);
                    l_speciale.setInt(6, l_spec.daGiorno);
                    l_speciale.setInt(7, l_spec.aGiorno);
                    l_speciale.executeUpdate();
                }
            }
        }

        // Marks the service as stored only after every insert succeeded; an SQLException leaves it
        // flagged as new.
        i_svc.setNonNuovo();
    }

    /**
     * Replaces a stored service's data by deleting and reinserting its codes and specials; the
     * service row itself is updated in place, so "IDScenario" never changes.
     */
    public void updateService(DatiPeriodicitaServizio i_svc, int i_idNuovaVersione)
            throws SQLException {

        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        statement.executeUpdate("DELETE FROM \"tblPeriodicitaCodici\" WHERE \"IDServizio\"=" + i_svc.idServizio);
        statement.executeUpdate("DELETE FROM \"tblPeriodicitaSpeciale\" WHERE \"IDServizio\"=" + i_svc.idServizio);

        // Open history rows from earlier versions are closed at i_idNuovaVersione - 1 before new
        // ones are opened; e.g. with version 8 an open row from version 5 becomes 5..7 and the new
        // row starts at 8. The "IDVersioneOrarioDa" < version test leaves rows already opened in
        // this same version untouched.
        if (historyEnabled) {
            // The ids are ints concatenated into the SQL text, not user strings.
            statement.executeUpdate("UPDATE \"tblPeriodicitaCodici_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_svc.idServizio
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaSpeciale_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_svc.idServizio
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaServizio_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_svc.idServizio
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
        }

        PreparedStatement l_queryPeriod = connection.prepareStatement(
                "UPDATE \"tblPeriodicitaServizio\" SET \"Descrizione\"=?, \"NomeBreve\"=?, \"DaGiorno\"=?, \"AGiorno\"=? WHERE \"IDServizio\"=?;");
        l_queryPeriod.setString(1, i_svc.descrizione);
        l_queryPeriod.setString(2, i_svc.nomeBreve);
        if (i_svc.daGiorno == null) {
            l_queryPeriod.setNull(3, java.sql.Types.INTEGER);
        } else {
            l_queryPeriod.setInt(3, i_svc.daGiorno);
        }
        if (i_svc.aGiorno == null) {
            l_queryPeriod.setNull(4, java.sql.Types.INTEGER);
        } else {
            l_queryPeriod.setInt(4, i_svc.aGiorno);
        }
        l_queryPeriod.setInt(5, i_svc.idServizio);
        l_queryPeriod.executeUpdate();
        l_queryPeriod.close();

        PreparedStatement l_queryCodici = connection.prepareStatement(
                "INSERT INTO \"tblPeriodicitaCodici\"(\"IDServizio\", \"Codice\", \"Progressivo\", \"OffsetPeriodicita\") VALUES (?, ?, ?, ?);");
        int l_progressivo = 0;
        for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
            l_codice.progressivo = l_progressivo;
            ++l_progressivo;
            l_queryCodici.setInt(1, i_svc.idServizio);
            l_queryCodici.setArray(2, connection.createArrayOf("bool", ArrayUtils.toObject(l_codice.codice)));
            l_queryCodici.setInt(3, l_codice.progressivo);
            if (l_codice.offsetPeriodicita == null) {
                l_queryCodici.setNull(4, java.sql.Types.INTEGER);
            } else {
                l_queryCodici.setInt(4, l_codice.offsetPeriodicita);
            }
            l_queryCodici.executeUpdate();
        }
        l_queryCodici.close();

        if (!i_svc.periodicitaSpeciali.isEmpty()) {
            PreparedStatement l_speciale = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaSpeciale\"(\"IDServizio\", \"Sequenza\", \"Includi\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?);");

            int ll_sequenza = 1;
            for (DatiPeriodicitaSpeciale l_spec : i_svc.periodicitaSpeciali) {
                l_spec.sequenza = ll_sequenza;
                ++ll_sequenza;
                l_speciale.setInt(1, i_svc.idServizio);
                l_speciale.setInt(2, l_spec.sequenza);
                l_speciale.setBoolean(3, l_spec.includi);
                l_speciale.setInt(4, l_spec.daGiorno);
                l_speciale.setInt(5, l_spec.aGiorno);
                l_speciale.executeUpdate();
            }
            l_speciale.close();
        }

        if (historyEnabled) {
            PreparedStatement l_queryPeriodStorico;
            PreparedStatement l_queryCodiciStorico;

            l_queryPeriodStorico = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaServizio_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Descrizione\", \"IDScenario\", \"NomeBreve\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");

            l_queryPeriodStorico.setInt(1, i_idNuovaVersione);
            l_queryPeriodStorico.setLong(2, MAX_ID);
            l_queryPeriodStorico.setInt(3, i_svc.idServizio);
            l_queryPeriodStorico.setString(4, i_svc.descrizione);
            l_queryPeriodStorico.setInt(5, scenarioId);
            l_queryPeriodStorico.setString(6, i_svc.nomeBreve);
            if (i_svc.daGiorno == null) {
                l_queryPeriodStorico.setNull(7, java.sql.Types.INTEGER);
            } else {
                l_queryPeriodStorico.setInt(7, i_svc.daGiorno);
            }
            if (i_svc.aGiorno == null) {
                l_queryPeriodStorico.setNull(8, java.sql.Types.INTEGER);
            } else {
                l_queryPeriodStorico.setInt(8, i_svc.aGiorno);
            }

            l_queryPeriodStorico.executeUpdate();
            l_queryPeriodStorico.close();

            l_queryCodiciStorico = connection.prepareStatement(
                    "INSERT INTO \"tblPeriodicitaCodici_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Codice\", \"Progressivo\", \"OffsetPeriodicita\") VALUES (?, ?, ?, ?, ?, ?);");
            l_queryCodiciStorico.setInt(1, i_idNuovaVersione);
            l_queryCodiciStorico.setLong(2, MAX_ID);

            for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
                l_queryCodiciStorico.setInt(3, i_svc.idServizio);
                l_queryCodiciStorico.setArray(4, connection.createArrayOf("bool", ArrayUtils.toObject(l_codice.codice)));
                l_queryCodiciStorico.setInt(5, l_codice.progressivo);

                if (l_codice.offsetPeriodicita == null) {
                    l_queryCodiciStorico.setNull(6, java.sql.Types.INTEGER);
                } else {
                    l_queryCodiciStorico.setInt(6, l_codice.offsetPeriodicita);
                }

                l_queryCodiciStorico.executeUpdate();
            }
            l_queryCodiciStorico.close();
            if (!i_svc.periodicitaSpeciali.isEmpty()) {
                PreparedStatement l_speciale = connection.prepareStatement(
                        "INSERT INTO \"tblPeriodicitaSpeciale_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDServizio\", \"Sequenza\", \"Includi\", \"DaGiorno\", \"AGiorno\") VALUES (?, ?, ?, ?, ?, ?, ?);");
                l_speciale.setInt(1, i_idNuovaVersione);
                l_speciale.setLong(2, MAX_ID);
                for (DatiPeriodicitaSpeciale l_spec : i_svc.periodicitaSpeciali) {
                    l_speciale.setInt(3, i_svc.idServizio);
                    l_speciale.setInt(4, l_spec.sequenza);
                    l_speciale.setBoolean(5, l_spec.includi);
                    l_speciale.setInt(6, l_spec.daGiorno);
                    l_speciale.setInt(7, l_spec.aGiorno);
                    l_speciale.executeUpdate();
                }
                l_speciale.close();
            }
        }
    }

    /**
     * Removes child rows before the service row so no code or special is left pointing to a
     * missing service, then closes its open history rows at i_idNuovaVersione - 1 without writing
     * new ones.
     */
    public void deleteService(int i_idService, int i_idNuovaVersione)
            throws SQLException {

        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        statement.executeUpdate("DELETE FROM \"tblPeriodicitaCodici\" WHERE \"IDServizio\"=" + i_idService);
        statement.executeUpdate("DELETE FROM \"tblPeriodicitaSpeciale\" WHERE \"IDServizio\"=" + i_idService);
        statement.executeUpdate("DELETE FROM \"tblPeriodicitaServizio\" WHERE \"IDServizio\"=" + i_idService);

        if (historyEnabled) {
            statement.executeUpdate("UPDATE \"tblPeriodicitaCodici_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_idService
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaSpeciale_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_idService
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaServizio_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_idService
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
        }
    }

    /**
     * Returns, per train reference, the periodicity rows of the current scenario ordered by
     * "DaPassaggio"; every single-train key in i_trains gets a list, empty if it has no rows.
     */
    public Map<TrenoRiferimento, LinkedList<DatiPeriodicitaTreno>> loadTrainPeriodicities(
            HashMap<TrenoRiferimento, ? extends DatiTreno> i_trains) throws SQLException {

        if (transactionLock.availablePermits() > 0) {
            throw new RuntimeException("Devo prima iniziare una transazione!");
        }

        DatiPeriodicitaTreno l_tmp;
        HashMap<TrenoRiferimento, LinkedList<DatiPeriodicitaTreno>> l_return = new HashMap<TrenoRiferimento, LinkedList<DatiPeriodicitaTreno>>();
        Map<Integer, TrenoRiferimento> l_lista = new HashMap<Integer, TrenoRiferimento>();

        for (TrenoRiferimento l_t : i_trains.keySet()) {
            if (l_t.isTrenoSingolo()) {
                l_lista.put(l_t.getIDTreno(), l_t);
                l_return.put(l_t, new LinkedList<DatiPeriodicitaTreno>());
            }
        }

        ResultSet l_rs;
        // The scenario filter comes through the join with "tblTreno", since the periodicity table
        // is matched only by train id.
        l_rs = statement.executeQuery("SELECT \"tblPeriodicitaTreno\".\"IDTreno\", \"DaPassaggio\", \"Bitmask\", "
                + "\"IDServizio\" FROM \"tblPeriodicitaTreno\" JOIN \"tblTreno\" ON (\"tblPeriodicitaTreno\".\"IDTreno\""
                + "=\"tblTreno\".\"IDTreno\") WHERE \"IDScenario\"=" + this.scenarioId + " ORDER BY \"DaPassaggio\"");

        while (l_rs.next()) {
            int ll_idTreno = l_rs.getInt(1);
            int ll_daPassaggio = l_rs.getInt(2);
            boolean[] ll_d = null;
            Array ll_a = l_rs.getArray(3);
            if (ll_a == null) {
                ll_d = null;
            } else {
                ll_d = ArrayUtils.toPrimitive((Boolean[]) ll_a.getArray());
            }

            // After getArray, wasNull reports whether the Bitmask column was NULL; the null check
            // on the returned Array already covers that case.
            if (l_rs.wasNull()) {
                ll_d = null;
            }

            // A row either names a service or carries its own bitmask; a non-null "IDServizio"
            // picks the service constructor and the bitmask is not passed.
            Integer ll_idServizio = l_rs.getInt(4);
            if (l_rs.wasNull()) {
                ll_idServizio = null;
            }
            l_tmp = null;

            if (ll_idServizio == null) {
                // A train id not among the single trains passed in yields a null reference here.
                l_tmp = new DatiPeriodicitaTreno(l_lista.get(ll_idTreno), ll_daPassaggio, ll_d);
            } else {
                l_tmp = new DatiPeriodicitaTreno(l_lista.get(ll_idTreno), ll_daPassaggio, ll_idServizio);
            }

            // Rows for such unknown trains are collected under a freshly created list, which may
            // end up keyed by null.
            LinkedList<DatiPeriodicitaTreno> l_list = l_return.get(l_tmp.idTreno);
            if (l_list == null) {
                l_list = new LinkedList<DatiPeriodicitaTreno>();
                l_return.put(l_tmp.idTreno, l_list);
            }
            l_list.addLast(l_tmp);
        }

        l_rs.close();
        return l_return;
    }
	
	/**
	 * Reads the periodicity rows of one train in ascending DaPassaggio order. A row carries either
	 * a Bitmask array or an IDServizio, and the IDServizio form wins when both are present.
	 */
	protected LinkedList<DatiPeriodicitaTreno> loadPeriodicitaTreno(TrenoRiferimento idTreno) throws SQLException {
		// A free permit means no transaction has been started, so every database method refuses to
		// run until the caller holds the single permit.
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		LinkedList<DatiPeriodicitaTreno> risultato = new LinkedList<>();
		ResultSet rs = statement.executeQuery("SELECT \"DaPassaggio\", \"Bitmask\", \"IDServizio\" FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=" + idTreno.getIDTreno() + " ORDER BY \"DaPassaggio\"");
		while (rs.next()) {
			int daPassaggio = rs.getInt(1);
			boolean[] occorrenze=null;
			Array intOcc = rs.getArray(2);
			if (intOcc == null) {
				occorrenze = null;
			} else {
				Boolean[] ints = (Boolean[])intOcc.getArray();
				occorrenze = ArrayUtils.toPrimitive(ints);
			}
			if (rs.wasNull())
				occorrenze = null;
			
			// getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing service
			// id from id 0.
			Integer idServizio = rs.getInt(3);
			if (rs.wasNull())
				idServizio = null;
			
			DatiPeriodicitaTreno nuovoDati;
			if(idServizio == null)
				nuovoDati = new DatiPeriodicitaTreno(idTreno,  daPassaggio, occorrenze);
			else
				nuovoDati = new DatiPeriodicitaTreno(idTreno,  daPassaggio, idServizio);
			risultato.addLast(nuovoDati);
		}
		rs.close();
		return risultato;
		
	}
	/**
	 * Replaces the whole periodicity set of a train: old rows are deleted first, so an empty list
	 * leaves the train with no rows.
	 */
	public void savePeriodicitaTreno(TrenoRiferimento idTreno, LinkedList<DatiPeriodicitaTreno> periodicita, int concorrenzaPrecedente) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		
		PreparedStatement ps = connection.prepareStatement("INSERT INTO \"tblPeriodicitaTreno\"(\"IDTreno\", \"DaPassaggio\", \"Bitmask\", \"IDServizio\") VALUES (?, ?, ?, ?);");
		// IDTreno is the same for every row, so it is bound once outside the loop.
		ps.setInt(1, idTreno.getIDTreno());
		for (DatiPeriodicitaTreno d:periodicita) {
			// Each entry is re-pointed at this train, so the caller's list ends up owned by
			// idTreno.
			d.idTreno = idTreno;
			ps.setInt(2, d.daPassaggio);
			// A row stores exactly one of Bitmask or IDServizio; the other column is written as
			// NULL.
			if (d.occorrenze == null) {
				ps.setNull(3, java.sql.Types.ARRAY);
				ps.setInt(4,  d.idServizio);
			} else {
				ps.setArray(3, connection.createArrayOf("bool", ArrayUtils.toObject(d.occorrenze)));
				ps.setNull(4, java.sql.Types.INTEGER);
			}
			ps.executeUpdate();
		}
		ps.close();
		
		// History ranges are closed before new ones are opened. With concorrenzaPrecedente = 7,
		// every open row (IDVersioneOrarioA = MAX_ID) that started before 7 gets A = 6, and the
		// new rows are valid from 7 up to MAX_ID.
		if (historyEnabled) {
			statement.executeUpdate(
					"UPDATE \"tblPeriodicitaTreno_Storico\" SET \"IDVersioneOrarioA\"=" + (concorrenzaPrecedente - 1) +
					" WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + concorrenzaPrecedente +
					" AND \"IDVersioneOrarioA\"=" + MAX_ID + ")"
			);
			ps = connection.prepareStatement("INSERT INTO \"tblPeriodicitaTreno_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"DaPassaggio\", \"Bitmask\", \"IDServizio\") VALUES (?, ?, ?, ?, ?, ?);");
			ps.setInt(1, concorrenzaPrecedente);
			ps.setLong(2,MAX_ID);
			ps.setInt(3, idTreno.getIDTreno());
			for (DatiPeriodicitaTreno d:periodicita) {
				ps.setInt(4, d.daPassaggio);
				if (d.occorrenze == null) {
					ps.setNull(5, java.sql.Types.ARRAY);
					ps.setInt(6,  d.idServizio);
				} else {
					ps.setArray(5, connection.createArrayOf("bool", ArrayUtils.toObject(d.occorrenze)));
					ps.setNull(6,  java.sql.Types.INTEGER);
				}
				ps.executeUpdate();
			}
			ps.close();
		}
	}
	/**
	 * Every requested family id is present in the result, with an empty list when it has no rows.
	 * Rows are read for all families of the current scenario.
	 */
	public Map<Integer, LinkedList<DatiPeriodicitaFamiglia>> loadPeriodicitaFamiglie(Collection<Integer> idFamiglie) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		Map<Integer, LinkedList<DatiPeriodicitaFamiglia>> risultato = new HashMap<>();
		
		for (int i:idFamiglie)
			risultato.put(i, new LinkedList<>());
		
		ResultSet rs = statement.executeQuery("SELECT \"tblPeriodicitaFamiglia\".\"IDFamiglia\", \"DaPassaggio\", \"IDServizio\" FROM \"tblPeriodicitaFamiglia\" JOIN \"tblFamigliaTreni\" ON (\"tblFamigliaTreni\".\"IDFamiglia\"=\"tblPeriodicitaFamiglia\".\"IDFamiglia\") WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"DaPassaggio\"");
		while (rs.next()) {
			DatiPeriodicitaFamiglia d = new DatiPeriodicitaFamiglia();
			d.idFamiglia =rs.getInt(1);
			d.daPassaggio = rs.getInt(2);
			d.idServizio = rs.getInt(3);
			risultato.get(d.idFamiglia).addLast(d);
		}
		rs.close();
		return risultato;
	}
	/**
	 * Returns null rather than an empty list when the family has no rows.
	 */
	protected LinkedList<DatiPeriodicitaFamiglia> loadPeriodicitaFamiglia(int idFamiglia) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		LinkedList<DatiPeriodicitaFamiglia> risultato = null;
		
		ResultSet rs = statement.executeQuery("SELECT \"DaPassaggio\", \"IDServizio\" FROM \"tblPeriodicitaFamiglia\" WHERE \"IDFamiglia\"=" + idFamiglia + " ORDER BY \"DaPassaggio\"");
		while (rs.next()) {
			if (risultato == null)
				risultato = new LinkedList<>();
			DatiPeriodicitaFamiglia d = new DatiPeriodicitaFamiglia();
			d.idFamiglia = idFamiglia;
			d.daPassaggio = rs.getInt(1);
			d.idServizio = rs.getInt(2);
			risultato.addLast(d);
		}
		rs.close();
		return risultato;
	}
	/**
	 * Same delete-then-insert and history scheme as savePeriodicitaTreno, without a Bitmask
	 * column.
	 */
	public void savePeriodicitaFamiglia(int idFamiglia, LinkedList<DatiPeriodicitaFamiglia> periodicita, int concorrenzaPrecedente) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia\" WHERE \"IDFamiglia\"=" + idFamiglia);
		
		PreparedStatement ps = connection.prepareStatement("INSERT INTO \"tblPeriodicitaFamiglia\"(\"IDFamiglia\", \"DaPassaggio\", \"IDServizio\") VALUES (?, ?, ?);");
		ps.setInt(1, idFamiglia);
		for (DatiPeriodicitaFamiglia d:periodicita) {
			d.idFamiglia = idFamiglia;
			ps.setInt(2, d.daPassaggio);
			ps.setInt(3, d.idServizio);
			ps.executeUpdate();
		}
		ps.close();
		
		if (historyEnabled) {
			statement.executeUpdate(
					"UPDATE \"tblPeriodicitaFamiglia_Storico\" SET \"IDVersioneOrarioA\"=" + (concorrenzaPrecedente - 1) +
					" WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + concorrenzaPrecedente +
					" AND \"IDVersioneOrarioA\"=" + MAX_ID + ")"
			);
			ps = connection.prepareStatement("INSERT INTO \"tblPeriodicitaFamiglia_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"DaPassaggio\", \"IDServizio\") VALUES (?, ?, ?, ?, ?);");
			ps.setInt(1, concorrenzaPrecedente);
			ps.setLong(2,MAX_ID);
			ps.setInt(3, idFamiglia);
			for (DatiPeriodicitaFamiglia d:periodicita) {
				ps.setInt(4, d.daPassaggio);
				ps.setInt(5, d.idServizio);
				ps.executeUpdate();
			}
			ps.close();
		}
	}


	/**
	 * Loads the scenario's connections and attaches to each one only the trains that appear as
	 * keys in idTreni. Connections left without any train are dropped from the result.
	 */
	public Map<Integer, DatiTrenoCorrispondente> loadCorrispondenze(HashMap<TrenoRiferimento, ? extends DatiTreno> idTreni) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Rows carry bare integer ids, so this index maps them back to the caller's
		// TrenoRiferimento objects.
		Map<Integer, TrenoRiferimento> idTreniById = new HashMap<>();
		for (TrenoRiferimento idTreno:idTreni.keySet())
			idTreniById.put(idTreno.getIDTreno(), idTreno);
		
		Map<Integer, DatiTrenoCorrispondente> risultato = new HashMap<>();
		PreparedStatement ps = connection.prepareStatement("SELECT \"IDCorrispondenza\", \"tblCorrispondenze\".\"IDLocalita\", \"TempoMinimoInversione\", \"TempoMinimoProseguimento\" FROM \"tblCorrispondenze\" JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblCorrispondenze\".\"IDLocalita\") WHERE \"IDScenario\"=?");
		ps.setInt(1, scenarioId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			DatiTrenoCorrispondente corr = new DatiTrenoCorrispondente(rs.getInt(1), false);
			corr.idLocalita = rs.getInt(2);
			corr.tempoMinimoInversione = rs.getInt(3);
			// The minimum times are nullable; NULL must stay null instead of becoming 0.
			if (rs.wasNull()) corr.tempoMinimoInversione = null;
			corr.tempoMinimoProseguimento = rs.getInt(4);
			if (rs.wasNull()) corr.tempoMinimoProseguimento = null;
			risultato.put(corr.getIDCorrispondenza(), corr);
		}
		rs.close();
		ps.close();
		
		// The second query is skipped when there are no connections, because it would otherwise
		// receive an empty id list.
		if (!risultato.isEmpty()) {
			rs = statement.executeQuery("SELECT \"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\" FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=ANY(ARRAY[" + risultato.keySet().toString() + "])");
			while (rs.next()) {
				DatiTrenoCorrispondente corr = risultato.get(rs.getInt(1));
				TrenoRiferimento idTreno = idTreniById.get(rs.getInt(2));
				// Trains outside the requested set are ignored, not loaded.
				if (idTreno == null)
					continue;
				// InArrivo decides which list receives the train: arrivals or departures.
				if (rs.getBoolean(4)) {
					corr.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(
							idTreno,
							rs.getInt(3),
							Stato.IN_ARRIVO,
							rs.getBoolean(5)
					));
				} else {
					corr.idTreniInPartenza.add(new TrenoPassaggioCorrispondenza(
							idTreno,
							rs.getInt(3),
							Stato.IN_PARTENZA,
							rs.getBoolean(5)
					));
				}
			}
			rs.close();
		}
		
		//Rimuovo le corrispondenze senza treni associati
		Iterator<Entry<Integer, DatiTrenoCorrispondente>> it = risultato.entrySet().iterator();
		while (it.hasNext()) {
			DatiTrenoCorrispondente d = it.next().getValue();
			if (d.idTreniInArrivo.isEmpty() && d.idTreniInPartenza.isEmpty())
				it.remove();
		}
		
		return risultato;
	}
	/**
	 * Pre-draws at least min ids from the connection sequence so that later calls need no query.
	 */
	public void refillCorrispondenzaIds(int min) throws SQLException {
		cachedCorrispondenzaIds.addAll(nextSequenceValues("tblCorrispondenze_IDCorrispondenza_seq", min));

	}
	/**
	 * Ids come from the prefetched cache first, in drawn order. When the cache is empty, one value
	 * is fetched from the same sequence, so ids are unique in both paths.
	 */
	public int nextCorrispondenzaId() throws SQLException {
		if (cachedCorrispondenzaIds.size()>0) {
			return cachedCorrispondenzaIds.removeFirst();
		} else {
			ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblCorrispondenze_IDCorrispondenza_seq\"')");
			rs.next();
			int res = rs.getInt(1);
			rs.close();
			return res;
		}
	}
	/**
	 * Inserts a new connection and its trains; it does no delete, so it is meant for connections
	 * not yet stored. History rows are opened from concorrenzaAttuale.
	 */
	public void saveCorrispondenza(DatiTrenoCorrispondente dati, int concorrenzaAttuale) throws SQLException {
		if (transactionLock.availablePermits()>0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		PreparedStatement ps = connection.prepareStatement("INSERT INTO \"tblCorrispondenze\"(\"IDCorrispondenza\", \"IDLocalita\", \"TempoMinimoInversione\", \"TempoMinimoProseguimento\") VALUES (?, ?, ?, ?)");
		ps.setInt(1, dati.getIDCorrispondenza());
		ps.setInt(2, dati.idLocalita);
		if (dati.tempoMinimoInversione == null) {
			ps.setNull(3, java.sql.Types.INTEGER);
		} else {
			ps.setInt(3,dati.tempoMinimoInversione);
		}
		if (dati.tempoMinimoProseguimento == null) {
			ps.setNull(4, java.sql.Types.INTEGER);
		} else {
			ps.setInt(4,dati.tempoMinimoProseguimento);
		}
		ps.executeUpdate();
		ps.close();
		
		ps = connection.prepareStatement("INSERT INTO \"tblTrenoCorrispondente\"(\"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?);");
		// Parameters shared by all rows are bound once. Only InArrivo is switched between the
		// arrival loop and the departure loop.
		ps.setInt(1,dati.getIDCorrispondenza());
		ps.setBoolean(4, true);
		for (TrenoPassaggioCorrispondenza t:dati.idTreniInArrivo) {
			ps.setInt(2, t.getIDTreno().getIDTreno());
			ps.setInt(3, t.getPassaggio());
			ps.setBoolean(5, t.corrispondenzaPasseggeri);
			ps.executeUpdate();
		}
		ps.setBoolean(4, false);
		for (TrenoPassaggioCorrispondenza t:dati.idTreniInPartenza) {
			ps.setInt(2, t.getIDTreno().getIDTreno());
			ps.setInt(3, t.getPassaggio());
			ps.setBoolean(5, t.corrispondenzaPasseggeri);
			ps.executeUpdate();
		}
		ps.close();
		
		if (historyEnabled) {
			ps = connection.prepareStatement("INSERT INTO \"tblCorrispondenze_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDLocalita\", \"TempoMinimoInversione\", \"TempoMinimoProseguimento\") VALUES (?, ?, ?, ?, ?, ?)");
			ps.setInt(1, concorrenzaAttuale);
			ps.setLong(2, MAX_ID);
			ps.setInt(3, dati.getIDCorrispondenza());
			ps.setInt(4, dati.idLocalita);
			if (dati.tempoMinimoInversione == null) {
				ps.setNull(5, java.sql.Types.INTEGER);
			} else {
				ps.setInt(5,dati.tempoMinimoInversione);
			}
			if (dati.tempoMinimoProseguimento == null) {
				ps.setNull(6, java.sql.Types.INTEGER);
			} else {
				ps.setInt(6,dati.tempoMinimoProseguimento);
			}
			ps.executeUpdate();
			ps.close();
			
			ps = connection.prepareStatement("INSERT INTO \"tblTrenoCorrispondente_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?, ?, ?)");
			ps.setInt(1, concorrenzaAttuale);
			ps.setLong(2, MAX_ID);
			ps.setInt(3,dati.getIDCorrispondenza());
			ps.setBoolean(6, true);
			for (TrenoPassaggioCorrispondenza t:dati.idTreniInArrivo) {
				ps.setInt(4, t.getIDTreno().getIDTreno());
				ps.setInt(5, t.getPassaggio());
				ps.setBoolean(7, t.corrispondenzaPasseggeri);
				ps.executeUpdate();
			}
			ps.setBoolean(6, false);
			for (TrenoPassaggioCorrispondenza t:dati.idTreniInPartenza) {
				ps.setInt(4, t.getIDTreno().getIDTreno());
				ps.setInt(5, t.getPassaggio());
				ps.setBoolean(7, t.corrispondenzaPasseggeri);
				ps.executeUpdate();
			}
			ps.close();
		}
		// Marked as no longer new only after every insert has succeeded, so an exception leaves
		// the object still flagged as new.
		dati.setNonNuovo();
	}

    public static final boolean[] NO_PASSEGGERI = {};
    public static final Boolean[] NO_PASSEGGERI2 = {};

    /***************************************************************************
     * CORRISPONDENZE
     **************************************************************************/

    /**
     * Aggiorna una corrispondenza
     * 
     * @param corrispondencia
     * @param idVersione
     * @throws SQLException
     */
    public void saveCorrispondenza2(DatiTrenoCorrispondente corrispondencia, int idVersione) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Parametri di chiusura della versione
        if (historyEnabled)
        {
            // Aggiorno la versione "a" del record corrente della tabella agganciata
            statement.executeUpdate("UPDATE \"tblCorrispondenze_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento
            PreparedStatement updateCorrStmt = connection.prepareStatement("INSERT INTO \"tblCorrispondenze_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDLocalita\", \"TempoMinimoInversione\", \"TempoMinimoProseguimento\") VALUES (?, ?, ?, ?, ?, ?);");
            // This insert runs after the UPDATE that closes the open history row. Its
            // IDVersioneOrarioDa equals idVersione, so it is not matched by the "Da < idVersione"
            // filter. Calling this twice with the same version closes nothing the second time and
            // leaves two open rows.
            updateCorrStmt.setInt(1, idVersione);
            // Integer.MAX_VALUE - 1 marks a history row as still open, meaning it is valid from
            // IDVersioneOrarioDa onward with no end yet. Closing a row replaces it with idVersione
            // - 1, so version 7 ends the open row at 6 and the new row starts at 7. The same
            // marker must match in every UPDATE ... WHERE that closes rows.
            updateCorrStmt.setLong(2, Integer.MAX_VALUE - 1);
            updateCorrStmt.setInt(3, corrispondencia.getIDCorrispondenza());
            updateCorrStmt.setInt(4, corrispondencia.idLocalita);
            // A null Integer must go through setNull, because unboxing it for setInt would throw
            // NullPointerException. A null here is stored as SQL NULL, not 0.
            if (corrispondencia.tempoMinimoInversione == null)
                updateCorrStmt.setNull(5, Types.INTEGER);
            else
                updateCorrStmt.setInt(5, corrispondencia.tempoMinimoInversione);
            if (corrispondencia.tempoMinimoProseguimento == null)
                updateCorrStmt.setNull(6, Types.INTEGER);
            else
                updateCorrStmt.setInt(6, corrispondencia.tempoMinimoProseguimento);
            updateCorrStmt.executeUpdate();

            // Chiude lo statement
            updateCorrStmt.close();
        }

        // Aggiorna la corrispondenza
        PreparedStatement updateCorrStmt = connection.prepareStatement("UPDATE \"tblCorrispondenze\" SET \"IDLocalita\"=?, \"TempoMinimoInversione\"=?, \"TempoMinimoProseguimento\"=? WHERE \"IDCorrispondenza\"=?;");
        // The live table keeps only the current state. The versioned copy is kept solely in the
        // _Storico table, and only when historyEnabled is set.
        updateCorrStmt.setInt(1, corrispondencia.idLocalita);
        if (corrispondencia.tempoMinimoInversione == null)
            updateCorrStmt.setNull(2, Types.INTEGER);
        else
            updateCorrStmt.setInt(2, corrispondencia.tempoMinimoInversione);
        if (corrispondencia.tempoMinimoProseguimento == null)
            updateCorrStmt.setNull(3, Types.INTEGER);
        else
            updateCorrStmt.setInt(3, corrispondencia.tempoMinimoProseguimento);
        updateCorrStmt.setInt(4, corrispondencia.getIDCorrispondenza());
        updateCorrStmt.executeUpdate();

        // Chiude lo statement
        updateCorrStmt.close();

        // Resetta i treni relativi
        statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza());

        // Prepara lo statement di inserimento
        PreparedStatement namesStmt = connection.prepareStatement("INSERT INTO \"tblTrenoCorrispondente\" (\"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?);");

        // Inserisce i treni corrispondenti in arrivo
        namesStmt.setInt(1, corrispondencia.getIDCorrispondenza());
        // PreparedStatement parameters stay bound across executions. InArrivo and IDCorrispondenza
        // are set once and reused for every row of the loop below. The loop only rebinds the
        // per-train columns.
        namesStmt.setBoolean(4, true);
        for (TrenoPassaggioCorrispondenza idTrenoIndex : corrispondencia.idTreniInArrivo)
        {
            // The delete just above makes this a full replace: the stored trains become exactly
            // the two lists. If both lists are empty, no rows remain for this corrispondenza.
            namesStmt.setInt(2, idTrenoIndex.getIDTreno().getIDTreno());
            namesStmt.setInt(3, idTrenoIndex.getPassaggio());
            namesStmt.setBoolean(5, idTrenoIndex.corrispondenzaPasseggeri);
            namesStmt.executeUpdate();
        }

        // Inserisce i treni corrispondenti in partenza
        namesStmt.setBoolean(4, false);
        for (TrenoPassaggioCorrispondenza idTrenoIndex : corrispondencia.idTreniInPartenza)
        {
            namesStmt.setInt(2, idTrenoIndex.getIDTreno().getIDTreno());
            namesStmt.setInt(3, idTrenoIndex.getPassaggio());
            namesStmt.setBoolean(5, idTrenoIndex.corrispondenzaPasseggeri);
            namesStmt.executeUpdate();
        }

        // Chiude lo statement
        namesStmt.close();

        // Aggiorna lo storico dei treni corrispondenti
        if (historyEnabled)
        {
            // Aggiorna l'ultimo valore
            statement.executeUpdate("UPDATE \"tblTrenoCorrispondente_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento dello storico
            PreparedStatement treniCorrHistStmt = connection.prepareStatement("INSERT INTO \"tblTrenoCorrispondente_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?, ?, ?);");

            // Inserisce i treni corrispondenti in arrivo
            treniCorrHistStmt.setInt(1, idVersione);
            treniCorrHistStmt.setLong(2, Integer.MAX_VALUE - 1);
            treniCorrHistStmt.setInt(3, corrispondencia.getIDCorrispondenza());
            // This mirrors the live insert. The history gets the complete current set of trains,
            // with their own validity starting at idVersione, after all previously open rows are
            // closed.
            treniCorrHistStmt.setBoolean(6, true);
            for (TrenoPassaggioCorrispondenza idTrenoIndex : corrispondencia.idTreniInArrivo)
            {
                treniCorrHistStmt.setInt(4, idTrenoIndex.getIDTreno().getIDTreno());
                treniCorrHistStmt.setInt(5, idTrenoIndex.getPassaggio());
                treniCorrHistStmt.setBoolean(7, idTrenoIndex.corrispondenzaPasseggeri);
                treniCorrHistStmt.executeUpdate();
            }

            // Inserisce i treni corrispondenti in partenza
            treniCorrHistStmt.setBoolean(6, false);
            for (TrenoPassaggioCorrispondenza idTrenoIndex : corrispondencia.idTreniInPartenza)
            {
                treniCorrHistStmt.setInt(4, idTrenoIndex.getIDTreno().getIDTreno());
                treniCorrHistStmt.setInt(5, idTrenoIndex.getPassaggio());
                treniCorrHistStmt.setBoolean(7, idTrenoIndex.corrispondenzaPasseggeri);
                treniCorrHistStmt.executeUpdate();
            }

            // Chiude lo statement
            treniCorrHistStmt.close();
        }
    }

    /**
     * Cancellazione di una corrispondenza
     * 
     * @param idCorrispondenza
     */
    public void deleteCorrispondenza(int idCorrispondenza, int idVersione) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Cancella i treni corrispondenti
        statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Cancella le manovre
        statement.executeUpdate("DELETE FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Cancella la corrispondenza
        statement.executeUpdate("DELETE FROM \"tblCorrispondenze\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Parametri di chiusura della versione
        if (historyEnabled)
        {
            // On deletion, history rows are only closed and never removed, and no new row is
            // inserted. Versions before idVersione therefore still read the old data.
            statement.executeUpdate("UPDATE \"tblTrenoCorrispondente_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            statement.executeUpdate("UPDATE \"tblManovra_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            statement.executeUpdate("UPDATE \"tblCorrispondenze_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
        }
    }

    /***************************************************************************
     * MANOVRE
     **************************************************************************/

    /**
     * Carica le manovre
     * 
     * @param corrispondenze
     * @throws SQLException
     */
    public Map<Integer, HashSet<DatiManovra>> loadManovre(Collection<Integer> corrispondenze, Set<TrenoRiferimento> treni) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Crea il contenitore
        Map<Integer, HashSet<DatiManovra>> tabellaManovre = new HashMap<Integer, HashSet<DatiManovra>>();
        // An empty collection returns an empty map without running the query.
        if (corrispondenze.isEmpty())
            return tabellaManovre;

        // Associa l'ID al codice treno
        HashMap<Integer, TrenoRiferimento> idTreni = new HashMap<Integer, TrenoRiferimento>();
        // This map resolves IDTreno from the result set back to the caller's objects. A train
        // missing from the set yields null in setDeltaInizio.
        for (TrenoRiferimento treno : treni)
            idTreni.put(treno.getIDTreno(), treno);

        PreparedStatement lookupManovraStmt = connection.prepareStatement("SELECT \"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DeltaInizioRispettoTreno\", \"DaDeposito\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\" FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=ANY(ARRAY[" + corrispondenze.toString() + "])");
        ResultSet tabellaManovreResult = lookupManovraStmt.executeQuery();

        // Carica le manovre
        while (tabellaManovreResult.next())
        {
            // Crea l'oggetto
            DatiManovra manovra = new DatiManovra();

            // Legge i dati
            manovra.idCorrispondenza = tabellaManovreResult.getInt(1);
            // getInt returns 0 for SQL NULL. The nullable columns are therefore tested with
            // wasNull, which must be called right after the getInt it refers to.
            manovra.idLocalitaDeposito = tabellaManovreResult.getInt(2);
            int oraPartenza = tabellaManovreResult.getInt(3);
            if (!tabellaManovreResult.wasNull())
                manovra.setOrariFissi(oraPartenza);
            // Columns 10 to 12 (train, passaggio, arrival flag) are read only when the delta is
            // present. They describe the train the delta is measured against.
            int delta = tabellaManovreResult.getInt(4);
            if (!tabellaManovreResult.wasNull())
                manovra.setDeltaInizio(delta, idTreni.get(tabellaManovreResult.getInt(10)), tabellaManovreResult.getInt(11), tabellaManovreResult.getBoolean(12));
            manovra.arrivoDaDeposito = tabellaManovreResult.getBoolean(5);
            manovra.tdsMinimo = tabellaManovreResult.getInt(6);
            // This wasNull refers to TDSMinimo, the getInt just before it, so a NULL becomes null
            // rather than 0.
            if (tabellaManovreResult.wasNull())
                manovra.tdsMinimo = null;
            manovra.durataManovra = tabellaManovreResult.getInt(7);
            if (tabellaManovreResult.wasNull())
                manovra.durataManovra = null;
            // IDComposizione is read without a wasNull check, so a NULL here becomes 0.
            manovra.idComposizione = tabellaManovreResult.getInt(8);
            // The array column is read as Integer[], matching the int4 arrays written by
            // saveManovra. A NULL column gives a null list, not an empty one.
            Array prenManovra = tabellaManovreResult.getArray(9);
            if (prenManovra == null)
                manovra.idRotabili = null;
            else
            {
                manovra.idRotabili = new LinkedList<Integer>();
                manovra.idRotabili.addAll(Arrays.asList((Integer[]) prenManovra.getArray()));
            }

            // Aggiunge alla tabella
            HashSet<DatiManovra> entry = tabellaManovre.get(manovra.idCorrispondenza);
            // Results are grouped by IDCorrispondenza. A corrispondenza with no manovre has no key
            // in the map rather than an empty set.
            if (entry == null)
            {
                entry = new HashSet<DatiManovra>();
                tabellaManovre.put(manovra.idCorrispondenza, entry);
            }
            entry.add(manovra);
        }

        // Chiude i risultati della query
        tabellaManovreResult.close();
        lookupManovraStmt.close();

        // Restituisce la tabella
        return tabellaManovre;
    }

    /**
     * Salva una manovra
     * 
     * @param manovra
     * @param idVersione
     * @throws SQLException
     */
    public void saveManovra(DatiManovra manovra, int idVersione) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Parametri di chiusura della versione
        if (historyEnabled)
        {
            // Prepara lo statement
            PreparedStatement insertManovraStmt = connection.prepareStatement("INSERT INTO \"tblManovra_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DaDeposito\", \"DeltaInizioRispettoTreno\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

            // Scrive i dati
            insertManovraStmt.setInt(1, idVersione);
            insertManovraStmt.setLong(2, Integer.MAX_VALUE - 1);
            insertManovraStmt.setInt(3, manovra.idCorrispondenza);
            insertManovraStmt.setInt(4, manovra.idLocalitaDeposito);
            // A manovra is stored in one of two forms. It has either a fixed start time
            // (OraInizioManovra), or a delta relative to a train passage (delta, train, passaggio,
            // arrival). The columns of the unused form are always written as NULL.
            if (manovra.getDeltaInizioRispettoTreno() == null)
            {
                insertManovraStmt.setInt(5, manovra.getOraPartenza());
                insertManovraStmt.setNull(7, Types.INTEGER);
                insertManovraStmt.setNull(12, Types.INTEGER);
                insertManovraStmt.setNull(13, Types.INTEGER);
                insertManovraStmt.setNull(14, Types.BOOLEAN);
            }
            else
            {
                insertManovraStmt.setNull(5, Types.INTEGER);
                insertManovraStmt.setInt(7, manovra.getDeltaInizioRispettoTreno());
                insertManovraStmt.setInt(12, manovra.getTrenoPassaggio().getIDTreno().getIDTreno());
                insertManovraStmt.setInt(13, manovra.getTrenoPassaggio().getPassaggio());
                insertManovraStmt.setBoolean(14, manovra.isTrenoPassaggioArrivo());
            }
            insertManovraStmt.setBoolean(6, manovra.arrivoDaDeposito);
            if (manovra.tdsMinimo == null)
                insertManovraStmt.setNull(8, Types.INTEGER);
            else
                insertManovraStmt.setInt(8, manovra.tdsMinimo);
            if (manovra.durataManovra == null)
                insertManovraStmt.setNull(9, Types.INTEGER);
            else
                insertManovraStmt.setInt(9, manovra.durataManovra);
            insertManovraStmt.setInt(10, manovra.idComposizione);
            // An empty rotabili list is stored as NULL. On reload it comes back as null, not as an
            // empty list.
            if ((manovra.idRotabili == null) || (manovra.idRotabili.isEmpty()))
                insertManovraStmt.setNull(11, Types.ARRAY);
            else
                insertManovraStmt.setArray(11, connection.createArrayOf("int4", manovra.idRotabili.toArray()));

            // Esegue
            insertManovraStmt.executeUpdate();

            // Chiude lo statement
            insertManovraStmt.close();
        }

        // Prepara lo statement
        PreparedStatement insertManovraStmt = connection.prepareStatement("INSERT INTO \"tblManovra\"(\"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DaDeposito\", \"DeltaInizioRispettoTreno\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

        // Scrive i dati
        insertManovraStmt.setInt(1, manovra.idCorrispondenza);
        // This insert only adds rows. Replacing the manovre of a corrispondenza requires
        // deleteManovre first, or rows accumulate.
        insertManovraStmt.setInt(2, manovra.idLocalitaDeposito);
        // This is the same two-form rule as in the history insert: fixed time, or delta plus train
        // passage.
        if (manovra.getDeltaInizioRispettoTreno() == null)
        {
            insertManovraStmt.setInt(3, manovra.getOraPartenza());
            insertManovraStmt.setNull(5, Types.INTEGER);
            insertManovraStmt.setNull(10, Types.INTEGER);
            insertManovraStmt.setNull(11, Types.INTEGER);
            insertManovraStmt.setNull(12, Types.BOOLEAN);
        }
        else
        {
            insertManovraStmt.setNull(3, Types.INTEGER);
            insertManovraStmt.setInt(5, manovra.getDeltaInizioRispettoTreno());
            insertManovraStmt.setInt(10, manovra.getTrenoPassaggio().getIDTreno().getIDTreno());
            insertManovraStmt.setInt(11, manovra.getTrenoPassaggio().getPassaggio());
            insertManovraStmt.setBoolean(12, manovra.isTrenoPassaggioArrivo());
        }
        insertManovraStmt.setBoolean(4, manovra.arrivoDaDeposito);
        if (manovra.tdsMinimo == null)
            insertManovraStmt.setNull(6, Types.INTEGER);
        else
            insertManovraStmt.setInt(6, manovra.tdsMinimo);
        if (manovra.durataManovra == null)
            insertManovraStmt.setNull(7, Types.INTEGER);
        else
            insertManovraStmt.setInt(7, manovra.durataManovra);
        insertManovraStmt.setInt(8, manovra.idComposizione);
        // The int4 array type matches the Integer[] cast in loadManovre.
        if ((manovra.idRotabili == null) || (manovra.idRotabili.isEmpty()))
            insertManovraStmt.setNull(9, Types.ARRAY);
        else
            insertManovraStmt.setArray(9, connection.createArrayOf("int4", manovra.idRotabili.toArray()));

        // Esegue
        insertManovraStmt.executeUpdate();

        // Chiude lo statement
        insertManovraStmt.close();
    }

    /**
     * Cancella tutte le manovre
     * 
     * @param idCorrispondenza
     */
    public void deleteManovre(int idCorrispondenza, int idVersione) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Esegue
        statement.executeUpdate("DELETE FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Parametri di chiusura della versione
        if (historyEnabled)
            statement.executeUpdate("UPDATE \"tblManovra_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
    }

    /***************************************************************************
     * PERDITEMPI
     **************************************************************************/

    /**
     * Carica i perditempi di tutte le famiglie dello scenario
     * 
     * @throws SQLException
     */
    public Map<Integer, Set<SegmentKey>> loadAllPerditempi() throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Crea la tabella
        Map<Integer, Set<SegmentKey>> elencoPerditempi = new HashMap<Integer, Set<SegmentKey>>();

        // Carica i perditempi
        PreparedStatement perditempiStmt = connection.prepareStatement("SELECT \"tblFamigliaPerditempiStazione\".\"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\" FROM \"tblFamigliaPerditempiStazione\" JOIN \"tblFamigliaTreni\" ON (\"tblFamigliaPerditempiStazione\".\"IDFamiglia\"=\"tblFamigliaTreni\".\"IDFamiglia\") WHERE \"IDScenario\"=?");
        // The join through tblFamigliaTreni limits the rows to families of this scenario.
        perditempiStmt.setInt(1, scenarioId);
        ResultSet perditempiResult = perditempiStmt.executeQuery();
        while (perditempiResult.next())
        {
            // Crea un oggetto
            SegmentKey perditempi = new SegmentKey();

            // Carica i dati
            perditempi.startIndex = perditempiResult.getInt(1);
            // SegmentKey fields carry the columns as follows: startIndex holds IDFamiglia,
            // endIndex Passaggio, reversed Fermata, order PerditempoArrivo, count
            // PerditempoPartenza, and tag IDBinarioStazione. Save and both loads must use the same
            // mapping.
            perditempi.endIndex = perditempiResult.getInt(2);
            perditempi.reversed = perditempiResult.getBoolean(3);
            perditempi.order = perditempiResult.getInt(4);
            perditempi.count = perditempiResult.getInt(5);
            perditempi.tag = perditempiResult.getInt(6);
            // The database uses 0 for "no platform", while in memory it is null.
            // savePerditempiFamiglia writes null back as 0.
            if (perditempi.tag.intValue() == 0)
                perditempi.tag = null; // 0 = nessun binario

            // Ottiene la lista dei perditempi
            Set<SegmentKey> entry = elencoPerditempi.get(perditempi.startIndex);
            // Grouping is by family ID in startIndex. Families without perditempi are absent from
            // the map.
            if (entry == null)
            {
                entry = new HashSet<SegmentKey>();
                elencoPerditempi.put(perditempi.startIndex, entry);
            }

            // Aggiunge il perditempo
            entry.add(perditempi);
        }

        // Chiude le strutture
        perditempiResult.close();
        perditempiStmt.close();

        // Restituisce la lista dei perditempi
        return elencoPerditempi;
    }

    /**
     * Carica la lista dei perditempi della famiglia
     * 
     * @param idFamiglia
     */
    protected Set<SegmentKey> loadPerditempiFamiglia(int idFamiglia) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Crea la tabella
        Set<SegmentKey> elencoPerditempi = new HashSet<SegmentKey>();

        // Carica i perditempi
        PreparedStatement perditempiStmt = connection.prepareStatement("SELECT \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\" FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"=?");
        perditempiStmt.setInt(1, idFamiglia);
        ResultSet perditempiResult = perditempiStmt.executeQuery();
        while (perditempiResult.next())
        {
            // Crea un oggetto
            SegmentKey perditempi = new SegmentKey();

            // Carica i dati
            perditempi.startIndex = idFamiglia;
            // This query does not select IDFamiglia, so startIndex is filled from the parameter to
            // keep the same field mapping as loadAllPerditempi.
            perditempi.endIndex = perditempiResult.getInt(1);
            perditempi.reversed = perditempiResult.getBoolean(2);
            perditempi.order = perditempiResult.getInt(3);
            perditempi.count = perditempiResult.getInt(4);
            perditempi.tag = perditempiResult.getInt(5);
            if (perditempi.tag.intValue() == 0)
                perditempi.tag = null; // 0 = nessun binario

            // Aggiunge il perditempo
            elencoPerditempi.add(perditempi);
        }

        // Chiude le strutture
        perditempiResult.close();
        perditempiStmt.close();

        // Restituisce la lista dei perditempi
        return elencoPerditempi;
    }

    /**
     * Salva i perditempi della famiglia
     * 
     * @param idFamiglia
     * @param perditempiFamiglia
     * @param idVersione
     * @throws SQLException
     */
    public void savePerditempiFamiglia(int idFamiglia, Set<SegmentKey> perditempiFamiglia, int idVersione) throws SQLException
    {
        // Transazione!
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Cancella tutti i perditempi
        statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"=" + idFamiglia);

        // Salva i perditempi
        PreparedStatement perditempiStmt = connection.prepareStatement("INSERT INTO \"tblFamigliaPerditempiStazione\"(\"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
        // The preceding DELETE makes this a full replace of the family's perditempi. An empty set
        // leaves the family with none.
        perditempiStmt.setInt(1, idFamiglia);
        for (SegmentKey perditempiTreno : perditempiFamiglia)
        {
            // Assegna il passaggio
            perditempiStmt.setInt(2, perditempiTreno.endIndex);

            // Assegna fermata, perditempi e binario
            perditempiStmt.setBoolean(3, perditempiTreno.reversed);
            perditempiStmt.setInt(4, perditempiTreno.order);
            perditempiStmt.setInt(5, perditempiTreno.count);
            if (perditempiTreno.tag == null)
                perditempiStmt.setInt(6, 0); // 0 = nessun binario
            else
                perditempiStmt.setInt(6, perditempiTreno.tag);
            perditempiStmt.executeUpdate();

            // Assegna la famiglia
            perditempiTreno.startIndex = idFamiglia;
        }

        // Chiude lo statement
        perditempiStmt.close();

        // Parametri di chiusura della versione
        if (historyEnabled)
        {
            // Aggiorna l'ultimo valore
            statement.executeUpdate("UPDATE \"tblFamigliaPerditempiStazione_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento della cronologia
            PreparedStatement perditempiStoricoStmt = connection.prepareStatement("INSERT INTO \"tblFamigliaPerditempiStazione_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");

            // Scrive i dati
            perditempiStoricoStmt.setInt(1, idVersione);
            // Every open history row of the family is closed. The whole current set is then
            // inserted as one block valid from idVersione.
            perditempiStoricoStmt.setLong(2, Integer.MAX_VALUE - 1);
            perditempiStoricoStmt.setInt(3, idFamiglia);
            for (SegmentKey perditempiTreno : perditempiFamiglia)
            {
                // Assegna il passaggio
                perditempiStoricoStmt.setInt(4, perditempiTreno.endIndex);

                // Assegna fermata, perditempi e binario
                perditempiStoricoStmt.setBoolean(5, perditempiTreno.reversed);
                perditempiStoricoStmt.setInt(6, perditempiTreno.order);
                perditempiStoricoStmt.setInt(7, perditempiTreno.count);
                if (perditempiTreno.tag == null)
                    perditempiStoricoStmt.setInt(8, 0); // 0 = nessun binario
                else
                    perditempiStoricoStmt.setInt(8, perditempiTreno.tag);
                perditempiStoricoStmt.executeUpdate();
            }

            // Chiude lo statement
            perditempiStoricoStmt.close();
        }
    }

    /***************************************************************************
     * ORE DI PUNTA
     **************************************************************************/

    /**
     * Restituisce la lista delle ore di punta di tutti gli archi
     * 
     * @param categorie
     * @throws SQLException
     */
    public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> loadOreDiPunta
            (Collection<IDatiCategoriaTreno> categorie) throws SQLException
    {
        // Inverte la lista delle categorie cosicché possiamo identificare con l'ID anziché con l'oggetto
        Map<Integer, IDatiCategoriaTreno> categorieById = new HashMap<Integer, IDatiCategoriaTreno>();
        // Categories are indexed by ID. A row whose IDCategoriaTreno is not among the given
        // categories is grouped under a null key.
        for (IDatiCategoriaTreno categoria : categorie)
            categorieById.put(categoria.getID(), categoria);

        // Crea la tabella
        Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> tabelleOrePunta =
                new HashMap<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>>();

        // Recupera i dati
        String sql = "SELECT \"IDCategoriaTreno\", \"tblOreDiPunta\".\"IDArco\", "
                + "\"DaOra\", \"AOra\" FROM \"tblOreDiPunta\" JOIN \"tblArco\" ON "
                + "(\"tblOreDiPunta\".\"IDArco\"=\"tblArco\".\"IDArco\") WHERE (\"IDScenario\"=" + scenarioId + ");";
        // This method does not check the transaction permit and runs on the shared statement.
        // Running another query on that statement while this result set is open closes it.
        ResultSet oreDiPuntaResultSet = statement.executeQuery(sql);

        // Crea le corrispondenze
        while (oreDiPuntaResultSet.next())
        {
            // Genera l'intervallo
            IDatiCategoriaTreno categoria = categorieById.get(oreDiPuntaResultSet.getInt(1));
            int idArco = oreDiPuntaResultSet.getInt(2);
            // Each row becomes one interval on one arc. Duplicates collapse in the set only as far
            // as IntervalloTemporale defines equality.
            IntervalloTemporale intervallo = new IntervalloTemporale(oreDiPuntaResultSet.getInt(3), oreDiPuntaResultSet.getInt(4));

            // Ore di punta della categoria
            Map<Integer, Set<IntervalloTemporale>> oreDiPunta = tabelleOrePunta.get(categoria);
            // The structure built here is category, then arc ID, then intervals. Both inner levels
            // are created only when a row needs them, so missing keys mean no peak hours.
            if (oreDiPunta == null)
            {
                oreDiPunta = new HashMap<Integer, Set<IntervalloTemporale>>();
                tabelleOrePunta.put(categoria, oreDiPunta);
            }

            // Intervalli dell'arco
            Set<IntervalloTemporale> ora = oreDiPunta.get(idArco);
            if (ora == null)
            {
                ora = new HashSet<IntervalloTemporale>();
                oreDiPunta.put(idArco, ora);
            }

            // Aggiunge l'intervallo
            ora.add(intervallo);
        }

        // Chiude il set
        oreDiPuntaResultSet.close();

        // Restituisce la tabella
        return tabelleOrePunta;
    }
			
	public void replacePeakHours(Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> nuove,
			Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> daEliminare) throws SQLException {
	    // The subquery limits the deletion to arcs of the current scenario, so a matching
	    // category, arc and time range in another scenario is left untouched.
	    final PreparedStatement statement = connection.prepareStatement("DELETE FROM \"tblOreDiPunta\" WHERE "
	            + "\"IDCategoriaTreno\" = ? AND \"IDArco\" = ? AND \"DaOra\" = ? AND \"AOra\" = ? AND \"IDArco\" IN "
	            + "(SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\" = " + scenarioId + ");");
        for (Map.Entry<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> da : daEliminare.entrySet()) {
            statement.setInt(1, da.getKey().getID());
            for (Map.Entry<Integer, Set<IntervalloTemporale>> darco : da.getValue().entrySet()) {
                statement.setInt(2, darco.getKey());
                for (IntervalloTemporale p : darco.getValue()) {
                    statement.setInt(3, p.inizio);
                    statement.setInt(4, p.fine);
                    statement.addBatch();
                }
            }
        }
        // Deletions run before insertions, so an interval that is in both maps ends up present.
        statement.executeBatch();
        statement.close();
        final PreparedStatement statement2 = connection.prepareStatement("INSERT INTO \"tblOreDiPunta\" (\"IDCategoriaTreno\", \"IDArco\", "
                + "\"DaOra\", \"AOra\") VALUES (?, ?, ?, ?);");
        for (Map.Entry<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> nuova : nuove.entrySet()) {
            statement2.setInt(1, nuova.getKey().getID());
            for (Map.Entry<Integer, Set<IntervalloTemporale>> aarco : nuova.getValue().entrySet()) {
                statement2.setInt(2, aarco.getKey());
                for (IntervalloTemporale p : aarco.getValue()) {
                    statement2.setInt(3, p.inizio);
                    statement2.setInt(4, p.fine);
                    statement2.addBatch();
                }
            }
        }
        statement2.executeBatch();
        statement2.close();
    }

    /** Returns a map from each station to the user holding
	 * the lock to its timetable (if any). */
	public Map<Integer, String> getLockedLocalities() throws SQLException {
		// The single permit is held while a transaction is open; a free permit means no
		// transaction was started, and the method refuses to run.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		final Map<Integer, String> result = new HashMap<Integer, String>();
		final PreparedStatement statement = connection.prepareStatement("SELECT \"IDLocalita\","
                + " \"UtenteBlocco\" FROM \"tblLocalita\" WHERE \"IDScenario\"=?;");
		statement.setInt(1, scenarioId);
		final ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			int idLocalita = rs.getInt(1);
			String usr = rs.getString(2);
			// Stations with no lock are still put in the map, with a null user, so containsKey is
			// true for every station of the scenario.
			if (rs.wasNull())
			    usr = null;
			result.put(idLocalita, usr);
		}
		rs.close();
		statement.close();
		return result;
	}
	
    /** Sets the stations with the user holding the lock
     * for their timetable. */
    public void setLockedLocalities(Map<Integer, String> locks) throws SQLException {
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");
        final PreparedStatement statement = connection.prepareStatement("UPDATE \"tblLocalita\" "
                + "SET \"UtenteBlocco\"=? WHERE \"IDLocalita\"=?;");
        for (Map.Entry<Integer, String> l : locks.entrySet()) {
            statement.setInt(2, l.getKey());
            if (l.getValue() == null)
                statement.setNull(1, Types.VARCHAR);
            else
                statement.setString(1, l.getValue());
            statement.executeUpdate();
        }
        statement.close();
    }
	
	/** Updates the track of a station passage, recording it in the history if enabled. */
	public void updatePassage(DatiPercorsoLocalita d, int idVersioneOrario)
	    throws SQLException {
	    if (transactionLock.availablePermits() > 0)
	        throw new RuntimeException("Devo prima iniziare una transazione!");
	    // Trains with a family keep their track in tblFamigliaTrenoPiazzamento; all other trains
	    // keep it on the passage row in tblPercorsoLocalita.
	    if (d.idTreno.getIDFamiglia() == null) {
	        if (historyEnabled) {
	            final PreparedStatement up = connection.prepareStatement("UPDATE "
	                    + "\"tblPercorsoLocalita_Storico\" SET "
	                    + "\"IDVersioneOrarioA\" = ? WHERE (\"IDTreno\"= ? AND "
	                    + "\"Passaggio\" = ? AND "
	                    + "\"IDVersioneOrarioDa\" < ? AND \"IDVersioneOrarioA\" = ?)");
                // Closes the history row that is still open, marked by an end version of
                // Integer.MAX_VALUE - 1, so it ends one version before this one; for version 12 it
                // ends at 11. The "Da < version" condition leaves open a row that this same
                // version created.
                up.setInt(1, idVersioneOrario - 1);
                up.setInt(2, d.idTreno.getIDTreno());
                up.setInt(3, d.passaggio);
                up.setInt(4, idVersioneOrario);
                up.setLong(5, Integer.MAX_VALUE - 1);
                up.executeUpdate();
	        }
	        // Only the track changes here; the other passage fields are copied into the history
	        // row as they stand in d.
	        final PreparedStatement binario2 = connection.prepareStatement("UPDATE \"tblPercorsoLocalita\" "
	                + "SET \"IDBinario\" = ? "
	                + "WHERE \"IDTreno\" = ? AND \"Passaggio\" = ?");
	        if (d.idBinarioPiazzamento == null)
	            binario2.setNull(1, Types.INTEGER);
	        else
	            binario2.setInt(1, d.idBinarioPiazzamento);
	        binario2.setInt(2, d.idTreno.getIDTreno());
	        binario2.setInt(3, d.passaggio);
	        binario2.executeUpdate();
	        if (historyEnabled) {
	            final PreparedStatement storico = connection.prepareStatement("INSERT INTO "
	                    + "\"tblPercorsoLocalita_Storico\""
	                    + "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", "
	                    + "\"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", "
	                    + "\"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", "
	                    + "\"PartenzaPubblicata\", \"TempoDiSostaMinimo\", "
	                    + "\"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", "
	                    + "\"OrarioInterpolato\") VALUES "
	                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
	            storico.setInt(1, idVersioneOrario);
	            // The new history row starts at this version and stays open, with
	            // Integer.MAX_VALUE - 1 as its end, until a later version closes it.
	            storico.setLong(2, Integer.MAX_VALUE - 1);
	            storico.setInt(3, d.idTreno.getIDTreno());
	            storico.setInt(4, d.passaggio);
	            storico.setString(5, d.tipoPassaggio.toString());
	            storico.setInt(6, d.idLocalita);
	            if (d.idBinarioPiazzamento == null)
	                storico.setNull(7, Types.INTEGER);
	            else
	                storico.setInt(7, d.idBinarioPiazzamento);
	            if (d.oraArrivo == null)
	                storico.setNull(8, Types.INTEGER);
	            else
	                storico.setInt(8, d.oraArrivo);
	            if (d.oraPartenza == null)
	                storico.setNull(9, Types.INTEGER);
	            else
	                storico.setInt(9, d.oraPartenza);
	            if (d.arrivoPubblicato == null)
	                storico.setNull(10, Types.INTEGER);
	            else
	                storico.setInt(10, d.arrivoPubblicato);
	            if (d.partenzaPubblicata == null)
	                storico.setNull(11, Types.INTEGER);
	            else
	                storico.setInt(11, d.partenzaPubblicata);
	            if (d.tempoDiSostaMinimo == null)
	                storico.setNull(12, Types.INTEGER);
	            else
	                storico.setInt(12, d.tempoDiSostaMinimo);
	            if (d.tempoDiSostaAddizionale == null)
	                storico.setNull(13, Types.INTEGER);
	            else
	                storico.setInt(13, d.tempoDiSostaAddizionale);
	            if (d.tempoDiSostaSupplementare == null)
	                storico.setNull(14, Types.INTEGER);
	            else
	                storico.setInt(14, d.tempoDiSostaSupplementare);
	            // orarioInterpolato is written as a plain boolean, unlike the other fields, which
	            // may be NULL.
	            storico.setBoolean(15, d.orarioInterpolato);
	            storico.executeUpdate();
	            storico.close();
	        }
	    }
	    else {
	        if (historyEnabled) {
	            final PreparedStatement up = connection.prepareStatement("UPDATE "
	                    + "\"tblFamigliaTrenoPiazzamento_Storico\" SET "
	                    + "\"IDVersioneOrarioA\" = ? WHERE (\"IDTreno\" = ? AND "
	                    + "\"IDVersioneOrarioDa\" < ? AND \"IDVersioneOrarioA\" = ?)");
                // Unlike the passage history, this match is by train only, so every open family
                // history row of the train is closed, whatever its passage.
                up.setInt(1, idVersioneOrario - 1);
                up.setInt(2, d.idTreno.getIDTreno());
                up.setInt(3, idVersioneOrario);
                up.setLong(4, Integer.MAX_VALUE - 1);
                up.executeUpdate();
	        }
            final PreparedStatement binario2 = connection.prepareStatement("UPDATE "
                    + "\"tblFamigliaTrenoPiazzamento\" "
                    + "SET \"IDBinario\" = ? WHERE \"IDTreno\" = ? AND "
                    + "\"Passaggio\" = ?");
            if (d.idBinarioPiazzamento == null)
                binario2.setNull(1, Types.INTEGER);
            else
                binario2.setInt(1, d.idBinarioPiazzamento);
            binario2.setInt(2, d.idTreno.getIDTreno());
            binario2.setInt(3, d.passaggio);
            binario2.executeUpdate();
            // A zero update count means no track row exists yet for this train and passage, so one
            // is inserted with the same values.
            if(binario2.getUpdateCount() == 0) {
                final PreparedStatement binario3 = connection
                        .prepareStatement("INSERT INTO \"tblFamigliaTrenoPiazzamento\" "
                        + "(\"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES "
                        + "(?, ?, ?)");
                binario3.setInt(1, d.idTreno.getIDTreno());
                binario3.setInt(2, d.passaggio);
                if(d.idBinarioPiazzamento == null) {
                    binario3.setNull(3, Types.INTEGER);
                }
                else {
                    binario3.setInt(3, d.idBinarioPiazzamento);
                }
                binario3.executeUpdate();
            }
            if (historyEnabled) {
                final PreparedStatement storico = connection.prepareStatement("INSERT INTO "
                        + "\"tblFamigliaTrenoPiazzamento_Storico\" "
	                    + "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", "
	                    + "\"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES "
	                    + "(?, ?, ?, ?, ?)");
	            storico.setInt(1, idVersioneOrario);
	            storico.setLong(2, Integer.MAX_VALUE - 1);
	            storico.setInt(3, d.idTreno.getIDTreno());
	            storico.setInt(4, d.passaggio);
	            if (d.idBinarioPiazzamento == null)
	                storico.setNull(5, Types.INTEGER);
	            else
	                storico.setInt(5, d.idBinarioPiazzamento);
	            storico.executeUpdate();
            }
        }
	}
	
	/** Loads the repository of the lines. */
	public LineaRepository loadLines(CodeTypeRegistry codiceFactory, TimetableEditor editor) throws SQLException {
		final HashMap<Integer, HashMap<IDatiTipoCodice, String>> codici = new HashMap<Integer,
		        HashMap<IDatiTipoCodice, String>>();
		// The LEFT JOIN returns every line of the scenario, including lines with no codes. Those
		// come back with NULL code fields.
		final PreparedStatement tblLineaCodice = connection.prepareStatement("SELECT \"tblLinea\".\"IDLinea\", "
                + "\"IDTipoCodice\", \"Descrizione\" FROM \"tblLinea\" LEFT JOIN \"tblLineaCodice\" ON "
				+ "(\"tblLinea\".\"IDLinea\" = \"tblLineaCodice\".\"IDLinea\") WHERE "
				+ "\"IDScenario\"=? ORDER BY \"tblLinea\".\"IDLinea\";");
	    tblLineaCodice.setInt(1, scenarioId);
        final ResultSet codiciLinea = tblLineaCodice.executeQuery();
		while (codiciLinea.next()) {
			final int idLinea = codiciLinea.getInt("IDLinea");
			HashMap<IDatiTipoCodice, String> descrizioni = codici.get(idLinea);
			if (descrizioni == null) {
				descrizioni = new HashMap<IDatiTipoCodice, String>();
				codici.put(idLinea, descrizioni);
			}
			// For a line with no codes, getInt returns 0 for the NULL type, so its map gets one
			// entry, under getTipoCodice(0), with a null description.
			descrizioni.put((codiceFactory.getTipoCodice(codiciLinea.getInt("IDTipoCodice"))), codiciLinea.getString("Descrizione"));
		}
		codiciLinea.close();
		tblLineaCodice.close();
		final Set<DatiLinea> linee = new HashSet<DatiLinea>();
		final PreparedStatement tblLinea = connection.prepareStatement("SELECT \"tblLinea\".\"IDLinea\", "
		        + "\"UUID\" FROM \"tblLinea\" WHERE \"IDScenario\"=?");
		tblLinea.setInt(1, scenarioId);
        final ResultSet linee2 = tblLinea.executeQuery();
		while (linee2.next()) {
			final int idLinea = linee2.getInt(1);
			final String uuid = linee2.getString(2);
			// Because of the LEFT JOIN above, every line of the scenario is in codici, so this
			// check keeps all of them.
			if (codici.containsKey(idLinea))
				linee.add(new DatiLinea(idLinea, uuid, codici.get(idLinea), changeNotifier, false));
		}
		linee2.close();
		tblLinea.close();
		return new LineaRepository(linee, codiceFactory, changeNotifier, editor, idSource);
	}
	
	/** Reserves the specified number of IDs for lines. */
	public void reserveLineaIds(int numero)  throws SQLException {
	    // Reserved IDs are handed out by nextLineaId in the order they were reserved, before the
	    // sequence is asked again.
	    pendingIds.addAll(nextSequenceValues("tblLinea_IDLinea_seq", numero));
	}
	
	/** Returns the next ID for the lines. */
	public int nextLineaId() throws SQLException {
		if (pendingIds.size() > 0)
			return pendingIds.removeFirst();
		// Once the reserved IDs are used up, each call takes one value straight from the sequence.
		final ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblLinea_IDLinea_seq\"')");
		rs.next();
		final int id = rs.getInt(1);
		rs.close();
		return id;
	}
	
	/** Saves the new lines. */
	public void insertLinee(CodeTypeRegistry codiceFactory, Iterable<DatiLinea> linee, 
	        Map<Integer, List<DatiLineaProgressive>> progressivePerLinea) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		final PreparedStatement tblLinea = connection.prepareStatement("INSERT INTO \"tblLinea\"(\"IDLinea\", "
                + "\"IDScenario\", \"UUID\") VALUES (?, ?, ?);");
		final PreparedStatement tblCodice = connection.prepareStatement("INSERT INTO \"tblLineaCodice\"(\"IDLinea\", "
                + "\"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
		final PreparedStatement tblProgressive = connection.prepareStatement("INSERT INTO \"tblLineaProgressive\"(\"IDLinea\", "
		        + "\"ProgressivaArco\", \"PuntoCambioProgressiva\", \"NuovaProgressiva\", \"Direzione\")  VALUES "
		        + "(?, ?, ?, ?, ?);");
		// Line rows are batched in tblLinea, and their code and progressive rows go into separate
		// batches; the batches run in that order below, so each child row follows its line.
		for (DatiLinea linea : linee) {
			tblLinea.setInt(1, linea.getID());
			tblLinea.setInt(2, scenarioId);
			tblLinea.setString(3, linea.getUUID());
			tblLinea.addBatch();
			tblCodice.setInt(1, linea.getID());
			for (Map.Entry<IDatiTipoCodice, String> e : linea.getMappaDescrizioni().entrySet()) {
				tblCodice.setInt(2, e.getKey().getID());
				tblCodice.setString(3, e.getValue());
				tblCodice.addBatch();
			}
			final List<DatiLineaProgressive> progressivi = progressivePerLinea.get(linea.getID());
			if (progressivi != null) {
			    for (DatiLineaProgressive d : progressivi) {
			        // The list is keyed by line ID, and its entries are aligned to that ID before
			        // being written.
			        d.idLinea = linea.getID();
			        tblProgressive.setInt(1, d.idLinea);
	                tblProgressive.setInt(2, d.progressivaArco);
	                tblProgressive.setInt(3, d.puntoCambioProgressiva);
	                tblProgressive.setInt(4, d.nuovaProgressiva);
	                // The direction is stored as "N" for increasing kilometers and "I" otherwise.
	                // getLineaProgressive reads only "N" back as increasing.
	                if (d.kmCrescente)
	                    tblProgressive.setString(5, "N");
	                else
	                    tblProgressive.setString(5, "I");
	                // Entries with a progressivaArco of zero or less are not stored, though their
	                // idLinea is still set.
	                if (d.progressivaArco > 0)
	                    tblProgressive.addBatch();
			    }
			}
			// The line is marked as not new before the batches run, so if a batch fails the flag
			// is already cleared.
			linea.setNonNuovo();
		}
		// The line rows go in first because the code and progressive rows refer to IDLinea.
		tblLinea.executeBatch();
		tblLinea.close();
		tblCodice.executeBatch();
		tblCodice.close();
		tblProgressive.executeBatch();
		tblProgressive.close();
	}
	
    /** Rewrites the codes and the progressive kilometers of existing lines. */
    public void replaceLinee(CodeTypeRegistry codiceFactory, Iterable<DatiLinea> linee,
            Map<Integer, List<DatiLineaProgressive>> progressivePerLinea) throws SQLException {
        final PreparedStatement tblDeleteCodice = connection.prepareStatement("DELETE FROM \"tblLineaCodice\" WHERE "
                + "\"IDLinea\"=?;");
        final PreparedStatement tblCodice = connection.prepareStatement("INSERT INTO \"tblLineaCodice\"(\"IDLinea\", "
                + "\"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
        final PreparedStatement tblDeleteProgressive = connection.prepareStatement("DELETE FROM "
                + "\"tblLineaProgressive\" WHERE \"IDLinea\"=?;");
        final PreparedStatement tblProgressive = connection.prepareStatement("INSERT INTO \"tblLineaProgressive\"(\"IDLinea\", "
                + "\"ProgressivaArco\", \"PuntoCambioProgressiva\", \"NuovaProgressiva\", \"Direzione\")  VALUES "
                + "(?, ?, ?, ?, ?);");
        // Every line's codes and progressive rows are replaced in full. For each table the delete
        // batch runs before the insert batch, so the old rows of all lines are gone before the new
        // ones are added.
        for (DatiLinea linea : linee) {
            tblDeleteCodice.setInt(1, linea.getID());
            tblDeleteCodice.addBatch();
            tblCodice.setInt(1, linea.getID());
            for (Map.Entry<IDatiTipoCodice, String> e : linea.getMappaDescrizioni().entrySet()) {
                tblCodice.setInt(2, e.getKey().getID());
                tblCodice.setString(3, e.getValue());
                tblCodice.addBatch();
            }
            tblDeleteProgressive.setInt(1, linea.getID());
            tblDeleteProgressive.addBatch();
            final List<DatiLineaProgressive> progressivi = progressivePerLinea.get(linea.getID());
            if (progressivi != null) {
                for (DatiLineaProgressive d : progressivi) {
                    d.idLinea = linea.getID();
                    tblProgressive.setInt(1, d.idLinea);
                    tblProgressive.setInt(2, d.progressivaArco);
                    tblProgressive.setInt(3, d.puntoCambioProgressiva);
                    tblProgressive.setInt(4, d.nuovaProgressiva);
                    if (d.kmCrescente)
                        tblProgressive.setString(5, "N");
                    else
                        tblProgressive.setString(5, "I");
                    // As when inserting, entries with a progressivaArco of zero or less are
                    // dropped.
                    if (d.progressivaArco > 0)
                        tblProgressive.addBatch();
                }
            }
        }
        tblDeleteCodice.executeBatch();
        tblDeleteCodice.close();
        tblCodice.executeBatch();
        tblCodice.close();
        tblDeleteProgressive.executeBatch();
        tblDeleteProgressive.close();
        tblProgressive.executeBatch();
        tblProgressive.close();
    }
	
	
	/** Deletes a line. */
	public void deleteLinea(int line) throws SQLException {
		// Child rows are removed before the tblLinea row they refer to.
		statement.executeUpdate("DELETE FROM \"tblLineaProgressive\" WHERE \"IDLinea\"="
		        + line + ";");
		statement.executeUpdate("DELETE FROM \"tblLineaCodice\" WHERE \"IDLinea\"="
                + line + ";");
		statement.executeUpdate("DELETE FROM \"tblLinea\" WHERE \"IDLinea\"="
		        + line + ";");
	}
	
	/** Loads the depots for each station. */
	public Map<Integer, Set<Integer>> getLocalitaDepositi() throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		final Map<Integer, Set<Integer>> map = new HashMap<Integer, Set<Integer>>();
		final ResultSet rs = statement.executeQuery("SELECT \"tblLocalitaDeposito\".\"IDLocalita\", \"IDDeposito\" "
		        + "FROM \"tblLocalitaDeposito\" "
				+ "JOIN \"tblLocalita\" ON (\"tblLocalitaDeposito\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\") "
				+ "WHERE \"IDScenario\"=" + scenarioId);
		while (rs.next()) {
			int localita = rs.getInt(1);
			Set<Integer> dep = map.get(localita);
			if (dep == null) {
				dep = new HashSet<Integer>();
				map.put(localita, dep);
			}
			dep.add(rs.getInt(2));
		}
		rs.close();
		return map;
	}
	
	/** Sets the depots of a station. */
	public void setDepositi(int idLocalita, Collection<Integer> dep) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		final Set<Integer> vecchi = new HashSet<Integer>();
		final ResultSet rs = statement.executeQuery("SELECT \"IDDeposito\" FROM \"tblLocalitaDeposito\" "
		        + "WHERE \"IDLocalita\"="+ idLocalita);
		while (rs.next())
			vecchi.add(rs.getInt(1));
		// When the stored depots and the new ones are the same set, nothing is written.
		if (dep.size() == vecchi.size() && dep.containsAll(vecchi))
			return;
		Set<Integer> crea = new HashSet<Integer>();
		Set<Integer> distruggi = new HashSet<Integer>();
		for (Integer d : dep) {
			// Removing each kept depot from vecchi leaves only the ones to delete. For example,
			// old {1, 2} and new {2, 3} give crea {3} and distruggi {1}.
			if (!vecchi.remove(d))
				crea.add(d);
		}
		distruggi.addAll(vecchi);
		final PreparedStatement statement2 = connection.prepareStatement("DELETE FROM \"tblLocalitaDeposito\""
		        + " WHERE (\"IDLocalita\"=? AND \"IDDeposito\"=?);");
		// The station parameter stays bound across executions, so only the depot changes in the
		// loop.
		statement2.setInt(1, idLocalita);
		for (Integer d : distruggi) {
			statement2.setInt(2, d);
			statement2.executeUpdate();
		}
		statement2.close();
		final PreparedStatement statement3 = connection.prepareStatement("INSERT INTO \"tblLocalitaDeposito\""
		        + "(\"IDLocalita\", \"IDDeposito\") VALUES (?, ?);");
		statement3.setInt(1, idLocalita);
		for (Integer d : crea) {
			statement3.setInt(2, d);
			statement3.executeUpdate();
		}
		statement3.close();
	}
	
	/** Loads the progressive kilometers for the lines. */
	public Map<Integer, List<DatiLineaProgressive>> getLineaProgressive() throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		final Map<Integer, List<DatiLineaProgressive>> map = new HashMap<Integer, List<DatiLineaProgressive>>();
		final ResultSet rs = statement.executeQuery("SELECT \"tblLineaProgressive\".\"IDLinea\", "
		        + "\"ProgressivaArco\", \"PuntoCambioProgressiva\", "
				+ "\"NuovaProgressiva\", \"Direzione\" FROM \"tblLineaProgressive\" "
		        + "JOIN \"tblLinea\" ON (\"tblLinea\".\"IDLinea\"=\"tblLineaProgressive\".\"IDLinea\") "
				+ "WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"IDLinea\",\"ProgressivaArco\"");
		while (rs.next()) {
			DatiLineaProgressive p = new DatiLineaProgressive();
			p.idLinea = rs.getInt("IDLinea");
			p.progressivaArco = rs.getInt("ProgressivaArco");
			p.puntoCambioProgressiva = rs.getInt("PuntoCambioProgressiva");
			p.nuovaProgressiva = rs.getInt("NuovaProgressiva");
			// Any direction other than "N" is read as decreasing. A NULL direction throws a
			// NullPointerException here.
			p.kmCrescente = rs.getString("Direzione").equals("N");
			List<DatiLineaProgressive> lista = map.get(p.idLinea);
			if (lista == null) {
				lista = new LinkedList<DatiLineaProgressive>();
				map.put(p.idLinea, lista);
			}
			lista.add(p);
		}
		rs.close();
		return map;
	}

    public Map<Integer, PassageTimesTable> loadStationMatrices(InterfacciaOrario orario, OrarioListener listener)
            throws SQLException {
        // A free permit means no transaction has been started; every loader requires the caller to
        // already hold the single permit of transactionLock, otherwise it refuses to touch the
        // connection.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        Map<Integer, PassageTimesTable> matrici = new HashMap<>();

        // Rows come sorted by location and then by priority, so each matrix receives its tracks in
        // ascending priority order through addTime.
        PreparedStatement statement_matrici = connection.prepareStatement(
                "SELECT \"tblMatriceStazione\".\"IDLocalita\", \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\" "
                        +
                        "FROM \"tblMatriceStazione\" " +
                        "JOIN \"tblLocalita\" ON (\"tblMatriceStazione\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\")"
                        +
                        "WHERE \"IDScenario\"=? ORDER BY \"tblMatriceStazione\".\"IDLocalita\",\"Priorita\";");
        statement_matrici.setInt(1, scenarioId);
        ResultSet rs_matrici = statement_matrici.executeQuery();
        while (rs_matrici.next()) {
            int idLocalita = rs_matrici.getInt(1);
            // One matrix per location is created lazily on the first row seen for it; locations
            // with no rows get no entry in the returned map.
            PassageTimesTable matrice = matrici.get(idLocalita);
            if (matrice == null) {
                matrice = new PassageTimesTable(idLocalita, orario, null);
                matrici.put(idLocalita, matrice);
            }

            // inserisce la fermata nella matrice
            Integer arcoIngresso = rs_matrici.getInt(2);
            // An arc id of 0 is the stored form of "no arc" and becomes null here; the save method
            // writes null arcs back as 0, so the two must stay in step.
            if (arcoIngresso == 0)
                arcoIngresso = null;
            Integer arcoUscita = rs_matrici.getInt(4);
            if (arcoUscita == 0)
                arcoUscita = null;
            String tipoPassaggio = rs_matrici.getString(5);
            // A two-space passage type is read as the empty type, which is one of the types the
            // save method iterates over.
            if (tipoPassaggio.equals("  "))
                tipoPassaggio = "";
            // A missing entry arc forces type PN whatever is stored. A missing exit arc then
            // forces AN, so a row with both arcs at 0 ends up as AN.
            if (arcoIngresso == null)
                tipoPassaggio = "PN";
            if (arcoUscita == null)
                tipoPassaggio = "AN";
            // Priority is passed before the track id, which is the reverse of their column order.
            matrice.addTime(arcoIngresso, arcoUscita, tipoPassaggio, rs_matrici.getInt(6),
                    rs_matrici.getInt(3));
        }
        rs_matrici.close();
        statement_matrici.close();

        // setta il listener per ogni matrice; una matrice appena letta non è modificata
        for (PassageTimesTable matrice : matrici.values()) {
            matrice.resetModified();
            matrice.setListener(listener);
        }

        return matrici;
    }

    /**
     * carica la matrice per la localita espressa
     */
    public PassageTimesTable loadStationMatrix(int idLocalita, InterfacciaOrario orario, OrarioListener listener)
            throws SQLException {
        // Same transaction requirement as the bulk loader: the caller must hold the permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // The matrix is returned even when the location has no rows, in which case it is empty
        // rather than null.
        PassageTimesTable matrice = new PassageTimesTable(idLocalita, orario, null);

        // query per le matrici
        PreparedStatement statement_matrici = connection.prepareStatement(
                "SELECT \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\" "
                        + "FROM \"tblMatriceStazione\" WHERE \"IDLocalita\" = ? ORDER BY \"Priorita\";");
        statement_matrici.setInt(1, idLocalita);
        ResultSet rs_matrici = statement_matrici.executeQuery();
        while (rs_matrici.next()) {

            // inserisce la fermata nella matrice
            Integer arcoIngresso = rs_matrici.getInt(1);
            // Same decoding as the bulk loader: arc 0 means null, two spaces mean the empty type,
            // and a missing entry or exit arc overrides the type with PN or AN, AN winning when
            // both are missing.
            if (arcoIngresso == 0)
                arcoIngresso = null;
            Integer arcoUscita = rs_matrici.getInt(3);
            if (arcoUscita == 0)
                arcoUscita = null;
            String tipoPassaggio = rs_matrici.getString(4);
            if (tipoPassaggio.equals("  "))
                tipoPassaggio = "";
            if (arcoIngresso == null)
                tipoPassaggio = "PN";
            if (arcoUscita == null)
                tipoPassaggio = "AN";
            matrice.addTime(arcoIngresso, arcoUscita, tipoPassaggio, rs_matrici.getInt(5),
                    rs_matrici.getInt(2));
        }

        rs_matrici.close();
        statement_matrici.close();

        // setta il listener per la matrice; una matrice appena letta non è modificata
        matrice.resetModified();
        matrice.setListener(listener);

        return matrice;
    }

    /**
     * salva le matrici nel database
     */
    public void saveStationMatrices(Map<Integer, PassageTimesTable> matrici) throws SQLException {
        // tipi di occupazioni possibili
        String[] tipi = new String[] { "PN", "AN", "TN", "FN", "" };

        // carica le seguenti queries preparate
        PreparedStatement statement_delete_matrici = connection
                .prepareStatement("DELETE FROM \"tblMatriceStazione\" WHERE (\"IDLocalita\"=?);");
        PreparedStatement statement_insert_matrici = connection.prepareStatement(
                "INSERT INTO \"tblMatriceStazione\"( \"IDLocalita\", \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\") VALUES (?, ?, ?, ?, ?, ?);");

        // Every location in the map is first deleted and then rewritten, so saving replaces that
        // location's rows completely. A null matrix only deletes, which clears the location.
        for (Map.Entry<Integer, PassageTimesTable> entry : matrici.entrySet()) {
            int idLocalita = entry.getKey();
            PassageTimesTable matrice = entry.getValue();

            // inserisce la eliminazione delle matrici di quella localita
            statement_delete_matrici.setInt(1, idLocalita);
            statement_delete_matrici.addBatch();

            // Every pair of entry and exit arcs is combined with every type; pairs with no list
            // for a type are skipped.
            if (matrice != null) {
                // ora scrive tutti i binari della matrice
                for (Integer arcoIngresso : matrice.origins)
                    for (Integer arcoUscita : matrice.destinations)
                        for (String tipo : tipi) {
                            // Priority restarts at 1 for each entry arc, exit arc and type, and
                            // null tracks are skipped without consuming a number. For example a
                            // list of 5, null, 7 is stored as track 5 with priority 1 and track 7
                            // with priority 2.
                            LinkedList<Integer> list = matrice.getTimes(arcoIngresso, arcoUscita, tipo, true);
                            if (list == null)
                                continue;
                            int priorita = 1;
                            for (Integer binario : list) {
                                if (binario == null)
                                    continue;
                                statement_insert_matrici.setInt(1, idLocalita);
                                // Null arcs are stored as 0, which the loaders turn back into
                                // null.
                                statement_insert_matrici.setInt(2, arcoIngresso == null ? 0 : arcoIngresso);
                                statement_insert_matrici.setInt(3, binario);
                                statement_insert_matrici.setInt(4, arcoUscita == null ? 0 : arcoUscita);
                                statement_insert_matrici.setString(5, tipo);
                                statement_insert_matrici.setInt(6, priorita);
                                statement_insert_matrici.addBatch();

                                priorita++; // va alla prossima priorita
                            }
                        }
            }
        }
        // Deletes run before inserts so the new rows are not removed by the delete for their own
        // location.
        statement_delete_matrici.executeBatch();
        statement_delete_matrici.close();
        statement_insert_matrici.executeBatch();
        statement_insert_matrici.close();
    }

    /**
     * restituisce la lista di tutti i treni che fanno parte della famiglia specificata
     */
    public List<DatiTrenoFamiglia> loadTrainFamilies(IDatiFamigliaTreni famiglia, int idVersioneOrario) throws SQLException {
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        List<DatiTrenoFamiglia> treniFamiglia = new LinkedList<>();

        // The history tables are joined on train id, type and starting timetable version, so only
        // train records belonging to the requested version are returned.
        PreparedStatement statement_famiglie_treni = connection.prepareStatement(
                "SELECT \"tblTreno_Storico\".\"IDTreno\", "
                        + "\"IDFamiglia\", "
                        + "\"IDCollezione\", "
                        + "\"Nome\", "
                        + "\"Attivo\", "
                        + "\"ProgressivaTrenoFamiglia\", "
                        + "\"ProgressivaTrenoFamigliaSimmetrico\", "
                        + "\"DaPassaggioFamiglia\", "
                        + "\"APassaggioFamiglia\","
                        + "\"Numero\", "
                        + "\"Colore\" "
                        + "FROM \"tblTrenoFamiglia_Storico\" "
                        + "JOIN \"tblTreno_Storico\" ON (\"tblTrenoFamiglia_Storico\".\"IDTreno\"=\"tblTreno_Storico\".\"IDTreno\" AND \"tblTrenoFamiglia_Storico\".\"Tipo\"=\"tblTreno_Storico\".\"Tipo\" AND \"tblTrenoFamiglia_Storico\".\"IDVersioneOrarioDa\"=\"tblTreno_Storico\".\"IDVersioneOrarioDa\") "
                        + "WHERE (\"IDFamiglia\"=? AND \"tblTrenoFamiglia_Storico\".\"IDVersioneOrarioDa\"=?);");
        statement_famiglie_treni.setInt(1, famiglia.getID());
        statement_famiglie_treni.setInt(2, idVersioneOrario);
        ResultSet rs_famiglie_treni = statement_famiglie_treni.executeQuery();
        while (rs_famiglie_treni.next()) {
            // Each train row gets its own object bound to the given family.
            DatiTrenoFamiglia famigliaTreni = new DatiTrenoFamiglia(famiglia);
            famigliaTreni.idTreno = rs_famiglie_treni.getInt("IDTreno");
            famigliaTreni.idFamiglia = rs_famiglie_treni.getInt("IDFamiglia");
            // Each wasNull check refers to the getter just before it and must stay directly after
            // it; the two progressive numbers, name and number keep null, while a null collection
            // id becomes 0.
            famigliaTreni.progressivaTrenoFamiglia = rs_famiglie_treni.getInt("ProgressivaTrenoFamiglia");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.progressivaTrenoFamiglia = null;
            famigliaTreni.progressivaTrenoFamigliaSimmetrico = rs_famiglie_treni
                    .getInt("ProgressivaTrenoFamigliaSimmetrico");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.progressivaTrenoFamigliaSimmetrico = null;
            famigliaTreni.nome = rs_famiglie_treni.getString("Nome");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.nome = null;
            famigliaTreni.attivo = rs_famiglie_treni.getBoolean("Attivo");
            famigliaTreni.idCollezione = rs_famiglie_treni.getInt("IDCollezione");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.idCollezione = 0;
            // These two columns are read without a null check, so a null value arrives as 0.
            famigliaTreni.daPassaggioFamiglia = rs_famiglie_treni.getInt("DaPassaggioFamiglia");
            famigliaTreni.aPassaggioFamiglia = rs_famiglie_treni.getInt("APassaggioFamiglia");
            famigliaTreni.numeroTreno = rs_famiglie_treni.getString("Numero");
            if (rs_famiglie_treni.wasNull())
                famigliaTreni.numeroTreno = null;
            
            // carica il colore
            String colore = rs_famiglie_treni.getString("Colore");
            // The colour is set only when the column is not null, so trains with no colour keep
            // whatever default the object has.
            if (!rs_famiglie_treni.wasNull())
                famigliaTreni.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            
            // aggiunge il treno alla lista
            treniFamiglia.add(famigliaTreni);
        }
        rs_famiglie_treni.close();
        statement_famiglie_treni.close();

        return treniFamiglia;
    }
    
    /**
     * Returns null when no family row exists for the id and version. If more rows match, the last
     * one read wins, and every object built shares the same list of composition changes.
     */
    public DatiFamigliaTreni loadFamigliaTreni(int idFamiglia, int idVersioneOrario, InterfacciaOrario orario) throws SQLException{
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        DatiFamigliaTreni famiglia = null;
        
        // carica prima le mappe delle composizioni e rango
        Map<Integer, IDatiComposizione> composizioni = new HashMap<>();
        for (IDatiComposizione composizione: orario.getAnagrafica().getComposizioni().getElementi())
            composizioni.put(composizione.getID(), composizione);
        Map<Integer, IDatiRango> ranghi = new HashMap<>();
        for (IDatiRango rango: orario.getAnagrafica().getRanghi().getElementi())
            ranghi.put(rango.getID(), rango);
        
        // ottiene l'elenco dei cambi di composizione
        LinkedList<DatiCambioComposizioneFamiglia> cambiComposizione = new LinkedList<>();
        // Changes are ordered by starting passage, so each one is linked to the next in that
        // order.
        PreparedStatement statement_composizioneFamiglia = connection.prepareStatement(
                "SELECT \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia_Storico\" WHERE (\"IDFamiglia\"=? AND \"IDVersioneOrarioDa\"=?) ORDER BY \"DaPassaggio\";");
        statement_composizioneFamiglia.setInt(1, idFamiglia);
        statement_composizioneFamiglia.setInt(2, idVersioneOrario);
        ResultSet rs_composizioneFamiglia = statement_composizioneFamiglia.executeQuery();
        while (rs_composizioneFamiglia.next()){
            // Each numeric value is checked for null straight after it is read, so a null column
            // stays null instead of turning into 0.0.
            Double pesoTrailer = rs_composizioneFamiglia.getDouble(4);
            if (rs_composizioneFamiglia.wasNull()) pesoTrailer = null;
            Double lunghezzaTrailer = rs_composizioneFamiglia.getDouble(5);
            if (rs_composizioneFamiglia.wasNull()) lunghezzaTrailer = null;
            Double pesoTotale = rs_composizioneFamiglia.getDouble(6);
            if (rs_composizioneFamiglia.wasNull()) pesoTotale = null;
            Double lunghezzaTotale = rs_composizioneFamiglia.getDouble(7);
            if (rs_composizioneFamiglia.wasNull()) lunghezzaTotale = null;
            Double velocitaMassima = rs_composizioneFamiglia.getDouble(8);
            if (rs_composizioneFamiglia.wasNull()) velocitaMassima = null;
            DatiCambioComposizioneFamiglia cambio = new DatiCambioComposizioneFamiglia(
                    rs_composizioneFamiglia.getInt(1), // daPassaggio
                    null,
                    composizioni.get(rs_composizioneFamiglia.getInt(2)),
                    ranghi.get(rs_composizioneFamiglia.getInt(3)),
                    pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
            // Each new change is set as the successor of the previous one, building the chain from
            // the first passage onwards; the last change has no successor.
            if (!cambiComposizione.isEmpty()) cambiComposizione.getLast().setSuccessivo(cambio);
            cambiComposizione.add(cambio);
        }
        rs_composizioneFamiglia.close();
        statement_composizioneFamiglia.close();
        
        // carica ora i dati della famiglia
        PreparedStatement statement_famiglia = connection.prepareStatement(
                "SELECT * FROM \"tblFamigliaTreni_Storico\" WHERE (\"IDFamiglia\"=? AND \"IDVersioneOrarioDa\"=?);");
        statement_famiglia.setInt(1, idFamiglia);
        statement_famiglia.setInt(2, idVersioneOrario);
        ResultSet rs_famiglia = statement_famiglia.executeQuery();
        while (rs_famiglia.next()){
            famiglia = new DatiFamigliaTreni(cambiComposizione, false);
            famiglia.idFamiglia = rs_famiglia.getInt("IDFamiglia");
            famiglia.cadenza = rs_famiglia.getInt("Cadenza");
            famiglia.idCategoria = rs_famiglia.getInt("IDCategoriaTreno");
            famiglia.idGestore = rs_famiglia.getInt("IDGestore");
            if (rs_famiglia.wasNull())
                famiglia.idGestore = null;
            famiglia.descrizione = rs_famiglia.getString("DescrizioneFamiglia");
            famiglia.datiCalcoloTDP = rs_famiglia.getString("DatiCalcoloTDP");
            famiglia.partenzaPrimoTreno = rs_famiglia.getInt("PartenzaPrimoTreno");
            famiglia.numeroCorse = rs_famiglia.getInt("NumeroCorse");
            famiglia.partenzaPrimoTrenoSimmetrico = rs_famiglia.getInt("PartenzaPrimoTrenoSimmetrico");
            famiglia.numeroCorseSimmetrico = rs_famiglia.getInt("NumeroCorseSimmetrico");
            try {
                // When the array column is null the getArray call fails with a
                // NullPointerException, which is caught to leave the symmetry list empty.
                Integer[] ab = (Integer[]) rs_famiglia.getArray("ProgressiveSimmetria").getArray();
                famiglia.progressiveSimmetria.clear();
                famiglia.progressiveSimmetria.addAll(Arrays.asList(ab));
            } catch (NullPointerException ex) {
                famiglia.progressiveSimmetria.clear();
            }
            famiglia.bufferPrima = rs_famiglia.getInt("BufferPrima");
            if (rs_famiglia.wasNull())
                famiglia.bufferPrima = null;
            // A null collection id becomes 0 here, matching how train rows are read.
            famiglia.idCollezione = rs_famiglia.getInt("IDCollezione");
            if (rs_famiglia.wasNull())
                famiglia.idCollezione = 0;
            famiglia.numeroPrimoTreno = rs_famiglia.getInt("NumeroPrimoTreno");
            if (rs_famiglia.wasNull())
                famiglia.numeroPrimoTreno = null;
            famiglia.shiftSimmetrico = rs_famiglia.getInt("ShiftSimmetrico");
            if (rs_famiglia.wasNull())
                famiglia.shiftSimmetrico = null;
            famiglia.stepSomma = rs_famiglia.getInt("StepSomma");
            if (rs_famiglia.wasNull())
                famiglia.stepSomma = null;
            // The boolean flags have no null check; the JDBC getter returns false for a null
            // column.
            famiglia.allungamentiObbigatori = rs_famiglia.getBoolean("AllungamentiObbligatori");
            famiglia.allungamentiCalcolati = rs_famiglia.getBoolean("AllungamentiCalcolati");
            famiglia.allungamentiPercentualiAdd = rs_famiglia.getBoolean("AllungamentiPercentualiAdd");
            famiglia.allungamentiPercentualiSupp = rs_famiglia.getBoolean("AllungamentiPercentualiSupp");
            famiglia.utenteBlocco = rs_famiglia.getString("UtenteBlocco");
            if (rs_famiglia.wasNull())
                famiglia.utenteBlocco = null;
            famiglia.commento = rs_famiglia.getBytes("Commento");
            if (rs_famiglia.wasNull())
                famiglia.commento = null;
            
            // carica i dati del colore
            String colore = rs_famiglia.getString("Colore");
            if (!rs_famiglia.wasNull())
                famiglia.setColor(DatiCategoriaTreno.daStringaAColore(colore));
            
            // carica i dati di tempo del calcolo RTC
            Long rtcTDPCalculationTime = rs_famiglia.getLong("RTCTime");
            // The calculation time and folder are set only when both are present; a time without a
            // folder is ignored.
            if (!rs_famiglia.wasNull()){
                String rtcTDPCalculationFolder = rs_famiglia.getString("RTCFolder");
                if (!rs_famiglia.wasNull())
                    famiglia.setRTCCalculationTimeAndFolder(rtcTDPCalculationTime, rtcTDPCalculationFolder);
            }
        }
        rs_famiglia.close();
        statement_famiglia.close();
        
        return famiglia;
    }
    
    /**
     * Builds one object per passage of the family in passage order, each with its arc data when an
     * arc row exists for the same passage and version.
     */
    public LinkedList<DatiFamigliaPercorsoLocalita> loadFamilyPathLocations(int idFamiglia, int idVersioneOrario) throws SQLException {
        
        // The caller must hold the transaction permit.
        if (transactionLock.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");
        
        LinkedList<DatiFamigliaPercorsoLocalita> percorsiLocalita = new LinkedList<>();
        
        DatiFamigliaPercorsoLocalita percorsoLocalita;
        
        String query = "SELECT "
                + "\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
                + " FROM \"tblFamigliaPercorsoLocalita_Storico\""
                + " LEFT JOIN \"tblFamigliaPercorsoArco_Storico\" ON (\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco_Storico\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\"=\"tblFamigliaPercorsoArco_Storico\".\"Passaggio\" AND \"tblFamigliaPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=\"tblFamigliaPercorsoArco_Storico\".\"IDVersioneOrarioDa\")"
                + " WHERE (\"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\"=" + idFamiglia + " AND \"tblFamigliaPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=" + idVersioneOrario + ") ORDER BY \"tblFamigliaPercorsoLocalita_Storico\".\"IDFamiglia\",\"tblFamigliaPercorsoLocalita_Storico\".\"Passaggio\";";

        // This runs on the shared statement rather than a prepared one, and the ids are placed
        // directly into the query text.
        ResultSet rs_percorso = statement.executeQuery(query);
        while (rs_percorso.next()) {
            
            // crea il percorso localita di base
            percorsoLocalita = new DatiFamigliaPercorsoLocalita();
            
            percorsoLocalita.idFamiglia = rs_percorso.getInt("IDFamiglia");
            percorsoLocalita.passaggio = rs_percorso.getInt("Passaggio");
            // valueOf requires the stored text to match a constant of the enum exactly; any other
            // value throws.
            percorsoLocalita.tipoPassaggio = TipoPassaggio.valueOf(rs_percorso.getString("TipoPassaggio"));
            percorsoLocalita.idLocalita = rs_percorso.getInt("IDLocalita");
            percorsoLocalita.oraArrivo = rs_percorso.getInt("Arrivo");
            if (rs_percorso.wasNull())
                percorsoLocalita.oraArrivo = null;
            percorsoLocalita.oraPartenza = rs_percorso.getInt("Partenza");
            if (rs_percorso.wasNull())
                percorsoLocalita.oraPartenza = null;
            percorsoLocalita.tempoDiSostaMinimo = rs_percorso.getInt("TempoDiSostaMinimo");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaMinimo = null;
            percorsoLocalita.tempoDiSostaAddizionale = rs_percorso.getInt("TempoDiSostaAddizionale");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaAddizionale = null;
            percorsoLocalita.tempoDiSostaSupplementare = rs_percorso.getInt("TempoDiSostaSupplementare");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaSupplementare = null;
            // The two asymmetry values are read without a null check, so a null column gives 0.
            percorsoLocalita.assimmetriaArrivo = rs_percorso.getInt("AssimmetriaArrivo");
            percorsoLocalita.assimmetriaPartenza = rs_percorso.getInt("AssimmetriaPartenza");
            
            // The track id is read before its placement type so wasNull refers to the track
            // column.
            int idBinario = rs_percorso.getInt("IDBinario1");
            if (rs_percorso.wasNull())
                percorsoLocalita.setPiazzamento1(null);
            else
                percorsoLocalita.setPiazzamento1(idBinario);

            // The placement type text must match an enum constant exactly, as for the passage
            // type.
            percorsoLocalita.setTipologiaPiazzamento1(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.valueOf(rs_percorso.getString("TipologiaPiazzamento1")));

            idBinario = rs_percorso.getInt("IDBinario2");
            if (rs_percorso.wasNull())
                percorsoLocalita.setPiazzamento2(null);
            else
                percorsoLocalita.setPiazzamento2(idBinario);

            percorsoLocalita.setTipologiaPiazzamento2(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.valueOf(rs_percorso.getString("TipologiaPiazzamento2")));

            
            percorsoLocalita.tempoDiSostaMassimo = rs_percorso.getInt("TempoDiSostaMassimo");
            if (rs_percorso.wasNull())
                percorsoLocalita.tempoDiSostaMassimo = null;
            percorsoLocalita.arrivoPubblicato = rs_percorso.getInt("ArrivoPubblicato");
            if (rs_percorso.wasNull())
                percorsoLocalita.arrivoPubblicato = null;
            percorsoLocalita.partenzaPubblicata = rs_percorso.getInt("PartenzaPubblicata");
            if (rs_percorso.wasNull())
                percorsoLocalita.partenzaPubblicata = null;
            percorsoLocalita.orarioInterpolato = rs_percorso.getBoolean("OrarioInterpolato");
            
            int idArco = rs_percorso.getInt("IDArco");
            // Arc data is built only when the join found an arc for this passage; otherwise the
            // location keeps no arc object.
            if (!rs_percorso.wasNull()) {
                // imposta il percorso di arco relativo
                DatiFamigliaPercorsoArco percorsoArco = new DatiFamigliaPercorsoArco();

                // The arc copies family and passage from the location row, since the join makes
                // them equal.
                percorsoArco.idFamiglia = percorsoLocalita.idFamiglia;
                percorsoArco.passaggio = percorsoLocalita.passaggio;

                percorsoLocalita.datiFamigliaPercorsoArco = percorsoArco;

                percorsoArco.idArco = idArco;
                // The inverse arc id has no null check, so a null value gives 0.
                percorsoArco.idArcoInverso = rs_percorso.getInt("IDArcoInverso");
                
                percorsoArco.tempoPercorrenzaMinimo = rs_percorso.getInt("TempoPercorrenzaMinimo");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaMinimo = null;
                percorsoArco.tempoPercorrenzaAddizionale = rs_percorso.getInt("TempoPercorrenzaAggiunto");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaAddizionale = null;
                percorsoArco.tempoPercorrenzaSupplementare = rs_percorso.getInt("TempoPercorrenzaSupplementare");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaSupplementare = null;
                percorsoArco.tempoPercorrenzaUlteriore = rs_percorso.getInt("TempoPercorrenzaUlteriore");
                if (rs_percorso.wasNull())
                    percorsoArco.tempoPercorrenzaUlteriore = null;

                // Speeds and service codes go through their setters with null kept, so an absent
                // value is passed on as null rather than 0.
                Integer velocitaImpostazione = rs_percorso.getInt("VelocitaImpostazione");
                if (rs_percorso.wasNull())
                    velocitaImpostazione = null;
                percorsoArco.setVelocitaImpostazione(velocitaImpostazione);

                Integer velocitaImpostazioneInversa = rs_percorso.getInt("VelocitaImpostazioneInversa");
                if (rs_percorso.wasNull())
                    velocitaImpostazioneInversa = null;
                percorsoArco.setVelocitaImpostazioneInversa(velocitaImpostazioneInversa);

                Integer velocitaMassima = rs_percorso.getInt("VelocitaMassima");
                if (rs_percorso.wasNull())
                    velocitaMassima = null;
                percorsoArco.setVelocitaMassima(velocitaMassima);

                Integer velocitaMassimaInversa = rs_percorso.getInt("VelocitaMassimaInversa");
                if (rs_percorso.wasNull())
                    velocitaMassimaInversa = null;
                percorsoArco.setVelocitaMassimaInversa(velocitaMassimaInversa);

                String serviceCode = rs_percorso.getString("ServiceCode");
                if (rs_percorso.wasNull())
                    serviceCode = null;
                percorsoArco.setServiceCode(serviceCode);

                String serviceCodeInverso = rs_percorso.getString("ServiceCodeInverso");
                if (rs_percorso.wasNull())
                    serviceCodeInverso = null;
                percorsoArco.setServiceCodeInverso(serviceCodeInverso);
            }
            
            
            // aggiunge il percorso di localita creato
            percorsiLocalita.addLast(percorsoLocalita);
        }
        rs_percorso.close();
        
        return percorsiLocalita;
    }
	
	public HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>> loadPlacements(List<DatiTrenoFamiglia> treni, int versionId) throws SQLException {
		// The semaphore is held only while a transaction is open, so a free permit means no
		// transaction and the read is refused before any query runs.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// If the list holds two trains with the same ID, the later one wins and receives all of
		// that ID's placements.
		Map<Integer, DatiTrenoFamiglia> mappaTreni = new HashMap<Integer, DatiTrenoFamiglia>();
		for (DatiTrenoFamiglia trf : treni)
			mappaTreni.put(trf.getIDTreno(), trf);
		HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>> ris = new HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>>();
		String query = "SELECT \"tblFamigliaTrenoPiazzamento_Storico\".\"IDTreno\", \"tblFamigliaTrenoPiazzamento_Storico\".\"Passaggio\", " +
				"\"IDBinario\" " +
				"FROM \"tblTreno_Storico\" " +
				"JOIN \"tblFamigliaTrenoPiazzamento_Storico\" " +
				"ON (\"tblFamigliaTrenoPiazzamento_Storico\".\"IDTreno\" = \"tblTreno_Storico\".\"IDTreno\") " +
				"WHERE (\"IDScenario\"=" + scenarioId + " " +
				"AND \"tblFamigliaTrenoPiazzamento_Storico\".\"IDVersioneOrarioDa\"=" + versionId + ") " +
				"ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet rs = statement.executeQuery(query);
		while (rs.next()) {
			DatiPercorsoPiazzamento item = new DatiPercorsoPiazzamento();
			DatiTrenoFamiglia trf = mappaTreni.get(rs.getInt(1));
			// Rows for trains not in the given list are skipped, so the result holds only trains
			// from the list that have at least one placement row.
			if (trf != null) {
				int pa = rs.getInt(2);
				// The stored passage counts from 1 within the family segment, so it is shifted
				// onto the family's own numbering: with daPassaggioFamiglia 10 and a stored
				// passage of 3 the key becomes 12.
				item.passaggioFamiglia = trf.daPassaggioFamiglia + pa - 1;
				item.idBinario = rs.getInt(3);
				// getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// track from track 0; the same pattern recurs for every nullable column below.
				if (rs.wasNull())
					item.idBinario = null;
				Map<Integer, DatiPercorsoPiazzamento> elemento = ris.get(trf);
				if (elemento == null) {
					elemento = new HashMap<Integer, DatiPercorsoPiazzamento>();
					ris.put(trf, elemento);
				}
				// Entries are keyed by the shifted family passage, so two rows landing on the same
				// passage keep only the last one read.
				elemento.put(item.passaggioFamiglia, item);
			}
		}
		return ris;
	}
	
	public LinkedList<DatiPeriodicitaFamiglia> loadPeriodicitaFamiglia(int idFamiglia, int versionId) throws SQLException {
		// This stays null, not an empty list, when the family has no periodicity rows, so callers
		// must check for null.
		LinkedList<DatiPeriodicitaFamiglia> ris2 = null;
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// Registrazione di \"tblPeriodicitaFamiglia_Storico\"
		ResultSet rs2 = statement.executeQuery("SELECT \"DaPassaggio\", \"IDServizio\" FROM \"tblPeriodicitaFamiglia_Storico\" WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"DaPassaggio\"");
		while (rs2.next()) {
			if (ris2 == null)
				ris2 = new LinkedList<DatiPeriodicitaFamiglia>();
			DatiPeriodicitaFamiglia elementoPeriodicita = new DatiPeriodicitaFamiglia();
			elementoPeriodicita.idFamiglia = idFamiglia;
			elementoPeriodicita.daPassaggio = rs2.getInt(1);
			elementoPeriodicita.idServizio = rs2.getInt(2);
			ris2.addLast(elementoPeriodicita);
		}
		rs2.close();
		return ris2;
	}
	
	public DatiTrenoSingolo loadTrainSingle(int idTreno, int versionId, CompositionRepository compositionSet) throws SQLException {
		DatiTrenoSingolo result = null;
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// Caricamento materiale rotabile con connessioni preparate
		Map<Integer, IDatiComposizione> mappacomps = new HashMap<Integer, IDatiComposizione>();
		// Compositions are indexed by ID so each change row can be resolved. With duplicate IDs
		// the last one wins.
		for (IDatiComposizione comp : compositionSet.getAll()) {
			mappacomps.put(comp.getID(), comp);
		}
		List<DatiCambioComposizioneTreno> composizione = new LinkedList<DatiCambioComposizioneTreno>();
		PreparedStatement pstmtCambiComposizione = connection.prepareStatement("SELECT \"DaPassaggio\", \"IDComposizione\" FROM \"tblComposizioneTreno_Storico\" WHERE (\"IDTreno\"=? AND \"IDVersioneOrarioDa\"=?) ORDER BY \"DaPassaggio\";");
		pstmtCambiComposizione.setInt(1, idTreno);
		pstmtCambiComposizione.setInt(2, versionId);
		ResultSet rs = pstmtCambiComposizione.executeQuery();
		while (rs.next()) {
			// An IDComposizione missing from the set gives a change with a null composition. Each
			// change is linked to the one after it in passage order.
			DatiCambioComposizioneTreno cct = new DatiCambioComposizioneTreno(rs.getInt(1), null, mappacomps.get(rs.getInt(2)));
			if (!composizione.isEmpty())
				composizione.get(composizione.size() - 1).setSuccessivo(cct);
			composizione.add(cct);
		}
		rs.close();
		pstmtCambiComposizione.close();
		// Altri dati		
		TrenoRiferimento tr = new TrenoRiferimento(idTreno);			
		PreparedStatement pstmtRegistroTrenoSingolo = connection.prepareStatement("SELECT " +
				// Dati treno
				"\"tblTreno_Storico\".\"IDTreno\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", " +
				// Dati cambi numero
				"\"Passaggio\", " +
				"\"NumeroTreno\", \"UtenteBlocco\", " +
				"\"Colore\"" +
				" FROM \"tblTrenoSingolo_Storico\" " +
				"JOIN \"tblTreno_Storico\" " +
				"ON(\"tblTrenoSingolo_Storico\".\"IDTreno\"=\"tblTreno_Storico\".\"IDTreno\" AND \"tblTrenoSingolo_Storico\".\"Tipo\"=\"tblTreno_Storico\".\"Tipo\" AND \"tblTrenoSingolo_Storico\".\"IDVersioneOrarioDa\"=\"tblTreno_Storico\".\"IDVersioneOrarioDa\") " +
				"LEFT JOIN \"tblCambioNumero_Storico\" " +
				"ON (\"tblTreno_Storico\".\"IDTreno\"=\"tblCambioNumero_Storico\".\"IDTreno\" AND \"tblTreno_Storico\".\"IDVersioneOrarioDa\"=\"tblCambioNumero_Storico\".\"IDVersioneOrarioDa\") " +
				"WHERE (\"tblTreno_Storico\".\"IDTreno\"=? AND \"tblTreno_Storico\".\"IDVersioneOrarioDa\"=?) ORDER BY \"tblTreno_Storico\".\"IDTreno\",\"Passaggio\";");
		pstmtRegistroTrenoSingolo.setInt(1, idTreno);
		pstmtRegistroTrenoSingolo.setInt(2, versionId);
		ResultSet rs3 = pstmtRegistroTrenoSingolo.executeQuery();
		// Ora costruiamo
		while (rs3.next()) {
			// The LEFT JOIN yields one row per number change. Only the first row builds the train,
			// and every later row only appends a number change.
			if (result != null) {
				DatiCambioNumero cnt = new DatiCambioNumero();
				cnt.idTreno = tr;
				cnt.daPassaggio = rs3.getInt("Passaggio");
				cnt.numero = rs3.getString("NumeroTreno");
				result.cambiNumero.addLast(cnt);
				continue;
			}
			result = new DatiTrenoSingolo(composizione, Collections.EMPTY_LIST);
			result.idTreno = idTreno;
			// Registrazione treno singolo
			result.nome = rs3.getString("Nome");
			if (rs3.wasNull())
				result.nome = null;
			result.attivo = rs3.getBoolean("Attivo");
			result.idCategoria = rs3.getInt("IDCategoriaTreno");
			result.idGestore = rs3.getInt("IDGestore");
			if (rs3.wasNull())
				result.idGestore = null;
			result.bufferPrima = rs3.getInt("BufferPrima");
			if (rs3.wasNull())
				result.bufferPrima = null;
			result.idCollezione = rs3.getInt("IDCollezione");
			// A missing collection is stored as 0 rather than null.
			if (rs3.wasNull())
				result.idCollezione = 0;
			result.utenteBlocco = rs3.getString("UtenteBlocco");
			if (rs3.wasNull())
				result.utenteBlocco = null;
			String coloreDati = rs3.getString("Colore");
			// The colour is only set when the column has a value, so a NULL leaves the object's
			// default colour in place.
			if (!rs3.wasNull())
				result.setColor(DatiCategoriaTreno.daStringaAColore(coloreDati));
			// Registrazione cambio numero
			DatiCambioNumero cnt = new DatiCambioNumero();
			cnt.idTreno = tr;
			cnt.daPassaggio = rs3.getInt("Passaggio");
			cnt.numero = rs3.getString("NumeroTreno");
			// With no number-change rows the LEFT JOIN gives a NULL Passaggio, which getInt reads
			// as 0. The single entry is then forced to start at passage 1 with an empty number, so
			// the train always has at least one number change.
			if (cnt.daPassaggio <= 0) {
				cnt.daPassaggio = 1;
				cnt.numero = "";
			}
			result.cambiNumero.addLast(cnt);
		}
		rs3.close();
		pstmtRegistroTrenoSingolo.close();
		// This is null when no row matches the train and version.
		return result;
	}
	
	public LinkedList<DatiPercorsoLocalita> loadRoutePoints(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiPercorsoLocalita> ris2 = new LinkedList<DatiPercorsoLocalita>();
		String query = "SELECT " +
				"\"tblPercorsoLocalita_Storico\".\"IDTreno\", \"tblPercorsoLocalita_Storico\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", " +
				"\"IDBinario\", " +
				// Orari
				"\"Arrivo\", \"Partenza\", " +
				"\"ArrivoPubblicato\", \"PartenzaPubblicata\", " +
				"\"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", " +
				// Dati arco
				"\"IDArco\", \"TempoPercorrenzaMinimo\", " +
				"\"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", " +
				"\"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", " +
				"\"ServiceCode\"" +
				" FROM \"tblTreno_Storico\" " +
				"JOIN \"tblPercorsoLocalita_Storico\" " +
				"ON (\"tblPercorsoLocalita_Storico\".\"IDTreno\" = \"tblTreno_Storico\".\"IDTreno\" AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\" = \"tblTreno_Storico\".\"IDVersioneOrarioDa\") " +
				"LEFT JOIN \"tblPercorsoArco_Storico\" " +
				"ON (\"tblPercorsoLocalita_Storico\".\"IDTreno\" = \"tblPercorsoArco_Storico\".\"IDTreno\" AND \"tblPercorsoLocalita_Storico\".\"Passaggio\"=\"tblPercorsoArco_Storico\".\"Passaggio\" AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=\"tblPercorsoArco_Storico\".\"IDVersioneOrarioDa\") " +				
				"WHERE (\"tblPercorsoLocalita_Storico\".\"IDTreno\"=" + idTreno + " " +
				"AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=" + versionId + ") " +
				"ORDER BY \"tblPercorsoLocalita_Storico\".\"IDTreno\",\"Passaggio\";";
		ResultSet rs = statement.executeQuery(query);
		while (rs.next()) {
			DatiPercorsoLocalita pl = new DatiPercorsoLocalita();
			
			pl.passaggio = rs.getInt("Passaggio");
			// valueOf needs the stored text to match an enum constant exactly. It throws on an
			// unknown name or on NULL.
			pl.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			pl.idLocalita = rs.getInt("IDLocalita");
			pl.idBinarioPiazzamento = rs.getInt("IDBinario");
			if (rs.wasNull())
				pl.idBinarioPiazzamento = null;
			pl.oraArrivo = rs.getInt("Arrivo");
			if (rs.wasNull())
				pl.oraArrivo = null;
			pl.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				pl.oraPartenza = null;
			pl.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				pl.arrivoPubblicato = null;
			pl.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				pl.partenzaPubblicata = null;
			pl.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				pl.tempoDiSostaMinimo = null;
			pl.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				pl.tempoDiSostaAddizionale = null;
			pl.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				pl.tempoDiSostaSupplementare = null;
			// Percorso arco
			int idArco = rs.getInt("IDArco");
			// Arc data exists only when the LEFT JOIN found an arc row for this passage. A NULL
			// IDArco means no arc, and datiPercorsoArco stays unset.
			if (!rs.wasNull()) {
				DatiPercorsoArco pa = new DatiPercorsoArco();
				pa.idTreno = pl.idTreno;
				pa.passaggio = pl.passaggio;
				pl.datiPercorsoArco = pa;
				pa.idArco = idArco; 
				pa.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					pa.tempoPercorrenzaMinimo = null;
				pa.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					pa.tempoPercorrenzaAddizionale = null;
				pa.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					pa.tempoPercorrenzaSupplementare = null;
				pa.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					pa.tempoPercorrenzaUlteriore = null;
				// The speeds and the service code go through setters, with null kept as null when
				// the column is empty.
				Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					velocitaImpostazione = null;
				pa.setVelocitaImpostazione(velocitaImpostazione);
				Integer velocitaMassima = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					velocitaMassima = null;
				pa.setVelocitaMassima(velocitaMassima);
				String serviceCode = rs.getString("ServiceCode");
				if (rs.wasNull())
					serviceCode = null;
				pa.setServiceCode(serviceCode);
			}
			pl.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			ris2.addLast(pl);
		}
		rs.close();
		return ris2;
	}

	public LinkedList<DatiCambioComposizioneTreno> loadCompositionChanges(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiCambioComposizioneTreno> ris2 = new LinkedList<DatiCambioComposizioneTreno>();
		ResultSet rs = statement.executeQuery("SELECT \"IDTreno\", \"DaPassaggio\", \"IDComposizione\" FROM \"tblComposizioneTreno_Storico\" WHERE (\"IDTreno\"=" + idTreno + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"IDTreno\", \"DaPassaggio\"");
		while (rs.next()) {
			ris2.add(null);
		}
		rs.close();
		return ris2;
	}
	
	public LinkedList<DatiPeriodicitaTreno> loadPeriodicitaTreno(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiPeriodicitaTreno> ris2 = new LinkedList<DatiPeriodicitaTreno>();
		ResultSet rs = statement.executeQuery("SELECT \"DaPassaggio\", \"Bitmask\", \"IDServizio\" FROM \"tblPeriodicitaTreno_Storico\" WHERE (\"IDTreno\"=" + idTreno + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"DaPassaggio\"");
		while (rs.next()) {
			int daPassaggio = rs.getInt(1);
			DatiPeriodicitaTreno dpt;
			boolean[] bitmask = null;
			Array bitmaskArr = rs.getArray(2);
			if (bitmaskArr == null)
				bitmask = null;
			else
				bitmask = ArrayUtils.toPrimitive((Boolean[]) bitmaskArr.getArray());
			// This repeats the null check for the array column that was just read. A NULL array
			// already leaves bitmask null.
			if (rs.wasNull())
				bitmask = null;
			Integer idServizio = rs.getInt(3);
			if (rs.wasNull())
				idServizio = null;
			TrenoRiferimento riferimento = null;
			// A service ID takes precedence: the day bitmask is used only when the row has no
			// service.
			if (idServizio == null) {
				dpt = new DatiPeriodicitaTreno(riferimento, daPassaggio, bitmask);
			} else {
				dpt = new DatiPeriodicitaTreno(riferimento, daPassaggio, idServizio);
			}
			ris2.addLast(dpt);
		}
		rs.close();
		return ris2;
	}
    
}
