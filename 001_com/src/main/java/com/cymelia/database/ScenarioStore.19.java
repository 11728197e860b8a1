package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaSpeciale;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTreno;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore {

    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private Statement statement;
    private Semaphore transactionLock = new Semaphore(1);
    public static final boolean EMPTY_BOOLEANS[] = new boolean[0];
    public static final Boolean EMPTY_BOOLEAN_OBJECTS[] = new Boolean[0];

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
            l_queryCodici.setArray(2, connection.createArrayOf("bool", toBooleanObjects(l_codice.codice)));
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
            l_queryPeriodStorico.setLong(2, 2147483646L);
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
            l_queryCodiciStorico.setLong(2, 2147483646L);

            for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
                l_queryCodiciStorico.setInt(3, i_svc.idServizio);
                l_queryCodiciStorico.setArray(4, connection.createArrayOf("bool", toBooleanObjects(l_codice.codice)));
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
                l_speciale.setLong(2, 2147483646L);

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
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaSpeciale_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_svc.idServizio
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaServizio_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_svc.idServizio
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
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
            l_queryCodici.setArray(2, connection.createArrayOf("bool", toBooleanObjects(l_codice.codice)));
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
            l_queryPeriodStorico.setLong(2, 2147483646L);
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
            l_queryCodiciStorico.setLong(2, 2147483646L);

            for (DatiPeriodicitaCodice l_codice : i_svc.periodicitaCodici) {
                l_queryCodiciStorico.setInt(3, i_svc.idServizio);
                l_queryCodiciStorico.setArray(4, connection.createArrayOf("bool", toBooleanObjects(l_codice.codice)));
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
                l_speciale.setLong(2, 2147483646L);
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
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaSpeciale_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_idService
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            statement.executeUpdate("UPDATE \"tblPeriodicitaServizio_Storico\" SET \"IDVersioneOrarioA\"=" + (i_idNuovaVersione - 1)
                    + " WHERE (\"IDServizio\"=" + i_idService
                    + " AND \"IDVersioneOrarioDa\"<" + i_idNuovaVersione
                    + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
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
                ll_d = toPrimitiveBooleans((Boolean[]) ll_a.getArray());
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
}
