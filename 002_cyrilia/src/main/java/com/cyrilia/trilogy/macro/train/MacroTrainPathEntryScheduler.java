/*
 * Defers a callback by a delay, passing it a numeric value.
 */
package com.cyrilia.trilogy.macro.train;

import java.util.function.Consumer;

public interface MacroTrainPathEntryScheduler {
    void schedule(double delay, Consumer<Double> callback);
}
