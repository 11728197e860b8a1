/*
 * Subclass of the base circolato DBConnector that re-declares two protected read methods without
 * changing them, so classes in this package can call leggiCircolato and leggiPercorrenza directly.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.data.model.TrenoRiferimento;

import java.sql.Connection;
import java.util.SortedMap;

/**
 * Add proxy for protected methods in base class.
 */
public class DBConnector extends com.cymelia.circolato.DBConnector {

  public DBConnector(Connection conn, int versioneSequenzaPassaggi) {
    super(conn, versioneSequenzaPassaggi);
  }

  @Override
  protected SortedMap<Integer, Integer> leggiCircolato(TrenoRiferimento idTreno, int destinazione, int versioneLocomotori, int options, int context, boolean[] noFerma) {
    return super.leggiCircolato(idTreno, destinazione, versioneLocomotori, options, context, noFerma);
  }

  @Override
  protected SortedMap<Integer, Integer> leggiPercorrenza(TrenoRiferimento idTreno, int destinazione, int fermaID, int curIdx, int passaggioFermaID, boolean[] noFerma) {
    return super.leggiPercorrenza(idTreno, destinazione, fermaID, curIdx, passaggioFermaID, noFerma);
  }
}
