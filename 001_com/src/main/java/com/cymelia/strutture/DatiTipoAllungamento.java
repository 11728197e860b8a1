package com.cymelia.strutture;

/**
 * A type of time extension (tblTipoAllungamento), usable on dwell times, on running times or both.
 */
public class DatiTipoAllungamento
{
    public int idTipoAllungamento;
    public String descrizione;
    /**
     * The two flags are independent, so both or neither may be set.
     */
    public boolean isAllungamentoPercorrenza;
    public boolean isAllungamentoSoste;

    public DatiTipoAllungamento()
    {
    }
}
