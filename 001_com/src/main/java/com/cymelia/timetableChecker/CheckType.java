/*
 * Lists the kinds of timetable check the checker can run, and turns each one into a localised
 * label read from a resource bundle.
 */
package com.cymelia.timetableChecker;

import java.util.ResourceBundle;

enum CheckType {
    SINGLETRACK_CLASHES,
    PLATOFRM_CLASHES,
    RUNNING_TIMES,
    EDGE_SPEED,
    MISSING_TRACK,
    SHORT_TRACK,
    MISSING_PLATFORM,
    TRAIN_CONNECTIONS;

    /**
     * Keys don't always echo the constant name: PLATOFRM_CLASHES reads
     * CheckType.trackIncompatibility. A key absent from the bundle makes getString throw
     * MissingResourceException.
     */
    String getDescription(ResourceBundle testi) {
        switch (this) {
            case SINGLETRACK_CLASHES:
                return testi.getString("CheckType.singleTrackClashes");
            case PLATOFRM_CLASHES:
                return testi.getString("CheckType.trackIncompatibility");
            case RUNNING_TIMES:
                return testi.getString("CheckType.runningTime");
            case EDGE_SPEED:
                return testi.getString("CheckType.edgeSpeed");
            case MISSING_TRACK:
                return testi.getString("CheckType.missingTrack");
            case SHORT_TRACK:
                return testi.getString("CheckType.shortTrack");
            case MISSING_PLATFORM:
                return testi.getString("CheckType.missingPlatform");
            case TRAIN_CONNECTIONS:
                return testi.getString("CheckType.trainConnections");
        }
        // All eight constants have a case above, so this fallback is reached only by a constant
        // added without one.
        return "?";
    }
}
