package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza.Stato;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Semaphore;

public class ScenarioStore {
	/**
	 * Upper bound that marks a history row as still valid; 2147483646 is one less than
	 * Integer.MAX_VALUE, so it fits the integer version columns.
	 */
	private static final long MAX_ID = 2147483646;
	private int scenarioId;
	private boolean historyEnabled;
	private Statement statement;
	private Connection connection;
	private Semaphore transactionLock = new Semaphore(1);
	
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];
	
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
				occorrenze = toPrimitiveBooleans(ints);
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
				ps.setArray(3, connection.createArrayOf("bool", toBooleanObjects(d.occorrenze)));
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
					ps.setArray(5, connection.createArrayOf("bool", toBooleanObjects(d.occorrenze)));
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
	
	private final LinkedList<Integer> cachedCorrispondenzaIds = new LinkedList<>();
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

}
