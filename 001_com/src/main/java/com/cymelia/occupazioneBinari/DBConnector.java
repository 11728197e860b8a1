/*
 * Loads the simulation areas of one scenario through the given connection and returns them keyed
 * by area id, with their included locations filled in. Two queries run on one Statement in order:
 * the first creates the areas and the second attaches locality ids to them, so the second depends
 * on the first.
 */
package com.cymelia.occupazioneBinari;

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

    //<editor-fold defaultstate="collapsed" desc="Attributi (private)">

    private Connection con;

    private int idScenario;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Costruttori (public)">

    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">

    public Map<Integer, AreaSimulazione> leggiAreeSimulazione() {
        Map<Integer, AreaSimulazione> result = new HashMap<>();
        try {
            Statement st = con.createStatement();
            ResultSet rs;
            rs = st.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario + ";");
            while (rs.next()) {
                AreaSimulazione as = new AreaSimulazione();
                as.descrizione = rs.getString("Descrizione");
                as.idArea = rs.getInt("IDAreaSimulazione");
                // Areas are keyed by IDAreaSimulazione; a repeated id keeps the last row read.
                result.put(as.idArea, as);
            }
            rs.close();
            rs = st.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario + ";");
            while (rs.next()) {
                // Column 2 is the area id and column 1 the locality id; the join limits rows to
                // this scenario's areas, which the first query has already loaded.
                result.get(rs.getInt(2)).localitaComprese.add(rs.getInt(1));
            }
            rs.close();
            st.close();
        } catch (SQLException e) {
            // On an SQL error the failure is logged and whatever was read so far is returned,
            // possibly an empty map.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
        }
        return result;
    }

    //</editor-fold>
}
