/*
 * Turns a simulation timetable held as a project reference into the stochastic timetable for one
 * run, and stores it under another reference. It first picks the distributions: an explicit
 * distributions reference, or else those embedded in the timetable. It then normalizes the run key
 * and run index and builds a run seed from the seed and the index. It hashes that seed to start a
 * random generator, and derives run-specific distributions from it. Ant calls the setters from the
 * task attributes before execute.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.Seed;
import com.cyrilia.trilogy.simulation.stochastic.StochasticTimetable;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.RandomGeneratorFactory;
import com.cyrilia.trilogy.simulation.stochastic.distr.SimulationTimetableWithEmbeddedDistributions;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class LoadStochasticTimetableTask extends Task {

    private String simulationTimetableReference;
    private String distributionsReference;
    private String runKey;
    /**
     * Zero means "not given"; in that case execute takes the index from the run key.
     */
    private int runIndex;
    /**
     * The empty default makes the actual run key just the run key, with no set prefix.
     */
    private String setKey = "";
    private String seed = "";

    private String stochasticTimetableReference;

    public void setSimulationTimetableReference(String simulationTimetableReference) {
        this.simulationTimetableReference = simulationTimetableReference;
    }

    public void setDistributionsReference(String distributionsReference) {
        this.distributionsReference = distributionsReference;
    }

    public void setRunIndex(int runIndex) {
        this.runIndex = runIndex;
    }

    public void setRunKey(String runKey) {
        this.runKey = runKey;
    }

    public void setSetKey(String runSetKey) {
        this.setKey = runSetKey;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setStochasticTimetableReference(String stochasticTimetableReference) {
        this.stochasticTimetableReference = stochasticTimetableReference;
    }

    @Override
    public void execute() throws BuildException {
        SimulationTimetable simulationTimetable = (SimulationTimetable) this.getProject().getReference(this.simulationTimetableReference);
        Distributions distributions = this.getDistributions(simulationTimetable);
        // The match must cover the whole string, so null, "", "a1" or "-3" all fall back to "0"
        // with a warning.
        if (Strings.isNullOrEmpty(this.runKey) || !this.runKey.matches("[0-9]+")) {
            this.log("Run Key parameter missing or invalid. Falling back to run key '0'", Project.MSG_WARN);
            this.runKey = "0";
        }
        // Only an unset index is replaced, for example run key "17" gives index 17. A digit string
        // beyond int range makes parseInt throw NumberFormatException.
        if (this.runIndex == 0) {
            this.runIndex = Integer.parseInt(this.runKey);
        }
        // The index is zero-padded to twelve digits, so index 17 becomes "000000000017". The seed
        // therefore depends on the index and not on the set or run key.
        String runSeed = Seed.createSeed(this.seed, "", String.format("%012d", this.runIndex));
        // The first four bytes of the SHA-256 digest become the int seed, so the same seed and
        // index always reproduce the same generator.
        int hashCode = Hashing.sha256().hashString(runSeed, Charsets.UTF_8).asInt();
        // Set key "A" with run key "17" gives "A/17"; an empty set key gives just "17".
        String actualRunKey = Strings.isNullOrEmpty(this.setKey) ? runKey : this.setKey + "/" + this.runKey;
        RandomGenerator randomGenerator = RandomGeneratorFactory.createForSeed(hashCode);
        // The derived distributions replace the loaded ones, so this run's sampling draws on this
        // generator and this seed.
        distributions = distributions.deriveForRun(randomGenerator, runSeed);
        StochasticTimetable stochasticTimetable = StochasticTimetable.create(simulationTimetable, distributions, runSeed, actualRunKey, this.runIndex);
        this.getProject().addReference(this.stochasticTimetableReference, stochasticTimetable);
    }

    /**
     * An explicit reference wins only if the project holds it. A name that is given but not
     * registered falls through silently to the embedded distributions, and with neither a
     * BuildException is thrown.
     */
    private Distributions getDistributions(SimulationTimetable simulationTimetable) {
        if (!Strings.isNullOrEmpty(this.distributionsReference)) {
            if (this.getProject().hasReference(this.distributionsReference)) {
                return (Distributions) this.getProject().getReference(this.distributionsReference);
            }
        }
        if (simulationTimetable instanceof SimulationTimetableWithEmbeddedDistributions) {
            return ((SimulationTimetableWithEmbeddedDistributions) simulationTimetable).getDistributions();
        }
        throw new BuildException("No distributions found in the timetable or in the project references");
    }

}
