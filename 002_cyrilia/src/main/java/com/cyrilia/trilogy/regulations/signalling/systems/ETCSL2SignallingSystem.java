/*
 * Models ETCS Level 2 as a stand-alone SignallingSystem with two aspects, red for stop and green
 * for proceed. It does not extend AbsoluteBlockSignallingSystem. getSignalAspect picks an aspect
 * from the route status alone and ignores the next signal's aspect, and getMaxSpeed sets no limit
 * from any aspect. It reports continuous cab signalling and radio block, and ties itself to the
 * ETCS L2 braking and train protection systems. Trainsets need the ETCS L2 capability to use it.
 * It is registered in the lookup both as a SignallingSystem and under its own class, which
 * getInstance uses.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2SimplifiedBrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.ETCSL2Capability;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.ETCSL2TrainProtectionSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = ETCSL2SignallingSystem.class)})
public class ETCSL2SignallingSystem implements SignallingSystem {

	private final StandardSignalAspect stopAspect;
	private final StandardSignalAspect proceedAspect;
	private final StandardSignalAspectSequence stopSequence;
	private final StandardSignalAspectSequence proceedSequence;

	// Each constant names both an aspect and the sequence built around it.
	public static final String GREEN = "Green";
	public static final String RED = "Red";

	// The aspects are created before the sequences that contain them. The stop sequence runs red,
	// then green; the proceed sequence holds only green.
	public ETCSL2SignallingSystem() {
		stopAspect = StandardSignalAspect.stop(RED, 30, this);
		proceedAspect = StandardSignalAspect.proceed(GREEN, 15, this);

		// Inside the constructor, ETCSL2SignallingSystem.this is the same object as this.
		stopSequence = new StandardSignalAspectSequence(RED, ETCSL2SignallingSystem.this,
				stopAspect, proceedAspect);
		proceedSequence = new StandardSignalAspectSequence(GREEN, ETCSL2SignallingSystem.this,
				proceedAspect);
	}

	public static ETCSL2SignallingSystem getInstance() {
		return Lookup.getDefault().lookup(ETCSL2SignallingSystem.class);
	}

	// Returns false for null, as instanceof does.
	public static boolean isInstance(SignallingSystem maybeETCSL2SignallingSystem) {
		return maybeETCSL2SignallingSystem instanceof ETCSL2SignallingSystem;
	}

	@Override
	public String getCode() {
		return "ETCSL2";
	}

	@Override
	public String getDisplayName() {
		return "ETCS L2";
	}

	@Override
	public List<StandardSignalAspect> getAllAspects() {
		return ImmutableList.of(proceedAspect, stopAspect);
	}

	@Override
	public List<StandardSignalAspectSequence> getSequencesForProceed() {
		return ImmutableList.of(proceedSequence);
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
	public boolean isContinuousCabSignalling() {
		return true;
	}

	@Override 
	public boolean isRadioBlock() {
		return true;
	}
	
	@Override
	public BrakingSystem getDefaultBrakingSystem() {
		return ETCSL2SimplifiedBrakingSystem.getInstance();
	}

	@Override
	public TrainProtectionSystem getDefaultTrainProtectionSystem() {
		return ETCSL2TrainProtectionSystem.getInstance();
	}

	@Override
	public Collection<BrakingSystem> getSupportedBrakingSystems() {
		return BrakingSystem.getBrakingSystems(ETCSL2BrakingSystem.class);
	}

	@Override
	public Collection<TrainProtectionSystem> getSupportedTrainProtectionSystems() {
		return TrainProtectionSystem.getTrainProtectionSystems(ETCSL2TrainProtectionSystem.class);
	}

	// The signal type matters only in the STOP check. The route and the next aspect are ignored,
	// so PROCEED always gives green.
	@Override
	public SignalAspect getSignalAspect(SignallingSignal sp, SignallingRoute outgoingRoute,
			RouteEntryAspectType routeStatus, SignalAspect nextSignalAspect) {

		SignalType signalType = sp.getType();

		// A null status makes the switch throw NullPointerException. Any status other than PROCEED
		// or STOP reaches the default branch and throws UnsupportedOperationException without a
		// message.
		switch (routeStatus) {
			case PROCEED:
				return proceedSequence.getFirstAspect();
			case STOP:
				// The same stop-capability check as in AbsoluteBlockSignallingSystem; a type
				// without a stop aspect fails with IllegalArgumentException.
				Preconditions.checkArgument(signalType.isAspectTypePresent(SignalAspectType.STOP));
				return stopSequence.getFirstAspect();
			default:
				throw new UnsupportedOperationException();
		}
	}

	// Both indications are built once per instance and returned to every caller. Both expect
	// braking; only the stop indication adds a speed limit of 0 at the signal.
	private final SignalIndication infoStop = SignalIndication.builder()
			.withSpeedLimitAtSignal(0.0)
			.expectBraking()
			.build();

	private final SignalIndication infoProceed = SignalIndication.builder()
			.expectBraking()
			.build();

	@Override
	public SignalIndication getSignalIndication(
			SignalAspect signalAspect,
			SpeedType trainsetSpeedType,
			Train trainsetRoster,
			SignallingRoute outgoingRoute) {

		// The test uses isStopAspect, not identity with stopAspect, so any stop aspect gets
		// infoStop, including one from another system.
		if (signalAspect.isStopAspect()) {
			return infoStop;
		} else {
			return infoProceed;
		}
	}

	@Override
	public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType,
			Train trainsetRoster, SignallingRoute outgoingRoute) {
		// The aspect never caps speed here.
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public Set<SignalType> getSupportedSignals() {
		// DISTANT is left out, unlike in DefaultSignallingSystem.
		return ImmutableSet.of(
			SignalType.MAIN_2_ASPECTS,
			SignalType.COMBINED_3_ASPECTS,
			SignalType.COMBINED_4_ASPECTS);
	}

	@Override
	public RequiredCapabilities getRequiredTrainsetCapabilities() {
		return REQUIRED_CAPABILITIES;
	}

	// Static fields are set when the class is initialized, before any instance exists, so
	// declaring this after the methods is harmless.
	private static final RequiredCapabilities REQUIRED_CAPABILITIES = RequiredCapabilities.of(
			ETCSL2Capability.getInstance()
	);
}
