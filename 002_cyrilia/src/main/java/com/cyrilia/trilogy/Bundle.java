/*
 * Looks up localized validation messages by key through NbBundle from this package's resource
 * bundle. The two bound messages pass the bound as the message argument, and the private
 * constructor keeps the class static-only.
 */
package com.cyrilia.trilogy;

import org.openide.util.NbBundle;

class Bundle {

    static String lessOrEqualRequired_MSG(Object Upper_bound) {
        return NbBundle.getMessage(Bundle.class, "lessOrEqualRequired_MSG", Upper_bound);
    }

    static String lessThanRequired_MSG(Object Upper_bound) {
        return NbBundle.getMessage(Bundle.class, "lessThanRequired_MSG", Upper_bound);
    }

    static String nonNegativeValueRequired_MSG() {
        return NbBundle.getMessage(Bundle.class, "nonNegativeValueRequired_MSG");
    }

    static String positiveValueRequired_MSG() {
        return NbBundle.getMessage(Bundle.class, "positiveValueRequired_MSG");
    }

    private Bundle() {
    }
}
