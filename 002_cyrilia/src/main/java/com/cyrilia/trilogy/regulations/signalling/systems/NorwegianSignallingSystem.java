/*
 * Defines a signalling system whose three main aspects and three distant aspects are paired into
 * stop, proceed and diverging-route sequences. It registers through the NetBeans Lookup both as a
 * SignallingSystem and under its own class. getDefaultSequenceForProceed picks a proceed sequence
 * from the route's diverging flag and minimum speed limit. getDefaultSlowSpeedZoneSpeed then
 * checks the first aspect of the route's proceed sequence. getSignalIndication turns aspects 20
 * and 23 into braking expectations.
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

@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = NorwegianSignallingSystem.class)})
public class NorwegianSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem {
    
    // Names passed to the aspect factories below, each a lamp number followed by its colour.
    public static final String ASPECT_22 = "22 Double Green";
    public static final String ASPECT_21 = "21 Green";
    public static final String ASPECT_20 = "20 Red";
    public static final String ASPECT_25 = "25 Green (distant)";
    public static final String ASPECT_24 = "24 Green Yellow (distant)";
    public static final String ASPECT_23 = "23 Yellow (distant)";
    
    public static final String ASPECT_21_23 = "21 Green+23 Yellow (distant)";
    public static final String ASPECT_21_24 = "21 Green+24 Green Yellow (distant)";
    public static final String ASPECT_21_25 = "21 Green+25 Green (distant)";
    
    public static final String ASPECT_22_23 = "22 Double Green+23 Yellow (distant)";
    public static final String ASPECT_22_24 = "22 Double Green+24 Green Yellow (distant)";
    public static final String ASPECT_22_25 = "22 Double Green+25 Green (distant)";
    
    private final MainDistantAspectSequence proceedSequence;
    private final MainDistantAspectSequence proceedToDivergingRouteSequence;
    private final MainDistantAspectSequence stopSequence;
    
    private final MainSignalAspect aspect20;
    private final MainSignalAspect aspect21;
    private final MainSignalAspect aspect22;
    
    // These are field initializers, so they exist before the constructor body runs and can go
    // straight into the sequences built there. aspect23 is the one approach-type distant aspect,
    // and it pairs with the stop aspect.
    private final DistantSignalAspect aspect23 = DistantSignalAspect.approach(ASPECT_23, 50, this);
    private final DistantSignalAspect aspect24 = DistantSignalAspect.proceed(ASPECT_24, 40, this);
    private final DistantSignalAspect aspect25 = DistantSignalAspect.proceed(ASPECT_25, 30, this);
    
    // The main aspects must be assigned before the sequences, because each sequence takes one main
    // aspect and one distant aspect: stop pairs 20 with 23, plain proceed pairs 22 with 25, and
    // diverging proceed pairs 21 with 24.
    public NorwegianSignallingSystem() {
        aspect20 = MainSignalAspect.stop(ASPECT_20, 60, this);
        aspect21 = MainSignalAspect.proceed(ASPECT_21, 20, this);
        aspect22 = MainSignalAspect.proceed(ASPECT_22, 10, this);
        
        stopSequence = new MainDistantAspectSequence("Stop", this, aspect20, aspect23);
        proceedSequence = new MainDistantAspectSequence("Proceed", this, aspect22, aspect25);
        proceedToDivergingRouteSequence = new MainDistantAspectSequence(
                "Proceed to diverging route", this, aspect21, aspect24);
    }
    
    // Returns the instance registered by the @ServiceProvider annotation. Lookup gives null when
    // no such instance is registered.
    public static NorwegianSignallingSystem getInstance() {
        return Lookup.getDefault().lookup(NorwegianSignallingSystem.class);
    }
    
    @Override
    public Set<SignalType> getSupportedSignals() {
        return ImmutableSet.of(
            SignalType.MAIN_2_ASPECTS,
            SignalType.DISTANT,
            SignalType.COMBINED_3_ASPECTS,
            SignalType.COMBINED_4_ASPECTS
        );
    }

    @Override
    public String getCode() {
        return "Norwegian";
    }

    @Override
    public String getDisplayName() {
        return "Norwegian";
    }

    @Override
    public List<SignalAspectSequence> getSequencesForProceed() {
        return ImmutableList.of(proceedSequence, proceedToDivergingRouteSequence);
    }

    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        if (!route.isDivergingOrConverging()) {
            return proceedSequence;
        } else {
            // Diverging routes faster than 80 km/h (in m/s) still get lamp 22
            if (route.getMinimumSpeedLimit() > 22.22222222222222) {
                return proceedSequence;
            } else {
                return proceedToDivergingRouteSequence;
            }
        }
    }
    
    @Override
    public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        return stopSequence;
    }
    
    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return ImmutableList.of(stopSequence);
    }
    
    @Override
    protected SignalAspect getDefaultWarningAspect() {
        return stopSequence.getDistantAspect();
    }
    
    @Override
    public SignalIndication getSignalIndication(
            SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute route) {
        SignalIndication.Builder builder = SignalIndication.builder();
        if (signalAspect.matches(aspect20)) {
            builder = builder.withSpeedLimitAtSignal(0).expectBraking();
        } else if (signalAspect.matches(aspect23)) {
            builder = builder.expectBraking();
        }
        return builder.build();
    }

    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
        if (proceedAspect.matches(aspect21) && outgoingRoute.isSlowSpeedZoneSet()) {
            // 80 km/h in m/s
            return 22.22222222222222;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }

    @Override
    protected boolean isRepeatNextSignalAspect(SignallingSignal signal, SignallingRoute outgoingRoute) {
        if (super.isRepeatNextSignalAspect(signal, outgoingRoute)) {
            return true;
        } else {
            SignallingSignal nextSignal = outgoingRoute.getNextSignal(signal);
            if ((nextSignal != null) && nextSignal.isInnerSignal()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public List<SignalAspect> getAllAspects() {
        return ImmutableList.of(aspect20, aspect21, aspect22, aspect23, aspect24, aspect25);
    }

    public MainDistantAspectSequence getProceedSequence() {
        return proceedSequence;
    }

    public MainDistantAspectSequence getProceedToDivergingRouteSequence() {
        return proceedToDivergingRouteSequence;
    }

    public MainDistantAspectSequence getStopSequence() {
        return stopSequence;
    }
    
    private static final double MS_TO_KMH = 3.6;

}
