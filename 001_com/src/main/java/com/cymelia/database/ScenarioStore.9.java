package com.cymelia.database;

import com.cymelia.database.CompositionSet;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editing.TrainCompositionStore;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiRotabiliTreno;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiRotabile;
import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore {
	private Connection connection;

	private int scenarioId;
	private OrarioListener calendarContext;
	private long lastEditingTime;


	private Statement statement;

	private Semaphore transactionLock = new Semaphore(1);

	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	public static final Boolean[] EMPTY_BOOLEAN_OBJECTS = new Boolean[0];


	
	private final LinkedList<Integer> cachedVersionIds = new LinkedList<>();



	/**
	 * Returns the IDVersioneOrarioDa values for the train in ascending order; on any SQLException
	 * the rows read so far are returned, possibly none.
	 */
	public LinkedList<Integer> getTrainVersionIds(TrenoRiferimento trenoRiferimento) {
		LinkedList<Integer> risultato = new LinkedList<>();

		try {
			PreparedStatement statement = connection.prepareStatement(
					"SELECT \"IDVersioneOrarioDa\" FROM \"tblTreno_Storico\" WHERE \"IDTreno\"=? ORDER BY \"IDVersioneOrarioDa\";"
				);
			statement.setInt(1, trenoRiferimento.getIDTreno());
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				risultato.add(resultSet.getInt(1));
			}

			resultSet.close();
			statement.close();
		} catch (SQLException ignore) {
		}

		return risultato;
	}

	/**
	 * Same as getTrainVersionIds, read from the family history table.
	 */
	public LinkedList<Integer> getFamilyVersionIds(int idFamiglia) {
		LinkedList<Integer> risultato = new LinkedList<>();

		try {
			PreparedStatement statement = connection.prepareStatement(
					"SELECT \"IDVersioneOrarioDa\" FROM \"tblFamigliaTreni_Storico\" WHERE \"IDFamiglia\"=? ORDER BY \"IDVersioneOrarioDa\";"
					);
			statement.setInt(1, idFamiglia);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				risultato.add(resultSet.getInt(1));
			}

			resultSet.close();
			statement.close();
		} catch (SQLException ignore) {
		}

		return risultato;
	}




	/**
	 * Loads every train of the current scenario keyed by its reference, in three passes:
	 * composition changes, rolling stock per change, then train fields with number changes.
	 * SQLException propagates, and statements are not closed if a query fails.
	 */
	public HashMap<TrenoRiferimento, DatiTrenoSingolo> loadAllTrains(
		CompositionSet composizioni,
		TrainCompositionStore rotabiliTreni,
		RangoRepository rangoRepository
	)
		throws SQLException
	{
		PreparedStatement statement;

		// The caller must already hold transactionLock; a free permit means no transaction was
		// begun, and the load is refused before any query runs.
		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		// Lookup tables by ID; a composition, rango or rolling stock ID missing from them resolves
		// to null in the loaded data rather than failing.
		Map<Integer, IDatiComposizione> compositionsByID = new HashMap<>();
		for (IDatiComposizione comp : composizioni.getCompositions()) {
			compositionsByID.put(comp.getID(), comp);
		}
		Map<Integer, IDatiRotabile> rotabiliByID = new HashMap<>();
		for (IDatiRotabile rotabile : rotabiliTreni.getRotabili()) {
			rotabiliByID.put(rotabile.getID(), rotabile);
		}
		HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
		for (IDatiRango rango : rangoRepository.getRanghi()) {
			rangoById.put(rango.getID(), rango);
		}

		HashMap<Integer, List<DatiCambioComposizioneTreno>> compositionsByTrain = new HashMap<>();
		statement = connection.prepareStatement(
			"SELECT \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblComposizioneTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblComposizioneTreno\".\"IDTreno\", \"DaPassaggio\";"
		);
		statement.setInt(1, scenarioId);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int idTreno = resultSet.getInt(1);

			List<DatiCambioComposizioneTreno> cambiComposizione = compositionsByTrain.get(idTreno);
			if (cambiComposizione == null) {
				cambiComposizione = new LinkedList<>();
				compositionsByTrain.put(idTreno, cambiComposizione);
			}

			// getDouble returns 0 for SQL NULL, so wasNull is checked right after each read to
			// tell a stored 0 from a missing value.
			Double pesoTrailer = resultSet.getDouble(5);
			if (resultSet.wasNull()) {
				pesoTrailer = null;
			}

			Double lunghezzaTrailer = resultSet.getDouble(6);
			if (resultSet.wasNull()) {
				lunghezzaTrailer = null;
			}

			Double pesoTotale = resultSet.getDouble(7);
			if (resultSet.wasNull()) {
				pesoTotale = null;
			}

			Double lunghezzaTotale = resultSet.getDouble(8);
			if (resultSet.wasNull()) {
				lunghezzaTotale = null;
			}

			Double v =resultSet.getDouble(9);
			if (resultSet.wasNull()) {
				v = null;
			}

			DatiCambioComposizioneTreno cambio = new DatiCambioComposizioneTreno(
				resultSet.getInt(2),
				null,
				compositionsByID.get(resultSet.getInt(3)),
				rangoById.get(resultSet.getInt(4)),
				pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, v
			);

			// Each change is linked to the next one in passage order, which relies on the ORDER BY
			// of DaPassaggio; the last change of each train keeps a null successor.
			if (!cambiComposizione.isEmpty()) {
				cambiComposizione.get(cambiComposizione.size() - 1).setSuccessivo(cambio);
			}
			cambiComposizione.add(cambio);
		}
		resultSet.close();
		statement.close();

		statement = connection.prepareStatement(
			"SELECT \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";"
		);
		statement.setInt(1, scenarioId);
		resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int idTreno = resultSet.getInt(1);

			// A rolling stock row for a train with no composition rows creates an empty list; the
			// loop below then matches nothing, so the row is dropped.
			List<DatiCambioComposizioneTreno> cambi = compositionsByTrain.get(idTreno);
			if (cambi == null) {
				cambi = new LinkedList<>();
				compositionsByTrain.put(idTreno, cambi);
			}
			int daPassaggio = resultSet.getInt(2);
			// Every composition change starting at the same passage receives this rolling stock;
			// if several rows share a passage, the last row read wins, since setRotabile is called
			// once per row.
			for (DatiCambioComposizioneTreno cambio : cambi) {
				if (cambio.getDaPassaggio() == daPassaggio) {
					IDatiRotabile rotabile = rotabiliByID.get(resultSet.getInt(4));
					cambio.setRotabile(new DatiRotabiliTreno(resultSet.getInt(3), rotabile));
				}
			}
		}
		resultSet.close();
		statement.close();

		HashMap<TrenoRiferimento, DatiTrenoSingolo> risultato = new HashMap<>();
		statement = connection.prepareStatement(
			"SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"Passaggio\", \"NumeroTreno\", \"Colore\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\" FROM \"tblTrenoSingolo\" JOIN \"tblTreno\" ON(\"tblTrenoSingolo\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoSingolo\".\"Tipo\"=\"tblTreno\".\"Tipo\") LEFT JOIN \"tblCambioNumero\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\") WHERE \"IDScenario\"=? ORDER BY \"IDTreno\",\"Passaggio\";"
		);

		statement.setInt(1, scenarioId);
		resultSet = statement.executeQuery();

		DatiTrenoSingolo daAggiornare = null;
		TrenoRiferimento ultimoTreno = null;
		while (resultSet.next()) {
			// Rows arrive sorted by IDTreno then Passaggio, so every row for one train is
			// contiguous; a train id that reappears later would create a second record and
			// overwrite the map entry.
			int idTreno = resultSet.getInt("IDTreno");
			// Rows are ordered by train: a new train starts a new record, further rows only add number changes
			if ((daAggiornare == null) || (daAggiornare.idTreno != idTreno)) {
				// A train with no composition rows gets an empty list rather than null.
				List<DatiCambioComposizioneTreno> cambiComposizione = compositionsByTrain.get(idTreno);
				if (cambiComposizione == null) {
					cambiComposizione = new ArrayList<>();
				}
				daAggiornare = new DatiTrenoSingolo(cambiComposizione, Collections.EMPTY_LIST);
				daAggiornare.idTreno = idTreno;

				ultimoTreno = new TrenoRiferimento(daAggiornare, false);

				daAggiornare.idVersione = resultSet.getInt("IDVersione");
				daAggiornare.nome = resultSet.getString("Nome");

				if (resultSet.wasNull()) {
					daAggiornare.nome = null;
				}

				daAggiornare.attivo = resultSet.getBoolean("Attivo");
				daAggiornare.idCategoria = resultSet.getInt("IDCategoriaTreno");
				daAggiornare.idGestore = resultSet.getInt("IDGestore");
				if (resultSet.wasNull()) {
					daAggiornare.idGestore = null;
				}

				daAggiornare.bufferPrima = resultSet.getInt("BufferPrima");
				if (resultSet.wasNull()) {
					daAggiornare.bufferPrima = null;
				}

				// A null IDCollezione is stored as 0, whereas the other nullable IDs become null.
				daAggiornare.idCollezione = resultSet.getInt("IDCollezione");
				if (resultSet.wasNull()) {
					daAggiornare.idCollezione = 0;
				}

				daAggiornare.utenteBlocco = resultSet.getString("UtenteBlocco");
				if (resultSet.wasNull()) {
					daAggiornare.utenteBlocco = null;
				}

				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");


				// The LEFT JOIN yields a row with null Passaggio and NumeroTreno when the train
				// has no number changes; getInt returns 0 for null, so that row becomes a single
				// change from passage 1 with an empty number.
				if (cambioNumero.daPassaggio <= 0) {
					cambioNumero.daPassaggio = 1;
					cambioNumero.numero = "";
				}

				daAggiornare.cambiNumero.addLast(cambioNumero);

				String colore = resultSet.getString("Colore");
				Color colore2 = null;
				if (resultSet.wasNull()) {
					colore2 = null;
				} else {
					colore2 = DatiCategoriaTreno.daStringaAColore(colore);
				}
				daAggiornare.setColor(colore2);


				daAggiornare.setDatiCalcoloTDP(resultSet.getString("DatiCalcoloTDP"));
				daAggiornare.setAllungamentiCalcolati(resultSet.getBoolean("AllungamentiCalcolati"));

				// RTC data is set only when both time and folder are non-null; either null leaves
				// it unset.
				Long calcoloRTC = resultSet.getLong("RTCTime");
				if (!resultSet.wasNull()) {
					String folderRTC = resultSet.getString("RTCFolder");
					if (!resultSet.wasNull()) {
						daAggiornare.setRTCCalculationTimeAndFolder(calcoloRTC, folderRTC);
					}
				}

				risultato.put(ultimoTreno, daAggiornare);
			} else {
				// Only rows after the first land here, and they carry the same train columns
				// again; only Passaggio and NumeroTreno are read, and here no check for passage 0
				// is made.
				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				daAggiornare.cambiNumero.addLast(cambioNumero);
			}
		}
		resultSet.close();
		statement.close();

		return risultato;
	}

	/**
	 * Loads one train by ID in the same three passes as loadAllTrains. Returns null when no
	 * tblTrenoSingolo row joins to the train.
	 */
	protected DatiTrenoSingolo loadTrain(
		int idTreno,
		CompositionSet composizioni,
		TrainCompositionStore rotabiliTreni,
		RangoRepository rangoRepository
	)
		throws SQLException
	{
		PreparedStatement statement;

		if (transactionLock.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

		Map<Integer, IDatiComposizione> compositionsByID = new HashMap<>();
		for (IDatiComposizione comp : composizioni.getCompositions()) {
			compositionsByID.put(comp.getID(), comp);
		}

		Map<Integer, IDatiRotabile> rotabiliByID = new HashMap<>();
		for (IDatiRotabile rotabile : rotabiliTreni.getRotabili()) {
			rotabiliByID.put(rotabile.getID(), rotabile);
		}
		HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
		for (IDatiRango rango : rangoRepository.getRanghi()) {
			rangoById.put(rango.getID(), rango);
		}

		List<DatiCambioComposizioneTreno> cambiComposizione = new LinkedList<>();
		statement = connection.prepareStatement("SELECT \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=? ORDER BY \"DaPassaggio\";");
		statement.setInt(1, idTreno);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			Double pesoTrailer = resultSet.getDouble(4);
			if (resultSet.wasNull()) {
				pesoTrailer = null;
			}

			Double lunghezzaTrailer = resultSet.getDouble(5);
			if (resultSet.wasNull()) {
				lunghezzaTrailer = null;
			}

			Double pesoTotale = resultSet.getDouble(6);
			if (resultSet.wasNull()) {
				pesoTotale = null;
			}

			Double lunghezzaTotale = resultSet.getDouble(7);
			if (resultSet.wasNull()) {
				lunghezzaTotale = null;
			}

			Double v =resultSet.getDouble(8);
			if (resultSet.wasNull()) {
				v = null;
			}

			DatiCambioComposizioneTreno cambio = new DatiCambioComposizioneTreno(
				resultSet.getInt(1),
				null,
				compositionsByID.get(resultSet.getInt(2)),
				rangoById.get(resultSet.getInt(3)),
				pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, v
			);

			if (!cambiComposizione.isEmpty()) {
				cambiComposizione.get(cambiComposizione.size() - 1).setSuccessivo(cambio);
			}
			cambiComposizione.add(cambio);
		}
		resultSet.close();
		statement.close();

		DatiTrenoSingolo daAggiornare = null;
		// The JOIN to tblTreno only drops rolling stock rows whose train does not exist; the
		// filter already fixes the train.
		statement = connection.prepareStatement("SELECT \"DaPassaggio\", \"Progressivo\", \"IDRotabile\" FROM \"tblRotabileTreno\" JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\" = \"tblRotabileTreno\".\"IDTreno\") WHERE \"tblRotabileTreno\".\"IDTreno\"=? ORDER BY \"tblRotabileTreno\".\"IDTreno\", \"DaPassaggio\";");
		statement.setInt(1, idTreno);
		resultSet = statement.executeQuery();
		while (resultSet.next()) {
			int daPassaggio = resultSet.getInt(1);
			for (DatiCambioComposizioneTreno cambio : cambiComposizione) {
				if (cambio.getDaPassaggio() == daPassaggio) {
					IDatiRotabile rotabile = rotabiliByID.get(resultSet.getInt(3));
					cambio.setRotabile(new DatiRotabiliTreno(resultSet.getInt(2), rotabile));
				}
			}
		}
		resultSet.close();
		statement.close();

		statement = connection.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", \"Passaggio\", \"NumeroTreno\", \"Colore\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\" FROM \"tblTrenoSingolo\" JOIN \"tblTreno\" ON(\"tblTrenoSingolo\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoSingolo\".\"Tipo\"=\"tblTreno\".\"Tipo\") LEFT JOIN \"tblCambioNumero\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\") WHERE \"tblTreno\".\"IDTreno\"=? ORDER BY \"tblTreno\".\"IDTreno\",\"Passaggio\";");
		statement.setInt(1, idTreno);
		resultSet = statement.executeQuery();


		TrenoRiferimento ultimoTreno = new TrenoRiferimento(idTreno);

		while (resultSet.next()) {
			// All rows belong to the same train here, so the first row fills the record and later
			// rows only add number changes.
			if (daAggiornare == null) {
				daAggiornare = new DatiTrenoSingolo(cambiComposizione, Collections.EMPTY_LIST);
				daAggiornare.idTreno = idTreno;

				daAggiornare.idVersione = resultSet.getInt("IDVersione");
				daAggiornare.nome = resultSet.getString("Nome");

				if (resultSet.wasNull()) {
					daAggiornare.nome = null;
				}

				daAggiornare.attivo = resultSet.getBoolean("Attivo");
				daAggiornare.idCategoria = resultSet.getInt("IDCategoriaTreno");
				daAggiornare.idGestore = resultSet.getInt("IDGestore");
				if (resultSet.wasNull()) {
					daAggiornare.idGestore = null;
				}

				daAggiornare.bufferPrima = resultSet.getInt("BufferPrima");
				if (resultSet.wasNull()) {
					daAggiornare.bufferPrima = null;
				}

				daAggiornare.idCollezione = resultSet.getInt("IDCollezione");
				if (resultSet.wasNull()) {
					daAggiornare.idCollezione = 0;
				}

				daAggiornare.utenteBlocco = resultSet.getString("UtenteBlocco");
				if (resultSet.wasNull()) {
					daAggiornare.utenteBlocco = null;
				}

				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				if (cambioNumero.daPassaggio <= 0) {
					cambioNumero.daPassaggio = 1;
					cambioNumero.numero = "";
				}

				daAggiornare.cambiNumero.addLast(cambioNumero);

				String colore = resultSet.getString("Colore");
				Color colore2 = null;
				if (resultSet.wasNull()) {
					colore2 = null;
				} else {
					colore2 = DatiCategoriaTreno.daStringaAColore(colore);
				}
				daAggiornare.setColor(colore2);

				daAggiornare.setDatiCalcoloTDP(resultSet.getString("DatiCalcoloTDP"));
				daAggiornare.setAllungamentiCalcolati(resultSet.getBoolean("AllungamentiCalcolati"));

				Long calcoloRTC = resultSet.getLong("RTCTime");
				if (!resultSet.wasNull()) {
					String folderRTC = resultSet.getString("RTCFolder");
					if (!resultSet.wasNull()) {
						daAggiornare.setRTCCalculationTimeAndFolder(calcoloRTC, folderRTC);
					}
				}
			} else {
				DatiCambioNumero cambioNumero = new DatiCambioNumero();
				cambioNumero.idTreno = ultimoTreno;
				cambioNumero.daPassaggio = resultSet.getInt("Passaggio");
				cambioNumero.numero = resultSet.getString("NumeroTreno");

				daAggiornare.cambiNumero.addLast(cambioNumero);
			}
		}
		resultSet.close();
		statement.close();

		return daAggiornare;
	}

	/**
	 * Uses the shared statement, so any ResultSet still open on it is closed by this query.
	 */
	private int nextSequenceValue(String sequenceName)
			throws SQLException {
		try (ResultSet result = statement.executeQuery("SELECT nextval('public.\"" + sequenceName + "\"')")) {
			if (result.next()) {
				return result.getInt(1);
			}
		}
		throw new SQLException("nextval didn't return any value");
	}

	/**
	 * Fetches cnt values in one round trip; cnt below 1 gives an empty list.
	 */
	private List<Integer> nextSequenceValues(String sequenceName, int cnt)
			throws SQLException {
		try (ResultSet result = statement.executeQuery(
				"SELECT nextval('public.\"" + sequenceName + "\"') from generate_series(1," + cnt + ");")) {
			List<Integer> retval = new ArrayList<>(cnt);
			while (result.next()) {
				retval.add(result.getInt(1));
			}
			return retval;
		}
	}

	/**
	 * Values are queued in sequence order and handed out first by nextTrainId.
	 */
	public void reserveTrainIds(int cnt)
			throws SQLException {
		this.cachedVersionIds.addAll(nextSequenceValues("tblTreno_IDTreno_seq", cnt));
	}

	/**
	 * Takes a reserved ID first and asks the sequence only when none is left, so
	 * reserveTrainIds(3) then four calls gives the three reserved values and one fresh one.
	 */
	public int nextTrainId()
			throws SQLException {
		if (cachedVersionIds.size() > 0) {
			return this.cachedVersionIds.removeFirst();
		} else {
			// Assumes nextval returns a row; no check of next() is made here, unlike
			// nextSequenceValue.
			ResultSet resultSet = statement.executeQuery("SELECT nextval('public.\"tblTreno_IDTreno_seq\"')");
			resultSet.next();

			int risultato = resultSet.getInt(1);
			resultSet.close();

			return risultato;
		}
	}


}
