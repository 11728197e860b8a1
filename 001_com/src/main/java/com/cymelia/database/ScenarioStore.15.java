package com.cymelia.database;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.TipoPassaggio;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Loads route data for the scenario in scenarioId. Both loaders require the permit of
 * transactionLock to be taken first.
 */
public class ScenarioStore {

	private int scenarioId;
	
	private Semaphore transactionLock = new Semaphore(1);

	/**
	 * A shared zero-length array, so callers do not allocate a new empty one each time.
	 */
	public static final boolean[] EMPTY_BOOLEANS = new boolean[0];

	private Statement on;
	
	/**
	 * Returns a map from each family id in toBeLoaded to its rows for the current scenario.
	 */
	public HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> loadByFamilies(
			Collection<Integer> toBeLoaded) throws SQLException {
		
		// the lock is held while a transaction is open
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");

		HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> ret = new HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>>();

		// Each requested family starts with an empty list, so a family with no rows still appears
		// in the result.
		for (Integer idFamiglia : toBeLoaded) ret.put(idFamiglia, new LinkedList<DatiFamigliaPercorsoLocalita>()); 
		
		String query = "SELECT \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
				+ " FROM \"tblFamigliaTreni\" JOIN \"tblFamigliaPercorsoLocalita\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaTreni\".\"IDFamiglia\")"
				+ " LEFT JOIN \"tblFamigliaPercorsoArco\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita\".\"Passaggio\"=\"tblFamigliaPercorsoArco\".\"Passaggio\")"
				+ " WHERE \"IDScenario\"="+ scenarioId + " ORDER BY \"IDFamiglia\",\"Passaggio\";";
		
		// The statement field must be set before any load; only one result set is open at a time.
		ResultSet rs = on.executeQuery(query);
		
		while (rs.next()) {
			DatiFamigliaPercorsoLocalita localita = new DatiFamigliaPercorsoLocalita();
			
			localita.idFamiglia = rs.getInt("IDFamiglia");
			
			localita.passaggio = rs.getInt("Passaggio");
			
			// valueOf needs the exact constant name; an unknown text throws
			// IllegalArgumentException and a SQL NULL throws NullPointerException.
			localita.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			
			localita.idLocalita = rs.getInt("IDLocalita");
			
			localita.oraArrivo = rs.getInt("Arrivo");
			// getInt returns 0 for SQL NULL, so wasNull must be checked right after the read to
			// tell a real 0 from a missing value.
			if (rs.wasNull())
				localita.oraArrivo = null;
			
			localita.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				localita.oraPartenza = null;
			
			localita.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				localita.tempoDiSostaMinimo = null;
			
			localita.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				localita.tempoDiSostaAddizionale = null;
			
			localita.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				localita.tempoDiSostaSupplementare = null;
			
			// The two asymmetry columns are not null-checked, so a SQL NULL is stored as 0.
			localita.assimmetriaArrivo = rs.getInt("AssimmetriaArrivo");
			
			localita.assimmetriaPartenza = rs.getInt("AssimmetriaPartenza");
			
			Integer idBinario = rs.getInt("IDBinario1");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento1(idBinario);
			
			// The placement type is read after its track id, and both go through setters rather
			// than direct fields.
			localita.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento1")));
			
			idBinario = rs.getInt("IDBinario2");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento2(idBinario);
			
			localita.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento2")));
			
			localita.tempoDiSostaMassimo = rs.getInt("TempoDiSostaMassimo");
			if (rs.wasNull())
				localita.tempoDiSostaMassimo = null;
			
			localita.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				localita.arrivoPubblicato = null;
			
			localita.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				localita.partenzaPubblicata = null;
			
			localita.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			
			// arc data is present only when the LEFT JOIN matched a row
			Integer idArco = rs.getInt("IDArco");
			// IDArco is the marker for a matched arc row; without it the location keeps no arc
			// object.
			if (!rs.wasNull()) {
				DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
				
				arco.idFamiglia = localita.idFamiglia;
				
				arco.passaggio = localita.passaggio;
				
				localita.datiFamigliaPercorsoArco = arco;
				
				arco.idArco = idArco;

				// IDArcoInverso is not null-checked, so a missing inverse arc becomes 0.
				arco.idArcoInverso = rs.getInt("IDArcoInverso");
				
				arco.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					arco.tempoPercorrenzaMinimo = null;
				
				// The column TempoPercorrenzaAggiunto fills the field named
				// tempoPercorrenzaAddizionale.
				arco.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					arco.tempoPercorrenzaAddizionale = null;
				
				arco.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					arco.tempoPercorrenzaSupplementare = null;
				
				arco.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					arco.tempoPercorrenzaUlteriore = null;
				
				// One temporary holds each nullable speed in turn; it is reset to null before
				// every setter call when the column is NULL.
				Integer tmp0 = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaImpostazione(tmp0);
				
				tmp0 = rs.getInt("VelocitaImpostazioneInversa");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaImpostazioneInversa(tmp0);
				
				tmp0 = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaMassima(tmp0);
				
				tmp0 = rs.getInt("VelocitaMassimaInversa");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaMassimaInversa(tmp0);
				
				String serviceCode = rs.getString("ServiceCode");
				// getString already returns null for SQL NULL; the wasNull check leaves the value
				// unchanged.
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCode(serviceCode);
				
				serviceCode = rs.getString("ServiceCodeInverso");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCodeInverso(serviceCode);
			}
			
			// The query filters by scenario, not by toBeLoaded, so every family returned for the
			// scenario must be in toBeLoaded; otherwise get returns null here.
			ret.get(localita.idFamiglia).addLast(localita);
		}
		rs.close();
		
		return ret;
	}

