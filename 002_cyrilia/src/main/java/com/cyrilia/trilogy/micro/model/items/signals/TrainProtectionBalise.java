package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Balise that declares train protection systems and per-system, per-category permissible speeds;
 * each mutator fires a property change carrying a setter so the change can be reapplied.
 */
public abstract class TrainProtectionBalise extends Signal {

	public static final String PROP_TRAIN_PROTECTION_SYSTEMS = "trainProtectionSystems"; //use code or entity ref?
	
	public static final String PROP_SPEEDS = "speeds";
	
	/**
	 * The train protection systems which are implemented by this PZB/KE (balise)
	 */
	//TODO: possibly validate all TPS used on microroute passing the balise are declared?
	private Set<TrainProtectionSystem> trainProtectionSystems = new HashSet<>();

	/**
	 * The speeds which are allowed at this balise, per TPS (code) and differential speed category (code)
	 */
	private Set<TrainProtectionBaliseSpeed> speeds = new HashSet<>();
	
	/**
	 * The declared systems start as every supported system of the routes passing this vertex, so
	 * routes must already exist when a balise is built.
	 */
	public TrainProtectionBalise(MicroModel model, Vertex vertex) {
		super(model, vertex);
		// This calls an overridable check from the constructor; subclass fields are not yet set,
		// so isTrainProtectionSystemSupported must not read subclass state.
		trainProtectionSystems.addAll(getSupportedTrainProtectionSystems());
	}

	/**
	 * Gets the {@link TrainProtectionSystem}s declared at this balise.
	 * 
	 * @return a non-null (but possibly empty) set of the TPSes configured at this balise
	 */
	public Set<TrainProtectionSystem> getTrainProtectionSystems() {
		return Collections.unmodifiableSet(trainProtectionSystems);
	}

	/**
	 * Checks whether {@link TrainProtectionSystem} is declared at this balise.
	 * 
	 * @param trainProtectionSystem to check
	 * @return whether {@code trainProtectionSystem} is declared at this balise
	 */
	public boolean hasTrainProtectionSystems(TrainProtectionSystem trainProtectionSystem) {
		Preconditions.checkArgument(trainProtectionSystem != null);
		return trainProtectionSystems.contains(trainProtectionSystem);
	}
	
