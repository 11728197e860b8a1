/*
 * Callback that receives each amendment event passed to it.
 */
package com.cyrilia.trilogy.simulation.amendments;

public interface AmendmentEventListener {

    public void onEvent(AmendmentEvent event);


}
