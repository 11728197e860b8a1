/*
 * Models the German H/V signalling rules as a service that the NetBeans Lookup can find, built on
 * the absolute-block base class. The constructor creates three main aspects (Hp) and three distant
 * aspects (Vr), then pairs them into three main-plus-distant sequences: stop, proceed and proceed
 * to a diverging route. Route and signal queries return one of these shared sequences, and
 * getSignalIndication turns an aspect into speed and braking expectations. All aspects and
 * sequences are final fields created once per instance, with this system passed to each as its
 * owner.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DistantSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.MainDistantAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.MainSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * The class is registered under two services: the general SignallingSystem list and its own class,
 * which is the key getInstance looks up.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = GermanHVSignallingSystem.class)})
public class GermanHVSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem {
    // Multiplying m/s by 3.6 gives km/h, so dividing a km/h figure by it gives m/s, the unit
    // getDefaultSlowSpeedZoneSpeed returns.
    private static final double MS_TO_KMH = 3.6;

    public static final String ASPECT_HP0 = "Hp 0: Stop";
    public static final String ASPECT_HP1 = "Hp 1: Proceed";
    public static final String ASPECT_HP2 = "Hp 2: Proceed at reduced speed";
    public static final String ASPECT_VR0 = "Vr 0: Expect stop";
    public static final String ASPECT_VR1 = "Vr 1: Expect proceed";
    public static final String ASPECT_VR2 = "Vr 2: Expect proceed at reduced speed";

    // Combined main and distant aspects
    public static final String ASPECT_HP1_VR0 = "Hp 1: Proceed+" + ASPECT_VR0;
    // Each combined name is the main aspect text, a "+", then the distant aspect text.
    public static final String ASPECT_HP1_VR1 = "Hp 1: Proceed+" + ASPECT_VR1;
    public static final String ASPECT_HP1_VR2 = "Hp 1: Proceed+" + ASPECT_VR2;

    public static final String ASPECT_HP2_VR0 = "Hp 2: Proceed at reduced speed+" + ASPECT_VR0;
    public static final String ASPECT_HP2_VR1 = "Hp 2: Proceed at reduced speed+" + ASPECT_VR1;
    public static final String ASPECT_HP2_VR2 = "Hp 2: Proceed at reduced speed+" + ASPECT_VR2;

    private final MainDistantAspectSequence proceedSequence;
    private final MainDistantAspectSequence proceedToDivergingRouteSequence;
    private final MainDistantAspectSequence stopSequence;

    private final MainSignalAspect aspectHp0;
    private final MainSignalAspect aspectHp1;
    private final MainSignalAspect aspectHp2;

    // Field initializers run before the constructor body, so aspectVr0 and aspectVr2 already exist
    // when the constructor builds the sequences; aspectVr1 is assigned there instead.
    private final DistantSignalAspect aspectVr0 = DistantSignalAspect.approach(ASPECT_VR0, 50, this);
    private final DistantSignalAspect aspectVr1;
    private final DistantSignalAspect aspectVr2 = DistantSignalAspect.proceed(ASPECT_VR2, 40, this);

    public GermanHVSignallingSystem() {
        aspectVr1 = DistantSignalAspect.proceed(ASPECT_VR1, 30, this);

        aspectHp0 = MainSignalAspect.stop(ASPECT_HP0, 60, this);
        aspectHp2 = MainSignalAspect.proceed(ASPECT_HP2, 20, this);
        aspectHp1 = MainSignalAspect.proceed(ASPECT_HP1, 10, this);

        // The sequences must be built after every aspect they hold has been assigned, or they
        // would receive null.
        stopSequence = new MainDistantAspectSequence("Stop", this, aspectHp0, aspectVr0);
        proceedSequence = new MainDistantAspectSequence("Proceed", this, aspectHp1, aspectVr1);
        proceedToDivergingRouteSequence = new MainDistantAspectSequence("Proceed to diverging route",
                this, aspectHp2, aspectVr2);
    }

    // Returns the instance held by the default Lookup, which is null if no such provider is
    // registered.
    public static GermanHVSignallingSystem getInstance() {
        return Lookup.getDefault().lookup(GermanHVSignallingSystem.class);
    }

    @Override
    public Set<SignalType> getSupportedSignals() {
        return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT, SignalType.COMBINED_3_ASPECTS);
    }

    @Override
    public String getCode() {
        return "DE-H/V";
    }

    @Override
    public String getDisplayName() {
        return "German (H/V)";
    }

    @Override
    public List<SignalAspectSequence> getSequencesForProceed() {
        return ImmutableList.of(proceedSequence, proceedToDivergingRouteSequence);
    }

    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        // Diverging or converging routes get the Hp 2 + Vr 2 sequence; all other routes get Hp 1 +
        // Vr 1.
        if (route.isDivergingOrConverging()) {
            return proceedToDivergingRouteSequence;
        } else {
            return proceedSequence;
        }
    }

    @Override
    public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        // TODO make this depend on signal type: for inner signals should be a variation with Hl (restricted Hp)
        // and if Ne signals exist, one for running over Ne
        return stopSequence;
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return ImmutableList.of(stopSequence);
    }

    @Override
    protected SignalAspect getDefaultWarningAspect() {
        // The warning aspect is Vr 0, the distant half of the stop sequence.
        return stopSequence.getDistantAspect();
    }

    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType,
                                                Train train,
                                                SignallingRoute route) {

        // Only two aspects add anything to the builder; every other aspect yields the builder's
        // default indication, whatever the train or route.
        SignalIndication.Builder builder = SignalIndication.builder();

        if (signalAspect.matches(aspectHp0)) {
            // Hp 0 sets a speed limit of 0 at the signal itself and also asks for braking.
            builder = builder.withSpeedLimitAtSignal(0).expectBraking();
        } else if (signalAspect.matches(aspectVr0)) {
            // Vr 0 only asks for braking and sets no limit at the distant signal.
            builder = builder.expectBraking();
        }

        return builder.build();
    }

    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        // The proceed sequence chosen for the route decides the result, so for this system only
        // diverging or converging routes can begin with Hp 2.
        SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
        if (proceedAspect.matches(aspectHp2) && outgoingRoute.isSlowSpeedZoneSet()) {
            // For example, 40 km/h / 3.6 ≈ 11.11 m/s; this applies only when the aspect is Hp 2
            // and the route has a slow-speed zone set.
            return 40 / MS_TO_KMH;
        }

        // Positive infinity means no slow-speed limit applies.
        return Double.POSITIVE_INFINITY;
    }


    @Override
    protected boolean isRepeatNextSignalAspect(SignallingSignal signal, SignallingRoute outgoingRoute) {
        // The base class rule is checked first; this override can only add cases where the aspect
        // is repeated, never remove one.
        if (super.isRepeatNextSignalAspect(signal, outgoingRoute)) {
            return true;
        }

        // is the next signal an inner signal?
        SignallingSignal nextSignal = outgoingRoute.getNextSignal(signal);
        // A missing next signal (null) does not count, so a route with no following signal falls
        // through to false.
        if (nextSignal != null && nextSignal.isInnerSignal()) {
            return true;
        }

        return false;
    }

    @Override
    public List<SignalAspect> getAllAspects() {
        // The list holds the six aspects in the order Hp 0, Hp 1, Hp 2, Vr 0, Vr 1, Vr 2.
        return ImmutableList.of(aspectHp0, aspectHp1, aspectHp2, aspectVr0, aspectVr1, aspectVr2);
    }

    // TODO make signal aspects static constants in MainSignalAspect

    public MainDistantAspectSequence getProceedSequence() {
        return proceedSequence;
    }

    public MainDistantAspectSequence getProceedToDivergingRouteSequence() {
        return proceedToDivergingRouteSequence;
    }

    public MainDistantAspectSequence getStopSequence() {
        return stopSequence;
    }

    public MainSignalAspect getAspectHp0() {
        return aspectHp0;
    }

    public MainSignalAspect getAspectHp1() {
        return aspectHp1;
    }

    public MainSignalAspect getAspectHp2() {
        return aspectHp2;
    }

    public DistantSignalAspect getAspectVr0() {
        return aspectVr0;
    }

    public DistantSignalAspect getAspectVr1() {
        return aspectVr1;
    }

    public DistantSignalAspect getAspectVr2() {
        return aspectVr2;
    }
}