	/**
	 * Sets the {@link TrainProtectionSystem}s declared at this balise.
	 * 
	 * @param trainProtectionSystems to set
	 */
	public void setTrainProtectionSystems(Set<TrainProtectionSystem> trainProtectionSystems) {
		// The old set is not copied because the field is replaced, not mutated, so listeners get
		// the prior set intact.
		Set<TrainProtectionSystem> oldTrainProtectionSystems = this.trainProtectionSystems;
		this.trainProtectionSystems = new HashSet<>(trainProtectionSystems);
		propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems, trainProtectionSystems, this::setTrainProtectionSystems);
	}
	
	/**
	 * Adds the specified {@link TrainProtectionSystem}s to those declared at this balise (if not already enabled).
	 * 
	 * @param trainProtectionSystem to add to those declared
	 */
	public void addTrainProtectionSystem(TrainProtectionSystem trainProtectionSystem) {
		Preconditions.checkArgument(trainProtectionSystem != null);
		if (!trainProtectionSystems.contains(trainProtectionSystem)) {
			// Copy taken before mutating, so the old value is not altered by the change.
			Set<TrainProtectionSystem> oldTrainProtectionSystems = new HashSet<>(trainProtectionSystems);
			trainProtectionSystems.add(trainProtectionSystem);
			propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems, new HashSet<>(trainProtectionSystems), this::setTrainProtectionSystems);
		}
	}
	
	/**
	 * Removes the specified {@link TrainProtectionSystem}s from those declared at this balise (if currently enabled).
	 * 
	 * @param trainProtectionSystem to remove from those declared
	 */
	public void removeTrainProtectionSystem(TrainProtectionSystem trainProtectionSystem) {
		Preconditions.checkArgument(trainProtectionSystem != null);
		if (trainProtectionSystems.contains(trainProtectionSystem)) {
			// Copy taken before mutating for the same reason as in addTrainProtectionSystem.
			Set<TrainProtectionSystem> oldTrainProtectionSystems = new HashSet<>(trainProtectionSystems);
			trainProtectionSystems.remove(trainProtectionSystem);
			propertyChangeSupport.firePropertyChange(PROP_TRAIN_PROTECTION_SYSTEMS, oldTrainProtectionSystems, new HashSet<>(trainProtectionSystems), this::setTrainProtectionSystems);
		}
	}
	
	/**
	 * Alias to {@link TrainProtectionBalise#hasTrainProtectionSystems(com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem)}.
	 * 
	 * @see #hasTrainProtectionSystems(com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem) 
	 * @param trainProtectionSystem to check
	 * @return true if the TPS is declared
	 */
	public boolean isTrainProtectionSystemEnabled(TrainProtectionSystem trainProtectionSystem) {
		Preconditions.checkArgument(trainProtectionSystem != null);
		return trainProtectionSystems.contains(trainProtectionSystem);
	}
	
	/**
	 * Computes the set of TPS which can potentially be declared at this balise.
	 * That is: TPS configured on microroutes using the same vertex as this balise, which themselves
	 * support the balise.
	 * 
	 * @return the set of TPS which can potentially be declared at this balise.
	 */
	public final Set<TrainProtectionSystem> getSupportedTrainProtectionSystems() {
		Set<TrainProtectionSystem> supportedTrainProtectionSystems = new HashSet<>();
		// A system used by several passing routes is added once because the result is a set.
		for (MicroRoute passingRoute : getVertex().findPassingRoutes()) {
			for (TrainProtectionSystem trainProtectionSystem : passingRoute.getTrainProtectionSystems()) {
				if (isTrainProtectionSystemSupported(trainProtectionSystem)) {
					supportedTrainProtectionSystems.add(trainProtectionSystem);
				}
			}
		}
		return supportedTrainProtectionSystems;
	}
	
	/**
	 * Checks whether the specified {@link TrainProtectionSystem} is supported at this balise.
	 * 
	 * @param trainProtectionSystem to test
	 * @return whether the specified TPS is supported at this balise.
	 */
	protected abstract boolean isTrainProtectionSystemSupported(TrainProtectionSystem trainProtectionSystem);
	
	//TODO: what if insanity happens with stop (where VZ80 has no meaning)?
	//TODO: What to do where differential speed categories depend on technical approaches a la 4.2?
	//Maybe create a generic wrapper for custom-properties containing calculation rules???
	public void setPermissibleSpeeds(Set<TrainProtectionBaliseSpeed> speeds) {
		Set<TrainProtectionBaliseSpeed> oldSpeeds = new HashSet<>(this.speeds);
		// A copy of the caller's set is stored, so later add/remove calls leave the caller's set alone.
		this.speeds = new HashSet<>(speeds);
		propertyChangeSupport.firePropertyChange(PROP_SPEEDS, oldSpeeds, speeds, this::setPermissibleSpeeds);
	}
	
	public void addPermissibleSpeed(TrainProtectionSystem trainProtectionSystem,
			String differentialSpeedCategoryCode, double speed) {
		Set<TrainProtectionBaliseSpeed> oldSpeeds = new HashSet<>(speeds);
		// At most one entry per system code and category code is kept: the old entry is dropped
		// before adding, so re-adding 80 after 60 leaves only 80.
		speeds.removeIf(it -> it.matches(trainProtectionSystem, differentialSpeedCategoryCode));
		speeds.add(new TrainProtectionBaliseSpeed(trainProtectionSystem, differentialSpeedCategoryCode, speed));
		propertyChangeSupport.firePropertyChange(PROP_SPEEDS, oldSpeeds, new HashSet<>(speeds), this::setPermissibleSpeeds);
	}
	
	public void removePermissibleSpeed(TrainProtectionSystem trainProtectionSystem,
			String differentialSpeedCategoryCode) {
		Set<TrainProtectionBaliseSpeed> oldSpeeds = new HashSet<>(speeds);
		// Removing a missing pair leaves the set unchanged but still fires a change with equal old
		// and new sets.
		speeds.removeIf(it -> it.matches(trainProtectionSystem, differentialSpeedCategoryCode));
		propertyChangeSupport.firePropertyChange(PROP_SPEEDS, oldSpeeds, new HashSet<>(speeds), this::setPermissibleSpeeds);
	}
	
	//TODO: compare by TPSS?
	public boolean hasPermissibleSpeed(TrainProtectionSystem trainProtectionSystem, String differentialSpeedCategoryCode) {
		for (TrainProtectionBaliseSpeed speed : speeds) {
			if (speed.matches(trainProtectionSystem, differentialSpeedCategoryCode)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not zero, when no speed is declared for the pair.
	 */
	public Double getPermissibleSpeed(TrainProtectionSystem trainProtectionSystem, String differentialSpeedCategoryCode) {
		for (TrainProtectionBaliseSpeed speed : speeds) {
			if (speed.matches(trainProtectionSystem, differentialSpeedCategoryCode)) {
				return speed.getValue();
			}
		}
		return null;
	}

	/**
	 * Positive infinity means no restriction; it is returned whenever no declared or default speed
	 * applies.
	 */
	public double getEffectivePermissibleSpeed(TrainProtectionSystem trainProtectionSystem, Train train, SpeedType speedType) {
		switch (trainProtectionSystem.getDifferentialSpeeds()) {
		case NONE:
			return Double.POSITIVE_INFINITY;
		case BY_SPEED_TYPE:
			SpeedType maybeDefinedSpeedType;
			Preconditions.checkArgument(speedType != null, "Speed type must not be null");
			maybeDefinedSpeedType = speedType;
			// walk up the speed type hierarchy until one with a declared speed is found
			while(maybeDefinedSpeedType != null && !hasPermissibleSpeed(trainProtectionSystem, maybeDefinedSpeedType.getName())) {
				maybeDefinedSpeedType = maybeDefinedSpeedType.getParent();
			}
			if (maybeDefinedSpeedType == null) {
				return Double.POSITIVE_INFINITY;
			}
			return getPermissibleSpeed(trainProtectionSystem, maybeDefinedSpeedType.getName());
		case CUSTOM:
			// Custom categories evaluate predicates over MacroTrain, so any other Train type fails
			// here.
			Preconditions.checkState(train instanceof MacroTrain);
			//TODO: maybe make sure in validation that only one matches?
			for (TrainProtectionSystem.CustomDifferentialSpeedCategories customDifferentialSpeedCategories : trainProtectionSystem.getCustomDifferentialSpeedCategories()) {
				// The first matching category wins in iteration order; a declared speed overrides
				// that category's default.
				if (TRAIN_PREDICATE_CACHE.getUnchecked(customDifferentialSpeedCategories.getExpression()).test((MacroTrain) train)) {
					Double permissibleSpeed = getPermissibleSpeed(
							trainProtectionSystem, customDifferentialSpeedCategories.getCode());
					if (permissibleSpeed != null) {
						return permissibleSpeed;
					}
					return customDifferentialSpeedCategories.getDefaultSpeed();
				}
			}
			return Double.POSITIVE_INFINITY;
		default: return Double.POSITIVE_INFINITY;
		}
	}
	
	/**
	 * Parsed predicates are cached by expression text for 30 seconds, up to 1,000 entries, so
	 * repeated evaluations skip parsing.
	 */
	private static final LoadingCache<String, Predicate<MacroTrain>> TRAIN_PREDICATE_CACHE = CacheBuilder.newBuilder()
			.maximumSize(1_000)
			.expireAfterWrite(Duration.ofSeconds(30))
			.build(cacheLoader(MacroTrainPredicateVisitor::parseTrainPredicate));
	
    /**
     * Adapts a plain function to Guava's CacheLoader.
     */
    private static <K, V> CacheLoader<K, V> cacheLoader(Function<K, V> fn) {
        return new CacheLoader<K, V>() {
            @Override
            public V load(K key) {
                return fn.apply(key);
            }
        };
    }
	
	//Better with composite perhaps?
	public static class TrainProtectionBaliseSpeed {
		
		// refs to model entities intentionally discarded
		private final String trainProtectionSystemCode;
		private final String differentialSpeedCategoryCode;
		private final double value;
		
		public TrainProtectionBaliseSpeed(TrainProtectionSystem trainProtectionSystem,
				String differentialSpeedCategoryCode, double value) {
			this.trainProtectionSystemCode = trainProtectionSystem.getCode();
			this.differentialSpeedCategoryCode = differentialSpeedCategoryCode;
			this.value = value;
		}

		public String getTrainProtectionSystemCode() {
			return trainProtectionSystemCode;
		}

		public String getDifferentialSpeedCategoryCode() {
			return differentialSpeedCategoryCode;
		}

		public double getValue() {
			return value;
		}

		/**
		 * Throws if this entry's category code is null, since equals is called on it.
		 */
		public boolean matches(TrainProtectionSystem trainProtectionSystem, String differentialSpeedCategoryCode) {
			return this.differentialSpeedCategoryCode.equals(differentialSpeedCategoryCode)
					&& trainProtectionSystemCode.equals(trainProtectionSystem.getCode());
		}
		
		@Override
		public int hashCode() {
			int hash = 5;
			hash = 37 * hash + Objects.hashCode(this.trainProtectionSystemCode);
			hash = 37 * hash + Objects.hashCode(this.differentialSpeedCategoryCode);
			// Hashes the double's bit pattern, consistent with the equals check below.
			hash = 37 * hash + (int) (Double.doubleToLongBits(this.value) ^ (Double.doubleToLongBits(this.value) >>> 32));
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
			final TrainProtectionBaliseSpeed other = (TrainProtectionBaliseSpeed) obj;
			// Bitwise comparison treats NaN as equal to NaN and 0.0 as different from -0.0.
			if (Double.doubleToLongBits(this.value) != Double.doubleToLongBits(other.value)) {
				return false;
			}
			if (!Objects.equals(this.trainProtectionSystemCode, other.trainProtectionSystemCode)) {
				return false;
			}
			if (!Objects.equals(this.differentialSpeedCategoryCode, other.differentialSpeedCategoryCode)) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Fills sets left null by deserialising data that lacked these fields.
	 */
	@Override
	public Object readResolve() {
		//migration actions...
		if (trainProtectionSystems == null) {
			trainProtectionSystems = new HashSet<>();
		}
		if (speeds == null) {
			speeds = new HashSet<>();
		}
		return super.readResolve();
	}
}
