/*
 * Supplies localized strings for this package: each static accessor looks up the key of the same
 * name through NbBundle, which reads the package's properties bundle for the current locale and
 * throws MissingResourceException when a key is absent.
 */
package com.cyrilia.trilogy.micro.model.items.powermodelling;

import org.openide.util.NbBundle;

class Bundle {

    static String comment_DN() {
        return NbBundle.getMessage(Bundle.class, "comment_DN");
    }

    static String comment_SD() {
        return NbBundle.getMessage(Bundle.class, "comment_SD");
    }

    static String id_DN() {
        return NbBundle.getMessage(Bundle.class, "id_DN");
    }

    static String id_SD() {
        return NbBundle.getMessage(Bundle.class, "id_SD");
    }

    static String name_DN() {
        return NbBundle.getMessage(Bundle.class, "name_DN");
    }

    static String name_SD() {
        return NbBundle.getMessage(Bundle.class, "name_SD");
    }

    static String subStation_SD() {
        return NbBundle.getMessage(Bundle.class, "subStation_SD");
    }

    static String substationName_DN() {
        return NbBundle.getMessage(Bundle.class, "substationName_DN");
    }

    static String substationName_SD() {
        return NbBundle.getMessage(Bundle.class, "substationName_SD");
    }

    static String substation_BSD() {
        return NbBundle.getMessage(Bundle.class, "substation_BSD");
    }

    static String substation_DN() {
        return NbBundle.getMessage(Bundle.class, "substation_DN");
    }

    /**
     * Private so the class stays a holder of static lookups and is never instantiated.
     */
    private Bundle() {
    }

}
