package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

/**
 * Represents a dispatching hint that says that a train is involved in an
 * overtake.
 *
 */
public class OvertakingDispatchingHint implements DispatchingHint {
}
