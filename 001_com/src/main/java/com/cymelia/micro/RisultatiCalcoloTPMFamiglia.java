package com.cymelia.micro;

import java.util.Map;
import java.util.TreeMap;

/**
 * Result of a minimum running time calculation for one family: minimum running time by index of
 * the segment's first stop.
 */
public class RisultatiCalcoloTPMFamiglia {
  private final int idFamiglia;
  private final Map<Integer,Integer> mapTempiPercorrenzaMinimi;

  /**
   * Starts with an empty TreeMap, so entries added later iterate in ascending key order.
   */
  public RisultatiCalcoloTPMFamiglia(int idFamiglia) {
    this.idFamiglia = idFamiglia;
    this.mapTempiPercorrenzaMinimi = new TreeMap<>();
  }

  public int getIdFamiglia() {
    return idFamiglia;
  }

  /**
   * Returns the map itself, not a copy. Entries put through it are stored in this result.
   */
  public Map<Integer, Integer> getMapTempiPercorrenzaMinimi() {
    return mapTempiPercorrenzaMinimi;
  }
}
