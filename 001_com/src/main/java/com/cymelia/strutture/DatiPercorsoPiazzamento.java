/*
 * Assigns a placement track to a train from a given passage of its family. Entries are ordered by
 * train, then by passaggioFamiglia. The second constructor copies the passage and track onto
 * another train.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Classe di supporto alla definizione della struttura di piazzamento per un
 * treno
 *
 */
public class DatiPercorsoPiazzamento implements Comparable<DatiPercorsoPiazzamento>
{
  public TrenoRiferimento idTreno;
  public int passaggioFamiglia;
  public Integer idBinario;

  public DatiPercorsoPiazzamento()
  {
    
  }
  
  public DatiPercorsoPiazzamento(DatiPercorsoPiazzamento percorsoPiazzamento)
  {
    idTreno = percorsoPiazzamento.idTreno;
    passaggioFamiglia = percorsoPiazzamento.passaggioFamiglia;
    idBinario = percorsoPiazzamento.idBinario;
  }
  
  public DatiPercorsoPiazzamento(TrenoRiferimento idTreno, DatiPercorsoPiazzamento percorsoPiazzamento)
  {
    this.idTreno = idTreno;
    passaggioFamiglia = percorsoPiazzamento.passaggioFamiglia;
    idBinario = percorsoPiazzamento.idBinario;
  }
  
  @Override
  public int compareTo(DatiPercorsoPiazzamento o) 
  {
    // this.idTreno must not be null. When the trains tie, the passage difference decides, so
    // passage 3 against 5 gives -2.
    int comp = idTreno.compareTo(o.idTreno);
    
    if(comp != 0)
      return comp;
    
    comp = passaggioFamiglia - o.passaggioFamiglia;
    
    return comp;
  }
  
  @Override
  public String toString()
  {
    return idTreno + " " + passaggioFamiglia + " " + idBinario;
  }
}
