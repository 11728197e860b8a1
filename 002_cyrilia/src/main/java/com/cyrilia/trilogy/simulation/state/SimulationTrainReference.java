/*
 * Identifies a train by its number and discriminator, taking those values and the passenger flag
 * from a Train at construction. Equality, hashing, matching and the key all use only the number
 * and the discriminator.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.Train;

import java.util.Objects;

public final class SimulationTrainReference implements
		SimulationEntityReference {

	private final String trainNumber;
	private final String discriminator;
	private final boolean passenger;

	public SimulationTrainReference(Train train) {
		this.trainNumber = train.getTrainNumber();
		this.discriminator = train.getDiscriminator();
		this.passenger = train.isPassengerTrain();
	}

	@Override
	public Class getEntityClass() {
		return Train.class;
	}

	/**
	 * True only for a Train whose number and discriminator both equal this reference's, with nulls
	 * comparing equal to nulls.
	 */
	@Override
	public boolean matches(Object target) {
		if (target instanceof Train) {
			Train train = (Train) target;
			return Objects.equals(getTrainNumber(), train.getTrainNumber()) &&
					Objects.equals(getDiscriminator(), train.getDiscriminator());
		}
		return false;
	}

	/**
	 * @return the trainNumber
	 */
	public String getTrainNumber() {
		return trainNumber;
	}

	/**
	 * @return the discriminator
	 */
	public String getDiscriminator() {
		return discriminator;
	}

	public boolean isPassenger() {
		return passenger;
	}

	@Override
	public String toString() {
		return discriminator == null ? trainNumber : (trainNumber + " " + discriminator);
	}

	/**
	 * For number 123 the key is train_123; adding discriminator A gives train_123_A.
	 */
	@Override
	public String getKey() {
		return discriminator == null ? ("train_" + trainNumber) : ("train_" + trainNumber + "_" + discriminator);
	}

	/**
	 * Hashes the same two fields that equals compares and leaves out the passenger flag, so
	 * references that differ only in that flag are equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 37 * hash + Objects.hashCode(this.trainNumber);
		hash = 37 * hash + Objects.hashCode(this.discriminator);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SimulationTrainReference other = (SimulationTrainReference) obj;
		if (!Objects.equals(this.trainNumber, other.trainNumber)) {
			return false;
		}
		if (!Objects.equals(this.discriminator, other.discriminator)) {
			return false;
		}
		return true;
	}

}
