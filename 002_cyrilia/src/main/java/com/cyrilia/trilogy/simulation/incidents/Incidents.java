/*
 * Read-only view over a collection of incident instances: implementations supply all instances and
 * those of one template, and the default methods derive the rest with Guava iterables. The filters
 * run during iteration rather than being stored, so they follow the instances' current state.
 */
package com.cyrilia.trilogy.simulation.incidents;

import com.google.common.collect.Iterables;

/**
 * Interface definition for a collection of incidents.
 */
public interface Incidents {

    public static final String[] MIME_TYPES = new String[]{IncidentsModel.MIME_TYPE};

    Iterable<IncidentInstance> getInstances ();

    default Iterable<IncidentInstance> getEnabledInstances () {
        return Iterables.filter(getInstances(), IncidentInstance::isEnabled);
    }

    <T extends IncidentConfiguration> Iterable<IncidentInstance<T>> getInstancesOfTemplate (IncidentTemplate<T> template);

    /**
     * Resolves the template with the class-and-name finder, which throws IllegalArgumentException
     * when nothing matches.
     */
    default <C extends IncidentConfiguration, T extends IncidentTemplate<C>> Iterable<IncidentInstance<C>> getInstancesOfTemplate (Class<T> incidentTemplateClass, String name) {
        return getInstancesOfTemplate(IncidentTemplate.getIncidentTemplate(incidentTemplateClass, name));
    }

    default <C extends IncidentConfiguration, T extends IncidentTemplate<C>> Iterable<IncidentInstance<C>> getInstancesOfTemplates (Class<T> incidentTemplateBaseClass) {
        // Every registered template assignable to the base class contributes its instances,
        // concatenated lazily in lookup order.
        return Iterables.concat(Iterables.transform(IncidentTemplate.getIncidentTemplates(incidentTemplateBaseClass), template -> getInstancesOfTemplate(template)));
    }

    default <C extends IncidentConfiguration, T extends IncidentTemplate<C>> Iterable<IncidentInstance<? extends C>> getEnabledIncidentsOfConfigurations (Class<C> incidentConfigurationBaseClass) {
        // Matches by the configuration's runtime class, so a configuration of a subclass counts
        // for its base class; the cast to the wildcard type is unchecked.
        return Iterables.transform(
                Iterables.filter(getEnabledInstances(), instance -> incidentConfigurationBaseClass.isAssignableFrom(instance.getConfiguration().getClass())),
                instance -> (IncidentInstance<? extends C>) instance
        );
    }

    default <C extends IncidentConfiguration, T extends IncidentTemplate<C>> boolean hasEnabledIncidentsOfConfigurations (Class<C> incidentConfigurationBaseClass) {
        return Iterables.any(getEnabledInstances(), instance -> incidentConfigurationBaseClass.isAssignableFrom(instance.getConfiguration().getClass()));
    }
}
