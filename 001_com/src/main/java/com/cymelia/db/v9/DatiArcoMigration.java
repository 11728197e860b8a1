package com.cymelia.db.v9;

/**
 * An arc of tblArco as the V28 migration reads it: id and end localities.
 */
class DatiArcoMigration {

  /**
   * There is no equals or hashCode, so instances compare by identity only.
   */
  private final int idArco;
  private final int idLocOrigine;
  private final int idLocDestinazione;

  DatiArcoMigration(int idArco, int idLocOrigine, int idLocDestinazione) {
    this.idArco = idArco;
    this.idLocOrigine = idLocOrigine;
    this.idLocDestinazione = idLocDestinazione;
  }

  public int getIDArco() {
    return idArco;
  }

  public int getIDLocOrigine() {
    return idLocOrigine;
  }

  public int getIDLocDestinazione() {
    return idLocDestinazione;
  }
}
