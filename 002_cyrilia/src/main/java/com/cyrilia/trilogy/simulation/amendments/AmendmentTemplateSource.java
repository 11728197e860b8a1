/*
 * Supplies a set of amendment templates to choose from.
 */
package com.cyrilia.trilogy.simulation.amendments;

public interface AmendmentTemplateSource {

    public Iterable<? extends AmendmentTemplate> getAvailableTemplates();

}
