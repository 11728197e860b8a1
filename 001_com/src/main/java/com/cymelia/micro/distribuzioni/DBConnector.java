/*
 * Reads simulation areas and recorded train circulation deviations through a JDBC connection,
 * limited to the scenario id fixed at construction. Each method creates, reads and closes its own
 * statement and result set, so the methods can be called in any order. On SQLException a method
 * logs to "mainLogger" and returns the map as filled so far, which may be empty or partial.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ot.AreaSimulazione;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DBConnector {
		
	private Connection con;
	
	private int idScenario;
	
	public DBConnector(Connection con, int idScenario) {
		
		this.con = con;
		this.idScenario = idScenario;
		
	}
	
	public Map<Integer, AreaSimulazione> leggiAreeSimulazione() {
		
		Map<Integer, AreaSimulazione> out = new HashMap<Integer, AreaSimulazione>();
		
		try {
			
			Statement st = con.createStatement();
			
			// The scenario id is an int, so it is concatenated straight into the query text.
			ResultSet rs = st.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + this.idScenario + ";");
			
			while (rs.next()) {
				
				AreaSimulazione as = new AreaSimulazione();
				as.descrizione = rs.getString("Descrizione");
				as.idArea = rs.getInt("IDAreaSimulazione");
				as.uuid = rs.getString("UUID");

				out.put(as.idArea, as);
				
			}
			
			rs.close();
			
			// The join uses the same scenario filter as the first query, so each area id returned
			// here is already a key in out.
			rs = st.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + this.idScenario + ";");
			
			while (rs.next())
				out.get(rs.getInt(2)).localitaComprese.add(rs.getInt(1));
			
			rs.close();
			
			st.close();
			
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		
		return out;
		
	}

	/**
	 * Builds a histogram whose key is a deviation value and whose value is the number of rows with
	 * that deviation. For example, departure deviations 3, 3 and 5 with differenza false give
	 * {3.0=2, 5.0=1}. Days outside seGiornata are dropped in Java after the rows are read.
	 */
	public Map<Double, Integer> leggiDatiCircolato (TrenoRiferimento tr, int nPassaggio, boolean differenza, int dataMin, int dataMax, Set<Integer> seGiornata, int limiteSuperiore, int limiteInferiore) {	
		
		Map<Double, Integer> out = new HashMap<Double, Integer>();
		
		try {
			
			PreparedStatement ps = con.prepareStatement ("SELECT \"DifferenzaPartenza\", \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE (\"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?)");
			
			ps.setInt (1, tr.getIDTreno());
			
			ps.setInt (2, nPassaggio);
			
			ps.setInt(3, dataMin);
			
			ps.setInt(4, dataMax);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				
				// getInt returns 0 for SQL NULL, so wasNull is what separates a real zero from a
				// missing value.
				Integer diff1 = rs.getInt (1);
				
				if (rs.wasNull()) diff1 = null;
				
				Integer diff2 = rs.getInt (2);
				
				if (rs.wasNull()) diff2 = null;
				
				Double diff = null;
				
				if (differenza) {
					
					// Both bounds are strict, so an arrival deviation equal to either limit drops
					// the row. With limits -60 and 60, departure 10 and arrival 4 give key 6.0.
					if (diff2!=null && diff1!=null && diff2<limiteSuperiore && diff2>limiteInferiore)
						diff = new Double ((double)(diff1.intValue()-diff2.intValue()));
					
				}
				else if (diff1!=null)
					diff = new Double ((double)diff1);
				
				if (diff!=null && seGiornata.contains (rs.getInt(3))) {
					
					// Removing and re-putting increments the count, and a missing entry starts at
					// 1.
					Integer cont = out.remove (diff);
					
					if (cont==null)
						out.put (diff, 1);
					else
						out.put (diff, cont+1);
					
				}
				
			}
			
			rs.close();
			
			ps.close();
			
		} catch (SQLException sqle) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqle);
		}
		
		return out;
			
	}
	
	/**
	 * Returns train id mapped to day mapped to departure deviation, for the first passage only and
	 * for deviations in [minTime, maxTime] inclusive.
	 */
	public Map<Integer, Map<Integer, Integer>> leggiDatiCircolatoPartenze(Set<TrenoRiferimento> trs, Set<Integer> days, int minTime, int maxTime){
		Map<Integer, Map<Integer, Integer>> out = new HashMap<Integer, Map<Integer, Integer>>();
		
		try {
			
			PreparedStatement ps = con.prepareStatement ("SELECT \"IDTreno\", \"DifferenzaPartenza\", \"Giornata\" FROM \"tblCircolato\" WHERE (\"IDTreno\" = ANY(?) AND \"Passaggio\" = 1 AND \"Giornata\" = ANY(?) AND \"DifferenzaPartenza\" IS NOT NULL AND \"DifferenzaPartenza\" >= ? AND \"DifferenzaPartenza\" <= ?)");
			Integer[] ids=trs.stream().map(k -> k.getIDTreno()).collect(Collectors.toSet()).toArray(new Integer[trs.size()]);		
			Integer[] days_=days.toArray(new Integer[days.size()]);
			// Passing ids and days as SQL integer arrays, matched with = ANY(?), lets one query
			// cover every train and day.
			ps.setArray(1, con.createArrayOf("integer",ids));
			ps.setArray(2, con.createArrayOf("integer", days_));
			ps.setInt(3, minTime);
			ps.setInt(4, maxTime);
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				
				Integer diff = rs.getInt (2);
				
				if (rs.wasNull()){
					continue;
				}

				Integer id = rs.getInt(1);
				Integer day = rs.getInt(3);
				if(!out.containsKey(id)){
					out.put(id, new HashMap<Integer, Integer>());
				}
				// If a train has several rows for the same day, the last row read overwrites the
				// earlier ones.
				out.get(id).put(day, diff);				
			}
			
			rs.close();
			
			ps.close();
			
		} catch (SQLException sqle) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqle);
		}
		
		return out;		
	}	

}
