/*
 * Contract for a named, switchable simulation feature: implementations are found through the
 * default Lookup, identified by a name derived from their class, and their on/off state is read
 * from a SimulationOptions instance taken from a Lookup or from the current thread.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;

import java.util.Collection;

import org.openide.util.Lookup;

public interface SimulationOption<T extends SimulationOptionConfiguration> {

    static final Converter<String, String> CASE_CONVERTER = CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_CAMEL);

    public default String getName() {
        // Strips a trailing SimulationOption, then a trailing Option, and lower-cases the first
        // letter, so DispatchingSimulationOption becomes dispatching; this name is the key in
        // SimulationOptions, so renaming a class changes which stored entry it reads.
        return CASE_CONVERTER.convert(getClass().getSimpleName().replaceAll("SimulationOption$", "").replaceAll("Option$", ""));
    }

    public String getDisplayName();

    public default String getDescription() {
        return "";
    }

    /**
     * @return a class with a constructor taking a single String, as name.
     */
    public Class<T> getConfigurationClass();

    public default boolean isEnabledByDefault() {
        return false;
    }

    default boolean isEnabledOnNewProject() {
        return isEnabledByDefault();
    }

    default boolean isEnabled(Lookup context) {
        return SimulationOptions.fromLookup(context).isOptionEnabled(this);
    }

    /**
     * Outside a scope the thread's options are a fresh per-thread instance, so only the option's
     * default applies.
     */
    default boolean isEnabled() {
        return SimulationOptions.fromCurrentThread().isOptionEnabled(this);
    }

    static Collection<? extends SimulationOption> getAvailableSimulationOptions() {
        return Lookup.getDefault().lookupAll(SimulationOption.class);
    }

    static SimulationOption getOption(String optionName) {
        // Linear scan over the registered options; the first whose name matches wins, and an
        // unknown name throws instead of returning null.
        for (SimulationOption dispatchingOption : Lookup.getDefault().lookupAll(SimulationOption.class)) {
            if (dispatchingOption.getName().equals(optionName)) {
                return dispatchingOption;
            }
        }
        throw new IllegalArgumentException("Unknown option: " + optionName);
    }
}
