package com.cyrilia.trilogy.commons.keygensh;

import org.openide.util.NbBundle;

/**
 * Lookup of localized messages from the bundle resources next to this class.
 */
class Bundle {

    /**
     * @return the value for {@code CTL_ShowLicenseInformation}.
     */
    static String CTL_ShowLicenseInformation() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowLicenseInformation");
    }

    /**
     * Private constructor to prevent direct instantiation.
     */
    private Bundle() {
    }


}
