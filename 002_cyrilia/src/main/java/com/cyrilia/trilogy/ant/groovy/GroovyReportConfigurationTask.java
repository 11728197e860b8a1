/*
 * An Ant task that gathers scripts, references, properties, functions, imports and classpaths into
 * one GroovyScriptConfiguration. When it runs, it registers that configuration on the project
 * under its reference name. GroovyReportSimulatorResultsProcessorType later looks those
 * configurations up using the same prefix. All setters and add methods only forward to the held
 * configuration.
 */
package com.cyrilia.trilogy.ant.groovy;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;

public class GroovyReportConfigurationTask extends Task {

    /**
     * The processor type looks up configurations with this same prefix, so the prefix links
     * configurations registered here to processors built there.
     */
    protected static final String REFERENCE_PREFIX = "groovyReportConfiguration";
    public static final String DEFAULT_REFERENCE = "default";

    /**
     * A processor type with reference "x" uses tasks registered as "x" for the scripts it loads.
     * It uses tasks registered as "x-global" only to configure its builder, without loading
     * scripts from them.
     */
    protected String configurationReference = DEFAULT_REFERENCE;

    private final GroovyScriptConfiguration configuration = new GroovyScriptConfiguration();

    public GroovyReportConfigurationTask() {
    }

    /**
     * The held configuration receives the same project as the task, because it is created before
     * Ant assigns one.
     */
    @Override
    public void setProject(Project project) {
        super.setProject(project);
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
        configuration.addConfiguredReference(reference);
    }

    public void addConfiguredProperty(AntProperty property) {
        configuration.addConfiguredProperty(property);
    }

    public void addConfiguredFunction(AntFunction function) {
        configuration.addConfiguredFunction(function);
    }

    public void addConfiguredGroovyFunction(AntGroovyFunction function) {
        configuration.addConfiguredGroovyFunction(function);
    }

    public void addConfiguredGroovyImport(GroovyImport groovyImport) {
        configuration.addConfiguredGroovyImport(groovyImport);
    }

    public void addConfiguredClasspath(Path classpath) {
        configuration.addConfiguredClasspath(classpath);
    }

    public void addConfiguredClasspathModule(ClasspathModule module) {
        configuration.addConfiguredClasspathModule(module);
    }

    /**
     * The same configuration object is registered, not a copy. Ant adds nested elements before
     * calling execute, so the registered configuration is complete at this point.
     */
    @Override
    public void execute() throws BuildException {
        GroovyScriptConfiguration.addConfiguration(getProject(), configurationReference, REFERENCE_PREFIX, configuration);
    }


}
