/*
 * Writes train-running records into two PostgreSQL tables, one row per call, over a connection
 * supplied by the caller. Each insert method prepares its own statement, binds the record's fields
 * in column order and executes it. Duplicate-key failures are dropped; other SQL errors are logged
 * at SEVERE and not rethrown, so callers get no sign that a row was skipped.
 */
package com.cymelia.importazioni.Vecturis;

import com.cymelia.strutture.DatiCircolatoLinea;
import com.cymelia.strutture.DatiCircolatoLinea2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnector {
   /**
    * The connection comes from the caller; neither method closes it or calls commit, so
    * transaction handling stays with whoever created it.
    */
   private Connection con;
   private int idScenario;
   public DBConnector(Connection con, int idScenario) {
      this.con = con;
      this.idScenario = idScenario;
   }
   public void aggiungiDatiCircolatoLinea(DatiCircolatoLinea linea) { 
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO \"tblCircolatoLinea\"(\"IDTreno\", \"Giornata\", \"IDArco\", \"Progressiva\", \"Ora\") VALUES (?, ?, ?, ?, ?);")) {
         // The train id is read through the getIDTreno accessor of linea.idTreno rather than from
         // a plain int field.
         ps.setInt(1, linea.idTreno.getIDTreno());
         ps.setInt(2, linea.giornata);
         ps.setInt(3, linea.idArco);
         ps.setInt(4, linea.progressiva);
         ps.setInt(5, linea.ora);
         ps.executeUpdate();
         ps.close();
         
      } catch (org.postgresql.util.PSQLException e) {
         // 23505 = unique_violation: duplicate rows are silently ignored
         if(e.getServerErrorMessage() == null || !e.getServerErrorMessage().getSQLState().equals("23505")) Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
         
      } catch (SQLException e) {
         // Logged with a null message; the caller learns nothing.
         Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
      }
   }
   protected void aggiungiDatiCircolatoLinea2(DatiCircolatoLinea2 linea) {
      try (PreparedStatement ps = con.prepareStatement("INSERT INTO \"tblCircolatoLinea2\"(\"IDTrenoModello\", \"NumeroTreno\", \"Giornata\", \"IDArco\", \"Progressiva\", \"Ora\") VALUES (?, ?, ?, ?, ?, ?);")) {
         ps.setInt(1, linea.idModelloTreno);
         // The train number is bound as text, the only non-integer column in either insert.
         ps.setString(2, linea.numeroTreno);
         ps.setInt(3, linea.giornata);
         ps.setInt(4, linea.idArco);
         ps.setInt(5, linea.progressiva);
         ps.setInt(6, linea.ora);
         ps.executeUpdate();
         ps.close();
         
      } catch (org.postgresql.util.PSQLException e) {
         // 23505 = unique_violation: duplicate rows are silently ignored
         if(e.getServerErrorMessage() == null || !e.getServerErrorMessage().getSQLState().equals("23505")) Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
         
      } catch (SQLException e) {
         Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
      }
   }
}
