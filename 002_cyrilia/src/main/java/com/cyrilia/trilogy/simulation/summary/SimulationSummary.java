/*
 * Holds the outcome of one simulation run: its name, licensing, delay-scenario and version
 * details, start time, elapsed time, errors, typed summary items and tags. Callers build it
 * through Builder, whose collections the constructor copies, so the built summary no longer shares
 * lists with the builder. Success is not set directly but derived from whether any errors were
 * given, and that flag also hides the elapsed time of failed runs. Items are looked up by name and
 * value type with an assignability check, so a query for a supertype matches items of its
 * subtypes. The XStream configurer in this package maps these fields to XML.
 */
package com.cyrilia.trilogy.simulation.summary;

import com.google.common.collect.FluentIterable;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class SimulationSummary {

    /**
     * Content type under which this summary's XML form is identified.
     */
    public static final String MIME_TYPE = "text/simulation-summary+xml";

    private final String simulationName;
    private final TrilogyLicensingData trilogyLicensingData;
    private final DelayScenarioData delayScenarioData;
    private final TrilogyVersionData trilogyVersionData;
    private final Long elapsedMillis;
    private final boolean successful;
    private final Instant timeStarted;
    private final List<String> errors;
    private final List<SimulationSummaryItemDTO> summaryItems;
    private final Set<SimulationSummaryTag> tags;

    /**
     * Takes defensive copies of the three collections, which also means a null errors,
     * summaryItems or tags argument fails here with a NullPointerException. The successful flag is
     * fixed at construction from the errors argument: one error, even an empty string, marks the
     * run as failed.
     */
    public SimulationSummary(String simulationName, TrilogyLicensingData trilogyLicensingData, DelayScenarioData delayScenarioData, TrilogyVersionData trilogyVersionData, Instant timeStarted, Long elapsed, Collection<String> errors, Collection<SimulationSummaryItemDTO> summaryItems, Set<SimulationSummaryTag> tags) {
        this.simulationName = simulationName;
        this.trilogyLicensingData = trilogyLicensingData;
        this.delayScenarioData = delayScenarioData;
        this.trilogyVersionData = trilogyVersionData;
        this.errors = new ArrayList<>(errors);
        this.summaryItems = new ArrayList<>(summaryItems);
        // LinkedHashSet keeps tags in insertion order and keeps only one of any tags that
        // SimulationSummaryTag's equals treats as equal.
        this.tags = new LinkedHashSet<>(tags);
        this.timeStarted = timeStarted;
        this.elapsedMillis = elapsed;
        this.successful = errors.isEmpty();
    }

    public String getSimulationName() {
        return simulationName;
    }

    /**
     * A null list is reported as an empty immutable list; otherwise the internal list itself is
     * returned, so callers can modify it.
     */
    public List<SimulationSummaryItemDTO> getSummaryItems() {
        return summaryItems == null ? Collections.emptyList() : summaryItems;
    }
    
    /**
     * Gets the first summary item found that matches the specified name and 
     * value type.
     * @param <T> The desired type of the summary item value.
     * @param name The name of the summary item to find.
     * @param type The expected type of the summary item value.
     * @return The matching summary item, or empty if none matches.
     */
    public <T> Optional<SimulationSummaryItemDTO<T>> getSummaryItem(String name, Class<T> type) {
        // Linear scan in insertion order that returns the first hit. Because the test is
        // assignability, asking for Number.class would match an item whose value type is Integer.
        for (final SimulationSummaryItemDTO summaryItem : getSummaryItems()) {
            if (summaryItem.getName().equals(name) && type.isAssignableFrom(summaryItem.getValueType())) {
                //noinspection unchecked
                return Optional.of(summaryItem); // guarded by isAssignableFrom above
            }
        }
        return Optional.empty(); // not found.
    }
    
    /**
     * Returns a lazy Guava view: filtering happens on each iteration over the current internal
     * list, so later changes to that list show up in the result.
     */
    public <T> Iterable<SimulationSummaryItemDTO<T>> getSummaryItems(Class<T> type) {
        return FluentIterable.from(getSummaryItems())
                .filter(item -> type.isAssignableFrom(item.getValueType()))
                .transform(item -> (SimulationSummaryItemDTO<T>) item); // guarded by filter above
    }
    
    
    /**
     * Finds the first summary item with the specified name and cast the value 
     * to the indicated type, if possible.
     * 
     * @param <T> The desired type of the summary item value.
     * @param name The name of the summary item to find.
     * @param type The expected type of the summary item value.
     * @return The value of the matching summary item, or empty if none matches.
     */
    public <T> Optional<T> getSummaryValue(String name, Class<T> type) {
        // Optional.map turns a null value into empty, so empty means either no matching item or a
        // matching item whose value is null.
        return getSummaryItem(name, type).map(SimulationSummaryItemDTO::getValue);
    }

    public List<String> getErrors() {
        return errors == null ? Collections.emptyList() : errors; 
    }

    public Set<SimulationSummaryTag> getTags() {
        return tags == null ? Collections.emptySet() : tags;
    }
    
    public TrilogyLicensingData getTrilogyLicensingData() {
        return trilogyLicensingData;
    }

    public DelayScenarioData getDelayScenarioData() {
        return delayScenarioData;
    }

    public TrilogyVersionData getTrilogyVersionData() { 
        return trilogyVersionData;
    }

    /**
     * @return The time elapsed in milliseconds or null if the simulation was
     * not successful.
     */
    public Long getElapsedMillis() {
        // Even when an elapsed time was recorded, a run with errors reports null, so callers must
        // treat null as either unmeasured or failed.
        return successful ? elapsedMillis : null;
    }

    /**
     * @return The time the simulation started.
     */
    public Instant getTimeStarted() {
        // Null when the builder's setTimeStarted was never called.
        return timeStarted;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public static Builder builder(String simulationName) {
        return new Builder(simulationName);
    }

    /**
     * Accumulates errors, items and tags across calls; each build call copies the current
     * contents, so a reused builder yields summaries that include everything added so far.
     */
    public static class Builder {

        private final String simulationName;
        private final List<String> errors = new ArrayList<>();
        private final List<SimulationSummaryItemDTO> summaryItems = new ArrayList<>();
        private final Set<SimulationSummaryTag> tags = new LinkedHashSet<>();
        private TrilogyLicensingData trilogyLicensingData;
        private DelayScenarioData delayScenarioData;
        private TrilogyVersionData trilogyVersionData;
        private Long elapsedMillis;
        private Instant timeStarted;

        private Builder(String simulationName) {
            this.simulationName = simulationName;
        }

        public Builder addError(String error) {
            errors.add(error);
            return this;
        }

        public Builder addErrors(Collection<String> errors) {
            this.errors.addAll(errors);
            return this;
        }

        public Builder addSummaryItem(SimulationSummaryItemDTO summaryItem) {
            this.summaryItems.add(summaryItem);
            return this;
        }

        public Builder addSummaryItems(Collection<SimulationSummaryItemDTO> summaryItems) {
            this.summaryItems.addAll(summaryItems);
            return this;
        }

        /**
         * Converts the value with String.valueOf, so addTag("runs", 3) stores "3" and a null value
         * is stored as the string "null". A String argument selects the overload below instead.
         */
        public Builder addTag(String key, Object value) {
            this.tags.add(new SimulationSummaryTag(key, String.valueOf(value)));
            return this;
        }
        
        public Builder addTag(String key, String value) {
            this.tags.add(new SimulationSummaryTag(key, value));
            return this;

        }

        /**
         * Adds one tag per map entry in the map's own iteration order, which decides the tag order
         * in the built summary.
         */
        public Builder addTags(Map<String, String> tags) {
            for (final Map.Entry<String, String> entry : tags.entrySet()) {
                this.tags.add(new SimulationSummaryTag(entry.getKey(), entry.getValue()));
            }
            return this;
        }

        public Builder setElapsedMillis(Long elapsedMillis) {
            this.elapsedMillis = elapsedMillis;
            return this;
        }

        public Builder setTimeStarted(Instant timeStarted) {
            this.timeStarted = timeStarted;
            return this;
        }

        public Builder setTrilogyLicensingData(TrilogyLicensingData trilogyLicensingData) {
            this.trilogyLicensingData = trilogyLicensingData;
            return this;
        }

        public Builder setDelayScenarioData(DelayScenarioData delayScenarioData) {
            this.delayScenarioData = delayScenarioData;
            return this;
        }

        public Builder setTrilogyVersionData(TrilogyVersionData trilogyVersionData) {
            this.trilogyVersionData = trilogyVersionData;
            return this;
        }

        public SimulationSummary build() {
            return new SimulationSummary(simulationName, trilogyLicensingData, delayScenarioData, trilogyVersionData, timeStarted, elapsedMillis, errors, summaryItems, tags);
        }
    }

    /**
     * Hashes only errors and summaryItems, consistent with equals below; the starting value 5 and
     * multiplier 29 just spread the two list hashes.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.errors);
        hash = 29 * hash + Objects.hashCode(this.summaryItems);
        return hash;
    }

    /**
     * Two summaries with the same errors and items in the same order are equal even if their
     * names, tags, timings or attached data differ.
     */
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
        final SimulationSummary other = (SimulationSummary) obj;
        if (!Objects.equals(this.errors, other.errors)) {
            return false;
        }
        if (!Objects.equals(this.summaryItems, other.summaryItems)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the two fields that take part in equality.
        return "SimulationSummary{" + "errors=" + errors + ", summaryItems=" + summaryItems + '}';
    }

}
