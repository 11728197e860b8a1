/*
 * Replaces the distributions under one Ant reference with a DeterministicDelaysDistributions
 * wrapping them at a chosen percentile. If nothing is stored under the reference,
 * EmptyDistributions is wrapped instead, and each run wraps whatever the reference holds at that
 * moment.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.stochastic.distr.DeterministicDelaysDistributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.EmptyDistributions;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadDeterministicDistributionsTask extends Task {

  private String distributionsReference;
  private double percentile = 25;

  public void setDistributionsReference(String distributionsReference) {
    this.distributionsReference = distributionsReference;
  }

  /**
   * Sets the percentile to use.
   * 
   * <p>Values must be in the range {@code (0, 100)}. Defaults to <code>25</code>.</p>
   * 
   * @param percentile the percentile
   */
  public void setPercentile(double percentile) {
    // Both bounds are exclusive, so 0 and 100 are rejected as soon as the attribute is set, before
    // execute runs.
    if (percentile <= 0 || percentile >= 100) {
      throw new BuildException("Percentile must be between 0 and 100 excluded, got " + percentile);
    }
    this.percentile = percentile;
  }

  @Override
  public void execute() throws BuildException {
    Distributions distributions = (Distributions) getProject().getReference(distributionsReference);
    if (distributions == null) {
      distributions = EmptyDistributions.getInstance();
    }
    // The percentile is passed as a fraction: the default 25 becomes 0.25, and the result
    // overwrites the same reference it was read from.
    getProject().addReference(distributionsReference,
        new DeterministicDelaysDistributions(percentile / 100.0, distributions));
  }
}
