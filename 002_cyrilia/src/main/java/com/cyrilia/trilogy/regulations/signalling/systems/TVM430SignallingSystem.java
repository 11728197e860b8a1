/*
 * Defines the TVM 430 continuous cab-signalling system as a Lookup service, with aspects,
 * sequences and speed rules. The constructor builds thirteen coded aspects, each wrapping one
 * generic component aspect, then chains them into five proceed sequences and two stop sequences. A
 * route's minimum speed limit picks the default proceed sequence, and whether a signal is
 * automatic picks the stop sequence. getSignalIndication turns a coded aspect into braking and
 * speed targets in m/s, while getMaxSpeed only separates stop aspects from all others.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * The double registration lets generic lookups find this class among all SignallingSystem
 * providers, while getInstance can look it up by its concrete class.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = TVM430SignallingSystem.class)})
public class TVM430SignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem {

	// Names of the aspects and sequences
	public final static String CODE_ZERO_TAMPON = "Rouge (Canton tampon)";
	// CODE_OO backs no aspect of its own; it is only the prefix of the two stop sequence names
	// below.
	public final static String CODE_OO          = "Rouge";
	public final static String CODE_OO_F        = CODE_OO + " (franchissable)";
	public final static String CODE_OO_NF       = CODE_OO + " (non franchissable)";
    public final static String CODE_ZERO        = "Zéro";
    public final static String CODE_80E         = "Exécution 80";
    public final static String CODE_80A         = "Avertissement 80";
    public final static String CODE_170E        = "Exécution 170";
    public final static String CODE_170A        = "Avertissement 170";
    public final static String CODE_230E        = "Exécution 230";
    public final static String CODE_230A        = "Avertissement 230";
    public final static String CODE_270V        = "Voie Libre 270 Clignotant";
    public final static String CODE_270VL       = "Voie Libre 270";
    public final static String CODE_270A        = "Avertissement 270";
    public final static String CODE_300V        = "Voie Libre 300 Clignotant";
    public final static String CODE_300VL       = "Voie Libre 300";

    // The coded aspects are created in the constructor because each one wraps a component aspect
    // through withComponent.
    private final SignalAspect codeZeroTampon;
    private final SignalAspect codeZero;
    private final SignalAspect code80e;
    private final SignalAspect code80a;
    private final SignalAspect code170e;
    private final SignalAspect code170a;
    private final SignalAspect code230e;
    private final SignalAspect code230a;
    private final SignalAspect code270v;
    private final SignalAspect code270vl;
    private final SignalAspect code270a;
    private final SignalAspect code300v;
    private final SignalAspect code300vl;
    // Field initializers run before the constructor body, so stop and execution are already set
    // when the constructor passes them to withComponent.
    private final SignalAspect stop        = StandardSignalAspect.stop("stop", 13, this);
    private final SignalAspect approach    = StandardSignalAspect.approach("approach", 12, this);
    private final SignalAspect avertissement;
    private final SignalAspect preavertissement;
    private final SignalAspect voieLibre;
    private final SignalAspect execution             = StandardSignalAspect.proceed("execution",            9, this);

    // Holds only the thirteen coded aspects; the generic component aspects (stop, approach,
    // avertissement and so on) are not returned by getAllAspects.
    private final Set<SignalAspect> allAspects;

    private final StandardSignalAspectSequence sequence300vl;
    private final StandardSignalAspectSequence sequence270vl;
    private final StandardSignalAspectSequence sequence230e;
    private final StandardSignalAspectSequence sequence170e;
    private final StandardSignalAspectSequence sequence80e;
    private final StandardSignalAspectSequence sequence00franchissable;
    private final StandardSignalAspectSequence sequence00nonFranchissable;

    // Ordered from the fastest sequence (300 VL) to the slowest (80 E).
    private final List<SignalAspectSequence> sequencesForProceed;
    private final List<SignalAspectSequence> sequencesForStop;

    private final Set<SignalType> supportedSignalTypes;

	@Override
	public String getCode() {
		return "TVM-430";
	}

	@Override
	public String getDisplayName() {
		return "TVM 430";
	}

	@Override
	public boolean isContinuousCabSignalling() {
		// Always true for this system.
		return true;
	}

	public TVM430SignallingSystem() {
        // Each generic component is given an integer from 13 down to 4, and the coded aspects
        // below use 13 down to 1.
        avertissement    = StandardSignalAspect.proceed("avertissement",        8, this);
        preavertissement = StandardSignalAspect.proceed("preavertissement",     5, this);
        voieLibre        = StandardSignalAspect.proceed("voieLibre",            4, this);

        // Each code wraps one component: the zero codes wrap stop, the execution codes execution,
        // the warning codes avertissement, the blinking codes preavertissement and the plain VL
        // codes voieLibre.
        codeZeroTampon = StandardSignalAspect.stop(CODE_ZERO_TAMPON, CODE_ZERO_TAMPON, 13, this).withComponent(stop);
        codeZero       = StandardSignalAspect.stop(CODE_ZERO, CODE_ZERO, 12, this).withComponent(stop);
        code80e        = StandardSignalAspect.proceed(CODE_80E, CODE_80E, 11, this).withComponent(execution);
        // Warning codes and the blinking 270 and 300 codes are built with approach, so they count
        // as approach aspects and trigger expectBraking in getSignalIndication.
        code80a        = StandardSignalAspect.approach(CODE_80A, CODE_80A, 10, this).withComponent(avertissement);
        code170e       = StandardSignalAspect.proceed(CODE_170E, CODE_170E, 9, this).withComponent(execution);
        code170a       = StandardSignalAspect.approach(CODE_170A, CODE_170A, 8, this).withComponent(avertissement);
        code230e       = StandardSignalAspect.proceed(CODE_230E, CODE_230E, 7, this).withComponent(execution);
        code230a       = StandardSignalAspect.approach(CODE_230A, CODE_230A, 6, this).withComponent(avertissement);
        code270v       = StandardSignalAspect.approach(CODE_270V, CODE_270V, 5, this).withComponent(preavertissement);
        code270vl      = StandardSignalAspect.proceed(CODE_270VL, CODE_270VL, 4, this).withComponent(voieLibre);
        code270a       = StandardSignalAspect.approach(CODE_270A, CODE_270A, 3, this).withComponent(avertissement);
		code300v       = StandardSignalAspect.approach(CODE_300V, CODE_300V, 2, this).withComponent(preavertissement);
		code300vl      = StandardSignalAspect.proceed(CODE_300VL, CODE_300VL, 1, this).withComponent(voieLibre);

        allAspects = ImmutableSet.of(
		        codeZeroTampon, codeZero, code80e, code80a, code170e, code170a, code230e, code230a, code270v, code270vl, code270a, code300v, code300vl
        );

        // Each proceed sequence opens with its own execution or VL code, then lists the warning
        // codes of the higher speed steps up to 300 VL. For example, 170 E is followed by 230 A,
        // 270 A, 300 V and 300 VL.
        sequence300vl = new StandardSignalAspectSequence(CODE_300VL, CODE_300VL, this, code300vl);
        sequence270vl = new StandardSignalAspectSequence(CODE_270VL, CODE_270VL, this, code270vl, code300v, code300vl);
        sequence230e  = new StandardSignalAspectSequence(CODE_230E, CODE_230E, this, code230e, code270a, code300v, code300vl);
        sequence170e  = new StandardSignalAspectSequence(CODE_170E, CODE_170E, this, code170e, code230a, code270a, code300v, code300vl);
        sequence80e   = new StandardSignalAspectSequence(CODE_80E, CODE_80E, this, code80e, code170a, code230a, code270a, code300v, code300vl);
        // Both stop sequences are DerivableSignalAspectSequence instances stored in
        // StandardSignalAspectSequence fields. The franchissable one adds the buffer zero code in
        // front of the plain zero code.
        sequence00franchissable = new DerivableSignalAspectSequence(CODE_OO_F, CODE_OO_F, this, codeZeroTampon, codeZero, code80a, code170a, code230a, code270a, code300v, code300vl);
        sequence00nonFranchissable = new DerivableSignalAspectSequence(CODE_OO_NF, CODE_OO_NF, this, codeZero, code80a, code170a, code230a, code270a, code300v, code300vl);

        sequencesForProceed = ImmutableList.of(sequence300vl, sequence270vl, sequence230e, sequence170e, sequence80e);
		sequencesForStop = ImmutableList.of(sequence00nonFranchissable, sequence00franchissable);

        // Declares the two-, three- and four-aspect signal types, plus buffer stops, as usable
        // with this system.
        supportedSignalTypes = EnumSet.of(SignalType.MAIN_2_ASPECTS, SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS, SignalType.BUFFER_STOP);
	}

    @Override
    public Iterable<? extends SignalAspect> getAllAspects() {
        return allAspects;
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForProceed() {
        return sequencesForProceed;
    }

    @Override
    public List<? extends SignalAspectSequence> getSequencesForStop() {
        return sequencesForStop;
    }

	@Override
	public SignalAspectSequence getDefaultSequenceForStop(final SignallingSignal signal) {
		// Automatic signals get the franchissable stop sequence, and all other signals get the
		// non-franchissable one.
		return signal.isAutomatic() ? sequence00franchissable : sequence00nonFranchissable;
	}

	@Override
    public SignalAspectSequence getDefaultSequenceForProceed(final SignallingRoute route) {
        // Thresholds in m/s: 165, 225, 265 and 295 km/h
        if (route.getMinimumSpeedLimit() < 45.833333333333336)
            return sequence80e;
        else if (route.getMinimumSpeedLimit() < 62.5)
            return sequence170e;
        else if (route.getMinimumSpeedLimit() < 73.61111111111111)
            return sequence230e;
        else if (route.getMinimumSpeedLimit() < 81.94444444444444)
            return sequence270vl;
        else
            return sequence300vl;
    }

    @Override
    public double getDefaultSlowSpeedZoneSpeed(final SignallingRoute outgoingRoute) {
        // Without a slow speed zone on the outgoing route, the result is unlimited.
        if (outgoingRoute.isSlowSpeedZoneSet()) {
            // Only the first aspect of the route's proceed sequence decides the zone speed. If it
            // is a 270 or 300 VL code, no branch matches and the result stays unlimited.
            final SignalAspect proceedAspect = getSequenceForProceed(outgoingRoute).getFirstAspect();
            // 80, 170 and 230 km/h in m/s
            if (proceedAspect.matches(code80e))
                return 22.22222222222222;
            else if (proceedAspect.matches(code170e))
                return 47.22222222222222;
            else if (proceedAspect.matches(code230e))
                return 63.888888888888886;
        }
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public SignalIndication getSignalIndication(final SignalAspect signalAspect, final SpeedType trainsetSpeedType, final Train train, final SignallingRoute outgoingRoute) {
        // The builder collects braking, limit and target values from the steps below, and only
        // build() produces the result.
        SignalIndication.Builder builder = SignalIndication.builder();

        // Any approach, advanced approach or stop aspect makes the indication expect braking. The
        // execution and plain VL codes never do.
        if (signalAspect.isApproachAspect() || signalAspect.isAdvancedApproachAspect() || signalAspect.isStopAspect()) {
            builder = builder.expectBraking();
        }

        // Every stop aspect gets a limit of zero at the signal, including the zero codes that the
        // next block sets again.
        if (signalAspect.isStopAspect()) {
            builder = builder.withSpeedLimitAtSignal(0);
        }

        // Speeds in m/s: 90, 185, 245 and 285 km/h
        if (signalAspect.matches(codeZero) || signalAspect.matches(codeZeroTampon)) {
            builder.withSpeedLimitAtSignal(0);
        } else if (signalAspect.matches(code80a)) {
            // The limit at the signal for each warning code sits above its target speed. For 80 A
            // it is 90 km/h (25 m/s), 10 km/h above the 80 km/h target. For 170 A it is 185 km/h,
            // 15 km/h above 170 km/h.
            builder.withSpeedLimitAtSignal(25.0);
        } else if (signalAspect.matches(code170a)) {
            builder.withSpeedLimitAtSignal(51.388888888888886);
        } else if (signalAspect.matches(code230a)) {
            builder.withSpeedLimitAtSignal(68.05555555555556);
        } else if (signalAspect.matches(code270a)) {
            builder.withSpeedLimitAtSignal(79.16666666666667);
        }

        // Speeds in m/s: 80, 170, 230 and 270 km/h
        if (signalAspect.matches(code80a)) {
            builder.withTargetSpeedFromSignalSight(22.22222222222222);
        } else if (signalAspect.matches(code170a)) {
            builder.withTargetSpeedFromSignalSight(47.22222222222222);
        } else if (signalAspect.matches(code230a)) {
            builder.withTargetSpeedFromSignalSight(63.888888888888886);
        } else if (signalAspect.matches(code270a)) {
            // 270 km/h divided by 3.6 gives exactly 75 m/s.
            builder.withTargetSpeedFromSignalSight(75.0);
        }

        return builder.build();
    }

    // The speed type, train and route do not affect the result; only the aspect's stop flag does.
    @Override
    public double getMaxSpeed(final SignalAspect signalAspect, final SpeedType trainsetSpeedType, final Train train, final SignallingRoute outgoingRoute) {
        // Only stop codes return 0 here. Every other code leaves speed unlimited, so any speed
        // restriction for those codes has to come from getSignalIndication.
        if (signalAspect.isStopAspect()) {
            return 0;
        } else {
            return Double.POSITIVE_INFINITY;
        }
	}

    @Override
    protected SignalAspect getDefaultWarningAspect() {
        // The 80 km/h warning code serves as the fallback warning aspect for the base class.
        return code80a;
    }

    @Override
    public Set<SignalType> getSupportedSignals() {
        return supportedSignalTypes;
    }

    // Each call goes through the default Lookup, so the instance returned is the registered one,
    // not one made with new. Lookup returns null if no provider is registered.
    public static TVM430SignallingSystem getInstance() {
        return Lookup.getDefault().lookup(TVM430SignallingSystem.class);
    }

    // These getters return the same instances that the sequences contain, so comparisons with them
    // line up with matches() in the methods above.
    public SignalAspect getCodeZero() {
        return codeZero;
    }

    public SignalAspect getCode80e() {
        return code80e;
    }

    public SignalAspect getCode80a() {
        return code80a;
    }

    public SignalAspect getCode170e() {
        return code170e;
    }

    public SignalAspect getCode170a() {
        return code170a;
    }

    public SignalAspect getCode230e() {
        return code230e;
    }

    public SignalAspect getCode230a() {
        return code230a;
    }

    public SignalAspect getCode270v() {
        return code270v;
    }

    public SignalAspect getCode270vl() {
        return code270vl;
    }

    public SignalAspect getCode270a() {
        return code270a;
    }

    public SignalAspect getCode300v() {
        return code300v;
    }

    public SignalAspect getCode300vl() {
        return code300vl;
    }

    // Each sequence getter returns the same object that the default-sequence methods return.
    public StandardSignalAspectSequence getSequence300vl() {
        return sequence300vl;
    }

    public StandardSignalAspectSequence getSequence270vl() {
        return sequence270vl;
    }

    public StandardSignalAspectSequence getSequence230e() {
        return sequence230e;
    }

    public StandardSignalAspectSequence getSequence170e() {
        return sequence170e;
    }

    public StandardSignalAspectSequence getSequence80e() {
        return sequence80e;
    }

    // Typed as the standard sequence class even though the object is a
    // DerivableSignalAspectSequence.
    public StandardSignalAspectSequence getSequence00franchissable() {
        return sequence00franchissable;
    }

    public StandardSignalAspectSequence getSequence00nonFranchissable() {
        return sequence00nonFranchissable;
    }

    // The component aspect getters expose the building blocks wrapped by the coded aspects;
    // approach is built here but no coded aspect wraps it.
    public SignalAspect getStop() {
        return stop;
    }

    public SignalAspect getApproach() {
        return approach;
    }

    public SignalAspect getAvertissement() {
        return avertissement;
    }

    public SignalAspect getPreavertissement() {
        return preavertissement;
    }

    public SignalAspect getVoieLibre() {
        return voieLibre;
    }

    public SignalAspect getExecution() {
        return execution;
    }
}
