/*
 * Static lookups of localized text, one method per resource key, each resolving its key through
 * NbBundle.getMessage against Bundle.class so the text comes from this package's resource bundle.
 * The methods keep no state and can be called in any order. A missing key makes NbBundle throw
 * MissingResourceException when the method is called, not when the class loads. Keys come in
 * families sharing a stem, such as proceedDelay_DN and proceedDelay_SD, one text per suffix.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import org.openide.util.NbBundle;

/**
 * This class provides a series of methods used to retrieve text labels
 * corresponding to bundle keys.
 */
class Bundle {

    /**
     * Read once, when DelayedRouteProceedTrigger's DISTANCE constant is initialized; the four
     * methods below back the other constants, so the enum's labels use the locale in effect when
     * the enum loads.
     */
    static String distance_DN() {
        return NbBundle.getMessage(Bundle.class, "distance_DN");
    }

    static String firstReleaseGroup_DN() {
        return NbBundle.getMessage(Bundle.class, "firstReleaseGroup_DN");
    }

    static String lastReleaseGroup_DN() {
        return NbBundle.getMessage(Bundle.class, "lastReleaseGroup_DN");
    }

    static String trainStop_DN() {
        return NbBundle.getMessage(Bundle.class, "trainStop_DN");
    }

    static String none_DN() {
        return NbBundle.getMessage(Bundle.class, "none_DN");
    }

    /**
     * Cannot be instantiated.
     */
    private Bundle() {
    }

    static String proceedAspectSequence_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequence_DN");
    }

    static String proceedSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedSpeed_DN");
    }

    /**
     * The proceed keys share stems with property names in AbstractDelayedRouteClassConfiguration
     * and CallOnRouteClassConfiguration, such as proceedDelay and proceedTrigger, but they are
     * plain strings that the compiler does not tie to those constants.
     */
    static String proceedDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedDelay_DN");
    }

    static String proceedAspectSequenceSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeed_DN");
    }

    static String approachAspectSequence_DN() {
        return NbBundle.getMessage(Bundle.class, "approachAspectSequence_DN");
    }

    static String proceedTrigger_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedTrigger_DN");
    }

    static String proceedTriggerDistance_DN() {
        return NbBundle.getMessage(Bundle.class, "proceedTriggerDistance_DN");
    }

    static String enabled_DN() {
        return NbBundle.getMessage(Bundle.class, "enabled_DN");
    }

    /**
     * Unlike the enum labels, this key is looked up on every call to
     * EntryInOccupiedBlockRouteClass.getDisplayName, so the text is read fresh each time.
     */
    static String EntryInOccupiedBlockRouteClass_DN() {
        return NbBundle.getMessage(Bundle.class, "EntryInOccupiedBlockRouteClass_DN");
    }

    static String proceedDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedDelay_SD");
    }

    static String proceedTrigger_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedTrigger_SD");
    }

    static String proceedTriggerDistance_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedTriggerDistance_SD");
    }

    static String enabled_SD() {
        return NbBundle.getMessage(Bundle.class, "enabled_SD");
    }

    static String proceedSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedSpeed_SD");
    }

    static String approachAspectSequence_SD() {
        return NbBundle.getMessage(Bundle.class, "approachAspectSequence_SD");
    }

    static String approachAspectSequenceNullText() {
        return NbBundle.getMessage(Bundle.class, "approachAspectSequenceNullText");
    }

    static String proceedAspectSequence_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequence_SD");
    }

    static String overlapEndVertex_DN() {
        return NbBundle.getMessage(Bundle.class, "overlapEndVertex_DN");
    }

    static String overlapEndVertex_SD() {
        return NbBundle.getMessage(Bundle.class, "overlapEndVertex_SD");
    }

    static String autoStepUp_DN() {
        return NbBundle.getMessage(Bundle.class, "autoStepUp_DN");
    }

    static String autoStepUp_SD() {
        return NbBundle.getMessage(Bundle.class, "autoStepUp_SD");
    }

    static String proceedAspectSequenceSpeed_NT() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeed_NT");
    }

    static String proceedAspectSequenceSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeed_SD");
    }

    static String proceedAspectSequenceNullText() {
        return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceNullText");
    }
}
