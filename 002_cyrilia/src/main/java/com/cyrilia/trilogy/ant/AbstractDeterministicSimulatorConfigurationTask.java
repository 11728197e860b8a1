/*
 * Base Ant task that gathers context objects from nested SimulationContextProvider elements and
 * shares them through a project reference whose key is REFERENCE_PREFIX joined to
 * configurationReference. createSimulationContext merges the providers' contexts, store adds a
 * context to the shared collection or creates it, and retrieve reads it back. Several tasks with
 * the same configurationReference therefore add to one collection, so stores must run before the
 * retrieve that expects their objects.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDeterministicSimulatorConfigurationTask extends Task {
	protected static final String DEFAULT_REFERENCE = "default";
	/**
	 * Joined with no separator, so the default key is
	 * additionalDeterministicSimulatorConfigurationdefault.
	 */
	protected static final String REFERENCE_PREFIX = "additionalDeterministicSimulatorConfiguration";

	private final Logger logger = LoggerFactory.getLogger(AbstractDeterministicSimulatorConfigurationTask.class);

	protected String configurationReference = DEFAULT_REFERENCE;
	private final List<SimulationContextProvider> contextProviders = new ArrayList<>();

	public void setConfigurationReference(final String configurationReference) {
		this.configurationReference = configurationReference;
	}

	public void add(final SimulationContextProvider contextProvider) {
		contextProviders.add(contextProvider);
	}

	/**
	 * LinkedHashSet keeps first-seen order across providers and drops duplicates, e.g. providers
	 * returning [a, b] and [b, c] yield [a, b, c].
	 */
	protected Set<Object> createSimulationContext() {
		final Set<Object> simulatorContext = new LinkedHashSet<>();

		for (SimulationContextProvider contextProvider : contextProviders) {
			simulatorContext.addAll(contextProvider.getContext());
		}

		return simulatorContext;
	}

	@SuppressWarnings("unchecked")
	protected void store(final Set<Object> context) {
		final String configurationReference = REFERENCE_PREFIX + this.configurationReference;
		if (getProject().hasReference(configurationReference)) {
			final Object maybeDestCollection = getProject().getReference(configurationReference);

			if (maybeDestCollection instanceof Collection<?>) {
				final Collection<Object> destCollection = (Collection<Object>) maybeDestCollection;
				destCollection.addAll(context);
			} else
				throw new BuildException("Not a collection: " + configurationReference);
		} else
			getProject().addReference(configurationReference, new HashSet<>(context));

	}

	/**
	 * Returns the live stored collection rather than a copy, or an immutable empty set when
	 * nothing was stored; a non-collection reference fails the build.
	 */
	protected Collection<Object> retrieve() {
		final String configurationReference = REFERENCE_PREFIX + this.configurationReference;
		if (getProject().hasReference(configurationReference)) {
			final Object maybeDestCollection = getProject().getReference(configurationReference);

			if (maybeDestCollection instanceof Collection<?>) {
				@SuppressWarnings("unchecked")
				final Collection<Object> destCollection = (Collection<Object>) maybeDestCollection;
				return destCollection;
			} else
				throw new BuildException("Not a collection: " + configurationReference);
		} else
			return Collections.emptySet();

	}
}
