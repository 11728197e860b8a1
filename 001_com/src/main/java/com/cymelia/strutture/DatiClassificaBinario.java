package com.cymelia.strutture;

import java.awt.Color;

/**
 * A track length class of a scenario (tblClassificaBinari): tracks from lunghezzaBinarioDa to
 * lunghezzaBinarioA are drawn in colore.
 */
public class DatiClassificaBinario
{
    public int idScenario;
    public int lunghezzaBinarioDa;
    public int lunghezzaBinarioA;
    /**
     * Colour used for every track whose length falls in this class's range.
     */
    public Color colore;

    public DatiClassificaBinario()
    {
    }
}
