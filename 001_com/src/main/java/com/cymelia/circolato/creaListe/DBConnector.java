/*
 * Loads the simulation areas of one scenario into a map keyed by area id, using three queries on a
 * single Statement: the areas themselves, then their member localities, then their polygon points.
 * The areas query must run first because the other two look each row's area up in that map.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.Posizione;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {

    /**
     * Connection supplied by the caller; it is never closed here.
     */
    private Connection con;
    private int idScenario;

    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    public Map<Integer, AreaSimulazione> mapAreeSimulazione() {
        Map<Integer, AreaSimulazione> mapAree = new HashMap<Integer, AreaSimulazione>();
        try {
            Statement st = con.createStatement();
            ResultSet rsAree = st.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario + ";");
            while (rsAree.next()) {
                AreaSimulazione area = new AreaSimulazione();
                area.descrizione = rsAree.getString("Descrizione");
                area.idArea = rsAree.getInt("IDAreaSimulazione");
                mapAree.put(area.idArea, area);
            }
            rsAree.close();
            // Both joins repeat the IDScenario filter, so each returned area id is one already put
            // in the map by the first query.
            ResultSet rsMembri = st.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario + ";");
            while (rsMembri.next()) {
                mapAree.get(rsMembri.getInt(2)).localitaComprese.add(rsMembri.getInt(1));
            }
            rsMembri.close();
            ResultSet rsPoints = st.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario + " ORDER BY \"Progressivo\";");
            while (rsPoints.next()) {
                AreaSimulazione area = mapAree.get(rsPoints.getInt(2));
                Posizione posizione = new Posizione();
                posizione.latitudine = rsPoints.getDouble(3);
                posizione.longitudine = rsPoints.getDouble(4);
                // Points arrive sorted by Progressivo, so values 1,2,3 of an area are inserted at
                // positions 0,1,2 in turn.
                area.polilinea.add(rsPoints.getInt(1) - 1, posizione);
            }
            rsPoints.close();
            st.close();
        } catch (SQLException ex) {
            // The error is logged and the map is returned as filled so far.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return mapAree;
    }
}
