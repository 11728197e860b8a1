/*
 * Describes one kind of incident: a name, a display name, a category, a description and the
 * configuration class it builds. Templates are found through the global NetBeans Lookup, and the
 * static finders search it by name, by exact class, or by class and name. Templates equal each
 * other when class and name match, and a name no registered template carries resolves to an
 * UnknownIncidentTemplate instead of failing. A default configuration is the configuration class's
 * no-arg instance passed through the applyDefaultConfiguration hook.
 */
package com.cyrilia.trilogy.simulation.incidents;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import java.util.Collection;
import java.util.Objects;

import org.openide.util.Lookup;

/**
 * Incident template that can generate an incident configuration and represents a category that groups incidents.
 */
public class IncidentTemplate<T extends IncidentConfiguration> {

    public static final String GENERIC_CATEGORY = "Generic";

    private final String name;
    private final String displayName;
    private final String category;
    private final String description;
    private final Class<T> incidentConfigurationClass;

    public IncidentTemplate (String name, String displayName, String category, String description, Class<T> incidentConfigurationClass) {
        this.category = category;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.incidentConfigurationClass = incidentConfigurationClass;
    }

    public final String getName () {
        return name;
    }

    /**
     * Return I18n display name of the incident.
     *
     * @return display name.
     */
    public final String getDisplayName () {
        return displayName;
    }

    /**
     * Category of this template.
     *
     * @return category of this template.
     */
    public final String getCategory () {
        return category;
    }

    /**
     * Return I18n description of the incident.
     *
     * @return description.
     */
    public final String getDescription () {
        return description;
    }

    public final Class<T> getConfigurationClass () {
        return incidentConfigurationClass;
    }

    /**
     * Create a default configuration for this incident.
     *
     * @return default configuration.
     */
    public final T getDefaultConfiguration () {
        try {
            // Needs an accessible no-arg constructor; the reflective checked failures are rethrown
            // as RuntimeException with the same message.
            T configuration = incidentConfigurationClass.newInstance();
            applyDefaultConfiguration(configuration);
            return configuration;
        } catch (IllegalAccessException | InstantiationException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Subclass hook applied to each freshly built configuration; empty here, so the no-arg
     * constructor's state is the default.
     */
    protected void applyDefaultConfiguration (T configuration) {
    }

    /**
     * Overridable; by default the configuration validates itself.
     */
    public boolean validateConfiguration (T configuration, ValidationResults validationResults) {
        return configuration.validate(validationResults);
    }

    public String getConfigurationDescription (T configuration, MeasureUnitConversion measureUnitConversion) {
        return configuration.getConfigurationDescription(measureUnitConversion);
    }

    @SuppressWarnings("unchecked")
    public static final Collection<? extends IncidentTemplate> getAvailableTemplates () {
        // Queries the default Lookup on every call; nothing is cached here.
        return Lookup.getDefault().lookupAll(IncidentTemplate.class);
    }

    @SuppressWarnings("unchecked")
    public static final IncidentTemplate getIncidentTemplate (String incidentTemplateName) {
        // The first template whose name equals the argument wins.
        for (IncidentTemplate incidentTemplate : Lookup.getDefault().lookupAll(IncidentTemplate.class)) {
            if (incidentTemplate.getName().equals(incidentTemplateName)) {
                return incidentTemplate;
            }
        }

        // Reached when no name matches, so this method never returns null.
        return new UnknownIncidentTemplate(incidentTemplateName);
    }

    public static final <T extends IncidentTemplate> Iterable<T> getIncidentTemplates (Class<T> incidentTemplateBaseClass) {
        return Iterables.filter(Lookup.getDefault().lookupAll(IncidentTemplate.class), incidentTemplateBaseClass);
    }

    public static final <T extends IncidentTemplate> T getIncidentTemplate (Class<T> incidentTemplateClass) {
        for (IncidentTemplate incidentTemplate : Lookup.getDefault().lookupAll(IncidentTemplate.class)) {
            // Requires the exact runtime class: a subclass of the requested class does not match,
            // unlike the class-and-name overload, which uses isInstance.
            if (incidentTemplateClass.equals(incidentTemplate.getClass())) {
                return incidentTemplateClass.cast(incidentTemplate);
            }
        }

        throw new IllegalArgumentException("Unknown incident template: " + incidentTemplateClass.getName());
    }

    public static final <T extends IncidentTemplate> T getIncidentTemplate (Class<T> incidentTemplateClass, String name) {
        for (IncidentTemplate incidentTemplate : Lookup.getDefault().lookupAll(IncidentTemplate.class)) {
            if (incidentTemplateClass.isInstance(incidentTemplate) && incidentTemplate.getName().equals(name)) {
                return incidentTemplateClass.cast(incidentTemplate);
            }
        }

        throw new IllegalArgumentException("Unknown incident template: " + incidentTemplateClass.getName());
    }

    @Override
    public final int hashCode () {
        int hash = 5;
        // Hashes the name only, consistent with equals, which also requires the same class.
        hash = 23 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public final boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IncidentTemplate<?> other = (IncidentTemplate<?>) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString () {
        return "{name=" + name + '}';
    }

    /**
     * Raw subclass standing for a name with no registered template; its configuration class is the
     * IncidentConfiguration interface, so getDefaultConfiguration on it cannot instantiate and
     * throws a RuntimeException.
     */
    public static class UnknownIncidentTemplate extends IncidentTemplate {

        public UnknownIncidentTemplate (String incidentTemplateName) {
            super(incidentTemplateName, Bundle.unknownTemplate_DN(), GENERIC_CATEGORY, Bundle.unknownTemplate_SD(incidentTemplateName), IncidentConfiguration.class);
        }

        @Override
        public String getConfigurationDescription (IncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            return configuration.getConfigurationDescription(measureUnitConversion);
        }
    }
}
