package com.cymelia.micro;

/**
 * A row of a ".reservations" file of Trilogy: at a time, the stretch reserved by the train, as
 * absolute positions and as positions on the start and end edges.
 */
public class MicroReservationRow {

    /**
     * Filled field by field. Unset fields keep 0 or null.
     */
    public int time;
    public int absStart;
    public int absEnd;
    public int partStart;
    public int partEnd;
    public String startEdgeUUID;
    public String endEdgeUUID;
}
