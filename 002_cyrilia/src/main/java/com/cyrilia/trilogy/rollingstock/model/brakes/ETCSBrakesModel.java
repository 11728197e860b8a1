/*
 * Holds a braked weight percentage and two brake-type flags that cannot change after construction.
 * Instances come from the constructor, from a copy, or from the nested builder, whose defaults are
 * 125.0 with both flags off. Neither constructor checks the percentage; only validate does.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;

/**
 * ETCS brakes description, based on a braked weight percentage (BWP),
 * with flags for passenger brakes and electropneumatic brakes.
 * <p>
 * Deceleration and braking distance are computed by the braking system implementation.
 */
public class ETCSBrakesModel implements BrakedWeightPercentageBasedBrakes {
	protected final double bwp;
	protected final boolean passengerBrakes;
	protected final boolean electropneumaticBrakes;

	public ETCSBrakesModel(final double bwp, final boolean passengerBrakes, final boolean electropneumaticBrakes) {
		this.bwp = bwp;
		this.passengerBrakes = passengerBrakes;
		this.electropneumaticBrakes = electropneumaticBrakes;
	}

	/**
	 * Copies all three fields, so the new instance matches copyFrom exactly. A null copyFrom
	 * throws NullPointerException.
	 */
	public ETCSBrakesModel(final ETCSBrakesModel copyFrom) {
		this.bwp = copyFrom.bwp;
		this.passengerBrakes = copyFrom.passengerBrakes;
		this.electropneumaticBrakes = copyFrom.electropneumaticBrakes;
	}

	@Override
	public double getBWP() {
		return bwp;
	}

	public boolean isPassengerBrakes() {
		return passengerBrakes;
	}

	public boolean isElectropneumaticBrakes() {
		return electropneumaticBrakes;
	}

	/**
	 * Throws UnsupportedOperationException for any arguments, so code holding only a Brakes
	 * reference must not call it on this class.
	 */
	@Override
	public double getDeceleration(final double speed, final double performance) {
		throw new UnsupportedOperationException("Please call getDeceleration on the BrakingSystem implementation");
	}

	@Override
	public double getEstimatedBrakingDistance(final double speed, final double driverPerformance, final double gradient) {
		throw new UnsupportedOperationException("Please call getDeceleration on the BrakingSystem implementation");
	}

	/**
	 * Adds one message and returns false when bwp is zero or negative. For example, 0.0 fails and
	 * 0.1 passes; NaN passes because the comparison is false.
	 */
	@Override
	public boolean validate(ValidationResults validationResults) {
		if (this.bwp <= 0.0) {
			validationResults.add("ETCS BWP must be positive");
			return false;
		}
		return true;
	}


	/**
	 * Setters return the builder so calls can be chained. Each build call makes a new model from
	 * the current values.
	 */
	public static class ETCSBrakesModelBuilder {
		protected double bwp = 125.0;
		protected boolean passengerBrakes = false;
		protected boolean electropneumaticBrakes = false;

		public ETCSBrakesModelBuilder setBwp(final double bwp) {
			this.bwp = bwp;
			return this;
		}

		public ETCSBrakesModelBuilder setPassengerBrakes(final boolean passengerBrakes) {
			this.passengerBrakes = passengerBrakes;
			return this;
		}

		public ETCSBrakesModelBuilder setElectropneumaticBrakes(final boolean electropneumaticBrakes) {
			this.electropneumaticBrakes = electropneumaticBrakes;
			return this;
		}

		public ETCSBrakesModel build() {
			return new ETCSBrakesModel(bwp, passengerBrakes, electropneumaticBrakes);
		}
	}
}