	/**
	 * Loads the rows of one family with no scenario filter. An id with no rows gives an empty
	 * list, never null.
	 */
	protected LinkedList<DatiFamigliaPercorsoLocalita> loadByFamily(int idFamiglia)
			throws SQLException {
		// the lock is held while a transaction is open
		if (transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		LinkedList<DatiFamigliaPercorsoLocalita> ret = new LinkedList<DatiFamigliaPercorsoLocalita>();

		String query = "SELECT \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaArrivo\", \"AssimmetriaPartenza\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMassimo\", \"OrarioInterpolato\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\""
				+ " FROM \"tblFamigliaPercorsoLocalita\" LEFT JOIN \"tblFamigliaPercorsoArco\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita\".\"Passaggio\"=\"tblFamigliaPercorsoArco\".\"Passaggio\")"
				+ " WHERE \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\"="+ idFamiglia + " ORDER BY \"tblFamigliaPercorsoLocalita\".\"IDFamiglia\",\"tblFamigliaPercorsoLocalita\".\"Passaggio\";";
		
		ResultSet rs = on.executeQuery(query);
		
		while (rs.next()) {
			DatiFamigliaPercorsoLocalita localita = new DatiFamigliaPercorsoLocalita();
			
			localita.idFamiglia = rs.getInt("IDFamiglia");
			
			localita.passaggio = rs.getInt("Passaggio");
			
			// Same valueOf rule as the other loader: the stored text must match a constant name
			// exactly.
			localita.tipoPassaggio = TipoPassaggio.valueOf(rs.getString("TipoPassaggio"));
			
			localita.idLocalita = rs.getInt("IDLocalita");
			
			localita.oraArrivo = rs.getInt("Arrivo");
			// getInt returns 0 for SQL NULL, so each nullable column is read and then checked with
			// wasNull before the next read.
			if (rs.wasNull())
				localita.oraArrivo = null;
			
			localita.oraPartenza = rs.getInt("Partenza");
			if (rs.wasNull())
				localita.oraPartenza = null;
			
			localita.tempoDiSostaMinimo = rs.getInt("TempoDiSostaMinimo");
			if (rs.wasNull())
				localita.tempoDiSostaMinimo = null;
			
			localita.tempoDiSostaAddizionale = rs.getInt("TempoDiSostaAddizionale");
			if (rs.wasNull())
				localita.tempoDiSostaAddizionale = null;
			
			localita.tempoDiSostaSupplementare = rs.getInt("TempoDiSostaSupplementare");
			if (rs.wasNull())
				localita.tempoDiSostaSupplementare = null;
			
			localita.assimmetriaArrivo = rs.getInt("AssimmetriaArrivo");
			
			localita.assimmetriaPartenza = rs.getInt("AssimmetriaPartenza");
			
			Integer idBinario = rs.getInt("IDBinario1");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento1(idBinario);
			
			localita.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento1")));
			
			idBinario = rs.getInt("IDBinario2");
			if (rs.wasNull())
				idBinario = null;
			
			localita.setPiazzamento2(idBinario);
			
			localita.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(rs.getString("TipologiaPiazzamento2")));
			
			localita.tempoDiSostaMassimo = rs.getInt("TempoDiSostaMassimo");
			if (rs.wasNull())
				localita.tempoDiSostaMassimo = null;
			
			localita.arrivoPubblicato = rs.getInt("ArrivoPubblicato");
			if (rs.wasNull())
				localita.arrivoPubblicato = null;
			
			localita.partenzaPubblicata = rs.getInt("PartenzaPubblicata");
			if (rs.wasNull())
				localita.partenzaPubblicata = null;
			
			localita.orarioInterpolato = rs.getBoolean("OrarioInterpolato");
			
			// arc data is present only when the LEFT JOIN matched a row
			Integer idArco = rs.getInt("IDArco");
			// The arc object is attached only when the LEFT JOIN found an arc for this family and
			// passage.
			if (!rs.wasNull()) {
				DatiFamigliaPercorsoArco arco = new DatiFamigliaPercorsoArco();
				
				arco.idFamiglia = localita.idFamiglia;
				
				arco.passaggio = localita.passaggio;
				
				localita.datiFamigliaPercorsoArco = arco;
				
				arco.idArco = idArco;

				arco.idArcoInverso = rs.getInt("IDArcoInverso");
				
				arco.tempoPercorrenzaMinimo = rs.getInt("TempoPercorrenzaMinimo");
				if (rs.wasNull())
					arco.tempoPercorrenzaMinimo = null;
				
				arco.tempoPercorrenzaAddizionale = rs.getInt("TempoPercorrenzaAggiunto");
				if (rs.wasNull())
					arco.tempoPercorrenzaAddizionale = null;
				
				arco.tempoPercorrenzaSupplementare = rs.getInt("TempoPercorrenzaSupplementare");
				if (rs.wasNull())
					arco.tempoPercorrenzaSupplementare = null;
				
				arco.tempoPercorrenzaUlteriore = rs.getInt("TempoPercorrenzaUlteriore");
				if (rs.wasNull())
					arco.tempoPercorrenzaUlteriore = null;
				
				Integer tmp0 = rs.getInt("VelocitaImpostazione");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaImpostazione(tmp0);
				
				tmp0 = rs.getInt("VelocitaImpostazioneInversa");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaImpostazioneInversa(tmp0);
				
				tmp0 = rs.getInt("VelocitaMassima");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaMassima(tmp0);
				
				tmp0 = rs.getInt("VelocitaMassimaInversa");
				if (rs.wasNull())
					tmp0 = null;
				arco.setVelocitaMassimaInversa(tmp0);
				
				String serviceCode = rs.getString("ServiceCode");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCode(serviceCode);
				
				serviceCode = rs.getString("ServiceCodeInverso");
				if (rs.wasNull())
					serviceCode = null;
				arco.setServiceCodeInverso(serviceCode);
			}
			
			// Rows arrive ordered by passage, so the list stays in route order.
			ret.addLast(localita);
		}
		rs.close();
		
		return ret;
	}


}
