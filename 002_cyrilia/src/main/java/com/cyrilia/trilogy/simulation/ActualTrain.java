/*
 * Marker subtype of Train that declares no members of its own.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.Train;

public interface ActualTrain extends Train {
}
