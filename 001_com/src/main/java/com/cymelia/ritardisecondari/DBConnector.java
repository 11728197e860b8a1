package com.cymelia.ritardisecondari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes and reads the secondary delays of one scenario through a connection opened by the caller.
 * This class never opens or closes the connection.
 */
public class DBConnector {

	private Connection con;
	private int idScenario;

	/**
	 * Costruttore. La connessione deve essere già aperta.
	 * 
	 * @param con		la connessione al database
	 * @param idScenario	l'ID dello scenario
	 */
	public DBConnector(Connection con, int idScenario) {
		this.con = con;
		this.idScenario = idScenario;
	}

	/**
	 * Inserimento nel database dei risultati del calcolo dei Ritardi Secondari.
	 * A partire dall'oggetto contenente il risultato del calcolo, limitandosi ai treni indicati e alle giornate indicate, genera le query SQL per inserire nel database i ritardi secondari trovati.
	 * Le informazioni vengono cancellate dal database attraverso operazioni di DELETE, poi inserite di nuovo attraverso operazioni di INSERT.
	 * 
	 * @param ritardi	 	 l'oggetto restituito dal calcolo Ritardi Secondari
	 * @param treni		 	 la collezione di treni da inserire nel database 
	 * @param giornate		 la collezione di giornate da inserire nel database
	 */
	protected void memorizzaRitardiSecondari(GestoreRitardi ritardi, Collection<TrenoRiferimento> treni, Set<Integer> giornate) {
		try {
			// The days are copied and sorted, so the insert rows for each train go out in
			// ascending day order.
			List<Integer> listaGiornate = new ArrayList<Integer>();
			listaGiornate.addAll(giornate);
			Collections.sort(listaGiornate);
			String query = "DELETE FROM \"tblRitardiSecondari\"";
			boolean where = false;
			// With no trains and no days the statement gets no WHERE clause and deletes every row
			// of the table.
			if (treni != null && !treni.isEmpty()) {
				where = true;
				query += " WHERE \"IDTreno\" = ANY(?)";
			}
			if (giornate != null && !giornate.isEmpty()) {
				if (where) {
					query += " AND";
				} else {
					query += " WHERE";
				}
				query += "\"Giornata\" = ANY(?)";
			}
			query += ";";
			PreparedStatement stat = con.prepareStatement(query);
			// The index advances only for the clauses actually added, so the day array binds to 1
			// when there is no train filter and to 2 otherwise.
			int param = 1;
			if (treni != null && !treni.isEmpty()) {
				List<Integer> listaTreni = new ArrayList<Integer>();
				for (TrenoRiferimento treno:treni) {
					listaTreni.add(treno.getIDTreno());
				}
				stat.setArray(param++, con.createArrayOf("integer", listaTreni.toArray()));
			}
			if (giornate != null && !giornate.isEmpty()) {
				stat.setArray(param++, con.createArrayOf("integer", giornate.toArray()));
			}
			stat.executeUpdate();
			stat.close();
			// Rows are batched into multi-row INSERT statements, and each row takes nine
			// placeholders in this column order.
			final String SQL_INIZIALE = "INSERT INTO \"tblRitardiSecondari\" " + "(\"IDTreno\", \"Passaggio\", \"Giornata\", \"PosizioneRitardoSecondario\", \"RitardoSecondario\", \"TipoMovimento\", " + "\"IDTrenoCausaRitardo\", \"GiornataTrenoCausaRitardo\", \"TipoCausaRitardo\") " + "VALUES ";
			// 100 rows per statement means 900 bound parameters for each full flush.
			final int INSERIMENTI_PER_QUERY = 100;
			String sql = SQL_INIZIALE;
			int contatore = 0;

			List<Object> dati = new ArrayList<Object>();
			for (TrenoRiferimento treno:treni) {
				for (int giornata:listaGiornate) {
					DatiRitardiSecondariTreno infoTreno = ritardi.getRitardiTreno(treno);
					if (infoTreno == null) {
						continue;
					}
					// Pass 0 reads departures and pass 1 reads arrivals; they are stored as "D"
					// and "A".
					for (int elementoSwitch = 0; elementoSwitch < 2; elementoSwitch++) {
						boolean partenza = (elementoSwitch == 0 ? true:false);
						Map<Integer, RitardiSecondariPassaggio> ritardiTreno1Elemento = infoTreno.getRitardiSecondari(partenza, giornata);
						if (ritardiTreno1Elemento != null) {
							for (Map.Entry<Integer, RitardiSecondariPassaggio> entrySet : ritardiTreno1Elemento.entrySet()) {
								int idLocalita = entrySet.getKey();
								RitardiSecondariPassaggio ritardiTreno = entrySet.getValue();
								for (List<RitardoSecondario> ritardiTreno1 : ritardiTreno.getRitardiSecondari().values()) {
									for (RitardoSecondario ritardoTreno : ritardiTreno1) {
										// i ritardi senza codice causa ritardo non vengono memorizzati
										String codiceCausaRitardo = ritardoTreno.getCausaRitardo().getCodiceCausaRitardo();
										if (codiceCausaRitardo == null) {
											continue;
										}
										// Only the first row of a batch has no leading comma, so
										// the counter also decides the separator.
										if (contatore > 0) {
											sql += ", ";
										} // una virgola per separare i parametri
										sql += "(?, ?, ?, ?, ?, ?, ?, ?, ?)";
										// These nine values must be added in the same order as the
										// columns in SQL_INIZIALE, because binding is by position.
										dati.add(treno.getIDTreno());
										dati.add(idLocalita);
										dati.add(giornata);
										dati.add(ritardoTreno.posizioneRitardo);
										dati.add(ritardoTreno.ritardoSecondario);
										dati.add(partenza ? "D":"A");
										dati.add(ritardoTreno.idTrenoSecondario.getIDTreno());
										dati.add(ritardoTreno.giornataTrenoSecondario);
										dati.add(codiceCausaRitardo);
										contatore++;
										// A full batch is flushed here, then the counter, the SQL
										// and the values are reset to start the next one.
										if (contatore == INSERIMENTI_PER_QUERY) {
											sql += ";";

											PreparedStatement prep = con.prepareStatement(sql);

											// setto tutti i parametri
											for (int i = 0; i < dati.size(); i++) {
												// Only Integer or String values are collected, so
												// anything that is not an Integer is bound as a
												// string.
												if (dati.get(i) instanceof Integer) {
													prep.setInt(i + 1, (Integer) dati.get(i));
												} else {
													prep.setString(i + 1, (String) dati.get(i));
												}
											}
											prep.executeUpdate();

											prep.close();

											contatore = 0;
											sql = SQL_INIZIALE;
											dati.clear();
										}
									}
								}
							}
						}
					}
				}
			}
			// se sono rimasti dei dati senza ancora averli memorizzati nel database, lo faccio adesso

			if (contatore > 0) {
				// Flushes the last partial batch; for example, 250 rows give two statements of 100
				// and this one of 50.
				sql += ";";
				PreparedStatement prep = con.prepareStatement(sql);
				for (int i = 0; i < dati.size(); i++) {
					if (dati.get(i) instanceof Integer) {
						prep.setInt(i + 1, (Integer) dati.get(i));
					} else {
						prep.setString(i + 1, (String) dati.get(i));
					}
				}
				prep.executeUpdate();
				prep.close();
			}
		} catch (SQLException ex) {
			// The error is printed and logged but not rethrown, so the caller cannot tell whether
			// the delete or the inserts took effect.
			ex.printStackTrace();
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Scarica dal database, per tutti i treni indicati, i ritardi secondari relativi alle giornate richieste.
	 * A partire dalla struttura data in input, tutte le passaggi con informazioni mancanti vengono completati con le informazioni lette dal database.
	 * 
	 * @param tabellaOrario			il riferimento alla struttura per garantire la coerenza delle informazioni sui treni
	 * @param giornateRichieste		la struttura indicante quali sono i treni e le giornate di cui vanno recuperate le informazioni di ritardi secondari dal database
	 * @param ritardi				la struttura in cui inserire le informazioni
	 */
	void aggiornaRitardiSecondariConDatiMancanti(InterfacciaOrario tabellaOrario, Map<TrenoRiferimento, Set<Integer>> giornateRichieste, Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> ritardi) {
		// A null request reads nothing and leaves the target map untouched.
		if (giornateRichieste == null) {
			return;
		}
		final String QUERY = "SELECT TRS.\"IDTreno\", TRS.\"Passaggio\", TRS.\"Giornata\", TRS.\"TipoMovimento\", TRS.\"PosizioneRitardoSecondario\", "
				+ "TRS.\"RitardoSecondario\", TRS.\"IDTrenoCausaRitardo\", TRS.\"GiornataTrenoCausaRitardo\", TRS.\"TipoCausaRitardo\" "
				+ "FROM \"tblRitardiSecondari\" TRS "
				+ "WHERE TRS.\"IDTreno\" = ANY(?) AND TRS.\"Giornata\" = ANY(?) "
				+ "ORDER BY TRS.\"IDTreno\", TRS.\"Passaggio\";";
		
		Set<TrenoRiferimento> listaTreni = giornateRichieste.keySet();
		// The query uses the union of all requested days, and the filter at line 218 narrows it
		// again for each train.
		Set<Integer> listaGiornate = new HashSet<Integer>();
		for (TrenoRiferimento treno:listaTreni) {
			listaGiornate.addAll(giornateRichieste.get(treno));
		}
		
		// Nothing is queried when either array would be empty.
		if (listaTreni.isEmpty() || listaGiornate.isEmpty()) {
			return;
		}
		
		// IDs map back to the caller's reference objects, so the results use the same keys. If two
		// trains share an ID, the last one wins.
		Map<Integer, TrenoRiferimento> mappaTreni = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno:listaTreni) {
			mappaTreni.put(treno.getIDTreno(), treno);
		}
		
		PreparedStatement stat = null;
		ResultSet result = null;
		try {
			stat = con.prepareStatement(QUERY);
			stat.setArray(1, con.createArrayOf("integer", mappaTreni.keySet().toArray()));
			stat.setArray(2, con.createArrayOf("integer", listaGiornate.toArray()));
			result = stat.executeQuery();
			while (result.next()) {
				TrenoRiferimento treno = mappaTreni.get(result.getInt(1));
				int idLocalita = result.getInt(2);
				int giornataRitardo = result.getInt(3);
				String tipoMovimento = result.getString(4);
				int posizioneRitardo = result.getInt(5);
				int ritardoSecondario = result.getInt(6);
				TrenoRiferimento trenoCausa = tabellaOrario.getTrain(result.getInt(7));
				int giornataTrenoCausa = result.getInt(8);
				String tipoCausaRitardo = result.getString(9);
				// Drops rows for a day that was requested only for some other train.
				if (giornateRichieste.get(treno).contains(giornataRitardo)) {
					if (!ritardi.containsKey(treno)) {
						ritardi.put(treno, new HashMap<Integer, Set<RitardoSecondario>>());
					}
					if (!ritardi.get(treno).containsKey(giornataRitardo)) {
						ritardi.get(treno).put(giornataRitardo, new HashSet<RitardoSecondario>());
					}
					// "A" marks an arrival and any other code a departure. The target is a set, so
					// equal delays collapse into one.
					ritardi.get(treno).get(giornataRitardo).add(new RitardoSecondario(treno, idLocalita, ritardoSecondario, posizioneRitardo, trenoCausa, giornataTrenoCausa, TipoCausaRitardo.getCausaRitardoDaCodice(tipoCausaRitardo), tipoMovimento.equals("A")));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException ex) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException ex) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			}
		}
	}
}
