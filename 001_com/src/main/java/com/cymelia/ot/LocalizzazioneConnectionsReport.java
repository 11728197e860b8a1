/*
 * Plain data holder with public fields: a description, a location id, two train-and-classification
 * pairs and an integer delta.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;

public class LocalizzazioneConnectionsReport {  
  public String descrizione;
  public int idLocalita;        
  public int idClassifica1;
  public TrenoRiferimento idTreno1;
  public int idClassifica2;
  public TrenoRiferimento idTreno2;
  public int delta;              
}
