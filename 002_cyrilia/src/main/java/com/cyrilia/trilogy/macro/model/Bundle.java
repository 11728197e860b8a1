/*
 * Static accessors for localized strings of the macro model. Each method passes its own name as
 * the key to NbBundle.getMessage, together with Bundle.class, so the bundle resolved for this
 * class must define every one of these keys. A missing key fails only when its accessor is first
 * called.
 */
package com.cyrilia.trilogy.macro.model;

import org.openide.util.NbBundle;

/**
 * Strings for the macro model NetBeans
 * annotations.
 * 
 */
class Bundle {
    /**
     * The private constructor keeps the class from being instantiated, so the only way in is
     * through the static accessors.
     */
    private Bundle() { }
    
    /**
     * Keys come in suffix groups, and not every prefix has every suffix. For example,
     * macroLineTrack has DN and BSD but no SD, and uuid, code and name have SD and DN only. Adding
     * an accessor therefore also needs a matching key in the bundle.
     */
    static String stationType_SD() { return NbBundle.getMessage(Bundle.class, "stationType_SD"); }
    static String macroStationTrack_SD() { return NbBundle.getMessage(Bundle.class, "macroStationTrack_SD"); }
    static String macroStationTrack_DN() { return NbBundle.getMessage(Bundle.class, "macroStationTrack_DN"); }
    static String macroStationTrack_BSD() { return NbBundle.getMessage(Bundle.class, "macroStationTrack_BSD"); }
    static String id_SD() { return NbBundle.getMessage(Bundle.class, "id_SD"); }
    static String id_DN() { return NbBundle.getMessage(Bundle.class, "id_DN"); }
    static String latitude_SD() {return NbBundle.getMessage(Bundle.class, "latitude_SD"); }
    static String latitude_DN() {return NbBundle.getMessage(Bundle.class, "latitude_DN"); }
    static String longitude_SD() {return NbBundle.getMessage(Bundle.class, "longitude_SD"); }
    static String longitude_DN() {return NbBundle.getMessage(Bundle.class, "longitude_DN"); }
    static String macroLineTrack_DN() {return NbBundle.getMessage(Bundle.class, "macroLineTrack_DN"); }
    static String macroLineTrack_BSD() {return NbBundle.getMessage(Bundle.class, "macroLineTrack_BSD"); }
    static String macroStation_SD() {return NbBundle.getMessage(Bundle.class, "macroStation_SD"); }
    static String macroStation_DN() {return NbBundle.getMessage(Bundle.class, "macroStation_DN"); }
    static String macroStation_BSD() {return NbBundle.getMessage(Bundle.class, "macroStation_BSD"); }
    static String macroLine_SD() { return NbBundle.getMessage(Bundle.class, "macroLine_SD"); }
    static String macroLine_DN() { return NbBundle.getMessage(Bundle.class, "macroLine_DN");  }
    static String macroLine_BSD() { return NbBundle.getMessage(Bundle.class, "macroLine_BSD"); }
    static String length_SD() { return NbBundle.getMessage(Bundle.class, "length_SD"); }
    static String length_DN() { return NbBundle.getMessage(Bundle.class, "length_DN"); }
    static String macroEdgeTrack_DN() { return NbBundle.getMessage(Bundle.class, "macroEdgeTrack_DN"); }
    static String macroEdgeTrack_BSD() { return NbBundle.getMessage(Bundle.class, "macroEdgeTrack_BSD"); }
    static String uuid_DN() { return NbBundle.getMessage(Bundle.class, "uuid_DN"); }
    static String uuid_SD() { return NbBundle.getMessage(Bundle.class, "uuid_SD"); }
    static String code_SD() { return NbBundle.getMessage(Bundle.class, "code_SD"); }
    static String code_DN() { return NbBundle.getMessage(Bundle.class, "code_DN"); }
    static String name_SD() { return NbBundle.getMessage(Bundle.class, "name_SD"); }
    static String name_DN() { return NbBundle.getMessage(Bundle.class, "name_DN"); }
    static String stationType_DN() { return NbBundle.getMessage(Bundle.class, "stationType_DN"); }
    static String macroEdge_DN() { return NbBundle.getMessage(Bundle.class, "macroEdge_DN"); }
    static String macroEdge_BSD() { return NbBundle.getMessage(Bundle.class, "macroEdge_BSD"); }  
    static String from_SD() { return NbBundle.getMessage(Bundle.class, "from_SD"); }
    static String from_DN() { return NbBundle.getMessage(Bundle.class, "from_DN"); }
    static String to_SD() { return NbBundle.getMessage(Bundle.class, "to_SD"); }
    static String to_DN() { return NbBundle.getMessage(Bundle.class, "to_DN"); }
}
