/*
 * Moves part descriptions from tblParteComposizione into a new tblParteComposizioneCodice table
 * keyed by part and code type. create() creates the table, reads every part description and every
 * tblTipoCodice id, writes one row per part and code type, then drops Descrizione from
 * tblParteComposizione and adds a nullable CategoriaVeicolo text column. All steps share one
 * transaction opened by iniziaTransazione. On SQLException the work is rolled back, the connection
 * is closed and false is returned; otherwise create() returns true.
 */
package com.cymelia.db.v9;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateParteComposizioneCodici {

  private Connection con;
  private boolean wasAutoCommit;


  public CreateParteComposizioneCodici(Connection con) {
    this.con = con;
  }

  public boolean create() {
    try {
      iniziaTransazione();

      Statement query = con.createStatement();
      query.execute("CREATE TABLE public.\"tblParteComposizioneCodice\" ("
          + "\"IDParteComposizione\" integer NOT NULL,"
          + " \"IDTipoCodice\" integer NOT NULL,"
          + " \"Descrizione\" text NOT NULL,"
          + " CONSTRAINT \"tblParteComposizioneCodice_pkey\" PRIMARY KEY (\"IDParteComposizione\", \"IDTipoCodice\"),"
          + " CONSTRAINT \"tblParteComposizioneCodice_IDParteComposizione_fkey\""
          + " FOREIGN KEY (\"IDParteComposizione\") REFERENCES public.\"tblParteComposizione\" (\"IDParteComposizione\"),"
          + " CONSTRAINT \"tblParteComposizioneCodice_IDTipoCodice_fkey\""
          + " FOREIGN KEY (\"IDTipoCodice\") REFERENCES public.\"tblTipoCodice\" (\"IDTipoCodice\")"
          + ");");
      query.close();

      query = con.createStatement();
      ResultSet rs = query.executeQuery("SELECT \"IDParteComposizione\", \"Descrizione\" FROM \"tblParteComposizione\";");
      // Keyed by part id, so each part gives one description. The values must be read here because
      // the column they come from is dropped later in the same transaction.
      HashMap<Integer, String> descrizioni = new HashMap<>();
      while(rs.next()) {
        int id = rs.getInt(1);
        String desc = rs.getString(2);
        descrizioni.put(id, desc);
      }
      query.close();

      query = con.createStatement();
      HashSet<Integer> idTipiCodice = new HashSet<>();
      rs = query.executeQuery("SELECT \"IDTipoCodice\" FROM public.\"tblTipoCodice\";");
      while(rs.next()) {
        int id = rs.getInt(1);
        idTipiCodice.add(id);
      }
      query.close();

      // Writes the cross product of parts and code types, copying the part's description into each
      // row. For example, 3 parts and 2 code types give 6 rows, and an empty tblTipoCodice gives
      // none.
      PreparedStatement stmt = con.prepareStatement("INSERT INTO \"tblParteComposizioneCodice\" (\"IDParteComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
      for(Map.Entry<Integer, String> ed: descrizioni.entrySet()) {
        // Parameters 1 and 3 are set once per part and kept by the prepared statement, while the
        // inner loop changes only parameter 2.
        stmt.setInt(1, ed.getKey());
        stmt.setString(3, ed.getValue());
        for(Integer idTipo: idTipiCodice) {
          stmt.setInt(2, idTipo);
          stmt.executeUpdate();
        }
      }
      stmt.close();

      query = con.createStatement();
      // The drop comes only after the copy above, because the copied descriptions are taken from
      // this column.
      query.execute("ALTER TABLE public.\"tblParteComposizione\" DROP COLUMN \"Descrizione\";");
      query.close();

      query = con.createStatement();
      query.execute("ALTER TABLE public.\"tblParteComposizione\" ADD COLUMN \"CategoriaVeicolo\" text;");
      query.close();

      terminaTransazione();
    } catch (SQLException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
      try {
        rollback();
        con.close();
      } catch (SQLException e1) {
        Logger.getLogger("mainLogger").log(Level.SEVERE, null, e1);
      }
      return false;
    }
    return true;
  }

  private void iniziaTransazione() throws SQLException {
    wasAutoCommit = con.getAutoCommit();
    con.setAutoCommit(false);
  }

  private void terminaTransazione() throws SQLException {
    con.commit();
    con.setAutoCommit(wasAutoCommit);
  }

  private void rollback() throws SQLException {
    con.rollback();
    con.setAutoCommit(wasAutoCommit);
  }
}
