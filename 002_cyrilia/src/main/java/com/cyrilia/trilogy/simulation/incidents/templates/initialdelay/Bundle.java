/*
 * Looks up localized strings for this package through NbBundle, which reads each key from the
 * package's Bundle properties resource. The methods that take arguments fill them, in order, into
 * the message's numbered placeholders.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.initialdelay;

import org.openide.util.NbBundle;

class Bundle {

    static String GenericInitialDelayTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericInitialDelayTemplate_DN");
    }

    /**
     * trainExpression fills placeholder {0} and initialDelay fills {1}. Both callers shown pass
     * the delay already formatted by SecondsAsTime.
     */
    static String GenericInitialDelayTemplate_FS(Object trainExpression,Object initialDelay) {
        return NbBundle.getMessage(Bundle.class, "GenericInitialDelayTemplate_FS",trainExpression,initialDelay);
    }

    static String GenericInitialDelayTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericInitialDelayTemplate_SD");
    }

    static String InitialDelayIncidentConfiguration_FS(Object trainExpression,Object initialDelay) {
        return NbBundle.getMessage(Bundle.class, "InitialDelayIncidentConfiguration_FS",trainExpression,initialDelay);
    }

    static String initialDelayIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "initialDelayIncidentConfiguration_BSD");
    }

    static String initialDelayIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "initialDelayIncidentConfiguration_DN");
    }

    static String initialDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "initialDelay_DN");
    }

    static String initialDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "initialDelay_SD");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    /**
     * The private constructor stops instantiation, since the class holds only static lookups.
     */
    private Bundle() {
    }
}
