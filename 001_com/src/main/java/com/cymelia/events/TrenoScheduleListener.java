/*
 * Declares nothing of its own; implementers supply just genericTrenoEvent.
 */
package com.cymelia.events;

public interface TrenoScheduleListener extends TrenoEventListener {
    
}
