/*
 * Describes a coded, named list of aspects belonging to a signalling system. findAspect scans the
 * list for the first aspect with a matching code and returns null if none matches. byCode resolves
 * the system first and then matches each sequence on its code or its display name. By default,
 * derive and repeat return the same sequence.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.List;

public interface SignalAspectSequence {
  String getDisplayName();

  String getCode();

  SignalAspect getFirstAspect();

  List<? extends SignalAspect> getAspects();

  SignallingSystem getSignallingSystem();


  default SignalAspect findAspect(String code) {
    for (SignalAspect aspect : getAspects()) {
      if (aspect.getCode().equals(code)) {
        return aspect;
      }
    }
    return null;
  }

  /**
   * Returns null when the system is unknown or no sequence matches. Per sequence the code is
   * checked before the display name, and the first match wins.
   */
  static SignalAspectSequence byCode(
      String signallingSystemName,
      String signalAspectSequenceCode) {
    SignallingSystem targetSignallingSystem = SignallingSystem.byCode(signallingSystemName);
    if (targetSignallingSystem == null) {
      return null;
    }

    for (SignalAspectSequence signalAspectSequence : targetSignallingSystem.getAllAspectSequences()) {
      if (signalAspectSequenceCode.equals(signalAspectSequence.getCode())) {
        return signalAspectSequence;
      } else if (signalAspectSequenceCode.equals(signalAspectSequence.getDisplayName())) {
        return signalAspectSequence;
      }
    }

    return null;
  }

  default SignalAspectSequence derive(
      SignalType signalType,
      SignalAspect nextSignalAspect) {
    return this;
  }

  default SignalAspectSequence repeat(
      SignalType signalType,
      SignalAspect nextSignalAspect) {
    return this;
  }
}
