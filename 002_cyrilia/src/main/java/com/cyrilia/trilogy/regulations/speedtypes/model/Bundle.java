/*
 * Gives typed static access to this package's localized strings. Each method passes one fixed key
 * to NbBundle.getMessage, which looks it up in the package's Bundle.properties resource. A key
 * missing there therefore fails when the method is called, not when the code is compiled.
 */
package com.cyrilia.trilogy.regulations.speedtypes.model;

import org.openide.util.NbBundle;

class Bundle {

    static String defaultSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "defaultSpeed_DN");
    }

    static String defaultSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "defaultSpeed_SD");
    }

    static String description_DN() {
        return NbBundle.getMessage(Bundle.class, "description_DN");
    }

    static String description_SD() {
        return NbBundle.getMessage(Bundle.class, "description_SD");
    }

    static String name_DN() {
        return NbBundle.getMessage(Bundle.class, "name_DN");
    }

    static String name_SD() {
        return NbBundle.getMessage(Bundle.class, "name_SD");
    }

    static String speedType_BSD() {
        return NbBundle.getMessage(Bundle.class, "speedType_BSD");
    }

    static String speedType_DN() {
        return NbBundle.getMessage(Bundle.class, "speedType_DN");
    }

    static String speedType_SD() {
        return NbBundle.getMessage(Bundle.class, "speedType_SD");
    }

    static String uuid_DN() {
        return NbBundle.getMessage(Bundle.class, "uuid_DN");
    }

    static String uuid_SD() {
        return NbBundle.getMessage(Bundle.class, "uuid_SD");
    }

    /**
     * Private, so the class only holds static lookups and is never instantiated.
     */
    private Bundle() {
    }
}
