/*
 * Describes a kind of amendment: a name, display texts and the configuration class its instances
 * use. Templates are discovered through the global Lookup, and the static finders pick them by
 * name, by exact class, or by class plus name, throwing IllegalArgumentException when nothing
 * matches. Default configurations are built reflectively and then adjusted by the
 * applyDefaultConfiguration hook. Validation and configuration descriptions delegate to the
 * configuration but can be overridden. Identity is the name together with the concrete class.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.Collection;
import java.util.Objects;

import org.openide.util.Lookup;

public abstract class AmendmentTemplate<T extends AmendmentConfiguration> {

    private final String name;
    private final String displayName;
    private final String description;
    private final Class<T> amendmentConfigurationClass;

    protected AmendmentTemplate(String name, String displayName, String description, Class<T> amendmentConfigurationClass) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.amendmentConfigurationClass = amendmentConfigurationClass;
    }

    public final String getName() {
        return name;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getDescription() {
        return description;
    }

    public final Class<T> getConfigurationClass() {
        return amendmentConfigurationClass;
    }

    /**
     * Needs an accessible no-argument constructor on the configuration class; reflective failures
     * are rethrown unchecked with the same message.
     */
    public final T getDefaultConfiguration() {
        try {
            T configuration = amendmentConfigurationClass.newInstance();
            applyDefaultConfiguration(configuration);
            return configuration;
        } catch (IllegalAccessException | InstantiationException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Hook for subclasses to fill a freshly created configuration; it does nothing by default.
     */
    protected void applyDefaultConfiguration(T configuration) {
    }

    public boolean validateConfiguration(T configuration, ValidationResults validationResults) {
        return configuration.validate(validationResults);
    }

    /**
     * By default ignores the unit conversion and uses the configuration's toString.
     */
    public String getConfigurationDescription(T configuration, MeasureUnitConversion measureUnitConversion) {
        return configuration.toString();
    }

    public final static Collection<? extends AmendmentTemplate> getAvailableTemplates() {
        return Lookup.getDefault().lookupAll(AmendmentTemplate.class);
    }

    /**
     * Linear search over registered templates by name; the first match wins and an unknown name
     * throws.
     */
    public final static AmendmentTemplate getAmendmentTemplate(String amendmentTemplateName) {
        for (AmendmentTemplate amendmentTemplate : Lookup.getDefault().lookupAll(AmendmentTemplate.class)) {
            if (amendmentTemplate.getName().equals(amendmentTemplateName)) {
                return amendmentTemplate;
            }
        }

        throw new IllegalArgumentException("Unknown amendment template: " + amendmentTemplateName);
    }

    /**
     * Returns a lazy view of the registered templates that are instances of the given class,
     * subclasses included.
     */
    @SuppressWarnings("unchecked")
    public final static <T extends AmendmentTemplate> Iterable<T> getAmendmentTemplates(Class<T> amendmentTemplateBaseClass) {
        return Iterables.filter(Lookup.getDefault().lookupAll(AmendmentTemplate.class), amendmentTemplateBaseClass);
    }

    /**
     * Matches the exact runtime class only, so a subclass of the requested class is not returned.
     */
    @SuppressWarnings("unchecked")
    public final static <T extends AmendmentTemplate> T getAmendmentTemplate(Class<T> amendmentTemplateClass) {
        for (AmendmentTemplate amendmentTemplate : Lookup.getDefault().lookupAll(AmendmentTemplate.class)) {
            if (amendmentTemplateClass.equals(amendmentTemplate.getClass())) {
                return amendmentTemplateClass.cast(amendmentTemplate);
            }
        }

        throw new IllegalArgumentException("Unknown amendment template: " + amendmentTemplateClass.getName());
    }

    /**
     * Accepts subclasses of the given class but also requires the name; the error message names
     * only the class.
     */
    @SuppressWarnings("unchecked")
    public final static <T extends AmendmentTemplate> T getAmendmentTemplate(Class<T> amendmentTemplateClass, String name) {
        for (AmendmentTemplate amendmentTemplate : Lookup.getDefault().lookupAll(AmendmentTemplate.class)) {
            if (amendmentTemplateClass.isInstance(amendmentTemplate) && amendmentTemplate.getName().equals(name)) {
                return amendmentTemplateClass.cast(amendmentTemplate);
            }
        }

        throw new IllegalArgumentException("Unknown amendment template: " + amendmentTemplateClass.getName());
    }

    /**
     * Hashes the name only, which agrees with equals because equal templates share a name.
     */
    @Override
    public final int hashCode() {
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.name);
        return hash;
    }

    /**
     * Equal only with the same concrete class and the same name; the method is final so subclasses
     * can't change how templates compare.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AmendmentTemplate<?> other = (AmendmentTemplate<?>) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "{name=" + name + '}';
    }

    /**
     * Implemented by templates that can prefill a configuration from a train; isSupported accepts
     * every train by default.
     */
    public static interface FromTrain<T extends AmendmentConfiguration> {

        public void applyConfiguration(T configuration, MacroTrain train);

        public default boolean isSupported(MacroTrain train) {
            return true;
        }

    }

    /**
     * Same idea for a single path entry of a train; every entry is accepted by default.
     */
    public static interface FromPathEntry<T extends AmendmentConfiguration> {

        public void applyConfiguration(T configuration, MacroTrainPathEntry entry);

        public default boolean isSupported(MacroTrainPathEntry entry) {
            return true;
        }

    }

    /**
     * Callback that adjusts a configuration for the given template.
     */
    public static interface AmendmentConfigurator {

        public void applyConfiguration(AmendmentTemplate amendmentTemplate,
            AmendmentConfiguration amendmentConfiguration);
    }

}
