package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.rollingstock.model.BrakeApplication;

import java.util.Set;

/**
 * A table that the selector only uses when the trainset, route and brakes meet all of its
 * requirements.
 */
public interface SelectableSpeedReductionTable extends SpeedReductionTable {

	RequiredCapabilities getRequiredCapabilities();

	SignallingSystem getRequiredSignallingSystem();
	
	/**
	 * An empty set means any brake application is accepted.
	 */
	Set<BrakeApplication> getRequiredBrakeApplications();
	
	/** 
	 * Whether the speed reduction table can support the brake characteristics
	 * of the given brakes. For example, Norwegian BRT requires the brakes
	 * to be of BWP like style.
	 */
	boolean canSupportBrakes(Brakes brakes);

}
