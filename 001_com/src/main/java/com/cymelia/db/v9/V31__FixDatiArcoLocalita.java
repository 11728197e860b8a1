/*
 * Loads every tblArcoLocalita row into per-locality lists, every tblArco row as
 * DatiArcoMigration2, and the ids of FSB arc types, then repairs each locality's list in memory.
 * The repair drops rows of arcs missing from tblArco and queues arcs that touch the locality but
 * have no row. It also requeues FSB X rows whose reverse arc on the same line is in the list.
 * Queued arcs go next to a non-X row of the same line and progressiva, or else onto the X side. A
 * changed list is compacted, then the locality's rows are deleted and reinserted, all within the
 * transaction opened before any query.
 */
package com.cymelia.db.v9;

import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Corregge i dati di tblArcoLocalita: rimuove le righe di archi inesistenti,
 * aggiunge gli archi mancanti e ricompatta le posizioni dei binari di stazione.
 */
public class V31__FixDatiArcoLocalita extends BaseJavaMigration {

  private Connection con;
  private boolean wasAutoCommit;

  @Override
  public void migrate(Context context) throws Exception {
    try {
      con = context.getConnection();
      iniziaTransazione();

      Statement query = con.createStatement();

      HashMap<Integer, LinkedList<DatiArcoLocalita>> localitaById = new HashMap<>();
      // Ordering by locality, side and position means each per-locality list is built in side and
      // position order.
      ResultSet arcoLocalitaRs = query.executeQuery("SELECT \"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\""
          + " FROM \"tblArcoLocalita\" ORDER BY \"IDLocalita\",\"Lato\",\"Posizione\"");
      while(arcoLocalitaRs.next()) {
        DatiArcoLocalita dati = new DatiArcoLocalita();
        dati.idArco = arcoLocalitaRs.getInt("IDArco");
        dati.idLocalita = arcoLocalitaRs.getInt("IDLocalita");
        dati.posizione = arcoLocalitaRs.getInt("Posizione");
        try {
          // valueOf throws IllegalArgumentException for an unknown side and NullPointerException
          // for a null one; both cases fall back to S.
          dati.lato = LatoStazione.valueOf(arcoLocalitaRs.getString("Lato"));
        } catch(IllegalArgumentException | NullPointerException ignore) {
          dati.lato = LatoStazione.S;
        }
        LinkedList<DatiArcoLocalita> datiLoc = localitaById.get(dati.idLocalita);
        if(datiLoc == null) {
          datiLoc = new LinkedList<>();
          localitaById.put(dati.idLocalita, datiLoc);
        }
        datiLoc.add(dati);
      }
      arcoLocalitaRs.close();

      HashMap<Integer, DatiArcoMigration2> arcoById = new HashMap<>();
      ResultSet arcoRs = query.executeQuery("SELECT * FROM \"tblArco\"");
      while(arcoRs.next()) {
        DatiArcoMigration2 arco = new DatiArcoMigration2();
        arco.idArco = arcoRs.getInt("IDArco");
        arco.idLocalitaProvenienza = arcoRs.getInt("IDProvenienza");
        arco.idLocalitaDestinazione = arcoRs.getInt("IDDestinazione");
        // getInt returns 0 for SQL NULL, so wasNull restores null. A null line makes
        // isArcoInversoStessaLinea false and keeps the arc out of the line match used when queued
        // arcs are placed.
        arco.idLinea = arcoRs.getInt("IDLinea");
        if(arcoRs.wasNull()) {
          arco.idLinea = null;
        }
        arco.progressiva = arcoRs.getInt("Progressiva");
        if(arcoRs.wasNull()) {
          arco.progressiva = null;
        }
        // IDTipo has no wasNull check, so a NULL type is read as 0.
        arco.idTipo = arcoRs.getInt("IDTipo");
        arcoById.put(arco.idArco, arco);
      }
      arcoRs.close();

      HashSet<Integer> tipiFsb = new HashSet<>();
      ResultSet tipoRs = query.executeQuery("SELECT \"IDTipoArco\" FROM \"tblTipoArco\" WHERE \"Tipo\"='FSB'");
      while(tipoRs.next()) {
        tipiFsb.add(tipoRs.getInt(1));
      }
      tipoRs.close();

      PreparedStatement del = con.prepareStatement("DELETE FROM public.\"tblArcoLocalita\" WHERE \"IDLocalita\"=?;");
      PreparedStatement ins = con.prepareStatement("INSERT INTO public.\"tblArcoLocalita\""
          + " (\"IDArco\", \"IDLocalita\", \"Lato\", \"Posizione\") VALUES (?, ?, ?, ?);");
      // per ogni località...
      for(Map.Entry<Integer, LinkedList<DatiArcoLocalita>> locE : localitaById.entrySet()) {
        // Only localities that already have at least one tblArcoLocalita row are visited, because
        // the map is built from that table.
        int idLoc = locE.getKey();
        LinkedList<DatiArcoLocalita> datiArcoLocalita = locE.getValue();
        if(datiArcoLocalita == null) {
          throw new RuntimeException("Non posso arrivare nella condizione di controllare la corerenza "
              + "di DatiArcoLocalita di una località non inizializzata");
        }
        boolean datiModificati = false;
        Set<DatiArcoMigration2> datiArcoDaInserire = new HashSet<>();
        // controlla se in arco_localita ci sono gli arco giusti
        for(DatiArcoMigration2 arco: arcoById.values()) {
          // Arcs that touch this locality at either end but have no row in its list are queued for
          // insertion.
          if(arco.idLocalitaProvenienza != idLoc && arco.idLocalitaDestinazione != idLoc) {
            continue;
          }
          boolean found = false;
          for(DatiArcoLocalita dat: datiArcoLocalita) {
            if(dat.idArco == arco.idArco) {
              found = true;
            }
          }
          if(!found) {
            datiArcoDaInserire.add(arco);
          }
        }
        {
          Iterator<DatiArcoLocalita> itDAL = datiArcoLocalita.iterator();
          while(itDAL.hasNext()) {
            DatiArcoLocalita dal = itDAL.next();
            // Removing rows whose arc is absent from tblArco also guarantees that every arcById
            // lookup on this list below returns non-null.
            if(!arcoById.containsKey(dal.idArco)) {
              itDAL.remove();
              datiModificati = true;
            }
          }
        }
        {
          Iterator<DatiArcoLocalita> itDAL = datiArcoLocalita.iterator();
          while(itDAL.hasNext()) {
            DatiArcoLocalita dal = itDAL.next();
            DatiArcoMigration2 arco = arcoById.get(dal.idArco);
            // se il binario è una X ma la direzione opposta c'è già, converti a fss
            if(dal.lato == LatoStazione.X && tipiFsb.contains(arco.idTipo)) {
              boolean convertError = false;
              for(DatiArcoLocalita altroDAL: datiArcoLocalita) {
                DatiArcoMigration2 altroArco = arcoById.get(altroDAL.idArco);
                if(arco.isArcoInversoStessaLinea(altroArco)) {
                  convertError = true;
                }
              }
              if(convertError) {
                itDAL.remove();
                datiArcoDaInserire.add(arco);
              }
            }
          }
        }
        // se non ho fatto modifiche e non ho arco aggiuntivi passo alla prossima località
        if(!datiModificati && datiArcoDaInserire.isEmpty()) {
          continue;
        }
        // altrimenti aggiusto il problema e lo salvo sul server
        {
          Iterator<DatiArcoMigration2> itDAAI = datiArcoDaInserire.iterator();
          while(itDAAI.hasNext()) {
            DatiArcoMigration2 arco = itDAAI.next();
            DatiArcoLocalita nuovoDAL = null;
            for(DatiArcoLocalita dal: datiArcoLocalita) {
              DatiArcoMigration2 altroArco = arcoById.get(dal.idArco);
              // The loop has no break, so the row used is the last one in list order whose arc
              // shares the non-null line and an equal progressiva. Two null progressive values
              // count as equal.
              if(arco.idLinea != null && Objects.equals(arco.idLinea, altroArco.idLinea)
                  && Objects.equals(arco.progressiva, altroArco.progressiva)) {
                // questo è l'arco da scambiare
                nuovoDAL = dal;
              }
            }
            // inserisci se ho trovato un binario FSS
            if(nuovoDAL != null && nuovoDAL.lato != LatoStazione.X) {
              DatiArcoLocalita dal = new DatiArcoLocalita();
              dal.idArco = arco.idArco;
              dal.idLocalita = idLoc;
              dal.lato = nuovoDAL.lato;
              dal.posizione = nuovoDAL.posizione + 1;
              for(DatiArcoLocalita math: datiArcoLocalita) {
                if(math.lato == dal.lato && math.posizione > nuovoDAL.posizione) {
                  ++math.posizione;
                }
              }
              datiArcoLocalita.add(dal);
              Collections.sort(datiArcoLocalita);
              // Placed arcs leave the queue, so what remains is only the arcs that need an X row.
              itDAAI.remove();
              datiModificati = true;
            }
          }
        }
        // per i binari che non sono stati convertiti aggiungo solo binari X
        {
          // Leftover arcs get X positions 1000, 1001 and so on, which the compaction that follows
          // renumbers.
          int maxX = 1000;
          for(DatiArcoMigration2 arco: datiArcoDaInserire) {
            DatiArcoLocalita dal = new DatiArcoLocalita();
            dal.idArco = arco.idArco;
            dal.idLocalita = idLoc;
            dal.lato = LatoStazione.X;
            dal.posizione = maxX++;
            datiArcoLocalita.add(dal);
          }
        }
        if(!datiModificati && datiArcoDaInserire.isEmpty()) {
          continue;
        }
        // compatta gli arco_localita
        compattaDatiArcoLocalita(datiArcoLocalita);
        // aggiorna
        del.setInt(1, idLoc);
        del.executeUpdate();
        for(DatiArcoLocalita dl: datiArcoLocalita) {
          ins.setInt(1, dl.idArco);
          ins.setInt(2, dl.idLocalita);
          ins.setString(3, dl.lato.toString());
          ins.setInt(4, dl.posizione);
          ins.executeUpdate();
        }
      }
      del.close();
      ins.close();
      query.close();
      // conferma
      terminaTransazione();
    } catch(SQLException sqlex) {
      // Only SQLException is caught. It is logged, the transaction is rolled back, and a generic
      // exception is thrown so the migration fails.
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqlex);
      try {
        rollback();
      } catch(SQLException sqlex1) {
        Logger.getLogger("mainLogger").log(Level.SEVERE, null, sqlex1);
      }
      throw new Exception("Migration failed");
    }
  }

  /**
   * Saves the caller's auto-commit mode so terminaTransazione and rollback can restore it, and
   * turns auto-commit off so all deletes and inserts commit together.
   */
  private void iniziaTransazione() throws SQLException {
    this.wasAutoCommit = this.con.getAutoCommit();
    this.con.setAutoCommit(false);
  }

  private void terminaTransazione() throws SQLException {
    this.con.commit();
    this.con.setAutoCommit(wasAutoCommit);
  }

  private void rollback() throws SQLException {
    // Rolling back before restoring auto-commit matters, because under JDBC switching auto-commit
    // on inside a transaction commits it.
    this.con.rollback();
    this.con.setAutoCommit(wasAutoCommit);
  }

  /**
   * Sorts with DatiArcoLocalita's own ordering, then numbers each run of consecutive same-side
   * entries 0, 1, 2, restarting at every side change. For example, S positions 0, 2, 5 become 0,
   * 1, 2. This relies on the sort placing rows of one side together.
   */
  private static void compattaDatiArcoLocalita(LinkedList<DatiArcoLocalita> lista) {
    Collections.sort(lista);
    int nextPos = 0;
    LatoStazione lastSide = LatoStazione.S;
    for(DatiArcoLocalita dal: lista) {
      if(dal.lato != lastSide) {
        nextPos = 0;
        lastSide = dal.lato;
      }
      // aggiusta posizione
      if(dal.posizione != nextPos) {
        dal.posizione = nextPos;
      }
      ++nextPos;
    }
  }
}
