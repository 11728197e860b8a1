package com.cymelia.db.v9;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects, for one locality, the arcs touching it and the rows already in tblArcoLocalita, so it
 * can work out which rows to rewrite.
 */
class DatiLocalitaMigration {

  private final int idLocalita;
  private HashSet<DatiArcoLocalitaMigration> datiArcoLocalitaEsistenti = new HashSet<>();
  private HashMap<Integer, DatiArcoMigration> datiArcoDaInserire = new HashMap<>();

  /**
   * Costruisce un oggetto per elaborare la migrazione dei layout dei bivi.
   *
   * @param idLocalita id della località
   *
   * L'oggetto serve per raccogliere i nuovi dati che devono finire in tblArcoLocalita.
   */
  DatiLocalitaMigration(int idLocalita) {
    this.idLocalita = idLocalita;
  }

  public int getIdLocalita() {
    return idLocalita;
  }

  /**
   * Aggiunge il dato come associabile a questa località.
   *
   * @param migration dati dell'arco in questione
   */
  public void aggiungiArco(DatiArcoMigration migration) {
    // The arc must start or end at this locality, and each arc may be added only once.
    Preconditions.checkArgument(migration.getIDLocOrigine() == idLocalita || migration.getIDLocDestinazione() == idLocalita);
    Preconditions.checkArgument(!datiArcoDaInserire.containsKey(migration.getIDArco()));
    datiArcoDaInserire.put(migration.getIDArco(), migration);
  }

  /**
   * Aggiunge il dato come già esistente in tblArcoLocalita in vista di migrarlo.
   *
   * @param migration i dati iniziali di migrazione
   */
  public void aggiungiArcoLocalita(DatiArcoLocalitaMigration migration) {
    // A row may only be registered for an arc already added here, and it then moves from "to
    // insert" to "existing". A second row for the same arc fails this check.
    Preconditions.checkArgument(datiArcoDaInserire.containsKey(migration.getIdArco()));
    datiArcoDaInserire.remove(migration.getIdArco());
    datiArcoLocalitaEsistenti.add(migration);
  }

  /**
   * Restituisce le righe di tblArcoLocalita da riscrivere per questa località.
   *
   * @return set delle modifiche da apportare alle righe di tblArcoLocalita. Le righe con Lato='X'
   *         vengono restituite con Lato='S' e posizione accodata dopo l'ultima posizione 'S'; gli archi
   *         senza riga vengono aggiunti in coda. Le righe possono essere usate in un'operazione di
   *         insert (il client la dovrà cancellare prima).
   */
  public Set<DatiArcoLocalitaMigration> getDatiArcoLocalitaDaModificare() {
    // With no existing rows the locality is left alone, even if some arcs have no row.
    if(datiArcoLocalitaEsistenti.isEmpty()) return Collections.emptySet();
    // uniche righe che possono essere scartate o modificate
    HashSet<DatiArcoLocalitaMigration> oldX = new HashSet<>();
    int lastSingle = -1;
    for(DatiArcoLocalitaMigration migration : datiArcoLocalitaEsistenti) {
      if(migration.getLato().equals("X")) {
        oldX.add(migration);
      }
      if(migration.getLato().equals("S")) {
        lastSingle = Math.max(lastSingle, migration.getPos());
      }
    }
    if(oldX.isEmpty() && datiArcoDaInserire.isEmpty()) return Collections.emptySet();
    HashSet<DatiArcoLocalitaMigration> newData = new HashSet<>();
    // The X rows are shifted past the last S position. For example, S positions 0..2 give an
    // offset of 3, so X positions 0 and 1 become S positions 3 and 4, and any arcs without a row
    // then take 5, 6 and so on.
    lastSingle++;
    int newPos = lastSingle - 1;
    for(DatiArcoLocalitaMigration migration : oldX) {
      newData.add(new DatiArcoLocalitaMigration(migration.getIdArco(), idLocalita, migration.getPos() + lastSingle, "S"));
      newPos = Math.max(newPos, migration.getPos() + lastSingle);
    }
    for(DatiArcoMigration migration : datiArcoDaInserire.values()) {
      newData.add(new DatiArcoLocalitaMigration(migration.getIDArco(), idLocalita, newPos + 1, "S"));
      ++newPos;
    }
    return newData;
  }
}
