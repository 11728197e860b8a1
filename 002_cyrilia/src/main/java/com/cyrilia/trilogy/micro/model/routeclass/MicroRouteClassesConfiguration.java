/*
 * Keeps, for one micro route, a map from route class name to that class's configuration, and
 * answers which classes are enabled, falling back to each class's enabled-by-default flag when no
 * entry is stored. Configurations are built by reflection through a public (String, MicroRoute)
 * constructor, either all at once for the defaults or on demand in getConfiguration. Changes in
 * the stored configurations are passed on to this object's own listeners. It subscribes to its
 * entries only while it has listeners itself. The owner is transient, so after deserialization it
 * stays null until setOwner is called.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ChangeSource;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class MicroRouteClassesConfiguration
    implements PropertyChangeListener, ChangeSource {

    public static final String MIME_TYPE = "text/micro-route-classes+xml";

    private transient MicroRoute owner;
    /**
     * Keyed by RouteClass.getName(); when written by XStream, each value's own routeClassName
     * serves as its key.
     */
    private Map<String, RouteClassConfiguration> data = new HashMap<>();

    /**
     * Transient, so it is rebuilt in readResolve after deserialization.
     */
    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    public MicroRouteClassesConfiguration(MicroRoute owner) {
        this.owner = owner;
    }

    /**
     * Creates and enables a configuration for each class that is available for the owner's
     * signalling system and enabled by default. Other classes get no entry. Any reflection
     * failure, including a class with no public (String, MicroRoute) constructor, is rethrown as a
     * RuntimeException.
     */
    public static MicroRouteClassesConfiguration defaultForSignallingSystem(MicroRoute owner) {
        SignallingSystem signallingSystem = owner.getSignallingSystem();

        MicroRouteClassesConfiguration configuration = new MicroRouteClassesConfiguration(owner);

        for (RouteClass<? extends RouteClassConfiguration> routeClass : RouteClass.getAvailableClasses(signallingSystem)) {
            if (routeClass.isEnabledByDefault()) {
                String routeClassName = routeClass.getName();
                Class<? extends RouteClassConfiguration> configurationClass = routeClass.getConfigurationClass();
                try {
                    RouteClassConfiguration routeClassesConfiguration = configurationClass.getConstructor(String.class, MicroRoute.class).newInstance(routeClassName, owner);
                    routeClassesConfiguration.setEnabled(true);
                    configuration.data.put(routeClassName, routeClassesConfiguration);
                } catch (IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
                    throw new RuntimeException("Cannot instantiate a " + configurationClass.getSimpleName() + " calling the constructor(String name)");
                }
            }
        }

        return configuration;
    }

    /**
     * Returns false as soon as one available class breaks one of three rules; classes not
     * available for the given system are ignored even when enabled.
     */
    public boolean isDefaultConfigurationForSignallingSystem(SignallingSystem signallingSystem) {
        for (RouteClass<? extends RouteClassConfiguration> routeClass : RouteClass.getAvailableClasses(signallingSystem)) {
            String className = routeClass.getName();
            // A default class must be stored and enabled. For example, a default class with no
            // stored entry fails here, even though isClassEnabled would report it as enabled.
            if (routeClass.isEnabledByDefault() && 
                    !(data.containsKey(className) && data.get(className).isEnabled())) {
                return false;
            }
            
            if (data.containsKey(className) && 
                    data.get(className).isEnabled() &&
                    !routeClass.isEnabledByDefault()) {
                return false;
            }
            
            // Disabled entries are not checked, so their settings do not count.
            if (data.containsKey(className) && 
                    data.get(className).isEnabled() &&
                    !data.get(className).isDefaultConfiguration()) {
                return false;
            }
            
        }
        
        return true;
    }
    
    /**
     * Only classes available for the given system are touched; entries for other classes keep
     * their state.
     */
    public void revertToDefaultForSignallingSystem(SignallingSystem signallingSystem) {
        for (RouteClass<? extends RouteClassConfiguration> routeClass : RouteClass.getAvailableClasses(signallingSystem)) {
            String className = routeClass.getName();
            if (routeClass.isEnabledByDefault()) {
                // The first call creates and stores the entry if it is missing, so the second call
                // gets that same object and revertToDefault acts on the stored configuration.
                getConfiguration(routeClass).setEnabled(true);
                getConfiguration(routeClass).revertToDefault();
            } else if (data.containsKey(className)) {
                // Non-default classes are disabled only if an entry already exists; no entry is
                // created for them.
                data.get(className).setEnabled(false);
            }
        }
    }
    
    public Map<String, RouteClassConfiguration> getAllConfigurations() {
        // Returns the backing map itself, so any change made through it changes this configuration
        // directly.
        return data;
    }

    public void setAllConfigurations(Map<String, RouteClassConfiguration> data) {
        // The supplied map becomes the backing map itself, and each entry is rebound to this
        // object's owner.
        this.data = data;

        for (RouteClassConfiguration routeClassConfiguration : data.values()) {
            routeClassConfiguration.setOwner(owner);
        }
    }

    public int getEnabledClassesCount() {
        // Counts only stored entries, so a default-enabled class with no entry is not counted,
        // although isClassEnabled reports it as enabled.
        return (int) data.values().stream().filter(RouteClassConfiguration::isEnabled).count();
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // When the first listener arrives, this object subscribes to every stored configuration;
        // doCreateConfiguration does the same for entries it creates while listeners exist.
        if (!this.propertyChangeSupport.hasListeners(null)) {
            for (RouteClassConfiguration routeClassConfiguration : data.values()) {
                routeClassConfiguration.addPropertyChangeListener(this);
            }
        }
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
        if (!this.propertyChangeSupport.hasListeners(null)) {
            for (RouteClassConfiguration routeClassConfiguration : data.values()) {
                routeClassConfiguration.removePropertyChangeListener(this);
            }
        }
    }

    /**
     * Deserialization leaves the transient support null, and leaves data null when the input held
     * no entries.
     */
    public Object readResolve() {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        if (data == null) {
            data = new HashMap<>();
        }

        return this;
    }

    public void setOwner(MicroRoute owner) {
        this.owner = owner;
        for (RouteClassConfiguration value : data.values()) {
            value.setOwner(owner);
        }
    }

    /**
     * Checks every known route class, not only those of the owner's signalling system. Each
     * enabled class that the owner route cannot use is disabled and reported by display name to
     * errorSink. The result is always true.
     */
    public boolean validateAndFix(Consumer<String> errorSink) {
        for (RouteClass routeClass : RouteClass.getAvailableClasses()) {
            if (isClassEnabled(routeClass) && !routeClass.isAvailableForSignallingRoute(owner)) {
                // For a default-enabled class with no stored entry, getConfiguration first creates
                // an enabled entry, which is then disabled so the default no longer applies.
                getConfiguration(routeClass).setEnabled(false);

                errorSink.accept("An invalid route class has been disabled: " + routeClass.getDisplayName());
            }
        }

        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from a stored configuration are passed, together with this object and the
        // configuration's route class name, to UndoRedoSupport.wrap, and the wrapped event is
        // fired. Any other event is fired unchanged.
        if (evt.getSource() instanceof RouteClassConfiguration) {
            RouteClassConfiguration routeClassesConfiguration = (RouteClassConfiguration) evt.getSource();
            this.propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, routeClassesConfiguration.getRouteClassName()));
        } else {
            this.propertyChangeSupport.firePropertyChange(evt);
        }
    }

    public boolean isClassEnabled(RouteClass routeClass) {
        String className = routeClass.getName();
        // A stored entry's flag wins over the class default, so a stored disabled entry keeps a
        // default class off.
        if (data.containsKey(className)) {
            return data.get(className).isEnabled();
        }
        return routeClass.isEnabledByDefault();
    }

    public <T extends RouteClassConfiguration> Optional<T> getConfigurationIfEnabled(RouteClass<T> routeClass) {
        if (isClassEnabled(routeClass)) {
            return Optional.of(getConfiguration(routeClass));
        } else {
            return Optional.empty();
        }
    }

    public <T extends RouteClassConfiguration> T getConfiguration(RouteClass<T> routeClass) {
        String routeClassName = routeClass.getName();
        Class<T> configurationClass = routeClass.getConfigurationClass();
        // A missing entry, or one of a different configuration type, is replaced by a new
        // configuration; in the second case the stored settings are lost.
        if (!data.containsKey(routeClassName)) {
            return doCreateConfiguration(configurationClass, routeClassName, routeClass);
        }

        RouteClassConfiguration configuration = data.get(routeClassName);

        if (configurationClass.isInstance(configuration)) {
            return configurationClass.cast(configuration);
        } else {
            return doCreateConfiguration(configurationClass, routeClassName, routeClass);
        }
    }

    @SuppressWarnings(value = "unchecked")
    protected <T extends RouteClassConfiguration> T doCreateConfiguration(Class<T> configurationClass, String routeClassName, RouteClass<T> routeClass)
        throws RuntimeException {
        try {
            // The new entry is stored before it is returned, so later calls get this same object.
            // It is enabled only if its class is enabled by default, and subscribed to only if
            // this object has listeners.
            T routeClassesConfiguration = configurationClass.getConstructor(String.class, MicroRoute.class).newInstance(routeClassName, owner);
            data.put(routeClassName, routeClassesConfiguration);
            if (routeClass.isEnabledByDefault()) {
                routeClassesConfiguration.setEnabled(true);
            }

            if (propertyChangeSupport.hasListeners(null)) {
                routeClassesConfiguration.addPropertyChangeListener(this);
            }
            return routeClassesConfiguration;
        } catch (IllegalAccessException | InstantiationException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            throw new RuntimeException("Cannot instantiate a " + configurationClass.getSimpleName() + " calling the constructor(String name)");
        }
    }

    public <T extends RouteClassConfiguration> void setConfiguration(RouteClass<T> routeClass, T configuration) {
        // Throws IllegalArgumentException when the configuration is not of the class's
        // configuration type, including when it is null.
        Preconditions.checkArgument(routeClass.getConfigurationClass().isInstance(configuration));

        data.put(routeClass.getName(), configuration);
    }

    /**
     * Copies each entry with clone() and rebinds it to the new owner under the same key; the copy
     * starts with no listeners. If any entry cannot be cloned, the whole copy fails with a
     * RuntimeException.
     */
    public MicroRouteClassesConfiguration clone(MicroRoute owner) {
        MicroRouteClassesConfiguration clone = new MicroRouteClassesConfiguration(owner);

        for (Map.Entry<String, RouteClassConfiguration> entry : data.entrySet()) {
            try {
                RouteClassConfiguration clonedClassConfiguration = (RouteClassConfiguration) entry.getValue().clone();
                clonedClassConfiguration.setOwner(owner);

                clone.data.put(entry.getKey(), clonedClassConfiguration);
            } catch (CloneNotSupportedException ex) {
                throw new RuntimeException("Route class configuration classes must be cloneable");
            }
        }

        return clone;
    }

    @Override
    public int hashCode() {
        // Only the map is used for hashing and equality; the owner and the listeners are ignored.
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.data);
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
        final MicroRouteClassesConfiguration other = (MicroRouteClassesConfiguration) obj;
        if (!Objects.equals(this.data, other.data)) {
            return false;
        }
        return true;
    }

}
