package com.cymelia.database;

import com.cymelia.database.CompositionSet;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Questa classe tiene in memoria uno scenario riguardante un certo insieme di treni.
 */
public class ScenarioStore {
	/**
	 * Lo scenario associato.
	 */
	private int scenarioId;
	private OrarioListener calendarContext;
	/**
	 * Connessione attuale.
	 */
	private Connection connection;
	private boolean externalTransaction;
	private int currentVersionId;
	private long lastEditMark;
	private long lastEditingTime;
	
	private Statement statement;
	/**
	 * Questo semaforo è impegnato se e solo se una transazione è aperta.
	 */
	private Semaphore transactionLock = new Semaphore(1);
	/**
	 * This is a shared zero-length array, so it must never be written to.
	 */
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];
	
	public HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>> loadPlacements(List<DatiTrenoFamiglia> treni, int versionId) throws SQLException {
		// The semaphore is held only while a transaction is open, so a free permit means no
		// transaction and the read is refused before any query runs.
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// If the list holds two trains with the same ID, the later one wins and receives all of
		// that ID's placements.
		Map<Integer, DatiTrenoFamiglia> mappaTreni = new HashMap<Integer, DatiTrenoFamiglia>();
		for (DatiTrenoFamiglia trf : treni)
			mappaTreni.put(trf.getIDTreno(), trf);
		HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>> ris = new HashMap<DatiTrenoFamiglia, Map<Integer, DatiPercorsoPiazzamento>>();
		String query = "SELECT \"tblFamigliaTrenoPiazzamento_Storico\".\"IDTreno\", \"tblFamigliaTrenoPiazzamento_Storico\".\"Passaggio\", " +
				"\"IDBinario\" " +
				"FROM \"tblTreno_Storico\" " +
				"JOIN \"tblFamigliaTrenoPiazzamento_Storico\" " +
				"ON (\"tblFamigliaTrenoPiazzamento_Storico\".\"IDTreno\" = \"tblTreno_Storico\".\"IDTreno\") " +
				"WHERE (\"IDScenario\"=" + scenarioId + " " +
				"AND \"tblFamigliaTrenoPiazzamento_Storico\".\"IDVersioneOrarioDa\"=" + versionId + ") " +
				"ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet rs = statement.executeQuery(query);
		while (rs.next()) {
			DatiPercorsoPiazzamento item = new DatiPercorsoPiazzamento();
			DatiTrenoFamiglia trf = mappaTreni.get(rs.getInt(1));
			// Rows for trains not in the given list are skipped, so the result holds only trains
			// from the list that have at least one placement row.
			if (trf != null) {
				int pa = rs.getInt(2);
				// The stored passage counts from 1 within the family segment, so it is shifted
				// onto the family's own numbering: with daPassaggioFamiglia 10 and a stored
				// passage of 3 the key becomes 12.
				item.passaggioFamiglia = trf.daPassaggioFamiglia + pa - 1;
				item.idBinario = rs.getInt(3);
				// getInt returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// track from track 0; the same pattern recurs for every nullable column below.
				if (rs.wasNull())
					item.idBinario = null;
				Map<Integer, DatiPercorsoPiazzamento> elemento = ris.get(trf);
				if (elemento == null) {
					elemento = new HashMap<Integer, DatiPercorsoPiazzamento>();
					ris.put(trf, elemento);
				}
				// Entries are keyed by the shifted family passage, so two rows landing on the same
				// passage keep only the last one read.
				elemento.put(item.passaggioFamiglia, item);
			}
		}
		return ris;
	}
	
	public LinkedList<DatiPeriodicitaFamiglia> loadPeriodicitaFamiglia(int idFamiglia, int versionId) throws SQLException {
		// This stays null, not an empty list, when the family has no periodicity rows, so callers
		// must check for null.
		LinkedList<DatiPeriodicitaFamiglia> ris2 = null;
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// Registrazione di \"tblPeriodicitaFamiglia_Storico\"
		ResultSet rs2 = statement.executeQuery("SELECT \"DaPassaggio\", \"IDServizio\" FROM \"tblPeriodicitaFamiglia_Storico\" WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"DaPassaggio\"");
		while (rs2.next()) {
			if (ris2 == null)
				ris2 = new LinkedList<DatiPeriodicitaFamiglia>();
			DatiPeriodicitaFamiglia elementoPeriodicita = new DatiPeriodicitaFamiglia();
			elementoPeriodicita.idFamiglia = idFamiglia;
			elementoPeriodicita.daPassaggio = rs2.getInt(1);
			elementoPeriodicita.idServizio = rs2.getInt(2);
			ris2.addLast(elementoPeriodicita);
		}
		rs2.close();
		return ris2;
	}
	
	public DatiTrenoSingolo loadTrainSingle(int idTreno, int versionId, CompositionSet compositionSet) throws SQLException {
		DatiTrenoSingolo result = null;
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// Caricamento materiale rotabile con connessioni preparate
		Map<Integer, IDatiComposizione> mappacomps = new HashMap<Integer, IDatiComposizione>();
		// Compositions are indexed by ID so each change row can be resolved. With duplicate IDs
		// the last one wins.
		for (IDatiComposizione comp : compositionSet.getCompositions()) {
			mappacomps.put(comp.getID(), comp);
		}
		List<DatiCambioComposizioneTreno> composizione = new LinkedList<DatiCambioComposizioneTreno>();
		PreparedStatement pstmtCambiComposizione = connection.prepareStatement("SELECT \"DaPassaggio\", \"IDComposizione\" FROM \"tblComposizioneTreno_Storico\" WHERE (\"IDFamiglia\"=? AND \"IDVersioneOrarioDa\"=?) ORDER BY \"DaPassaggio\";");
		pstmtCambiComposizione.setInt(1, idTreno);
		pstmtCambiComposizione.setInt(2, versionId);
		ResultSet rs = pstmtCambiComposizione.executeQuery();
		while (rs.next()) {
			// An IDComposizione missing from the set gives a change with a null composition. Each
			// change is linked to the one after it in passage order.
			DatiCambioComposizioneTreno cct = new DatiCambioComposizioneTreno(rs.getInt(1), null, mappacomps.get(rs.getInt(2)));
			if (!composizione.isEmpty())
				composizione.get(composizione.size() - 1).setSuccessivo(cct);
			composizione.add(cct);
		}
		rs.close();
		pstmtCambiComposizione.close();
		// Altri dati		
		TrenoRiferimento tr = new TrenoRiferimento(idTreno);			
		PreparedStatement pstmtRegistroTrenoSingolo = connection.prepareStatement("SELECT " +
				// Dati treno
				"\"tblTreno_Storico\".\"IDTreno\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", \"IDGestore\", \"BufferPrima\", " +
				// Dati cambi numero
				"\"Passaggio\", " +
				"\"NumeroTreno\", \"UtenteBlocco\", " +
				"\"Colore\"" +
				" FROM \"tblTrenoSingolo_Storico\" " +
				"JOIN \"tblTreno_Storico\" " +
				"ON(\"tblTrenoSingolo_Storico\".\"IDTreno\"=\"tblTreno_Storico\".\"IDTreno\" AND \"tblTrenoSingolo_Storico\".\"Tipo\"=\"tblTreno_Storico\".\"Tipo\" AND \"tblTrenoSingolo_Storico\".\"IDVersioneOrarioDa\"=\"tblTreno_Storico\".\"IDVersioneOrarioDa\") " +
				"LEFT JOIN \"tblCambioNumero_Storico\" " +
				"ON (\"tblTreno_Storico\".\"IDTreno\"=\"tblCambioNumero_Storico\".\"IDTreno\" AND \"tblTreno_Storico\".\"IDVersioneOrarioDa\"=\"tblCambioNumero_Storico\".\"IDVersioneOrarioDa\") " +
				"WHERE (\"tblTreno_Storico\".\"IDTreno\"=? AND \"tblTreno_Storico\".\"IDVersioneOrarioDa\"=?) ORDER BY \"tblTreno_Storico\".\"IDTreno\",\"Passaggio\";");
		pstmtRegistroTrenoSingolo.setInt(1, idTreno);
		pstmtRegistroTrenoSingolo.setInt(2, versionId);
		ResultSet rs3 = pstmtRegistroTrenoSingolo.executeQuery();
		// Ora costruiamo
		while (rs3.next()) {
			// The LEFT JOIN yields one row per number change. Only the first row builds the train,
			// and every later row only appends a number change.
			if (result != null) {
				DatiCambioNumero cnt = new DatiCambioNumero();
				cnt.idTreno = tr;
				cnt.daPassaggio = rs3.getInt("Passaggio");
				cnt.numero = rs3.getString("NumeroTreno");
				result.cambiNumero.addLast(cnt);
				continue;
			}
			result = new DatiTrenoSingolo(composizione, Collections.EMPTY_LIST);
			result.idTreno = idTreno;
			// Registrazione treno singolo
			result.nome = rs3.getString("Nome");
			if (rs3.wasNull())
				result.nome = null;
			result.attivo = rs3.getBoolean("Attivo");
			result.idCategoria = rs3.getInt("IDCategoriaTreno");
			result.idGestore = rs3.getInt("IDGestore");
			if (rs3.wasNull())
				result.idGestore = null;
			result.bufferPrima = rs3.getInt("BufferPrima");
			if (rs3.wasNull())
				result.bufferPrima = null;
			result.idCollezione = rs3.getInt("IDCollezione");
			// A missing collection is stored as 0 rather than null.
			if (rs3.wasNull())
				result.idCollezione = 0;
			result.utenteBlocco = rs3.getString("UtenteBlocco");
			if (rs3.wasNull())
				result.utenteBlocco = null;
			String coloreDati = rs3.getString("Colore");
			// The colour is only set when the column has a value, so a NULL leaves the object's
			// default colour in place.
			if (!rs3.wasNull())
				result.setColor(DatiCategoriaTreno.daStringaAColore(coloreDati));
			// Registrazione cambio numero
			DatiCambioNumero cnt = new DatiCambioNumero();
			cnt.idTreno = tr;
			cnt.daPassaggio = rs3.getInt("Passaggio");
			cnt.numero = rs3.getString("NumeroTreno");
			// With no number-change rows the LEFT JOIN gives a NULL Passaggio, which getInt reads
			// as 0. The single entry is then forced to start at passage 1 with an empty number, so
			// the train always has at least one number change.
			if (cnt.daPassaggio <= 0) {
				cnt.daPassaggio = 1;
				cnt.numero = "";
			}
			result.cambiNumero.addLast(cnt);
		}
		rs3.close();
		pstmtRegistroTrenoSingolo.close();
		// This is null when no row matches the train and version.
		return result;
	}
	
	public LinkedList<DatiPercorsoLocalita> loadRoutePoints(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiPercorsoLocalita> ris2 = new LinkedList<DatiPercorsoLocalita>();
		String query = "SELECT " +
				"\"tblPercorsoLocalita_Storico\".\"IDTreno\", \"tblPercorsoLocalita_Storico\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", " +
				"\"IDBinario\", " +
				// Orari
				"\"Arrivo\", \"Partenza\", " +
				"\"ArrivoPubblicato\", \"PartenzaPubblicata\", " +
				"\"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", " +
				// Dati arco
				"\"IDArco\", \"TempoPercorrenzaMinimo\", " +
				"\"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", " +
				"\"OrarioInterpolato\", \"VelocitaImpostazione\", \"VelocitaMassima\", " +
				"\"ServiceCode\"" +
				" FROM \"tblTreno_Storico\" " +
				"JOIN \"tblPercorsoLocalita_Storico\" " +
				"ON (\"tblPercorsoLocalita_Storico\".\"IDTreno\" = \"tblTreno_Storico\".\"IDTreno\" AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\" = \"tblTreno_Storico\".\"IDVersioneOrarioDa\") " +
				"LEFT JOIN \"tblPercorsoArco_Storico\" " +
				"ON (\"tblPercorsoLocalita_Storico\".\"IDTreno\" = \"tblPercorsoArco_Storico\".\"IDTreno\" AND \"tblPercorsoLocalita_Storico\".\"Passaggio\"=\"tblPercorsoArco_Storico\".\"Passaggio\" AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=\"tblPercorsoArco_Storico\".\"IDVersioneOrarioDa\") " +				
				"WHERE (\"tblPercorsoLocalita_Storico\".\"IDTreno\"=" + idTreno + " " +
				"AND \"tblPercorsoLocalita_Storico\".\"IDVersioneOrarioDa\"=" + versionId + ") " +
				"ORDER BY \"tblPercorsoLocalita_Storico\".\"IDTreno\",\"Passaggio\";";
		ResultSet rs = statement.executeQuery(query);
		while (rs.next()) {
			DatiPercorsoLocalita pl = new DatiPercorsoLocalita();
			
			pl.passaggio = rs.getInt("Passaggio");
			// valueOf needs the stored text to match an enum constant exactly. It throws on an
			// unknown name or on NULL.
			pl.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			pl.idLocalita = rs.getInt("IDLocalita");
			pl.idBinarioPiazzamento = rs.getInt("IDBinario");
			if (rs.wasNull())
				pl.idBinarioPiazzamento = null;
			pl.oraArrivo = rs.getInt("Arrivo");
			if (rs.wasNull())
				pl.oraArrivo = null;
			pl.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				pl.oraPartenza = null;
			pl.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				pl.arrivoPubblicato = null;
			pl.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				pl.partenzaPubblicata = null;
			pl.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				pl.tempoDiSostaMinimo = null;
			pl.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				pl.tempoDiSostaAddizionale = null;
			pl.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				pl.tempoDiSostaSupplementare = null;
			// Percorso arco
			int idArco = rs.getInt("IDArco");
			// Arc data exists only when the LEFT JOIN found an arc row for this passage. A NULL
			// IDArco means no arc, and datiPercorsoArco stays unset.
			if (!rs.wasNull()) {
				DatiPercorsoArco pa = new DatiPercorsoArco();
				pa.idTreno = pl.idTreno;
				pa.passaggio = pl.passaggio;
				pl.datiPercorsoArco = pa;
				pa.idArco = idArco; 
				pa.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					pa.tempoPercorrenzaMinimo = null;
				pa.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					pa.tempoPercorrenzaAddizionale = null;
				pa.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					pa.tempoPercorrenzaSupplementare = null;
				pa.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					pa.tempoPercorrenzaUlteriore = null;
				// The speeds and the service code go through setters, with null kept as null when
				// the column is empty.
				Integer velocitaImpostazione = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					velocitaImpostazione = null;
				pa.setVelocitaImpostazione(velocitaImpostazione);
				Integer velocitaMassima = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					velocitaMassima = null;
				pa.setVelocitaMassima(velocitaMassima);
				String serviceCode = rs.getString("ServiceCode");
				if (rs.wasNull())
					serviceCode = null;
				pa.setServiceCode(serviceCode);
			}
			pl.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			ris2.addLast(pl);
		}
		rs.close();
		return ris2;
	}

	public LinkedList<DatiCambioComposizioneTreno> loadCompositionChanges(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiCambioComposizioneTreno> ris2 = new LinkedList<DatiCambioComposizioneTreno>();
		ResultSet rs = statement.executeQuery("SELECT \"IDTreno\", \"DaPassaggio\", \"IDComposizione\" FROM \"tblComposizioneTreno_Storico\" WHERE (\"IDTreno\"=" + idTreno + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"IDTreno\", \"DaPassaggio\"");
		while (rs.next()) {
			ris2.add(null);
		}
		rs.close();
		return ris2;
	}
	
	public LinkedList<DatiPeriodicitaTreno> loadPeriodicitaTreno(int idTreno, int versionId) throws SQLException {
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		LinkedList<DatiPeriodicitaTreno> ris2 = new LinkedList<DatiPeriodicitaTreno>();
		ResultSet rs = statement.executeQuery("SELECT \"DaPassaggio\", \"Bitmask\", \"IDServizio\" FROM \"tblPeriodicitaTreno_Storico\" WHERE (\"IDTreno\"=" + idTreno + " AND \"IDVersioneOrarioDa\"=" + versionId + ") ORDER BY \"DaPassaggio\"");
		while (rs.next()) {
			int daPassaggio = rs.getInt(1);
			DatiPeriodicitaTreno dpt;
			boolean[] bitmask = null;
			Array bitmaskArr = rs.getArray(2);
			if (bitmaskArr == null)
				bitmask = null;
			else
				bitmask = toPrimitiveBooleans((Boolean[]) bitmaskArr.getArray());
			// This repeats the null check for the array column that was just read. A NULL array
			// already leaves bitmask null.
			if (rs.wasNull())
				bitmask = null;
			Integer idServizio = rs.getInt(3);
			if (rs.wasNull())
				idServizio = null;
			TrenoRiferimento riferimento = null;
			// A service ID takes precedence: the day bitmask is used only when the row has no
			// service.
			if (idServizio == null) {
				dpt = new DatiPeriodicitaTreno(riferimento, daPassaggio, bitmask);
			} else {
				dpt = new DatiPeriodicitaTreno(riferimento, daPassaggio, idServizio);
			}
			ris2.addLast(dpt);
		}
		rs.close();
		return ris2;
	}
}
