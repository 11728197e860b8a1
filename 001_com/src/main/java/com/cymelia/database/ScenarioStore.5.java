package com.cymelia.database;

import com.cymelia.database.model.codes.CodeTypes;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoDiArco;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class ScenarioStore {

	private static final long MAX_ID = 2147483646L;

	private Connection connection;
	private int scenarioId;
	private Statement statement;
	private Semaphore transactionLock = new Semaphore(1);

	/** Array di boolean vuoto riutilizzabile */
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];

	private final LinkedList<Integer> idQueue = new LinkedList<Integer>();

	private final LinkedList<Integer> cachedBinarioIds = new LinkedList<Integer>();

	private final LinkedList<Integer> pendingIds = new LinkedList<Integer>();

	/** Lista di id preallocati per gli archi */
	private final LinkedList<Integer> arcoIdCache = new LinkedList<Integer>();

	/**
	 * Salva nuove localita sul database (chiamare sempre insertLocalita
	 * accedendo con superaccesso!)
	 *
	 * @param codeTypes
	 * @param localite
	 * @throws SQLException
	 */
	public void insertLocalita(CodeTypes codeTypes, Set<DatiLocalita> localite) throws SQLException {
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
	public void updateAllLocalita(CodeTypes codeTypes, Set<DatiLocalita> localite) throws SQLException {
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
	public void updateLocalita(CodeTypes codeTypes, DatiLocalita localita) throws SQLException {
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

	public Map<Integer, DatiArco> loadArchi(CodeTypes codeTypes, List<IDatiTipoDiArco> tipi) throws SQLException {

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
					arco.mappaDescrizioni = codeTypes.toDescrizioni(arco.idArco, codiciArco);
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
			arco.mappaDescrizioni = codeTypes.toDescrizioni(arco.idArco, codiciArco);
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
	public void insertArchi(CodeTypes codeTypes, Set<DatiArco> archi) throws SQLException {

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
	public void updateArchi(CodeTypes codeTypes, Set<DatiArco> archi) throws SQLException {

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

}
