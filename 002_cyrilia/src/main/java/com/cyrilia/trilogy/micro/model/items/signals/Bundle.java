package com.cyrilia.trilogy.micro.model.items.signals;

import org.openide.util.NbBundle;

/**
 * Each accessor looks up one key in the resource bundle of this package through NbBundle.
 */
class Bundle {
    static String allowPassThroughRoutes_DN() {
        return NbBundle.getMessage(Bundle.class, "allowPassThroughRoutes_DN");
    }

    static String bufferStop_DN() {
        return NbBundle.getMessage(Bundle.class, "bufferStop_DN");
    }

    static String limitOfShunt_DN() {
        return NbBundle.getMessage(Bundle.class, "limitOfShunt_DN");
    }

    private Bundle() {
    }
}
