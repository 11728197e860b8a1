/*
 * Carries the running data of one train passage over an arc: four running-time components, two
 * speeds and a service code. The time getters turn a null component into 0 so callers can sum them
 * directly. The speed and service-code getters return null unchanged. The copy constructor
 * duplicates each field and shares the idTreno reference.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.io.Serializable;

public class DatiPercorsoArco implements Serializable
{
  public TrenoRiferimento idTreno;
  public int passaggio;
  public int idArco;
  
  /**
   * These components are nullable; read them through the int getters, which map null to 0, when
   * summing.
   */
  public Integer tempoPercorrenzaMinimo;
  public Integer tempoPercorrenzaAddizionale;
  public Integer tempoPercorrenzaSupplementare;
  public Integer tempoPercorrenzaUlteriore;
  
  /**
   * Unlike the running times, the speeds stay nullable through their getters, so callers must
   * check for null.
   */
  private Integer velocitaImpostazione;
  private Integer velocitaMassima;
  
  private String serviceCode;
  
  public DatiPercorsoArco()
  {
    
  }
  
  public DatiPercorsoArco(DatiPercorsoArco percorsoArco)
  {
    idTreno = percorsoArco.idTreno;
    passaggio = percorsoArco.passaggio;
    idArco = percorsoArco.idArco;
    
    tempoPercorrenzaMinimo = percorsoArco.tempoPercorrenzaMinimo;
    tempoPercorrenzaAddizionale = percorsoArco.tempoPercorrenzaAddizionale;
    tempoPercorrenzaSupplementare = percorsoArco.tempoPercorrenzaSupplementare;
    tempoPercorrenzaUlteriore = percorsoArco.tempoPercorrenzaUlteriore;
    
    velocitaImpostazione = percorsoArco.velocitaImpostazione;
    velocitaMassima = percorsoArco.velocitaMassima;
    serviceCode = percorsoArco.serviceCode;
  }
  
  public int getTempoPercorrenzaMinimo()
  {
    // For example, if tempoPercorrenzaMinimo is null and tempoPercorrenzaAddizionale is 30, the
    // two getters sum to 30.
    return tempoPercorrenzaMinimo==null?0:tempoPercorrenzaMinimo;
  }
  
  public int getTempoPercorrenzaAddizionale()
  {
    return tempoPercorrenzaAddizionale==null?0:tempoPercorrenzaAddizionale;
  }
  
  public int getTempoPercorrenzaSupplementare()
  {
    return tempoPercorrenzaSupplementare==null?0:tempoPercorrenzaSupplementare;
  }
  
  public int getTempoPercorrenzaUlteriore()
  {
    return tempoPercorrenzaUlteriore==null?0:tempoPercorrenzaUlteriore;
  }

  public Integer getVelocitaImpostazione() 
  {
    return velocitaImpostazione;
  }

  public void setVelocitaImpostazione(Integer velocitaImpostazione) 
  {
    this.velocitaImpostazione = velocitaImpostazione;
  }

  public Integer getVelocitaMassima() 
  {
    return velocitaMassima;
  }

  public void setVelocitaMassima(Integer velocitaMassima) 
  {
    this.velocitaMassima = velocitaMassima;
  }

  public String getServiceCode() 
  {
    return serviceCode;
  }

  public void setServiceCode(String serviceCode) 
  {
    this.serviceCode = serviceCode;
  }  
  
}
