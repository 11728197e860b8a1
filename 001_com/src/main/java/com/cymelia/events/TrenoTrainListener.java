/*
 * Adds no members; the single inherited method is genericTrenoEvent.
 */
package com.cymelia.events;

public interface TrenoTrainListener extends TrenoEventListener {
    
}
