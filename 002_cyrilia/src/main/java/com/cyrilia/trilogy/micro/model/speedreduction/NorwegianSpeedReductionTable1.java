/*
 * Norwegian speed reduction table for brake applications R, P and NA, backed by the resource
 * "table1.csv". It reads the braked weight percentage from the trainset's brakes for the edge's
 * braking system, lowers it for long freight trains braking in P, and looks up a speed by clamped
 * negated gradient and that percentage. The speed is converted from km/h to m/s.
 */
package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.NorwegianSignallingSystem;
import com.cyrilia.trilogy.rollingstock.model.BrakeApplication;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.brakes.BrakedWeightPercentageBasedBrakes;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

public class NorwegianSpeedReductionTable1 implements SelectableSpeedReductionTable {

    public static SpeedReductionTable getInstance() {
        return Lookup.getDefault().lookup(NorwegianSpeedReductionTable1.class);
    }

    /**
     * Built on the first getMaxSpeed call and reused afterwards.
     */
    private NorwegianSpeedReductionTableLookup lookup;

    public String getCode() {
        return "NOR1";
    }

    public String getDisplayName() {
        return "Bremsetabell I (Bremsegruppe P og R)";
    }
    
    public int getPriority() {
        return 1000;
    }

    public RequiredCapabilities getRequiredCapabilities() {
        return RequiredCapabilities.none();
    }

    public SignallingSystem getRequiredSignallingSystem() {
        return NorwegianSignallingSystem.getInstance();
    }

    public Set<BrakeApplication> getRequiredBrakeApplications() {
        return EnumSet.of(BrakeApplication.R, BrakeApplication.P, BrakeApplication.NA);
    }

    public boolean canSupportBrakes(Brakes brakes) {
        return (brakes instanceof BrakedWeightPercentageBasedBrakes);
    }

    public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {

        Brakes brakes = trainset.getBrakes(edgeDirection.getBrakingSystem(trainset.getCapabilities()));
        // The cast is unconditional, so brakes that are not based on braked weight percentage
        // throw ClassCastException here. canSupportBrakes reports exactly those brakes as
        // unsupported.
        BrakedWeightPercentageBasedBrakes bwpBrakes = (BrakedWeightPercentageBasedBrakes) brakes;
        double bwp = bwpBrakes.getBWP();
        double gradient = edgeDirection.getGradient();
        double trainsetLength = trainset.getLength();
        BrakeApplication brakeApplication = trainset.getBrakeApplication();

        // Long freight trains braking in position P get a reduced braked weight percentage
        if (trainset.isFreight() &&  brakeApplication == BrakeApplication.P) {
            // The comparisons are strict. A 650 m freight train in P with a percentage of 80 uses
            // 70; at 550 m it uses 75; at exactly 500 m it stays at 80.
            if (trainsetLength > 600) {
                bwp -= 10;
            } else if (trainsetLength > 500) {
                bwp -= 5;
            }
        }

        if (lookup == null) {
            lookup = new NorwegianSpeedReductionTableLookup(NorwegianSpeedReductionTable1.class.getResource("table1.csv"));
        }

        // The gradient is negated and clamped at zero, and both keys are truncated toward zero by
        // the int casts. A gradient of -12.7 with a percentage of 75 looks up (12, 75); a gradient
        // of +5 gives 0. A table speed of 90 becomes 25 after dividing by 3.6.
        return lookup.getSpeed((int) Math.max(0, -gradient), (int) bwp) / 3.6;
    }

}
