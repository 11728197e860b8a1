package com.cymelia.rollingstock;

/**
 * Base interface for all rolling stock.
 */
public interface Rollingstock {

    public int getNumber();

    public String getName();

    /**
     * Returns an identifier unique among all rolling stock.
     */
    public String getIdentifier();

    public double getGrossWeight();

    public double getTareWeight();

    /**
     * Gross weight minus tare weight in the implementations shown.
     */
    public double getPayload();

    public double getLength();

    public boolean isLoadable();

    public boolean isTractive();

}
