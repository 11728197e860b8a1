/*
 * Holds one train reference with a map from integer keys to minimum running times. The
 * one-argument constructor starts from an empty TreeMap, so its keys iterate in ascending order.
 * The other constructor stores the caller's map as given.
 */
package com.cymelia.micro;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Map;
import java.util.TreeMap;

public class RisultatiCalcoloTPMTreno {
  private final TrenoRiferimento idTreno;
  /**
   * The getter returns this map itself, so callers who add entries change this object.
   */
  private final Map<Integer,Integer> mapTempiPercorrenzaMinimi;

  public RisultatiCalcoloTPMTreno(TrenoRiferimento idTreno, Map<Integer,Integer> mapTempiPercorrenzaMinimi) {
    this.idTreno = idTreno;
    this.mapTempiPercorrenzaMinimi = mapTempiPercorrenzaMinimi;
  }

  public RisultatiCalcoloTPMTreno(TrenoRiferimento idTreno) {
    this.idTreno = idTreno;
    this.mapTempiPercorrenzaMinimi = new TreeMap<>();
  }

  public TrenoRiferimento getIdTreno() {
    return idTreno;
  }

  public Map<Integer, Integer> getMapTempiPercorrenzaMinimi() {
    return mapTempiPercorrenzaMinimi;
  }
}
