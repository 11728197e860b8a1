package com.cymelia.micro;

/**
 * Entry and exit locality of a route inside a simulation area, each paired with its passage
 * number; the object does not change after it is built.
 */
class ExportUtils2$PercorsoInSimArea
{
  private final String localitaIngresso;
  /**
   * Package-private as well as exposed through a getter, so code in this package can read the
   * field directly.
   */
  final int passaggioIngresso;
  private final String localitaUscita;
  final int passaggioUscita;
  
  public ExportUtils2$PercorsoInSimArea(String localitaIngresso, int passaggioIngresso, String localitaUscita, int passaggioUscita)
  {
    this.localitaIngresso = localitaIngresso;
    this.passaggioIngresso = passaggioIngresso;
    this.localitaUscita = localitaUscita;
    this.passaggioUscita = passaggioUscita;
  }
  
  public String getLocalitaIngresso()
  {
    return this.localitaIngresso;
  }
  
  public int getPassaggioIngresso()
  {
    return this.passaggioIngresso;
  }
  
  public String getLocalitaUscita()
  {
    return this.localitaUscita;
  }
  
  public int getPassaggioUscita()
  {
    return this.passaggioUscita;
  }
}
