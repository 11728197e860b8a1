package com.cymelia.database;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiRotabiliTreno;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Every write method checks transactionLock and refuses to run while its single permit is still
 * free. A free permit means no transaction has been started, so an open transaction is one whose
 * permit is held.
 */
public class ScenarioStore {

    private Connection connection;
    private int scenarioId;
    private boolean historyEnabled;
    private Statement statement;
    private Semaphore transactionLock = new Semaphore(1);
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
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            statement.executeUpdate("UPDATE \"tblRotabileTreno_Storico\" SET \"IDVersioneOrarioA\"=" +
                    String.valueOf(versioneOrarioCorrenteSNAPSHOT - 1) + " WHERE (\"IDTreno\"=" + treno.getIDTreno() +
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");

            //向数据库加载列车组成
            s = connection.prepareStatement("INSERT INTO \"tblComposizioneTreno_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"DaPassaggio\", \"IDComposizione\") VALUES (?, ?, ?, ?, ?);");
            // The version bounds and the train id are the same for every history row, so they are
            // bound once.
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, 2147483646L);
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
            s.setLong(2, 2147483646L);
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
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
            //Salva lo storico
            s = connection.prepareStatement("INSERT INTO \"tblComposizioneFamiglia_Storico\"" +
                    "(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", " +
                    "\"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            s.setInt(1, versioneOrarioCorrenteSNAPSHOT);
            s.setLong(2, 2147483646L);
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
            s.setLong(2, 2147483646L);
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
                    " AND \"IDVersioneOrarioDa\"<" + versioneOrarioCorrenteSNAPSHOT + " AND \"IDVersioneOrarioA\"=" + 2147483646L + ")");
        }

        // Deleting a date that is not present changes nothing, which is what lets
        // saveNationalHoliday call this unconditionally.
        statement.executeUpdate("DELETE FROM \"tblFestivitaNazionali\" WHERE (\"Data\"=" + data + " AND \"IDScenario\"=" + scenarioId + ");");

    }

}
