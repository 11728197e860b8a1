package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.util.Collections;
import java.util.Map;

/**
 * Struttura dati per la descrizione di una parte di composizione
 */
public class DatiParteComposizione extends AbstractDescrizioni implements IDatiParteComposizione
{
  private int idParteComposizione;
  private VehicleCategory vehicleCategory;
  private boolean nuovo;
  
  /**
   * Modificato è vero se i dati sono stati modificati.
   */
  public boolean modificato = false;
  
  private final OrarioListener segnalazioneModifiche;

  
  /**
   * Costruttore da copia non modificato
   */
  private DatiParteComposizione(DatiParteComposizione parteComposizione) 
  {
    this.idParteComposizione = parteComposizione.idParteComposizione;
    this.vehicleCategory = parteComposizione.vehicleCategory;
    
    this.mappaDescrizioniPriv.putAll(parteComposizione.mappaDescrizioniPriv);
    this.mappaDescrizioniPrivOld.putAll(parteComposizione.mappaDescrizioniPrivOld);
    this.segnalazioneModifiche = parteComposizione.segnalazioneModifiche;
    
    this.nuovo = parteComposizione.nuovo;
  }
  
  /**
   * Each description is stored twice: under its code object in the current map, and under the
   * code's ID in the old map that holds the starting values.
   */
  public DatiParteComposizione(int id, Map<IDatiTipoCodice, String> map, VehicleCategory vehicleCategory, OrarioListener segnalazioneModifiche, boolean nuovo)
  {
    idParteComposizione = id;
    for(Map.Entry<IDatiTipoCodice, String> desc: map.entrySet())
    {
      mappaDescrizioniPriv.put(desc.getKey(), desc.getValue());
      mappaDescrizioniPrivOld.put(desc.getKey().getID(), desc.getValue());
    }
    this.vehicleCategory = vehicleCategory;
    this.segnalazioneModifiche = segnalazioneModifiche;
    
    this.nuovo = nuovo;
  }
  
  /**
   * Il metodo non inserisce la descrizione nel DB bensì ritorna una parte di composizione con una descrizione.
   * Se già esiste viene ritornato null
   * 
   * @param codice l'ID_TIPO_CODICE	che rappresenta l'attributo di tipo LINGUA
   * @param descrizione
   * @param idToUse l'id della parte di composizione
   * @param enforcer
   * @param segnalazioneModifiche
   * @return la parte di composizione aggiorna del controllo con enforcer
   */
  public static final DatiParteComposizione creaNuovo(IDatiTipoCodice codice, String descrizione, int idToUse, DescrizioniEnforcer enforcer, OrarioListener segnalazioneModifiche)
  {
    if(descrizione == null)
      throw new IllegalArgumentException("Descrizione non può essere null");
    
    if(descrizione.isEmpty())
      throw new IllegalArgumentException("Descrizione non può essere vuoto");
      
    // creo la parte di composizione con la mappatura privata
    DatiParteComposizione nuovo = new DatiParteComposizione(idToUse, Collections.singletonMap(codice, descrizione), null, segnalazioneModifiche, true);
    
    // compatibilità con eventuale enforcer
    if(enforcer != null)
    {
      // A part that fails the enforcer's uniqueness check is dropped and null is returned; nothing
      // is stored.
      if(!enforcer.isUnique(nuovo))
      {
        return null;
      }
    }
    
    // The enforcer is set only after the uniqueness check, then the part is marked modified so it
    // is treated as changed.
    nuovo.idParteComposizione = idToUse;
    nuovo.setEnforcer(enforcer);
    nuovo.modificato = true;
    
    return nuovo;
  }
  
  
  /**
   * Il metodo non inserisce la descrizione nel DB bensì ritorna una parte di composizione con una descrizione.
   * Se già esiste viene ritornato null
   * 
   * @param mappaDescrizioni
   * @param idToUse l'id della parte di composizione
   * @param enforcer
   * @param segnalazioneModifiche
   * @return la parte di composizione aggiorna del controllo con enforcer
   */
  public static final DatiParteComposizione creaNuovo(Map<IDatiTipoCodice,String> mappaDescrizioni, int idToUse, DescrizioniEnforcer enforcer, OrarioListener segnalazioneModifiche)
  {
    if(mappaDescrizioni == null)
      throw new IllegalArgumentException("Descrizione non può essere null");
    
    if(mappaDescrizioni.isEmpty())
      throw new IllegalArgumentException("Descrizione non può essere vuoto");
      
    // creo la parte di composizione con la mappatura privata
    DatiParteComposizione nuovo = new DatiParteComposizione(idToUse, mappaDescrizioni, null, segnalazioneModifiche, true);
    
    // compatibilità con eventuale enforcer
    if(enforcer != null)
    {
      if(!enforcer.isUnique(nuovo))
      {
        return null;
      }
    }
    
    nuovo.idParteComposizione = idToUse;
    nuovo.setEnforcer(enforcer);
    nuovo.modificato = true;
    
    return nuovo;
  }
  
  @Override
  public IDatiParteComposizione copia() 
  {
    return new DatiParteComposizione(this);
  }
  
  @Override
  public int getID() 
  {
    return idParteComposizione;
  }

  @Override
  public VehicleCategory getVehicleCategory() 
  {
    return vehicleCategory;
  }

  @Override
  public void setVehicleCategory(VehicleCategory vehicleCategory) 
  {
    this.modificato = true;
    this.vehicleCategory = vehicleCategory;
  }

  @Override
  public boolean isModificato() 
  {
    return modificato;
  }
  
  /**
   * The cast assumes every IDatiParteComposizione is a DatiParteComposizione; parts are ordered by
   * ascending id.
   */
  @Override
  public int compareTo(IDatiParteComposizione o) 
  {
    if(o instanceof IDatiParteComposizione)
    {
      if(this.idParteComposizione < ((DatiParteComposizione)o).idParteComposizione)
        return -1;
      if(this.idParteComposizione > ((DatiParteComposizione)o).idParteComposizione)
        return 1;

      return 0;
    }
    
    return -1;
  }

  /**
   * Equality and hashCode depend only on the id; descriptions and category are ignored.
   */
  @Override
  public boolean equals(Object obj) 
  {
    if(obj == null)
      return false;
   
    if(getClass() != obj.getClass())
      return false;

    final DatiParteComposizione other = (DatiParteComposizione) obj;
    if(this.idParteComposizione != other.idParteComposizione)
      return false;

    return true;   
  }

  @Override
  public int hashCode() 
  {
    int hash = 5;
    hash = 23 * hash + this.idParteComposizione;
    return hash;
  }

  /**
   * Besides setting the flag, tells the listener, when one is present, to leave editable mode.
   */
  @Override
  protected void modificato() 
  {
    modificato = true;
    if(segnalazioneModifiche != null)
    {
      segnalazioneModifiche.notifySharedDataChanged(false);
    }
  }
  

  public boolean isNuovo()
  {
    return nuovo;
  }

  
  public void setNonNuovo()
  {
    nuovo = false;
  }
  

  /**
   * @return la mappa delle descrizioni per tipo codice
   */
  public Map<IDatiTipoCodice, String> getDescrizioni()
  {
    return mappaDescrizioniPriv;
  }
}
