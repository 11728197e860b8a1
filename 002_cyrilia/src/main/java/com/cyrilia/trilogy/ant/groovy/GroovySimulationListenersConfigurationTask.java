/*
 * Ant task that records a GroovyScriptConfiguration for simulation listener scripts. Nested
 * elements and attributes are passed on to its own configuration instance. On execute it is
 * appended to the project list for the "groovySimulationListenerConfiguration" prefix. Unlike
 * GroovyScriptConfigurationTask, the default reference is the fixed "default" rather than a
 * thread-local value. Setting global stores the configuration in a separate list.
 */
package com.cyrilia.trilogy.ant.groovy;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;

public class GroovySimulationListenersConfigurationTask extends Task {
	protected static final String REFERENCE_PREFIX = "groovySimulationListenerConfiguration";
	public static final String DEFAULT_REFERENCE = "default";

	protected String configurationReference = DEFAULT_REFERENCE;

	private final GroovyScriptConfiguration configuration = new GroovyScriptConfiguration();

	/**
	 * When true, execute appends "-global" to the reference name, e.g.
	 * "default-global-groovySimulationListenerConfiguration".
	 */
	private boolean global = false;

	@Override
	public void setProject(Project project) {
		super.setProject(project);
		// The inner configuration needs the project before addText can expand properties.
		configuration.setProject(project);
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}

	public void setConfigurationReference(String configurationReference) {
		this.configurationReference = configurationReference;
	}

	public void add(ResourceCollection resourceCollection) {
		configuration.add(resourceCollection);
	}

	public final void addText(String text) {
		configuration.addText(text);
	}

	public final void setScriptFile(File scriptFile) {
		configuration.setScriptFile(scriptFile);
	}

	public void addConfiguredReference(AntReference reference) {
		this.configuration.addConfiguredReference(reference);
	}

	public void addConfiguredProperty(AntProperty property) {
		this.configuration.addConfiguredProperty(property);
	}

	public void addConfiguredFunction(AntFunction function) {
		this.configuration.addConfiguredFunction(function);
	}

	public void addConfiguredGroovyFunction(AntGroovyFunction function) {
		this.configuration.addConfiguredGroovyFunction(function);
	}

	public void addConfiguredGroovyImport(GroovyImport groovyImport) {
		this.configuration.addConfiguredGroovyImport(groovyImport);
	}

	public void addConfiguredClasspath(Path classpath) {
		this.configuration.addConfiguredClasspath(classpath);
	}

	public void addConfiguredClasspathModule(ClasspathModule module) {
		this.configuration.addConfiguredClasspathModule(module);
	}

	@Override
	public void execute() throws BuildException {
		/* Global configurations are kept under a separate "-global" reference */
		if (global) {
			// Repeated executions append the same configuration again.
			GroovyScriptConfiguration.addConfiguration(getProject(), configurationReference + "-global",
					REFERENCE_PREFIX, configuration);
		} else {
			GroovyScriptConfiguration.addConfiguration(getProject(), configurationReference, REFERENCE_PREFIX,
					configuration);
		}
	}
}
