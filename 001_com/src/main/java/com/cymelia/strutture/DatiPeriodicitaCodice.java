/*
 * Wraps a running code as a seven-flag array, a sequence number and a nullable offset, tied to a
 * DatiPeriodicitaServizio from which the service id is read on each call. equals and hashCode both
 * use the service id, flags, progressivo and offset, so dps must be set for either to work.
 */
package com.cymelia.strutture;

import com.cymelia.periodicita.PeriodicityCode;

import java.util.Arrays;
import java.util.Objects;

public class DatiPeriodicitaCodice implements PeriodicityCode
{  
  private DatiPeriodicitaServizio dps;
  
  public boolean [] codice;           				/* codice di marcia */
  public int progressivo;   
  public Integer offsetPeriodicita;
  
  public DatiPeriodicitaCodice(DatiPeriodicitaServizio dps)
  {
    this.dps = dps;
    codice = new boolean [7];
  }
  
  /**
   * Copies exactly the first seven flags, so the source array must have at least seven entries;
   * the new array is separate from the source's.
   */
  public DatiPeriodicitaCodice(DatiPeriodicitaServizio dps, PeriodicityCode codice)
  {
    this.dps = dps;
    this.codice = new boolean [7];
    
    for(int i = 0; i<7; i++)
    {
      this.codice[i] = codice.getCodice()[i];
    }
    this.progressivo = codice.getProgressivo();
    this.offsetPeriodicita = codice.getOffsetPeriodicita();
  }

  @Override
  public boolean equals(Object obj) 
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DatiPeriodicitaCodice other = (DatiPeriodicitaCodice) obj;
    if (this.getIdServizio() !=
        other.getIdServizio()) {
      return false;
    }
    if (this.getProgressivo() != other.getProgressivo()) {
      return false;
    }
    if (!Arrays.equals(this.codice, other.codice)) 
    {
      return false;
    }
    
    if (!Objects.equals(this.offsetPeriodicita, other.offsetPeriodicita)) {
      return false;
    }
    
    return true;
  }

  @Override
  public int hashCode() 
  {
    int hash = 3;
    hash = 61 * hash + this.getIdServizio();
    hash = 61 * hash + Arrays.hashCode(this.getCodice());
    hash = 61 * hash + this.getProgressivo();
    hash = 61 * hash + Objects.hashCode(this.getOffsetPeriodicita());
    return hash;
  }

  /**
   * Returns the field's array itself, so changing its entries changes the equality and hash of
   * this instance.
   */
  @Override
  public boolean[] getCodice() 
  {
    return codice;
  }

  @Override
  public int getIdServizio() 
  {
    return dps.idServizio;
  }

  @Override
  public int getProgressivo() 
  {
    return progressivo;
  }

  @Override
  public Integer getOffsetPeriodicita() 
  {
    return offsetPeriodicita;
  }
}
