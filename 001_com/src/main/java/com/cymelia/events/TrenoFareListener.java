/*
 * A subinterface that adds no methods; only genericTrenoEvent is inherited.
 */
package com.cymelia.events;

public interface TrenoFareListener extends TrenoEventListener {
    
}
