/*
 * Describes a platform at a locality and orders platforms by posizione ascending through
 * compareTo. Its nuovo flag is set at construction, and setNonNuovo can only clear it.
 */
package com.cymelia.strutture;

public class DatiMarciapiede implements Comparable<DatiMarciapiede>
{
  public int idMarciapiede;
  public int idLocalita;
  public int posizione;
  public Integer lunghezza;
  public Integer posizioneAsseStazione;
  
  private boolean nuovo;
  
  public DatiMarciapiede(boolean nuovo)
  {
    this.nuovo = nuovo;
  }
  
  @Override
  public int compareTo(DatiMarciapiede o)
  {
    if(this.posizione < o.posizione)
      return -1;
    if(this.posizione > o.posizione)
      return 1;
    
    return 0;
  }

  public boolean isNuovo()
  {
    return nuovo;
  }

  
  public void setNonNuovo()
  {
    nuovo = false;
  }
  
  
}
