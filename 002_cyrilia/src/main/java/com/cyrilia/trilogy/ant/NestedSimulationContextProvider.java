/*
 * Merges the context objects of all nested simulation context providers, optionally gated by at
 * most one nested Ant condition.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;
import org.apache.tools.ant.types.DataType;

public class NestedSimulationContextProvider extends DataType implements SimulationContextProvider {

    private Condition condition;
    private final List<SimulationContextProvider> contextProviders = new ArrayList<>();

    public void add(SimulationContextProvider contextProvider) {
        contextProviders.add(contextProvider);
    }

    public void add(Condition condition) {
        // A second condition fails the build rather than replacing the first.
        if (this.condition != null) {
            throw new BuildException("You must not nest more than one condition into <" + getDataTypeName() + ">");
        }
        this.condition = condition;
    }

    @Override
    public Set<Object> getContext() {
        // The condition is evaluated on every call; when it is false, the result is an empty set
        // and the nested providers are not asked.
        if (condition != null && !condition.eval()) {
            return Collections.emptySet();
        }

        // A linked set keeps first-seen order across providers and drops objects an earlier
        // provider already contributed.
        Set<Object> simulatorContext = new LinkedHashSet<>();
        for (SimulationContextProvider contextProvider : contextProviders) {
            simulatorContext.addAll(contextProvider.getContext());
        }

        return simulatorContext;
    }

}
