package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Access to the database tables, tracing changes
 * into the history tables.
 */
public class ScenarioStore {

	private Connection connection;
	private boolean historyEnabled;
	private Statement statement;
	private Semaphore transactionLock = new Semaphore(1);
	public final static boolean EMPTY_BOOLEANS[] = {};
	public final static Boolean EMPTY_BOOLEAN_OBJECTS[] = {};

	// Upper bound of the validity range of the current version in history tables
	private final static long END_OF_TIME = Integer.MAX_VALUE - 1;

	/**
	 * Save into database the placements of a family occurring
	 * on a train.
	 * 
	 * @param idTreno train ID the placements refer to
	 * @param piazzamentoFamiglia collection of placements to be saved
	 * @param idVersione schedule version
	 * @throws SQLException generic error
	 */
	public void replaceFamilyPlacements(TrenoRiferimento idTreno, Map<Integer,DatiPercorsoPiazzamento> piazzamentoFamiglia, int idVersione) throws SQLException {
		// A free permit means no transaction is in progress; every write here must run inside a
		// begun transaction, so the call is refused rather than run on an auto-committed
		// connection.
		if(transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		// A null map is a no-op: neither history nor current rows are touched. An empty map still
		// closes the history rows and deletes the current placements, leaving the train with none.
		if(piazzamentoFamiglia == null)
			return;
		
		if(historyEnabled) {
			// Rows carrying this bound are the current version; the UPDATE below matches them by
			// this exact value, so both statements must use the same constant.
			long terminator = END_OF_TIME;
			// Closing pass: rows still open (upper bound END_OF_TIME) that began before this
			// version get their upper bound set to idVersione - 1, so their range ends just before
			// the new one. For example, with idVersione 7, an open row from version 3 becomes 3..6
			// and the rows inserted below cover 7..END_OF_TIME.
			statement.executeUpdate("UPDATE \"tblFamigliaTrenoPiazzamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			PreparedStatement query = connection.prepareStatement("INSERT INTO \"tblFamigliaTrenoPiazzamento_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES (?, ?, ?, ?, ?);");
			query.setInt(1, idVersione);
			query.setLong(2, terminator);
			query.setInt(3, idTreno.getIDTreno());
			for(DatiPercorsoPiazzamento piazzam : piazzamentoFamiglia.values()) {
				// The train reference is written back into each placement object, so the caller's
				// objects are changed as a side effect.
				piazzam.idTreno = idTreno;
				query.setInt(4, piazzam.passaggioFamiglia);
				query.setInt(5, piazzam.idBinario);
				query.executeUpdate();
			}
			query.close();
		}
		
		// Delete previous entries
		statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());

		// Now insert new entries
		PreparedStatement query = connection.prepareStatement("INSERT INTO \"tblFamigliaTrenoPiazzamento\"(\"IDTreno\", \"Passaggio\", \"IDBinario\") VALUES (?, ?, ?);");
		// The train ID is bound once outside the loop; JDBC keeps parameter values between
		// executions, so only the per-placement columns are reset each time.
		query.setInt(1, idTreno.getIDTreno());
		for(DatiPercorsoPiazzamento piazzam : piazzamentoFamiglia.values()) {
			piazzam.idTreno = idTreno;
			query.setInt(2, piazzam.passaggioFamiglia);
			query.setInt(3, piazzam.idBinario);
			query.executeUpdate();
		}
		query.close();
	}
	
