package com.cymelia.strutture;

/**
 * Corrections in seconds applied to the operated times of a track (tblCorrezioniCircolatoBinario),
 * for arrivals and departures on the left and right side.
 */
public class DatiCorrezioneCircolatoBinario
{
    public int idBinario;
    /**
     * Seconds, with separate values for the left (Sx) and right (Dx) side.
     */
    public int deltaArrivoSx;
    public int deltaArrivoDx;
    public int deltaPartenzaSx;
    public int deltaPartenzaDx;

    public DatiCorrezioneCircolatoBinario()
    {
    }
}
