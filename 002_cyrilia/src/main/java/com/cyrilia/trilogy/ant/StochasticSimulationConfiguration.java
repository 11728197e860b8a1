/*
 * Holds the attribute names and three optional Ant macros (initializer, finalizer and catcher)
 * that a stochastic simulation calls for each run. It also keeps lists of such configurations as
 * project references. The create methods build a macro that declares five attributes, named after
 * the current param fields, and return its sequential body for Ant to fill with nested tasks. The
 * call methods later instantiate that macro and pass a value for every attribute. Attribute names
 * are read both when a macro is created and when it is called, so param setters should run before
 * the matching create method. The static methods key each list by the given reference plus a fixed
 * suffix, and create an empty list on first use.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.MacroDef;
import org.apache.tools.ant.taskdefs.MacroInstance;

/**
 * Parameters and macro holder for a stochastic simulation.
 */
public class StochasticSimulationConfiguration {

	/**
	 * Used when the caller gives a null or empty reference, which yields the key
	 * "default-additionalStochasticSimulationConfiguration".
	 */
	protected static final String DEFAULT_REFERENCE = "default";
	protected static final String REFERENCE_PREFIX = "additionalStochasticSimulationConfiguration";

	/**
	 * These names are used twice: as declared macro attribute names in createMacroDef, and as the
	 * keys of the values supplied in perform.
	 */
	private String runSimulationIdParam = "runsimulationId";
	private String runKeyParam = "runKey";
	private String runIndexParam = "runIndex";
	private String configurationReferenceParam = "configurationReference";
	private String failureMessageParam = "failureMessage";
	/**
	 * Each macro stays null until its create method runs; perform returns early on a null macro,
	 * so an unset hook does nothing.
	 */
	private MacroDef initializer;
	private MacroDef finalizer;
	private MacroDef catcher;

	public void setRunSimulationIdParam(final String runSimulationIdParam) {
		this.runSimulationIdParam = runSimulationIdParam;
	}

	public void setRunKeyParam(final String runKeyParam) {
		this.runKeyParam = runKeyParam;
	}

	public void setRunIndexParam(final String runIndexParam) {
		this.runIndexParam = runIndexParam;
	}

	public void setConfigurationReferenceParam(final String configurationReferenceParam) {
		this.configurationReferenceParam = configurationReferenceParam;
	}

	public void setFailureMessageParam(String failureMessageParam) {
		this.failureMessageParam = failureMessageParam;
	}

	/**
	 * Calling this again replaces the earlier initializer. The returned sequential is the
	 * container into which Ant places the nested child tasks.
	 */
	public Object createInitializer(final Project project) {
		initializer = createMacroDef();
		initializer.setProject(project);
		return initializer.createSequential();
	}

	public Object createFinalizer(final Project project) {
		finalizer = createMacroDef();
		finalizer.setProject(project);
		return finalizer.createSequential();
	}

	public Object createCatcher(final Project project) {
		catcher = createMacroDef();
		catcher.setProject(project);
		return catcher.createSequential();
	}

	/**
	 * Every macro declares all five attributes, the failure message included, so initializer and
	 * finalizer bodies can reference it too; they receive an empty string.
	 */
	private MacroDef createMacroDef() {
		final MacroDef macroDef = new MacroDef();
		final MacroDef.Attribute runKeyAttribute = new MacroDef.Attribute();
		runKeyAttribute.setName(runKeyParam);
		macroDef.addConfiguredAttribute(runKeyAttribute);
		final MacroDef.Attribute runIndexAttribute = new MacroDef.Attribute();
		runIndexAttribute.setName(runIndexParam);
		macroDef.addConfiguredAttribute(runIndexAttribute);
		final MacroDef.Attribute runSimulationIdAttribute = new MacroDef.Attribute();
		runSimulationIdAttribute.setName(runSimulationIdParam);
		macroDef.addConfiguredAttribute(runSimulationIdAttribute);
		final MacroDef.Attribute configurationReferenceAttribute = new MacroDef.Attribute();
		configurationReferenceAttribute.setName(configurationReferenceParam);
		macroDef.addConfiguredAttribute(configurationReferenceAttribute);
		final MacroDef.Attribute failureMessageAttribute = new MacroDef.Attribute();
		failureMessageAttribute.setName(failureMessageParam);
		macroDef.addConfiguredAttribute(failureMessageAttribute);
		return macroDef;
	}

	public void callInitializer(final Project project, final Target owningTarget, final String runKey, final String runIndex,
			final String runSimulationId, final String configurationReference) {
		// An empty string is passed instead of null because perform rejects a null failure
		// message.
		perform(initializer, project, owningTarget, runKey, runIndex, runSimulationId, configurationReference, "");
	}

