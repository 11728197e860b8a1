package com.cymelia.database;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ScenarioStore {

	private Connection connection;
	private int scenarioId;
	private boolean historyEnabled;
	private long lastEditingTime;
	private Statement statement;
	// An open transaction holds the only permit.
	private Semaphore transactionLock = new Semaphore(1);
	/**
	 * A shared zero-length array, so callers can use it without allocating a new empty one.
	 */
	public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];

	/**
	 * Reads every family of this scenario with its composition changes and returns them keyed by
	 * family id.
	 */
	public HashMap<Integer, DatiFamigliaTreni> loadAll(TimetableEditor timetableEditor) throws SQLException {
		// A caller must have taken the transaction permit first; with the permit still free, this
		// throws instead of reading outside a transaction.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		Map<Integer, IDatiComposizione> mappaComporizioni = new HashMap<>();
		for (IDatiComposizione dci : timetableEditor.getTrainDataAccess().getCompositionRepository().getAllComposizioni())
			mappaComporizioni.put(dci.getID(), dci);
		HashMap<Integer, IDatiRango> mappaRange = new HashMap<>();
		for (IDatiRango dri : timetableEditor.getTrainDataAccess().getRangoRepository().getAllRanghi())
			mappaRange.put(dri.getID(), dri);
		HashMap<Integer, List<DatiCambioComposizioneFamiglia>> listePerFamiglia = new HashMap<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia\" JOIN \"tblFamigliaTreni\" ON (\"tblFamigliaTreni\".\"IDFamiglia\" = \"tblComposizioneFamiglia\".\"IDFamiglia\") WHERE \"IDScenario\"=? ORDER BY \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\";");
		ps.setInt(1, this.scenarioId);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int idFamiglia = rs.getInt(1);
			// The cast to LinkedList is valid only because every list put into this map is created
			// just below as a LinkedList.
			LinkedList<DatiCambioComposizioneFamiglia> list = (LinkedList<DatiCambioComposizioneFamiglia>) listePerFamiglia.get(idFamiglia);
			if (list == null) {
				list = new LinkedList<>();
				listePerFamiglia.put(idFamiglia, list);
			}
			// getDouble returns 0 for SQL NULL, so wasNull is checked right after each read to
			// keep NULL distinct from a real zero.
			Double pesoTrailer = rs.getDouble(5);
			if (rs.wasNull()) pesoTrailer = null;
			Double lunghezzaTrailer = rs.getDouble(6);
			if (rs.wasNull()) lunghezzaTrailer = null;
			Double pesoTotale = rs.getDouble(7);
			if (rs.wasNull()) pesoTotale = null;
			Double lunghezzaTotale = rs.getDouble(8);
			if (rs.wasNull()) lunghezzaTotale = null;
			Double velocitaMassima = rs.getDouble(9);
			if (rs.wasNull()) velocitaMassima = null;
			// Composition and rank ids with no match in the repositories turn into null
			// references, not errors.
			DatiCambioComposizioneFamiglia dccf = new DatiCambioComposizioneFamiglia(rs.getInt(2), null, (IDatiComposizione) mappaComporizioni.get(Integer.valueOf(rs.getInt(3))), (IDatiRango) mappaRange.get(Integer.valueOf(rs.getInt(4))), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
			// Each change is linked to the next one of the same family, which only works because
			// the query orders rows by family and then by DaPassaggio; without that ORDER BY the
			// chain would be out of sequence.
			if (!list.isEmpty())
				((DatiCambioComposizioneFamiglia) list.getLast()).setSuccessivo(dccf);
			list.add(dccf);
		}
		rs.close();
		ps.close();
		HashMap<Integer, DatiFamigliaTreni> mappaFamiglie = new HashMap<>();
		PreparedStatement ps2 = this.connection.prepareStatement("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"=? ORDER BY \"IDFamiglia\";");
		ps2.setInt(1, this.scenarioId);
		ResultSet rs2 = ps2.executeQuery();
		while (rs2.next()) {
			int idFamiglia = rs2.getInt("IDFamiglia");
			// A family with no composition rows gets null here, and that null goes straight into
			// the DatiFamigliaTreni constructor.
			List<DatiCambioComposizioneFamiglia> cambiComp = (List<DatiCambioComposizioneFamiglia>) listePerFamiglia.get(idFamiglia);
			DatiFamigliaTreni dataFamily = new DatiFamigliaTreni(cambiComp, false);
			dataFamily.idFamiglia = idFamiglia;
			dataFamily.idVersione = rs2.getInt("IDVersione");
			dataFamily.cadenza = rs2.getInt("Cadenza");
			dataFamily.idCategoria = rs2.getInt("IDCategoriaTreno");
			dataFamily.idGestore = rs2.getInt("IDGestore");
			if (rs2.wasNull())
				dataFamily.idGestore = null;
			dataFamily.descrizione = rs2.getString("DescrizioneFamiglia");
			dataFamily.datiCalcoloTDP = rs2.getString("DatiCalcoloTDP");
			// Negative departure times are shifted into the day (seconds).
			dataFamily.partenzaPrimoTreno = rs2.getInt("PartenzaPrimoTreno");
			// Repeated addition of one day in seconds brings any negative value into the day, e.g.
			// -3600 becomes 82800 and -90000 becomes 82800 after two passes.
			while (dataFamily.partenzaPrimoTreno < 0)
				dataFamily.partenzaPrimoTreno += 86400;
			dataFamily.numeroCorse = rs2.getInt("NumeroCorse");
			dataFamily.partenzaPrimoTrenoSimmetrico = rs2.getInt("PartenzaPrimoTrenoSimmetrico");
			while (dataFamily.partenzaPrimoTrenoSimmetrico < 0)
				dataFamily.partenzaPrimoTrenoSimmetrico += 86400;
			dataFamily.numeroCorseSimmetrico = rs2.getInt("NumeroCorseSimmetrico");
			// A NULL ProgressiveSimmetria column makes getArray return null, and the resulting
			// NullPointerException is caught to leave the list empty.
			try {
				Array nomiArray = rs2.getArray("ProgressiveSimmetria");
				Integer[] nomi = (Integer[]) (Integer[]) nomiArray.getArray();
				dataFamily.progressiveSimmetria.clear();
				dataFamily.progressiveSimmetria.addAll(Arrays.asList(nomi));
			} catch (NullPointerException e) {
				dataFamily.progressiveSimmetria.clear();
			}
			dataFamily.bufferPrima = rs2.getInt("BufferPrima");
			if (rs2.wasNull())
				dataFamily.bufferPrima = null;
			dataFamily.idCollezione = rs2.getInt("IDCollezione");
			// A NULL IDCollezione is read as 0, and insert writes 0 back as NULL, so 0 stands for
			// "no collection" in both directions.
			if (rs2.wasNull())
				dataFamily.idCollezione = 0;
			dataFamily.numeroPrimoTreno = rs2.getInt("NumeroPrimoTreno");
			if (rs2.wasNull())
				dataFamily.numeroPrimoTreno = null;
			dataFamily.shiftSimmetrico = rs2.getInt("ShiftSimmetrico");
			if (rs2.wasNull())
				dataFamily.shiftSimmetrico = null;
			dataFamily.stepSomma = rs2.getInt("StepSomma");
			if (rs2.wasNull())
				dataFamily.stepSomma = null;
			dataFamily.allungamentiObbigatori = rs2.getBoolean("AllungamentiObbligatori");
			dataFamily.allungamentiCalcolati = rs2.getBoolean("AllungamentiCalcolati");
			dataFamily.allungamentiPercentualiAdd = rs2.getBoolean("AllungamentiPercentualiAdd");
			dataFamily.allungamentiPercentualiSupp = rs2.getBoolean("AllungamentiPercentualiSupp");
			dataFamily.utenteBlocco = rs2.getString("UtenteBlocco");
			if (rs2.wasNull())
				dataFamily.utenteBlocco = null;
			dataFamily.commento = rs2.getBytes("Commento");
			if (rs2.wasNull())
				dataFamily.commento = null;
			String colore = rs2.getString("Colore");
			// Without a stored colour, setColor is never called and the object keeps whatever
			// colour its constructor gave it.
			if (!rs2.wasNull())
				dataFamily.setColor(DatiCategoriaTreno.daStringaAColore(colore));
			// The RTC time and folder are set only when both columns are non-NULL; if either is
			// missing, neither is applied.
			Long rtcCalculationTime = Long.valueOf(rs2.getLong("RTCTime"));
			if (!rs2.wasNull()) {
				String rtcFolder = rs2.getString("RTCFolder");
				if (!rs2.wasNull())
					dataFamily.setRTCCalculationTimeAndFolder(rtcCalculationTime, rtcFolder);
			}
			mappaFamiglie.put(dataFamily.idFamiglia, dataFamily);
		}
		rs2.close();
		ps2.close();
		return mappaFamiglie;
	}

	/**
	 * Loads a single family by id and, unlike loadAll, does not filter by scenario. It returns
	 * null when no family row exists, and the composition chain is still read, possibly empty.
	 */
	protected DatiFamigliaTreni loadFamiglia(int idFamiglia, TimetableEditor timetableEditor) throws SQLException {
		if (this.transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		Map<Integer, IDatiComposizione> mappaComporizioni = new HashMap<>();
		for (IDatiComposizione dci : timetableEditor.getTrainDataAccess().getCompositionRepository().getAllComposizioni())
			mappaComporizioni.put(dci.getID(), dci);
		HashMap<Integer, IDatiRango> mappaRange = new HashMap<>();
		for (IDatiRango dri : timetableEditor.getTrainDataAccess().getRangoRepository().getAllRanghi())
			mappaRange.put(dri.getID(), dri);
		LinkedList<DatiCambioComposizioneFamiglia> list = new LinkedList<>();
		PreparedStatement ps = this.connection.prepareStatement("SELECT \"tblComposizioneFamiglia\".\"IDFamiglia\", \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"=? ORDER BY \"DaPassaggio\";");
		ps.setInt(1, idFamiglia);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			Double pesoTrailer = rs.getDouble(5);
			if (rs.wasNull()) pesoTrailer = null;
			Double lunghezzaTrailer = rs.getDouble(6);
			if (rs.wasNull()) lunghezzaTrailer = null;
			Double pesoTotale = rs.getDouble(7);
			if (rs.wasNull()) pesoTotale = null;
			Double lunghezzaTotale = rs.getDouble(8);
			if (rs.wasNull()) lunghezzaTotale = null;
			Double velocitaMassima = rs.getDouble(9);
			if (rs.wasNull()) velocitaMassima = null;
			DatiCambioComposizioneFamiglia dccf = new DatiCambioComposizioneFamiglia(rs.getInt(2), null, (IDatiComposizione) mappaComporizioni.get(Integer.valueOf(rs.getInt(3))), (IDatiRango) mappaRange.get(Integer.valueOf(rs.getInt(4))), pesoTrailer, lunghezzaTrailer, pesoTotale, lunghezzaTotale, velocitaMassima);
			if (!list.isEmpty())
				((DatiCambioComposizioneFamiglia) list.getLast()).setSuccessivo(dccf);
			list.add(dccf);
		}
		rs.close();
		ps.close();
		DatiFamigliaTreni dataFamily = null;
		PreparedStatement ps2 = this.connection.prepareStatement("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDFamiglia\"=?;");
		ps2.setInt(1, idFamiglia);
		ResultSet rs2 = ps2.executeQuery();
		// IDFamiglia is expected to match at most one row; if more matched, each would replace
		// dataFamily and share the same list.
		while (rs2.next()) {
			dataFamily = new DatiFamigliaTreni(list, false);
			dataFamily.idFamiglia = rs2.getInt("IDFamiglia");
			dataFamily.idVersione = rs2.getInt("IDVersione");
			dataFamily.cadenza = rs2.getInt("Cadenza");
			dataFamily.idCategoria = rs2.getInt("IDCategoriaTreno");
			dataFamily.idGestore = rs2.getInt("IDGestore");
			if (rs2.wasNull())
				dataFamily.idGestore = null;
			dataFamily.descrizione = rs2.getString("DescrizioneFamiglia");
			dataFamily.datiCalcoloTDP = rs2.getString("DatiCalcoloTDP");
			dataFamily.partenzaPrimoTreno = rs2.getInt("PartenzaPrimoTreno");
			while (dataFamily.partenzaPrimoTreno < 0)
				dataFamily.partenzaPrimoTreno += 86400;
			dataFamily.numeroCorse = rs2.getInt("NumeroCorse");
			dataFamily.partenzaPrimoTrenoSimmetrico = rs2.getInt("PartenzaPrimoTrenoSimmetrico");
			while (dataFamily.partenzaPrimoTrenoSimmetrico < 0)
				dataFamily.partenzaPrimoTrenoSimmetrico += 86400;
			dataFamily.numeroCorseSimmetrico = rs2.getInt("NumeroCorseSimmetrico");
			try {
				Array nomiArray = rs2.getArray("ProgressiveSimmetria");
				Integer[] nomi = (Integer[]) nomiArray.getArray();
				dataFamily.progressiveSimmetria.clear();
				dataFamily.progressiveSimmetria.addAll(Arrays.asList(nomi));
			} catch (NullPointerException e) {
				dataFamily.progressiveSimmetria.clear();
			}
			dataFamily.bufferPrima = rs2.getInt("BufferPrima");
			if (rs2.wasNull())
				dataFamily.bufferPrima = null;
			dataFamily.idCollezione = rs2.getInt("IDCollezione");
			if (rs2.wasNull())
				dataFamily.idCollezione = 0;
			dataFamily.numeroPrimoTreno = rs2.getInt("NumeroPrimoTreno");
			if (rs2.wasNull())
				dataFamily.numeroPrimoTreno = null;
			dataFamily.shiftSimmetrico = rs2.getInt("ShiftSimmetrico");
			if (rs2.wasNull())
				dataFamily.shiftSimmetrico = null;
			dataFamily.stepSomma = rs2.getInt("StepSomma");
			if (rs2.wasNull())
				dataFamily.stepSomma = null;
			dataFamily.allungamentiObbigatori = rs2.getBoolean("AllungamentiObbligatori");
			dataFamily.allungamentiCalcolati = rs2.getBoolean("AllungamentiCalcolati");
			dataFamily.allungamentiPercentualiAdd = rs2.getBoolean("AllungamentiPercentualiAdd");
			dataFamily.allungamentiPercentualiSupp = rs2.getBoolean("AllungamentiPercentualiSupp");
			dataFamily.utenteBlocco = rs2.getString("UtenteBlocco");
			if (rs2.wasNull())
				dataFamily.utenteBlocco = null;
			dataFamily.commento = rs2.getBytes("Commento");
			if (rs2.wasNull())
				dataFamily.commento = null;
			String colore = rs2.getString("Colore");
			if (!rs2.wasNull())
				dataFamily.setColor(DatiCategoriaTreno.daStringaAColore(colore));
			Long rtcCalculationTime = Long.valueOf(rs2.getLong("RTCTime"));
			if (!rs2.wasNull()) {
				String rtcFolder = rs2.getString("RTCFolder");
				if (!rs2.wasNull())
					dataFamily.setRTCCalculationTimeAndFolder(rtcCalculationTime, rtcFolder);
			}
		}
		rs2.close();
		ps2.close();
		return dataFamily;
	}

	/**
	 * Takes the next value from the family id sequence; this call does not check the transaction
	 * permit. A value drawn here is used up even if the insert later fails.
	 */
	public int nextId() throws SQLException {
		ResultSet rs = this.statement.executeQuery("SELECT nextval('public.\"tblFamigliaTreni_IDFamiglia_seq\"')");
		rs.next();
		int id = rs.getInt(1);
		rs.close();
		return id;
	}

	/**
	 * Writes the family into the main table and, when history is on, also into the history table,
	 * then marks the object as no longer new.
	 */
	public void insert(DatiFamigliaTreni dati, int idVersione) throws SQLException {
		if (this.transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		PreparedStatement ps = this.connection.prepareStatement("INSERT INTO \"tblFamigliaTreni\" (\"IDFamiglia\", \"IDVersione\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\",\"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		ps.setInt(1, dati.idFamiglia);
		ps.setInt(2, idVersione);
		ps.setInt(3, this.scenarioId);
		ps.setInt(4, dati.cadenza);
		ps.setInt(5, dati.idCategoria);
		// A null idGestore and one that is zero or negative are both stored as NULL; type code 4
		// is java.sql.Types.INTEGER.
		if (dati.idGestore == null)
			ps.setNull(6, 4);
		else if (dati.idGestore.intValue() > 0)
			ps.setInt(6, dati.idGestore.intValue());
		else
			ps.setNull(6, 4);
		// Type code 12 is java.sql.Types.VARCHAR.
		if (dati.descrizione == null) {
			ps.setNull(7, 12);
		} else {
			ps.setString(7, dati.descrizione);
		}
		if (dati.datiCalcoloTDP == null) {
			ps.setNull(8, 12);
		} else {
			ps.setString(8, dati.datiCalcoloTDP);
		}
		ps.setInt(9, dati.partenzaPrimoTreno);
		ps.setInt(10, dati.numeroCorse);
		ps.setInt(11, dati.partenzaPrimoTrenoSimmetrico);
		ps.setInt(12, dati.numeroCorseSimmetrico);
		if (dati.bufferPrima == null)
			ps.setNull(13, 4);
		else
			ps.setInt(13, dati.bufferPrima.intValue());
		if (dati.idCollezione == 0)
			ps.setNull(14, 4);
		else
			ps.setInt(14, dati.idCollezione);
		// The symmetry list goes in as an int4 array. The same Array object is reused for the
		// history row.
		Array nomiArray = this.connection.createArrayOf("int4", dati.progressiveSimmetria.toArray());
		ps.setArray(15, nomiArray);
		if (dati.numeroPrimoTreno == null) {
			ps.setNull(16, 4);
		} else {
			ps.setInt(16, dati.numeroPrimoTreno.intValue());
		}
		if (dati.shiftSimmetrico == null) {
			ps.setNull(17, 4);
		} else {
			ps.setInt(17, dati.shiftSimmetrico.intValue());
		}
		if (dati.stepSomma == null)
			ps.setNull(18, 4);
		else
			ps.setInt(18, dati.stepSomma.intValue());
		ps.setBoolean(19, dati.allungamentiObbigatori);
		ps.setBoolean(20, dati.allungamentiCalcolati);
		ps.setBoolean(21, dati.allungamentiPercentualiAdd);
		ps.setBoolean(22, dati.allungamentiPercentualiSupp);
		if (dati.utenteBlocco == null) {
			ps.setNull(23, 12);
		} else {
			ps.setString(23, dati.utenteBlocco);
		}
		if (dati.commento == null) {
			// Type code -2 is java.sql.Types.BINARY.
			ps.setNull(24, -2);
		} else {
			ps.setBytes(24, dati.commento);
		}
		if (dati.getColor() == null) {
			ps.setNull(25, 12);
		} else {
			ps.setString(25, DatiCategoriaTreno.daColoreAStringa(dati.getColor()));
		}
		// The RTC folder is written only along with a time; with no time, both columns become NULL
		// (-5 is java.sql.Types.BIGINT).
		if (dati.getRTCCalculationTime() != null) {
			ps.setLong(26, dati.getRTCCalculationTime().longValue());
			ps.setString(27, dati.getRTCCalculationFolder());
		} else {
			ps.setNull(26, -5);
			ps.setNull(27, 12);
		}
		ps.executeUpdate();
		ps.close();
		// The history row repeats the main row's values, but every parameter index is shifted by
		// one because the first two parameters are the version range.
		if (this.historyEnabled) {
			PreparedStatement psh = this.connection.prepareStatement("INSERT INTO \"tblFamigliaTreni_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"IDScenario\", \"Cadenza\", \"IDCategoriaTreno\", \"IDGestore\", \"DescrizioneFamiglia\", \"DatiCalcoloTDP\", \"PartenzaPrimoTreno\", \"NumeroCorse\", \"PartenzaPrimoTrenoSimmetrico\", \"NumeroCorseSimmetrico\", \"BufferPrima\", \"IDCollezione\", \"ProgressiveSimmetria\", \"NumeroPrimoTreno\", \"ShiftSimmetrico\", \"StepSomma\", \"AllungamentiObbligatori\", \"AllungamentiCalcolati\", \"AllungamentiPercentualiAdd\", \"AllungamentiPercentualiSupp\", \"UtenteBlocco\", \"Commento\", \"Colore\", \"RTCTime\", \"RTCFolder\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			psh.setInt(1, idVersione);
			// The upper version bound is a fixed constant, Integer.MAX_VALUE minus one, rather
			// than a version taken from the data.
			psh.setLong(2, 2147483646L);
			psh.setInt(3, dati.idFamiglia);
			psh.setInt(4, this.scenarioId);
			psh.setInt(5, dati.cadenza);
			psh.setInt(6, dati.idCategoria);
			if (dati.idGestore == null)
				psh.setNull(7, 4);
			else if (dati.idGestore.intValue() > 0)
				psh.setInt(7, dati.idGestore.intValue());
			else
				psh.setNull(7, 4);
			// An empty description is stored as NULL here, while the main table keeps the empty
			// string as it is.
			if (dati.descrizione == null || (dati.descrizione != null && dati.descrizione.isEmpty())) {
				psh.setNull(8, 12);
			} else {
				psh.setString(8, dati.descrizione);
			}
			if (dati.datiCalcoloTDP == null) {
				psh.setNull(9, 12);
			} else {
				psh.setString(9, dati.datiCalcoloTDP);
			}
			psh.setInt(10, dati.partenzaPrimoTreno);
			psh.setInt(11, dati.numeroCorse);
			psh.setInt(12, dati.partenzaPrimoTrenoSimmetrico);
			psh.setInt(13, dati.numeroCorseSimmetrico);
			if (dati.bufferPrima == null) {
				psh.setNull(14, 4);
			} else {
				psh.setInt(14, dati.bufferPrima.intValue());
			}
			if (dati.idCollezione == 0)
				psh.setNull(15, 4);
			else
				psh.setInt(15, dati.idCollezione);
			psh.setArray(16, nomiArray);
			if (dati.numeroPrimoTreno == null) {
				psh.setNull(17, 4);
			} else {
				psh.setInt(17, dati.numeroPrimoTreno.intValue());
			}
			if (dati.shiftSimmetrico == null) {
				psh.setNull(18, 4);
			} else {
				psh.setInt(18, dati.shiftSimmetrico.intValue());
			}
			if (dati.stepSomma == null)
				psh.setNull(19, 4);
			else
				psh.setInt(19, dati.stepSomma.intValue());
			psh.setBoolean(20, dati.allungamentiObbigatori);
			psh.setBoolean(21, dati.allungamentiCalcolati);
			psh.setBoolean(22, dati.allungamentiPercentualiAdd);
			psh.setBoolean(23, dati.allungamentiPercentualiSupp);
			if (dati.utenteBlocco == null) {
				psh.setNull(24, 12);
			} else {
				psh.setString(24, dati.utenteBlocco);
			}
			if (dati.commento == null) {
				psh.setNull(25, 12);
			} else {
				psh.setBytes(25, dati.commento);
			}
			if (dati.getColor() == null) {
				psh.setNull(26, 12);
			} else {
				psh.setString(26, DatiCategoriaTreno.daColoreAStringa(dati.getColor()));
			}
			if (dati.getRTCCalculationTime() != null) {
				psh.setLong(27, dati.getRTCCalculationTime().longValue());
				psh.setString(28, dati.getRTCCalculationFolder());
			} else {
				psh.setNull(27, -5);
				psh.setNull(28, 12);
			}
			psh.executeUpdate();
			psh.close();
		}
		// This runs only after both inserts succeed; if either one throws, the object stays marked
		// as new.
		dati.setNonNuovo();
	}
}
