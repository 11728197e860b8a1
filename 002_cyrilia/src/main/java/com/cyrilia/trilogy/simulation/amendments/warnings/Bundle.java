/*
 * Typed accessors for localized strings looked up through NetBeans NbBundle. Each method returns
 * the message stored under the key that matches its own name, resolved against this class's
 * package. The one method that takes arguments fills them into its message pattern in order. The
 * class is never instantiated and is visible only within the package.
 */
package com.cyrilia.trilogy.simulation.amendments.warnings;

import org.openide.util.NbBundle;

class Bundle {

  static String DanglingConnectionAmendmentAction_DN() {
    return NbBundle.getMessage(Bundle.class, "DanglingConnectionAmendmentAction_DN");
  }

  /**
   * The train number and station or track code are substituted into the message pattern as its
   * first and second arguments.
   */
  static String DanglingConnectionAmendmentAction_FS(Object Inbound_train_number, Object Station_or_Station_Track_code) {
    return NbBundle.getMessage(Bundle.class, "DanglingConnectionAmendmentAction_FS", Inbound_train_number, Station_or_Station_Track_code);
  }

  static String description_DN() {
    return NbBundle.getMessage(Bundle.class, "description_DN");
  }

  static String description_SD() {
    return NbBundle.getMessage(Bundle.class, "description_SD");
  }

  static String inboundTrainNumber_DN() {
    return NbBundle.getMessage(Bundle.class, "inboundTrainNumber_DN");
  }

  static String inboundTrainNumber_SD() {
    return NbBundle.getMessage(Bundle.class, "inboundTrainNumber_SD");
  }

  static String stationTrackCode_DN() {
    return NbBundle.getMessage(Bundle.class, "stationTrackCode_DN");
  }

  static String stationTrackCode_SD() {
    return NbBundle.getMessage(Bundle.class, "stationTrackCode_SD");
  }

  /**
   * The private constructor keeps the class a pure holder of static lookups.
   */
  private Bundle() {
  }

}
