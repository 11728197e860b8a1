package com.cymelia.database;

import com.cymelia.database.model.catalog.CodeTypeCatalog;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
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
    private OrarioListener calendarContext;
    private IdGenerator auxFactory;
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
    protected ScenarioStore(Connection connection, int scenarioId, boolean historyEnabled, OrarioListener calendarContext, IdGenerator auxFactory) {
        this.connection = connection;
        this.scenarioId = scenarioId;
        this.historyEnabled = historyEnabled;
        this.calendarContext = calendarContext;
        this.auxFactory = auxFactory;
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
        return new CodeTypeCatalog(dtc, calendarContext, auxFactory, localitaCache, arcoCache);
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
    
}
