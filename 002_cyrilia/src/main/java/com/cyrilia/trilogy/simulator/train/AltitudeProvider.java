/*
 * Supplies one altitude value, as a double, whenever it is asked.
 */
package com.cyrilia.trilogy.simulator.train;

public interface AltitudeProvider {

    double getAltitude();

}
