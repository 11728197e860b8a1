/*
 * Immutable triple of locality, incoming arc and outgoing arc. Equality and hashing use all three
 * fields, so two routes through the same locality with the same arc pair count as one value.
 * Routes that share the locality and incoming arc but leave on different arcs stay distinct.
 */
package com.cymelia.db.v9;

import java.util.Objects;

/**
 * A junction route of tblItinerariBivio with the locality where its incoming arc ends.
 */
class DatiItinerarioBivioMigration {

  private final int idLocalita;
  private final int idArcoIn;
  private final int idArcoOut;

  DatiItinerarioBivioMigration(int idLocalita, int idArcoIn, int idArcoOut) {
    this.idLocalita = idLocalita;
    this.idArcoIn = idArcoIn;
    this.idArcoOut = idArcoOut;
  }

  public int getIdLocalita() {
    return idLocalita;
  }

  public int getIdArcoIn() {
    return idArcoIn;
  }

  public int getIdArcoOut() {
    return idArcoOut;
  }

  /**
   * Compares the same three fields that hashCode hashes, keeping the two consistent.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DatiItinerarioBivioMigration)) return false;
    DatiItinerarioBivioMigration o = (DatiItinerarioBivioMigration) obj;
    return idLocalita == o.idLocalita && idArcoIn == o.idArcoIn && idArcoOut == o.idArcoOut;
  }

  @Override
  public int hashCode() {
    return Objects.hash(idLocalita, idArcoIn, idArcoOut);
  }
}
