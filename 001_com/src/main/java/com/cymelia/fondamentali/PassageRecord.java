/*
 * One passage time with its key fields and its 1-based position.
 */
package com.cymelia.fondamentali;

public class PassageRecord {
    public Integer origin;
    public int time;
    public Integer destination;
    public String type;
    public int sequence = 1;
}
