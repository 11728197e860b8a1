/*
 * Holds the data of one shunting operation, whose start is kept in one of two exclusive modes.
 * setOrariFissi stores an absolute time and clears the train reference, while setDeltaInizio
 * stores an offset from a train passage and clears the absolute time. getOraInizioManovra and
 * getOraFineManovra work only in the absolute mode; getTrenoPassaggio and
 * getDeltaInizioRispettoTreno serve the relative one. equals and hashCode rest only on
 * idCorrispondenza and arrivoDaDeposito.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;

public class DatiManovra
{
  public int idCorrispondenza;
  public int idLocalitaDeposito;
  public boolean arrivoDaDeposito;
  
  private Integer oraPartenza;
  private Integer deltaInizioRispettoTreno;
  private TrenoRiferimento idTreno;
  private Integer passaggio;
  private Boolean arrivo; 
  
  public Integer tdsMinimo;
  public Integer durataManovra;
  
  public int idComposizione;
  
  public LinkedList<Integer> idRotabili;
  
  public DatiManovra()
  {
    
  }
  
  /**
   * Copies every field. idRotabili gets a new list with the same elements, and null stays null;
   * idTreno and the other references are shared with the source.
   */
  public DatiManovra(DatiManovra manovra)
  {
    idCorrispondenza = manovra.idCorrispondenza;
    idLocalitaDeposito = manovra.idLocalitaDeposito;
    arrivoDaDeposito = manovra.arrivoDaDeposito;
    oraPartenza = manovra.oraPartenza;
    deltaInizioRispettoTreno = manovra.deltaInizioRispettoTreno;
    idTreno = manovra.idTreno;
    passaggio = manovra.passaggio;
    arrivo = manovra.arrivo;
    tdsMinimo = manovra.tdsMinimo;
    durataManovra = manovra.durataManovra;
    idComposizione = manovra.idComposizione;
    
    if(manovra.idRotabili != null)
    {      
      idRotabili = new LinkedList<Integer>();
      for(Integer idRotabile: manovra.idRotabili)
      {
        idRotabili.add(idRotabile);
      }
    }
  }
    
  /**
   * Java's remainder keeps the sign, so 90000 becomes 3600 but -100 stays -100.
   */
  public void setOrariFissi(int ora)
  {
    // ora riportata entro i secondi di un giorno
    this.oraPartenza = ora % 86400;
    
    // Clearing the train fields keeps the two modes exclusive, so getTrenoPassaggio returns null
    // afterwards.
    deltaInizioRispettoTreno = null;
    idTreno = null;
    passaggio = null;
    arrivo = null;    
  }
  
  
  public void setDeltaInizio(int deltaInizio, TrenoRiferimento idTreno, int passaggio, boolean arrivo)
  {
    oraPartenza = null;
    
    deltaInizioRispettoTreno = deltaInizio;
    
    this.idTreno = idTreno;
    this.passaggio = passaggio;
    this.arrivo = arrivo;
  }
  
  public int getOraInizioManovra()
  {
    if(oraPartenza == null)
      throw new UnsupportedOperationException("getOraManovra() not implemented for null departure time!");
      
    return oraPartenza;    
  }
  
  public int getOraFineManovra()
  {
    if(oraPartenza == null)
      throw new UnsupportedOperationException("getOraManovra() not implemented for null departure time!");
      
    // A null tdsMinimo or durataManovra counts as 0. Start 3600, tdsMinimo 120 and durata 300 give
    // 4020. The sum is not wrapped to a day, so 86000 plus 600 gives 86600.
    return oraPartenza + (tdsMinimo == null?0:tdsMinimo) + (durataManovra == null?0:durataManovra);
  }
  
  public Integer getOraPartenza()
  {
    return oraPartenza;
  }
    
  public Integer getDeltaInizioRispettoTreno()
  {
    return deltaInizioRispettoTreno;
  }
  
  public TrenoPassaggio getTrenoPassaggio()
  {
    // Returns null when either the train or the passage is unset, as after setOrariFissi.
    if(idTreno != null && passaggio != null)
    {
      return new TrenoPassaggio(idTreno, passaggio);
    }
    
    return null;
  }
  
  public Boolean isTrenoPassaggioArrivo()
  {
    return arrivo;
  }
  
  @Override
  public boolean equals(Object obj) 
  {
    if (obj == null) 
    {
      return false;
    }
    if (getClass() != obj.getClass()) 
    {
      return false;
    }
    final DatiManovra other = (DatiManovra) obj;
    if (this.idCorrispondenza != other.idCorrispondenza) 
    {
      return false;
    }
    if (this.arrivoDaDeposito != other.arrivoDaDeposito) 
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() 
  {
    int hash = 5;
    hash = 37 * hash + this.idCorrispondenza;
    hash = 37 * hash + (this.arrivoDaDeposito ? 1 : 0);
    return hash;
  }
  
}
