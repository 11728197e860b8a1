/*
 * An interlocking rule that also reports the time at which it expires.
 */
package com.cyrilia.trilogy.simulator.interlocking;

public interface ExpiringInterlockingRule extends InterlockingRule {
    
    public double getExpirationTime();
    
}
