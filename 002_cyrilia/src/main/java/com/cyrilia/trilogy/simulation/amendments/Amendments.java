/*
 * Read access to a collection of amendment instances. The default filters are lazy Guava views
 * over getInstances and the template finders.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.google.common.collect.Iterables;

public interface Amendments {

    public final static String[] MIME_TYPES = new String[]{ AmendmentsModel.MIME_TYPE };

    public Iterable<AmendmentInstance> getInstances();

    /**
     * This is a lazy view, so the enabled flag is read each time the result is iterated, not when
     * this method is called.
     */
    public default Iterable<AmendmentInstance> getEnabledInstances() {
        return Iterables.filter(getInstances(), AmendmentInstance::isEnabled);
    }

    public <T extends AmendmentConfiguration> Iterable<AmendmentInstance<T>> getInstancesOfTemplate(AmendmentTemplate<T> template);

    /**
     * Resolves the template by class and name first, so an unknown template throws before any
     * instance is read.
     */
    public default <C extends AmendmentConfiguration, T extends AmendmentTemplate<C>> Iterable<AmendmentInstance<C>> getInstancesOfTemplate(Class<T> amendmentTemplateClass, String name) {
        return getInstancesOfTemplate(AmendmentTemplate.getAmendmentTemplate(amendmentTemplateClass, name));
    }

    /**
     * For each registered template of the given class or a subclass, takes that template's
     * instances and concatenates them.
     */
    public default <C extends AmendmentConfiguration, T extends AmendmentTemplate<C>> Iterable<AmendmentInstance<C>> getInstancesOfTemplates(Class<T> amendmentTemplateBaseClass) {
        return Iterables.concat(Iterables.transform(AmendmentTemplate.getAmendmentTemplates(amendmentTemplateBaseClass),
            template -> getInstancesOfTemplate(template)
        ));
    }

    /**
     * Keeps enabled instances whose configuration's runtime class is the given class or a subtype,
     * then casts each one; the cast is unchecked and rests on that filter.
     */
    public default <C extends AmendmentConfiguration, T extends AmendmentTemplate<C>> Iterable<AmendmentInstance<? extends C>> getEnabledAmendmentsOfConfigurations(Class<C> amendmentConfigurationBaseClass) {
        return Iterables.transform(Iterables.filter(getEnabledInstances(),
            instance -> amendmentConfigurationBaseClass.isAssignableFrom(instance.getConfiguration().getClass())
        ), instance -> (AmendmentInstance<? extends C>)instance);
    }

}
