/*
 * Holds a per-thread unit conversion. A thread without an inherited value starts with a new metric
 * conversion, and child threads copy their parent's value when they are created.
 */
package com.cyrilia.trilogy.common.measures;

import com.cyrilia.trilogy.common.measures.impl.MetricMeasureUnitConversion;

class ThreadBoundMeasureUnitConversion {
    private static final ThreadLocal<MeasureUnitConversion> THREAD_BOUND = new InheritableThreadLocal<>() {
        @Override
        protected MeasureUnitConversion initialValue() {
            return new MetricMeasureUnitConversion();
        }
    };

    static MeasureUnitConversion get() {
        return THREAD_BOUND.get();
    }

    static void set(MeasureUnitConversion measureUnitConversion) {
        THREAD_BOUND.set(measureUnitConversion);
    }
}
