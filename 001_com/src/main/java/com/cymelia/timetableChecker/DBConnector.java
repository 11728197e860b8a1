/*
 * Loads the simulation areas of one scenario through a supplied JDBC connection. The first query
 * fills a map keyed by area id. A second query on the same statement then adds each location id to
 * the localitaComprese of its area.
 */
package com.cymelia.timetableChecker;

import com.cymelia.ot.AreaSimulazione;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {
    private Connection con;
    private int idScenario;

    public DBConnector(Connection con, int idScenario) {
        this.con=con;
        this.idScenario=idScenario;
    }
    
    /**
     * Returns whatever was built so far even when a query fails, because the SQLException is only
     * logged to mainLogger. Callers may therefore receive an empty or partly filled map.
     */
    public Map<Integer,AreaSimulazione> leggiAreeSimulazione(){
        Map<Integer,AreaSimulazione> res=new HashMap<>();
        try {
            Statement stmt = con.createStatement();
            
            ResultSet ris=stmt.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"="+idScenario+";");
            while(ris.next()){
                AreaSimulazione area=new AreaSimulazione();
                area.descrizione=ris.getString("Descrizione");
                area.idArea=ris.getInt("IDAreaSimulazione");
                res.put(area.idArea, area);
            }
            ris.close();
            
            // Running this query on the same Statement closes the earlier ResultSet. Column 1 is
            // the location id and column 2 the area id. The join uses the same scenario filter as
            // the first query, so each area id should already be a key in res.
            ris=stmt.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"="+idScenario+";");
            while(ris.next()){
                AreaSimulazione area=res.get(ris.getInt(2));
                area.localitaComprese.add(ris.getInt(1));
            }
            ris.close();
            stmt.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        
        return res;
    }
    

}
