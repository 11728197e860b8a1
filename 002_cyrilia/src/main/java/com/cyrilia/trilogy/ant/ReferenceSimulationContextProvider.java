/*
 * Builds a simulation context from the Ant project references named in the reference and
 * references attributes.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class ReferenceSimulationContextProvider extends AbstractSimulationContextProvider {
    private String reference;
    private String references;
    
    public ReferenceSimulationContextProvider() {
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setReferences(String references) {
        this.references = references;
    }

    @Override
    public Set<Object> getContext() {
        // LinkedHashSet keeps the order the names are given in and stores an object named twice
        // only once, e.g. references a, b, a gives the objects for a and b.
        Set<Object> context = new LinkedHashSet<>();
        if (!Strings.isNullOrEmpty(reference))
            context.add(getProject().getReference(reference));
        if (!Strings.isNullOrEmpty(references))
            for (String reference : Splitter.on(",").trimResults().splitToList(references))
                context.add(getProject().getReference(reference));
        // A name with no matching reference yields null, which is dropped here so the context
        // never contains null.
        context.removeIf(Objects::isNull);
        return context;
    }
}
