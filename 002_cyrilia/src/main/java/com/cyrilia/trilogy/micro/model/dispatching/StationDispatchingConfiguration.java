/*
 * Keeps one station's dispatching settings: a configuration object per algorithm keyed by
 * algorithm name, an enabled flag per line, and two optional time values. getConfiguration creates
 * algorithm configurations lazily and subscribes this object to each of them. propertyChange then
 * re-fires their events through this object's own change support, tagged with the algorithm name,
 * so a listener on the station sees nested edits. After XStream loading, readResolve rebuilds the
 * transient change support and subscribes again to every stored configuration.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class StationDispatchingConfiguration implements PropertyChangeListener {
	/**
	 * A missing entry means the algorithm has never been configured, and isAlgorithmEnabled then
	 * falls back to isEnabledByDefault.
	 */
	private Map<String, DispatchingAlgorithmConfiguration> data = new HashMap<>();
	/**
	 * Only lines set explicitly are stored; every other line counts as enabled.
	 */
	private Map<MacroLine, Boolean> enabledOnLine = new HashMap<>();

	private Integer maxDispatchingRulesTime;
	private Integer trainReadyToStartAdvance;

	// Observer pattern
	protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	// XStream
	public Object readResolve() {
		// The field is transient, so it is null after loading and must be rebuilt before any
		// setter fires.
		propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
		if (data == null) {
			data = new HashMap<>();
		}
		if (enabledOnLine == null) {
			enabledOnLine = new HashMap<>();
		}

		// Subscribes to the loaded configurations so that their edits are re-fired here, just as
		// they are for configurations created by getConfiguration.
		for (DispatchingAlgorithmConfiguration dispatchingAlgorithmConfiguration : data.values()) {
			dispatchingAlgorithmConfiguration.addPropertyChangeListener(this);
		}
		return this;
	}

	/**
	 * Propagate changes in the values of the algorithms configuration map
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from an algorithm configuration are wrapped with this object as the source and
		// the algorithm name added; any other event is forwarded as is.
		if (evt.getSource() instanceof DispatchingAlgorithmConfiguration) {
			DispatchingAlgorithmConfiguration dispatchingAlgorithmConfiguration = (DispatchingAlgorithmConfiguration) evt
					.getSource();
			propertyChangeSupport.firePropertyChange(
					UndoRedoSupport.wrap(evt, this, dispatchingAlgorithmConfiguration.getAlgorithmName()));
		} else {
			propertyChangeSupport.firePropertyChange(evt);
		}
	}

	public boolean isAlgorithmEnabled(DispatchingAlgorithm<?> algorithm) {
		String algorithmName = algorithm.getName();
		// Only reads the map; unlike getConfiguration it never creates an entry.
		if (data.containsKey(algorithmName)) {
			return data.get(algorithmName).isEnabled();
		}
		return algorithm.isEnabledByDefault();
	}

	public <T extends DispatchingAlgorithmConfiguration> Optional<T> getConfigurationIfEnabled(
			DispatchingAlgorithm<T> algorithm) {
		if (isAlgorithmEnabled(algorithm)) {
			return Optional.of(getConfiguration(algorithm));
		} else {
			return Optional.empty();
		}
	}

	public <T extends DispatchingAlgorithmConfiguration> T getConfiguration(DispatchingAlgorithm<T> algorithm) {
		String algorithmName = algorithm.getName();
		Class<T> configurationClass = algorithm.getConfigurationClass();

		// On first access the configuration is built through its public constructor that takes the
		// algorithm name. A configuration class without such a constructor fails here with a
		// RuntimeException.
		if (!data.containsKey(algorithmName)) {
			try {
				T dispatchingAlgorithmConfiguration = configurationClass.getConstructor(String.class)
						.newInstance(algorithmName);
				// Subscribing and storing happen before setEnabled, so the enabled change goes
				// through an object that is already in the map and already listened to.
				dispatchingAlgorithmConfiguration.addPropertyChangeListener(this);
				data.put(algorithmName, dispatchingAlgorithmConfiguration);
				if (algorithm.isEnabledByDefault()) {
					dispatchingAlgorithmConfiguration.setEnabled(true);
				}
				return dispatchingAlgorithmConfiguration;
			} catch (IllegalAccessException | InstantiationException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
				throw new RuntimeException(
						"Cannot instantiate a " + configurationClass.getSimpleName() + " calling the constructor(String name)");
			}
		}
		// Throws ClassCastException if the stored entry is not of the algorithm's configuration
		// class.
		return configurationClass.cast(data.get(algorithmName));
	}

	public <T extends DispatchingAlgorithmConfiguration> void setConfiguration(DispatchingAlgorithm<T> algorithm, T configuration) {
		// A null configuration, or one of another class, fails isInstance, so checkArgument throws
		// IllegalArgumentException.
		Preconditions.checkArgument(algorithm.getConfigurationClass().isInstance(configuration));

		data.put(algorithm.getName(), configuration);
	}

	public boolean isEnabledOnLine(MacroLine line) {
		return enabledOnLine.getOrDefault(line, true);
	}

	public void setEnabledOnLine(MacroLine line, boolean enabled) {
		// Uses the same true default as isEnabledOnLine, so disabling a line that was never set
		// reports a change from true to false.
		boolean oldEnabled = enabledOnLine.getOrDefault(line, true);
		enabledOnLine.put(line, enabled);
		propertyChangeSupport.firePropertyChange("enabledOnLine", line, oldEnabled, enabled,
				this::setEnabledOnLine);
	}

	public Integer getMaxDispatchingRulesTime() {
		return maxDispatchingRulesTime;
	}

	public void setMaxDispatchingRulesTime(Integer time) {
		Integer oldMaxDispatchingRulesTime = this.maxDispatchingRulesTime;
		this.maxDispatchingRulesTime = time;
		propertyChangeSupport.firePropertyChange("maxDispatchingRulesTime", oldMaxDispatchingRulesTime,
				this.maxDispatchingRulesTime, this::setMaxDispatchingRulesTime);
	}

	public Integer getTrainReadyToStartAdvance() {
		return trainReadyToStartAdvance;
	}

	public void setTrainReadyToStartAdvance(Integer time) {
		Integer oldTrainReadyToStartAdvance = this.trainReadyToStartAdvance;
		this.trainReadyToStartAdvance = time;
		propertyChangeSupport.firePropertyChange("oldTrainReadyToStartAdvance", oldTrainReadyToStartAdvance,
				this.trainReadyToStartAdvance, this::setTrainReadyToStartAdvance);
	}
}
