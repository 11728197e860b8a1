package com.cymelia.strutture;

/**
 * A comment of a line (tblCommentiLinea), placed on the arc idArco at the metric chainage
 * progressivaMetrica.
 */
public class DatiCommentoLinea
{
    /**
     * No equals or hashCode, so maps keyed by this class match by identity.
     */
    public int idArco;
    public int progressivaMetrica;
    public String commento;

    public DatiCommentoLinea()
    {
    }
}
