/*
 * Immutable value for one arc–locality link of the migration: arc, locality, position and side.
 * Equality and hashing cover all four fields, with the side compared null-safely. Because of this,
 * copies of the same row collapse into one entry in hash-based collections.
 */
package com.cymelia.db.v9;

import java.util.Objects;

/**
 * A row of tblArcoLocalita: the side (Lato) and position of an arc at a locality.
 */
class DatiArcoLocalitaMigration {

  private final int idArco;
  private final int idLocalita;
  private final int pos;
  /**
   * Null is allowed; equals and hashCode both go through Objects, so a null side is handled.
   */
  private final String lato;

  DatiArcoLocalitaMigration(int idArco, int idLocalita, int pos, String lato) {
    this.idArco = idArco;
    this.idLocalita = idLocalita;
    this.pos = pos;
    this.lato = lato;
  }

  public int getIdArco() {
    return idArco;
  }

  public int getIdLocalita() {
    return idLocalita;
  }

  public int getPos() {
    return pos;
  }

  public String getLato() {
    return lato;
  }

  /**
   * Consistent with hashCode, which hashes the same four fields.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DatiArcoLocalitaMigration)) return false;
    DatiArcoLocalitaMigration o = (DatiArcoLocalitaMigration) obj;
    return idArco == o.idArco && idLocalita == o.idLocalita && pos == o.pos && Objects.equals(lato, o.lato);
  }

  @Override
  public int hashCode() {
    return Objects.hash(idArco, idLocalita, pos, lato);
  }
}
