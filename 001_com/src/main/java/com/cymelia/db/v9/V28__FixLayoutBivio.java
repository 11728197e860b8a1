/*
 * Builds one DatiLocalitaMigration per locality from tblArco and records the existing
 * tblArcoLocalita rows in them. It then collects the bivio itineraries from tblItinerariBivio,
 * joined to their incoming arc, into a set. For each bivio, the locality where the incoming arc
 * ends recomputes its rows, and only the rows of the bivio's incoming and outgoing arcs are
 * written back by delete then insert. Auto-commit is saved and turned off before the first query,
 * so all writes are committed together or undone by rollback. After a rollback, a generic
 * exception marks the migration failed.
 */
package com.cymelia.db.v9;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Aggiusta la disposizione (e la numerazione) dei binari di stazione
 * per rendere giusti i layout di ogni bivio.
 */
public class V28__FixLayoutBivio extends BaseJavaMigration {

  private Connection con;
  private boolean wasAutoCommit;

  @Override
  public void migrate(Context context) throws Exception {
    try {
      con = context.getConnection();
      iniziaTransazione();

      Statement query = con.createStatement();

      // carica gli archi e li associa alle località di origine e destinazione
      HashMap<Integer, DatiLocalitaMigration> localitaById = new HashMap<>();
      // Each arc is registered on both its origin and its destination locality, and the
      // DatiLocalitaMigration is created the first time a locality is seen. An arc whose origin
      // equals its destination reaches aggiungiArco twice for the same locality and is rejected
      // with IllegalArgumentException.
      ResultSet rs = query.executeQuery("SELECT \"IDArco\", \"IDProvenienza\", \"IDDestinazione\" FROM \"tblArco\";");
      while(rs.next()) {
        DatiArcoMigration arco = new DatiArcoMigration(rs.getInt(1), rs.getInt(2), rs.getInt(3));
        DatiLocalitaMigration localita = localitaById.get(arco.getIDLocOrigine());
        // già che ci siamo ora creiamo anche la località
        if(localita == null) {
          localita = new DatiLocalitaMigration(arco.getIDLocOrigine());
          localitaById.put(localita.getIdLocalita(), localita);
        }
        localita.aggiungiArco(arco);
        localita = localitaById.get(arco.getIDLocDestinazione());
        if(localita == null) {
          localita = new DatiLocalitaMigration(arco.getIDLocDestinazione());
          localitaById.put(localita.getIdLocalita(), localita);
        }
        localita.aggiungiArco(arco);
      }
      rs.close();

      // carica i dati degli arcoLocalita esistenti
      rs = query.executeQuery("SELECT \"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\" FROM \"tblArcoLocalita\";");
      while(rs.next()) {
        DatiArcoLocalitaMigration arcoLoc = new DatiArcoLocalitaMigration(
            rs.getInt(1), rs.getInt(2), rs.getInt(4), rs.getString(3));
        DatiLocalitaMigration localita = localitaById.get(arcoLoc.getIdLocalita());
        // aggiungiArcoLocalita accepts only an arc registered above for this locality and still
        // pending, and moves it from pending to existing. The arcs left pending are therefore
        // those with no row.
        localita.aggiungiArcoLocalita(arcoLoc);
      }
      rs.close();

      // carica tutti i bivi di itinerario con la località di destinazione dell'arco in ingresso
      rs = query.executeQuery("SELECT \"IDArcoIn\", \"IDArcoOut\", \"tblArco\".\"IDDestinazione\" FROM \"tblItinerariBivio\""
          + " JOIN \"tblArco\" ON (\"tblItinerariBivio\".\"IDArcoIn\"=\"tblArco\".\"IDArco\");");
      HashSet<DatiItinerarioBivioMigration> uniqueBivi = new HashSet<>();
      while(rs.next()) {
        // The arguments are reordered to locality, incoming arc, outgoing arc; the locality is the
        // IDDestinazione of the incoming arc taken from the join.
        uniqueBivi.add(new DatiItinerarioBivioMigration(rs.getInt(3), rs.getInt(1), rs.getInt(2)));
      }
      rs.close();

      // riscrive gli arcoLocalita degli archi coinvolti nei bivi
      PreparedStatement del = con.prepareStatement("DELETE FROM public.\"tblArcoLocalita\" WHERE \"IDArco\"=? AND \"IDLocalita\"=?;");
      PreparedStatement ins = con.prepareStatement("INSERT INTO public.\"tblArcoLocalita\" (\"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\")"
          + " VALUES (?, ?, ?, ?);");
      for(DatiItinerarioBivioMigration bivio : uniqueBivi) {
        DatiLocalitaMigration localita = localitaById.get(bivio.getIdLocalita());
        // The locality returns rows that are all on side S: X rows shift past the last S position
        // and pending arcs follow them. For example, with S at 0, 1, 2 and X at 0, 1, lastSingle
        // becomes 3, the X rows become S 3 and S 4, and one pending arc becomes S 5.
        for(DatiArcoLocalitaMigration arcoLocalita : localita.getDatiArcoLocalitaDaModificare()) {
          // Only the rows of this bivio's two arcs are written; other X rows of the locality keep
          // their old side and position. The in-memory data is not updated by these writes, so a
          // locality shared by several bivi recomputes the same rows. The delete before each
          // insert lets a row be written again in that case.
          if(arcoLocalita.getIdArco() == bivio.getIdArcoIn() || arcoLocalita.getIdArco() == bivio.getIdArcoOut()) {
            // se è uno dei due archi cancella la riga iniziale e aggiungi quella di arrivo
            del.setInt(1, arcoLocalita.getIdArco());
            del.setInt(2, arcoLocalita.getIdLocalita());
            del.executeUpdate();
            ins.setInt(1, arcoLocalita.getIdArco());
            ins.setInt(2, arcoLocalita.getIdLocalita());
            ins.setString(3, arcoLocalita.getLato());
            ins.setInt(4, arcoLocalita.getPos());
            ins.executeUpdate();
          }
        }
      }
      del.close();
      ins.close();
      query.close();
      // conferma
      terminaTransazione();
    } catch(SQLException sqlex) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqlex);
      try {
        rollback();
      } catch(SQLException sqlex1) {
        Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqlex1);
      }
      throw new Exception("Migration failed");
    }
  }

  private void iniziaTransazione() throws SQLException {
    this.wasAutoCommit = this.con.getAutoCommit();
    this.con.setAutoCommit(false);
  }

  private void terminaTransazione() throws SQLException {
    this.con.commit();
    this.con.setAutoCommit(wasAutoCommit);
  }

  private void rollback() throws SQLException {
    this.con.rollback();
    this.con.setAutoCommit(wasAutoCommit);
  }
}
