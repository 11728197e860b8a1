/*
 * Records one train passage at a locality: arrival and departure times, published times, stop-time
 * components, the placement track and the nested arc data. The copy constructor, copia and trasla
 * each build a new instance with a fresh DatiPercorsoArco copy when one is present. trasla also
 * shifts the four clock times by the same delta. equals and hashCode both cover every field, so
 * two instances match only when all values agree.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.io.Serializable;
import java.util.Objects;

public class DatiPercorsoLocalita implements Serializable
{
  public TrenoRiferimento idTreno;
  public int passaggio;
  public int idLocalita;
  
  public DatiPercorsoArco datiPercorsoArco;
  public TipoPassaggio tipoPassaggio;

  /**
   * These times are nullable; trasla shifts them and the published pair by the same delta.
   */
  public Integer oraArrivo;
  public Integer oraPartenza;

  public Integer idBinarioPiazzamento;

  public Integer arrivoPubblicato;
  public Integer partenzaPubblicata;

  public Integer tempoDiSostaMinimo;
  public Integer tempoDiSostaAddizionale;
  public Integer tempoDiSostaSupplementare;

  public boolean orarioInterpolato;

  public DatiPercorsoLocalita()
  {
    
  }
  
  /**
   * The nested arc is copied through its own copy constructor rather than shared, so changes to
   * the copy's arc do not reach the source. idTreno and tipoPassaggio are shared references.
   */
  public DatiPercorsoLocalita(DatiPercorsoLocalita percorsoLocalita)
  {
    idTreno = percorsoLocalita.idTreno;
    passaggio = percorsoLocalita.passaggio;
    idLocalita = percorsoLocalita.idLocalita;
    
    if(percorsoLocalita.datiPercorsoArco != null)
    {
      datiPercorsoArco = new DatiPercorsoArco(percorsoLocalita.datiPercorsoArco);
    }

    tipoPassaggio = percorsoLocalita.tipoPassaggio;
    oraArrivo = percorsoLocalita.oraArrivo;
    oraPartenza = percorsoLocalita.oraPartenza;
    idBinarioPiazzamento = percorsoLocalita.idBinarioPiazzamento;
    arrivoPubblicato = percorsoLocalita.arrivoPubblicato;
    partenzaPubblicata = percorsoLocalita.partenzaPubblicata;
    tempoDiSostaMinimo = percorsoLocalita.tempoDiSostaMinimo;
    tempoDiSostaAddizionale = percorsoLocalita.tempoDiSostaAddizionale;
    tempoDiSostaSupplementare = percorsoLocalita.tempoDiSostaSupplementare;

    orarioInterpolato = percorsoLocalita.orarioInterpolato;
  }
  
  
  public DatiPercorsoLocalita copia()
  {
    return new DatiPercorsoLocalita(this);
  }
  
  
  /**
   * Restituisce una nuova istanza copia di questa con gli orari traslati
   * temporalmente di delta
   * @param delta
   * @return 
   */
  public DatiPercorsoLocalita trasla(int delta)
  {
    // Works on a copy so this instance stays unchanged.
    DatiPercorsoLocalita nuovo = new DatiPercorsoLocalita(this);

    // Only the four clock times move; the tempoDiSosta fields and idBinarioPiazzamento are left
    // unchanged. For delta 60, oraArrivo 3600 becomes 3660, and a null oraPartenza stays null.
    // Results are not wrapped to a day, and a negative delta can give negative times.
    if(nuovo.oraArrivo != null)
      nuovo.oraArrivo += delta;
    if(nuovo.oraPartenza != null)
      nuovo.oraPartenza += delta;
    if(nuovo.arrivoPubblicato != null)
      nuovo.arrivoPubblicato += delta;
    if(nuovo.partenzaPubblicata != null)
      nuovo.partenzaPubblicata += delta;
    
    return nuovo;
  }
  
  
  /**
   * @return the id_localita
   */
  public int getIdLocalita()
  {
    return idLocalita;
  }

  
  @Override
  public int hashCode() 
  {
    // Mixes every field that equals compares; Objects.hashCode maps null to 0, so equal instances
    // give equal hashes.
    int hash = 7;
    hash = 83 * hash + Objects.hashCode(this.idTreno);
    hash = 83 * hash + this.passaggio;
    hash = 83 * hash + this.idLocalita;
    hash = 83 * hash + Objects.hashCode(this.datiPercorsoArco);
    hash = 83 * hash + Objects.hashCode(this.tipoPassaggio);
    hash = 83 * hash + Objects.hashCode(this.oraArrivo);
    hash = 83 * hash + Objects.hashCode(this.oraPartenza);
    hash = 83 * hash + Objects.hashCode(this.idBinarioPiazzamento);
    hash = 83 * hash + Objects.hashCode(this.arrivoPubblicato);
    hash = 83 * hash + Objects.hashCode(this.partenzaPubblicata);
    hash = 83 * hash + Objects.hashCode(this.tempoDiSostaMinimo);
    hash = 83 * hash + Objects.hashCode(this.tempoDiSostaAddizionale);
    hash = 83 * hash + Objects.hashCode(this.tempoDiSostaSupplementare);
    hash = 83 * hash + (this.orarioInterpolato ? 1 : 0);
    return hash;
  }

  
  @Override
  public boolean equals(Object obj) 
  {
    // Primitive fields are compared first, then the nullable ones with Objects.equals, where two
    // nulls count as equal. tipoPassaggio is compared by reference.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DatiPercorsoLocalita other = (DatiPercorsoLocalita) obj;
    if (this.passaggio != other.passaggio) {
      return false;
    }
    if (this.idLocalita != other.idLocalita) {
      return false;
    }
    if (this.orarioInterpolato != other.orarioInterpolato) {
      return false;
    }
    if (!Objects.equals(this.idTreno, other.idTreno)) {
      return false;
    }
    if (!Objects.equals(this.datiPercorsoArco, other.datiPercorsoArco)) {
      return false;
    }
    if (this.tipoPassaggio != other.tipoPassaggio) {
      return false;
    }
    if (!Objects.equals(this.oraArrivo, other.oraArrivo)) {
      return false;
    }
    if (!Objects.equals(this.oraPartenza, other.oraPartenza)) {
      return false;
    }
    if (!Objects.equals(this.idBinarioPiazzamento, other.idBinarioPiazzamento)) {
      return false;
    }
    if (!Objects.equals(this.arrivoPubblicato, other.arrivoPubblicato)) {
      return false;
    }
    if (!Objects.equals(this.partenzaPubblicata, other.partenzaPubblicata)) {
      return false;
    }
    if (!Objects.equals(this.tempoDiSostaMinimo, other.tempoDiSostaMinimo)) {
      return false;
    }
    if (!Objects.equals(this.tempoDiSostaAddizionale, other.tempoDiSostaAddizionale)) {
      return false;
    }
    if (!Objects.equals(this.tempoDiSostaSupplementare, other.tempoDiSostaSupplementare)) {
      return false;
    }
    return true;
  }

}
