/*
 * Mutable holder for a list of XSAutoTTFamigliaTreni plus a single-track reoccupation time, a
 * tipoCodice string, a cycle day count and a start day. Only the first three fields have accessors
 * and take part in equals, hashCode and toString, so instances that differ only in giornateCiclo
 * or giornataInizio compare equal. The list is stored by reference, so later changes through the
 * caller's list show up here and shift the hash code.
 */
package com.cymelia.automaticTimetabling;

import java.util.List;

public class XSAutoTTDatiFamiglie
{
  private List<XSAutoTTFamigliaTreni> famiglieTreni;
  private int singleTrackReoccupationTime;
  private String tipoCodice;
  private int giornateCiclo;
  private String giornataInizio;
  
  public XSAutoTTDatiFamiglie(List<XSAutoTTFamigliaTreni> famiglieTreni, int singleTrackReoccupationTime, String tipoCodice, int giornateCiclo, String giornataInizio)
  {
    this.famiglieTreni = famiglieTreni;
    this.singleTrackReoccupationTime = singleTrackReoccupationTime;
    this.tipoCodice = tipoCodice;
    this.giornateCiclo = giornateCiclo;
    this.giornataInizio = giornataInizio;
  }
  
  /**
   * Leaves giornateCiclo at 0 and giornataInizio at null.
   */
  public XSAutoTTDatiFamiglie(List<XSAutoTTFamigliaTreni> famiglieTreni, int singleTrackReoccupationTime, String tipoCodice)
  {
    this.famiglieTreni = famiglieTreni;
    this.singleTrackReoccupationTime = singleTrackReoccupationTime;
    this.tipoCodice = tipoCodice;
  }
  
  public List<XSAutoTTFamigliaTreni> getFamiglieTreni()
  {
    return this.famiglieTreni;
  }
  
  public int getSingleTrackReoccupationTime()
  {
    return this.singleTrackReoccupationTime;
  }
  
  public String getTipoCodice()
  {
    return this.tipoCodice;
  }
  
  /**
   * Replacing the list changes hashCode, so an instance already stored in a hash set or as a map
   * key would no longer be found under its old hash.
   */
  public void setFamiglieTreni(List<XSAutoTTFamigliaTreni> famiglieTreni)
  {
    this.famiglieTreni = famiglieTreni;
  }
  
  public void setSingleTrackReoccupationTime(int singleTrackReoccupationTime)
  {
    this.singleTrackReoccupationTime = singleTrackReoccupationTime;
  }
  
  public void setTipoCodice(String tipoCodice)
  {
    this.tipoCodice = tipoCodice;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    // The instanceof test lets subclasses through; the canEqual call below then gives the other
    // object a veto, keeping equality symmetric when a subclass overrides canEqual.
    if (!(o instanceof XSAutoTTDatiFamiglie)) {
      return false;
    }
    XSAutoTTDatiFamiglie other = (XSAutoTTDatiFamiglie)o;
    if (!other.canEqual(this)) {
      return false;
    }
    if (getSingleTrackReoccupationTime() != other.getSingleTrackReoccupationTime()) {
      return false;
    }
    List<XSAutoTTFamigliaTreni> this$famiglieTreni = getFamiglieTreni();List<XSAutoTTFamigliaTreni> other$famiglieTreni = other.getFamiglieTreni();
    // Null-safe: two null lists are equal, a null and a non-null list are not; non-null lists use
    // List.equals, which compares elements in order.
    if (this$famiglieTreni == null ? other$famiglieTreni != null : !this$famiglieTreni.equals(other$famiglieTreni)) {
      return false;
    }
    String this$tipoCodice = getTipoCodice();String other$tipoCodice = other.getTipoCodice();
    if (this$tipoCodice == null ? other$tipoCodice != null : !this$tipoCodice.equals(other$tipoCodice)) {
      return false;
    }
    return true;
  }
  
  protected boolean canEqual(Object other)
  {
    return other instanceof XSAutoTTDatiFamiglie;
  }
  
  @Override
  public int hashCode()
  {
    // Starts at 1 and multiplies by 59 before adding each field, with 43 standing in for a null
    // field; for example reoccupation time 10, a null list and a null tipoCodice give
    // ((1*59+10)*59+43)*59+43 = 242,739.
    int PRIME = 59;
    int result = 1;
    result = result * 59 + getSingleTrackReoccupationTime();
    List<XSAutoTTFamigliaTreni> $famiglieTreni = getFamiglieTreni();result = result * 59 + ($famiglieTreni == null ? 43 : $famiglieTreni.hashCode());
    String $tipoCodice = getTipoCodice();
    result = result * 59 + ($tipoCodice == null ? 43 : $tipoCodice.hashCode());
    return result;
  }
  
  @Override
  public String toString()
  {
    // Prints the list through its own toString and omits giornateCiclo and giornataInizio,
    // matching the fields that equals compares.
    return "XSAutoTTDatiFamiglie(famiglieTreni=" + getFamiglieTreni() + ", singleTrackReoccupationTime=" + getSingleTrackReoccupationTime() + ", tipoCodice=" + getTipoCodice() + ")";
  }
}
