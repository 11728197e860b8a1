/*
 * Builds a fixed catalogue of French signal aspects and aspect sequences, then answers the
 * SignallingSystem queries from it. The constructor creates the simple aspects first, then
 * composite aspects made from them, then sequences that list aspects in order. The two
 * speed-restriction sequences are derivable and hold alternative sequences keyed by pairs of
 * SignalAspectType. Route queries choose a proceed sequence from whether the route diverges and
 * its minimum speed limit, and stop queries choose by signal control. The indication,
 * maximum-speed and slow-zone queries map a matched aspect to speeds in metres per second, where
 * 160 km/h is 44.44. All state is final and set during construction.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registering under both SignallingSystem and this class lets Lookup find the instance among all
 * signalling systems or directly by type, which getInstance relies on.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = FRSignallingSystem.class)})
public class FRSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock {

  // Codes for aspects and sequence names. A composite code joins its parts with " + ", so "RR + A"
  // is RAPPEL_RALENTISSEMENT_30 shown with AVERTISSEMENT. A code in parentheses is a variant of
  // the same letters, as "(R)" beside "R".
  public static final String CARRE = "C";
  public static final String SEMAPHORE = "S";
  public static final String SEMAPHORE_DOUBLE_AVERTISSEMENT = "S + A + A";
  public static final String SEMAPHORE_SEMAPHORE_SANS_ARRET = "S + (S)";
  public static final String SEMAPHORE_SANS_ARRET = "(S)";
  public static final String AVERTISSEMENT = "A";
  public static final String PREAVERTISSEMENT = "(A)";
  public static final String RAPPEL_RALENTISSEMENT_30 = "RR";
  public static final String RAPPEL_RALENTISSEMENT_60 = "(RR)";
  public static final String RALENTISSEMENT_30 = "R";
  public static final String RALENTISSEMENT_60 = "(R)";
  public static final String RAPPEL_RALENTISSEMENT_30_AVERTISSEMENT = "RR + A";
  public static final String RAPPEL_RALENTISSEMENT_60_AVERTISSEMENT = "(RR) + A";
  public static final String RAPPEL_RALENTISSEMENT_30_PREAVERTISSEMENT = "RR + (A)";
  public static final String RAPPEL_RALENTISSEMENT_60_PREAVERTISSEMENT = "(RR) + (A)";
  public static final String RALENTISSEMENT_60_PREAVERTISSEMENT = "(R) + (A)";
  public static final String RALENTISSEMENT_160 = "(VL)";
  public static final String VOIE_LIBRE = "VL";
  public static final String MANOEUVRE = "M";
  public static final String MANOEUVRE_REDUITE = "(M)";
  public static final String CARRE_VIOLET = "Cv";
  public static final String DISQUE = "D";

  private final SignalAspect voieLibre;
  private final SignalAspect ralentissement160;
  private final SignalAspect avertissement;
  private final SignalAspect preavertissement;
  // carre, carreViolet and disque are created in field initializers, which run before the
  // constructor body; every other aspect is assigned in the constructor.
  private final SignalAspect carre = StandardSignalAspect.stop(CARRE, 131, this);
  private final SignalAspect semaphore;
  private final SignalAspect semaphoreSansArret;
  private final SignalAspect manoeuvre;
  private final SignalAspect manoeuvreReduite;
  private final SignalAspect carreViolet = StandardSignalAspect.stop(CARRE_VIOLET, 130, this);
  private final SignalAspect ralentissement30;
  private final SignalAspect rappelRalentissement30;
  private final SignalAspect ralentissement60;
  private final SignalAspect rappelRalentissement60;
  private final SignalAspect disque = StandardSignalAspect.stop(DISQUE, 120, this);
  private final SignalAspect rappelRalentissement30avertissement;
  private final SignalAspect rappelRalentissement60avertissement;
  private final SignalAspect rappelRalentissement30preavertissement;
  private final SignalAspect rappelRalentissement60preavertissement;
  private final SignalAspect ralentissement60preavertissement;

  // These fields are declared as StandardSignalAspectSequence, yet proceed30Sequence and
  // proceed60Sequence start from DerivableSignalAspectSequence, so the builder chains below must
  // return a value of this type.
  private final StandardSignalAspectSequence proceedSequence, proceed30Sequence, proceed60Sequence,
          proceed30AvertissementSequence, proceed60AvertissementSequence,
          proceedManoeuvreSequence, proceedManoeuvreReduiteSequence,
          semaphoreStopSequence, semaphoreDoubleAvertissementStopSequence, semaphoreSemaphoreSansArretStopSequence,
          carreStopSequence, carreVioletStopSequence;

  public FRSignallingSystem() {

    // Components have to exist before the composites and sequences that use them. Java rejects
    // reading a blank final field before it is assigned, so moving these steps out of order fails
    // to compile rather than passing null.
    semaphore = StandardSignalAspect.stop(SEMAPHORE, 110, this);
    semaphoreSansArret = StandardSignalAspect.stop(SEMAPHORE_SANS_ARRET, 100, this);
    manoeuvreReduite = StandardSignalAspect.proceed(MANOEUVRE_REDUITE, 91, this);
    manoeuvre = StandardSignalAspect.proceed(MANOEUVRE, 90, this);
    rappelRalentissement30 = StandardSignalAspect.proceed(RAPPEL_RALENTISSEMENT_30, 80, this);
    rappelRalentissement60 = StandardSignalAspect.proceed(RAPPEL_RALENTISSEMENT_60, 70, this);
    avertissement = StandardSignalAspect.approach(AVERTISSEMENT, 60, this);
    ralentissement30 = StandardSignalAspect.proceed(RALENTISSEMENT_30, 50, this);
    preavertissement = StandardSignalAspect.advancedApproach(PREAVERTISSEMENT, 40, this);
    ralentissement60 = StandardSignalAspect.proceed(RALENTISSEMENT_60, 30, this);
    // only shown on routes allowing more than 160 km/h
    ralentissement160 = StandardSignalAspect.proceed(RALENTISSEMENT_160, 20, this)
            .withCondition(route -> route.getMaximumSpeed() > 44.44444444444444);
    voieLibre = StandardSignalAspect.proceed(VOIE_LIBRE, 10, this);

    // Each composite is an aspect with its own type, here approach, and it records its two
    // components; its code names those parts in the same order.
    rappelRalentissement60avertissement =
            StandardSignalAspect.approach(RAPPEL_RALENTISSEMENT_60_AVERTISSEMENT, 72, this)
            .withComponents(rappelRalentissement60, avertissement);

    rappelRalentissement60preavertissement =
            StandardSignalAspect.advancedApproach(RAPPEL_RALENTISSEMENT_60_PREAVERTISSEMENT, 71, this)
            .withComponents(rappelRalentissement60, preavertissement);

    rappelRalentissement30avertissement =
            StandardSignalAspect.approach(RAPPEL_RALENTISSEMENT_30_AVERTISSEMENT, 82, this)
            .withComponents(rappelRalentissement30, avertissement);

    rappelRalentissement30preavertissement =
            StandardSignalAspect.advancedApproach(RAPPEL_RALENTISSEMENT_30_PREAVERTISSEMENT, 81, this)
            .withComponents(rappelRalentissement30, preavertissement);

    // This is the only composite given a fallback: for SignalAspectType.PROCEED it names
    // ralentissement60, which is its own first component.
    ralentissement60preavertissement =
            StandardSignalAspect.advancedApproach(RALENTISSEMENT_60_PREAVERTISSEMENT, 31, this)
            .withComponents(ralentissement60, preavertissement)
            .withFallback(SignalAspectType.PROCEED, ralentissement60);

    // The plain proceed sequence holds voieLibre alone and is the forward sequence of both
    // derivable sequences.
    proceedSequence =
            new StandardSignalAspectSequence(
                    VOIE_LIBRE,
                    this,
                    voieLibre);

    // The base list is rappelRalentissement30, ralentissement30, ralentissement160, voieLibre.
    // Each withDerivedSequence or withRepeatedSequence call pairs two SignalAspectType values with
    // an alternative that swaps only the first aspect for a composite. The APPROACH keys get
    // rappelRalentissement30avertissement and the ADVANCED_APPROACH keys get
    // rappelRalentissement30preavertissement.
    proceed30Sequence =
            new DerivableSignalAspectSequence(
                    RAPPEL_RALENTISSEMENT_30,
                    this,
                    rappelRalentissement30, ralentissement30, ralentissement160, voieLibre)
            .withForwardSequence(proceedSequence)
            .withDerivedSequence(SignalAspectType.APPROACH, SignalAspectType.STOP,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_30 + "**",
                            this,
                            rappelRalentissement30avertissement,
                            ralentissement30,
                            ralentissement160,
                            voieLibre))
            .withDerivedSequence(SignalAspectType.ADVANCED_APPROACH, SignalAspectType.APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_30 + "****",
                            this,
                            rappelRalentissement30preavertissement,
                            ralentissement30,
                            ralentissement160,
                            voieLibre))
            .withRepeatedSequence(SignalAspectType.APPROACH, SignalAspectType.APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_30 + "**",
                            this,
                            rappelRalentissement30avertissement,
                            ralentissement30,
                            ralentissement160,
                            voieLibre))
            .withRepeatedSequence(SignalAspectType.ADVANCED_APPROACH, SignalAspectType.ADVANCED_APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_30 + "****",
                            this,
                            rappelRalentissement30preavertissement,
                            ralentissement30,
                            ralentissement160,
                            voieLibre));

    // Follows the same pattern as proceed30Sequence, but the alternatives change their tails too.
    // The APPROACH ones continue with ralentissement60preavertissement and then voieLibre, the
    // ADVANCED_APPROACH ones with ralentissement60 and then voieLibre. None of the four includes
    // ralentissement160.
    proceed60Sequence =
            new DerivableSignalAspectSequence(
                    RAPPEL_RALENTISSEMENT_60,
                    this,
                    rappelRalentissement60, ralentissement60, ralentissement160, voieLibre)
            .withForwardSequence(proceedSequence)
            .withDerivedSequence(SignalAspectType.APPROACH, SignalAspectType.STOP,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_60 + "**",
                            this,
                            rappelRalentissement60avertissement,
                            ralentissement60preavertissement,
                            voieLibre))
            .withDerivedSequence(SignalAspectType.ADVANCED_APPROACH, SignalAspectType.APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_60 + "****",
                            this,
                            rappelRalentissement60preavertissement,
                            ralentissement60,
                            voieLibre))
            .withRepeatedSequence(SignalAspectType.APPROACH, SignalAspectType.APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_60 + "**",
                            this,
                            rappelRalentissement60avertissement,
                            ralentissement60preavertissement,
                            voieLibre))
            .withRepeatedSequence(SignalAspectType.ADVANCED_APPROACH, SignalAspectType.ADVANCED_APPROACH,
                    new StandardSignalAspectSequence(
                            RALENTISSEMENT_60 + "****",
                            this,
                            rappelRalentissement60preavertissement,
                            ralentissement60,
                            voieLibre));

    // A plain sequence whose first aspect is a composite. Unlike the alternatives held inside the
    // derivable sequences, it is offered directly by getSequencesForProceed.
    proceed30AvertissementSequence =
            new StandardSignalAspectSequence(
                    RAPPEL_RALENTISSEMENT_30_AVERTISSEMENT,
                    this,
                    rappelRalentissement30avertissement, ralentissement30, ralentissement160, voieLibre);

    proceed60AvertissementSequence =
            new StandardSignalAspectSequence(
                    RAPPEL_RALENTISSEMENT_60_AVERTISSEMENT,
                    this,
                    rappelRalentissement60avertissement, ralentissement60preavertissement, ralentissement160, voieLibre);

    // The manoeuvre sequences share one tail with the stop sequences: avertissement,
    // preavertissement, ralentissement160, voieLibre.
    proceedManoeuvreSequence =
            new StandardSignalAspectSequence(
                    MANOEUVRE,
                    this,
                    manoeuvre, avertissement, preavertissement, ralentissement160, voieLibre);

    proceedManoeuvreReduiteSequence =
            new StandardSignalAspectSequence(
                    MANOEUVRE_REDUITE,
                    this,
                    manoeuvreReduite, avertissement, preavertissement, ralentissement160, voieLibre);

    semaphoreStopSequence =
            new StandardSignalAspectSequence(
                    SEMAPHORE,
                    this,
                    semaphore, avertissement, preavertissement, ralentissement160, voieLibre);

    // avertissement appears twice here, so this list is one aspect longer than
    // semaphoreStopSequence.
    semaphoreDoubleAvertissementStopSequence =
            new StandardSignalAspectSequence(
                    SEMAPHORE_DOUBLE_AVERTISSEMENT,
                    this,
                    semaphore, avertissement, avertissement, preavertissement, ralentissement160, voieLibre);

    // semaphoreSansArret sits second, between semaphore and the shared tail.
    semaphoreSemaphoreSansArretStopSequence =
            new StandardSignalAspectSequence(
                    SEMAPHORE_SEMAPHORE_SANS_ARRET,
                    this,
                    semaphore, semaphoreSansArret, avertissement, preavertissement, ralentissement160, voieLibre);

    carreStopSequence =
            new StandardSignalAspectSequence(
                    CARRE,
                    this,
                    carre, avertissement, preavertissement, ralentissement160, voieLibre);

    // Identical to carreStopSequence except that it starts with carreViolet.
    carreVioletStopSequence =
            new StandardSignalAspectSequence(
                    CARRE_VIOLET,
                    this,
                    carreViolet, avertissement, preavertissement, ralentissement160, voieLibre);

  }

  // Returns the instance the default Lookup holds for this class, as registered by the annotation
  // above. Lookup returns null when nothing is registered for the class.
  public static FRSignallingSystem getInstance() {
    return Lookup.getDefault().lookup(FRSignallingSystem.class);
  }

  @Override
  public Set<SignalType> getSupportedSignals() {
    // Lists five signal types; this system declares support for no others.
    return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT, SignalType.DISTANT_3_ASPECT,
            SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS);
  }

  @Override
  public String getCode() {
    // getCode and getDisplayName both return "FR".
    return "FR";
  }

  @Override
  public String getDisplayName() {
    return "FR";
  }

  @Override
  public String getShortDescription() {
    return "Generic French signalling system";
  }

  @Override
  public List<StandardSignalAspectSequence> getSequencesForProceed() {
    // Lists eight candidates in a fixed order. It includes
    // semaphoreSemaphoreSansArretStopSequence, which getSequencesForStop does not list. The
    // derived alternatives held inside proceed30Sequence and proceed60Sequence are not listed on
    // their own.
    return ImmutableList.of(
            proceedSequence,
            proceed60Sequence,
            proceed60AvertissementSequence,
            proceed30Sequence,
            proceed30AvertissementSequence,
            proceedManoeuvreSequence,
            semaphoreSemaphoreSansArretStopSequence,
            proceedManoeuvreReduiteSequence);
  }

  @Override
  public List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
    // Only the reduced manoeuvre sequence is offered for entering an occupied block.
    return ImmutableList.of(proceedManoeuvreReduiteSequence);
  }

  @Override
  public List<? extends SignalAspectSequence> getSequencesForStop() {
    // Of these four, carreStopSequence and semaphoreStopSequence are also the defaults that
    // getDefaultSequenceForStop returns.
    return ImmutableList.of(
            carreStopSequence,
            semaphoreStopSequence,
            semaphoreDoubleAvertissementStopSequence,
            carreVioletStopSequence);
  }

  @Override
  public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
    // The thresholds are in metres per second. A diverging route with a minimum limit of 10 m/s
    // gets proceed30Sequence, and one at 20 m/s (72 km/h) fails the first test and passes the
    // second, getting proceed60Sequence. At 25 m/s or more, or on a straight route, the result is
    // proceedSequence.
    if (route.isDiverging()) {
      final double minimumSpeedLimit = route.getMinimumSpeedLimit();
      // 60 km/h
      if (minimumSpeedLimit < 16.666666666666668) {
        return proceed30Sequence;
      // 90 km/h
      } else if (minimumSpeedLimit < 25.0) {
        return proceed60Sequence;
      }
    }
    return proceedSequence;
  }

  @Override
  public StandardSignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
    // AUTOMATIC control gives the semaphore sequence and CONTROLLED gives the carre sequence. Any
    // other control value throws IllegalArgumentException with that value in the message.
    switch (signal.getControl()) {
      case AUTOMATIC:
        return semaphoreStopSequence;
      case CONTROLLED:
        return carreStopSequence;
      default:
        throw new IllegalArgumentException("Unsupported signal control: " + signal.getControl());
    }
  }

  @Override
  protected SignalAspect getDefaultWarningAspect() {
    // Takes the aspect that follows semaphore in semaphoreStopSequence, so reordering that
    // sequence changes the default warning aspect.
    return semaphoreStopSequence.getFirstAspect().getNextAspect();
  }

  @Override
  public SignalIndication getSignalIndication(SignalAspect signalAspect,
          SpeedType trainsetSpeedType,
          Train train,
          SignallingRoute outgoingRoute) {

    // The tests run in order and stop at the first match. An aspect that matches none of them gets
    // an indication built from an untouched builder.
    SignalIndication.Builder builder = SignalIndication.builder();

    // carre, carreViolet and disque get the same settings as semaphore and semaphoreSansArret
    // below: speed limit 0 at the signal, acceleration limit 8.333333333333334 and expected
    // braking.
    if (signalAspect.matches(carre) || signalAspect.matches(carreViolet) || signalAspect.matches(disque)) {
      builder = builder
              .withSpeedLimitAtSignal(0d)
              .withAccelerationLimit(8.333333333333334)
              .expectBraking();
    } else if (signalAspect.matches(semaphore)) {
      builder = builder
              .withSpeedLimitAtSignal(0d)
              .withAccelerationLimit(8.333333333333334)
              .expectBraking();
    } else if (signalAspect.matches(semaphoreSansArret)) {
      builder = builder
              .withSpeedLimitAtSignal(0d)
              .withAccelerationLimit(8.333333333333334)
              .expectBraking();
    } else if (signalAspect.matches(avertissement)) {
      // avertissement and preavertissement only set expected braking and give no speed.
      builder = builder
              .expectBraking();
    } else if (signalAspect.matches(preavertissement)) {
      builder = builder
              .expectBraking();
    } else if (signalAspect.matches(ralentissement160)) {
      // 160 km/h
      builder = builder
              .withTargetSpeedFromSignalSight(44.44444444444444);
    }

    return builder.build();
  }

  @Override
  public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
    // The deciding aspect is the first one of the proceed sequence that the inherited
    // getSequenceForProceed picks for this route.
    SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
    // Results are in metres per second. semaphore always gives 8.33 (30 km/h) and either manoeuvre
    // aspect gives 2.78 (10 km/h). The rappel aspects give 30 or 60 km/h only when the route has a
    // slow speed zone set; otherwise they fall through to the last branch like any other aspect.
    if (proceedAspect.matches(semaphore)) {
      // 30 km/h
      return 8.333333333333334;
    } else if (proceedAspect.matches(manoeuvre) || proceedAspect.matches(manoeuvreReduite)) {
      // 10 km/h
      return 2.7777777777777777;
    } else if (proceedAspect.matches(rappelRalentissement30) && outgoingRoute.isSlowSpeedZoneSet()) {
      // 30 km/h
      return 8.333333333333334;
    } else if (proceedAspect.matches(rappelRalentissement60) && outgoingRoute.isSlowSpeedZoneSet()) {
      // 60 km/h
      return 16.666666666666668;
    } else {
      // No finite speed exceeds POSITIVE_INFINITY, so this result puts no bound on speed.
      return Double.POSITIVE_INFINITY;
    }
  }

  @Override
  public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
    // Only two aspects get a nonzero maximum: voieLibre is unbounded and ralentissement160 is
    // 44.44 m/s (160 / 3.6). Every other aspect returns 0, approach and manoeuvre aspects
    // included.
    if (signalAspect.matches(voieLibre)) {
      return Double.POSITIVE_INFINITY;
    } else if (signalAspect.matches(ralentissement160)) {
      // 160 km/h
      return 44.44444444444444;
    } else {
      return 0;
    }
  }

  @Override
  public List<SignalAspect> getAllAspects() {
    // Lists nineteen aspects, the simple ones first and then the five composites. disque is a
    // field of this class but is not in this list.
    return ImmutableList.of(
            voieLibre, ralentissement160, preavertissement, avertissement,
            carre, semaphoreSansArret, semaphore, manoeuvre, manoeuvreReduite, carreViolet,
            ralentissement30, rappelRalentissement30, ralentissement60, rappelRalentissement60,
            rappelRalentissement30avertissement, rappelRalentissement60avertissement,
            rappelRalentissement30preavertissement, rappelRalentissement60preavertissement, ralentissement60preavertissement);
  }

  // These getters return the objects built in the constructor themselves, so every caller shares
  // the same instances.
  public StandardSignalAspectSequence getCarreStopSequence() {
    return carreStopSequence;
  }

  public StandardSignalAspectSequence getCarreVioletStopSequence() {
    return carreVioletStopSequence;
  }

  public StandardSignalAspectSequence getProceedSequence() {
    return proceedSequence;
  }

  // Returns the derivable sequence under its declared StandardSignalAspectSequence type.
  public StandardSignalAspectSequence getProceed30Sequence() {
    return proceed30Sequence;
  }

  public StandardSignalAspectSequence getProceed60Sequence() {
    return proceed60Sequence;
  }

  public StandardSignalAspectSequence getProceedManoeuvreSequence() {
    return proceedManoeuvreSequence;
  }

  public StandardSignalAspectSequence getProceedManoeuvreReduiteSequence() {
    return proceedManoeuvreReduiteSequence;
  }

  public StandardSignalAspectSequence getSemaphoreStopSequence() {
    return semaphoreStopSequence;
  }

  public SignalAspect getCarre() {
    return carre;
  }

  public SignalAspect getSemaphore() {
    return semaphore;
  }

  // Within this class, disque appears only here and in the stop branch of getSignalIndication,
  // since no sequence and not getAllAspects contain it.
  public SignalAspect getDisque() {
    return disque;
  }

  public SignalAspect getAvertissement() {
    return avertissement;
  }

  public SignalAspect getVoieLibre() {
    return voieLibre;
  }

  public SignalAspect getPreavertissement() {
    return preavertissement;
  }

  public SignalAspect getRalentissement160() {
    return ralentissement160;
  }

  public SignalAspect getSemaphoreSansArret() {
    return semaphoreSansArret;
  }

  public SignalAspect getManoeuvre() {
    return manoeuvre;
  }

  public SignalAspect getManoeuvreReduite() {
    return manoeuvreReduite;
  }

  public SignalAspect getCarreViolet() {
    return carreViolet;
  }

  public SignalAspect getRalentissement30() {
    return ralentissement30;
  }

  public SignalAspect getRappelRalentissement30() {
    return rappelRalentissement30;
  }

  public SignalAspect getRalentissement60() {
    return ralentissement60;
  }

  public SignalAspect getRappelRalentissement60() {
    return rappelRalentissement60;
  }

  public SignalAspect getRappelRalentissement30avertissement() {
    return rappelRalentissement30avertissement;
  }

  public SignalAspect getRappelRalentissement60avertissement() {
    return rappelRalentissement60avertissement;
  }

  public SignalAspect getRappelRalentissement30preavertissement() {
    return rappelRalentissement30preavertissement;
  }

  public SignalAspect getRappelRalentissement60preavertissement() {
    return rappelRalentissement60preavertissement;
  }

  // Returns the composite that carries the PROCEED fallback to ralentissement60.
  public SignalAspect getRalentissement60preavertissement() {
    return ralentissement60preavertissement;
  }

}
