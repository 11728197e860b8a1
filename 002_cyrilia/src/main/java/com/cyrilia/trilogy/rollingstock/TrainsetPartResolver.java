/*
 * Looks up engines and wagons by uuid. RollingStock throws IllegalArgumentException for an unknown
 * uuid rather than returning null.
 */
package com.cyrilia.trilogy.rollingstock;

import com.cyrilia.trilogy.rollingstock.model.engines.Engine;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;

import java.util.Collection;

public interface TrainsetPartResolver {

    public Collection<Engine> getEngines();

    public Collection<Wagon> getWagons();

    public Wagon getWagon(String uuid);

    public Engine getEngine(String uuid);
}
