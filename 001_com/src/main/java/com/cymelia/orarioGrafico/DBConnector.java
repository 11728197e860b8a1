/*
 * Reads one scenario's circulation data from a relational database through a JDBC connection
 * passed to the constructor. The rows come from the circulation, line-passage,
 * track-classification, circulated-train and simulation-area tables. Each method opens its own
 * statement and walks the result set row by row. It builds one object per row and groups them into
 * sets, lists or maps, keyed by the caller's train references or by plain ids. Scenario-level
 * queries filter on the scenario id held by the instance, while train-level queries filter on the
 * train ids they are given. Every SQLException is logged to "mainLogger" and swallowed, so callers
 * receive whatever was built before the failure, or a default value.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiCircolatoLinea;
import com.cymelia.strutture.DatiCircolatoTreno;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;
import com.cymelia.strutture.DatiClassificaBinario;
import com.cymelia.strutture.TimeInterval;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {

	/**
	 * Shared by every query and never closed in this class, so the caller owns the connection's
	 * lifetime.
	 */
	private Connection con;
	/**
	 * Filter for the scenario-level reads (infrastructure date, track classes, circulated trains,
	 * simulation areas); the train-level reads do not use it.
	 */
	private int idScenario;

	/**
	 * 
	 * @param con
	 *            connessione al database.
	 * @param idScenario
	 *            identificativo dello scenario.
	 */
	public DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}

	/**
	 * Restituisce l'insieme dei tempi relativi di perfomance di un treno per
	 * una certa località (interna al dominio).
	 * 
	 * @param idTreno
	 *            treno di riferimento.
	 * @param progressivo
	 *            progressivo della località.
	 * @param giornate
	 *            insieme di giornate di riferimento.
	 */
	protected Set<ElementoPercorsoLocalitaRelativo> leggiCircolatoTreno(TrenoRiferimento idTreno, int progressivo, Set<Integer> giornate) {
		Set<ElementoPercorsoLocalitaRelativo> elem = new HashSet<ElementoPercorsoLocalitaRelativo>();

		// The join with tblPercorsoArco on train and passage keeps only those passages that also
		// exist in that table for the same train.
		try {
			// The day set is bound as an SQL integer array; an empty set yields an empty array.
			PreparedStatement stm = con.prepareStatement("SELECT \"Giornata\", \"tblCircolato\".\"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" JOIN \"tblPercorsoArco\" ON (\"tblCircolato\".\"IDTreno\"=\"tblPercorsoArco\".\"IDTreno\" AND \"tblCircolato\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") WHERE (\"tblCircolato\".\"IDTreno\"=? AND \"tblCircolato\".\"Passaggio\"=? AND \"Giornata\"=ANY(?))", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stm.setInt(1, idTreno.getIDTreno());
			stm.setInt(2, progressivo);
			stm.setArray(3, con.createArrayOf("integer", giornate.toArray()));

			ResultSet res = stm.executeQuery();

			while (res.next()) {
				ElementoPercorsoLocalitaRelativo el = new ElementoPercorsoLocalitaRelativo();

				el.idTreno = idTreno;
				el.giornata = res.getInt(1);
				el.progressivo = res.getInt(2);
				el.differenzaIngresso = res.getInt(3);
				// getInt returns 0 for SQL NULL, so wasNull is checked straight after the read to
				// keep a missing delta as null rather than a zero delta.
				if (res.wasNull()) {
					el.differenzaIngresso = null;
				}
				el.differenzaUscita = res.getInt(4);
				// wasNull refers to the last column read, so this check must come directly after
				// getInt(4) and not after any other read.
				if (res.wasNull()) {
					el.differenzaUscita = null;
				}

				elem.add(el);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		// After an SQL error the set holds the rows read before the failure, possibly none.
		return elem;
	}

	/**
	 * Restituisce l'insieme dei tempi relativi di perfomance di un treno per
	 * tutte le località.
	 * 
	 * @param idTreno
	 *            treno di riferimento.
	 * @param giornate
	 *            insieme di giornate di riferimento.
	 */
	protected Set<ElementoPercorsoLocalitaRelativo> leggiCircolatoTreno(TrenoRiferimento idTreno, Set<Integer> giornate) {
		Set<ElementoPercorsoLocalitaRelativo> elem = new HashSet<ElementoPercorsoLocalitaRelativo>();

		try {
			// Same query as the single-locality overload but without the passage filter, so the
			// set covers every passage of the train on the given days.
			PreparedStatement stm = con.prepareStatement("SELECT \"Giornata\", \"tblCircolato\".\"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" JOIN \"tblPercorsoArco\" ON (\"tblCircolato\".\"IDTreno\"=\"tblPercorsoArco\".\"IDTreno\" AND \"tblCircolato\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\") WHERE (\"tblCircolato\".\"IDTreno\"=? AND \"Giornata\"=ANY(?))", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stm.setInt(1, idTreno.getIDTreno());
			stm.setArray(2, con.createArrayOf("integer", giornate.toArray()));

			ResultSet res = stm.executeQuery();

			while (res.next()) {
				ElementoPercorsoLocalitaRelativo el = new ElementoPercorsoLocalitaRelativo();

				el.idTreno = idTreno;
				el.giornata = res.getInt(1);
				el.progressivo = res.getInt(2);
				el.differenzaIngresso = res.getInt(3);
				if (res.wasNull()) {
					el.differenzaIngresso = null;
				}
				el.differenzaUscita = res.getInt(4);
				if (res.wasNull()) {
					el.differenzaUscita = null;
				}

				elem.add(el);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return elem;
	}

	/**
	 * Restituisce l'insieme di insiemi di delta di perfomance associati a ogni
	 * treno.
	 * 
	 * @param idTreno
	 *            lista di treni di riferimento.
	 * @param giornate
	 *            giornate di riferimento.
	 */
	protected Map<TrenoRiferimento, Set<ElementoPercorsoLocalitaRelativo>> leggiCircolatoTreni(Collection<TrenoRiferimento> idTreno, Set<Integer> giornate) {
		Map<TrenoRiferimento, Set<ElementoPercorsoLocalitaRelativo>> mapRet = new HashMap<TrenoRiferimento, Set<ElementoPercorsoLocalitaRelativo>>();

		// Returning early with no trains guarantees that the id list built below has at least one
		// element.
		if (idTreno.isEmpty()) {
			return mapRet;
		}

		try {
			Statement stm = con.createStatement();

			// Preparo il subconjunto di treni da considerare.
			StringBuilder buf = new StringBuilder();
			// Builds a bracketed, comma-separated id list; for example, ids 12 and 34 give "[12,
			// 34]", which becomes ARRAY[12, 34] in the SQL text.
			buf.append("[");

			for (Iterator<TrenoRiferimento> it = idTreno.iterator(); it.hasNext();) {
				buf.append(it.next().getIDTreno());
				if (it.hasNext()) {
					buf.append(", ");
				}
			}

			buf.append("]");

			// The days are spliced in through Set.toString, which also produces the "[1, 2]"
			// bracket form; unlike the two single-train reads, this query has no join with
			// tblPercorsoArco.
			ResultSet res = stm.executeQuery(
					"SELECT \"tblCircolato\".\"IDTreno\", \"Giornata\", \"tblCircolato\".\"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"tblCircolato\".\"IDTreno\"=ANY(ARRAY" + buf.toString() + ") AND \"Giornata\"=ANY(ARRAY" + giornate.toString() + "))");

			// Maps raw ids back to the caller's TrenoRiferimento objects, so the result keys are
			// the instances that were passed in; if two references share an id, the one iterated
			// last wins.
			Map<Integer, TrenoRiferimento> mapIDTrenoTreno = new HashMap<Integer, TrenoRiferimento>();

			for (TrenoRiferimento c : idTreno) {
				mapIDTrenoTreno.put(c.getIDTreno(), c);
			}

			while (res.next()) {
				ElementoPercorsoLocalitaRelativo el = new ElementoPercorsoLocalitaRelativo();

				el.idTreno = mapIDTrenoTreno.get(res.getInt(1));
				el.giornata = res.getInt(2);
				el.progressivo = res.getInt(3);
				el.differenzaIngresso = res.getInt(4);
				if (res.wasNull()) {
					el.differenzaIngresso = null;
				}
				el.differenzaUscita = res.getInt(5);
				if (res.wasNull()) {
					el.differenzaUscita = null;
				}

				// A set is created only when a train's first row arrives, so trains with no rows
				// are absent from the map rather than mapped to an empty set.
				if (!mapRet.containsKey(el.idTreno)) {
					mapRet.put(el.idTreno, new HashSet<ElementoPercorsoLocalitaRelativo>());
				}

				mapRet.get(el.idTreno).add(el);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return mapRet;
	}

	/**
	 * Restituisce la struttura dati associata a una mappa di delta di
	 * performance per treno per giornata.
	 * 
	 * @param treni
	 *            treni di riferimento.
	 * @param giornate
	 *            insieme delle giornate di riferimento.
	 */
	protected Map<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> mapCircolatoTreni(Collection<TrenoRiferimento> treni, Set<Integer> giornate) {
		Map<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> mapRet = new HashMap<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>>();

		// Unlike leggiCircolatoTreni, an empty day set also returns an empty map without querying.
		if (treni.isEmpty() || giornate.isEmpty()) {
			return mapRet;
		}

		try {
			Statement stm = con.createStatement();

			// Preparo il subconjunto di treni da considerare.
			StringBuilder buf = new StringBuilder();
			buf.append("[");

			for (Iterator<TrenoRiferimento> it = treni.iterator(); it.hasNext();) {
				buf.append(it.next().getIDTreno());
				if (it.hasNext()) {
					buf.append(", ");
				}
			}

			buf.append("]");

			// Only passages with Passaggio greater than 0 are read.
			ResultSet res = stm.executeQuery(
					"SELECT \"tblCircolato\".\"IDTreno\", \"Giornata\", \"tblCircolato\".\"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE (\"tblCircolato\".\"Passaggio\" > 0 AND \"tblCircolato\".\"IDTreno\"=ANY(ARRAY" + buf.toString() + ") AND \"Giornata\"=ANY(ARRAY" + giornate.toString() + "))");

			Map<Integer, TrenoRiferimento> mapIDTrenoTreno = new HashMap<Integer, TrenoRiferimento>();

			for (TrenoRiferimento c : treni) {
				mapIDTrenoTreno.put(c.getIDTreno(), c);
			}

			while (res.next()) {
				ElementoPercorsoLocalitaRelativo el = new ElementoPercorsoLocalitaRelativo();

				el.idTreno = mapIDTrenoTreno.get(res.getInt(1));
				el.giornata = res.getInt(2);
				el.progressivo = res.getInt(3);
				el.differenzaIngresso = res.getInt(4);
				if (res.wasNull()) {
					el.differenzaIngresso = null;
				}
				el.differenzaUscita = res.getInt(5);
				if (res.wasNull()) {
					el.differenzaUscita = null;
				}

				if (!mapRet.containsKey(el.idTreno)) {
					mapRet.put(el.idTreno, new HashMap<Integer, List<ElementoPercorsoLocalitaRelativo>>());
				}

				// The inner map is keyed by passage number, so the rows of all requested days for
				// one passage share one list, in result-set order.
				if (!mapRet.get(el.idTreno).containsKey(el.progressivo)) {
					mapRet.get(el.idTreno).put(el.progressivo, new LinkedList<ElementoPercorsoLocalitaRelativo>());
				}

				mapRet.get(el.idTreno).get(el.progressivo).add(el);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return mapRet;
	}

	/**
	 * Restituisce la data associata all'ultima modifica dell'infrastruttura per
	 * lo scenario corrente.
	 */
	protected long leggiUltimaModificaInfrastruttura() {
		// Long.MAX_VALUE is what the caller gets when the scenario row is missing or the query
		// fails.
		long ret = Long.MAX_VALUE;

		try {
			Statement stm = con.createStatement();
			ResultSet res = stm.executeQuery("SELECT \"UltimoEditingInfrastruttura\" FROM \"tblScenario\" " + "WHERE \"IDScenario\"=" + this.idScenario);

			if (res.next()) {
				// getTime converts the stored date to milliseconds since the Java epoch.
				ret = res.getDate(1).getTime();
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}

	/**
	 * Runs one query per day of the interval and merges the results; a train found on several days
	 * keeps the union of the sets of all days visited.
	 */
	protected Map<TrenoRiferimento, Set<DatiCircolatoLinea>> leggiCircolatiLinea(final Collection<TrenoRiferimento> treni, final Collection<Integer> idArchi, TimeInterval intervallo) {
		final HashMap<TrenoRiferimento, Set<DatiCircolatoLinea>> ret = new HashMap<TrenoRiferimento, Set<DatiCircolatoLinea>>();

		// For each day, forEachDay supplies the day with its start and end times. merge then adds
		// any later day's set for a train into the set already stored, so that first set object is
		// reused and grows.
		intervallo.forEachDay((giornata, oraIniziale, oraFinale) -> leggiCircolatiLineaPriv(treni, idArchi, giornata, oraIniziale, oraFinale).forEach((treno, dati) -> ret.merge(treno, dati, (a, b) -> { a.addAll(b); return a; })));

		return ret;
	}


	/**
	 * Reads, for one day, the line passages of the given trains over the given arcs whose Ora lies
	 * between oraInizio and oraFine with both ends included (SQL BETWEEN), grouped by train
	 * reference.
	 */
	private Map<TrenoRiferimento, Set<DatiCircolatoLinea>> leggiCircolatiLineaPriv(Collection<TrenoRiferimento> treni, Collection<Integer> idArchi, int giornata, int oraInizio, int oraFine) {
		if (treni.isEmpty()) {
			return new HashMap<TrenoRiferimento, Set<DatiCircolatoLinea>>();
		}

		Map<TrenoRiferimento, Set<DatiCircolatoLinea>> ret = new HashMap<TrenoRiferimento, Set<DatiCircolatoLinea>>();
		Map<Integer, TrenoRiferimento> mapIDTrenoTreno = new HashMap<Integer, TrenoRiferimento>();

		for (TrenoRiferimento c : treni) {
			mapIDTrenoTreno.put(c.getIDTreno(), c);
		}

		try {
			Statement stm = con.createStatement();

			/** Lista dei treni richiesti. **/
			StringBuilder bufTreni = new StringBuilder("ARRAY[");

			// Same bracketed id list as in leggiCircolatoTreni, except that the ARRAY prefix is
			// already part of the builder; for example, trains 5 and 7 give "ARRAY[5, 7]".
			for (Iterator<TrenoRiferimento> it = treni.iterator(); it.hasNext();) {
				bufTreni.append(it.next().getIDTreno());
				if (it.hasNext()) {
					bufTreni.append(", ");
				}
			}
			bufTreni.append("]");

			/** Lista degli archi richiesti. **/
			StringBuilder bufArchi = new StringBuilder("ARRAY[");

			for (Iterator<Integer> it = idArchi.iterator(); it.hasNext();) {
				bufArchi.append(it.next());
				if (it.hasNext()) {
					bufArchi.append(", ");
				}
			}
			bufArchi.append("]");

			/** Elenco delle informazioni richieste. **/
			ResultSet res = stm.executeQuery(
					"SELECT \"IDTreno\", \"IDArco\", \"Progressiva\", \"Ora\" FROM \"tblCircolatoLinea\" " +
					"WHERE (\"IDTreno\"=ANY(" + bufTreni.toString() + ") AND \"IDArco\"=ANY(" + bufArchi.toString() + ") AND \"Giornata\"=" +
					giornata + " AND (\"Ora\" BETWEEN " + oraInizio + " AND " + oraFine + "));");

			/** Compongo la mappa dei treni e li istanzio correttamente. **/
			DatiCircolatoLinea nuovo;
			while (res.next()) {
				nuovo = new DatiCircolatoLinea();
				nuovo.idTreno = mapIDTrenoTreno.get(res.getInt(1));
				// The day comes from the parameter rather than the row, since the query fixes it
				// to a single value.
				nuovo.giornata = giornata;
				nuovo.idArco = res.getInt(2);
				nuovo.progressiva = res.getInt(3);
				nuovo.ora = res.getInt(4);

				// Per-train sets are created on first sight, so trains with no passages in the
				// window are missing from the map.
				if (!ret.containsKey(nuovo.idTreno)) {
					ret.put(nuovo.idTreno, new HashSet<DatiCircolatoLinea>());
				}
				ret.get(nuovo.idTreno).add(nuovo);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}

	/**
	 * Restituisce i passaggi in linea di un treno per una giornata.
	 */
	protected LinkedList<DatiCircolatoLinea> leggiCircolatoLinea(TrenoRiferimento treno, int giornata) {
		// Rows are appended in result-set order; the query has no ORDER BY, so the list follows
		// whatever order the database returns.
		LinkedList<DatiCircolatoLinea> ret = new LinkedList<DatiCircolatoLinea>();

		try {
			Statement stm = con.createStatement();

			ResultSet res = stm.executeQuery(
					"SELECT \"IDArco\", \"Progressiva\", \"Ora\" FROM \"tblCircolatoLinea\" " +
					"WHERE (\"IDTreno\"=" + treno.getIDTreno() + " AND " + "\"Giornata\"=" + giornata + ")");

			DatiCircolatoLinea nuovo;
			while (res.next()) {
				nuovo = new DatiCircolatoLinea();
				nuovo.idTreno = treno;
				nuovo.giornata = giornata;
				nuovo.idArco = res.getInt(1);
				nuovo.progressiva = res.getInt(2);
				nuovo.ora = res.getInt(3);

				ret.add(nuovo);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}

	/**
	 * Loads the scenario's track-length classes, each a from/to length pair with a display colour,
	 * in result-set order.
	 */
	protected LinkedList<DatiClassificaBinario> leggiClassificaBinari() {
		LinkedList<DatiClassificaBinario> ret = new LinkedList<DatiClassificaBinario>();

		try {
			PreparedStatement stm = con.prepareStatement("SELECT \"LunghezzaBinarioDa\", \"LunghezzaBinarioA\", \"Colore\" FROM \"tblClassificaBinari\" WHERE " + "\"IDScenario\"=?;");
			stm.setInt(1, this.idScenario);

			ResultSet res = stm.executeQuery();

			DatiClassificaBinario el;
			while (res.next()) {
				el = new DatiClassificaBinario();
				el.idScenario = this.idScenario;
				el.lunghezzaBinarioDa = res.getInt("LunghezzaBinarioDa");
				el.lunghezzaBinarioA = res.getInt("LunghezzaBinarioA");
				// Black is kept as the colour whenever Colore is null, has fewer than three parts,
				// holds a non-integer part or has a component outside 0..255; the empty catch
				// below swallows each of these failures.
				el.colore = Color.black;

				try {
					String colore = res.getString("Colore");
					// Colore is read as "r,g,b": for example, "255, 128, 0" gives Color(255, 128,
					// 0). Each part is trimmed and any parts beyond the third are ignored.
					String[] colori = colore.split(",");
					int r, g, b;
					r = Integer.parseInt(colori[0].trim());
					g = Integer.parseInt(colori[1].trim());
					b = Integer.parseInt(colori[2].trim());

					el.colore = new Color(r, g, b);
				} catch (Exception ex) {
				}

				ret.addLast(el);
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}

	/**
	 * Restituisce i treni senza pianificato nella finestra richiesta e con
	 * fermate nelle località richieste.
	 * 
	 * @param localitaAmmesse
	 *            ID delle località di interesse.
	 * @param giornate
	 *            giornate di interesse.
	 * @param secondiInizio
	 *            secondi dall'inizio della giornata per questa finestra.
	 * @param ampiezza
	 *            ampiezza della finestra.
	 */
	Map<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> leggiTreniSenzaPianificato(Collection<Integer> localitaAmmesse, Collection<Integer> giornate, int secondiInizio, int ampiezza) {
		Map<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>> ret = new HashMap<DatiCircolatoTreno, TreeSet<DatiCircolatoTrenoLocalita>>();

		try {
			// Reads every stop of every circulated train in the scenario; the filtering by
			// location and time window is done in Java, not in SQL.
			PreparedStatement stm = con.prepareStatement("SELECT \"tblCircolatoTreno\".\"IDTrenoCircolato\", \"tblCircolatoTreno\".\"Nome\", \"tblCircolatoTrenoLocalita\".\"Progressivo\", \"tblCircolatoTrenoLocalita\".\"IDLocalita\", \"tblCircolatoTrenoLocalita\".\"OraArrivo\", \"tblCircolatoTrenoLocalita\".\"OraPartenza\", \"tblCircolatoTreno\".\"GiornataInizio\" FROM \"tblCircolatoTreno\" " + "JOIN \"tblCircolatoTrenoLocalita\" ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\" " + "WHERE (\"tblCircolatoTreno\".\"IDScenario\"=?)");
			stm.setInt(1, this.idScenario);
			ResultSet res = stm.executeQuery();

			while (res.next()) {
				int idLoc = res.getInt(4);
				int oraArrivo = res.getInt(5), oraPartenza = res.getInt(6);

				if (!localitaAmmesse.contains(idLoc)) {
					continue;
				}

				for (Integer giorno : giornate) {
					// Each day opens a window at giorno * 86400 + secondiInizio, so stop times
					// count seconds from day 0; for example, day 2, start 3600 and width 1800 give
					// the window [176400, 178200], both ends included.
					int inizioFinestra = giorno * 86400 + secondiInizio;
					int fineFinestra = inizioFinestra + ampiezza;

					// A stop qualifies when either its arrival or its departure falls inside the
					// window.
					if ((inizioFinestra <= oraArrivo && oraArrivo <= fineFinestra) || (inizioFinestra <= oraPartenza && oraPartenza <= fineFinestra)) {
						// A new DatiCircolatoTreno is built for each row and used as the map key,
						// so stops of one train group together only if that class's equals and
						// hashCode match on these fields.
						DatiCircolatoTreno tr = new DatiCircolatoTreno();
						DatiCircolatoTrenoLocalita dat = new DatiCircolatoTrenoLocalita();

						dat.idCircolatoTreno = res.getInt(1);
						dat.progressivo = res.getInt(3);
						dat.idLocalita = res.getInt(4);
						dat.oraArrivo = res.getInt(5);
						dat.oraPartenza = res.getInt(6);

						tr.nome = res.getString(2);
						tr.giornataInizio = res.getInt(7);
						tr.idScenario = this.idScenario;
						tr.idCircolatoTreno = dat.idCircolatoTreno;

						if (!ret.containsKey(tr)) {
							// The TreeSet orders stops by their natural ordering and drops any
							// stop that compares equal to one already present.
							ret.put(tr, new TreeSet<DatiCircolatoTrenoLocalita>());
						}

						ret.get(tr).add(dat);

						// Leaving the day loop after the first matching window adds each stop
						// once, even when it falls inside several days' windows.
						break;
					}
				}
			}

			res.close();
			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}

	/**
	 * Runs two queries on one statement: the first builds the scenario's areas keyed by id, the
	 * second fills each area's location ids.
	 */
	public Map<Integer, AreaSimulazione> leggiAreeSimulazione() {
		Map<Integer, AreaSimulazione> ret = new HashMap<Integer, AreaSimulazione>();

		try {
			Statement stm = con.createStatement();

			ResultSet res = stm.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + this.idScenario + ";");

			AreaSimulazione temp;
			while (res.next()) {
				temp = new AreaSimulazione();
				temp.descrizione = res.getString("Descrizione");
				temp.idArea = res.getInt("IDAreaSimulazione");

				ret.put(temp.idArea, temp);
			}

			res.close();

			ResultSet res2 = stm.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + this.idScenario + ";");

			while (res2.next()) {
				// The join limits rows to areas of this scenario, which the first query has
				// already put in the map, so the lookup finds the area as long as the tables do
				// not change between the two queries.
				ret.get(res2.getInt(2)).localitaComprese.add(res2.getInt(1));
			}

			res2.close();

			stm.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

		return ret;
	}
}
