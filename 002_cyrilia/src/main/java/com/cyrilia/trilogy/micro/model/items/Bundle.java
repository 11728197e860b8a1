/*
 * Supplies the localized texts for the items package. Each static method fetches the message
 * stored under a key spelled exactly like its own name, using NetBeans' NbBundle against the
 * resource named Bundle in this package. This class keeps no cache of its own, so every call asks
 * NbBundle again. Keys come in groups that share a stem and differ by the suffix _DN, _SD or _BSD.
 */
package com.cyrilia.trilogy.micro.model.items;

import org.openide.util.NbBundle;

/**
 * The class is package-private, so only classes in com.cyrilia.trilogy.micro.model.items can reach
 * these accessors. NbBundle.getMessage resolves the resource bundle named Bundle beside this class
 * for the default locale. A key missing from that resource raises MissingResourceException when
 * the accessor is called, not when the class loads.
 */
class Bundle {
    /**
     * Every accessor passes Bundle.class, which anchors the lookup to this package rather than to
     * the caller's. The literal key must match an entry in the properties resource. Renaming a
     * method or its key on only one side still compiles but fails at run time.
     */
    static String availablePowerSupplies_DN() {
        return NbBundle.getMessage(Bundle.class, "availablePowerSupplies_DN");
    }

    static String availablePowerSupplies_SD() {
        return NbBundle.getMessage(Bundle.class, "availablePowerSupplies_SD");
    }

    static String axleCounter_DN() {
        return NbBundle.getMessage(Bundle.class, "axleCounter_DN");
    }

    static String axleCounter_SD() {
        return NbBundle.getMessage(Bundle.class, "axleCounter_SD");
    }

    static String background_DN() {
        return NbBundle.getMessage(Bundle.class, "background_DN");
    }

    static String background_SD() {
        return NbBundle.getMessage(Bundle.class, "background_SD");
    }

    /**
     * The brokenConnector stem is the same string as ConnectorJoint.PROP_BROKEN_CONNECTOR. Keeping
     * the key and the property name identical ties this text to that property by name.
     */
    static String brokenConnector_DN() {
        return NbBundle.getMessage(Bundle.class, "brokenConnector_DN");
    }

    static String brokenConnector_SD() {
        return NbBundle.getMessage(Bundle.class, "brokenConnector_SD");
    }

    static String code_DN() {
        return NbBundle.getMessage(Bundle.class, "code_DN");
    }

    static String code_SD() {
        return NbBundle.getMessage(Bundle.class, "code_SD");
    }

    static String color_DN() {
        return NbBundle.getMessage(Bundle.class, "color_DN");
    }

    static String color_SD() {
        return NbBundle.getMessage(Bundle.class, "color_SD");
    }

    static String comment_DN() {
        return NbBundle.getMessage(Bundle.class, "comment_DN");
    }

    static String comment_SD() {
        return NbBundle.getMessage(Bundle.class, "comment_SD");
    }

    /**
     * connector_DN is the only key here whose caller is shown: ConnectorJoint.getEntityType
     * returns it. Changing this text therefore changes the entity type label reported for every
     * connector joint.
     */
    static String connector_DN() {
        return NbBundle.getMessage(Bundle.class, "connector_DN");
    }

    static String connector_SD() {
        return NbBundle.getMessage(Bundle.class, "connector_SD");
    }

    static String continuousCabSignalling_DN() {
        return NbBundle.getMessage(Bundle.class, "continuousCabSignalling_DN");
    }

    static String continuousCabSignalling_SD() {
        return NbBundle.getMessage(Bundle.class, "continuousCabSignalling_SD");
    }

    static String crossingDirection_DN() {
        return NbBundle.getMessage(Bundle.class, "crossingDirection_DN");
    }

    static String crossingDirection_SD() {
        return NbBundle.getMessage(Bundle.class, "crossingDirection_SD");
    }

    static String dashPattern_DN() {
        return NbBundle.getMessage(Bundle.class, "dashPattern_DN");
    }

