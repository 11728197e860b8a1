package com.cymelia.database;

import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;

import java.awt.BasicStroke;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Reads and writes the rows of one scenario, selected by scenarioId. The load and save methods
 * that check transactionLock only run while its single permit is held, meaning a transaction is
 * open.
 */
public class ScenarioStore
{
	/**
	 * Open-ended upper bound written as IDVersioneOrarioA in history rows: Integer.MAX_VALUE - 1 =
	 * 2147483646. It is a long, so setLong is used when binding it.
	 */
	private static final long MAX_ID = Integer.MAX_VALUE - 1L;
	public static final boolean[] EMPTY_BOOLEANS = {};
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = {};
	
	private Connection connection;
	private Statement statement;
	/**
	 * Se abilitata, le collezioni salvate vengono registrate anche nella tabella storica
	 */
	private boolean historyEnabled;
	/**
	 * Questo identifica lo scenario che stiamo caricando/salvando
	 */
	private int scenarioId;
	/**
	 * One permit. A held permit means a transaction is open; the availablePermits() > 0 checks
	 * reject calls made outside one.
	 */
	private Semaphore transactionLock = new Semaphore(1);
	private final LinkedList<Integer> cachedCorrispondenzaIds = new LinkedList<>();

	/**
	 * Groups the edge-to-location rows by location id. Only rows whose edge is in archi and
	 * touches that location at one of its ends are kept.
	 */
	public Map<Integer, LinkedList<DatiArcoLocalita>> loadArcoLocalita(Map<Integer, DatiArco> archi) throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		Map<Integer, LinkedList<DatiArcoLocalita>> r = new HashMap<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"IDArco\", \"tblArcoLocalita\".\"IDLocalita\", \"Lato\", \"Posizione\" FROM \"tblArcoLocalita\" JOIN \"tblLocalita\" ON (\"tblArcoLocalita\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\") WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		ResultSet s = ps.executeQuery();
		while (s.next())
		{
			DatiArcoLocalita val = new DatiArcoLocalita();
			val.idArco = s.getInt("IDArco");
			val.idLocalita = s.getInt("IDLocalita");

			DatiArco arco = archi.get(val.idArco);
			// Drops rows whose edge is unknown or does not start or end at this location, so
			// callers never see a link that does not connect to the station.
			if (arco == null || (arco.idLocalitaProvenienza != val.idLocalita && arco.idLocalitaDestinazione != val.idLocalita))
			{
				System.err.println("Ignoring edge " + (arco == null ? "null" : arco.idArco) + " in layout of station/juction " + val.idLocalita + ". It is advised to reset the layout of this station to permanently remove this error.");
				continue; // Skip link che non legano stazione
			}

			val.posizione = s.getInt("Posizione");
			// An unrecognised or null Lato value falls back to side S instead of failing the whole
			// load.
			try {
				val.lato = DatiArcoLocalita.LatoStazione.valueOf(s.getString("Lato"));
			} catch(IllegalArgumentException e) {
				val.lato = DatiArcoLocalita.LatoStazione.S;
			}
			// Creates the list the first time a location appears.
			LinkedList<DatiArcoLocalita> archiForLocalita = r.get(val.idLocalita);
			if (archiForLocalita == null)
			{
				archiForLocalita = new LinkedList<>();
				r.put(val.idLocalita, archiForLocalita);
			}
			archiForLocalita.add(val);
		}
		s.close();
		ps.close();
		return r;
	}

	/**
	 * Replaces, for every key in the map, all rows of that location with the given ones. A null
	 * collection only deletes. Locations not in the map are left untouched.
	 */
	public void saveArcoLocalita(Map<Integer, Collection<DatiArcoLocalita>> archiLocalita) throws SQLException
	{
		// se questo fallisce e' perche' si sta salvando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		// cancello le righe di ogni localita' e le reinserisco, al posto di update
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblArcoLocalita\" WHERE \"IDLocalita\"=?;");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblArcoLocalita\"(\"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\") VALUES (?, ?, ?, ?);");
		for (Map.Entry<Integer, Collection<DatiArcoLocalita>> ite : archiLocalita.entrySet())
		{
			int localitaId = ite.getKey();
			Collection<DatiArcoLocalita> set = ite.getValue();

			psD.setInt(1, localitaId);
			psD.addBatch();

			if (set != null)
			{
				for(DatiArcoLocalita item : set) {
					psI.setInt(1, item.idArco);
					psI.setInt(2, localitaId);
					psI.setString(3, item.lato.toString());
					psI.setInt(4, item.posizione);
					psI.addBatch();
				}
			}
		}

		// All deletes run before any insert, so reinserted rows are not removed by a delete for
		// the same location.
		psD.executeBatch();
		psD.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Groups station routes by the location owning the track, reached through tblBinarioStazione.
	 * A HashSet drops duplicates only as far as DatiItinerarioDrittaStazione defines equality.
	 */
	public Map<Integer, Set<DatiItinerarioDrittaStazione>> loadItinerariStazione() throws SQLException
	{
		Map<Integer, Set<DatiItinerarioDrittaStazione>> r = new HashMap<>();
		ResultSet rs = this.statement.executeQuery("SELECT "
				+ "\"tblItinerariStazione\".\"IDArco\", \"tblItinerariStazione\".\"IDBinarioStazione\", \"tblLocalita\".\"IDLocalita\" "
				+ "FROM \"tblItinerariStazione\" \n"
				+ "JOIN \"tblBinarioStazione\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\"=\"tblItinerariStazione\".\"IDBinarioStazione\")\n"
				+ "JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblBinarioStazione\".\"IDLocalita\") WHERE \"IDScenario\"=" + this.scenarioId);

		while (rs.next())
		{
			DatiItinerarioDrittaStazione val = new DatiItinerarioDrittaStazione();
			val.idArco = rs.getInt(1);
			val.idBinarioStazione = rs.getInt(2);
			int idLocalita = rs.getInt(3);

			Set<DatiItinerarioDrittaStazione> list = r.get(idLocalita);
			if (list == null)
			{
				list = new HashSet<>();
				r.put(idLocalita, list);
			}
			list.add(val);
		}

		rs.close();

		return r;
	}

	/**
	 * Replaces the routes of every track belonging to each given location. A null set only
	 * deletes.
	 */
	public void saveItinerariStazione(Map<Integer, Set<DatiItinerarioDrittaStazione>> list) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblItinerariStazione\" WHERE \"IDBinarioStazione\" IN (SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=?)");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblItinerariStazione\" (\"IDArco\", \"IDBinarioStazione\") VALUES (?, ?);");

		for (Map.Entry<Integer, Set<DatiItinerarioDrittaStazione>> ite : list.entrySet())
		{
			int localitaId = ite.getKey();
			psD.setInt(1, localitaId);
			psD.addBatch();

			Set<DatiItinerarioDrittaStazione> set = ite.getValue();
			if (set != null)
			{
				for (DatiItinerarioDrittaStazione v : set)
				{
					psI.setInt(1, v.idArco);
					psI.setInt(2, v.idBinarioStazione);

					psI.addBatch();
				}
			}
		}

		// Deletes run before inserts so the new rows survive.
		psD.executeBatch();
		psD.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Groups junction routes by the destination of the incoming edge, which is the junction
	 * itself.
	 */
	public Map<Integer, Set<DatiItinerarioDrittaBivio>> loadItinerariBivio() throws SQLException
	{
		Map<Integer, Set<DatiItinerarioDrittaBivio>> r = new HashMap<>();
		ResultSet rs = this.statement.executeQuery("SELECT \"tblItinerariBivio\".\"IDArcoIn\", \"tblItinerariBivio\".\"IDArcoOut\", "
				+ "\"tblArco\".\"IDDestinazione\" FROM \"tblItinerariBivio\" "
				+ "JOIN \"tblArco\" ON (\"tblArco\".\"IDArco\"=\"tblItinerariBivio\".\"IDArcoIn\") WHERE \"tblArco\".\"IDScenario\"=" + this.scenarioId);

		while (rs.next())
		{
			DatiItinerarioDrittaBivio val = new DatiItinerarioDrittaBivio();
			val.idArcoIngresso = rs.getInt(1);
			val.idArcoUscita = rs.getInt(2);
			int idLocalita = rs.getInt(3);

			Set<DatiItinerarioDrittaBivio> list = r.get(idLocalita);
			if (list == null)
			{
				list = new HashSet<>();
				r.put(idLocalita, list);
			}

			list.add(val);
		}
		rs.close();

		return r;
	}

	/**
	 * For each junction, clears routes whose incoming edge ends there and routes whose outgoing
	 * edge starts there, then inserts the given ones. A null set only deletes.
	 */
	public void saveItinerariBivio(Map<Integer, Set<DatiItinerarioDrittaBivio>> list) throws SQLException
	{
		PreparedStatement psDO = this.connection.prepareStatement("DELETE FROM \"tblItinerariBivio\" WHERE \"IDArcoIn\" IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDDestinazione\"=?)");
		PreparedStatement psDI = this.connection.prepareStatement("DELETE FROM \"tblItinerariBivio\" WHERE \"IDArcoOut\" IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDProvenienza\"=?)");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblItinerariBivio\" (\"IDArcoIn\", \"IDArcoOut\") VALUES (?, ?);");

		for (Map.Entry<Integer, Set<DatiItinerarioDrittaBivio>> ite : list.entrySet())
		{
			int localitaId = ite.getKey();
			psDO.setInt(1, localitaId);
			psDO.addBatch();

			psDI.setInt(1, localitaId);
			psDI.addBatch();

			Set<DatiItinerarioDrittaBivio> set = ite.getValue();
			if (set != null)
			{
				for (DatiItinerarioDrittaBivio v : set)
				{
					psI.setInt(1, v.idArcoIngresso);
					psI.setInt(2, v.idArcoUscita);

					psI.addBatch();
				}
			}
		}

		psDO.executeBatch();
		psDO.close();

		psDI.executeBatch();
		psDI.close();

		// Inserts run last, after both deletes, so they are not removed.
		psI.executeBatch();
		psI.close();
	}

	/**
	 * Loads corridors first, then attaches their edges. The join restricts edge rows to corridors
	 * of this scenario, so r.get always finds a corridor loaded by the first query.
	 */
	public Map<Integer, DatiCorridoio> loadCorridoi() throws SQLException
	{
		Map<Integer, DatiCorridoio> r = new HashMap<>();

		// i dati primari dei corridoi
		String sql = "SELECT * FROM \"tblCorridoio\" WHERE (\"IDScenario\" = " + this.scenarioId + ");";
		ResultSet rs = this.statement.executeQuery(sql);
		while (rs.next())
		{
			DatiCorridoio dato = new DatiCorridoio(rs.getInt("IDCorridoio"), rs.getString("UUID"), false);
			dato.nomeCorridoio = rs.getString("NomeCorridoio");
			r.put(dato.getID(), dato);
		}
		rs.close();

		// i relativi dati degli archi in ordine di progressivo
		sql = "SELECT TC.\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\" FROM \"tblDatiCorridoio\" TDC "
		+ "JOIN \"tblCorridoio\" TC ON TC.\"IDCorridoio\" = TDC.\"IDCorridoio\" "
		+ "WHERE (\"IDScenario\" = " + this.scenarioId + ") ORDER BY \"IDCorridoio\",\"Progressivo\";";
		rs = this.statement.executeQuery(sql);
		while (rs.next())
		{
			DatiCorridoioArco dato = new DatiCorridoioArco();

			int idCorridoio = rs.getInt(1);
			dato.progressivo = rs.getInt(2);
			dato.idArco = rs.getInt(3);
			dato.idArcoInverso = rs.getInt(4);

			DatiCorridoio dc = r.get(idCorridoio);
			dc.datiCorridoioArchi.add(dato);
		}
		rs.close();

		return r;
	}

	/**
	 * Takes the next value of the sequence. In PostgreSQL nextval is not undone by a rollback, so
	 * an id taken for an unsaved corridor is simply skipped.
	 */
	public int nextCorridoioId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblCorridoio_IDCorridoio_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();
		return newId;
	}

	/**
	 * Inserts new corridors and their edges. Corridors without edges are not written but are still
	 * marked as not new.
	 */
	public void saveCorridoi(Iterable<DatiCorridoio> corridoi) throws SQLException
	{
		PreparedStatement psA = this.connection.prepareStatement("INSERT INTO \"tblCorridoio\"(\"IDCorridoio\", \"IDScenario\", \"NomeCorridoio\", \"UUID\") VALUES (?, ?, ?, ?);");
		PreparedStatement psB = this.connection.prepareStatement("INSERT INTO \"tblDatiCorridoio\"(\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\") VALUES (?, ?, ?, ?);");

		for (DatiCorridoio dc : corridoi)
		{
			// se non ci sono archi allora non salvo il corridoio
			if(dc.datiCorridoioArchi.isEmpty())
			{
				dc.setNonNuovo();
				continue;
			}
			psA.setInt(1, dc.getID());
			psA.setInt(2, this.scenarioId);
			psA.setString(3, dc.nomeCorridoio);
			psA.setString(4, dc.getUUID());
			psA.addBatch();

			// The corridor id is bound once per corridor; JDBC keeps parameter values across
			// addBatch, so only the other three change inside the loop.
			psB.setInt(1, dc.getID());
			// Progressivo
			int p = 1;
			for (DatiCorridoioArco arco : dc.datiCorridoioArchi)
			{
				psB.setInt(2, p);
				psB.setInt(3, arco.idArco);
				psB.setInt(4, arco.idArcoInverso);
				p++;

				psB.addBatch();
			}

			// significa che abbiamo salvato ed ora possiamo modificare i dati
			dc.setNonNuovo();
		}

		// Corridor rows are executed before their edge rows, which reference them.
		psA.executeBatch();
		psA.close();

		psB.executeBatch();
		psB.close();
	}

	/**
	 * Rewrites name and edge list of existing corridors. A corridor with no edges is skipped
	 * entirely, so its stored name and edges stay as they were.
	 */
	public void updateCorridoi(Iterable<DatiCorridoio> corridoi) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblDatiCorridoio\" WHERE \"IDCorridoio\" = ?;");
		PreparedStatement psU = this.connection.prepareStatement("UPDATE \"tblCorridoio\" SET \"NomeCorridoio\"=? WHERE \"IDCorridoio\"=?;");
		PreparedStatement psI = this.connection.prepareStatement("INSERT INTO \"tblDatiCorridoio\"(\"IDCorridoio\", \"Progressivo\", \"IDArco\", \"IDArcoInverso\") VALUES (?, ?, ?, ?);");

		for (DatiCorridoio dc : corridoi)
		{
			// se non ci sono archi allora non aggiorno il corridoio
			if(dc.datiCorridoioArchi.isEmpty())
				continue;

			psD.setInt(1, dc.getID());
			psD.addBatch();

			psU.setString(1, dc.nomeCorridoio);
			psU.setInt(2, dc.getID());
			psU.addBatch();

			// Same 1-based renumbering as in saveCorridoi.
			int p = 1;
			psI.setInt(1, dc.getID());
			for (DatiCorridoioArco arco : dc.datiCorridoioArchi)
			{
				psI.setInt(2, p);
				psI.setInt(3, arco.idArco);
				psI.setInt(4, arco.idArcoInverso);
				p++;

				psI.addBatch();
			}
		}

		// Old edge rows are deleted before the new ones are inserted, so rows with the same
		// Progressivo do not collide.
		psD.executeBatch();
		psD.close();

		psU.executeBatch();
		psU.close();

		psI.executeBatch();
		psI.close();
	}

	/**
	 * Edge rows are removed before the corridor row they reference.
	 */
	public void deleteCorridoio(int corridoioId) throws SQLException
	{
		PreparedStatement psD = this.connection.prepareStatement("DELETE FROM \"tblDatiCorridoio\" WHERE \"IDCorridoio\" = ?;");
		psD.setInt(1, corridoioId);
		psD.executeUpdate();
		psD.close();

		psD = this.connection.prepareStatement("DELETE FROM \"tblCorridoio\" WHERE \"IDCorridoio\" = ?;");
		psD.setInt(1, corridoioId);
		psD.executeUpdate();
		psD.close();
	}

	/**
	 * Returns the stored collections plus the default collection with id 0.
	 */
	public Map<Integer, DatiCollezione> loadCollezioni() throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		Map<Integer, DatiCollezione> tmpCollezioni = new HashMap<>();
		String sql = "SELECT * FROM \"tblCollezioni\" WHERE \"IDScenario\"=" + this.scenarioId;
		ResultSet rsSelect = this.statement.executeQuery(sql);
		while (rsSelect.next())
		{
			DatiCollezione c = new DatiCollezione(false);
			c.idCollezione = rsSelect.getInt("IDCollezione");
			c.descrizione = rsSelect.getString("Descrizione");
			c.attivo = rsSelect.getBoolean("Attivo");
			c.stroke = rsSelect.getString("Tratto");

			tmpCollezioni.put(c.idCollezione, c);
		}
		rsSelect.close();

		// inserisco la collezione di default, sempre presente
		{
			DatiCollezione c = new DatiCollezione(false);
			c.attivo = true;
			c.descrizione = "default";
			c.idCollezione = 0;
			c.stroke = StrokeUtils.encode(new BasicStroke(1f));
			tmpCollezioni.put(0, c);
		}

		return tmpCollezioni;
	}

	/**
	 * IncludeDefault is stored as a flag, not as a link row, and becomes membership of collection
	 * 0.
	 */
	public Map<Integer, DatiGruppoCollezioni> loadGruppiCollezioni() throws SQLException
	{
		// se questo fallisce e' perche' si sta caricando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		Map<Integer, DatiGruppoCollezioni> r = new HashMap<>();

		PreparedStatement ps;
		ResultSet rs;

		ps = this.connection.prepareStatement("SELECT \"IDGruppoCollezioni\", \"Descrizione\", \"IncludeDefault\" FROM \"tblGruppoCollezioni\" WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		rs = ps.executeQuery();
		while(rs.next())
		{
			int gid = rs.getInt("IDGruppoCollezioni");
			DatiGruppoCollezioni d = new DatiGruppoCollezioni(false);
			d.setIdGruppoCollezioni(rs.getInt("IDGruppoCollezioni"));
			d.setDescrizione(rs.getString("Descrizione"));
			if (rs.getBoolean("IncludeDefault")) d.addCollezione(0);

			r.put(gid, d);
		}

		rs.close();
		ps.close();

		ps = this.connection.prepareStatement("SELECT \"IDGruppoCollezioni\", \"IDCollezione\" FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDScenario\"=?;");
		ps.setInt(1, this.scenarioId);
		rs = ps.executeQuery();
		while (rs.next())
		{
			int gid = rs.getInt("IDGruppoCollezioni");
			int cid = rs.getInt("IDCollezione");

			DatiGruppoCollezioni d = r.get(gid);
			// Link rows for a group not loaded above are ignored.
			if (d != null)
				d.addCollezione(cid);
		}
		rs.close();
		ps.close();

		return r;
	}

	public int nextCollezioneId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblCollezioni_IDCollezione_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();

		return newId;
	}
	public int nextGruppoCollezioniId() throws SQLException
	{
		ResultSet rsId = this.statement.executeQuery("SELECT nextval('public.\"tblGruppoCollezioni_IDGruppoCollezioni_seq\"')");
		rsId.next();
		int newId = rsId.getInt(1);
		rsId.close();

		return newId;
	}


	// inserisce una nuova collezione e, se la history e' abilitata, anche la relativa riga storica
	public void saveCollezione(DatiCollezione c, int versioneOrarioId) throws SQLException
	{
		// se questo fallisce e' perche' si sta salvando i dati senza aprire una transazione!!
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		// non permetto collezioni senza descrizione valida
		if (c.descrizione == null) return;

		PreparedStatement ps = this.connection.prepareStatement("INSERT INTO \"tblCollezioni\"(\"IDCollezione\", \"IDScenario\", \"Descrizione\", \"Attivo\", \"Tratto\") VALUES (?, ?, ?, ?, ?);");
		ps.setInt(1, c.idCollezione);
		ps.setInt(2, this.scenarioId);
		ps.setString(3, c.descrizione);
		ps.setBoolean(4, c.attivo);
		// A missing stroke is stored as SQL NULL.
		if (c.stroke == null)
			ps.setNull(5, Types.CHAR);
		else
			ps.setString(5, c.stroke);

		ps.executeUpdate();
		ps.close();

		if (this.historyEnabled)
		{
			ps = this.connection.prepareStatement("INSERT INTO \"tblCollezioni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDCollezione\", \"IDScenario\", \"Descrizione\", \"Attivo\", \"Tratto\") VALUES (?, ?, ?, ?, ?, ?, ?);");
			ps.setInt(1, versioneOrarioId);
			ps.setLong(2, ScenarioStore.MAX_ID);
			ps.setInt(3, c.idCollezione);
			ps.setInt(4, this.scenarioId);
			ps.setString(5, c.descrizione);
			ps.setBoolean(6, c.attivo);
			if (c.stroke == null)
				ps.setNull(7, Types.CHAR);
			else
				ps.setString(7, c.stroke);

			ps.executeUpdate();
			ps.close();
		}

		// significa che abbiamo salvato ed ora possiamo modificare i dati
		c.setNonNuovo();
	}
}
