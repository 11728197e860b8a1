package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

/**
 * Dispatching hints indicate to the internal station dispatcher what must be done with a train at a
 * given condition.
 */
public enum DispatchingHints implements DispatchingHint {

    /**
     * Its name is the value stored in the "hint" attribute, so renaming it breaks reading existing
     * files.
     */
    CONFLICT_ON_EXIT;

}
