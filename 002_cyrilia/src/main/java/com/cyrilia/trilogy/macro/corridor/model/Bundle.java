/*
 * Static accessors for the localized labels of the corridor model. Each one passes its own key to
 * NbBundle.getMessage with this class as the anchor, so the text comes from this package's
 * resource bundle. This class caches nothing, so every call does a fresh lookup.
 */
package com.cyrilia.trilogy.macro.corridor.model;

import org.openide.util.NbBundle;

class Bundle {

    static String MacroCorridorEdge_BSD() {
        return NbBundle.getMessage(Bundle.class, "MacroCorridorEdge_BSD");
    }

    static String MacroCorridorEdge_DN() {
        return NbBundle.getMessage(Bundle.class, "MacroCorridorEdge_DN");
    }

    static String from_DN() {
        return NbBundle.getMessage(Bundle.class, "from_DN");
    }

    static String from_SD() {
        return NbBundle.getMessage(Bundle.class, "from_SD");
    }

    static String length_DN() {
        return NbBundle.getMessage(Bundle.class, "length_DN");
    }

    static String length_SD() {
        return NbBundle.getMessage(Bundle.class, "length_SD");
    }

    static String macroCorridor_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroCorridor_BSD");
    }

    static String macroCorridor_DN() {
        return NbBundle.getMessage(Bundle.class, "macroCorridor_DN");
    }

    static String name_DN() {
        return NbBundle.getMessage(Bundle.class, "name_DN");
    }

    static String name_SD() {
        return NbBundle.getMessage(Bundle.class, "name_SD");
    }

    static String to_DN() {
        return NbBundle.getMessage(Bundle.class, "to_DN");
    }

    static String to_SD() {
        return NbBundle.getMessage(Bundle.class, "to_SD");
    }

    /**
     * Private so the class is never instantiated, since it only holds static lookups.
     */
    private Bundle() {
    }
}
