/*
 * Provides a selectable speed reduction table that limits speed using a CSV table keyed by
 * downhill gradient and braked-weight percentage. Through the getters here it declares that it
 * fits only the Norwegian signalling system, brake application R or P, and brakes based on
 * braked-weight percentage; the selector checks all of these. getMaxSpeed finds the braking system
 * from the edge direction, reads the trainset's brakes for it, and on first use builds one lookup
 * from table4.csv, which is then reused.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.NorwegianSignallingSystem;
import com.cyrilia.trilogy.rollingstock.model.BrakeApplication;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.brakes.BrakedWeightPercentageBasedBrakes;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

public class NorwegianSpeedReductionTable4 implements SelectableSpeedReductionTable {

	/**
	 * Stays null until the first getMaxSpeed call that meets percentage-based brakes, then holds
	 * the parsed table for all later calls.
	 */
	private NorwegianSpeedReductionTableLookup lookup;
	
	/**
	 * Returns the instance registered in the default Lookup, so callers share it and its cached
	 * table.
	 */
	public static SpeedReductionTable getInstance() {
		return Lookup.getDefault().lookup(NorwegianSpeedReductionTable4.class);
	}

	@Override
	public String getCode() {
		return "NOR4";
	}

	@Override
	public String getDisplayName() {
		return "Bremsetabell IV (Bremsegruppe R og P)";
	}

	@Override
	public RequiredCapabilities getRequiredCapabilities() {
		return RequiredCapabilities.of();
	}

	@Override
	public SignallingSystem getRequiredSignallingSystem() {
		return NorwegianSignallingSystem.getInstance();
	}

	@Override
	public int getPriority() {
		// In the natural ordering, priority is compared first, with lower values sorting earlier,
		// and the code breaks ties.
		return 900;
	}

	@Override
	public Set<BrakeApplication> getRequiredBrakeApplications() {
		// The selector skips this table unless the trainset's brake application is one of these
		// two.
		return EnumSet.of(BrakeApplication.R, BrakeApplication.P);
	}

	@Override
	public boolean canSupportBrakes(Brakes brakes) {
		return brakes instanceof BrakedWeightPercentageBasedBrakes;
	}

	@Override
	public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {
		BrakingSystem brakingSystem = edgeDirection.getBrakingSystem(trainset.getCapabilities());
		Brakes brakes = trainset.getBrakes(brakingSystem);

		if (brakes instanceof BrakedWeightPercentageBasedBrakes) {
			BrakedWeightPercentageBasedBrakes bwpBrakes = (BrakedWeightPercentageBasedBrakes)brakes;
			double bwp = bwpBrakes.getBWP();
			double gradient = edgeDirection.getGradient();
			
			// Lazy parse of the table4.csv resource located beside this class.
			if (lookup == null)
				lookup = new NorwegianSpeedReductionTableLookup( NorwegianSpeedReductionTable4.class.getResource("table4.csv"));
			// Only downhill slopes count, and both inputs are truncated: a gradient of -12.7
			// becomes 12, any level or uphill gradient becomes 0, and a percentage of 84.9 becomes
			// 84. The table speed is in km/h, so dividing by 3.6 gives m/s.
			return lookup.getSpeed((int)Math.max(0.0, -gradient), (int)bwp) / 3.6; /* Convert from kph to m/s */
		}

		// Brakes of any other kind get no limit from this table.
		return Double.POSITIVE_INFINITY; // unknown brake type
	}
}
