/*
 * Declares an InterlockingRule that also accepts listeners taking a Double and the rule.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import java.util.function.BiConsumer;

public interface SelfUnlockingInterlockingRule extends InterlockingRule {
    void addListener(BiConsumer<Double, SelfUnlockingInterlockingRule> listener);
}
