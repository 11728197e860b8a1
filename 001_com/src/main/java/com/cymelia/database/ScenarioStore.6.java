package com.cymelia.database;

import com.cymelia.database.modello.gestori.CategoriaTrenoManager;
import com.cymelia.database.modello.gestori.CodeTypeManager;
import com.cymelia.database.modello.gestori.StationLoadFactorManager;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiStationLoadFactor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Reads and writes the tracks, platforms and minimum TDS values of one scenario. Every method that
 * checks transactionLock refuses to run unless the single permit has already been taken, which is
 * how an open transaction is detected.
 */
public class ScenarioStore {
	/** Connessione al database */
	private Connection connection;
	/** ID dello scenario correntemente caricato */
	private int scenarioId;
	/** Abilita lo storico delle modifiche al TDS minimo */
	private boolean historyEnabled;
	private Statement statement;
	/** Semaforo di transazioni */
	private Semaphore transactionLock = new Semaphore(1);
	/** Array vuoto di boolean */
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	/** Array vuoto di Boolean */
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];
	/** Lista di IDBinario preallocati */
	private final LinkedList<Integer> cachedBinarioIds = new LinkedList<Integer>();
	private final LinkedList<Integer> arcoIdCache = new LinkedList<Integer>();
	private final LinkedList<Integer> cachedTdsIds = new LinkedList<Integer>();
	private final LinkedList<Integer> cachedVersionIds = new LinkedList<Integer>();
	
	/**
	 * Carica tutti i binari dallo scenario corrente
	 * 
	 * @param codeTypes Riferimento al gestore dei tipi di codici
	 * @param marciapiedi Marciapiedi per località, le cui posizioni vengono
	 *                    saltate nella normalizzazione
	 * @return Lista dei binari caricati, organizzati per ID della stazione
	 * @throws SQLException
	 */
	public Map<Integer, Map<Integer, DatiBinario>> loadBinari(CodeTypeManager codeTypes, 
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
				binario.mappaDescrizioniBinario = codeTypes.buildDescrizioniBinario(binario.idBinario,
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
	public void insertBinari(CodeTypeManager codeTypes, 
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
			for (Map.Entry<Integer, String> codice : codeTypes.listCodici(binario.mappaDescrizioniBinario)) {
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
	public void updateBinari(CodeTypeManager codeTypes, 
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
			for (Map.Entry<Integer, String> codice : codeTypes.listCodici(binario.mappaDescrizioniBinario)) {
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
	public List<DatiTDSMinimo> loadTDSMinimi(CategoriaTrenoManager categorie, StationLoadFactorManager stationLoadFactors) 
			throws SQLException {

		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		/* Ottengo gli station load factor e le categorie treno */
		Map<Integer, IDatiStationLoadFactor> stationLoadFactorPerId = new HashMap<Integer, IDatiStationLoadFactor>();
		// The IDs are indexed so each row can be resolved in constant time. An ID with no match
		// leaves a null station load factor or category on the loaded row.
		for (IDatiStationLoadFactor stationLoadFactor : stationLoadFactors.getStationLoadFactors())
			stationLoadFactorPerId.put(stationLoadFactor.getID(), stationLoadFactor);
		Map<Integer, IDatiCategoriaTreno> categoriePerId = new HashMap<Integer, IDatiCategoriaTreno>();
		for (IDatiCategoriaTreno categoria : categorie.getCategorie())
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
							+ 2147483646L + ");");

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
				tdsMinimoStorico.setLong(2, 2147483646L);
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
}
