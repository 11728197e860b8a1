package com.cymelia.strutture;

/**
 * Classe di periodicita di una famiglia di treni
 *
 */
public class DatiPeriodicitaFamiglia
{  
  public int idFamiglia;
  public int daPassaggio;
  public int idServizio;
  
  public DatiPeriodicitaFamiglia()
  {

  }
  
  /**
   * Copies all three fields; identity is by reference, since equals is not overridden.
   */
  public DatiPeriodicitaFamiglia(DatiPeriodicitaFamiglia pf)
  {
    daPassaggio = pf.daPassaggio;
    idFamiglia = pf.idFamiglia;
    idServizio= pf.idServizio;
  }
}
