/*
 * Loads railway-scenario data over a single JDBC connection and turns result sets into the
 * in-memory structures under com.cymelia.strutture: holidays, scenario dates and duration, arcs,
 * localities, station tracks, platforms, station matrices, lines, line progressives, comments and
 * depots. It also locks a scenario for editing, checks whether circulation data exists, and
 * deletes it. Most readers filter by IDScenario, either directly or through a join on tblLocalita,
 * tblArco or tblTreno. Several readers rebuild one object from many joined rows: they sort by the
 * object's ID, keep a current object, and store it when the ID changes and once more after the
 * loop. Most methods catch SQLException, log it, and return a partial, empty or null result.
 */
package com.cymelia.scenari;

import com.cymelia.core.operators.TipoCodiceRepository;
import com.cymelia.fondamentali.PassageTimesTable;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCommentoLinea;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.IDatiArco.UsoArco;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {
	
	/**
	 * Contiene il riferimento alla connessione aperta verso il database.
	 */
	private Connection con;
	
	
	
	/**
	 * @param con connessione 
	 */
	public DBConnector(Connection con) {
		// Every method runs its queries on this connection. No method here ever closes it, so the
		// caller owns its lifecycle.
		this.con = con;
	}


	/**
	 * Carica dal DB lelista delle festivit√† nazionali sotto un ID scenario
	 * @param idScenario
	 * @return
	 */
	protected ArrayList<DatiFestivitaNazionali> listaFestivitaNazionali(int idScenario) {
		// Returned empty when the scenario has no holidays, and possibly partial if reading fails
		// midway.
		ArrayList<DatiFestivitaNazionali> listaFestivitaNazionali = new ArrayList<DatiFestivitaNazionali>();
		try {
			Statement stm = con.createStatement();
			// The scenario ID is an int concatenated into the SQL, and the columns are then read
			// by position: 1 is Nome and 2 is Data.
			ResultSet rs = stm.executeQuery("SELECT \"Nome\",\"Data\" FROM \"tblFestivitaNazionali\" WHERE \"IDScenario\"="+idScenario+";");
			while (rs.next()) {
				DatiFestivitaNazionali dFN = new DatiFestivitaNazionali();
				dFN.descrizione = rs.getString(1);
				// Data is read as an int, so the holiday date is stored in whatever integer form
				// the column holds.
				dFN.data = rs.getInt(2);
				listaFestivitaNazionali.add(dFN);
			}
			rs.close();
			stm.close();
		} catch (SQLException e) {
			// Errors only go to the "mainLogger" logger, and the caller still receives whatever
			// rows were added before the failure.
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return listaFestivitaNazionali;
	}

	
	/**
	 * Carica la data inizio scenario sotto uno specifico ID scenario
	 * @param idScenario
	 * @return
	 */
	protected java.sql.Date leggiDataInizioScenario(int idScenario) {
		// Remains null when no scenario row matches or the query fails.
		java.sql.Date data = null;
		try {
			Statement stm = con.createStatement();
			ResultSet rs = stm.executeQuery("SELECT * FROM \"tblScenario\" WHERE \"IDScenario\"="+idScenario+";");
			// Only the first matching row is read.
			if (rs.next()) {		
				data = rs.getDate("DataInizio");
			}
			rs.close();
			stm.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return data;
	}
	
	/**
	 * Carica dal DB la durata di uno scenario sotto uno specifico ID scenario
	 * @param idScenario
	 * @return
	 */
	protected int leggiDurataScenario(int idScenario) {
		// -1 signals that no scenario was found or the query failed. A NULL Durata comes back as
		// 0, because getInt maps SQL NULL to 0.
		int durata = -1;
		try {
			Statement stm = con.createStatement();
			ResultSet rs = stm.executeQuery("SELECT * FROM \"tblScenario\" WHERE \"IDScenario\"="+idScenario+";");
			if (rs.next()) {		
				durata = rs.getInt("Durata");
			}
			rs.close();
			stm.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return durata;
	}
	
	/**
	 * Setta il booleano di BloccoEditing per l'idScenario. Lo scenario con idScenario verr√† aperto in sola lettura
	 * se in blocco.
	 * @param idScenario
	 * @param bloccoEditing
	 */
	protected void setBloccoScenario(int idScenario, boolean bloccoEditing) {
		try {
			// The flag is written in a single parameterized UPDATE. If no row has this IDScenario,
			// nothing changes and no error is reported.
			PreparedStatement pst = con.prepareStatement("UPDATE \"tblScenario\" SET \"BloccoEditing\"=? WHERE \"IDScenario\"=?;");
			pst.setBoolean(1, bloccoEditing);
			pst.setInt(2, idScenario);
			pst.executeUpdate();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
	}
	
	/**
	 * Restituisce vero se lo scenario contiene circolato
	 * @param idScenario
	 * @return
	 */
	protected boolean verificaEsistenzaCircolato(int idScenario) {
		// Up to three probes run in order, each with LIMIT 1, and the method stops at the first
		// one that finds a row: trains in tblCircolato, then trains in tblCircolatoFine, then
		// tblCircolatoTreno.
		try {
			PreparedStatement pst = con.prepareStatement("SELECT \"tblTreno\".\"IDTreno\" " +
					"FROM \"tblTreno\" JOIN \"tblCircolato\" ON (\"tblTreno\".\"IDTreno\" = \"tblCircolato\".\"IDTreno\") " +
					"WHERE \"tblTreno\".\"IDScenario\"=? LIMIT 1;");
			
			pst.setInt(1, idScenario);
			ResultSet rs = pst.executeQuery();
			// next() returns true as soon as the probe has at least one row, so the rows
			// themselves are never read.
			boolean ritornare = rs.next();
			
			// Closing the statement also closes its current ResultSet, as JDBC requires.
			pst.close();
			
			// The probe on tblCircolatoFine runs only if tblCircolato had no row for this
			// scenario's trains.
			if (!ritornare) {
				pst = con.prepareStatement("SELECT \"tblTreno\".\"IDTreno\" " +
						"FROM \"tblTreno\" JOIN \"tblCircolatoFine\" ON (\"tblTreno\".\"IDTreno\" = \"tblCircolatoFine\".\"IDTreno\") " +
						"WHERE \"tblTreno\".\"IDScenario\"=? LIMIT 1;");
				
				pst.setInt(1, idScenario);
				rs = pst.executeQuery();
				ritornare = rs.next();
			}
			
			// If the branch above was skipped, pst is the statement already closed at the earlier
			// step, and closing a closed JDBC statement has no effect.
			pst.close();
			
			// This last probe reads tblCircolatoTreno directly by IDScenario, without joining
			// tblTreno.
			if (!ritornare) {
				pst = con.prepareStatement("SELECT \"tblCircolatoTreno\".\"IDTrenoCircolato\" " +
						"FROM \"tblCircolatoTreno\" " +
						"WHERE \"tblCircolatoTreno\".\"IDScenario\"=? LIMIT 1;");
				
				pst.setInt(1, idScenario);
				rs = pst.executeQuery();
				ritornare = rs.next();
			}
			
			pst.close();
			return ritornare;
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			// When the check fails, the method answers true, so callers act as if circulation data
			// exists.
			return true;
		}
	}
	
	/**
	 * Libera lo scenario dai dati di circolato
	 * @param idScenario
	 */
	protected void eliminaCircolato(int idScenario) {
		// Seven DELETE statements run one after another. An SQLException stops the sequence at
		// that statement, and nothing here rolls back the deletes already done.
		try {
			// tblCircolato rows are matched through the IDs of this scenario's trains.
			PreparedStatement pst = con.prepareStatement("" +
					"DELETE FROM \"tblCircolato\" " +
					"WHERE \"IDTreno\" IN (SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"tblTreno\".\"IDScenario\"=?);");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// tblCircolatoFine is filtered directly by its own IDScenario column.
			pst = con.prepareStatement("" +
					"DELETE FROM \"tblCircolatoFine\" " +
					"WHERE \"IDScenario\" = ?;");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// Per-line circulation rows are matched through the scenario's trains.
			pst = con.prepareStatement("" +
					"DELETE FROM \"tblCircolatoLinea\" " +
					"WHERE \"IDTreno\" IN (SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"tblTreno\".\"IDScenario\"=?);");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// tblCircolatoLinea2 is reached through the scenario's arcs, not its trains.
			pst = con.prepareStatement("" + 
					"DELETE FROM \"tblCircolatoLinea2\" " +
					"WHERE \"IDArco\" IN (SELECT \"IDArco\" FROM \"tblArco\" WHERE \"tblArco\".\"IDScenario\"=?);");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// Secondary delays are matched through the scenario's trains.
			pst = con.prepareStatement("" +
					"DELETE FROM \"tblRitardiSecondari\" " +
					"WHERE \"IDTreno\" IN (SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"tblTreno\".\"IDScenario\"=?);");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// Per-locality train rows are matched through the scenario's localities.
			pst = con.prepareStatement("" +
					"DELETE FROM \"tblCircolatoTrenoLocalita\" " + 
					"WHERE \"IDLocalita\" IN (SELECT \"IDLocalita\" FROM \"tblLocalita\" WHERE \"tblLocalita\".\"IDScenario\"=?);");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			// The train-level circulation rows are removed last, by IDScenario.
			pst = con.prepareStatement("" + 
					"DELETE FROM \"tblCircolatoTreno\" " +
					"WHERE \"IDScenario\" = ?;");
			pst.setInt(1, idScenario);
			pst.executeUpdate();
			pst.close();
			
			
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
	}
	
	/**
	 * Legge dal DB la mappa di scenari (Etichetta,ID).
	 * @return mappa di Etichetta (Descrizione e date) -> ID.
	 */
	protected  Map<String, Integer> leggiScenari() {
		// The key is a display label. Two scenarios with the same description and dates produce
		// the same label, and the later row replaces the earlier one.
		Map<String, Integer> scenari = new HashMap<String, Integer>();
		try {
			Statement stm = con.createStatement();
			ResultSet rs = stm.executeQuery("SELECT * FROM \"tblScenario\";");
			while (rs.next()) {
				Integer idScenario = new Integer(rs.getInt("IDScenario"));
				
				// The label has the form "Descrizione (DataInizio --> DataFine)", with each date
				// printed through java.sql.Date.toString as yyyy-mm-dd. A NULL date prints as
				// "null".
				String nuovaEtichetta =
						rs.getString("Descrizione") + 
						" (" + 
						rs.getDate("DataInizio");
				nuovaEtichetta +=
						" --> " +
						rs.getDate("DataFine") + 
						")";
				scenari.put(nuovaEtichetta, idScenario);
			}
			rs.close();
			stm.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return scenari;
	}
	
	
	/**
	 * Legge dal DB tutti gli arc (con rispettiva mappa di descrizioni)
	 * @param idScenario
	 * @param tipiArchi
	 * @return la mappa idArco -> Dati Arco
	 */
	@SuppressWarnings("unused")
	protected  Map<Integer, DatiArco> mapArchi(int idScenario, List<IDatiTipoDiArco> tipiArchi) throws SQLException {
	
		// Arc types are indexed by getID, with the last entry winning on duplicate IDs. An IDTipo
		// that is not in the list gives the arc a null type. Unlike most readers here, this method
		// lets SQLException reach the caller.
		Map<Integer, IDatiTipoDiArco> tipiArchiHM = new HashMap<Integer, IDatiTipoDiArco>();
		for (IDatiTipoDiArco tipoArco : tipiArchi)
			tipiArchiHM.put(tipoArco.getID(), tipoArco);
	
		
		Map<Integer, DatiArco> mapArchiTemp = new HashMap<Integer, DatiArco>();
	
		// The LEFT JOIN returns one row per arc code, and ordering by IDArco keeps all rows of one
		// arc together. An arc with no codes still yields a single row whose code columns are
		// NULL.
		PreparedStatement pst = con.prepareStatement("SELECT * FROM \"tblArco\"" +
				" LEFT JOIN \"tblArcoCodice\" ON (\"tblArco\".\"IDArco\" = \"tblArcoCodice\".\"IDArco\")" +
				" WHERE (\"IDScenario\"=?) ORDER BY \"tblArco\".\"IDArco\";");
		
		pst.setInt(1, idScenario);
	
		ResultSet rs = pst.executeQuery();
		
		// The loop treats an arc whose idArco is 0 as "no arc yet", so this first placeholder is
		// never stored.
		DatiArco arco = new DatiArco(false);
		
		while (rs.next()) {
			int idArco = rs.getInt("IDArco");
			// A change of IDArco means the previous arc has received all its code rows and can be
			// stored.
			if (idArco != arco.idArco) {
				if (arco.idArco!=0) {
					// vuol dire che : ho un arco precedente arco
					// che ha le lettere riempite, lo inserisco nella mappa
					arco.mappaDescrizioni.remove(0);
					mapArchiTemp.put(arco.idArco, arco);
				}
				arco = new DatiArco(false);
			}
			// The scalar fields are rewritten from every row of the group. They repeat across an
			// arc's rows, so the last row's values are the ones kept.
			arco.idArco = idArco;
			arco.uuid = rs.getString("UUID");
			arco.idLocalitaDestinazione = rs.getInt("IDDestinazione");
			arco.idLocalitaProvenienza = rs.getInt("IDProvenienza");
			arco.lunghezza = rs.getInt("Lunghezza");
			arco.setTipo(tipiArchiHM.get(rs.getInt("IDTipo")));
			arco.idGestore = rs.getInt("IDGestore");
			arco.trattaDiStazione = rs.getBoolean("TrattaDiStazione");
			arco.idLinea = rs.getInt("IDLinea");
			// wasNull refers to the getInt just before it, so a NULL IDLinea becomes null instead
			// of 0.
			if (rs.wasNull())
				arco.idLinea = null;
			arco.progressivo = rs.getInt("Progressiva");
			if (rs.wasNull())
				arco.progressivo = null;
			
			// A UsoArco text that matches no enum constant makes valueOf throw
			// IllegalArgumentException, which leaves this method.
			String usoArcoStr = rs.getString("UsoArco");
			if(rs.wasNull()) arco.usoArco = null;
			else arco.usoArco = UsoArco.valueOf(usoArcoStr);
			
			if (rs.wasNull())
				arco.usoArco = null;
			
			// Each row adds one code to the arc, keyed by code type.
			arco.mappaDescrizioni.put(rs.getInt("IDTipoCodice"), rs.getString("CodiceArco"));
		}
		
		// The loop ends without storing the last arc of the result set, so it is stored here. An
		// empty result set leaves the placeholder, with idArco 0, out of the map.
		if (arco.idArco>0) {
			arco.mappaDescrizioni.remove(0);
			mapArchiTemp.put(arco.idArco, arco);
		}
	
		rs.close();
		pst.close();
		
		return mapArchiTemp;
	}
	
	/**
	 * Crea mappa di DatiArcoLocalita dato un ID Scenario
	 * IDLocalita	IDArco	DatiArcoLocalita
	 */
	protected Map<Integer, Map<Integer, DatiArcoLocalita>> leggiDatiArcoLocalitaScenario(int idScenario) {
		// The outer map is keyed by IDLocalita and the inner map by IDArco, so the same arc can
		// appear under both of its end localities.
		Map<Integer, Map<Integer, DatiArcoLocalita>> mapTemp = new HashMap<Integer, Map<Integer, DatiArcoLocalita>>();
		try {
			// The join with tblLocalita is only there to restrict rows to localities of the given
			// scenario.
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"IDArco\", \"tblArcoLocalita\".\"IDLocalita\", \"Lato\", \"Posizione\" FROM \"tblArcoLocalita\"" +
						" JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblArcoLocalita\".\"IDLocalita\")" +
						" WHERE \"IDScenario\"=?");
			pst.setInt(1, idScenario);
			ResultSet rs = pst.executeQuery();
			DatiArcoLocalita dalTemp;
			while (rs.next()) {
				dalTemp = new DatiArcoLocalita();
				dalTemp.idArco = rs.getInt("IDArco");
				dalTemp.idLocalita = rs.getInt("IDLocalita");
				dalTemp.posizione = rs.getInt("Posizione");
				try{
					// An unknown value, or NULL (valueOf throws NullPointerException for null, not
					// IllegalArgumentException), falls back to S.
					dalTemp.lato = DatiArcoLocalita.LatoStazione.valueOf(rs.getString("Lato"));
				}catch(IllegalArgumentException | NullPointerException e){
					dalTemp.lato = DatiArcoLocalita.LatoStazione.S;
				}
				
				// The inner map is created the first time a locality appears.
				if (!mapTemp.containsKey(dalTemp.idLocalita))
					mapTemp.put(dalTemp.idLocalita,new HashMap<Integer, DatiArcoLocalita>());

				mapTemp.get(dalTemp.idLocalita).put(dalTemp.idArco, dalTemp);
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			// On error the caller gets null, not an empty map, so callers must check for it.
			return null;
		}
		return mapTemp;		
	}
	
	
	/**
	 * Crea mappa per ciascuna stazione dei binari associati. Ciascun binario Ë composto anche da mappa descrizioni (SX, Binario e DX)
	 * interrogazione sicuramente dispendiosa, onde evitare di fare la stessa query un determinato numero di volta (per esempio da FrameStazione)
	 * conviene controllare da fuori se la stessa Ë gia' stata invocata: questa deve bastare una volta sola!
	 * Struttura: IDLocalita -> IDBinario -> DatiBinario
	 */
	protected Map<Integer,Map<Integer, DatiBinario>> leggiBinariStazioneScenario(int idScenario) {
		Map<Integer,Map<Integer, DatiBinario>>  mapTemp = new HashMap<Integer,Map<Integer, DatiBinario>>();
		try {
			// These are inner joins, so a track with no rows in tblBinarioStazioneCodice is not
			// returned at all. Ordering by IDBinarioStazione keeps each track's code rows
			// adjacent.
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"tblBinarioStazione\".\"IDLocalita\", \"tblBinarioStazione\".\"IDBinarioStazione\", \"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\", \"IngressoSuOccupato\", \"IDMarciapiede\", \"IDTipoCodice\", \"Nome\", \"Lato\", \"tblBinarioStazione\".\"UUID\" FROM \"tblBinarioStazione\" "+
					"JOIN \"tblBinarioStazioneCodice\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\" = \"tblBinarioStazioneCodice\".\"IDBinarioStazione\") "+
					"JOIN \"tblLocalita\" ON (\"tblLocalita\".\"IDLocalita\"=\"tblBinarioStazione\".\"IDLocalita\") "+
					"WHERE \"IDScenario\"=? ORDER BY \"tblBinarioStazione\".\"IDBinarioStazione\"");
			// leggo tutti ordinati per IDBinarioStazione
					
			pst.setInt(1, idScenario);
			
			ResultSet rs = pst.executeQuery();
			// The placeholder has idBinario at most 0 and is skipped by the "> 0" checks, so only
			// tracks read from the database are stored.
			DatiBinario dbTemp = new DatiBinario(false);
			
			while (rs.next()) {
				// Columns are read by their position in the SELECT: 1 IDLocalita, 2
				// IDBinarioStazione, 3 Lunghezza, 4 Posizione, 5 PosizioneAsseStazione, 6
				// IngressoSuOccupato, 7 IDMarciapiede, 8 IDTipoCodice, 9 Nome, 10 Lato, 11 UUID.
				int idBinario = rs.getInt(2);
				if (dbTemp.idBinario!=idBinario) {
					// When the ID changes, the finished track is filed under its locality before a
					// new one is started.
					if (dbTemp.idBinario>0) {
						// vuol dire che : ho un binario precedente binario
						// che ha le lettere riempite, lo inserisco nella mappa
						if (!mapTemp.containsKey(dbTemp.idLocalita))
							mapTemp.put(dbTemp.idLocalita, new HashMap<Integer, DatiBinario>());
						mapTemp.get(dbTemp.idLocalita).put(dbTemp.idBinario, dbTemp);
					}
					// creo il nuovo binario
					dbTemp = new DatiBinario(false);
				}
				dbTemp.idBinario = idBinario;
				dbTemp.idLocalita = rs.getInt(1);
				dbTemp.lunghezza = rs.getInt(3);
				if (rs.wasNull())
					dbTemp.lunghezza = null;
				dbTemp.posizione = rs.getInt(4);
				dbTemp.posizioneAsseStazione = rs.getInt(5);
				if (rs.wasNull())
					dbTemp.posizioneAsseStazione = null;
				dbTemp.ingressoSuOccupato = rs.getBoolean(6);
				dbTemp.idMarciapiede = rs.getInt(7);
				if (rs.wasNull())
					dbTemp.idMarciapiede = null;
				
				// Lato routes each code row to one of three maps: "S" goes to the left signal, a
				// single space to the track itself, and "D" to the right signal. Any other value
				// adds nothing.
				String lato = rs.getString(10);
				if (lato.equals("S"))
					dbTemp.mappaDescrizioniSegnaleSx.put(rs.getInt(8), rs.getString(9));
				if (lato.equals(" "))
					dbTemp.mappaDescrizioniBinario.put(rs.getInt(8), rs.getString(9));
				if (lato.equals("D"))
					dbTemp.mappaDescrizioniSegnaleDx.put(rs.getInt(8), rs.getString(9));
				dbTemp.uuid = rs.getString(11);	
			} // fine del ciclo di interrogazione
			
			// Stores the last track, since the loop only files a track when the next one begins.
			if (dbTemp.idBinario>0) {
				if (!mapTemp.containsKey(dbTemp.idLocalita))
					mapTemp.put(dbTemp.idLocalita,new HashMap<Integer, DatiBinario>());
				mapTemp.get(dbTemp.idLocalita).put(dbTemp.idBinario, dbTemp);
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return null;
		}
		return mapTemp;
	}
	
	/**
	 * Builds the map in two passes. The first collects each line's codes, keyed by the
	 * IDatiTipoCodice from the repository. The second reads each line's UUID and builds a
	 * DatiLinea for it.
	 */
	public Map<Integer, DatiLinea> mapLinee(int idScenario, TipoCodiceRepository tipoCodiceRepository) {
		Map<Integer, DatiLinea> map = new HashMap<Integer, DatiLinea>();
		try {
			HashMap<Integer, HashMap<IDatiTipoCodice, String>> mappeDescrizioniLinea = new HashMap<Integer, HashMap<IDatiTipoCodice,String>>();
			
			// The LEFT JOIN keeps lines that have no codes. For such a line getInt returns 0 for
			// IDTipoCodice, so findById is called with 0 and the description is null.
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"tblLinea\".\"IDLinea\", \"IDTipoCodice\", \"Descrizione\" FROM \"tblLinea\" "+
						"LEFT JOIN \"tblLineaCodice\" ON (\"tblLinea\".\"IDLinea\" = \"tblLineaCodice\".\"IDLinea\") "+
						"WHERE \"IDScenario\"=? ORDER BY \"tblLinea\".\"IDLinea\";");
			pst.setInt(1, idScenario);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				int idLinea = rs.getInt("IDLinea");
				HashMap<IDatiTipoCodice, String> mapLineaCodici = mappeDescrizioniLinea.get(idLinea);
				if (mapLineaCodici==null) {
					mapLineaCodici = new HashMap<IDatiTipoCodice, String>();
					mappeDescrizioniLinea.put(idLinea, mapLineaCodici);
				}
				// If findById returns the same object for two code IDs, the later description
				// replaces the earlier one.
				mapLineaCodici.put(tipoCodiceRepository.findById(rs.getInt("IDTipoCodice")), rs.getString("Descrizione"));
			}

			rs.close();
			pst.close();
			PreparedStatement pst2 = con.prepareStatement("SELECT \"tblLinea\".\"IDLinea\", \"UUID\" FROM \"tblLinea\" WHERE \"IDScenario\"=?");
			pst2.setInt(1, idScenario);
			ResultSet rs2 = pst2.executeQuery();
			while (rs2.next()) {
				int idLinea = rs2.getInt(1);
				String UUID = rs2.getString(2);
				// A line is built only if the first pass saw it, so both queries have to see the
				// same set of lines.
				if (mappeDescrizioniLinea.containsKey(idLinea)) {
					DatiLinea datiLineaTemp = new DatiLinea(idLinea, UUID, mappeDescrizioniLinea.get(idLinea), null, false);
					map.put(datiLineaTemp.getID(), datiLineaTemp);
				}
			}
			rs2.close();
			pst2.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return map;
	}
	
	
	/**
	 * Localities are built from rows of the inner join with their codes, grouped by IDLocalita.
	 * The result is an ordered list, not a map, and on error the caller gets null.
	 */
	protected List<DatiLocalita> listaLocalita(int idScenario, List<IDatiTipoDiLocalita> tipoLocalitaList, List<IDatiStationLoadFactor> iStationLoadFactorList ) {
		List<DatiLocalita> datiLocalitaList = new LinkedList<DatiLocalita>();
		try {
			
			// Type and load-factor lists are indexed by getID. An ID missing from these maps makes
			// the setter receive null.
			Map<Integer, IDatiTipoDiLocalita> tipoLocalitaRenamedMap = new HashMap<Integer, IDatiTipoDiLocalita>();
			for(IDatiTipoDiLocalita iDatiTipoDiLocalita: tipoLocalitaList)
				tipoLocalitaRenamedMap.put(iDatiTipoDiLocalita.getID(), iDatiTipoDiLocalita);
			
			Map<Integer, IDatiStationLoadFactor> stationLoadFactorRenamedMap = new HashMap<Integer, IDatiStationLoadFactor>();
			for(IDatiStationLoadFactor iDatiSLF: iStationLoadFactorList)
				stationLoadFactorRenamedMap.put(iDatiSLF.getID(), iDatiSLF);

			// The inner join leaves out any locality without a row in tblLocalitaCodice. Ordering
			// keeps each locality's code rows together.
			PreparedStatement pst = con.prepareStatement(
					"SELECT * FROM \"tblLocalita\" "+
					"JOIN \"tblLocalitaCodice\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblLocalitaCodice\".\"IDLocalita\") "+
					"WHERE \"IDScenario\"=? "+
					"ORDER BY \"tblLocalita\".\"IDLocalita\";");
			pst.setInt(1, idScenario);
			
			ResultSet rs = pst.executeQuery();
			// The placeholder is skipped by the "> 0" check, so the list contains only localities
			// read from the database.
			DatiLocalita datiLocalita = new DatiLocalita(false);

			while (rs.next()) {
				int currentID = rs.getInt("IDLocalita");
				// A new IDLocalita closes the current locality and adds it to the list in ID
				// order.
				if (datiLocalita.idLocalita!=currentID) {
					if (datiLocalita.idLocalita>0) {
						datiLocalitaList.add(datiLocalita);
					}
					datiLocalita = new DatiLocalita(false);
				}
				datiLocalita.idLocalita = currentID;
				datiLocalita.uuid = rs.getString("UUID");
				datiLocalita.idGestore = rs.getInt("IDGestore");
				datiLocalita.setTipo(tipoLocalitaRenamedMap.get(rs.getInt("IDTipoLocalita")));
				datiLocalita.setStationLoadFactor(stationLoadFactorRenamedMap.get(rs.getInt("IDStationLoadFactor")));
				// getDouble returns 0.0 for SQL NULL, and wasNull turns that into null, so a
				// locality with no coordinates is told apart from one at 0,0.
				datiLocalita.latitudine = rs.getDouble("Latitudine");
				if (rs.wasNull())
					datiLocalita.latitudine = null;
				datiLocalita.longitudine = rs.getDouble("Longitudine");
				if (rs.wasNull())
					datiLocalita.longitudine = null;
				
				datiLocalita.distanzaPSSx = rs.getInt("DistanzaPuntaScambiSx");
				if (rs.wasNull())
					datiLocalita.distanzaPSSx = null;
				datiLocalita.distanzaPSDx = rs.getInt("DistanzaPuntaScambiDx");
				if (rs.wasNull())
					datiLocalita.distanzaPSDx = null;
				
				datiLocalita.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
				if (rs.wasNull())
					datiLocalita.coincidenzaStessoMarciapiede = null;
				datiLocalita.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
				if (rs.wasNull())
					datiLocalita.coincidenzaAltroMarciapiede = null;
				datiLocalita.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
				if (rs.wasNull())
					datiLocalita.coincidenzaStessoMarciapiede = null;
				datiLocalita.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
				if (rs.wasNull())
					datiLocalita.coincidenzaAltroMarciapiede = null;
	
				// Each joined row adds one code to the locality, keyed by code type.
				datiLocalita.mappaDescrizioni.put(rs.getInt("IDTipoCodice"), rs.getString("CodiceLocalita"));
				datiLocalita.stazioneDiConfine = rs.getBoolean("StazioneDiConfine");
			}

			// Adds the last locality, which the loop leaves pending.
			if (datiLocalita.idLocalita>0) {
				datiLocalitaList.add(datiLocalita);
			}

			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return null;
		}
		return datiLocalitaList;
	}
	
	
	/**
	 * Crea mappa dei marciapiedi associati a ciascuna localitÓ
	 * IDLocalita IDMarciapiede Dati
	 */
	protected Map<Integer, Map<Integer, DatiMarciapiede>> leggiMarciapiediScenario(int idScenario) {
		// Every platform row becomes its own object, and no grouping by ID is needed. The result
		// is IDLocalita -> IDMarciapiede -> data.
		Map<Integer, Map<Integer, DatiMarciapiede>> mapTemp = new HashMap<Integer, Map<Integer, DatiMarciapiede>>();
		try {
			// The columns are read by position: 1 IDMarciapiede, 2 Posizione, 3 Lunghezza, 4
			// IDLocalita, 5 PosizioneAsseStazione.
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"IDMarciapiede\", \"Posizione\", \"Lunghezza\", \"tblMarciapiede\".\"IDLocalita\", \"PosizioneAsseStazione\" FROM \"tblMarciapiede\""+
						" JOIN \"tblLocalita\" ON (\"tblMarciapiede\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\") WHERE \"IDScenario\"=?");
			pst.setInt(1, idScenario);
			ResultSet rs = pst.executeQuery();
			DatiMarciapiede tmpDM;
			while (rs.next()) {
				tmpDM = new DatiMarciapiede(false);
				tmpDM.idMarciapiede = rs.getInt(1);
				tmpDM.posizione = rs.getInt(2);
				tmpDM.lunghezza = rs.getInt(3);
				if (rs.wasNull())
					tmpDM.lunghezza = null;
				tmpDM.idLocalita = rs.getInt(4);
				tmpDM.posizioneAsseStazione = rs.getInt(5);
				if (rs.wasNull())
					tmpDM.posizioneAsseStazione = null;
				
			    // The per-locality map is created when a locality first appears, and a repeated
			    // IDMarciapiede replaces the earlier entry.
			    if (!mapTemp.containsKey(tmpDM.idLocalita))
			    	mapTemp.put(tmpDM.idLocalita, new HashMap<Integer, DatiMarciapiede>());

			    mapTemp.get(tmpDM.idLocalita).put(tmpDM.idMarciapiede, tmpDM);
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			// Returns null on error, like the other station-structure readers.
			return null;
		}
		
		return mapTemp;
	}
	
	/**
	 * Crea mappa idLocalita -> PassageTimesTable (implementa PlatformLookup)
	 */
	protected Map<Integer, PlatformLookup> leggiMatriciStazioneScenario(int idScenario) {
		// One PassageTimesTable is created per locality, and each row of tblMatriceStazione adds
		// one passage to it.
		Map<Integer, PlatformLookup> matrici = new HashMap<Integer, PlatformLookup>();

		try {
			// Rows are sorted by locality and then by Priorita, so addTime receives each station's
			// passages in ascending priority.
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"tblMatriceStazione\".\"IDLocalita\", \"IDArcoIngresso\", \"IDBinarioStazione\", \"IDArcoUscita\", \"TipoPassaggio\", \"Priorita\" FROM \"tblMatriceStazione\""+
						" JOIN \"tblLocalita\" ON (\"tblMatriceStazione\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\")"+
						" WHERE \"IDScenario\"=?  ORDER BY \"IDLocalita\",\"Priorita\"");
			pst.setInt(1, idScenario);
			
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				int idLocalita = rs.getInt(1);
				PlatformLookup pl = matrici.get(idLocalita);
				if (pl==null) {
					pl = new PassageTimesTable(idLocalita, null, null);
					matrici.put(idLocalita, pl);
				}

				// An ingress arc of 0, which is also what getInt returns for SQL NULL, means there
				// is none and becomes null. The exit arc is handled the same way.
				Integer idArcoIngresso = rs.getInt(2);
				if (idArcoIngresso.intValue() == 0)
					idArcoIngresso = null;
				Integer idArcoUscita = rs.getInt(4);
				if (idArcoUscita.intValue() == 0)
					idArcoUscita = null;
				String tipoPassaggio = rs.getString(5);
				// A TipoPassaggio of two spaces becomes the empty string.
				if (tipoPassaggio.equals("  " ))
					tipoPassaggio = "";
				// A missing ingress arc forces "PN" and a missing exit arc forces "AN". If both
				// are missing, "AN" wins because it is assigned second.
				if (idArcoIngresso==null) 
					tipoPassaggio = "PN";
				if (idArcoUscita==null) 
					tipoPassaggio = "AN";
				// The arguments are the ingress arc, the exit arc, the passage type, the priority
				// in column 6 and the track in column 3.
				pl.addTime(idArcoIngresso, idArcoUscita, tipoPassaggio, rs.getInt(6), rs.getInt(3));
			}
			
			rs.close();
			pst.close();
			
		} catch (SQLException e) {
			// On error the matrices built so far are still returned, not null.
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		
		return matrici;
	}
	
	/**
	 * Crea mappa Integer (Progressiva reale 0 - N) -> DatiCommentoLinea (Commento)
	 */
	protected HashMap<Integer, DatiCommentoLinea> leggiCommentiLinea(int idArco) {
		// Reads the comments of one arc, keyed by ProgressivaMetrica. If two comments share a
		// progressive, the later row wins.
		HashMap<Integer, DatiCommentoLinea> mapTemp = new HashMap<Integer, DatiCommentoLinea>();
		try {
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"IDArco\", \"ProgressivaMetrica\", \"Commento\" FROM \"tblCommentiLinea\" WHERE \"IDArco\"=?;");
			pst.setInt(1, idArco);
			ResultSet rs = pst.executeQuery();
			DatiCommentoLinea dcl;
			while (rs.next()) {
				dcl = new DatiCommentoLinea();
				dcl.idArco = rs.getInt(1);
				dcl.progressivaMetrica = rs.getInt(2);
				dcl.commento = rs.getString(3);
				// Empty comments are dropped, so an arc whose comments are all empty gives an
				// empty map.
				if (!dcl.commento.isEmpty()) {
					mapTemp.put(dcl.progressivaMetrica, dcl);
				}
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return mapTemp;
	}
	
	
	/**
	 * Legge tutte le progressive di questa linea
	 * @param idLinea
	 * @return
	 */
	protected LinkedList<DatiLineaProgressive> leggiProgressiveLinea(int idLinea) {
		// Despite the variable name, the result is a list ordered by ProgressivaArco, one entry
		// per row of tblLineaProgressive for the line.
		LinkedList<DatiLineaProgressive> mapTemp = new LinkedList<DatiLineaProgressive>();
		try {
			PreparedStatement pst = con.prepareStatement(
					"SELECT * FROM \"tblLineaProgressive\" WHERE \"IDLinea\"=? "+
					"ORDER BY \"ProgressivaArco\";");
			pst.setInt(1, idLinea);
			ResultSet rs = pst.executeQuery();
			DatiLineaProgressive dlp;
			while (rs.next()) {
				dlp = new DatiLineaProgressive();
				dlp.idLinea = rs.getInt("IDLinea");
				dlp.progressivaArco = rs.getInt("ProgressivaArco");
				dlp.puntoCambioProgressiva = rs.getInt("PuntoCambioProgressiva");
				dlp.nuovaProgressiva = rs.getInt("NuovaProgressiva");
				// Direzione "N" means increasing kilometres. Any other text means decreasing.
				dlp.kmCrescente = rs.getString("Direzione").equals("N");
				mapTemp.add(dlp);
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return mapTemp;
	}
	
	
	/**
	 * Crea mappa IDLocalita -> insieme degli IDDeposito associati
	 */
	protected Map<Integer, HashSet<Integer>> leggiDepositi(int idScenario) {
		// Gathers the depot IDs of each locality in the scenario. Localities with no depot do not
		// appear as keys.
		Map<Integer, HashSet<Integer>> mapTemp = new HashMap<Integer, HashSet<Integer>>();
		try {
			PreparedStatement pst = con.prepareStatement(
					"SELECT \"tblLocalitaDeposito\".\"IDLocalita\", \"IDDeposito\" FROM \"tblLocalitaDeposito\" " +
							"JOIN \"tblLocalita\" ON (\"tblLocalitaDeposito\".\"IDLocalita\"=\"tblLocalita\".\"IDLocalita\") "+
							"WHERE \"IDScenario\"=? ORDER BY \"tblLocalitaDeposito\".\"IDLocalita\";");
			pst.setInt(1, idScenario);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				// The set for a locality is created the first time that locality appears.
				HashSet<Integer> hsTemp = mapTemp.get(rs.getInt(1));
				if (hsTemp==null) {
					hsTemp = new HashSet<Integer>();
					mapTemp.put(rs.getInt(1), hsTemp);
				}
				// Because the value is a set, a depot listed twice for the same locality is kept
				// once.
				hsTemp.add(rs.getInt(2));
			}
			rs.close();
			pst.close();
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return mapTemp;
	}


}
