/*
 * Reads and writes the rows of the path, maneuver-path, circolato, simulation-file and
 * simulation-area tables over one JDBC connection, with the scenario id fixed when the object is
 * built. Reads return plain objects or maps. Writes to files and areas run only in editing mode:
 * startEditingSimulazione turns off autocommit, the write methods add to that one transaction, and
 * completeEditingSimulazione commits it. A failing file or area write rolls back the whole open
 * transaction and turns autocommit back on. The path and read methods do not check editing mode,
 * and SQL errors are logged to "mainLogger" and reported through return values such as null, -1 or
 * false instead of being thrown.
 */
package com.cymelia.ot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class DBConnector {
	/**
	 * Shared by every method; the editing methods switch its autocommit mode, so path writes made
	 * while editing join the same transaction.
	 */
	private Connection connection;
	/**
	 * Scopes the scenario-wide queries and deletes, and becomes the IDScenario of each file or
	 * area row inserted here.
	 */
	private int idScenario;
	/**
	 * Set by startEditingSimulazione and cleared by completeEditingSimulazione; the file and area
	 * write methods return false while it is false.
	 */
	private boolean bEditingSimulazione=false;

	public DBConnector(Connection connection, int idScenario) {
		this.connection = connection;
		this.idScenario = idScenario;
	}

	/**
	 * If editing is already open, the pending transaction is rolled back first, so any uncommitted
	 * file or area edits are dropped and a new transaction starts. When that rollback fails the
	 * method returns at once and leaves the flag and autocommit as they were.
	 */
	void startEditingSimulazione() {
		if(bEditingSimulazione)
			try {
				connection.rollback();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		
		bEditingSimulazione = true;
		try {
			connection.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Commits the editing transaction and turns autocommit back on. It does nothing when no
	 * editing is open. The flag is cleared before the commit, so a failed commit still ends
	 * editing mode; a failed commit is rolled back and gives false.
	 */
	boolean completeEditingSimulazione() {
		if(bEditingSimulazione) {
			bEditingSimulazione = false;
			try {
				connection.commit();
				connection.setAutoCommit(true);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					connection.rollback();
					connection.setAutoCommit(true);
				} catch (SQLException e2) {
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes both the normal paths and the maneuver paths tied to one simulation file. It does
	 * not check editing mode, so it commits at once unless an editing transaction is open.
	 */
	protected void eliminaPathFileSimulazione(int idFileSimulazione) {
		try {
			PreparedStatement ps = connection
					.prepareStatement("DELETE FROM \"tblPath\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFileSimulazione);
			ps.executeUpdate();
			ps.close();
			ps = connection.prepareStatement("DELETE FROM \"tblPathManovra\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFileSimulazione);
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}
	}

	/**
	 * Returns true when at least one path of the given file has that name. No match and an SQL
	 * error both give false, so a caller cannot tell them apart.
	 */
	protected boolean verificaEsistenzaPath(Integer idFileSimulazione,
			String name) {
		try {
			PreparedStatement ps = connection
					.prepareStatement("SELECT * FROM \"tblPath\" WHERE (\"IDFileSimulazione\"=? AND \"Name\"=?);");
			ps.setInt(1, idFileSimulazione);
			ps.setString(2, name);

			ResultSet rs = ps.executeQuery();
			boolean b = false;
			if (rs.next()) {
				b = true;
			}
			
			rs.close();
			ps.close();
			return b;

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		return false;
	}

	/**
	 * Returns 0 when the row is inserted, 1 when the insert fails with SQLSTATE 23505 (unique
	 * violation), and -1 for any other SQL error. The error is logged in both failure cases.
	 */
	protected int aggiungiPath(String name, int idFileSimulazione, String idOT, int idBinarioStart, int idBinarioStop,Integer idArco,int priorita) {
		try {

			PreparedStatement ps = connection.prepareStatement(("INSERT INTO \"tblPath\"(\"Name\", \"IDOT\", \"IDFileSimulazione\", \"IDBinarioStart\", \"IDBinarioStop\", \"IDArco\", \"Priorita\") VALUES (?, ?, ?, ?, ?, ?, ?);"));
			ps.setString(1, name);
			ps.setString(2, idOT);
			ps.setInt(3, idFileSimulazione);
			ps.setInt(4,idBinarioStart);
			ps.setInt(5,idBinarioStop);
			// A null idArco is stored as SQL NULL instead of being unboxed, so it leaves no arc on
			// the path.
			if(idArco==null)
				ps.setNull(6, Types.INTEGER);
			else
				ps.setInt(6,idArco);
			
			ps.setInt(7,priorita);
			
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			if (ex.getSQLState().equals("23505"))
				return 1;
			else
				return -1;
		}

		return 0;
	}

	/**
	 * Inserts one maneuver-path row; the return codes match aggiungiPath: 0 on success, 1 on a
	 * unique violation (23505), -1 otherwise.
	 */
	protected int aggiungiPathDeposito(int idLocalita, int idDeposito,
			int idBinarioStazione, int priorita, boolean daDeposito,
			String name, String idOT, int idFileSimulazione) {
		try {

			PreparedStatement ps = connection.prepareStatement(("INSERT INTO \"tblPathManovra\"(\"IDLocalita\", \"IDLocalitaDeposito\", \"IDBinario\", \"Priorita\", \"DaDeposito\", \"Name\", \"IDOT\", \"IDFileSimulazione\") VALUES (?, ?, ?, ?, ?, ?, ?, ?);"));
			ps.setInt(1, idLocalita);
			ps.setInt(2, idDeposito);
			ps.setInt(3, idBinarioStazione);
			ps.setInt(4, priorita);
			ps.setBoolean(5, daDeposito);
			ps.setString(6, name);
			ps.setString(7, idOT	);
			ps.setInt(8, idFileSimulazione);

			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			if (ex.getSQLState().equals("23505"))
				return 1;
			else
				return -1;
		}

		return 0;
	}

	/**
	 * Clears every path of the current scenario. The two tables are matched by different keys:
	 * paths through their simulation file's scenario, and maneuver paths through their locality's
	 * scenario.
	 */
	protected void eliminaPathScenario() {
		try {
			PreparedStatement ps = connection.prepareStatement(("DELETE FROM \"tblPath\" WHERE \"IDFileSimulazione\" IN (SELECT \"IDFileSimulazione\" FROM \"tblFileSimulazione\" WHERE \"IDScenario\"=?);"));

			ps.setInt(1, idScenario);
			ps.executeUpdate();
			ps.close();

			// A maneuver path is deleted here when its IDLocalita belongs to the scenario,
			// whatever file it was saved with.
			ps = connection.prepareStatement(("DELETE FROM \"tblPathManovra\" WHERE \"IDLocalita\" IN (SELECT \"IDLocalita\" FROM \"tblLocalita\" WHERE \"IDScenario\"=?);"));

			ps.setInt(1, idScenario);
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}
	}

	/**
	 * Lists the paths from one start track to one stop track, across all simulation files, ordered
	 * by ascending Priorita. The join supplies each path's file description. It returns an empty
	 * list when nothing matches and null on an SQL error.
	 */
	protected LinkedList<Path> leggiPathDaBinariStazione(int idBinariStartInSet,
			int idBinariStopInSet) {
		try {
			LinkedList<Path> llPath = new LinkedList<Path>();
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM \"tblPath\" JOIN \"tblFileSimulazione\" ON (\"tblPath\".\"IDFileSimulazione\" = \"tblFileSimulazione\".\"IDFileSimulazione\") WHERE (\"IDBinarioStart\"=? AND \"IDBinarioStop\"=?) ORDER BY \"Priorita\";");
			ps.setInt(1,idBinariStartInSet);
			ps.setInt(2,idBinariStopInSet);
		
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Path path = new Path();
				path.idPath = rs.getInt("IDPath");
				path.name = rs.getString("Name");
				path.idOT = rs.getString("IDOT");
				path.idBinarioStart = rs.getInt("IDBinarioStart");
				// A NULL IDArco is read by getInt as 0, so 0 here stands for no arc.
				path.idArcoStart = rs.getInt("IDArco");
				path.idBinarioStop = rs.getInt("IDBinarioStop");
				path.idFileSimulazione = rs.getInt("IDFileSimulazione");
				path.fileSimulazione = rs.getString("Descrizione");
				path.priorita = rs.getInt("Priorita");
				llPath.add(path);
			}

			rs.close();
			ps.close();
			return llPath;

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		return null;
	}

	/**
	 * Like leggiPathDaBinariStazione, but matches any start track in s1 together with any stop
	 * track in s2. The id sets are written into the query text as array values, not bound as
	 * parameters.
	 */
	protected LinkedList<Path> leggiPathDaLocalita(Set<Integer> s1, Set<Integer> s2) {
		
		LinkedList<Path> llPath = new LinkedList<Path>();
		// With either set empty no path can match, so an empty list is returned without querying.
		// The null return further down only happens on an SQL error.
		if(s1.isEmpty() || s2.isEmpty()) return llPath;
		
		try {

			Statement stmt =connection.createStatement();
			ResultSet rs =stmt.executeQuery("SELECT \"IDPath\", \"Name\", \"IDOT\", \"tblPath\".\"IDFileSimulazione\", \"IDBinarioStart\", \"IDBinarioStop\", \"IDArco\", \"Descrizione\", \"Priorita\" FROM \"tblPath\" JOIN \"tblFileSimulazione\" ON (\"tblPath\".\"IDFileSimulazione\" = \"tblFileSimulazione\".\"IDFileSimulazione\") WHERE (\"IDBinarioStart\"=ANY(ARRAY["
					+ s1.toString() + "]) AND \"IDBinarioStop\"=ANY(ARRAY[" + s2.toString()
					+ "])) ORDER BY \"Priorita\";");
			
			while (rs.next()) {
				Path path = new Path();
				path.idPath = rs.getInt("IDPath");
				path.name = rs.getString("Name");
				path.idOT = rs.getString("IDOT");
				path.idBinarioStart = rs.getInt("IDBinarioStart");
				path.idArcoStart = rs.getInt("IDArco");
				path.idBinarioStop = rs.getInt("IDBinarioStop");
				path.idFileSimulazione = rs.getInt("IDFileSimulazione");
				path.fileSimulazione = rs.getString("Descrizione");
				path.priorita = rs.getInt("Priorita");
				
				llPath.add(path);
			}

			rs.close();
			stmt.close();
			return llPath;

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		return null;
	}
	

	/**
	 * Builds a histogram of minute values for one IDTreno/Passaggio pair over the Giornata range
	 * dataMinuti..dataMassima, inclusive. Each value is rounded to a multiple of tipiGiornataOra,
	 * and only days whose Giornata is in tipiGiornata are counted. The map goes from rounded
	 * minute to number of occurrences.
	 */
	protected Map<Double, Integer> leggiCircolato(int idBinario,
			int iddaStazioneDiGiunzioneVersoDestinazioneCorrente, int tipoCircolato, int dataMinuti,int dataMassima,
			Set<Integer> tipiGiornata,int tipiGiornataOra) {
		
		// A step of zero or less would make the rounding below divide by zero or flip signs, so no
		// histogram is built and null is returned.
		if(tipiGiornataOra<=0)
			return null;
		
		Map<Double, Integer> m = new HashMap<Double, Integer>();
		try {

			String partenza = "SELECT \"DifferenzaPartenza\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;";
			String arrivo = "SELECT \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;";
			String differenza = "SELECT \"DifferenzaPartenza\"-\"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;";

			PreparedStatement ps;
			// tipoCircolato picks the measured value: 1 is DifferenzaPartenza, 2 is
			// DifferenzaArrivo, 3 is their difference (partenza minus arrivo).
			switch (tipoCircolato) {
			case 1:
				ps = connection.prepareStatement(partenza);
				break;
			case 2:
				ps = connection.prepareStatement(arrivo);
				break;
			case 3:
				ps = connection.prepareStatement(differenza);
				break;
			default:
				ps = null;
				break;
			}
			// The first two parameters bind idBinario to IDTreno and the second argument to
			// Passaggio, in that order.
			ps.setInt(1, idBinario);
			ps.setInt(2, iddaStazioneDiGiunzioneVersoDestinazioneCorrente);
			ps.setInt(3, dataMinuti);
			ps.setInt(4, dataMassima);
			ResultSet rs1 = ps.executeQuery();
			while (rs1.next()) {
				// getInt returns 0 for SQL NULL, so wasNull is checked right after it and NULL
				// rows are skipped instead of counted as minute 0.
				Double minuti = new Double(rs1.getInt(1));
				if (rs1.wasNull())
					continue;
				
				// Rounds to the nearest multiple of the step, with half-way cases going to the
				// even multiple. With step 15, 37 gives 2.47, which rounds to 2 and becomes 30,
				// while 38 gives 2.53, which becomes 45. With step 30, 45 gives 1.5, which rounds
				// to 2 and becomes 60, while 15 gives 0.5, which rounds to 0.
				minuti = Math.rint(minuti / tipiGiornataOra) * tipiGiornataOra;

				if (tipiGiornata.contains(rs1.getInt(2))) {
					// Remove-then-put raises the count by one: a bucket seen for the first time
					// starts at 1, and later hits store the old count plus one.
					Integer i = m.remove(minuti);
					if (i == null) {
						m.put(minuti, new Integer(1));
					} else {
						m.put(minuti, i + 1);
					}
				}
			}

			rs1.close();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		// After an SQL error mid-scan, the buckets counted so far are still returned, not null.
		return m;
	}

	/**
	 * Returns a locality's maneuver paths ordered by ascending Priorita, each with its file's
	 * description from the join. It returns an empty list when none exist and null on an SQL
	 * error.
	 */
	protected List<PathManovra> leggiPathManovre(int idLocalita) {
		List<PathManovra> lm = new LinkedList<PathManovra>();
		try {
			PreparedStatement ps = connection.prepareStatement(("SELECT \"IDLocalita\", \"IDLocalitaDeposito\", \"IDBinario\", \"Priorita\", \"DaDeposito\", \"Name\", \"IDOT\", \"tblFileSimulazione\".\"IDFileSimulazione\", \"Descrizione\" FROM \"tblPathManovra\" JOIN \"tblFileSimulazione\" ON (\"tblPathManovra\".\"IDFileSimulazione\" = \"tblFileSimulazione\".\"IDFileSimulazione\") WHERE \"IDLocalita\"=? ORDER BY \"Priorita\";"));

			ps.setInt(1, idLocalita);
			ResultSet rs = ps.executeQuery();

			PathManovra path = null;

			while (rs.next()) {
				path = new PathManovra();
				// Columns are read by position, following the SELECT list. Column 1 (IDLocalita)
				// is not copied because it equals the argument.
				path.idDeposito = rs.getInt(2);
				path.idBinarioStazione = rs.getInt(3);
				path.priorita = rs.getInt(4);
				path.daDeposito = rs.getBoolean(5);
				path.name = rs.getString(6);
				path.idOT = rs.getString(7);
				path.idFileSimulazione = rs.getInt(8);
				path.fileSimulazione = rs.getString(9);

				lm.add(path);
			}

			rs.close();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			return null;
		}

		return lm;
	}

	/**
	 * Loads every simulation file of the scenario in three passes over one Statement: the file
	 * rows, then their included localities, then their polygon vertices. The last two passes look
	 * up the files the first pass put in the map, keyed by IDFileSimulazione. On an SQL error the
	 * map is returned as far as it was filled.
	 */
	protected Map<Integer, FileSimulazione> mapFileSimulazione() {
		Map<Integer, FileSimulazione> map = new HashMap<Integer, FileSimulazione>();

		try {

			Statement s = connection.createStatement();

			// Da tblFileSimulazione...
			ResultSet rs = s
					.executeQuery("SELECT * FROM \"tblFileSimulazione\" WHERE \"IDScenario\"="+ idScenario + ";");
			while (rs.next()) {
				FileSimulazione b = new FileSimulazione();

				b.descrizione = rs.getString("Descrizione");
				b.idFile = rs.getInt("IDFileSimulazione");

				map.put(b.idFile, b);
			}

			rs.close();

			// Da tblLocalitaFileSimulazione...
			rs = s.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaFileSimulazione\".\"IDFileSimulazione\" FROM \"tblLocalitaFileSimulazione\" JOIN \"tblFileSimulazione\" ON (\"tblLocalitaFileSimulazione\".\"IDFileSimulazione\"=\"tblFileSimulazione\".\"IDFileSimulazione\") WHERE \"IDScenario\"="
					+ idScenario + ";");
			// Each link row adds its locality id to the file loaded in the first pass.
			while (rs.next()) {
				FileSimulazione f = map.get(rs.getInt(2));
				f.localitaComprese.add(rs.getInt(1));
			}

			rs.close();

			// Da tblPoligonoFileSimulazione...
			rs = s.executeQuery("SELECT \"Progressivo\", \"tblPoligonoFileSimulazione\".\"IDFileSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoFileSimulazione\" JOIN \"tblFileSimulazione\" ON (\"tblPoligonoFileSimulazione\".\"IDFileSimulazione\"=\"tblFileSimulazione\".\"IDFileSimulazione\") WHERE \"IDScenario\"="
							+ idScenario + " ORDER BY \"Progressivo\";");
			while (rs.next()) {
				FileSimulazione f = map.get(rs.getInt(2));

				Posizione p = new Posizione();
				p.latitudine = rs.getDouble(3);
				p.longitudine = rs.getDouble(4);
				// Vertices are stored 1-based in Progressivo, and the query sorts by it. Each
				// file's list therefore receives indexes 0, 1, 2 in turn, even though rows of
				// different files are interleaved. This relies on each file's numbering being
				// contiguous from 1, as the insert methods write it.
				f.polilinea.add(rs.getInt(1) - 1, p);
			}

			rs.close();
			s.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		return map;
	}

	/**
	 * Saves a new file with its localities and polygon, inside the editing transaction. It returns
	 * false outside editing mode or on an SQL error, after rolling back. A null file counts as
	 * nothing to do and returns true.
	 */
	protected boolean aggiungiFileSimulazione(FileSimulazione f) {
		if(!bEditingSimulazione) return false;
		
		if(f==null) return true;

		try {
			PreparedStatement ps = connection
					.prepareStatement("INSERT INTO \"tblFileSimulazione\"( \"IDScenario\", \"Descrizione\") VALUES (?, ?);");
			ps.setInt(1, idScenario);
			ps.setString(2, f.descrizione);

			ps.executeUpdate();
			ps.close();

			Statement s = connection.createStatement();
			// The new row's id is taken as the largest IDFileSimulazione in the table after the
			// insert, and written back into f.idFile so that the link and vertex rows below point
			// to it.
			ResultSet rs = s
					.executeQuery("SELECT MAX(\"IDFileSimulazione\") FROM \"tblFileSimulazione\";");
			if (rs.next())
				f.idFile = rs.getInt(1);

			rs.close();
			s.close();

			// Si inseriscono anche le località comprese nel file di simulazione...
			for (int id : f.localitaComprese) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblLocalitaFileSimulazione\"( \"IDFileSimulazione\", \"IDLocalita\") VALUES (?, ?);");
				ps.setInt(1, f.idFile);
				ps.setInt(2, id);

				ps.executeUpdate();
				ps.close();

			}

			// Si inseriscono anche i vertici del poligono...
			int npt = 1;
			// Vertices are numbered 1, 2, 3 in list order; mapFileSimulazione relies on this
			// numbering to rebuild the list.
			for (Posizione p : f.polilinea) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblPoligonoFileSimulazione\"( \"IDFileSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") VALUES (?, ?, ?, ?);");
				ps.setInt(1, f.idFile);
				ps.setInt(2, npt++);
				ps.setDouble(3, p.latitudine);
				ps.setDouble(4, p.longitudine);

				ps.executeUpdate();
				ps.close();

			}

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			// The rollback discards everything done since startEditingSimulazione, not just this
			// file, and autocommit is switched back on.
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;
	}

	/**
	 * Saves several edited files at once. Each description is updated by id, then each file's
	 * locality links and polygon are deleted and written again from the objects. A null or empty
	 * collection returns true without touching the database.
	 */
	protected boolean modificaFileSimulazione(Collection<FileSimulazione> fl) {
		if(!bEditingSimulazione) return false;
		
		if(fl==null || fl.isEmpty()) return true;

		try {
			// Modifica nella tabella principale...
			String strIDFileList = "";
			PreparedStatement ps;
			for (FileSimulazione f : fl) {

				if (!strIDFileList.isEmpty())
					strIDFileList += ", ";

				// Collects the ids as a comma list, for example ids 4 and 7 give "4, 7", used by
				// the two IN deletes below.
				strIDFileList += f.idFile;

				ps = connection.prepareStatement("UPDATE \"tblFileSimulazione\" SET \"Descrizione\"=? WHERE \"IDFileSimulazione\"=?;");
				ps.setString(1, f.descrizione);
				ps.setInt(2, f.idFile);

				ps.executeUpdate();
				ps.close();

			}

			// Modifica nelle tabella Localita comprese...
			ps = connection.prepareStatement("DELETE FROM \"tblLocalitaFileSimulazione\" WHERE \"IDFileSimulazione\" IN ("+ strIDFileList + ");");
			// All old links of the edited files are deleted before any are inserted, so the rows
			// added next are not removed again.
			ps.executeUpdate();
			ps.close();

			for (FileSimulazione f : fl) {
				// Si inseriscono anche le località comprese nel file di simulazione...
				for (int id : f.localitaComprese) {

					ps = connection
							.prepareStatement("INSERT INTO \"tblLocalitaFileSimulazione\"( \"IDFileSimulazione\", \"IDLocalita\") VALUES (?, ?);");
					ps.setInt(1, f.idFile);
					ps.setInt(2, id);

					ps.executeUpdate();
					ps.close();

				}
			}

			// Modifica del perimetro...
			ps = connection
					.prepareStatement("DELETE FROM \"tblPoligonoFileSimulazione\" WHERE \"IDFileSimulazione\" IN ("
							+ strIDFileList + ");");
			ps.executeUpdate();
			ps.close();

			for (FileSimulazione f : fl) {
				// Si inseriscono anche i vertici del poligono...
				int npt = 1;
				for (Posizione p : f.polilinea) {

					ps = connection
							.prepareStatement("INSERT INTO \"tblPoligonoFileSimulazione\"( \"IDFileSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") VALUES (?, ?, ?, ?);");
					ps.setInt(1, f.idFile);
					ps.setInt(2, npt++);
					ps.setDouble(3, p.latitudine);
					ps.setDouble(4, p.longitudine);

					ps.executeUpdate();
					ps.close();

				}
			}

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;
	}

	/**
	 * Deletes a file's locality links, polygon, paths and maneuver paths, and only then the file
	 * row. This removes the rows that refer to the file id before the file itself. It returns
	 * false outside editing mode or after rolling back on an SQL error.
	 */
	protected boolean eliminaFileSimulazione(int idFile) {
		if(!bEditingSimulazione) return false;
		
		try {
			// Eliminazione delle tabelle comprese...

			PreparedStatement ps = connection.prepareStatement("DELETE FROM \"tblLocalitaFileSimulazione\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFile);
			ps.executeUpdate();
			ps.close();

			ps = connection.prepareStatement("DELETE FROM \"tblPoligonoFileSimulazione\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFile);
			ps.executeUpdate();
			ps.close();

			// Eliminazione di tutti i Path e i Path di manovra con quel file di simulazione
			ps = connection.prepareStatement("DELETE FROM \"tblPath\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFile);

			ps.executeUpdate();
			ps.close();

			ps = connection.prepareStatement("DELETE FROM \"tblPathManovra\" WHERE \"IDFileSimulazione\"=?;");
			ps.setInt(1, idFile);

			ps.executeUpdate();
			ps.close();

			ps = connection.prepareStatement("DELETE FROM \"tblFileSimulazione\" WHERE \"IDFileSimulazione\"=?;");

			ps.setInt(1, idFile);
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;

	}

	/**
	 * Loads the scenario's simulation areas the same way mapFileSimulazione loads files: the area
	 * rows, then their localities, then their polygon vertices placed by Progressivo minus one. It
	 * works on the AreaSimulazione tables instead.
	 */
	protected Map<Integer, AreaSimulazione> mapAreeSimulazione() {
		Map<Integer, AreaSimulazione> map = new HashMap<Integer, AreaSimulazione>();

		try {

			Statement s = connection.createStatement();

			// Da tblAreaSimulazione...
			ResultSet rs = s
					.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+ idScenario + ";");
			while (rs.next()) {
				AreaSimulazione b = new AreaSimulazione();

				b.descrizione = rs.getString("Descrizione");
				b.idArea = rs.getInt("IDAreaSimulazione");

				map.put(b.idArea, b);
			}

			rs.close();

			// Da tblLocalitaAreaSimulazione...
			rs = s.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"="
							+ idScenario + ";");
			while (rs.next()) {
				AreaSimulazione f = map.get(rs.getInt(2));
				f.localitaComprese.add(rs.getInt(1));
			}

			rs.close();

			// Da tblPoligonoAreaSimulazione...
			rs = s.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"="
							+ idScenario + " ORDER BY \"Progressivo\";");
			while (rs.next()) {
				AreaSimulazione f = map.get(rs.getInt(2));

				Posizione p = new Posizione();
				p.latitudine = rs.getDouble(3);
				p.longitudine = rs.getDouble(4);
				f.polilinea.add(rs.getInt(1) - 1, p);
			}

			rs.close();
			s.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
		}

		return map;
	}
	
	/**
	 * Inserts an area with its localities and perimeter in the editing transaction. It follows
	 * aggiungiFileSimulazione: false outside editing mode, true for null, and a rollback of the
	 * whole transaction on an SQL error.
	 */
	protected boolean aggiungiAreaSimulazione(AreaSimulazione a) {
		if(!bEditingSimulazione) return false;
		
		if(a==null) return true;

		try {
			PreparedStatement ps = connection
					.prepareStatement("INSERT INTO \"tblAreaSimulazione\"( \"IDScenario\", \"Descrizione\") VALUES (?, ?);");
			ps.setInt(1, idScenario);
			ps.setString(2, a.descrizione);

			ps.executeUpdate();
			ps.close();

			// As for files, the new id is read back as the table's largest IDAreaSimulazione and
			// stored in a.idArea before the child rows are written.
			Statement s = connection.createStatement();
			ResultSet rs = s
					.executeQuery("SELECT MAX(\"IDAreaSimulazione\") FROM \"tblAreaSimulazione\";");
			if (rs.next())
				a.idArea = rs.getInt(1);

			rs.close();
			s.close();

			// Si inseriscono anche le località comprese nella area...
			for (int id : a.localitaComprese) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblLocalitaAreaSimulazione\"( \"IDAreaSimulazione\", \"IDLocalita\") VALUES (?, ?);");
				ps.setInt(1, a.idArea);
				ps.setInt(2, id);

				ps.executeUpdate();
				ps.close();

			}

			// Si inseriscono anche i vertici del perimetro dell'area...
			int npt = 1;
			for (Posizione p : a.polilinea) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblPoligonoAreaSimulazione\"( \"IDAreaSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") VALUES (?, ?, ?, ?);");
				ps.setInt(1, a.idArea);
				ps.setInt(2, npt++);
				ps.setDouble(3, p.latitudine);
				ps.setDouble(4, p.longitudine);

				ps.executeUpdate();
				ps.close();

			}

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;
	}

	/**
	 * Updates one area by a.idArea: its description first, then it replaces its locality links and
	 * perimeter vertices by deleting them and inserting them again from the object. Vertices are
	 * renumbered from 1.
	 */
	protected boolean modificaAreaSimulazione(AreaSimulazione a) {
		if(!bEditingSimulazione) return false;
		
		if(a==null) return true;
		
		try {
			// Modifica nella tabella principale...
			PreparedStatement ps = connection.prepareStatement("UPDATE \"tblAreaSimulazione\" SET \"Descrizione\"=? WHERE \"IDAreaSimulazione\"=?;");
			ps.setString(1, a.descrizione);
			ps.setInt(2, a.idArea);

			ps.executeUpdate();
			ps.close();

			// Modifica nelle tabella Localita comprese...
			ps = connection
					.prepareStatement("DELETE FROM \"tblLocalitaAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");
			ps.setInt(1, a.idArea);

			ps.executeUpdate();
			ps.close();

			// Si inseriscono le località comprese nella area...
			for (int id : a.localitaComprese) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblLocalitaAreaSimulazione\"( \"IDAreaSimulazione\", \"IDLocalita\") VALUES (?, ?);");
				ps.setInt(1, a.idArea);
				ps.setInt(2, id);

				ps.executeUpdate();
				ps.close();

			}

			// Modifica del perimetro...
			ps = connection.prepareStatement("DELETE FROM \"tblPoligonoAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");
			ps.setInt(1, a.idArea);

			ps.executeUpdate();
			ps.close();

			// Si inseriscono anche i vertici del perimetro dell'area...
			int npt = 1;
			for (Posizione p : a.polilinea) {

				ps = connection
						.prepareStatement("INSERT INTO \"tblPoligonoAreaSimulazione\"( \"IDAreaSimulazione\", \"Progressivo\", \"Latitudine\", \"Longitudine\") VALUES (?, ?, ?, ?);");
				ps.setInt(1, a.idArea);
				ps.setInt(2, npt++);
				ps.setDouble(3, p.latitudine);
				ps.setDouble(4, p.longitudine);

				ps.executeUpdate();
				ps.close();

			}

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;
	}

	/**
	 * Deletes one area's locality links and perimeter, then the area row. Unlike
	 * eliminaFileSimulazione, it leaves all path tables untouched.
	 */
	protected boolean eliminaAreaSimulazione(int idAreaSimulazione) {

		if(!bEditingSimulazione) return false;
		
		try {
			// Eliminazione delle tabelle comprese...

			PreparedStatement ps = connection.prepareStatement("DELETE FROM \"tblLocalitaAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");
			ps.setInt(1, idAreaSimulazione);
			ps.executeUpdate();
			ps.close();

			ps = connection.prepareStatement("DELETE FROM \"tblPoligonoAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");
			ps.setInt(1, idAreaSimulazione);
			ps.executeUpdate();
			ps.close();

			// The area row is deleted last, after the rows that refer to its id.
			ps = connection.prepareStatement("DELETE FROM \"tblAreaSimulazione\" WHERE \"IDAreaSimulazione\"=?;");

			ps.setInt(1, idAreaSimulazione);
			ps.executeUpdate();
			ps.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(
					java.util.logging.Level.SEVERE, null, ex);
			try {
				connection.rollback();
				connection.setAutoCommit(true);
			} catch (SQLException e) {
			}
			return false;
		}

		return true;
	}
	
}
