package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.SegmentKey;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IntervalloTemporale;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Mantiene in memoria i dati relativi allo stato del database
 * e ne gestisce l'aggiornamento in base ai dati nelle strutture dati
 */
public class ScenarioStore
{
    private Connection dbCon;
    private int idScenario;
    private boolean useVersions;
    private OrarioListener calendario;
    private Statement dbStatement;
    /**
     * The transaction guard is inverted from what it looks like: a free permit means no
     * transaction is open. Every method that checks it throws unless a caller has already acquired
     * the single permit, so one transaction runs at a time.
     */
    private Semaphore transaction = new Semaphore(1);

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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Parametri di chiusura della versione
        if (useVersions)
        {
            // Aggiorno la versione "a" del record corrente della tabella agganciata
            dbStatement.executeUpdate("UPDATE \"tblCorrispondenze_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento
            PreparedStatement updateCorrStmt = dbCon.prepareStatement("INSERT INTO \"tblCorrispondenze_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDLocalita\", \"TempoMinimoInversione\", \"TempoMinimoProseguimento\") VALUES (?, ?, ?, ?, ?, ?);");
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
        PreparedStatement updateCorrStmt = dbCon.prepareStatement("UPDATE \"tblCorrispondenze\" SET \"IDLocalita\"=?, \"TempoMinimoInversione\"=?, \"TempoMinimoProseguimento\"=? WHERE \"IDCorrispondenza\"=?;");
        // The live table keeps only the current state. The versioned copy is kept solely in the
        // _Storico table, and only when useVersions is set.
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
        dbStatement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza());

        // Prepara lo statement di inserimento
        PreparedStatement namesStmt = dbCon.prepareStatement("INSERT INTO \"tblTrenoCorrispondente\" (\"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?);");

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
        if (useVersions)
        {
            // Aggiorna l'ultimo valore
            dbStatement.executeUpdate("UPDATE \"tblTrenoCorrispondente_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + corrispondencia.getIDCorrispondenza() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento dello storico
            PreparedStatement treniCorrHistStmt = dbCon.prepareStatement("INSERT INTO \"tblTrenoCorrispondente_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDTreno\", \"Passaggio\", \"InArrivo\", \"CorrispondenzaPasseggeri\") VALUES (?, ?, ?, ?, ?, ?, ?);");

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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Cancella i treni corrispondenti
        dbStatement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Cancella le manovre
        dbStatement.executeUpdate("DELETE FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Cancella la corrispondenza
        dbStatement.executeUpdate("DELETE FROM \"tblCorrispondenze\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Parametri di chiusura della versione
        if (useVersions)
        {
            // On deletion, history rows are only closed and never removed, and no new row is
            // inserted. Versions before idVersione therefore still read the old data.
            dbStatement.executeUpdate("UPDATE \"tblTrenoCorrispondente_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            dbStatement.executeUpdate("UPDATE \"tblManovra_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
            dbStatement.executeUpdate("UPDATE \"tblCorrispondenze_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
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
        if (transaction.availablePermits() > 0)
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

        PreparedStatement lookupManovraStmt = dbCon.prepareStatement("SELECT \"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DeltaInizioRispettoTreno\", \"DaDeposito\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\" FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=ANY(ARRAY[" + corrispondenze.toString() + "])");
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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Parametri di chiusura della versione
        if (useVersions)
        {
            // Prepara lo statement
            PreparedStatement insertManovraStmt = dbCon.prepareStatement("INSERT INTO \"tblManovra_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DaDeposito\", \"DeltaInizioRispettoTreno\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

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
                insertManovraStmt.setArray(11, dbCon.createArrayOf("int4", manovra.idRotabili.toArray()));

            // Esegue
            insertManovraStmt.executeUpdate();

            // Chiude lo statement
            insertManovraStmt.close();
        }

        // Prepara lo statement
        PreparedStatement insertManovraStmt = dbCon.prepareStatement("INSERT INTO \"tblManovra\"(\"IDCorrispondenza\", \"IDDepositoRef\", \"OraInizioManovra\", \"DaDeposito\", \"DeltaInizioRispettoTreno\", \"TDSMinimo\", \"DurataManovra\", \"IDComposizione\", \"IDRotabili\", \"IDTreno\", \"Passaggio\", \"Arrivo\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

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
            insertManovraStmt.setArray(9, dbCon.createArrayOf("int4", manovra.idRotabili.toArray()));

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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Esegue
        dbStatement.executeUpdate("DELETE FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=" + idCorrispondenza);

        // Parametri di chiusura della versione
        if (useVersions)
            dbStatement.executeUpdate("UPDATE \"tblManovra_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDCorrispondenza\"=" + idCorrispondenza + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");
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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Crea la tabella
        Map<Integer, Set<SegmentKey>> elencoPerditempi = new HashMap<Integer, Set<SegmentKey>>();

        // Carica i perditempi
        PreparedStatement perditempiStmt = dbCon.prepareStatement("SELECT \"tblFamigliaPerditempiStazione\".\"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\" FROM \"tblFamigliaPerditempiStazione\" JOIN \"tblFamigliaTreni\" ON (\"tblFamigliaPerditempiStazione\".\"IDFamiglia\"=\"tblFamigliaTreni\".\"IDFamiglia\") WHERE \"IDScenario\"=?");
        // The join through tblFamigliaTreni limits the rows to families of this scenario.
        perditempiStmt.setInt(1, idScenario);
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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Crea la tabella
        Set<SegmentKey> elencoPerditempi = new HashSet<SegmentKey>();

        // Carica i perditempi
        PreparedStatement perditempiStmt = dbCon.prepareStatement("SELECT \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\" FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"=?");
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
        if (transaction.availablePermits() > 0)
            throw new RuntimeException("Devo prima iniziare una transazione!");

        // Cancella tutti i perditempi
        dbStatement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"=" + idFamiglia);

        // Salva i perditempi
        PreparedStatement perditempiStmt = dbCon.prepareStatement("INSERT INTO \"tblFamigliaPerditempiStazione\"(\"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?);");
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
        if (useVersions)
        {
            // Aggiorna l'ultimo valore
            dbStatement.executeUpdate("UPDATE \"tblFamigliaPerditempiStazione_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + (Integer.MAX_VALUE - 1) + ")");

            // Prepara lo statement di inserimento della cronologia
            PreparedStatement perditempiStoricoStmt = dbCon.prepareStatement("INSERT INTO \"tblFamigliaPerditempiStazione_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"Fermata\", \"PerditempoArrivo\", \"PerditempoPartenza\", \"IDBinarioStazione\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);");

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
                + "(\"tblOreDiPunta\".\"IDArco\"=\"tblArco\".\"IDArco\") WHERE (\"IDScenario\"=" + idScenario + ");";
        // This method does not check the transaction permit and runs on the shared dbStatement.
        // Running another query on that statement while this result set is open closes it.
        ResultSet oreDiPuntaResultSet = dbStatement.executeQuery(sql);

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
}
