package com.cymelia.strutture;

/**
 * A constraint between train families, as read from the vincoliFamiglie section of a scenario
 * backup.
 */
public class DatiVincoliFamiglie
{
    /**
     * There are no fields, so every instance carries the same empty data.
     */
    public DatiVincoliFamiglie()
    {
    }
}
