/*
 * Owner of routes that assigns ids, removes routes and names itself.
 */
package com.cyrilia.trilogy.micro.model;

public interface MicroRouteContainer {

    public long assignId();

    public void removeRoute(MicroRoute route);

    public String getUUID();

    public String getName();

}
