/*
 * Source of mutable footprints, obtained through create with no arguments.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

public interface SimTrainFootprintFactory {
    MutableSimTrainFootprint create();
}
