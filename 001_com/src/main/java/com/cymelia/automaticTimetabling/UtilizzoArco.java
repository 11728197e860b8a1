/*
 * Value object holding a famiglia id, an arco id, a composizione id, the TipoPassaggio at each end
 * and two optional binario ids, all in final fields set once by the constructor. equals and
 * hashCode both cover all seven fields, so instances behave consistently as hash keys.
 * getDescrizione resolves the ids against an InterfacciaOrario to build readable text, while
 * toString prints raw ids and passage types only.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.Objects;

public class UtilizzoArco
{
  private final int idFamiglia;
  private final int idArco;
  private final int idComposizione;
  private final TipoPassaggio daTipoPassaggio;
  private final TipoPassaggio aTipoPassaggio;
  /**
   * Boxed so a binario can be absent; null here equals null in the other instance because equals
   * uses Objects.equals.
   */
  private final Integer idBinarioProvenienza;
  private final Integer idBinarioDestinazione;
  
  /**
   * Looks up the arco by idArco, then the two località named by its ends, and scans every
   * composizione for one whose getID equals idComposizione; if none matches, Optional.get throws
   * NoSuchElementException. Località and composizione are rendered with ctc.
   */
  String getDescrizione(InterfacciaOrario tti, IDatiTipoCodice ctc)
  {
    DatiArco arco = tti.getRete().getArchi().get(this.idArco);
    return "famiglia = " + tti.getFamiglie().getDescrizioneFamiglia(this.idFamiglia) + ", idArco = " + this.idArco + " (from = " + tti.getRete().getLocalita().get(Integer.valueOf(arco.idLocalitaProvenienza)).getDescrizione(ctc) + " to " + tti.getRete().getLocalita().get(Integer.valueOf(arco.idLocalitaDestinazione)).getDescrizione(ctc) + "), trainset = " + tti.getMateriale().getComposizioni().getAll().stream().filter(composizione -> composizione.getID() == this.idComposizione).findFirst().get().getDescrizione(ctc) + ", daTipoPassaggio = " + this.daTipoPassaggio + ", aTipoPassaggio = " + this.aTipoPassaggio + "idBinarioProvenienza = " + this.idBinarioProvenienza + ", idBinarioDestinazione = " + this.idBinarioDestinazione;
  }
  
  public UtilizzoArco(int idFamiglia, int idArco, int idComposizione, TipoPassaggio daTipoPassaggio, TipoPassaggio aTipoPassaggio, Integer idBinarioProvenienza, Integer idBinarioDestinazione)
  {
    this.idFamiglia = idFamiglia;
    this.idArco = idArco;
    this.idComposizione = idComposizione;
    this.daTipoPassaggio = daTipoPassaggio;
    this.aTipoPassaggio = aTipoPassaggio;
    this.idBinarioProvenienza = idBinarioProvenienza;
    this.idBinarioDestinazione = idBinarioDestinazione;
  }
  
  public int getIdFamiglia()
  {
    return this.idFamiglia;
  }
  
  public int getIdArco()
  {
    return this.idArco;
  }
  
  public int getIdComposizione()
  {
    return this.idComposizione;
  }
  
  public TipoPassaggio getDaTipoPassaggio()
  {
    return this.daTipoPassaggio;
  }
  
  public TipoPassaggio getATipoPassaggio()
  {
    return this.aTipoPassaggio;
  }
  
  public Integer getIdBinarioProvenienza()
  {
    return this.idBinarioProvenienza;
  }
  
  public Integer getIdBinarioDestinazione()
  {
    return this.idBinarioDestinazione;
  }
  
  /**
   * Requires the exact same class, so a subclass instance never equals a UtilizzoArco; the passage
   * types are compared by reference.
   */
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
    UtilizzoArco other = (UtilizzoArco)obj;
    if (this.idFamiglia != other.idFamiglia) {
      return false;
    }
    if (this.idArco != other.idArco) {
      return false;
    }
    if (this.idComposizione != other.idComposizione) {
      return false;
    }
    if (this.daTipoPassaggio != other.daTipoPassaggio) {
      return false;
    }
    if (this.aTipoPassaggio != other.aTipoPassaggio) {
      return false;
    }
    if (!Objects.equals(this.idBinarioProvenienza, other.idBinarioProvenienza)) {
      return false;
    }
    if (!Objects.equals(this.idBinarioDestinazione, other.idBinarioDestinazione)) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Folds the seven fields in equals order with seed 3 and multiplier 97, wrapping on int
    // overflow; for example idFamiglia 1 gives 97*3+1 = 292 before idArco is mixed in. Null fields
    // contribute 0 through Objects.hashCode.
    int hash = 3;
    hash = 97 * hash + this.idFamiglia;
    hash = 97 * hash + this.idArco;
    hash = 97 * hash + this.idComposizione;
    hash = 97 * hash + Objects.hashCode(this.daTipoPassaggio);
    hash = 97 * hash + Objects.hashCode(this.aTipoPassaggio);
    hash = 97 * hash + Objects.hashCode(this.idBinarioProvenienza);
    hash = 97 * hash + Objects.hashCode(this.idBinarioDestinazione);
    return hash;
  }
  
  @Override
  public String toString()
  {
    // Leaves out both binario ids, so two unequal instances can print the same text.
    return "UtilizzoArco(idFamiglia=" + getIdFamiglia() + ", idArco=" + getIdArco() + ", idComposizione=" + getIdComposizione() + ", daTipoPassaggio=" + getDaTipoPassaggio() + ", aTipoPassaggio=" + getATipoPassaggio() + ")";
  }
}
