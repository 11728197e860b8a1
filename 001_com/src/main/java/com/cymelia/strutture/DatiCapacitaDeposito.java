package com.cymelia.strutture;

/**
 * Capacity of a depot for one composition (tblDepositoCapacita); numeroTreniIniziali may be null.
 */
public class DatiCapacitaDeposito
{
    public int idDeposito;
    public int idComposizione;
    public int capacitaMassima;
    /**
     * Boxed so a missing initial count stays null, not 0.
     */
    public Integer numeroTreniIniziali;

    public DatiCapacitaDeposito()
    {
    }
}
