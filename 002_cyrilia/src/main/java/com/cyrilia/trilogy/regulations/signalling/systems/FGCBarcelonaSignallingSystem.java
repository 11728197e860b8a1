/*
 * Provides one signalling rule set, registered in the NetBeans Lookup under both the
 * SignallingSystem interface and its own class. The constructor builds seven named aspects (stop,
 * plus a proceed and an approach aspect at each of 30, 60 and 90 km/h) and groups them into
 * proceed and stop sequences. getSignalAspect chooses a signal's aspect from the route status and
 * the next signal's aspect. getSignalIndication and getMaxSpeed map any aspect back to a speed in
 * m/s, treating the proceed and approach aspects of a level alike.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.DefaultBrakingSystem;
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

import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Signalling for the FGC in Barcelona, Spain.
 * <br/><br/>
 * Speeds are hardcoded at:
 * <ul>
 * <li>90 km/h</li>
 * <li>60 km/h</li>
 * <li>30 km/h</li>
 * </ul>
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = FGCBarcelonaSignallingSystem.class)})
public class FGCBarcelonaSignallingSystem implements SignallingSystem
{
	// Dividing a km/h figure by this gives m/s, e.g. 90 / 3.6 = 25 m/s.
	private static final double MS_TO_KMH = 3.6;

	private final StandardSignalAspect proceed30, proceed60, proceed90, approach30, approach60, approach90, stop;
	private final StandardSignalAspectSequence proceed90Sequence, proceed60Sequence, proceed30Sequence,
			double30StopSequence, double60StopSequence, defaultStopSequence;
	private final DefaultBrakingSystem defaultBrakingSystem = DefaultBrakingSystem.getInstance();

    public static final String P_30 = "P 30";
    public static final String P_60 = "P 60";
    public static final String P_90 = "P 90";
    public static final String A_30 = "A 30";
    public static final String A_60 = "A 60";
    public static final String A_90 = "A 90";
    public static final String S_0 = "S 0";
	
	// Aspects must exist before the sequences that list them, so they are created first; the
	// integer passed with each code falls by ten from stop down to proceed90.
	public FGCBarcelonaSignallingSystem()
	{
		stop = StandardSignalAspect.stop(S_0,	80, this);

		approach30 = StandardSignalAspect.approach(A_30,	70, this);
		proceed30 = StandardSignalAspect.proceed  (P_30,	60, this);
		approach60 = StandardSignalAspect.approach(A_60,	50, this);
		proceed60 = StandardSignalAspect.proceed  (P_60,	40, this);
		approach90 = StandardSignalAspect.approach(A_90,	30, this);
		proceed90 = StandardSignalAspect.proceed  (P_90,	20, this);

		// Stop sequences list stop first, and the STOP case of getSignalAspect returns this
		// sequence's first aspect.
		defaultStopSequence = new StandardSignalAspectSequence("90/60, 60/30, 30/0 + overlap", this, stop, approach30, approach60, approach90, proceed90);
		// Differs from the default only by repeating approach30; it is not returned by
		// getSequencesForStop.
		double30StopSequence = new StandardSignalAspectSequence("90/60, 60/30, 60/30, 30/0, 0/0", this, stop, approach30, approach30, approach60, approach90, proceed90);
		double60StopSequence = new StandardSignalAspectSequence("90/60, 90/60, 60/30, 30/0, 0/0", this, stop, approach30, approach60, approach60, approach90, proceed90);

		// Each proceed sequence starts at its own speed's proceed aspect and steps up through
		// approach aspects until it ends at proceed90.
		proceed90Sequence = new StandardSignalAspectSequence("90", this, proceed90);
		proceed60Sequence = new StandardSignalAspectSequence("60", this, proceed60, approach90, proceed90);
		proceed30Sequence = new StandardSignalAspectSequence("30", this, proceed30, approach60, approach90, proceed90);
	}
	
	// Returns the instance the Lookup registered through the second ServiceProvider annotation,
	// not a new object.
	public static FGCBarcelonaSignallingSystem getInstance()
	{
		return Lookup.getDefault().lookup(FGCBarcelonaSignallingSystem.class);
	}
	
	@Override
	public String getCode()
	{
		return "FGC";
	}
	
	@Override
	public String getDisplayName()
	{
		return "FGC";
	}

	@Override
	public String getShortDescription()
	{
		return "Ferrocarrils de la Generalitat de Catalunya";
	}
	
	@Override
	public BrakingSystem getDefaultBrakingSystem()
	{
		return defaultBrakingSystem;
	}
	
	@Override
	public List<? extends SignalAspect> getAllAspects()
	{
		return ImmutableList.of(stop, approach30, proceed30, approach60, proceed60, approach90, proceed90);
	}
	
	@Override
	public List<StandardSignalAspectSequence> getSequencesForProceed()
	{
		return ImmutableList.of(proceed90Sequence, proceed60Sequence, proceed30Sequence);
	}
	
	@Override
	public List<? extends SignalAspectSequence> getSequencesForStop()
	{
		return ImmutableList.of(defaultStopSequence);
	}
	
	// The signal is ignored; every signal gets the default stop sequence.
	@Override
	public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal)
	{
		return defaultStopSequence;
	}

	@Override
	public boolean isContinuousCabSignalling()
	{
		return true;
	}

	@Override
	public SignalAspect getSignalAspect(SignallingSignal signal, SignallingRoute outgoingRoute, RouteEntryAspectType routeStatus, SignalAspect nextSignalAspect)
	{
		SignalType signalType = signal.getType();

		//TODO handle existing Proceed (call_on?)

		switch (routeStatus)
		{
			case PROCEED:
				// Proceed aspect. Default case.
				// If the signal confirming the route had a Stop aspect, display an approach aspect.
				// Otherwise, propagate next aspect.

				if (nextSignalAspect.isDefaultStopAspect())
				{
					SignalAspectSequence approachAspectSequence = outgoingRoute.getApproachAspectSequence();
					if (approachAspectSequence != null)
					{
						// Approach aspect
						return approachAspectSequence.getFirstAspect().deriveNextAspect(
								signalType, approachAspectSequence.getFirstAspect(), outgoingRoute);
					}
				}

				// Else, derive from the next signal.
				SignalAspectSequence proceedAspectSequence = getSequenceForProceed(outgoingRoute);
				SignalAspect proceedAspect = proceedAspectSequence.getFirstAspect();
				return nextSignalAspect.deriveNextAspect(signalType, proceedAspect, outgoingRoute);
			case STOP:
				// Throws IllegalArgumentException for signal types with no STOP aspect type.
				Preconditions.checkArgument(signalType.isAspectTypePresent(SignalAspectType.STOP));

				return defaultStopSequence.getFirstAspect(); // TODO get real stop aspect for the type
		}
		// Reached for any route status other than PROCEED or STOP; a null status already fails at
		// the switch with NullPointerException.
		throw new UnsupportedOperationException();
	}

	// The indications are built once per instance and returned shared, so every caller of
	// getSignalIndication gets the same object for a given speed level.
	private final SignalIndication info90 = SignalIndication.builder()
			.withTargetSpeedFromSignalSight(90.0/ MS_TO_KMH)
			.build();
	private final SignalIndication info60 = SignalIndication.builder()
			.withTargetSpeedFromSignalSight(60.0/ MS_TO_KMH)
			.build();

	// Only the 30 km/h and stop indications mark braking as expected.
	private final SignalIndication info30 = SignalIndication.builder()
			.withTargetSpeedFromSignalSight(30.0/ MS_TO_KMH)
			.expectBraking()
			.build();
	private final SignalIndication infoRed = SignalIndication.builder()
			.withSpeedLimitAtSignal(0)
			.expectBraking()
			.build();


	@Override
	public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute)
	{

		// Used only when no known aspect matches, giving an indication with nothing set.
		SignalIndication.Builder builder = SignalIndication.builder();

		// Matching is checked from 90 down to stop, and the first hit wins.
		if ((signalAspect.matches(proceed90) || signalAspect.matches(approach90)))
		{
			return info90;
		}
		if ((signalAspect.matches(proceed60) || signalAspect.matches(approach60)))
		{
			return info60;
		}
		if ((signalAspect.matches(proceed30) || signalAspect.matches(approach30 ))) {
			return info30;
		}
		if (signalAspect.matches(stop)) {
			return infoRed;
		}


		// TODO add getDefaultAspect() to StandardSignalAspectSequence and use it here
		return builder.build();
	}

	@Override
	public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute)
	{
		// The literals are the m/s values of 90, 60 and 30 km/h divided by MS_TO_KMH, e.g. 60 /
		// 3.6 = 16.666666666666668.
		if ((signalAspect.matches(proceed90) || signalAspect.matches(approach90)))
		{
			return 25.0;
		}
		if ((signalAspect.matches(proceed60) || signalAspect.matches(approach60)))
		{
			return 16.666666666666668;
		}
		if ((signalAspect.matches(proceed30) || signalAspect.matches(approach30 ))) {
			return 8.333333333333334;
		}

		// TODO add getDefaultAspect() to StandardSignalAspectSequence and use it here
		throw new IllegalArgumentException("Not a Proceed aspect");
	}

	@Override
	public Set<SignalType> getSupportedSignals()
	{
        // Three signal types are accepted.
        return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT, SignalType.COMBINED_3_ASPECTS);
	}
}
