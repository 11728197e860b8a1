package com.cymelia.database;

import com.cymelia.core.operators.ScenarioModel;
import com.cymelia.cache.LineaRepository;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IntervalloTemporale;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/** Accesses the scenario data in the database, optionally keeping
 * the history of the changes. */
public class ScenarioStore {

	public final static boolean[] EMPTY_BOOLEANS = new boolean[0];
	public final static Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];
	
	private Connection connection;
	private Semaphore transactionLock = new Semaphore(1);
	private boolean historyEnabled;
	private OrarioListener calendarContext;
	private IdGenerator auxFactory;
	private Statement statement;
	private int scenarioId;
	
	private final LinkedList<Integer> pendingIds = new LinkedList<Integer>();
			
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
	public LineaRepository loadLines(ScenarioModel codiceFactory, TimetableEditor editor) throws SQLException {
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
				linee.add(new DatiLinea(idLinea, uuid, codici.get(idLinea), calendarContext, false));
		}
		linee2.close();
		tblLinea.close();
		return new LineaRepository(linee, codiceFactory, calendarContext, editor, auxFactory);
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
	public void insertLinee(ScenarioModel codiceFactory, Iterable<DatiLinea> linee, 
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
		for (DatiLinea linea : (Iterable<DatiLinea>)linee) {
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
    public void replaceLinee(ScenarioModel codiceFactory, Iterable<DatiLinea> linee,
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
        for (DatiLinea linea : (Iterable<DatiLinea>)linee) {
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
	
}
