/*
 * Pairs a prototype aspect with its position in a standard aspect sequence, so that an aspect can
 * step forward through its sequence and be adapted to a signal type. deriveForSignalType keeps
 * this aspect when the signal type shows its aspect type. Otherwise it uses the prototype's
 * fallback at the same position, or else moves on to the next aspect in the sequence.
 * deriveNextAspect and deriveRepeatedAspect build on that adaptation, skip aspects the outgoing
 * route does not make available, and then weigh the result against the proceed aspect. Route
 * availability, composition and components all come from the prototype.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Collection;
import java.util.Objects;

public class SignalAspectFromSequence extends AbstractSignalAspect implements SignalAspect {
  protected final StandardSignalAspectSequence sequence;
  protected final int aspectIndex;
  /**
   * Kept apart from the superclass state so that fallback lookup, route availability and
   * components can be delegated to it.
   */
  protected final SignalAspect prototype;

  public SignalAspectFromSequence(
      SignalAspect prototype,
      StandardSignalAspectSequence sequence,
      int aspectIndex) {
    super(prototype);
    this.sequence = sequence;
    this.aspectIndex = aspectIndex;
    this.prototype = prototype;
  }

  @Override
  public boolean isDefaultStopAspect() {
    // Only position 0 of the sequence counts as the default stop, so a stop aspect found later in
    // the sequence gives false.
    return isStopAspect() && aspectIndex == 0;
  }


  @Override
  public boolean isPartOfSequence() {
    return true;
  }

  public SignalAspectSequence getSequence() {
    return sequence;
  }

  public int getAspectIndex() {
    return aspectIndex;
  }

  /**
   * The recursion ends only when some later aspect has its type present on the signal or has a
   * fallback, so it relies on the sequence eventually yielding one; outgoingRoute is passed along
   * but not read here.
   */
  public SignalAspectFromSequence deriveForSignalType(
      SignalType signalType,
      SignallingRoute outgoingRoute) {
    if (signalType.isAspectTypePresent(getType())) {
      return this;
    }

    SignalAspect fallback = prototype.getFallback(signalType);
    if (fallback != null) {
      // The fallback is wrapped with the same sequence and index, so it keeps this aspect's place
      // in the sequence and compares equal to it under equals.
      return new SignalAspectFromSequence(fallback, sequence, aspectIndex);
    }

    return getNextAspect().deriveForSignalType(signalType, outgoingRoute);
  }

  public SignalAspectFromSequence getNextAspect() {
    return sequence.getNextAspect(this);
  }

  @Override
  public SignalAspect deriveNextAspect(
      SignalType signalType,
      SignalAspect proceedAspect,
      SignallingRoute outgoingRoute) {
    // Construct the next aspect based on this sequence
    SignalAspectFromSequence nextAspectOwnSequence = getNextAspect().deriveForSignalType(
        signalType,
        outgoingRoute);

    // Find the next available aspect not masked by the outgoing route
    while (!nextAspectOwnSequence.isAvailableOnRoute(outgoingRoute)) {
      // Each pass steps one position further and adapts again, so if the aspect at index 1 is
      // masked by the route, index 2 is tried next.
      nextAspectOwnSequence = nextAspectOwnSequence.getNextAspect()
          .deriveForSignalType(signalType, outgoingRoute);
    }

    // Determine proceed aspect
    if (nextAspectOwnSequence.isMoreRestrictive(proceedAspect)) {
      return nextAspectOwnSequence;
    }

    return proceedAspect;
  }

  @Override
  public SignalAspect deriveRepeatedAspect(
      SignalType signalType,
      SignalAspect proceedAspect,
      SignallingRoute outgoingRoute) {
    // Starts from this aspect itself rather than the next one, so the current indication is
    // repeated.
    SignalAspectFromSequence nextAspectOwnSequence = deriveForSignalType(
        signalType,
        outgoingRoute);

    // Find the next available aspect not masked by the outgoing route
    while (!nextAspectOwnSequence.isAvailableOnRoute(outgoingRoute)) {
      nextAspectOwnSequence = nextAspectOwnSequence.getNextAspect()
          .deriveForSignalType(signalType, outgoingRoute);
    }

    // Determine proceed aspect
    if (proceedAspect.isMoreRestrictive(nextAspectOwnSequence)) {
      return proceedAspect;
    }

    return nextAspectOwnSequence;
  }

  @Override
  public boolean isAvailableOnRoute(SignallingRoute outgoingRoute) {
    return prototype.isAvailableOnRoute(outgoingRoute);
  }

  @Override
  public boolean isComposite() {
    return prototype.isComposite();
  }

  @Override
  public Collection<SignalAspect> getComponents() {
    return prototype.getComponents();
  }

  @Override
  public int hashCode() {
    // Uses only the sequence and the index, which equals also requires to match when two sequence
    // aspects are compared.
    int hash = 5;
    hash = 11 * hash + Objects.hashCode(this.sequence);
    hash = 11 * hash + this.aspectIndex;
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }

    if (obj instanceof SignalAspectFromSequence) {
      final SignalAspectFromSequence other = (SignalAspectFromSequence) obj;
      if (this.aspectIndex != other.aspectIndex) {
        return false;
      }
      return Objects.equals(this.sequence, other.sequence);
    }

    // An object that passes super.equals but is not a sequence aspect counts as equal, with no
    // index or sequence check.
    return true;
  }
}
