/*
 * Holds the per-option configurations of one project, keyed by option name, and answers whether an
 * option is on: a stored configuration decides, otherwise the option's own default. Configurations
 * are created lazily by getConfiguration through a constructor taking the name, and this object
 * listens to each one it creates or deserializes, re-firing their events to its own listeners.
 * readResolve rebuilds transient state after XStream deserialization and migrates three legacy
 * Boolean fields into entries. A thread-local slot, set through SimulationOptionsScope, makes one
 * instance current for code that calls SimulationOption.isEnabled() without a context.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.google.common.base.Preconditions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.openide.util.Lookup;

public class SimulationOptions implements PropertyChangeListener {

    /**
     * Shared fallback used by fromLookup when the context holds no options; it starts empty, so
     * every option reads as its default.
     */
    public static final SimulationOptions DEFAULT = new SimulationOptions();

    private Map<String, SimulationOptionConfiguration> data;

    {
        data = new HashMap<>();
    }

    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public Object readResolve() {
        // The support field is transient and so absent after deserialization; it is recreated
        // before anything can fire.
        propertyChangeSupport = new PropertyChangeSupport(this);

        if (data == null) {
            data = new HashMap<>();
        }

        for (SimulationOptionConfiguration simulationOptionConfiguration : data.values()) {
            simulationOptionConfiguration.addPropertyChangeListener(this);
        }

        // Runs after listeners are attached, and each backport goes through getConfiguration, so
        // any entry it creates is also listened to.
        backport(dispatchingEnabled, DispatchingSimulationOption.INSTANCE);
        backport(simplifiedTrainsetModel, SimplifiedTrainsetModelSimulationOption.INSTANCE);
        backport(strictTrainDynamics, StrictTrainDynamicsSimulationOption.INSTANCE);

        return this;
    }

    private void backport(Boolean oldOption, SimulationOption newOption) {
        // An existing entry under the new name wins over the legacy flag; e.g. a file with
        // dispatchingEnabled false and no dispatching entry gets a new dispatching configuration,
        // enabled by default, then switched off.
        if (oldOption != null && !data.containsKey(newOption.getName())) {
            getConfiguration(newOption).setEnabled(oldOption);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof SimulationOptionConfiguration) {
            propertyChangeSupport.firePropertyChange(evt);
        } else {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    public boolean isOptionEnabled(SimulationOption option) {
        String optionName = option.getName();
        // A missing entry is not created here, so checking an option leaves data unchanged.
        if (data.containsKey(optionName)) {
            return data.get(optionName).isEnabled();
        } else {
            return option.isEnabledByDefault();
        }
    }

    public <T extends SimulationOptionConfiguration> Optional<T> getConfigurationIfEnabled(SimulationOption<T> option) {
        if (isOptionEnabled(option)) {
            return Optional.of(getConfiguration(option));
        } else {
            return Optional.empty();
        }
    }

    private static <T extends SimulationOptionConfiguration> T createDefaultConfiguration(SimulationOption<T> option) {
        String optionName = option.getName();
        Class<T> configurationClass = option.getConfigurationClass();
        try {
            T dispatchingOptionConfiguration;
            // Reflection requires a public constructor taking the option name as its single String
            // argument; options off by default are left as that constructor made them.
            dispatchingOptionConfiguration = configurationClass.getConstructor(String.class).newInstance(optionName);
            if (option.isEnabledByDefault()) {
                dispatchingOptionConfiguration.setEnabled(true);
            }
            return dispatchingOptionConfiguration;
        } catch (IllegalAccessException | InstantiationException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            throw new RuntimeException("Cannot instantiate a " + configurationClass.getSimpleName() + " calling the constructor(String name)");
        }
    }

    public <T extends SimulationOptionConfiguration> T getConfiguration(SimulationOption<T> option) {
        String optionName = option.getName();
        Class<T> configurationClass = option.getConfigurationClass();
        // First access creates, subscribes and stores a default configuration, so later calls
        // return the same instance and its changes reach this object's listeners.
        if (!data.containsKey(optionName)) {
            T dispatchingOptionConfiguration = createDefaultConfiguration(option);
            dispatchingOptionConfiguration.addPropertyChangeListener(this);
            data.put(optionName, dispatchingOptionConfiguration);
            return dispatchingOptionConfiguration;
        } else {
            return configurationClass.cast(data.get(optionName));
        }
    }

    public <T extends SimulationOptionConfiguration> void setConfiguration(SimulationOption<T> option, T configuration) {
        // Throws IllegalArgumentException when the configuration is not of the option's class, and
        // replaces any entry already stored under the option's name.
        Preconditions.checkArgument(option.getConfigurationClass().isInstance(configuration));
        data.put(option.getName(), configuration);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public static SimulationOptions fromLookup(Lookup lookup) {
        SimulationOptions simulationOptions = lookup.lookup(SimulationOptions.class);
        if (simulationOptions != null) {
            return simulationOptions;
        } else {
            return DEFAULT;
        }
    }

    public static SimulationOptions forNewProject() {
        SimulationOptions simulationOptions = new SimulationOptions();
        for (SimulationOption simulationOption : SimulationOption.getAvailableSimulationOptions()) {
            SimulationOptionConfiguration dispatchingOptionConfiguration;
            dispatchingOptionConfiguration = createDefaultConfiguration(simulationOption);
            // Unlike createDefaultConfiguration alone, this applies isEnabledOnNewProject, so an
            // option can start off in a new project while still being on by default elsewhere.
            dispatchingOptionConfiguration.setEnabled(simulationOption.isEnabledOnNewProject());
            simulationOptions.data.put(simulationOption.getName(), dispatchingOptionConfiguration);
            dispatchingOptionConfiguration.addPropertyChangeListener(simulationOptions);
        }
        return simulationOptions;
    }

    public static SimulationOptions fromCurrentThread() {
        return CURRENT_OPTIONS.get();
    }

    public void enterScope() {
        // Replaces whatever the thread held; leaveScope removes the value rather than restoring
        // it, so after a nested scope closes the thread falls back to a fresh default instance.
        CURRENT_OPTIONS.set(this);
    }

    public void leaveScope() {
        CURRENT_OPTIONS.remove();
    }

    public SimulationOptionsScope scope() {
        return new SimulationOptionsScope(this);
    }
    /**
     * Each thread without an entered scope gets its own empty instance, created on first read and
     * again after leaveScope.
     */
    private static final ThreadLocal<SimulationOptions> CURRENT_OPTIONS = new ThreadLocal<SimulationOptions>() {
        @Override
        protected SimulationOptions initialValue() {
            return new SimulationOptions();
        }
    };

    public static SimulationOptions allOptionsDisabled() {
        SimulationOptions options = new SimulationOptions();
        for (SimulationOption simulationOption : Lookup.getDefault().lookupAll(SimulationOption.class)) {
            // getConfiguration adds an entry for every registered option, so none falls back to
            // its default.
            options.getConfiguration(simulationOption).setEnabled(false);
        }
        return options;
    }

    public SimulationOptions withOption(SimulationOption simulationOption) {
        // Returns this for chaining, e.g.
        // allOptionsDisabled().withOption(DispatchingSimulationOption.INSTANCE) yields options
        // where only dispatching is on.
        getConfiguration(simulationOption).setEnabled(true);
        return this;
    }

    // =========================================================================
    // Legacy fields, migrated in readResolve
    // =========================================================================
    private Boolean dispatchingEnabled;

    private Boolean simplifiedTrainsetModel;

    private Boolean strictTrainDynamics;

}