	public void callFinalizer(final Project project, final Target owningTarget, final String runKey, final String runIndex,
			final String runSimulationId, final String configurationReference) {
		perform(finalizer, project, owningTarget, runKey, runIndex, runSimulationId, configurationReference, "");
	}

	public void callCatcher(final Project project, final Target owningTarget, final String runKey, final String runIndex,
			final String runSimulationId, final String configurationReference, final String failureMessage) {
		perform(catcher, project, owningTarget, runKey, runIndex, runSimulationId, configurationReference, failureMessage);
	}

	private void perform(MacroDef macroDef,
			final Project project, final Target owningTarget, final String runKey, final String runIndex,
			final String runSimulationId, final String configurationReference, final String failureMessage) {
		// The arguments are checked before the null-macro test, so a null argument throws
		// IllegalArgumentException even when the hook is not defined.
		Preconditions.checkArgument(project != null, "Required parameter project is null");
		Preconditions.checkArgument(owningTarget != null, "Required parameter owningTarget is null");
		Preconditions.checkArgument(runKey != null, "Required parameter runKey is null");
		Preconditions.checkArgument(runIndex != null, "Required parameter runIndex is null");
		Preconditions.checkArgument(runSimulationId != null, "Required parameter runSimulationId is null");
		Preconditions.checkArgument(configurationReference != null, "Required parameter configurationReference is null");
		Preconditions.checkArgument(failureMessage != null, "Required parameter failureMessage is null");
		if (macroDef == null) {
			return;
		}
		final MacroInstance macroInstance = new MacroInstance();
		macroInstance.setProject(project);
		macroInstance.setOwningTarget(owningTarget);
		macroInstance.setMacroDef(macroDef);
		// Keys are passed in lower case, the form Ant uses for macro attribute names; with the
		// defaults, runKey is supplied as "runkey".
		macroInstance.setDynamicAttribute(this.runKeyParam.toLowerCase(), runKey);
		macroInstance.setDynamicAttribute(this.runIndexParam.toLowerCase(), runIndex);
		macroInstance.setDynamicAttribute(this.runSimulationIdParam.toLowerCase(), runSimulationId);
		macroInstance.setDynamicAttribute(this.configurationReferenceParam.toLowerCase(), configurationReference);
		macroInstance.setDynamicAttribute(this.failureMessageParam.toLowerCase(), failureMessage);
		// Runs the macro body synchronously on the calling thread.
		macroInstance.perform();
	}

	@SuppressWarnings("unchecked")
	private static List<StochasticSimulationConfiguration> doProvideConfigurationsList(final Project project, String configurationReference) {
		// For example, "sim1" becomes "sim1-additionalStochasticSimulationConfiguration", and null
		// or "" becomes "default-additionalStochasticSimulationConfiguration".
		if (configurationReference == null || configurationReference.isEmpty()) {
			configurationReference = DEFAULT_REFERENCE + "-" + REFERENCE_PREFIX;
		} else {
			configurationReference = configurationReference + "-" + REFERENCE_PREFIX;
		}
		if (project.hasReference(configurationReference)) {
			final Object maybeDestCollection = project.getReference(configurationReference);
			// Any List found under the key is accepted with an unchecked cast, so the element
			// types are not verified. Any other object there is a build error.
			if (maybeDestCollection instanceof List) {
				return (List<StochasticSimulationConfiguration>) maybeDestCollection;
			} else {
				throw new BuildException("Not a collection: " + configurationReference);
			}
		} else {
			// The new list is registered on first access so that later adds, clears and readers
			// all share this one instance.
			final List<StochasticSimulationConfiguration> configurations = new ArrayList<>();
			project.addReference(configurationReference, configurations);
			return configurations;
		}
	}

	public static List<StochasticSimulationConfiguration> provideConfigurationsList(final Project project,
			String configurationReference) {
		// Returns a read-only view of the live shared list, so later addConfiguration and
		// clearConfigurations calls show through it.
		return Collections.unmodifiableList(doProvideConfigurationsList(project, configurationReference));
	}

	public static void addConfiguration(final Project project, String configurationReference,
			final StochasticSimulationConfiguration configuration) {
		// Creates the list if it is missing. Adding the same configuration twice stores it twice.
		doProvideConfigurationsList(project, configurationReference).add(configuration);
	}

	public static void clearConfigurations(final Project project, String configurationReference) {
		// Empties the list but leaves it registered under its key.
		doProvideConfigurationsList(project, configurationReference).clear();
	}
}
