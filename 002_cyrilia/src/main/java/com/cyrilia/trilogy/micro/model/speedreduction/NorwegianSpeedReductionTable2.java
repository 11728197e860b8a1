/*
 * Norwegian speed reduction table for brake application G, backed by the resource "table2.csv" and
 * given priority 1100. The speed is looked up by the clamped negated gradient and the braked
 * weight percentage of the trainset's brakes, then converted from km/h to m/s. There is no
 * adjustment for freight train length. Brakes not based on braked weight percentage are left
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

public class NorwegianSpeedReductionTable2 implements SelectableSpeedReductionTable {

    public static SpeedReductionTable getInstance() {
        return Lookup.getDefault().lookup(NorwegianSpeedReductionTable2.class);
    }

    /**
     * Built on the first getMaxSpeed call that finds percentage-based brakes, then reused.
     */
    private NorwegianSpeedReductionTableLookup lookup;

    public String getCode() {
        return "NOR2";
    }

    public String getDisplayName() {
        return "Bremsetabell II ( Bremsegruppe G)";
    }

    public RequiredCapabilities getRequiredCapabilities() {
        return RequiredCapabilities.none();
    }

    public SignallingSystem getRequiredSignallingSystem() {
        return NorwegianSignallingSystem.getInstance();
    }
    
    public int getPriority() {
        return 1100;
    }
    
    public Set<BrakeApplication> getRequiredBrakeApplications() {
        return EnumSet.of(BrakeApplication.G);
    }

    public boolean canSupportBrakes(Brakes brakes) {
        return (brakes instanceof BrakedWeightPercentageBasedBrakes);
    }

    public double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection) {

        // The edge direction picks the braking system from the trainset's capabilities, and the
        // trainset supplies the matching brakes.
        Brakes brakes = trainset.getBrakes(edgeDirection.getBrakingSystem(trainset.getCapabilities()));

        // This type check lets unsupported brakes fall through to the unrestricted result instead
        // of failing on a cast.
        if (brakes instanceof BrakedWeightPercentageBasedBrakes) {

            BrakedWeightPercentageBasedBrakes bwpBrakes = (BrakedWeightPercentageBasedBrakes)brakes;
            double bwp = bwpBrakes.getBWP();
            double gradient = edgeDirection.getGradient();

            if (lookup == null) {
                lookup = new NorwegianSpeedReductionTableLookup(NorwegianSpeedReductionTable2.class.getResource("table2.csv"));
            }

            // Both keys are truncated by the int casts. A gradient of -8.9 with a percentage of
            // 64.5 looks up (8, 64), and any positive gradient looks up row 0. Dividing by 3.6
            // turns a table value of 72 km/h into 20 m/s.
            return lookup.getSpeed((int) Math.max(0, -gradient), (int) bwp) / 3.6;

        } else {

            // Positive infinity means this table imposes no limit for these brakes.
            return Double.POSITIVE_INFINITY;
        }
    }

}
