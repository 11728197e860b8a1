/*
 * Defines the Serbian signalling rules as a NetBeans Lookup service that builds its aspects and
 * aspect sequences once in the constructor. It hands them out through the SignallingSystem queries
 * and through the typed getters used by SRBSignalShapeSource. Proceed uses a plain green sequence
 * on straight routes and a derivable flashing-yellow sequence on diverging or converging ones,
 * while stop and call-on each have a single sequence. getSignalIndication turns the red, call-on
 * and yellow aspects into speed and braking limits. Because getInstance looks the object up,
 * callers share whichever instance Lookup registered.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithApproachControl;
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
 * Registering under both services lets generic code find this system among all SignallingSystem
 * providers and lets getInstance fetch it by its own class.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = SRBSignallingSystem.class)})
public class SRBSignallingSystem extends AbsoluteBlockSignallingSystem implements
        SignallingSystem,
        SignallingSystemWithEntryInOccupiedBlock,
        SignallingSystemWithApproachControl {

    // Dividing a km/h value by this gives m/s; for example 30 / 3.6 ≈ 8.33.
    protected final static double MS_TO_KMH = 3.6;

    // RED and RED_FLASHING_YELLOW are compile-time constants, so these initializers can use them
    // although they are declared further down; these two aspects exist before the constructor body
    // runs.
    private final StandardSignalAspect redAspect = StandardSignalAspect.stop(RED, 100, this);

    private final StandardSignalAspect yellowAspect;
    private final StandardSignalAspect greenAspect;
    private final StandardSignalAspect flashingYellowAspect;
    private final StandardSignalAspect flashingGreenAspect;
    private final StandardSignalAspect redFlashingYellowAspect = StandardSignalAspect.stop(RED_FLASHING_YELLOW, 90, this);
    private final StandardSignalAspect yellowFlashingYellowAspect;
    private final StandardSignalAspect flashingGreenFlashingYellowAspect;
    private final StandardSignalAspect greenFlashingYellowAspect;

    private final StandardSignalAspectSequence proceedSequence;
    private final StandardSignalAspectSequence proceedDivergingSequence;
    private final StandardSignalAspectSequence stopSequence;
    private final StandardSignalAspectSequence callOnSequence;

    public static final String RED = "Red";
    public static final String GREEN = "Green";
    public static final String YELLOW = "Yellow";
    public static final String YELLOW_FLASHING_YELLOW = "Yellow + Flashing yellow";
    public static final String FLASHING_YELLOW = "Flashing yellow";
    public static final String RED_FLASHING_YELLOW = "Red + Flashing yellow";
    public static final String FLASHING_GREEN_FLASHING_YELLOW = "Flashing green + Flashing yellow";
    public static final String GREEN_FLASHING_YELLOW = "Green + Flashing yellow";
    public static final String DOUBLE_YELLOW = "Double yellow";
    public static final String FLASHING_GREEN = "Flashing green";

    // Simple aspects are created first because the combined ones take them as components and the
    // sequences take both; reading a blank final field before it is assigned would not compile.
    public SRBSignallingSystem() {
        yellowAspect = StandardSignalAspect.approach(YELLOW, 30, this);
        flashingYellowAspect = StandardSignalAspect.proceed(FLASHING_YELLOW, 35, this);
        flashingGreenAspect = StandardSignalAspect.proceed(FLASHING_GREEN, 20, this);
        greenAspect = StandardSignalAspect.proceed(GREEN, 10, this);

        greenFlashingYellowAspect = StandardSignalAspect.proceed(GREEN_FLASHING_YELLOW, 45, this)
                .withComponents(greenAspect, flashingYellowAspect);
        flashingGreenFlashingYellowAspect = StandardSignalAspect.proceed(FLASHING_GREEN_FLASHING_YELLOW, 30, this)
                .withComponents(flashingGreenAspect, flashingYellowAspect);

        yellowFlashingYellowAspect = StandardSignalAspect.approach(YELLOW_FLASHING_YELLOW, 70, this)
                .withComponents(yellowAspect, flashingYellowAspect);

        proceedSequence = new StandardSignalAspectSequence(GREEN, this,
                greenAspect);
        // The base diverging sequence starts with green plus flashing yellow. withDerivedSequence
        // attaches an alternative keyed by redAspect, which starts with yellow plus flashing
        // yellow, and one keyed by flashingYellowAspect, which starts with flashing green plus
        // flashing yellow. All three continue with flashing green and then green.
        proceedDivergingSequence = new DerivableSignalAspectSequence("Flashing yellow", this,
                greenFlashingYellowAspect, flashingGreenAspect, greenAspect)
                .withForwardSequence(proceedSequence)
                .withDerivedSequence(redAspect, new StandardSignalAspectSequence(YELLOW_FLASHING_YELLOW, this,
                        yellowFlashingYellowAspect, flashingGreenAspect, greenAspect))
                .withDerivedSequence(flashingYellowAspect, new StandardSignalAspectSequence(FLASHING_GREEN_FLASHING_YELLOW, this,
                        flashingGreenFlashingYellowAspect, flashingGreenAspect, greenAspect));

        stopSequence = new StandardSignalAspectSequence(RED, this,
                redAspect, yellowAspect, greenAspect);
        callOnSequence = new StandardSignalAspectSequence(RED_FLASHING_YELLOW, this,
                redFlashingYellowAspect, yellowAspect, greenAspect);
    }

    // Returns the instance registered through the annotations above; Lookup.lookup yields null
    // when no provider of that class is registered.
    public static SRBSignallingSystem getInstance() {
        return Lookup.getDefault().lookup(SRBSignallingSystem.class);
    }

    @Override
    public Set<SignalType> getSupportedSignals() {
        return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT, SignalType.COMBINED_3_ASPECTS);
    }

    @Override
    public String getCode() {
        return "SRB";
    }

    @Override
    public String getDisplayName() {
        return "Serbian";
    }

    @Override
    public List<StandardSignalAspectSequence> getSequencesForProceed() {
        return ImmutableList.of(proceedSequence, proceedDivergingSequence);
    }

    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        // Any diverging or converging route gets the flashing-yellow sequence; every other route
        // gets the single-aspect green sequence.
        if (route.isDivergingOrConverging()) {
            return proceedDivergingSequence;
        }
        return proceedSequence;
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return ImmutableList.of(stopSequence);
    }

    @Override
    public StandardSignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        return stopSequence;
    }

    @Override
    protected SignalAspect getDefaultWarningAspect() {
        // Takes the aspect that the stop sequence reports after its first (red) aspect instead of
        // naming an aspect field directly, so it follows any change to stopSequence.
        return stopSequence.getFirstAspect().getNextAspect();
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
        // Entry into an occupied block is signalled only with red plus flashing yellow, then
        // yellow, then green.
        return ImmutableList.of(callOnSequence);
    }

    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
            SignallingRoute outgoingRoute) {
        // Only the aspect decides the result, and aspects matching none of the three branches,
        // such as green, get an indication with no limits set. Red gives 0 at the signal and 30 /
        // 3.6 ≈ 8.33 as the acceleration limit, while call-on gives 10 / 3.6 ≈ 2.78 for both
        // values.
        SignalIndication.Builder builder = SignalIndication.builder();
        if (signalAspect.matches(redAspect)) {
            builder = builder
                    .withSpeedLimitAtSignal(0)
                    .withAccelerationLimit(30d / MS_TO_KMH)
                    .expectBraking();
        } else if (signalAspect.matches(redFlashingYellowAspect)) {
            // This is only used when calling on
            builder = builder
                    .withAccelerationLimit(10d / MS_TO_KMH)
                    .withSpeedLimitAtSignal(10d / MS_TO_KMH)
                    .expectBraking();
        } else if (signalAspect.matches(yellowAspect)) {
            // Yellow sets no speed limit at the signal, only the ≈ 8.33 acceleration limit and an
            // expectation of braking.
            builder = builder
                    .withAccelerationLimit(30d / MS_TO_KMH)
                    .expectBraking();
        }
        return builder.build();
    }

    @Override
    public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
            SignallingRoute outgoingRoute) {
        // No aspect caps speed here; restrictions reach trains only through getSignalIndication.
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public List<SignalAspect> getAllAspects() {
        // Lists all nine aspect fields; for a new aspect to be reported, it has to be added here
        // as well as created in the constructor.
        return ImmutableList.of(redAspect, yellowAspect, greenAspect, flashingYellowAspect, flashingGreenAspect, redFlashingYellowAspect, yellowFlashingYellowAspect, flashingGreenFlashingYellowAspect, greenFlashingYellowAspect);
    }

    @Override
    public Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
        // Iterables.concat returns a lazy view over the four lists; the approach sequences come
        // from the superclass.
        return Iterables.concat(getSequencesForApproach(), getSequencesForProceed(), getSequencesForStop(), getSequencesForEntryInOccupiedBlock());
    }

    // Typed getters for the sequences and aspects built in the constructor, which
    // SRBSignalShapeSource uses to map aspects to lamps.
    public StandardSignalAspectSequence getProceedSequence() {
        return proceedSequence;
    }

    public StandardSignalAspectSequence getProceedDivergingSequence() {
        return proceedDivergingSequence;
    }

    public StandardSignalAspectSequence getStopSequence() {
        return stopSequence;
    }

    public StandardSignalAspect getRedAspect() {
        return redAspect;
    }

    public StandardSignalAspect getYellowAspect() {
        return yellowAspect;
    }

    public StandardSignalAspect getGreenAspect() {
        return greenAspect;
    }

    public StandardSignalAspect getYellowFlashingYellowAspect() {
        return yellowFlashingYellowAspect;
    }

    public StandardSignalAspect getFlashingGreenFlashingYellowAspect() {
        return flashingGreenFlashingYellowAspect;
    }

    public StandardSignalAspect getGreenFlashingYellowAspect() {
        return greenFlashingYellowAspect;
    }

    public StandardSignalAspect getFlashingYellowAspect() {
        return flashingYellowAspect;
    }

    public StandardSignalAspect getFlashingGreenAspect() {
        return flashingGreenAspect;
    }

    public StandardSignalAspect getRedFlashingYellowAspect() {
        return redFlashingYellowAspect;
    }
}
