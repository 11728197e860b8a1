/*
 * Norwegian speed reduction table for brake applications R and P, backed by the resource
 * "table3.csv" and given priority 950. The speed is looked up by the clamped negated gradient and
 * the braked weight percentage of the trainset's brakes, then converted from km/h to m/s. There is
 * no adjustment for freight train length. Brakes not based on braked weight percentage are left
 * unrestricted.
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

public class NorwegianSpeedReductionTable3 implements SelectableSpeedReductionTable {

    public static SpeedReductionTable getInstance() {
        return Lookup.getDefault().lookup(NorwegianSpeedReductionTable3.class);
    }

    /**
     * Built on the first getMaxSpeed call that finds percentage-based brakes, then reused.
     */
    private NorwegianSpeedReductionTableLookup lookup;

    public String getCode() {
        return "NOR3";
    }

    public String getDisplayName() {
        return "Bremsetabell III (Bremsegruppe R og P)";
    }

    public RequiredCapabilities getRequiredCapabilities() {
        // Called with no arguments, so no capability is named as a requirement.
        return RequiredCapabilities.of();
    }

    public SignallingSystem getRequiredSignallingSystem() {
        return NorwegianSignallingSystem.getInstance();
    }

    public int getPriority() {
        return 950;
    }

    public Set<BrakeApplication> getRequiredBrakeApplications() {
        return EnumSet.of(BrakeApplication.R, BrakeApplication.P);
    }

    public boolean canSupportBrakes(Brakes brakes) {
        return (brakes instanceof BrakedWeightPercentageBasedBrakes);
    }

    public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {

        // The edge direction picks the braking system from the trainset's capabilities, and the
        // trainset supplies the matching brakes.
        Brakes brakes = trainset.getBrakes(edgeDirection.getBrakingSystem(trainset.getCapabilities()));

        if (brakes instanceof BrakedWeightPercentageBasedBrakes) {

            BrakedWeightPercentageBasedBrakes bwpBrakes = (BrakedWeightPercentageBasedBrakes)brakes;
            double bwp = bwpBrakes.getBWP();
            double gradient = edgeDirection.getGradient();

            // The CSV is parsed only once per instance; later calls reuse the same lookup.
            if (lookup == null) {
               lookup = new NorwegianSpeedReductionTableLookup(NorwegianSpeedReductionTable3.class.getResource("table3.csv"));
            }

            // Both keys are truncated by the int casts. A gradient of -15.2 with a percentage of
            // 90.9 looks up (15, 90), and any positive gradient looks up row 0. A table value of
            // 108 km/h becomes 30 m/s.
            return lookup.getSpeed((int) Math.max(0, -gradient), (int) bwp) / 3.6;

        } else {

            // Brakes that are not percentage-based get no limit from this table.
            return Double.POSITIVE_INFINITY;
        }
    }

}
