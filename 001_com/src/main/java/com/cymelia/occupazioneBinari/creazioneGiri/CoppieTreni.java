package com.cymelia.occupazioneBinari.creazioneGiri;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

/**
 * Classe che rappresenta la corrispondenza di due treni su un binario
 *
 */
public class CoppieTreni implements Comparable<CoppieTreni> 
{
  public TrenoRiferimento idTreno1; //Treno in arrivo
  public TrenoRiferimento idTreno2; //Treno in partenza
  public int idBinario; //Binario di corrispondenza
  public int oraInizio; //Ora di inizio corrispondenza
  public int oraFine; //Ora di fine corrispondenza

  /**
   * Costruttore vuoto
   */
  public CoppieTreni()
  {

  }

  /**
   * Costruttore da dati dell'oggetto
   * @param idTreno1 Treno in arrivo
   * @param idTreno2 Treno in partenza
   * @param idBinario Binario di corrispondenza
   * @param oraInizio Ora di inizio corrispondenza
   * @param oraFine Ora di fine corrispondenza
   */
  public CoppieTreni(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2, int idBinario, int oraInizio, int oraFine)
  {
    this.idTreno1 = idTreno1;
    this.idTreno2 = idTreno2;
    this.idBinario = idBinario;
    this.oraInizio = oraInizio;
    this.oraFine = oraFine;
  }

  /**
   * Identity is the ordered pair of arrival train and departure train; track and times do not take
   * part, so a HashSet keeps only one pairing per pair of trains.
   */
  @Override
  public int hashCode()
  {
    int hash = 3;
    hash = 17 * hash + Objects.hashCode(this.idTreno1);
    hash = 17 * hash + Objects.hashCode(this.idTreno2);
    return hash;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final CoppieTreni other = (CoppieTreni) obj;
    
    if (!Objects.equals(this.idTreno1, other.idTreno1))
    {
      return false;
    }
    if (!Objects.equals(this.idTreno2, other.idTreno2))
    {
      return false;
    }
    return true;
  }

  /**
   * Orders pairs by the start time of the connection.
   */
  @Override
  public int compareTo(CoppieTreni altro)
  {
    return Integer.compare(this.oraInizio, altro.oraInizio);
  }

  @Override
  public String toString()
  {
    return this.idTreno1 + " - " + this.idTreno2 + " - " + this.idBinario;
  }
}
