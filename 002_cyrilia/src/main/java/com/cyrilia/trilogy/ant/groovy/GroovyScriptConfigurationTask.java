/*
 * Ant task that records one GroovyScriptConfiguration in the project rather than running anything.
 * Each nested element or attribute is passed straight to its own configuration instance. execute
 * appends that instance to the list stored under
 * "<configurationReference>-groovyScriptConfiguration". The reference name defaults to a
 * per-thread value read when the task is constructed, and setConfigurationReference overrides it.
 */
package com.cyrilia.trilogy.ant.groovy;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;

public class GroovyScriptConfigurationTask extends Task {

	protected static final String REFERENCE_PREFIX = "groovyScriptConfiguration";
	protected static final String DEFAULT_REFERENCE = "default";

	/**
	 * An inheritable thread-local, so a new thread starts with its parent's value at creation, and
	 * "default" when none was set.
	 */
	private static final ThreadLocal<String> CURRENT_DEFAULT_CONFIGURATION_REFERENCE = new InheritableThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return DEFAULT_REFERENCE;
		}
	};

	protected static String getCurrentDefaultConfigurationReference() {
		return CURRENT_DEFAULT_CONFIGURATION_REFERENCE.get();
	}

	protected static void setCurrentDefaultConfigurationReference(String currentConfigurationReference) {
		CURRENT_DEFAULT_CONFIGURATION_REFERENCE.set(currentConfigurationReference);
	}

	protected String configurationReference;

	private final GroovyScriptConfiguration configuration = new GroovyScriptConfiguration();

	public GroovyScriptConfigurationTask() {
		// Read once here, so changing the thread-local after construction does not affect an
		// existing task.
		this.configurationReference = getCurrentDefaultConfigurationReference();
	}

	@Override
	public void setProject(Project project) {
		super.setProject(project);
		// The inner configuration needs the project before addText can expand properties.
		configuration.setProject(project);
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
		// Each execution appends another entry, so running the same task twice registers the same
		// configuration twice.
		GroovyScriptConfiguration.addConfiguration(getProject(), configurationReference, REFERENCE_PREFIX,
				configuration);
	}
}