	/**
	 * Saves the train path, made of stopping points and segments.
	 * 
	 * @param idTreno The ID of the train the details refer to
	 * @param percorso List of waypoints composing the train's route.
	 * @param idVersione Schedule version of this train.
	 * @throws SQLException A generic error occurred with the operation
	 */
	public void replaceRoutePath(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> percorso, int idVersione) throws SQLException {
		if(transactionLock.availablePermits() > 0)
			throw new RuntimeException("Devo prima iniziare una transazione!");
		
		// Closes the previous version in history
		if(historyEnabled) {
			long terminator = END_OF_TIME;
			// The four history tables are closed with the same rule as the placements: open rows
			// started before idVersione end at idVersione - 1.
			statement.executeUpdate("UPDATE \"tblPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
			statement.executeUpdate("UPDATE \"tblPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"=" + (idVersione - 1) + " WHERE (\"IDTreno\"=" + idTreno.getIDTreno() + " AND \"IDVersioneOrarioDa\"<" + idVersione + " AND \"IDVersioneOrarioA\"=" + terminator + ")");
		}
		
		// Delete previous entries
		statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		statement.executeUpdate("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=" + idTreno.getIDTreno());
		
		// Adds all waypoints and their segments with batch statements
		String localitaFormat = "INSERT INTO \"tblPercorsoLocalita\"(\"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement statLocalita = connection.prepareStatement(localitaFormat);
		
		String archiFormat = "INSERT INTO \"tblPercorsoArco\"(\"IDTreno\", \"Passaggio\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		PreparedStatement statArchi = connection.prepareStatement(archiFormat);
		
		for(DatiPercorsoLocalita datiPercorso : percorso) {
			// A departure-type pass keeps no arrival times and an arrival-type pass keeps no
			// departure times. The caller's objects are nulled here, so the current and history
			// rows both store NULL in those columns.
			if(datiPercorso.tipoPassaggio.isPartenza()) {
				datiPercorso.oraArrivo = null;
				datiPercorso.arrivoPubblicato = null;
			}
			if(datiPercorso.tipoPassaggio.isArrivo()) {
				datiPercorso.oraPartenza = null;
				datiPercorso.partenzaPubblicata = null;
			}
			// Each waypoint, and below its segment, is stamped with the train reference; the
			// history loop later reads the segment's idTreno and passaggio from these stamped
			// fields.
			datiPercorso.idTreno = idTreno;
			
			statLocalita.setInt(1, idTreno.getIDTreno());

			statLocalita.setInt(2, datiPercorso.passaggio);
			statLocalita.setString(3, datiPercorso.tipoPassaggio.toString());
			
			statLocalita.setInt(4, datiPercorso.idLocalita);
			// Nullable Integer fields are bound with setNull so that unboxing a null cannot throw;
			// each column's nullability follows its field.
			if(datiPercorso.idBinarioPiazzamento == null)
				statLocalita.setNull(5, Types.INTEGER);
			else
				statLocalita.setInt(5, datiPercorso.idBinarioPiazzamento);

			if(datiPercorso.oraArrivo == null)
				statLocalita.setNull(6, Types.INTEGER);
			else
				statLocalita.setInt(6, datiPercorso.oraArrivo);
			if(datiPercorso.oraPartenza == null)
				statLocalita.setNull(7, Types.INTEGER);
			else
				statLocalita.setInt(7, datiPercorso.oraPartenza);

			if(datiPercorso.arrivoPubblicato == null)
				statLocalita.setNull(8, Types.INTEGER);
			else
				statLocalita.setInt(8, datiPercorso.arrivoPubblicato);
			if(datiPercorso.partenzaPubblicata == null)
				statLocalita.setNull(9, Types.INTEGER);
			else
				statLocalita.setInt(9, datiPercorso.partenzaPubblicata);

			if(datiPercorso.tempoDiSostaMinimo == null)
				statLocalita.setNull(10, Types.INTEGER);
			else
				statLocalita.setInt(10, datiPercorso.tempoDiSostaMinimo);
			
			if(datiPercorso.tempoDiSostaAddizionale == null)
				statLocalita.setNull(11, Types.INTEGER);
			else
				statLocalita.setInt(11, datiPercorso.tempoDiSostaAddizionale);
			
			if(datiPercorso.tempoDiSostaSupplementare == null)
				statLocalita.setNull(12, Types.INTEGER);
			else
				statLocalita.setInt(12, datiPercorso.tempoDiSostaSupplementare);
			
			statLocalita.setBoolean(13, datiPercorso.orarioInterpolato);
			statLocalita.addBatch();
			
			// A waypoint without a segment adds only a waypoint row. The segment row takes the
			// same Passaggio as its waypoint, which is how the two are paired.
			if(datiPercorso.datiPercorsoArco != null) {
				datiPercorso.datiPercorsoArco.idTreno = datiPercorso.idTreno;
				datiPercorso.datiPercorsoArco.passaggio = datiPercorso.passaggio;
				statArchi.setInt(1, datiPercorso.datiPercorsoArco.idTreno.getIDTreno());
				statArchi.setInt(2, datiPercorso.datiPercorsoArco.passaggio);
				statArchi.setInt(3, datiPercorso.datiPercorsoArco.idArco);
				
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo == null)
					statArchi.setNull(4, Types.INTEGER);
				else
					statArchi.setInt(4, datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale == null)
					statArchi.setNull(5, Types.INTEGER);
				else
					statArchi.setInt(5, datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare == null)
					statArchi.setNull(6, Types.INTEGER);
				else
					statArchi.setInt(6, datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare);
				if(datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore == null)
					statArchi.setNull(7, Types.INTEGER);
				else
					statArchi.setInt(7, datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore);
				
				if(datiPercorso.datiPercorsoArco.getVelocitaImpostazione() == null)
					statArchi.setNull(8, Types.INTEGER);
				else
					statArchi.setInt(8, datiPercorso.datiPercorsoArco.getVelocitaImpostazione());
				if(datiPercorso.datiPercorsoArco.getVelocitaMassima() == null)
					statArchi.setNull(9, Types.INTEGER);
				else
					statArchi.setInt(9, datiPercorso.datiPercorsoArco.getVelocitaMassima());
				
				if(datiPercorso.datiPercorsoArco.getServiceCode() == null)
					statArchi.setNull(10, Types.VARCHAR);
				else
					statArchi.setString(10, datiPercorso.datiPercorsoArco.getServiceCode());
				statArchi.addBatch();
			}
		}
		
		// Saves to DB
		statLocalita.executeBatch();
		statArchi.executeBatch();
		statLocalita.close();
		statArchi.close();

		// Saves to history
		if(historyEnabled) {
			// History rows are written after the current rows, each with idVersione as lower bound
			// and END_OF_TIME as upper bound, marking them as the open version.
			long terminator = END_OF_TIME;
			PreparedStatement statLocalitaStorico = connection.prepareStatement("INSERT INTO \"tblPercorsoLocalita_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\", \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			// The version bounds are bound once here and kept for every row inserted in the loop
			// below.
			statLocalitaStorico.setInt(1, idVersione);
			statLocalitaStorico.setLong(2, terminator);
			
			PreparedStatement statAlleggeritaStorico = connection.prepareStatement("INSERT INTO \"tblPercorsoArco_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDTreno\", \"Passaggio\", \"IDArco\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaMassima\", \"ServiceCode\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			statAlleggeritaStorico.setInt(1, idVersione);
			statAlleggeritaStorico.setLong(2, terminator);
			
			// Rows are sent one at a time here instead of in batches; the values come from the
			// objects already adjusted in the first loop, so history matches the current tables.
			for(DatiPercorsoLocalita datiPercorso : percorso) {
				statLocalitaStorico.setInt(3, idTreno.getIDTreno());
	
				statLocalitaStorico.setInt(4, datiPercorso.passaggio);
				statLocalitaStorico.setString(5, datiPercorso.tipoPassaggio.toString());
				
				statLocalitaStorico.setInt(6, datiPercorso.idLocalita);
				if(datiPercorso.idBinarioPiazzamento == null)
					statLocalitaStorico.setNull(7, Types.INTEGER);
				else
					statLocalitaStorico.setInt(7, datiPercorso.idBinarioPiazzamento);
	
				if(datiPercorso.oraArrivo == null)
					statLocalitaStorico.setNull(8, Types.INTEGER);
				else
					statLocalitaStorico.setInt(8, datiPercorso.oraArrivo);
				if(datiPercorso.oraPartenza == null)
					statLocalitaStorico.setNull(9, Types.INTEGER);
				else
					statLocalitaStorico.setInt(9, datiPercorso.oraPartenza);
	
				if(datiPercorso.arrivoPubblicato == null)
					statLocalitaStorico.setNull(10, Types.INTEGER);
				else
					statLocalitaStorico.setInt(10, datiPercorso.arrivoPubblicato);
				if(datiPercorso.partenzaPubblicata == null)
					statLocalitaStorico.setNull(11, Types.INTEGER);
				else
					statLocalitaStorico.setInt(11, datiPercorso.partenzaPubblicata);
	
				if(datiPercorso.tempoDiSostaMinimo == null)
					statLocalitaStorico.setNull(12, Types.INTEGER);
				else
					statLocalitaStorico.setInt(12, datiPercorso.tempoDiSostaMinimo);
				
				if(datiPercorso.tempoDiSostaAddizionale == null)
					statLocalitaStorico.setNull(13, Types.INTEGER);
				else
					statLocalitaStorico.setInt(13, datiPercorso.tempoDiSostaAddizionale);
				
				if(datiPercorso.tempoDiSostaSupplementare == null)
					statLocalitaStorico.setNull(14, Types.INTEGER);
				else
					statLocalitaStorico.setInt(14, datiPercorso.tempoDiSostaSupplementare);
				
				statLocalitaStorico.setBoolean(15, datiPercorso.orarioInterpolato);
				statLocalitaStorico.executeUpdate();
				
				if(datiPercorso.datiPercorsoArco != null) {
					// idTreno on the segment was set in the first loop; this relies on that loop
					// having run over the same list.
					statAlleggeritaStorico.setInt(3, datiPercorso.datiPercorsoArco.idTreno.getIDTreno());
					statAlleggeritaStorico.setInt(4, datiPercorso.datiPercorsoArco.passaggio);
					statAlleggeritaStorico.setInt(5, datiPercorso.datiPercorsoArco.idArco);
					
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo == null)
						statAlleggeritaStorico.setNull(6, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(6, datiPercorso.datiPercorsoArco.tempoPercorrenzaMinimo);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale == null)
						statAlleggeritaStorico.setNull(7, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(7, datiPercorso.datiPercorsoArco.tempoPercorrenzaAddizionale);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare == null)
						statAlleggeritaStorico.setNull(8, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(8, datiPercorso.datiPercorsoArco.tempoPercorrenzaSupplementare);
					if(datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore == null)
						statAlleggeritaStorico.setNull(9, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(9, datiPercorso.datiPercorsoArco.tempoPercorrenzaUlteriore);
					
					if(datiPercorso.datiPercorsoArco.getVelocitaImpostazione() == null)
						statAlleggeritaStorico.setNull(10, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(10, datiPercorso.datiPercorsoArco.getVelocitaImpostazione());
					if(datiPercorso.datiPercorsoArco.getVelocitaMassima() == null)
						statAlleggeritaStorico.setNull(11, Types.INTEGER);
					else
						statAlleggeritaStorico.setInt(11, datiPercorso.datiPercorsoArco.getVelocitaMassima());
					
					if(datiPercorso.datiPercorsoArco.getServiceCode() == null)
						statAlleggeritaStorico.setNull(12, Types.VARCHAR);
					else
						statAlleggeritaStorico.setString(12, datiPercorso.datiPercorsoArco.getServiceCode());
					statAlleggeritaStorico.executeUpdate();
				}
			}
			
			statLocalitaStorico.close();
			statAlleggeritaStorico.close();
		}
	}
}
