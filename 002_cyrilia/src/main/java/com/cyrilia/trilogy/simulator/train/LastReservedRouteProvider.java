package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

/**
 * Can be asked for the last reserved route of a train path.
 */
public interface LastReservedRouteProvider {

    /**
     * The last reserved route currently owned by the train path owning this instance.<br/>
     * The route may not be physically occupied yet.
     * 
     * @return The last reserved route or {@code null} if no one is reserved yet.
     */
    public SimRoute getLastReservedRoute();

}
