package com.cymelia.database;

import com.cymelia.core.operators.CompositionPartRepository;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiRotabile;
import com.cymelia.strutture.IDatiParteComposizione;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Reads and writes scenario data through one connection. Every data method requires a transaction
 * to have been begun first, signalled by the semaphore permit being taken.
 */
public class ScenarioStore {
	/**
	 * Upper bound of an open history interval: a history row with IDVersioneOrarioA equal to this
	 * value is the current one. Versions must stay below it so that closing a row with versione -
	 * 1 never collides with it.
	 */
	private final static long MAX_ID = Integer.MAX_VALUE - 1;
	
	private int scenarioId;
	private boolean historyEnabled;

	private Connection connection;
	private Statement statement;
	private Semaphore transactionLock = new Semaphore(1);

	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];

	private final LinkedList<Integer> idQueue = new LinkedList<Integer>();
	private final LinkedList<Integer> pendingIds = new LinkedList<Integer>();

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
	public Set<DatiRotabile> loadRotabili(CompositionPartRepository repository) throws SQLException {
		if (transactionLock.availablePermits() > 0) throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Parts are indexed by id so each row can be matched to its composition part; an id not in
		// the repository yields a null part.
		final Map<Integer, IDatiParteComposizione> map = new HashMap<Integer, IDatiParteComposizione>();
		for (IDatiParteComposizione composizione : repository.getAll()) {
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

}
