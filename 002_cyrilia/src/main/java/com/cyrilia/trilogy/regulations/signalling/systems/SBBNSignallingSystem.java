/*
 * Implements the SBB-N signalling rules: seven aspects chained into four sequences, namely
 * proceed, proceed on diverging route, stop and entry into an occupied block. The class registers
 * through the NetBeans Lookup as a SignallingSystem and under its own class.
 * getDefaultSequenceForProceed compares a diverging route with the straight routes from the same
 * signal to choose between the two proceed sequences. getDefaultSlowSpeedZoneSpeed reads the first
 * aspect of the route's proceed sequence. getSignalIndication and getMaxSpeed turn aspects into
 * speed limits and braking expectations. The aspect getters feed SBBNSignalShapeSource.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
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

@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = SBBNSignallingSystem.class)})
public class SBBNSignallingSystem extends AbsoluteBlockSignallingSystem
        implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock {
    
    public static final String ASPECT_532 = "532 Via libera (principale)";
    public static final String ASPECT_533 = "533 Via libera (avanzato)";
    
    public static final String ASPECT_526 = "526 Fermata (principale)";
    public static final String ASPECT_527 = "527 Fermata (minisegnale principale)";
    
    public static final String ASPECT_521 = "521 Avvertimento (principale)";
    public static final String ASPECT_522 = "522 Avvertimento (avanzato)";
    public static final String ASPECT_522_1 = "522 Avvertimento (minisegnale principale)";
    
    public static final String ASPECT_523 = "523 Preavvertimento (principale)";
    
    public static final String ASPECT_540 = "540 Avviso di velocità (avanzato)";
    public static final String ASPECT_541 = "541 Avviso di velocità (principale)";
    
    public static final String ASPECT_549 = "549 Esecuzione di velocità (principale)";
    
    public static final String ASPECT_552 = "552 Corsa breve (principale)";
    
    public static final String ASPECT_554 = "554 Binario occupato (principale)";
    
    private final StandardSignalAspect viaLiberaAspect;
    private final StandardSignalAspect preavvertimentoAspect;
    private final StandardSignalAspect avvertimentoAspect;
    // Built in field initializers, before the constructor body runs. The forward references to
    // FERMATA and ESECUZIONE_DI_VELOCITA compile because those are constant strings whose values
    // are inlined.
    private final StandardSignalAspect fermataAspect = StandardSignalAspect.stop(FERMATA, 40, this);
    private final StandardSignalAspect avvisoDiVelocitaAspect;
    private final StandardSignalAspect esecuzioneDiVelocitaAspect = StandardSignalAspect.proceed(ESECUZIONE_DI_VELOCITA, 35, this);
    private final StandardSignalAspect ingressoInBinarioOccupatoAspect;
    
    private final StandardSignalAspectSequence proceedSequence;
    private final StandardSignalAspectSequence proceedOnDivergingRouteSequence;
    private final StandardSignalAspectSequence stopSequence;
    private final StandardSignalAspectSequence ingressoInBinarioOccupatoSequence;
    
    // User-readable names of some aspects/aspect sequences
    private static final String AVVERTIMENTO = "Avvertimento";
    private static final String PREAVVERTIMENTO = "Preavvertimento";
    private static final String FERMATA = "Fermata";
    private static final String VIA_LIBERA = "Via libera";
    private static final String AVVISO_DI_VELOCITA = "Avviso di velocità";
    private static final String ESECUZIONE_DI_VELOCITA = "Esecuzione di velocità";
    private static final String CORSA_BREVE = "Corsa breve";
    private static final String BINARIO_OCCUPATO = "Binario occupato";

    
    // Aspects come first, then sequences, because each sequence lists aspects that must already
    // exist. Apart from the one-aspect proceed sequence, each sequence opens with its own aspect
    // and ends with Preavvertimento then Via libera; stop and occupied-block entry share
    // Avvertimento as their second step.
    public SBBNSignallingSystem() {
        avvertimentoAspect = StandardSignalAspect.approach(AVVERTIMENTO, 30, this);
        avvisoDiVelocitaAspect = StandardSignalAspect.approach(AVVISO_DI_VELOCITA, 25, this);
        preavvertimentoAspect = StandardSignalAspect.advancedApproach(PREAVVERTIMENTO, 20, this);
        viaLiberaAspect = StandardSignalAspect.proceed(VIA_LIBERA, 10, this);
        ingressoInBinarioOccupatoAspect = StandardSignalAspect.proceed(BINARIO_OCCUPATO, 37, this);
        
        proceedSequence = new StandardSignalAspectSequence(
                VIA_LIBERA, this, viaLiberaAspect);
        proceedOnDivergingRouteSequence = new StandardSignalAspectSequence(
                ESECUZIONE_DI_VELOCITA, this,
                esecuzioneDiVelocitaAspect, avvisoDiVelocitaAspect, preavvertimentoAspect, viaLiberaAspect);
        stopSequence = new StandardSignalAspectSequence(
                FERMATA, this,
                fermataAspect, avvertimentoAspect, preavvertimentoAspect, viaLiberaAspect);
        ingressoInBinarioOccupatoSequence = new StandardSignalAspectSequence(
                BINARIO_OCCUPATO, this,
                ingressoInBinarioOccupatoAspect, avvertimentoAspect, preavvertimentoAspect, viaLiberaAspect);
    }
    
    // Returns the instance registered by the @ServiceProvider annotation. Lookup gives null when
    // none is registered, and SBBNSignalShapeSource depends on this call.
    public static SBBNSignallingSystem getInstance() {
        return Lookup.getDefault().lookup(SBBNSignallingSystem.class);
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
        return "SBB-N";
    }

    @Override
    public String getDisplayName() {
        return "SBB-N";
    }
    
    @Override
    public List<StandardSignalAspectSequence> getSequencesForProceed() {
        return ImmutableList.of(proceedSequence, proceedOnDivergingRouteSequence);
    }
    
    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        double maxRouteSpeed = route.getMinimumSpeedLimit();
        
        if (route.isDiverging()) {
            // Compare with the fastest straight route starting at the same signal
            double maximumSpeedOfStraightRoutes = Double.NEGATIVE_INFINITY;
            // Diverging routes, this one included, are skipped; the straight speed is the largest
            // of the straight routes' minimum speed limits.
            for (SignallingRoute signallingRoute : route.getStartingSignal().getSignallingRoutes()) {
                if (!signallingRoute.isDiverging()) {
                    maximumSpeedOfStraightRoutes = Math.max(
                            maximumSpeedOfStraightRoutes,
                            signallingRoute.getMinimumSpeedLimit());
                }
            }
            if (maxRouteSpeed < maximumSpeedOfStraightRoutes) {
                return proceedOnDivergingRouteSequence;
            } else {
                return proceedSequence;
            }
        } else {
            return proceedSequence;
        }
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
        return ImmutableList.of(ingressoInBinarioOccupatoSequence);
    }
    
    @Override
    public StandardSignalAspectSequence getDefaultSequenceForEntryInOccupiedBlock(SignallingRoute signal) {
        return ingressoInBinarioOccupatoSequence;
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
        return stopSequence.getFirstAspect().getNextAspect();
    }

    @Override
    public SignalIndication getSignalIndication(
            SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        SignalIndication.Builder builder = SignalIndication.builder();
        if (signalAspect.matches(fermataAspect)) {
            builder = builder.withSpeedLimitAtSignal(0).expectBraking();
        } else if (signalAspect.matches(avvertimentoAspect)) {
            // outgoingRoute is dereferenced only on this branch, so the other aspects also work
            // with a null route.
            double maximumRouteSpeed = outgoingRoute.getMaximumSpeed(trainsetSpeedType);
            builder = builder.withSpeedLimitAtSignal(maximumRouteSpeed).expectBraking();
        } else if (signalAspect.matches(preavvertimentoAspect)) {
            builder = builder.expectBraking();
        } else if (signalAspect.matches(ingressoInBinarioOccupatoAspect)) {
            builder = builder.withSpeedLimitAtSignal(40.0).expectBraking().proceedOnSight();
        }
        return builder.build();
    }

    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
        if (proceedAspect.matches(getEsecuzioneDiVelocitaAspect()) && outgoingRoute.isSlowSpeedZoneSet()) {
            return 40.0;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }

    @Override
    public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
                              SignallingRoute outgoingRoute) {
        // Only Fermata returns 0 here. Every other aspect, proceed aspects included, is
        // unrestricted.
        if (!signalAspect.matches(fermataAspect)) {
            return Double.POSITIVE_INFINITY;
        } else {
            return 0;
        }
    }

    @Override
    public List<SignalAspect> getAllAspects() {
        return ImmutableList.of(
                viaLiberaAspect,
                preavvertimentoAspect,
                avvertimentoAspect,
                fermataAspect,
                avvisoDiVelocitaAspect,
                esecuzioneDiVelocitaAspect,
                ingressoInBinarioOccupatoAspect
        );
    }

    @Override
    public Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
        return Iterables.concat(
                getSequencesForProceed(),
                getSequencesForStop(),
                getSequencesForEntryInOccupiedBlock()
        );
    }

    public StandardSignalAspectSequence getProceedSequence() {
        return proceedSequence;
    }

    public StandardSignalAspectSequence getProceedOnDivergingRouteSequence() {
        return proceedOnDivergingRouteSequence;
    }
    
    public StandardSignalAspectSequence getStopSequence() {
        return stopSequence;
    }

    // These aspect getters are what SBBNSignalShapeSource uses to map aspects onto lamps.
    public StandardSignalAspect getViaLiberaAspect() {
        return viaLiberaAspect;
    }

    public StandardSignalAspect getPreavvertimentoAspect() {
        return preavvertimentoAspect;
    }

    public StandardSignalAspect getAvvertimentoAspect() {
        return avvertimentoAspect;
    }

    public StandardSignalAspect getFermataAspect() {
        return fermataAspect;
    }

    public StandardSignalAspect getAvvisoDiVelocitaAspect() {
        return avvisoDiVelocitaAspect;
    }

    public StandardSignalAspect getEsecuzioneDiVelocitaAspect() {
        return esecuzioneDiVelocitaAspect;
    }

    public StandardSignalAspect getIngressoInBinarioOccupatoAspect() {
        return ingressoInBinarioOccupatoAspect;
    }

}
