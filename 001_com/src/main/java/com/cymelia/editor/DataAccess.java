/*
 * Reads and writes the scenario tables of a PostgreSQL timetable database through one shared JDBC
 * connection. It checks the network of a scenario, lists, creates, renames, comments and deletes
 * scenarios, and reports which reference ids are in use across all scenarios. Methods that work on
 * one scenario use the idScenario field, set at construction or through setIDScenario, while the
 * others take the scenario id as an argument or read every scenario. Most methods log SQL errors
 * to the "mainLogger" logger and return a default value, so callers must tell empty from failed by
 * the value returned. Creation and deletion switch off auto-commit for their own transaction and
 * switch it back on afterwards.
 */
package com.cymelia.editor;

import com.cymelia.ot.AreaSimulazione;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.IDatiStationLoadFactor;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataAccess {
	
	/**
	 * Connection used by every method; the methods that run transactions toggle its auto-commit
	 * mode, so it is shared state for any other user of the same connection.
	 */
	private Connection con;
	/**
	 * Scenario read by verificaConsistenzaDB and leggiAreeSimulazione; 0 when built with the
	 * one-argument constructor, so call setIDScenario before those methods in that case.
	 */
	private int idScenario;
	
	/**
	 * Starts with scenario 0, which suits the methods that take the scenario id as an argument or
	 * read across all scenarios.
	 */
	public DataAccess(Connection con){
		this(con, 0);
	}
	
	public DataAccess(Connection con, int idScenario){
		this.con = con;
		this.idScenario = idScenario;
	}
	
	/**
	 * Changes which scenario the scenario-bound queries filter on, for later calls only; no query
	 * runs here.
	 */
	protected void setIDScenario(int idScenario){
		this.idScenario = idScenario;
	}
	
	/**
	 * Returns true when tblTipoCodice has no rows. The flag starts as true, so a failed query also
	 * yields true, logged as SEVERE.
	 */
	protected boolean tipiCodiceVuoti(){
		boolean vuoti = true;
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM \"tblTipoCodice\";");
			if(rs.next()){
				vuoti = rs.getInt(1) == 0;
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return(vuoti);
	}
	
	/**
	 * Collects the lines of the current scenario whose first 'DN' arc starts, or whose last 'DN'
	 * arc ends, at a place whose type is neither 'STA' nor 'JUN', and throws EditorException that
	 * lists their ids.
	 */
	protected void verificaConsistenzaDB() throws EditorException{
		try {
			// A set, so a line that is wrong at both ends is reported once.
			HashSet<Integer> idLinee = new HashSet();
			//verifica che linee finiscano in stazione od in una giunzione
			Statement statement = con.createStatement();
			// First query: the start of a line is its arc with Progressiva 1 and UsoArco 'DN'; the
			// join on IDProvenienza gives that arc's origin place and its type code.
			ResultSet rsProvenienza = statement.executeQuery("SELECT \"IDLinea\" FROM \"tblArco\" JOIN \"tblLocalita\" ON (\"tblArco\".\"IDProvenienza\"=\"tblLocalita\".\"IDLocalita\") JOIN \"tblTipoLocalita\" ON (\"tblTipoLocalita\".\"IDTipoLocalita\"=\"tblLocalita\".\"IDTipoLocalita\")" +
							"WHERE (\"Progressiva\"=1 AND \"UsoArco\"='DN' AND \"tblArco\".\"IDScenario\"="+idScenario+" AND (\"tblTipoLocalita\".\"Tipo\"<>'STA' AND \"tblTipoLocalita\".\"Tipo\"<>'JUN'))");
			while (rsProvenienza.next()){
				idLinee.add(rsProvenienza.getInt(1));
			}
			rsProvenienza.close();
			// Second query: the subquery picks, for each line of the scenario, the highest
			// Progressiva among its 'DN' arcs, and the join on IDDestinazione gives the end place
			// of that arc. For example, for a line with 'DN' arcs numbered 1 to 5, only arc 5 is
			// checked here.
			ResultSet rsDestinazione = statement.executeQuery("SELECT \"IDLinea\" FROM \"tblArco\" JOIN (SELECT MAX(\"Progressiva\") as p, \"IDLinea\" as idl FROM \"tblArco\" WHERE (\"UsoArco\"='DN' AND \"IDScenario\"="+idScenario+") GROUP BY \"IDLinea\")" +
																" as sub ON (\"tblArco\".\"Progressiva\"=sub.p AND \"tblArco\".\"IDLinea\"=sub.idl) JOIN \"tblLocalita\" ON (\"tblArco\".\"IDDestinazione\"=\"tblLocalita\".\"IDLocalita\") JOIN \"tblTipoLocalita\" ON" +
																" (\"tblTipoLocalita\".\"IDTipoLocalita\"=\"tblLocalita\".\"IDTipoLocalita\") WHERE " +
																"(\"UsoArco\"='DN' AND (\"tblTipoLocalita\".\"Tipo\"<>'STA' AND \"tblTipoLocalita\".\"Tipo\"<>'JUN'))");
			while (rsDestinazione.next()){
				idLinee.add(rsDestinazione.getInt(1));
			}
			rsDestinazione.close();
			statement.close();
			// The exception is thrown inside the try but is not an SQLException, so it reaches the
			// caller. A database error, by contrast, only prints a stack trace and the check
			// passes silently.
			if(idLinee.size()>0){
				throw(new EditorException("Error: lines with halt or service at the beginning and/or the end: "+idLinee));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one DatiScenario per row of tblScenario, keyed by IDScenario. Returns an empty map
	 * when there are no scenarios and null when the query fails.
	 */
	protected Map<Integer, DatiScenario> leggiScenari(){
		Map<Integer, DatiScenario> scenari = new HashMap();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM \"tblScenario\";");
			while(rs.next()){
				Date dataInizio = rs.getDate("DataInizio");
				Date dataFine = rs.getDate("DataFine");
				String descrizione = rs.getString("Descrizione");
				DatiScenario scenario = new DatiScenario(dataInizio, dataFine, descrizione);
				scenario.idScenario = rs.getInt("IDScenario");
				// The stored column is a lock flag, so editability is its negation: BloccoEditing
				// true gives editabile false.
				scenario.editabile = !rs.getBoolean("BloccoEditing");
				scenario.commento = rs.getString("Commento");
				scenario.hashCodeScenario = rs.getString("HashCodeScenario");
				// The Creazione timestamp is cut down to a java.sql.Date built from the same
				// millisecond value.
				scenario.dataCreazione = new Date(rs.getTimestamp("Creazione").getTime());
				scenario.salvataggioStorico = rs.getBoolean("VersioniAttivate");
				scenari.put(scenario.idScenario, scenario);
			}
			statement.close();
			return scenari;
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return(null);
		}
	}
	
	/**
	 * Maps each scenario to the newest Timestamp among its rows in tblVersioniOrario. Scenarios
	 * with no version rows are absent from the map, and a failed query gives null.
	 */
	protected Map<Integer, java.util.Date> leggiDateUltimaModificaTreniScenario(){
		Map<Integer, java.util.Date> dateUltimaModifica = new HashMap<Integer, java.util.Date>();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT max(\"Timestamp\"), \"IDScenario\" FROM \"tblVersioniOrario\" GROUP BY \"IDScenario\";");
			while(rs.next()){
				Timestamp timestamp = rs.getTimestamp(1);
				// Converts to a plain java.util.Date with the same instant, so callers do not get
				// a java.sql.Timestamp.
				java.util.Date data = new java.util.Date(timestamp.getTime());
				dateUltimaModifica.put(rs.getInt(2), data);
			}
			statement.close();
			return dateUltimaModifica;
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return(null);
		}
	}
	
	/**
	 * Inserts a scenario and returns its new id, or 0 if any SQL step fails, in which case the
	 * transaction is rolled back.
	 */
	protected int aggiungiScenario(String descrizione, Date dataInizio, Date dataFine, boolean versioniAttivate){
		int id = 0;
		try {
			// The insert and the read-back of the id run in one transaction, committed together.
			con.setAutoCommit(false);
			// The text to hash joins the description, both dates and the current time in
			// milliseconds, so two scenarios with the same description and dates still get
			// different hashes.
			String hash = descrizione + dataInizio + dataFine + System.currentTimeMillis();
			try {
				byte[] bytesOfMessage = hash.getBytes("UTF-8");
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(bytesOfMessage);
				// Signum 1 makes the digest read as a non-negative number. The hex string drops
				// leading zeros, so a digest whose first byte is 0x0a gives 31 hex digits instead
				// of 32.
				BigInteger bi = new BigInteger(1, digest);
				hash = bi.toString(16);
			}
			catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
			}
			PreparedStatement statement = con.prepareStatement("INSERT INTO \"tblScenario\" (\"Descrizione\",\"DataInizio\",\"DataFine\",\"HashCodeScenario\",\"VersioniAttivate\") VALUES (?,?,?,?,?);");
			statement.setString(1, descrizione);
			statement.setDate(2, dataInizio);
			statement.setDate(3, dataFine);
			statement.setString(4, hash);
			statement.setBoolean(5, versioniAttivate);
			statement.executeUpdate();
			statement.close();
			Statement statementMaxId = con.createStatement();
			// The new id is taken as the largest IDScenario in the table, read inside the same
			// transaction as the insert.
			ResultSet rs = statementMaxId.executeQuery("SELECT MAX(\"IDScenario\") FROM \"tblScenario\"");
			rs.next();
			id = rs.getInt(1);
			statementMaxId.close();
			con.commit();
			// Auto-commit is restored on success here and on failure in the catch below, so later
			// single statements on the shared connection commit at once again.
			con.setAutoCommit(true);
		}catch(SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			try {
				con.rollback();
				con.setAutoCommit(true);
			} catch (SQLException ex) {}			
		}
		return id;
	}
	
	/**
	 * Sets the description of the given scenario. An id with no row updates nothing and raises no
	 * error.
	 */
	protected void modificaDescrizioneScenario(int idScenario, String descrizione){
		try {
			PreparedStatement statement = con.prepareStatement("UPDATE \"tblScenario\" SET \"Descrizione\"=? WHERE \"IDScenario\"=?;");
			statement.setString(1, descrizione);
			statement.setInt(2, idScenario);
			statement.executeUpdate();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
	}
	
	/**
	 * Same as modificaDescrizioneScenario but for the Commento column.
	 */
	protected void modificaCommentoScenario(int idScenario, String commento){
		try {
			PreparedStatement statement = con.prepareStatement("UPDATE \"tblScenario\" SET \"Commento\"=? WHERE \"IDScenario\"=?;");
			statement.setString(1, commento);
			statement.setInt(2, idScenario);
			statement.executeUpdate();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
	}
	
	/**
	 * Deletes a scenario and every row that hangs off it in one transaction. It first gathers the
	 * ids of its trains, families, services, places, arcs and timetable versions, because the rows
	 * that link children to the scenario are deleted part way through.
	 */
	protected void eliminaScenario(int idScenario){
		try {
			con.setAutoCommit(false);
			HashSet<Integer> idTreni = new HashSet();
			HashSet<Integer> idFamiglie = new HashSet();
			HashSet<Integer> idServizi = new HashSet();
			HashSet<Integer> idLocalita = new HashSet();
			HashSet<Integer> idArchi = new HashSet();
			HashSet<Integer> idVersioni = new HashSet();
			Statement statement = con.createStatement();
			// PostgreSQL's replica role turns off ordinary triggers, which include foreign-key
			// checks, so the deletions below do not fail on the order of tables. It is switched
			// back to DEFAULT before commit.
			statement.execute("SET session_replication_role = replica;");
			ResultSet rsTreni = statement.executeQuery("SELECT \"IDTreno\" FROM \"tblTreno\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsTreni.next()){
				idTreni.add(rsTreni.getInt(1));
			}
			rsTreni.close();
			ResultSet rsFamiglie = statement.executeQuery("SELECT \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsFamiglie.next()){
				idFamiglie.add(rsFamiglie.getInt(1));
			}
			rsFamiglie.close();
			ResultSet rsServizi = statement.executeQuery("SELECT \"IDServizio\" FROM \"tblPeriodicitaServizio\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsServizi.next()){
				idServizi.add(rsServizi.getInt(1));
			}
			rsServizi.close();
			ResultSet rsLocalita = statement.executeQuery("SELECT \"IDLocalita\" FROM \"tblLocalita\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsLocalita.next()){
				idLocalita.add(rsLocalita.getInt(1));
			}
			rsLocalita.close();
			ResultSet rsArchi = statement.executeQuery("SELECT \"IDArco\" FROM \"tblArco\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsArchi.next()){
				idArchi.add(rsArchi.getInt(1));
			}
			rsArchi.close();
			ResultSet rsVersioni = statement.executeQuery("SELECT \"IDVersioneOrario\" FROM \"tblVersioniOrario\" WHERE \"IDScenario\"="+idScenario+";");
			while (rsVersioni.next()){
				idVersioni.add(rsVersioni.getInt(1));
			}
			rsVersioni.close();
			// HashSet.toString gives text such as "[3, 8, 12]", so the prefix forms the PostgreSQL
			// literal ARRAY[3, 8, 12] used with = ANY. An empty set would give ARRAY[], which has
			// no element type, so each such block runs only when its set has members.
			if (!idVersioni.isEmpty()){
				String arrayIds = "ARRAY" + idVersioni.toString();
				// History tables are matched on IDVersioneOrarioDa against the scenario's
				// timetable versions, not on the scenario id.
				statement.executeUpdate("DELETE FROM \"tblCambioNumero_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblCollezioni_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblComposizioneTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblCorrispondenze_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaTreni_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFestivitaNazionali_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblManovra_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoArcoAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoArco_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoLocalitaAllungamento_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaCodici_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaServizio_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaSpeciale_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTDSMinimo_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoSingolo_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTreno_Storico\" WHERE \"IDVersioneOrarioDa\"=ANY("+arrayIds+");");
			}
			// Corridor data is matched through a subquery on tblCorridoio, so it must go before
			// the corridors themselves on the next line.
			statement.executeUpdate("DELETE FROM \"tblDatiCorridoio\" WHERE \"IDCorridoio\" IN (SELECT \"IDCorridoio\" FROM \"tblCorridoio\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblCorridoio\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblFestivitaNazionali\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblCircolatoTreno\" WHERE \"IDScenario\"="+idScenario+";");
			// Connections are found through the scenario's places. Their manoeuvres and connected
			// trains are removed before the connections.
			if(!idLocalita.isEmpty()){
				String arrayIds = "ARRAY" + idLocalita.toString();
				HashSet<Integer> idCorrispondenze = new HashSet();
				ResultSet rsCorrispondenze = statement.executeQuery("SELECT \"IDCorrispondenza\" FROM \"tblCorrispondenze\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				while (rsCorrispondenze.next()){
					idCorrispondenze.add(rsCorrispondenze.getInt(1));
				}
				rsCorrispondenze.close();
				if(!idCorrispondenze.isEmpty()){
					// Same ARRAY literal built from the connection ids, again only when there is
					// at least one.
					String arrayCorrispondenze = "ARRAY" + idCorrispondenze.toString();
					statement.executeUpdate("DELETE FROM \"tblManovra\" WHERE \"IDCorrispondenza\"=ANY("+arrayCorrispondenze+");");
					statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDCorrispondenza\"=ANY("+arrayCorrispondenze+");");
					statement.executeUpdate("DELETE FROM \"tblCorrispondenze\" WHERE \"IDCorrispondenza\"=ANY("+arrayCorrispondenze+");");
				}
			}
			// Per-train rows in the child tables are removed by train id before tblTreno is
			// cleared by scenario id on the next statement.
			if(!idTreni.isEmpty()){
				String arrayIds = "ARRAY" + idTreni.toString();
				statement.executeUpdate("DELETE FROM \"tblCircolato\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblCircolatoFine\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblCircolatoLinea\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblRitardiSecondari\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblRotabileTreno\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblCambioNumero\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoArco\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPrecedenze\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoCorrispondente\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoSingolo\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTrenoFamiglia\" WHERE \"IDTreno\"=ANY("+arrayIds+");");
			}
			statement.executeUpdate("DELETE FROM \"tblTreno\" WHERE \"IDScenario\"="+idScenario+";");
			// Periodicity rows that point at the scenario's services go before the services
			// themselves.
			if(!idServizi.isEmpty()){
				String arrayIds = "ARRAY" + idServizi.toString();
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaCodici\" WHERE \"IDServizio\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaSpeciale\" WHERE \"IDServizio\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPeriodicitaFamiglia\" WHERE \"IDServizio\"=ANY("+arrayIds+");");
			}
			statement.executeUpdate("DELETE FROM \"tblPeriodicitaServizio\" WHERE \"IDScenario\"="+idScenario+";");
			// Family child rows, including manoeuvre models that use a family as model, go by
			// family id; the families are then removed by scenario id inside the same block.
			if(!idFamiglie.isEmpty()){
				String arrayIds = "ARRAY" + idFamiglie.toString();
				statement.executeUpdate("DELETE FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco\" WHERE \"IDFamiglia\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita\" WHERE \"IDFamiglia\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaPerditempiStazione\" WHERE \"IDFamiglia\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblModelloManovra\" WHERE \"IDFamigliaModello\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"="+idScenario+";");
			}
			// Arc child rows are removed by arc id, including junction routes matched on IDArcoIn,
			// before tblArco is cleared by scenario id.
			if(!idArchi.isEmpty()){
				String arrayIds = "ARRAY" + idArchi.toString();
				statement.executeUpdate("DELETE FROM \"tblCircolatoLinea2\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblHeadway\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblTDPMinimo\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblOreDiPunta\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblArcoCodice\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblArcoLocalita\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblItinerariStazione\" WHERE \"IDArco\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblItinerariBivio\" WHERE \"IDArcoIn\"=ANY("+arrayIds+");");
			}
			statement.executeUpdate("DELETE FROM \"tblArco\" WHERE \"IDScenario\"="+idScenario+";");
			// Place child rows go by place id. Path rows and track codes are matched through
			// subqueries on tblBinarioStazione, so those statements come before tblBinarioStazione
			// is deleted.
			if(!idLocalita.isEmpty()){
				String arrayIds = "ARRAY" + idLocalita.toString();
				statement.executeUpdate("DELETE FROM \"tblCircolatoTrenoLocalita\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPenalizzazioneBinarioAlternativo\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblModelloManovra\" WHERE \"IDLocalitaPartenza\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPathManovra\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblPath\" WHERE \"IDBinarioStart\" IN (SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=ANY("+arrayIds+"))");
				statement.executeUpdate("DELETE FROM \"tblLocalitaCodice\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblLocalitaDeposito\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblMatriceStazione\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblBinarioStazioneCodice\" WHERE \"IDBinarioStazione\" IN (SELECT \"IDBinarioStazione\" FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=ANY("+arrayIds+"))");
				statement.executeUpdate("DELETE FROM \"tblBinarioStazione\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblMarciapiede\" WHERE \"IDLocalita\"=ANY("+arrayIds+");");
				statement.executeUpdate("DELETE FROM \"tblModelloManovra\" WHERE \"IDLocalitaPartenza\"=ANY("+arrayIds+");");
				// Depot capacity rows are matched with the place ids on IDDeposito.
				statement.executeUpdate("DELETE FROM \"tblDepositoCapacita\" WHERE \"IDDeposito\"=ANY("+arrayIds+");");
			}
			// Line codes and progressives are matched through subqueries on tblLinea, so they
			// precede the deletion of tblLinea.
			statement.executeUpdate("DELETE FROM \"tblLineaCodice\" WHERE \"IDLinea\" IN (SELECT \"IDLinea\" FROM \"tblLinea\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblLineaProgressive\" WHERE \"IDLinea\" IN (SELECT \"IDLinea\" FROM \"tblLinea\" WHERE \"IDScenario\"="+idScenario+")");
			// Simulation files and areas follow the same order: polygon and place links through a
			// subquery first, then the parent rows.
			statement.executeUpdate("DELETE FROM \"tblPoligonoFileSimulazione\" WHERE \"IDFileSimulazione\" IN (SELECT \"IDFileSimulazione\" FROM \"tblFileSimulazione\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblLocalitaFileSimulazione\" WHERE \"IDFileSimulazione\" IN (SELECT \"IDFileSimulazione\" FROM \"tblFileSimulazione\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblFileSimulazione\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblPoligonoAreaSimulazione\" WHERE \"IDAreaSimulazione\" IN (SELECT \"IDAreaSimulazione\" FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblLocalitaAreaSimulazione\" WHERE \"IDAreaSimulazione\" IN (SELECT \"IDAreaSimulazione\" FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+")");
			statement.executeUpdate("DELETE FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblLinea\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblCollezioni\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblGruppoCollezioni\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblCollezioniGruppoCollezioni\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblRotabili\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblLocalita\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblTDSMinimo\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblClassificaBinari\" WHERE \"IDScenario\"="+idScenario+";");
			statement.executeUpdate("DELETE FROM \"tblVersioniOrario\" WHERE \"IDScenario\"="+idScenario+";");
			// The scenario row itself goes last, after every table that refers to it.
			statement.executeUpdate("DELETE FROM \"tblScenario\" WHERE \"IDScenario\"="+idScenario+";");
			statement.execute("SET session_replication_role = DEFAULT;");
			statement.close();
			con.commit();
			con.setAutoCommit(true);
		}catch(Exception e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			try {
				// Rolls back first, as the aborted transaction refuses any other statement, then
				// resets the replication role, so a connection reused after a failed delete does not
				// keep the checks off.
				con.rollback();
				Statement statement = con.createStatement();
				statement.execute("SET session_replication_role = DEFAULT;");
				statement.close();
				con.setAutoCommit(true);
			} catch (SQLException ex) {
			}
		}
	}
	
	/**
	 * Returns each place-type id found in tblLocalita, once, over all scenarios. A failed query
	 * gives a list filled up to the failing row, which is empty if the query itself fails.
	 */
	protected List<Integer> leggiIDTipiDiLocalitaUsateCrossScenario(){
		List<Integer> tipi = new ArrayList();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT DISTINCT \"IDTipoLocalita\" FROM \"tblLocalita\";");
			while(rs.next()){
				tipi.add(rs.getInt(1));
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return tipi;
	}
	
	/**
	 * Same as leggiIDTipiDiLocalitaUsateCrossScenario, for the arc-type ids in tblArco.
	 */
	protected List<Integer> leggiIDTipiDiArcoUsatiCrossScenario(){
		List<Integer> tipi = new ArrayList();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT DISTINCT \"IDTipo\" FROM \"tblArco\";");
			while(rs.next()){
				tipi.add(rs.getInt("IDTipo"));
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return tipi;
	}
	
	/**
	 * Same pattern, for the rank ids in tblComposizione across all scenarios.
	 */
	protected List<Integer> leggiIDRanghiUsatiCrossScenario(){
		List<Integer> ranghi = new ArrayList();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT DISTINCT \"IDRango\" FROM \"tblComposizione\";");
			while(rs.next()){
				ranghi.add(rs.getInt("IDRango"));
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return ranghi;
	}
	
	/**
	 * Same pattern, for the train-category ids in tblTrenoSingolo across all scenarios.
	 */
	protected List<Integer> leggiIDCategorieUsateCrossScenario(){
		List<Integer> categorie = new ArrayList();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT DISTINCT \"IDCategoriaTreno\" FROM \"tblTrenoSingolo\";");
			while(rs.next()){
				categorie.add(rs.getInt("IDCategoriaTreno"));
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return categorie;
	}
		
	/**
	 * Maps each scenario to its UltimoEditingInfrastruttura time as a java.util.Date. On an SQL
	 * error it returns what was read before the error, possibly an empty map.
	 */
	protected Map<Integer, java.util.Date> leggiUltimaModificaInfrastruttura(){
		Map<Integer, java.util.Date> ultimeModifiche = new HashMap();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT \"IDScenario\", \"UltimoEditingInfrastruttura\" FROM \"tblScenario\";");
			while (rs.next()){
				Timestamp timestamp = rs.getTimestamp(2);
				java.util.Date data = new java.util.Date(timestamp.getTime());
				ultimeModifiche.put(rs.getInt(1), data);
			}
			rs.close();
			statement.close();
		} catch (SQLException e){
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}	
		return ultimeModifiche;
	}
	
	/*
	*	Restituisce le descrizioni degli scenari che usano i LoadFactor indicati in tblLocalita o in tblTDSMinimo.
	*/
	protected List<String> getScenariosUsingStationLoadFactor(List<IDatiStationLoadFactor> stationLoadFactors){
		// Null or empty input returns an empty list without querying.
		if(stationLoadFactors == null || stationLoadFactors.isEmpty()){
			return new ArrayList<String>();
		}
		try {
			// The UNION merges the scenario ids from places and from minimum-time rows without
			// duplicates, and the outer IN returns each matching scenario's description once.
			PreparedStatement statement = con.prepareStatement("SELECT \"Descrizione\" FROM \"tblScenario\" WHERE \"IDScenario\" IN\n" +
					"(SELECT \"IDScenario\" FROM \"tblLocalita\" WHERE \"IDStationLoadFactor\" = ANY(?)\n" +
					"UNION\n" +
					"SELECT \"IDScenario\" FROM \"tblTDSMinimo\" WHERE \"IDStationLoadFactor\" = ANY(?));");
			// The ids are copied into an Integer array so the driver can turn them into an SQL
			// integer array.
			Integer[] ids = new Integer[stationLoadFactors.size()];
			for(int i = 0; i<stationLoadFactors.size(); i++){
				ids[i] = stationLoadFactors.get(i).getID();
			}
			// Both ANY(?) placeholders take the same ids, one for each side of the UNION.
			statement.setArray(1, con.createArrayOf("integer", ids));
			statement.setArray(2, con.createArrayOf("integer", ids));
			ResultSet rs = statement.executeQuery();
			List<String> descrizioni = new ArrayList();
			while(rs.next()){
				descrizioni.add(rs.getString(1));
			}
			rs.close();
			statement.close();
			return descrizioni;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads the simulation areas of the current scenario, keyed by area id, and then fills each
	 * area's localitaComprese with the ids of its places.
	 */
	public Map<Integer, AreaSimulazione> leggiAreeSimulazione(){
		Map<Integer, AreaSimulazione> aree = new HashMap();
		try {
			Statement statement = con.createStatement();
			// The first pass creates every area, so the second pass can look each one up by id.
			ResultSet rs = statement.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+";");
			while(rs.next()){
				AreaSimulazione area = new AreaSimulazione();
				area.descrizione = rs.getString("Descrizione");
				area.idArea = rs.getInt("IDAreaSimulazione");
				aree.put(area.idArea, area);
			}
			rs.close();
			// The join on tblAreaSimulazione filters by the same scenario as the first query, so
			// each area id returned here already has an entry in the map.
			ResultSet rsLocalita = statement.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"="+idScenario+";");
			while(rsLocalita.next()){
				aree.get(rsLocalita.getInt(2)).localitaComprese.add(rsLocalita.getInt(1));
			}
			rsLocalita.close();
			statement.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		// On an SQL error the areas read so far are returned, possibly with their place lists only
		// partly filled.
		return(aree);
	}
	
}
