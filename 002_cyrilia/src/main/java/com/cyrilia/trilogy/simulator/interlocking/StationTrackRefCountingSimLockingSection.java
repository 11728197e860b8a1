/*
 * Adds no behaviour to RefCountingSimLockingSection: its only member is a constructor that passes
 * the detection section, events sink and factory to the parent unchanged.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;

public class StationTrackRefCountingSimLockingSection extends RefCountingSimLockingSection {

  public StationTrackRefCountingSimLockingSection(TrainDetectionSection tds,
      SimEventsSink eventsSink, SimEntityFactory factory) {
    super(tds, eventsSink, factory);
  }
}