    static String dashPattern_SD() {
        return NbBundle.getMessage(Bundle.class, "dashPattern_SD");
    }

    static String diamondCrossing_DN() {
        return NbBundle.getMessage(Bundle.class, "diamondCrossing_DN");
    }

    static String diamondCrossing_SD() {
        return NbBundle.getMessage(Bundle.class, "diamondCrossing_SD");
    }

    static String dimensions_DN() {
        return NbBundle.getMessage(Bundle.class, "dimensions_DN");
    }

    static String dimensions_SD() {
        return NbBundle.getMessage(Bundle.class, "dimensions_SD");
    }

    static String doubleSwitch_DN() {
        return NbBundle.getMessage(Bundle.class, "doubleSwitch_DN");
    }

    static String doubleSwitch_SD() {
        return NbBundle.getMessage(Bundle.class, "doubleSwitch_SD");
    }

    static String edgeDirection_DN() {
        return NbBundle.getMessage(Bundle.class, "edgeDirection_DN");
    }

    static String edgeDirection_SD() {
        return NbBundle.getMessage(Bundle.class, "edgeDirection_SD");
    }

    static String edgeSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "edgeSpeed_DN");
    }

    static String edgeSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "edgeSpeed_SD");
    }

    /**
     * edge is one of the stems with a third key ending in _BSD. In this class the _BSD variant
     * exists only for edge, macroStationTrack, microLine, microOval, microRectangle,
     * microStationJoint, microStation and vertex. Every other stem has just the _DN and _SD pair.
     */
    static String edge_BSD() {
        return NbBundle.getMessage(Bundle.class, "edge_BSD");
    }

    static String edge_DN() {
        return NbBundle.getMessage(Bundle.class, "edge_DN");
    }

    static String edge_SD() {
        return NbBundle.getMessage(Bundle.class, "edge_SD");
    }

    static String fillColor_DN() {
        return NbBundle.getMessage(Bundle.class, "fillColor_DN");
    }

    static String fillColor_SD() {
        return NbBundle.getMessage(Bundle.class, "fillColor_SD");
    }

    static String fill_DN() {
        return NbBundle.getMessage(Bundle.class, "fill_DN");
    }

    static String fill_SD() {
        return NbBundle.getMessage(Bundle.class, "fill_SD");
    }

    static String fixedDirection_DN() {
        return NbBundle.getMessage(Bundle.class, "fixedDirection_DN");
    }

    static String fixedDirection_SD() {
        return NbBundle.getMessage(Bundle.class, "fixedDirection_SD");
    }

    static String fixedProportions_DN() {
        return NbBundle.getMessage(Bundle.class, "fixedProportions_DN");
    }

    static String fixedProportions_SD() {
        return NbBundle.getMessage(Bundle.class, "fixedProportions_SD");
    }

    static String font_DN() {
        return NbBundle.getMessage(Bundle.class, "font_DN");
    }

    static String font_SD() {
        return NbBundle.getMessage(Bundle.class, "font_SD");
    }

    static String fromKmPoint_DN() {
        return NbBundle.getMessage(Bundle.class, "fromKmPoint_DN");
    }

    static String fromKmPoint_SD() {
        return NbBundle.getMessage(Bundle.class, "fromKmPoint_SD");
    }

    static String from_DN() {
        return NbBundle.getMessage(Bundle.class, "from_DN");
    }

    static String from_SD() {
        return NbBundle.getMessage(Bundle.class, "from_SD");
    }

    static String gradientChange_DN() {
        return NbBundle.getMessage(Bundle.class, "gradientChange_DN");
    }

    static String gradientChange_SD() {
        return NbBundle.getMessage(Bundle.class, "gradientChange_SD");
    }

    static String gradient_DN() {
        return NbBundle.getMessage(Bundle.class, "gradient_DN");
    }

    static String gradient_SD() {
        return NbBundle.getMessage(Bundle.class, "gradient_SD");
    }

    static String id_DN() {
        return NbBundle.getMessage(Bundle.class, "id_DN");
    }

    static String id_SD() {
        return NbBundle.getMessage(Bundle.class, "id_SD");
    }

    static String insulated_DN() {
        return NbBundle.getMessage(Bundle.class, "insulated_DN");
    }

    static String insulated_SD() {
        return NbBundle.getMessage(Bundle.class, "insulated_SD");
    }

    static String joint_DN() {
        return NbBundle.getMessage(Bundle.class, "joint_DN");
    }

    static String joint_SD() {
        return NbBundle.getMessage(Bundle.class, "joint_SD");
    }

    /**
     * Accessors are ordered by key in plain character order, with uppercase letters sorting before
     * the underscore. That is why kmPointChangeAmount_DN comes before kmPointChange_DN, and
     * edgeSpeed before edge_BSD. A new accessor goes where its key sorts.
     */
    static String kmPointChangeAmount_DN() {
        return NbBundle.getMessage(Bundle.class, "kmPointChangeAmount_DN");
    }

    static String kmPointChangeAmount_SD() {
        return NbBundle.getMessage(Bundle.class, "kmPointChangeAmount_SD");
    }

    static String kmPointChange_DN() {
        return NbBundle.getMessage(Bundle.class, "kmPointChange_DN");
    }

    static String kmPointChange_SD() {
        return NbBundle.getMessage(Bundle.class, "kmPointChange_SD");
    }

    static String kmPoint_DN() {
        return NbBundle.getMessage(Bundle.class, "kmPoint_DN");
    }

    static String kmPoint_SD() {
        return NbBundle.getMessage(Bundle.class, "kmPoint_SD");
    }

    static String length_DN() {
        return NbBundle.getMessage(Bundle.class, "length_DN");
    }

    static String length_SD() {
        return NbBundle.getMessage(Bundle.class, "length_SD");
    }

    static String macroLineTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "macroLineTrack_DN");
    }

    static String macroLineTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "macroLineTrack_SD");
    }

    static String macroStationTrack_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroStationTrack_BSD");
    }

    static String macroStationTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "macroStationTrack_DN");
    }

    static String macroStationTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "macroStationTrack_SD");
    }

    static String macroStation_DN() {
        return NbBundle.getMessage(Bundle.class, "macroStation_DN");
    }

    static String macroStation_SD() {
        return NbBundle.getMessage(Bundle.class, "macroStation_SD");
    }

    static String margins_DN() {
        return NbBundle.getMessage(Bundle.class, "margins_DN");
    }

    static String margins_SD() {
        return NbBundle.getMessage(Bundle.class, "margins_SD");
    }

    static String microLine_BSD() {
        return NbBundle.getMessage(Bundle.class, "microLine_BSD");
    }

    static String microLine_DN() {
        return NbBundle.getMessage(Bundle.class, "microLine_DN");
    }

    static String microLine_SD() {
        return NbBundle.getMessage(Bundle.class, "microLine_SD");
    }

    static String microOval_BSD() {
        return NbBundle.getMessage(Bundle.class, "microOval_BSD");
    }

    static String microOval_DN() {
        return NbBundle.getMessage(Bundle.class, "microOval_DN");
    }

    static String microOval_SD() {
        return NbBundle.getMessage(Bundle.class, "microOval_SD");
    }

    static String microRectangle_BSD() {
        return NbBundle.getMessage(Bundle.class, "microRectangle_BSD");
    }

    static String microRectangle_DN() {
        return NbBundle.getMessage(Bundle.class, "microRectangle_DN");
    }

    static String microRectangle_SD() {
        return NbBundle.getMessage(Bundle.class, "microRectangle_SD");
    }

    static String microStationJoint_BSD() {
        return NbBundle.getMessage(Bundle.class, "microStationJoint_BSD");
    }

    static String microStationJoint_DN() {
        return NbBundle.getMessage(Bundle.class, "microStationJoint_DN");
    }

    static String microStationJoint_SD() {
        return NbBundle.getMessage(Bundle.class, "microStationJoint_SD");
    }

    static String microStation_BSD() {
        return NbBundle.getMessage(Bundle.class, "microStation_BSD");
    }

    static String microStation_DN() {
        return NbBundle.getMessage(Bundle.class, "microStation_DN");
    }

    static String microStation_SD() {
        return NbBundle.getMessage(Bundle.class, "microStation_SD");
    }

    static String name_DN() {
        return NbBundle.getMessage(Bundle.class, "name_DN");
    }

    static String name_SD() {
        return NbBundle.getMessage(Bundle.class, "name_SD");
    }

    static String offCenter_DN() {
        return NbBundle.getMessage(Bundle.class, "offCenter_DN");
    }

    static String offCenter_SD() {
        return NbBundle.getMessage(Bundle.class, "offCenter_SD");
    }

    static String opaque_DN() {
        return NbBundle.getMessage(Bundle.class, "opaque_DN");
    }

    static String opaque_SD() {
        return NbBundle.getMessage(Bundle.class, "opaque_SD");
    }

    /**
     * The otherJoint stem equals ConnectorJoint.PROP_OTHER_JOINT, the name under which
     * setOtherJoint fires its change event.
     */
    static String otherJoint_DN() {
        return NbBundle.getMessage(Bundle.class, "otherJoint_DN");
    }

    static String otherJoint_SD() {
        return NbBundle.getMessage(Bundle.class, "otherJoint_SD");
    }

    static String outsideStationArea_DN() {
        return NbBundle.getMessage(Bundle.class, "outsideStationArea_DN");
    }

    static String outsideStationArea_SD() {
        return NbBundle.getMessage(Bundle.class, "outsideStationArea_SD");
    }

    static String owner_DN() {
        return NbBundle.getMessage(Bundle.class, "owner_DN");
    }

    static String owner_SD() {
        return NbBundle.getMessage(Bundle.class, "owner_SD");
    }

    static String pointMachine_DN() {
        return NbBundle.getMessage(Bundle.class, "pointMachine_DN");
    }

    static String pointMachine_SD() {
        return NbBundle.getMessage(Bundle.class, "pointMachine_SD");
    }

    static String propertyDisplayName_DN() {
        return NbBundle.getMessage(Bundle.class, "propertyDisplayName_DN");
    }

    static String propertyDisplayName_SD() {
        return NbBundle.getMessage(Bundle.class, "propertyDisplayName_SD");
    }

    static String radius_DN() {
        return NbBundle.getMessage(Bundle.class, "radius_DN");
    }

    static String radius_SD() {
        return NbBundle.getMessage(Bundle.class, "radius_SD");
    }

    static String shapeRadius_DN() {
        return NbBundle.getMessage(Bundle.class, "shapeRadius_DN");
    }

    static String shapeRadius_SD() {
        return NbBundle.getMessage(Bundle.class, "shapeRadius_SD");
    }

    static String showArrow_DN() {
        return NbBundle.getMessage(Bundle.class, "showArrow_DN");
    }

    static String showArrow_SD() {
        return NbBundle.getMessage(Bundle.class, "showArrow_SD");
    }

    static String showMeasureUnit_DN() {
        return NbBundle.getMessage(Bundle.class, "showMeasureUnit_DN");
    }

    static String showMeasureUnit_SD() {
        return NbBundle.getMessage(Bundle.class, "showMeasureUnit_SD");
    }

    static String showSpeedType_DN() {
        return NbBundle.getMessage(Bundle.class, "showSpeedType_DN");
    }

    static String showSpeedType_SD() {
        return NbBundle.getMessage(Bundle.class, "showSpeedType_SD");
    }

    static String signal_DN() {
        return NbBundle.getMessage(Bundle.class, "signal_DN");
    }

    static String signal_SD() {
        return NbBundle.getMessage(Bundle.class, "signal_SD");
    }

    static String speedChange_DN() {
        return NbBundle.getMessage(Bundle.class, "speedChange_DN");
    }

    static String speedChange_SD() {
        return NbBundle.getMessage(Bundle.class, "speedChange_SD");
    }

    static String speedType_DN() {
        return NbBundle.getMessage(Bundle.class, "speedType_DN");
    }

    static String speedType_SD() {
        return NbBundle.getMessage(Bundle.class, "speedType_SD");
    }

    static String speedsBackward_DN() {
        return NbBundle.getMessage(Bundle.class, "speedsBackward_DN");
    }

    static String speedsBackward_SD() {
        return NbBundle.getMessage(Bundle.class, "speedsBackward_SD");
    }

    static String speedsForward_DN() {
        return NbBundle.getMessage(Bundle.class, "speedsForward_DN");
    }

    static String speedsForward_SD() {
        return NbBundle.getMessage(Bundle.class, "speedsForward_SD");
    }

    static String speeds_DN() {
        return NbBundle.getMessage(Bundle.class, "speeds_DN");
    }

    static String speeds_SD() {
        return NbBundle.getMessage(Bundle.class, "speeds_SD");
    }

    static String stationTrackLength_DN() {
        return NbBundle.getMessage(Bundle.class, "stationTrackLength_DN");
    }

    static String stationTrackLength_SD() {
        return NbBundle.getMessage(Bundle.class, "stationTrackLength_SD");
    }

    static String stationTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "stationTrack_DN");
    }

    static String stationTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "stationTrack_SD");
    }

    static String strokeWidth_DN() {
        return NbBundle.getMessage(Bundle.class, "strokeWidth_DN");
    }

    static String strokeWidth_SD() {
        return NbBundle.getMessage(Bundle.class, "strokeWidth_SD");
    }

    static String switchDirection_DN() {
        return NbBundle.getMessage(Bundle.class, "switchDirection_DN");
    }

    static String switchDirection_SD() {
        return NbBundle.getMessage(Bundle.class, "switchDirection_SD");
    }

    static String switchTime_DN() {
        return NbBundle.getMessage(Bundle.class, "switchTime_DN");
    }

    static String switchTime_SD() {
        return NbBundle.getMessage(Bundle.class, "switchTime_SD");
    }

    static String switch_DN() {
        return NbBundle.getMessage(Bundle.class, "switch_DN");
    }

    static String switch_SD() {
        return NbBundle.getMessage(Bundle.class, "switch_SD");
    }

    static String textColor_DN() {
        return NbBundle.getMessage(Bundle.class, "textColor_DN");
    }

    static String textColor_SD() {
        return NbBundle.getMessage(Bundle.class, "textColor_SD");
    }

    static String toKmPoint_DN() {
        return NbBundle.getMessage(Bundle.class, "toKmPoint_DN");
    }

    static String toKmPoint_SD() {
        return NbBundle.getMessage(Bundle.class, "toKmPoint_SD");
    }

    static String to_DN() {
        return NbBundle.getMessage(Bundle.class, "to_DN");
    }

    static String to_SD() {
        return NbBundle.getMessage(Bundle.class, "to_SD");
    }

    static String transparency_DN() {
        return NbBundle.getMessage(Bundle.class, "transparency_DN");
    }

    static String transparency_SD() {
        return NbBundle.getMessage(Bundle.class, "transparency_SD");
    }

    static String tunnelResistance_DN() {
        return NbBundle.getMessage(Bundle.class, "tunnelResistance_DN");
    }

    static String tunnelResistance_SD() {
        return NbBundle.getMessage(Bundle.class, "tunnelResistance_SD");
    }

    static String vertex_BSD() {
        return NbBundle.getMessage(Bundle.class, "vertex_BSD");
    }

    static String vertex_DN() {
        return NbBundle.getMessage(Bundle.class, "vertex_DN");
    }

    static String vertex_SD() {
        return NbBundle.getMessage(Bundle.class, "vertex_SD");
    }

    static String virtual_DN() {
        return NbBundle.getMessage(Bundle.class, "virtual_DN");
    }

    static String virtual_SD() {
        return NbBundle.getMessage(Bundle.class, "virtual_SD");
    }

    /**
     * With the only constructor private and empty, the class cannot be instantiated. All use goes
     * through the static accessors.
     */
    private Bundle() {}
}
