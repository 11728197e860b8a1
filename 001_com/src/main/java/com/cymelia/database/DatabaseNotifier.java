/*
 * Keeps one PostgreSQL connection subscribed to six LISTEN channels, turns incoming notices into
 * TimetableFactory update calls, and sends NOTIFY messages on the same channels when local data
 * changes. The constructor subscribes, records the connection's backend pid and registers a
 * NotificationForwarder, which drops notices this connection sent itself before calling
 * onNotification. One Statement is shared by subscribing, receiving and sending, and a one-permit
 * Semaphore serializes every use of it. Train and family ids travel as comma-separated payloads
 * sent in chunks.
 */
package com.cymelia.database;

import com.impossibl.postgres.api.jdbc.PGConnection;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaTreni;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseNotifier {

	private PGConnection connection;
	private Statement statement;
	private int scenarioId;
	/**
	 * Pid of this connection's server process; it stays -1 if the query fails, and then the
	 * forwarder filters nothing out.
	 */
	int backendPid=-1;
	/**
	 * A single permit guards the shared statement; it is not reentrant, so no method holding it
	 * may call another method that acquires it.
	 */
	private Semaphore lock;
	public DatabaseNotifier(PGConnection connection, int idScenario) {
		scenarioId=idScenario;
		this.connection=connection;
		try {
			statement=connection.createStatement();
			statement.execute("LISTEN daticomuni");
			statement.execute("LISTEN infrastruttura");
			statement.execute("LISTEN corridoio");
			statement.execute("LISTEN orario");
			statement.execute("LISTEN treniinmodifica");
			statement.execute("LISTEN famiglieinmodifica");
			// Notices carry the sender's pid, so knowing this connection's own pid lets its own
			// echoes be ignored.
			ResultSet rs=statement.executeQuery("SELECT pg_backend_pid()");
			if (rs.next())
				backendPid=rs.getInt(1);
			rs.close();

		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		// The semaphore is created before the listener is registered because onNotification
		// acquires it.
		this.lock = new Semaphore(1);
		this.connection.addNotificationListener(new NotificationForwarder(this));
	}

	public final void onNotification(int processId, String channelName, String payload)
	{
		lock.acquireUninterruptibly();
		try {
			// Timetable and infrastructure notices apply only when the payload is this scenario's
			// id; a non-numeric payload lands in the NumberFormatException handler, skipping the
			// later channel checks.
			if (channelName.equalsIgnoreCase("orario") && Integer.parseInt(payload.trim())==scenarioId) {
				TimetableFactory.updateTimetable();
			}
			if (channelName.equalsIgnoreCase("infrastruttura") && Integer.parseInt(payload.trim())==scenarioId) {
				// Reads the scenario's last infrastructure edit time; a missing row leaves
				// timestamp null and skips the update.
				ResultSet rs=statement.executeQuery("SELECT \"UltimoEditingInfrastrutturaBase\" FROM \"tblScenario\" WHERE \"IDScenario\"="+scenarioId);
				Long timestamp=null;
				if (rs.next())
					timestamp=rs.getTimestamp(1).getTime();
				rs.close();
				if (timestamp!=null) {
					TimetableFactory.updateInfrastructure(timestamp);
				}
			}
			if (channelName.equalsIgnoreCase("daticomuni")) {
				// Shared-data notices ignore the payload ('0' when sent by notifyCommonData) and
				// read one global edit time instead.
				ResultSet rs=statement.executeQuery("SELECT \"UltimoEditingDatiComuni\" FROM \"tblVersioni\" WHERE \"IDProgramma\"=9");
				Long timestamp=null;
				if (rs.next())
					timestamp=rs.getTimestamp(1).getTime();
				rs.close();
				if (timestamp!=null) {
					TimetableFactory.updateCommonData(timestamp);
				}
			}
			if (channelName.equalsIgnoreCase("corridoio")) {
				// Any corridor id is forwarded, whatever the scenario.
				int idCorridor = Integer.parseInt(payload.trim());
				Set<Integer> set=new HashSet<>();
				set.add(idCorridor);
				TimetableFactory.updateCorridors(set);
			}
			if (channelName.equalsIgnoreCase("treniinmodifica")) {
				try {
					Set<Integer> trainSet=new HashSet<>();
					// A payload such as '12, 15,40' gives {12, 15, 40}; any unparsable entry drops
					// the whole notice silently through the inner catch.
					String[] list=payload.split(",");
					for (String t : list)
						trainSet.add(Integer.parseInt(t.trim()));
					TimetableFactory.updateTrains(trainSet);
				} catch (Exception e) { }
			}
			if (channelName.equalsIgnoreCase("famiglieinmodifica")) {
				try {
					Set<Integer> familySet=new HashSet<>();
					String[] list=payload.split(",");
					for (String f : list)
						familySet.add(Integer.parseInt(f.trim()));
					TimetableFactory.updateFamilies(familySet);
				} catch (Exception e) { }
			}
		} catch (NumberFormatException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (RuntimeException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (SQLException ex) {
			// SQL states 08000 and 08003 mean the connection is gone; the permit is released first
			// because stopListening acquires the same non-reentrant semaphore and would otherwise
			// block forever.
			if (ex.getSQLState().equals("08000")|| ex.getSQLState().equals("08003")) { //Connection exception - connection does not exist || connection doesn't exist on backend
				Logger.getLogger("mainLogger").log(Level.SEVERE, "The connection has been closed?");
				lock.release();
				stopListening();
				return;
			}
			else
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		lock.release();
	}
	
	/**
	 * Unsubscribes all six channels and closes the shared statement; later sends then throw
	 * SQLException, which the notify methods swallow.
	 */
	protected void stopListening() {
		lock.acquireUninterruptibly();
		try {
			statement.execute("UNLISTEN daticomuni");
			statement.execute("UNLISTEN infrastruttura");
			statement.execute("UNLISTEN corridoio");
			statement.execute("UNLISTEN orario");
			statement.execute("UNLISTEN treniinmodifica");
			statement.execute("UNLISTEN famiglieinmodifica");
			statement.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		lock.release();
	}
	
	public void notifyCommonData() {
		// With tryAcquire, a notice is skipped rather than delayed when another notice or send
		// holds the permit; notifyInfrastructure and notifyCorridor behave the same way.
		if (lock.tryAcquire()) {
			try {
				statement.executeUpdate("NOTIFY daticomuni, '0'");
			} catch (SQLException ex) {
			}
			lock.release();
		}
	}
	
	public void notifyInfrastructure() {
		if (lock.tryAcquire()) {
			try {
				statement.executeUpdate("NOTIFY infrastruttura, '"+scenarioId+"'");
			} catch (SQLException ex) {
			}
			lock.release();
		}
	}

	public void notifyCorridor(int idCorridor) {
		if (lock.tryAcquire()) {
			try {
				statement.executeUpdate("NOTIFY corridoio, '"+idCorridor+"'");
			} catch (SQLException ex) {
			}
			lock.release();
		}
	}

	public void notifyTimetable() {
		// Unlike the other single notices, this one waits for the permit, so contention never
		// drops it.
		lock.acquireUninterruptibly();
		try {
			statement.executeUpdate("NOTIFY orario, '"+scenarioId+"'");
		} catch (SQLException ex) {
		}
		lock.release();
	}	

	/**
	 * Ids of trains not flagged new are joined with commas; once the text passes 7000 characters
	 * it is sent and restarted, so each payload stays below PostgreSQL's default 8000-byte limit.
	 * For example, ids 5 and 9 give '5,9,', and the trailing comma is cut before sending.
	 */
	protected void notifyTrainsChanged(Collection<TrenoRiferimento> list) {
		lock.acquireUninterruptibly();
		String update="";
		for (TrenoRiferimento treno : list) {
			if (treno.isNuovo())
				continue;
			
			update+=treno.getIDTreno()+",";
			if (update.length()>7000) {
				String tmp=update.substring(0, update.length()-1);
				try {
					statement.executeUpdate("NOTIFY treniinmodifica, '"+tmp+"'");
				} catch (SQLException ex) {
					Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
				}
				update="";
			}
		}
		// A length above 1 means at least one id and its comma remain; an empty list, or one with
		// only new trains, sends nothing.
		if (update.length()>1) {
			String tmp=update.substring(0, update.length()-1);
			try {
				statement.executeUpdate("NOTIFY treniinmodifica, '"+tmp+"'");
			} catch (SQLException ex) {
			}
		}
		lock.release();
	}
	
	/**
	 * Uses the same chunking as notifyTrainsChanged; an id is sent only when familySet holds it
	 * and its entry is not flagged new.
	 */
	protected void notifyFamiliesChanged(Collection<Integer> id, Map<Integer, DatiFamigliaTreni> familySet ) {
		lock.acquireUninterruptibly();
		String update="";
		for (int i : id) {
			if (familySet.containsKey(i)) {
				if (familySet.get(i).isNuovo())
					continue;
			}
			else
				continue;
			update+=i+",";
			if (update.length()>7000) {
				String tmp=update.substring(0, update.length()-1);
				try {
					statement.executeUpdate("NOTIFY famiglieinmodifica, '"+tmp+"'");
				} catch (SQLException ex) {
					Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
				}
				update="";
			}
		}
		if (update.length()>1) {
			String tmp=update.substring(0, update.length()-1);
			try {
				statement.executeUpdate("NOTIFY famiglieinmodifica, '"+tmp+"'");
			} catch (SQLException ex) {
			}
		}
		lock.release();
	}
}
