package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.regulations.model.Regulations;

/**
 * A check of the micro models; the problems found go to the validation results. Validators are
 * found through the default Lookup.
 */
public interface MicroModelValidator {

    /**
     * By default the class name, e.g. "CheckForDuplicateEdges".
     */
    default String getDescription() {
        // An anonymous implementation has an empty simple name, so it needs its own description.
        return getClass().getSimpleName();
    }

    void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results);
}
