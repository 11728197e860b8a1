/*
 * Defines the Metrolink two-head searchlight rules as a service registered in the default Lookup.
 * Twelve aspects are built once per instance and grouped into aspect sequences, which the
 * framework picks from for proceed, stop and entry into an occupied block. Derivable sequences
 * carry a default aspect list plus alternative lists, chosen by the signal type and by the aspect
 * shown at the next signal. The constructor must create aspects before sequences, and
 * straightSequence and straightShortSequence before the sequences that reference them.
 * getSignalIndication and getMaxSpeed turn a displayed aspect into driving limits, and
 * MetrolinkSignalShapeSource reads aspects through the getters to draw heads.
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
 * Metrolink searchlight signalling system. Aspect codes give the first and the second head
 * separated by a slash (G green, Y yellow, R red, F flashing), e.g. {@link #DIVERGING_CLEAR}
 * is red on the first head and green on the second.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = MetrolinkSignallingSystem.class)})
public class MetrolinkSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock {
    
    // Initialised inline, so it already exists when the constructor body runs.
    // divergingRestricting is the only other aspect set this way; the constructor creates the
    // rest.
    private final SignalAspect stop = StandardSignalAspect.stop(STOP, STOP_DN, 120, this);
    
    private final SignalAspect clear;
    private final SignalAspect approach;
    private final SignalAspect advanceApproach;
    private final SignalAspect divergingClear;
    private final SignalAspect divergingApproach;
    private final SignalAspect divergingAdvanceApproach;
    private final SignalAspect approachDiverging;
    private final SignalAspect divergingApproachDiverging;
    private final SignalAspect restricting;
    private final SignalAspect approachRestricting;
    
    private final SignalAspect divergingRestricting = StandardSignalAspect.proceed(DIVERGING_RESTRICTING, DIVERGING_RESTRICTING_DN, 115, this);
    
    // Built in the constructor from the aspects above. getSequencesForProceed exposes seven of
    // them and getSequencesForStop the two stop ones.
    private final StandardSignalAspectSequence straightSequence;
    private final StandardSignalAspectSequence divergingSequence;
    private final StandardSignalAspectSequence divergingSlowShortSequence;
    private final StandardSignalAspectSequence restrictingSequence;
    private final StandardSignalAspectSequence divergingRestrictingSequence;
    private final StandardSignalAspectSequence straightShortSequence;
    private final StandardSignalAspectSequence divergingShortSequence;
    private final StandardSignalAspectSequence stopSequence;
    private final StandardSignalAspectSequence stopRestrictingSequence;
    
    // Each aspect code is paired with a _DN display string, made of the same code followed by a
    // bracketed label.
    public static final String STOP = "R/R";
    public static final String STOP_DN = "R/R (Stop)";
    
    public static final String APPROACH = "Y/R";
    public static final String APPROACH_DN = "Y/R (App)";
    
    public static final String ADVANCE_APPROACH = "FY/R";
    public static final String ADVANCE_APPROACH_DN = "FY/R (Adv.App.)";
    
    public static final String CLEAR = "G/R";
    public static final String CLEAR_DN = "G/R (Clear)";
    
    public static final String DIVERGING_APPROACH = "R/Y";
    public static final String DIVERGING_APPROACH_DN = "R/Y (Div.App.)";
    
    public static final String DIVERGING_ADVANCE_APPROACH = "R/FY";
    public static final String DIVERGING_ADVANCE_APPROACH_DN = "R/FY (Div.Adv.App.)";
    
    public static final String DIVERGING_CLEAR = "R/G";
    public static final String DIVERGING_CLEAR_DN = "R/G (Div.Clear)";
    
    public static final String APPROACH_DIVERGING = "Y/Y";
    public static final String APPROACH_DIVERGING_DN = "Y/Y (App.Div.)";
    
    public static final String RESTRICTING = "FR/R";
    public static final String RESTRICTING_DN = "FR/R (Res.)";
    
    public static final String APPROACH_RESTRICTING = "Y/FR";
    public static final String APPROACH_RESTRICTING_DN = "Y/FR (App.Res.)";
    
    public static final String DIVERGING_RESTRICTING = "R/FR";
    public static final String DIVERGING_RESTRICTING_DN = "R/FR (Div.Res.)";
    
    // One mile per hour is 0.44704 m/s, so the 30 mph in getSignalIndication becomes 13.4112.
    private static final double MPH_TO_MS = 0.44704;
    
    // Java has already run the inline initialisers for stop and divergingRestricting, so both can
    // be used in the sequences built here.
    public MetrolinkSignallingSystem() {
        this.restricting = StandardSignalAspect.proceed(RESTRICTING, RESTRICTING_DN, 110, this);
        this.divergingApproach = StandardSignalAspect.approach(DIVERGING_APPROACH, DIVERGING_APPROACH_DN, 100, this);
        this.approach = StandardSignalAspect.approach(APPROACH, APPROACH_DN, 70, this);
        this.approachRestricting = StandardSignalAspect.proceed(APPROACH_RESTRICTING, APPROACH_RESTRICTING_DN, 65, this);
        this.divergingAdvanceApproach = StandardSignalAspect.advancedApproach(DIVERGING_ADVANCE_APPROACH, DIVERGING_ADVANCE_APPROACH_DN, 60, this);
        this.advanceApproach = StandardSignalAspect.advancedApproach(ADVANCE_APPROACH, ADVANCE_APPROACH_DN, 50, this);
        this.approachDiverging = StandardSignalAspect.proceed(APPROACH_DIVERGING, APPROACH_DIVERGING_DN, 80, this);
        this.divergingClear = StandardSignalAspect.proceed(DIVERGING_CLEAR, DIVERGING_CLEAR_DN, 20, this);
        this.clear = StandardSignalAspect.proceed(CLEAR, CLEAR_DN, 10, this);
        
        // A separate aspect whose code carries an asterisk to keep it apart from R/Y, built with
        // divergingApproach as its component. The diverging sequences choose it when the next
        // signal shows a restricting or diverging aspect.
        this.divergingApproachDiverging = StandardSignalAspect.proceed("R/Y*", "R/Y* (Div. + App.Div.)", 100, this).withComponents(divergingApproach);
        
        // Defaults to clear alone. On a three-aspect combined signal whose next signal shows Y/Y,
        // the derived list Y/R, FY/R, G/R is used instead. It must be built before
        // divergingSequence, which passes it to withForwardSequence.
        this.straightSequence = new DerivableSignalAspectSequence(CLEAR, "Straight (G/R)", this, clear).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(approachDiverging)).
            sequence(new StandardSignalAspectSequence(APPROACH, this, approach, advanceApproach, clear));
        
        // Runs stop, Y/R, FY/R, G/R. getDefaultWarningAspect reads the aspect that follows stop in
        // this sequence.
        this.stopSequence = new StandardSignalAspectSequence(STOP, "Stop (R/R)", this, stop, approach, advanceApproach, clear);
        
        // Like stopSequence, but passes through FR/R and Y/FR instead of Y/R. Its code joins the
        // two codes as R/R-FR/R.
        this.stopRestrictingSequence = new StandardSignalAspectSequence(STOP + "-" + RESTRICTING, "Stop + Restricting (R/R-FR/R)", this,
                stop, restricting, approachRestricting, advanceApproach, clear);
        
        // Defaults to R/G, Y/Y, FY/R, G/R. On a three- or four-aspect combined signal it becomes
        // R/Y, Y/Y, FY/R, G/R when the next signal shows R/R. It becomes R/Y*, Y/Y, FY/R, G/R when
        // the next signal shows FR/R, R/FR, R/Y, R/FY, R/Y* or R/G. On a four-aspect signal, a
        // next aspect of approach type gives R/FY, Y/Y, FY/R, G/R.
        this.divergingSequence = new DerivableSignalAspectSequence(DIVERGING_CLEAR, "Diverging (R/G)", this, divergingClear, approachDiverging, advanceApproach, clear).withForwardSequence(straightSequence).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(stop)).sequence(new StandardSignalAspectSequence(DIVERGING_APPROACH, this, divergingApproach, approachDiverging, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(restricting, divergingRestricting, divergingApproach, divergingAdvanceApproach, divergingApproachDiverging, divergingClear)).sequence(new StandardSignalAspectSequence(DIVERGING_APPROACH, this, divergingApproachDiverging, approachDiverging, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspectType(SignalAspectType.APPROACH)).sequence(new StandardSignalAspectSequence(DIVERGING_ADVANCE_APPROACH, this, divergingAdvanceApproach, approachDiverging, advanceApproach, clear));
        
        // These alternatives have no signal-type filter, so they apply to any signal type. If the
        // next signal is at R/R, the list is FR/R, Y/FR, FY/R, G/R. If it shows a diverging or
        // diverging-restricting aspect, the list is Y/FR, FY/R, G/R. The joined code is G/R/FR/R.
        this.straightShortSequence = new DerivableSignalAspectSequence(CLEAR + "/" + RESTRICTING, "Straight, short route (G/R)", this, clear).
            when(DerivableSignalAspectSequence.nextSignalAspect(stop)).sequence(new StandardSignalAspectSequence(RESTRICTING, this, restricting, approachRestricting, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.nextSignalAspect(divergingRestricting, divergingApproach, divergingAdvanceApproach, divergingApproachDiverging, divergingClear)).sequence(new StandardSignalAspectSequence(APPROACH_RESTRICTING, this, approachRestricting, advanceApproach, clear));
        
        // Defaults to R/G, Y/Y, FY/R, G/R, with straightShortSequence as its forward sequence. On
        // any signal type, a next signal at R/R gives R/FR, Y/FR, FY/R, G/R. On combined signals,
        // a restricting or diverging next aspect gives R/Y*, Y/FR, FY/R, G/R. On four-aspect
        // signals, an approach-type next aspect gives R/FY, Y/Y, FY/R, G/R.
        this.divergingShortSequence = new DerivableSignalAspectSequence(DIVERGING_CLEAR + "/" + RESTRICTING, "Diverging, short route (R/G)", this, divergingClear, approachDiverging, advanceApproach, clear).withForwardSequence(straightShortSequence).
            when(DerivableSignalAspectSequence.nextSignalAspect(stop)).sequence(new StandardSignalAspectSequence(DIVERGING_RESTRICTING, this, divergingRestricting, approachRestricting, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(restricting, divergingRestricting, divergingApproach, divergingAdvanceApproach, divergingApproachDiverging, divergingClear)).sequence(new StandardSignalAspectSequence(DIVERGING_APPROACH, this, divergingApproachDiverging, approachRestricting, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspectType(SignalAspectType.APPROACH)).sequence(new StandardSignalAspectSequence(DIVERGING_ADVANCE_APPROACH, this, divergingAdvanceApproach, approachDiverging, advanceApproach, clear));
        
        // Differs from divergingShortSequence only in using Y/FR where that one uses Y/Y, both in
        // the default list and in the R/FY alternative. Its code is R/G/Y/FR.
        this.divergingSlowShortSequence = new DerivableSignalAspectSequence(DIVERGING_CLEAR + "/" + APPROACH_RESTRICTING, "Diverging, slow, short route (R/G)", this, divergingClear, approachRestricting, advanceApproach, clear).withForwardSequence(straightShortSequence).
            when(DerivableSignalAspectSequence.nextSignalAspect(stop)).sequence(new StandardSignalAspectSequence(DIVERGING_RESTRICTING, this, divergingRestricting, approachRestricting, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(restricting, divergingRestricting, divergingApproach, divergingAdvanceApproach, divergingApproachDiverging, divergingClear)).sequence(new StandardSignalAspectSequence(DIVERGING_APPROACH, this, divergingApproachDiverging, approachRestricting, advanceApproach, clear)).
            when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspectType(SignalAspectType.APPROACH)).sequence(new StandardSignalAspectSequence(DIVERGING_ADVANCE_APPROACH, this, divergingAdvanceApproach, approachRestricting, advanceApproach, clear));
        
        // After FR/R this follows the ordinary Y/R, FY/R, G/R chain, whereas
        // divergingRestrictingSequence continues with Y/FR.
        this.restrictingSequence = new StandardSignalAspectSequence(RESTRICTING, "Restricting (FR/R)", this, restricting, approach, advanceApproach, clear);
        
        this.divergingRestrictingSequence = new StandardSignalAspectSequence(DIVERGING_RESTRICTING, "Diverging restricting (R/FR)", this, divergingRestricting, approachRestricting, advanceApproach, clear);
        
    }
    
    @Override
    public SignalAspect getAspect(String aspectCode) {
        // a code for the first head only shows red on the second head
        if (!aspectCode.contains("/")) {
            // For example, "FY" becomes "FY/R" (advance approach) and "G" becomes "G/R" (clear).
            // Codes that already hold a slash, such as "R/Y*", pass through unchanged, and a null
            // code fails on the contains call.
            aspectCode = aspectCode + "/R";
        }
        return super.getAspect(aspectCode);
    }
    
    public static MetrolinkSignallingSystem getInstance() {
        // Looks up the instance registered by the @ServiceProvider annotation above. Lookup
        // returns null if no instance is registered.
        return Lookup.getDefault().lookup(MetrolinkSignallingSystem.class);
    }
    
    @Override
    public boolean isCustomAspectSequence() {
        return true;
    }
    
    @Override
    public Set<SignalType> getSupportedSignals() {
        // The four signal types that this system lists as supported.
        return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS, SignalType.DISTANT);
    }
    
    @Override
    public String getCode() {
        return "METROLINK";
    }
    
    @Override
    public String getDisplayName() {
        return "Metrolink";
    }
    
    @Override
    public String getShortDescription() {
        return "Metrolink signalling system";
    }
    
    @Override
    public List<StandardSignalAspectSequence> getSequencesForProceed() {
        // Lists seven sequences with straight first. getSequencesForEntryInOccupiedBlock returns
        // this same list.
        return ImmutableList.of(straightSequence, divergingSequence, restrictingSequence, divergingRestrictingSequence, straightShortSequence, divergingShortSequence, divergingSlowShortSequence);
    }
    
    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        // Only the two sequences that start at R/R.
        return ImmutableList.of(stopSequence, stopRestrictingSequence);
    }
    
    @Override
    public List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
        // Entry into an occupied block offers the same choices as a normal proceed.
        return getSequencesForProceed();
    }
    
    @Override
    public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
        // A diverging route gets the R/G-headed sequence, and every other route gets the G/R one.
        // The short and restricting variants are never chosen here.
        if (route.isDiverging()) {
            return divergingSequence;
        }
        return straightSequence;
    }
    
    @Override
    public StandardSignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
        return stopSequence;
    }
    
    @Override
    public SignalAspectSequence getDefaultSequenceForEntryInOccupiedBlock(SignallingRoute route) {
        // Goes through the inherited getSequenceForProceed instead of
        // getDefaultSequenceForProceed.
        return getSequenceForProceed(route);
    }
    
    @Override
    protected SignalAspect getDefaultWarningAspect() {
        // In stopSequence the aspect after R/R is followed by Y/R in the list, so the warning
        // aspect is taken from there rather than hard-coded.
        return stopSequence.getFirstAspect().getNextAspect();
    }
    
    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        SignalIndication.Builder builder = SignalIndication.builder();
        if (signalAspect.matches(stop)) {
            // Stop sets a zero speed at the signal, an acceleration limit of 30 mph expressed in
            // m/s (13.4112), and an expectation of braking.
            builder = builder.withSpeedLimitAtSignal(0).withAccelerationLimit(30 * MPH_TO_MS).expectBraking();
        } else if (signalAspect.matches(approach) || signalAspect.matches(divergingApproach)) {
            // Y/R and R/Y only flag that braking is expected.
            builder = builder.expectBraking();
        } else if (signalAspect.matches(advanceApproach) || signalAspect.matches(divergingAdvanceApproach) || signalAspect.matches(approachRestricting) || signalAspect.matches(restricting)) {
            // Sets the same braking flag as the branch above. Aspects in no branch, such as G/R,
            // R/G or Y/Y, are built with nothing set here.
            builder = builder.expectBraking();
        }
        return builder.build();
    }
    
    @Override
    public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
        @SuppressWarnings("unused")
        SignalAspect defaultWarningAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
        // Positive infinity means no finite slow-speed-zone speed comes from this system, whatever
        // the route.
        return Double.POSITIVE_INFINITY;
    }
    
    @Override
    public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        // Only stop yields a limit. Every other aspect, including FR/R, returns positive infinity,
        // so speed control here comes from getSignalIndication.
        if (signalAspect.matches(stop)) {
            return 0;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }
    
    @Override
    public List<SignalAspect> getAllAspects() {
        // All twelve aspects, including the R/Y* composite that is built only for the diverging
        // sequences.
        return ImmutableList.of(stop, approach, advanceApproach, clear, divergingApproach, divergingAdvanceApproach, divergingClear, divergingApproachDiverging, approachDiverging, restricting, divergingRestricting, approachRestricting);
    }
    
    // The accessors below hand out the same instances built in the constructor.
    // MetrolinkSignalShapeSource maps them to head colours.
    public StandardSignalAspectSequence getStraightSequence() {
        return straightSequence;
    }
    
    public StandardSignalAspectSequence getDivergingSequence() {
        return divergingSequence;
    }
    
    public SignalAspect getDivergingRestricting() {
        return divergingRestricting;
    }
    
    public StandardSignalAspectSequence getDivergingRestrictingSequence() {
        return divergingRestrictingSequence;
    }
    
    public StandardSignalAspectSequence getDivergingSlowShortSequence() {
        return divergingSlowShortSequence;
    }
    
    public StandardSignalAspectSequence getStraightShortSequence() {
        return straightShortSequence;
    }
    
    public StandardSignalAspectSequence getDivergingShortSequence() {
        return divergingShortSequence;
    }
    
    public StandardSignalAspectSequence getStopRestrictingSequence() {
        return stopRestrictingSequence;
    }
    
    public SignalAspect getRestricting() {
        return restricting;
    }
    
    public SignalAspect getApproachRestricting() {
        return approachRestricting;
    }
    
    public StandardSignalAspectSequence getRestrictingSequence() {
        return restrictingSequence;
    }
    
    public StandardSignalAspectSequence getStopSequence() {
        return stopSequence;
    }
    
    public SignalAspect getStop() {
        return stop;
    }
    
    public SignalAspect getClear() {
        return clear;
    }
    
    public SignalAspect getApproach() {
        return approach;
    }
    
    public SignalAspect getAdvanceApproach() {
        return advanceApproach;
    }
    
    public SignalAspect getDivergingClear() {
        return divergingClear;
    }
    
    public SignalAspect getDivergingApproach() {
        return divergingApproach;
    }
    
    public SignalAspect getDivergingApproachDiverging() {
        return divergingApproachDiverging;
    }
    
    public SignalAspect getDivergingAdvanceApproach() {
        return divergingAdvanceApproach;
    }
    
    public SignalAspect getApproachDiverging() {
        return approachDiverging;
    }
    
}
