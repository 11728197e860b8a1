/*
 * An empty subinterface of TrenoEventListener, inheriting genericTrenoEvent alone.
 */
package com.cymelia.events;

public interface TrenoStationListener extends TrenoEventListener {
    
}
