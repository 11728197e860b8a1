/*
 * Describes a station path entry as a main track id, a pass track id and a list of alternate
 * tracks. The no-argument constructor builds a virtual entry with null ids and an empty list. The
 * other constructor requires all three values to be non-null and marks the entry as not virtual.
 */
package com.cymelia.micro;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class StationPathEntryData {
  private final Integer mainTrackId;
  private final Integer passTrackId;
  private final List<Integer> alternateTracks;
  private final boolean isVirtual;

  public StationPathEntryData() {
    this.mainTrackId = null;
    this.passTrackId = null;
    // Collections.EMPTY_LIST is immutable, so adding to the alternate tracks of a virtual entry
    // throws.
    this.alternateTracks = Collections.EMPTY_LIST;
    this.isVirtual = true;
  }

  public StationPathEntryData(Integer mainTrackId, Integer passTrackId, List<Integer> alternateTracks) {
    this.mainTrackId = Objects.requireNonNull(mainTrackId);
    this.passTrackId = Objects.requireNonNull(passTrackId);
    this.alternateTracks = Objects.requireNonNull(alternateTracks);
    this.isVirtual = false;
  }

  public Integer getMainTrackId() {
    return mainTrackId;
  }

  public Integer getPassTrackId() {
    return passTrackId;
  }

  public List<Integer> getAlternateTracks() {
    return alternateTracks;
  }

  public boolean isVirtual() {
    return isVirtual;
  }
}
