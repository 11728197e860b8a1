/*
 * Holds five double performance values (accelerazione, regime, vMaxConvoglio, frenatura, aderenza)
 * behind getters and setters. The setters store any value without a range check, and the class is
 * Serializable so instances can be written out whole.
 */
package com.cymelia.micro;

import java.io.Serializable;

public class DatiPrestazioneMicro
  implements Serializable
{
  private double accelerazione;
  private double regime;
  private double vMaxConvoglio;
  private double frenatura;
  private double aderenza;
  
  /**
   * Defaults are 100 for every field except frenatura, which starts at 70.
   */
  public DatiPrestazioneMicro()
  {
    this.accelerazione = 100.0D;
    this.regime = 100.0D;
    this.vMaxConvoglio = 100.0D;
    this.frenatura = 70.0D;
    this.aderenza = 100.0D;
  }
  
  public DatiPrestazioneMicro(double accelerazione, double regime, double vMaxConvoglio, double frenatura, double aderenza)
  {
    this.accelerazione = accelerazione;
    this.regime = regime;
    this.vMaxConvoglio = vMaxConvoglio;
    this.frenatura = frenatura;
    this.aderenza = aderenza;
  }
  
  /**
   * Copies one value into the first four fields. For example, (80, 90) sets accelerazione, regime,
   * vMaxConvoglio and frenatura to 80, and aderenza to 90.
   */
  public DatiPrestazioneMicro(double percent, double aderenza)
  {
    this(percent, percent, percent, percent, aderenza);
  }
  
  public double getAccelerazione()
  {
    return this.accelerazione;
  }
  
  public double getRegime()
  {
    return this.regime;
  }
  
  public double getVMaxConvoglio()
  {
    return this.vMaxConvoglio;
  }
  
  public double getFrenatura()
  {
    return this.frenatura;
  }
  
  public double getAderenza()
  {
    return this.aderenza;
  }
  
  public void setAccelerazione(double accelerazione)
  {
    this.accelerazione = accelerazione;
  }
  
  public void setRegime(double regime)
  {
    this.regime = regime;
  }
  
  public void setVMaxConvoglio(double vMaxConvoglio)
  {
    this.vMaxConvoglio = vMaxConvoglio;
  }
  
  public void setFrenatura(double frenatura)
  {
    this.frenatura = frenatura;
  }
  
  public void setAderenza(double aderenza)
  {
    this.aderenza = aderenza;
  }
}
