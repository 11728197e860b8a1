/*
 * Reads scenario data over a JDBC connection: simulation areas with the localities they contain,
 * and counts of recorded train deviations at a passage point. Each method runs its queries and
 * logs any SQLException to the "mainLogger" logger. It then returns whatever map it has built, so
 * a failure gives a partial or empty map instead of an exception. The scenario id given to the
 * constructor filters only the area queries. The deviation query filters by train, passage point
 * and day range.
 */
package com.cymelia.ot.distribuzioni;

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

public class DBConnector {
    private Connection con;
    private int idScenario;

    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Builds the areas in two passes on one Statement. The first pass stores every area of the
     * scenario, keyed by IDAreaSimulazione. The second pass reads locality-area link rows and
     * appends each locality id to its area's localitaComprese.
     */
    public Map<Integer, AreaSimulazione> leggiAreeSimulazione() {
        Map<Integer, AreaSimulazione> map = new HashMap<Integer, AreaSimulazione>();
        try {
            Statement stmt = con.createStatement();
            String st = "SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + idScenario + ";";
            ResultSet rs = stmt.executeQuery(st);
            while (rs.next()) {
                AreaSimulazione area = new AreaSimulazione();
                area.descrizione = rs.getString("Descrizione");
                area.idArea = rs.getInt("IDAreaSimulazione");

                // An area id that appears twice replaces the earlier area in the map.
                map.put(area.idArea, area);
            }
            rs.close();

            // The join keeps only links whose area belongs to this scenario, which are the areas
            // stored by the first pass; the two columns are read by position.
            st = "SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + idScenario
                    + ";";
            rs = stmt.executeQuery(st);

            while (rs.next()) {
                int idLoc = rs.getInt(1);
                int idArea = rs.getInt(2);

                map.get(idArea).localitaComprese.add(idLoc);
            }

            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }

        return map;
    }

    /**
     * Counts how often each deviation value occurs for one train at one passage point over days
     * minGiorno to maxGiorno inclusive. Days not in giorniAttivi are skipped. Keys are the
     * deviation values and values are occurrence counts.
     */
    public Map<Double, Integer> leggiDatiCircolato(TrenoRiferimento idTreno, int idStazione, boolean partenze, int minGiorno, int maxGiorno, Set<Integer> giorniAttivi, int maxIntervallo, int minIntervallo) {
        Integer partenza, arrivo;
        Double valore;
        Map<Double, Integer> map = new HashMap<Double, Integer>();

        try {

            String st = "SELECT \"DifferenzaPartenza\", \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE (\"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?)";
            PreparedStatement stmt = con.prepareStatement(st);

            stmt.setInt(1, idTreno.getIDTreno());
            stmt.setInt(2, idStazione);
            stmt.setInt(3, minGiorno);
            stmt.setInt(4, maxGiorno);

            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                // getInt returns 0 for SQL NULL, so wasNull is needed to tell a missing deviation
                // from a real zero.
                partenza = rs.getInt(1);
                if (rs.wasNull()) {
                    partenza = null;
                }

                arrivo = rs.getInt(2);
                if (rs.wasNull()) {
                    arrivo = null;
                }

                valore = null;
                // With partenze, the value is departure minus arrival deviation, taken only when
                // both exist and the arrival lies strictly inside the bounds. For example, with
                // bounds 0 and 10, partenza 5 and arrivo 3 give 2.0, but arrivo 10 is dropped.
                // Otherwise the value is the departure deviation alone.
                if (partenze) {
                    if (arrivo != null && partenza != null) {
                        if (arrivo < maxIntervallo && arrivo > minIntervallo) {
                            valore = new Double(partenza - arrivo);
                        }
                    }
                } else {
                    if (partenza != null) {
                        valore = new Double(partenza);
                    }
                }

                if (valore != null) {
                    int giorno = rs.getInt(3);
                    if (giorniAttivi.contains(giorno)) {
                        Integer occorrenze;
                        // Remove then put increments the count: a value's first occurrence stores
                        // 1 and each later one adds 1, with equal Double keys sharing one entry.
                        occorrenze = map.remove(valore);
                        if (occorrenze == null) {
                            occorrenze = 1;
                        } else {
                            occorrenze++;
                        }
                        map.put(valore, occorrenze);
                    }
                }
            }

            rs.close();
            stmt.close();

        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }

        return map;
    }
}
