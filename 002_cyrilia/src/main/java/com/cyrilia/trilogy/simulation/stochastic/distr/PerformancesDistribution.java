/*
 * Holds final references pairing a performance type and a train delay status with the distribution
 * specification for that combination. Getters expose the three references, and toString lists
 * them.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

public class PerformancesDistribution {
	
	/**
	 * Package-private, so same-package code can read the fields directly; the constructor makes no
	 * null checks.
	 */
	final PerformanceType type;
	final TrainDelayStatus trainStatus;
	final DistributionSpecification distributionSpecification;

	public PerformancesDistribution(PerformanceType type, TrainDelayStatus trainStatus, DistributionSpecification distributionSpecification) {
		this.type = type;
		this.trainStatus = trainStatus;
		this.distributionSpecification = distributionSpecification;
	}
	
	public PerformanceType getType() {
		return type;
	}

	public TrainDelayStatus getTrainStatus() {
		return trainStatus;
	}

	public DistributionSpecification getDistributionSpecification() {
		return distributionSpecification;
	}

	@Override
	public String toString() {
		return "PerformancesDistribution{" + "type=" + type + ", trainStatus=" + trainStatus + ", distributionSpecification=" + distributionSpecification + '}';
	}
	
}
