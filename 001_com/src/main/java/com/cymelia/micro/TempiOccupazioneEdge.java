/*
 * Records lock and unlock times for one edge, identified by a string id plus locality and family
 * ids. Both getters add the diff offset, so setDiff shifts the whole occupation interval without
 * changing the stored times.
 */
package com.cymelia.micro;

public class TempiOccupazioneEdge {
  private String edgeID;
  private int idLocalita, idFamiglia;
  private double diff, tempoLock, tempoUnlock;

  public TempiOccupazioneEdge(String edgeID, int idLocalita, int idFamiglia) {
    this.edgeID = edgeID;
    this.idLocalita = idLocalita;
    this.idFamiglia = idFamiglia;
  }

  @Override
  public String toString() {
    return "edge " + edgeID + " from " + getTempoLock() + " to " + getTempoUnlock();
  }

  public String getEdgeID() {
    return edgeID;
  }

  public int getIDFamiglia() {
    return idFamiglia;
  }

  public int getIDLocalita() {
    return idLocalita;
  }

  public double getTempoLock() {
    // Example: tempoLock 100 with diff 30 returns 130. Before any setter is called, all three
    // fields default to 0.
    return tempoLock + diff;
  }

  public void setTempoLock(double tempoLock) {
    this.tempoLock = tempoLock;
  }

  public double getTempoUnlock() {
    return tempoUnlock + diff;
  }

  public void setTempoUnlock(double tempoUnlock) {
    this.tempoUnlock = tempoUnlock;
  }

  public void setDiff(double diff) {
    this.diff = diff;
  }
}
