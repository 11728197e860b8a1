/*
 * Exposes localized text for the model package as static methods, each of which fetches one key
 * from the NetBeans resource bundle that NbBundle ties to this class's package. Every lookup
 * method passes its own name as the key literal, so the method name, the literal and the
 * properties entry must agree. A key missing from the properties raises MissingResourceException
 * only when that method is actually called, not when the class loads. Methods without arguments
 * return the stored text as is, while the three that take Object arguments have NbBundle run
 * MessageFormat over the pattern. No fields are held, so calls need no order and may repeat
 * freely.
 */
package com.cyrilia.trilogy.micro.model;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in com.cyrilia.trilogy.micro.model can call these lookups; code
 * in another package needs its own accessor or a direct NbBundle call.
 */
class Bundle {
	/**
	 * Substitutes direction, firstVertex and lastVertex into placeholders {0}, {1} and {2} of the
	 * DirectionDescription pattern, in that argument order. MessageFormat renders a null argument
	 * as the text null, a Number per the default locale (1234 becomes 1,234 in an English locale),
	 * and any other object through toString().
	 */
	static String DirectionDescription(Object direction, Object firstVertex, Object lastVertex) {
		// MessageFormat matches placeholders by index, not by name, so reordering these arguments
		// or the placeholders in the pattern swaps which value appears where. A single quote in
		// this pattern must be written twice, because one quote starts literal text and would hide
		// the placeholders after it.
		return NbBundle.getMessage(Bundle.class, "DirectionDescription", direction, firstVertex, lastVertex);
	}
	/**
	 * With no arguments NbBundle returns the stored string directly, without a MessageFormat pass,
	 * so braces and single quotes in such values appear literally and a {0} added to the
	 * properties text would never be replaced.
	 */
	static String action_DN() {
		return NbBundle.getMessage(Bundle.class, "action_DN");
	}
	/**
	 * The bundle is resolved for the default Locale at the moment of each call; a caller that
	 * keeps a returned String keeps the old text if the locale later changes, so fresh text needs
	 * a fresh call.
	 */
	static String action_SD() {
		return NbBundle.getMessage(Bundle.class, "action_SD");
	}
	/**
	 * allowedTrains_SD sits before allowFleeting_DN while its allowedTrains_DN comes further down;
	 * position in this class has no effect, because each lookup depends only on its key literal.
	 */
	static String allowedTrains_SD() {
		return NbBundle.getMessage(Bundle.class, "allowedTrains_SD");
	}
	static String allowFleeting_DN() {
		return NbBundle.getMessage(Bundle.class, "allowFleeting_DN");
	}
	static String allowFleeting_SD() {
		return NbBundle.getMessage(Bundle.class, "allowFleeting_SD");
	}
	static String allowedTrainsets_DN() {
		return NbBundle.getMessage(Bundle.class, "allowedTrainsets_DN");
	}
	static String allowedTrainsets_SD() {
		return NbBundle.getMessage(Bundle.class, "allowedTrainsets_SD");
	}
	static String allowedTrains_DN() {
		return NbBundle.getMessage(Bundle.class, "allowedTrains_DN");
	}
	static String approachZoneLength_DN() {
		return NbBundle.getMessage(Bundle.class, "approachZoneLength_DN");
	}
	static String approachZoneLength_SD() {
		return NbBundle.getMessage(Bundle.class, "approachZoneLength_SD");
	}
	static String approachZoneSpeed_DN() {
		return NbBundle.getMessage(Bundle.class, "approachZoneSpeed_DN");
	}
	static String approachZoneSpeed_SD() {
		return NbBundle.getMessage(Bundle.class, "approachZoneSpeed_SD");
	}
	static String approachZone_SN() {
		return NbBundle.getMessage(Bundle.class, "approachZone_SN");
	}
	static String averageGradient_DN() {
		return NbBundle.getMessage(Bundle.class, "averageGradient_DN");
	}
	static String averageGradient_SD() {
		return NbBundle.getMessage(Bundle.class, "averageGradient_SD");
	}
	static String background_DN() {
		return NbBundle.getMessage(Bundle.class, "background_DN");
	}
	static String background_SD() {
		return NbBundle.getMessage(Bundle.class, "background_SD");
	}
	static String backward() {
		return NbBundle.getMessage(Bundle.class, "backward");
	}
	static String brakingSystem_DN() {
		return NbBundle.getMessage(Bundle.class, "brakingSystem_DN");
	}
	static String brakingSystem_SD() {
		return NbBundle.getMessage(Bundle.class, "brakingSystem_SD");
	}
	/**
	 * brakingSystemNullText is one of several NullText keys kept beside the _DN and _SD keys of
	 * the same stem; like them it takes no argument, so its text is returned unchanged.
	 */
	static String brakingSystemNullText() {
		return NbBundle.getMessage(Bundle.class, "brakingSystemNullText");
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
	 * formattedValue fills {0} of the defaultValue_FS pattern. Passing a String keeps its
	 * characters unchanged, so "1234" stays 1234, whereas an Integer 1234 would be reformatted by
	 * MessageFormat and show as 1,234 in an English locale.
	 */
	static String defaultValue_FS(Object formattedValue) {
		// The pattern goes through MessageFormat here, unlike the no-argument lookups, so a
		// literal quote in this entry must be doubled.
		return NbBundle.getMessage(Bundle.class, "defaultValue_FS", formattedValue);
	}
	static String description_DN() {
		return NbBundle.getMessage(Bundle.class, "description_DN");
	}
	static String description_SD() {
		return NbBundle.getMessage(Bundle.class, "description_SD");
	}
	/**
	 * The distanceTo... stems each have a _DN, an _SD and a NullText key, all fetched separately;
	 * editing one entry leaves the other two untouched.
	 */
	static String distanceToATPReleasePoint_DN() {
		return NbBundle.getMessage(Bundle.class, "distanceToATPReleasePoint_DN");
	}
	static String distanceToATPReleasePoint_SD() {
		return NbBundle.getMessage(Bundle.class, "distanceToATPReleasePoint_SD");
	}
	static String distanceToATPReleasePointNullText() {
		return NbBundle.getMessage(Bundle.class, "distanceToATPReleasePointNullText");
	}
	static String distanceToReleasePoint_DN() {
		return NbBundle.getMessage(Bundle.class, "distanceToReleasePoint_DN");
	}
	static String distanceToReleasePoint_SD() {
		return NbBundle.getMessage(Bundle.class, "distanceToReleasePoint_SD");
	}
	static String distanceToReleasePointNullText() {
		return NbBundle.getMessage(Bundle.class, "distanceToReleasePointNullText");
	}
	static String distanceToReservationPoint_DN() {
		return NbBundle.getMessage(Bundle.class, "distanceToReservationPoint_DN");
	}
	static String distanceToReservationPoint_SD() {
		return NbBundle.getMessage(Bundle.class, "distanceToReservationPoint_SD");
	}
	static String distanceToReservationPointNullText() {
		return NbBundle.getMessage(Bundle.class, "distanceToReservationPointNullText");
	}
	static String drivingSide_DN() {
		return NbBundle.getMessage(Bundle.class, "drivingSide_DN");
	}
	static String drivingSide_SD() {
		return NbBundle.getMessage(Bundle.class, "drivingSide_SD");
	}
	static String endingSignal_DN() {
		return NbBundle.getMessage(Bundle.class, "endingSignal_DN");
	}
	static String endingSignal_SD() {
		return NbBundle.getMessage(Bundle.class, "endingSignal_SD");
	}
	static String endingVertex_DN() {
		return NbBundle.getMessage(Bundle.class, "endingVertex_DN");
	}
	static String endingVertex_SD() {
		return NbBundle.getMessage(Bundle.class, "endingVertex_SD");
	}
	static String firstLineTrack_DN() {
		return NbBundle.getMessage(Bundle.class, "firstLineTrack_DN");
	}
	static String firstLineTrack_SD() {
		return NbBundle.getMessage(Bundle.class, "firstLineTrack_SD");
	}
	/**
	 * firstReleaseGroup_DN has no _SD companion in this class; adding one needs both a new method
	 * here and a new entry in the properties.
	 */
	static String firstReleaseGroup_DN() {
		return NbBundle.getMessage(Bundle.class, "firstReleaseGroup_DN");
	}
	static String firstStation_DN() {
		return NbBundle.getMessage(Bundle.class, "firstStation_DN");
	}
	static String firstStation_SD() {
		return NbBundle.getMessage(Bundle.class, "firstStation_SD");
	}
	static String font_DN() {
		return NbBundle.getMessage(Bundle.class, "font_DN");
	}
	static String font_SD() {
		return NbBundle.getMessage(Bundle.class, "font_SD");
	}
	static String forward() {
		return NbBundle.getMessage(Bundle.class, "forward");
	}
	static String from_DN() {
		return NbBundle.getMessage(Bundle.class, "from_DN");
	}
	static String from_SD() {
		return NbBundle.getMessage(Bundle.class, "from_SD");
	}
	static String id_DN() {
		return NbBundle.getMessage(Bundle.class, "id_DN");
	}
	static String id_SD() {
		return NbBundle.getMessage(Bundle.class, "id_SD");
	}
	/**
	 * incidentMarker uses a _BSD key alongside its _DN key and has no _SD key, whereas path and
	 * route further down have all three suffixes.
	 */
	static String incidentMarker_BSD() {
		return NbBundle.getMessage(Bundle.class, "incidentMarker_BSD");
	}
	static String incidentMarker_DN() {
		return NbBundle.getMessage(Bundle.class, "incidentMarker_DN");
	}
	static String lastLineTrack_DN() {
		return NbBundle.getMessage(Bundle.class, "lastLineTrack_DN");
	}
	static String lastLineTrack_SD() {
		return NbBundle.getMessage(Bundle.class, "lastLineTrack_SD");
	}
	static String lastReleaseGroup_DN() {
		return NbBundle.getMessage(Bundle.class, "lastReleaseGroup_DN");
	}
	static String lastStationTrack_DN() {
		return NbBundle.getMessage(Bundle.class, "lastStationTrack_DN");
	}
	static String lastStationTrack_SD() {
		return NbBundle.getMessage(Bundle.class, "lastStationTrack_SD");
	}
	static String lastStation_DN() {
		return NbBundle.getMessage(Bundle.class, "lastStation_DN");
	}
	static String lastStation_SD() {
		return NbBundle.getMessage(Bundle.class, "lastStation_SD");
	}
	static String length_DN() {
		return NbBundle.getMessage(Bundle.class, "length_DN");
	}
	static String length_SD() {
		return NbBundle.getMessage(Bundle.class, "length_SD");
	}
	static String margins_DN() {
		return NbBundle.getMessage(Bundle.class, "margins_DN");
	}
	static String margins_SD() {
		return NbBundle.getMessage(Bundle.class, "margins_SD");
	}
	static String maximumAllowedTrainsetLength_DN() {
		return NbBundle.getMessage(Bundle.class, "maximumAllowedTrainsetLength_DN");
	}
	static String maximumAllowedTrainsetLength_SD() {
		return NbBundle.getMessage(Bundle.class, "maximumAllowedTrainsetLength_SD");
	}
	static String maximumAllowedTrainsetLengthNullText() {
		return NbBundle.getMessage(Bundle.class, "maximumAllowedTrainsetLengthNullText");
	}
	static String name_DN() {
		return NbBundle.getMessage(Bundle.class, "name_DN");
	}
	static String name_SD() {
		return NbBundle.getMessage(Bundle.class, "name_SD");
	}
	static String opaque_DN() {
		return NbBundle.getMessage(Bundle.class, "opaque_DN");
	}
	static String opaque_SD() {
		return NbBundle.getMessage(Bundle.class, "opaque_SD");
	}
	static String overlapReleaseTime_DN() {
		return NbBundle.getMessage(Bundle.class, "overlapReleaseTime_DN");
	}
	static String overlapReleaseTime_SD() {
		return NbBundle.getMessage(Bundle.class, "overlapReleaseTime_SD");
	}
	static String overlapReleaseTrigger_DN() {
		return NbBundle.getMessage(Bundle.class, "overlapReleaseTrigger_DN");
	}
	static String overlapReleaseTrigger_SD() {
		return NbBundle.getMessage(Bundle.class, "overlapReleaseTrigger_SD");
	}
	static String overlapType_DN() {
		return NbBundle.getMessage(Bundle.class, "overlapType_DN");
	}
	static String overlapType_SD() {
		return NbBundle.getMessage(Bundle.class, "overlapType_SD");
	}
	/**
	 * overlapType_SD_orig is a key of its own, separate from overlapType_SD; each is looked up
	 * independently, so changing one text leaves the other as it was.
	 */
	static String overlapType_SD_orig() {
		return NbBundle.getMessage(Bundle.class, "overlapType_SD_orig");
	}
	static String overlap_DN() {
		return NbBundle.getMessage(Bundle.class, "overlap_DN");
	}
	static String overlap_SD() {
		return NbBundle.getMessage(Bundle.class, "overlap_SD");
	}
	static String owner_DN() {
		return NbBundle.getMessage(Bundle.class, "owner_DN");
	}
	static String owner_SD() {
		return NbBundle.getMessage(Bundle.class, "owner_SD");
	}
	static String passInhibited_DN() {
		return NbBundle.getMessage(Bundle.class, "passInhibited_DN");
	}
	static String passInhibited_SD() {
		return NbBundle.getMessage(Bundle.class, "passInhibited_SD");
	}
	static String pathPriority_DN() {
		return NbBundle.getMessage(Bundle.class, "pathPriority_DN");
	}
	static String pathPriority_SD() {
		return NbBundle.getMessage(Bundle.class, "pathPriority_SD");
	}
	/**
	 * path_BSD, path_DN and path_SD are three distinct keys; ResourceBundle keys are exact
	 * strings, so a typo in any literal is only detected when that method runs.
	 */
	static String path_BSD() {
		return NbBundle.getMessage(Bundle.class, "path_BSD");
	}
	static String path_DN() {
		return NbBundle.getMessage(Bundle.class, "path_DN");
	}
	static String path_SD() {
		return NbBundle.getMessage(Bundle.class, "path_SD");
	}
	static String proceedAspectSequenceSpeed_DN() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeed_DN");
	}
	static String proceedAspectSequenceSpeed_SD() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeed_SD");
	}
	static String proceedAspectSequenceSpeedNullText() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceSpeedNullText");
	}
	static String proceedAspectSequence_DN() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequence_DN");
	}
	static String proceedAspectSequence_SD() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequence_SD");
	}
	static String proceedAspectSequenceNullText() {
		return NbBundle.getMessage(Bundle.class, "proceedAspectSequenceNullText");
	}
	static String propertyDisplayName_DN() {
		return NbBundle.getMessage(Bundle.class, "propertyDisplayName_DN");
	}
	static String propertyDisplayName_SD() {
		return NbBundle.getMessage(Bundle.class, "propertyDisplayName_SD");
	}
	/**
	 * reflectionItemPropertyLabel_DN, like speeds_DN and trainStop_DN, has only a _DN key in this
	 * class.
	 */
	static String reflectionItemPropertyLabel_DN() {
		return NbBundle.getMessage(Bundle.class, "reflectionItemPropertyLabel_DN");
	}
	static String releaseTime_DN() {
		return NbBundle.getMessage(Bundle.class, "releaseTime_DN");
	}
	static String releaseTime_SD() {
		return NbBundle.getMessage(Bundle.class, "releaseTime_SD");
	}
	static String releaseWithNextRoute_DN() {
		return NbBundle.getMessage(Bundle.class, "releaseWithNextRoute_DN");
	}
	static String releaseWithNextRoute_SD() {
		return NbBundle.getMessage(Bundle.class, "releaseWithNextRoute_SD");
	}
	static String requireNextRoute_DN() {
		return NbBundle.getMessage(Bundle.class, "requireNextRoute_DN");
	}
	static String requireNextRoute_SD() {
		return NbBundle.getMessage(Bundle.class, "requireNextRoute_SD");
	}
	static String reservationDepth_DN() {
		return NbBundle.getMessage(Bundle.class, "reservationDepth_DN");
	}
	static String reservationDepth_SD() {
		return NbBundle.getMessage(Bundle.class, "reservationDepth_SD");
	}
	static String reservationDepthNullText() {
		return NbBundle.getMessage(Bundle.class, "reservationDepthNullText");
	}
	static String reserveTime_DN() {
		return NbBundle.getMessage(Bundle.class, "reserveTime_DN");
	}
	static String reserveTime_SD() {
		return NbBundle.getMessage(Bundle.class, "reserveTime_SD");
	}
	static String reserveWithNextRoute_DN() {
		return NbBundle.getMessage(Bundle.class, "reserveWithNextRoute_DN");
	}
	static String reserveWithNextRoute_SD() {
		return NbBundle.getMessage(Bundle.class, "reserveWithNextRoute_SD");
	}
	static String routePriority_DN() {
		return NbBundle.getMessage(Bundle.class, "routePriority_DN");
	}
	static String routePriority_SD() {
		return NbBundle.getMessage(Bundle.class, "routePriority_SD");
	}
	static String route_BSD() {
		return NbBundle.getMessage(Bundle.class, "route_BSD");
	}
	static String route_DN() {
		return NbBundle.getMessage(Bundle.class, "route_DN");
	}
	static String route_SD() {
		return NbBundle.getMessage(Bundle.class, "route_SD");
	}
	static String routesDescription_DN() {
		return NbBundle.getMessage(Bundle.class, "routesDescription_DN");
	}
	static String routesDescription_SD() {
		return NbBundle.getMessage(Bundle.class, "routesDescription_SD");
	}
	static String signallingSystem_DN() {
		return NbBundle.getMessage(Bundle.class, "signallingSystem_DN");
	}
	static String signallingSystem_SD() {
		return NbBundle.getMessage(Bundle.class, "signallingSystem_SD");
	}
	/**
	 * slowSpeedZoneAll and slowSpeedZoneNone, like forward and backward, carry no suffix; NbBundle
	 * treats them no differently from the suffixed keys.
	 */
	static String slowSpeedZoneAll() {
		return NbBundle.getMessage(Bundle.class, "slowSpeedZoneAll");
	}
	static String slowSpeedZoneNone() {
		return NbBundle.getMessage(Bundle.class, "slowSpeedZoneNone");
	}
	static String slowSpeedZone_DN() {
		return NbBundle.getMessage(Bundle.class, "slowSpeedZone_DN");
	}
	static String slowSpeedZone_SD() {
		return NbBundle.getMessage(Bundle.class, "slowSpeedZone_SD");
	}
	/**
	 * speedType fills {0} of the speedTypeInUse_FS pattern. If the pattern has no {0},
	 * MessageFormat silently drops the argument; a placeholder such as {1}, having no matching
	 * argument, is written out literally as {1}.
	 */
	static String speedTypeInUse_FS(Object speedType) {
		// A null speedType does not fail here; MessageFormat prints it as the text null.
		return NbBundle.getMessage(Bundle.class, "speedTypeInUse_FS", speedType);
	}
	static String speed_DN() {
		return NbBundle.getMessage(Bundle.class, "speed_DN");
	}
	static String speed_SD() {
		return NbBundle.getMessage(Bundle.class, "speed_SD");
	}
	static String speeds_DN() {
		return NbBundle.getMessage(Bundle.class, "speeds_DN");
	}
	static String startingSignal_DN() {
		return NbBundle.getMessage(Bundle.class, "startingSignal_DN");
	}
	static String startingSignal_SD() {
		return NbBundle.getMessage(Bundle.class, "startingSignal_SD");
	}
	static String startingVertex_DN() {
		return NbBundle.getMessage(Bundle.class, "startingVertex_DN");
	}
	static String startingVertex_SD() {
		return NbBundle.getMessage(Bundle.class, "startingVertex_SD");
	}
	static String stopPointDistance_DN() {
		return NbBundle.getMessage(Bundle.class, "stopPointDistance_DN");
	}
	static String stopPointDistance_SD() {
		return NbBundle.getMessage(Bundle.class, "stopPointDistance_SD");
	}
	static String stopPointDistanceNullText() {
		return NbBundle.getMessage(Bundle.class, "stopPointDistanceNullText");
	}
	static String textColor_DN() {
		return NbBundle.getMessage(Bundle.class, "textColor_DN");
	}
	static String textColor_SD() {
		return NbBundle.getMessage(Bundle.class, "textColor_SD");
	}
	static String to_DN() {
		return NbBundle.getMessage(Bundle.class, "to_DN");
	}
	static String to_SD() {
		return NbBundle.getMessage(Bundle.class, "to_SD");
	}
	static String trainPosition_DN() {
		return NbBundle.getMessage(Bundle.class, "trainPosition_DN");
	}
	static String trainPosition_SD() {
		return NbBundle.getMessage(Bundle.class, "trainPosition_SD");
	}
	static String trainStop_DN() {
		return NbBundle.getMessage(Bundle.class, "trainStop_DN");
	}
	/**
	 * The useDistanceTo... keys share stems with the distanceTo... keys above, but each one is
	 * still a separate lookup with its own properties entry.
	 */
	static String useDistanceToATPReleasePoint_DN() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToATPReleasePoint_DN");
	}
	static String useDistanceToATPReleasePoint_SD() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToATPReleasePoint_SD");
	}
	static String useDistanceToReleasePoint_DN() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToReleasePoint_DN");
	}
	static String useDistanceToReleasePoint_SD() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToReleasePoint_SD");
	}
	static String useDistanceToReservationPoint_DN() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToReservationPoint_DN");
	}
	static String useDistanceToReservationPoint_SD() {
		return NbBundle.getMessage(Bundle.class, "useDistanceToReservationPoint_SD");
	}
	static String uuid_DN() {
		return NbBundle.getMessage(Bundle.class, "uuid_DN");
	}
	static String uuid_SD() {
		return NbBundle.getMessage(Bundle.class, "uuid_SD");
	}
	static String validForHeadOnly_DN() {
		return NbBundle.getMessage(Bundle.class, "validForHeadOnly_DN");
	}
	static String validForHeadOnly_SD() {
		return NbBundle.getMessage(Bundle.class, "validForHeadOnly_SD");
	}
	/**
	 * NAME_MicroItem and DISPLAYNAME_MicroItem use upper-case prefixes; keys are case-sensitive,
	 * so they never collide with lower-case keys such as name_DN.
	 */
	static String NAME_MicroItem() {
		return NbBundle.getMessage(Bundle.class, "NAME_MicroItem");
	}
	static String DISPLAYNAME_MicroItem() {
		return NbBundle.getMessage(Bundle.class, "DISPLAYNAME_MicroItem");
	}
	/**
	 * none_DN stands alone with no _SD key in this class.
	 */
	static String none_DN() {
		return NbBundle.getMessage(Bundle.class, "none_DN");
	}
	/**
	 * The private constructor blocks instantiation; every member is static, so an instance would
	 * have nothing to hold.
	 */
	private Bundle() {
	}
}
