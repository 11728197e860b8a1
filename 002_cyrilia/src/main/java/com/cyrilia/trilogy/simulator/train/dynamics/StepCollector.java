/*
 * Receives Steps; VOID_STEP_COLLECTOR ignores every Step it is given.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;

public interface StepCollector {

    StepCollector VOID_STEP_COLLECTOR = new StepCollector() {
        @Override
        public void collect(final Step step) {
            // NOP
        }
    };

    void collect(Step step);

}
