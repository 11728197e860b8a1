/*
 * Speed reduction table with code "ETCS" and priority 0, tied to the ETCS level 2 signalling
 * system. It requires the ETCS level 2 capability and accepts every brake application and every
 * brake type. It never lowers the speed.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.capabilities.ETCSL2Capability;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.ETCSL2SignallingSystem;
import com.cyrilia.trilogy.rollingstock.model.BrakeApplication;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

public class ETCSL2SpeedReductionTable implements SelectableSpeedReductionTable {

    public static SpeedReductionTable getInstance() {
        return Lookup.getDefault().lookup(ETCSL2SpeedReductionTable.class);
    }

    public String getCode() {
        return "ETCS";
    }

    public String getDisplayName() {
        return "ETCS";
    }
    
    public int getPriority() {
        return 0;
    }

    public RequiredCapabilities getRequiredCapabilities() {
        return RequiredCapabilities.of(ETCSL2Capability.getInstance());
    }

    public SignallingSystem getRequiredSignallingSystem() {
        return ETCSL2SignallingSystem.getInstance();
    }

    public Set<BrakeApplication> getRequiredBrakeApplications() {
        // EnumSet.allOf builds a new set on every call, so a caller that changes the returned set
        // does not affect later callers.
        return EnumSet.allOf(BrakeApplication.class);
    }

    /**
     * Unlike the Norwegian tables, this table accepts brakes of any type.
     */
    public boolean canSupportBrakes(Brakes brakes) {
        return true;
    }

    public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {
        // Positive infinity leaves the speed unrestricted for every trainset and edge direction.
        return Double.POSITIVE_INFINITY;
    }
}
