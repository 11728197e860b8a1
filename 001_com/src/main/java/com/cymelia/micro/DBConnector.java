/*
 * Loads the simulation areas of one scenario from the database into a map keyed by area id. A
 * single statement runs three queries in order: first the areas, then their included localities,
 * then their polygon points. The later two queries attach their rows to area objects that the
 * first query created.
 */
package com.cymelia.micro;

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

public class DBConnector
{
  private Connection con;
  /**
   * Scenario id concatenated into the WHERE clause of all three queries; it is fixed at
   * construction.
   */
  private int idScenario;
  
  public DBConnector(Connection con, int idScenario)
  {
    this.con = con;
    this.idScenario = idScenario;
  }
  
  protected Map<Integer, com.cymelia.ot.AreaSimulazione> mapAreeSimulazione()
  {
    Map<Integer, AreaSimulazione> map = new HashMap();
    try
    {
      Statement st1 = this.con.createStatement();
      
      // Creates one AreaSimulazione per row and keys it by IDAreaSimulazione, so the later lookups
      // can find it.
      ResultSet rs1 = st1.executeQuery("SELECT * FROM \"tblAreaSimulazione\" WHERE \"IDScenario\"=" + this.idScenario + ";");
      while (rs1.next())
      {
        AreaSimulazione a = new AreaSimulazione();
        a.descrizione = rs1.getString("Descrizione");
        a.idArea = rs1.getInt("IDAreaSimulazione");
        map.put(Integer.valueOf(a.idArea), a);
      }
      rs1.close();
      

      // The join is needed only to filter by IDScenario, which lives in tblAreaSimulazione.
      // Because the first query used the same filter, each returned area id is already in the map.
      ResultSet rs2 = st1.executeQuery("SELECT \"IDLocalita\", \"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\" FROM \"tblLocalitaAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblLocalitaAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + this.idScenario + ";");
      while (rs2.next())
      {
        AreaSimulazione a = map.get(Integer.valueOf(rs2.getInt(2)));
        a.localitaComprese.add(Integer.valueOf(rs2.getInt(1)));
      }
      rs2.close();
      

      // ORDER BY Progressivo delivers each area's points in sequence. For example, progressives 1,
      // 2 and 3 are inserted at zero-based positions 0, 1 and 2.
      ResultSet rs3 = st1.executeQuery("SELECT \"Progressivo\", \"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\", \"Latitudine\", \"Longitudine\" FROM \"tblPoligonoAreaSimulazione\" JOIN \"tblAreaSimulazione\" ON (\"tblPoligonoAreaSimulazione\".\"IDAreaSimulazione\"=\"tblAreaSimulazione\".\"IDAreaSimulazione\") WHERE \"IDScenario\"=" + this.idScenario + " ORDER BY \"Progressivo\";");
      while (rs3.next())
      {
        AreaSimulazione a = map.get(Integer.valueOf(rs3.getInt(2)));
        Posizione p = new Posizione();
        p.latitudine = rs3.getDouble(3);
        p.longitudine = rs3.getDouble(4);
        a.polilinea.add(rs3.getInt(1) - 1, p);
      }
      rs3.close();
      st1.close();
    }
    catch (SQLException ex)
    {
      // On any SQL failure the error is logged, and the map is returned holding whatever was
      // loaded before the failure.
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
    }
    return map;
  }
}
