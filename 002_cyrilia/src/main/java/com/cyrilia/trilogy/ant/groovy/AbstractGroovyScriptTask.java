package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.simulator.SimulationException;

import groovy.lang.Script;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for Ant tasks that run a Groovy script; the task's own configuration is applied after any
 * shared configurations found under the configuration reference.
 */
public abstract class AbstractGroovyScriptTask extends Task {

  private final Logger logger = LoggerFactory.getLogger(AbstractGroovyScriptTask.class);

  private String baseClass = "com.cyrilia.trilogy.ant.groovy.BaseScript";

  private final GroovyScriptConfiguration ownConfiguration = new GroovyScriptConfiguration();
  protected final List<AntBinding> antBindings = new ArrayList<>();
  protected boolean failOnError = false;

  private String initializerTargets;
  private String finalizerTargets;

  /**
   * Captured once at construction, so a default reference set later by another task only reaches
   * tasks built after it.
   */
  protected String configurationReference = GroovyScriptConfigurationTask
      .getCurrentDefaultConfigurationReference();

  private final GroovyScriptSupport.Builder scriptBuilder = GroovyScriptSupport.builderFor(this);

  protected AbstractGroovyScriptTask() {
    super();
  }

  protected AbstractGroovyScriptTask(String baseClass) {
    this.baseClass = baseClass;
  }

  /**
   * Final so the own configuration always shares this task's project; without it, references and
   * paths nested in the task could not resolve.
   */
  @Override
  public final void setProject(Project project) {
    super.setProject(project);
    ownConfiguration.setProject(project);
  }

  /**
   * Add a resource to compile. It can be a location or a fileset.
   *
   * @param resource
   *          the resource collection.
   */
  public final void add(final ResourceCollection resource) {
    ownConfiguration.add(resource);
  }

  /**
   * Add source from a text inside a XML library definition.
   *
   * @param text
   *          the contents of a source
   */
  public final void addText(final String text) {
    ownConfiguration.addText(text);
  }

  /**
   * Add a source which is contained on a local file.
   *
   * @param location
   *          the location of the file
   */
  public final void setScriptFile(final File location) {
    ownConfiguration.setScriptFile(location);
  }

  /**
   * Configures a reference.
   * 
   * @param reference
   *          the reference
   */
  public final void addConfiguredReference(AntReference reference) {
    ownConfiguration.addConfiguredReference(reference);
  }

  /**
   * Configures a property.
   * 
   * @param property
   *          the property
   */
  public final void addConfiguredProperty(AntProperty property) {
    ownConfiguration.addConfiguredProperty(property);
  }

  /**
   * Configures a binding
   *
   * @param binding
   *          the binding
   */
  public final void addConfiguredAntBinding(AntBinding binding) {
    antBindings.add(binding);
  }

  /**
   * Configures a function
   * 
   * @param fun
   *          the function
   */
  public final void addConfiguredFunction(AntFunction fun) {
    ownConfiguration.addConfiguredFunction(fun);
  }

  /**
   * Configures a groovy closure function
   * 
   * @param fun
   *          the function
   */
  public final void addConfiguredGroovyFunction(AntGroovyFunction fun) {
    ownConfiguration.addConfiguredGroovyFunction(fun);
  }

  /**
   * Configures a groovy import
   * 
   * @param imp
   *          the import
   */
  public final void addConfiguredGroovyImport(GroovyImport imp) {
    ownConfiguration.addConfiguredGroovyImport(imp);
  }

  /**
   * Configures the classpath.
   *
   * @param classpath
   *          the path.
   */
  public final void addConfiguredClasspath(final Path classpath) {
    ownConfiguration.addConfiguredClasspath(classpath);
  }

  /**
   * Configures a groovy module.
   *
   * @param classpathDefinition
   *          the classpath.
   */
  public final void addConfiguredClasspathModule(final ClasspathModule classpathDefinition) {
    ownConfiguration.addConfiguredClasspathModule(classpathDefinition);
  }

  /**
   * Set whether build should fail on error.
   * 
   * @param failOnError
   *          the failOnError flag
   */
  public final void setFailOnError(boolean failOnError) {
    this.failOnError = failOnError;
  }

  /**
   * Specifies the target to execute just before running the script.
   * 
   * @param name
   *          the target's name.
   */
  public void setInitializer(String name) {
    this.initializerTargets = name;
  }

  /**
   * Specifies the target to execute just after running the script.
   * 
   * @param name
   *          the target's name.
   */
  public void setFinalizer(String name) {
    this.finalizerTargets = name;
  }

  /**
   * Sets an specific configuration reference to use.
   * 
   * @param configurationReference
   *          the configuration reference
   */
  public void setConfigurationReference(String configurationReference) {
    this.configurationReference = configurationReference;
  }

  @Override
  public final void execute() throws BuildException {
    GroovyScriptSupport.Builder newScriptBuilder = scriptBuilder.newInstance().withVariable("out", System.out)
        .withVariable("project", getProject()).withVariable("log", new AntLogClosure(getProject()));

    // With no reference, a fresh hex id is made and published as the default, so later tasks built
    // in this build share it.
    if (Strings.isNullOrEmpty(configurationReference)) {
      configurationReference = Integer.toHexString(System.identityHashCode(newScriptBuilder));
      GroovyScriptConfigurationTask.setCurrentDefaultConfigurationReference(configurationReference);
    }

    if (!Strings.isNullOrEmpty(initializerTargets)) {
      // The list is comma separated and spaces around commas are dropped, e.g. "a , b" runs
      // targets a then b.
      for (String initializerTarget : initializerTargets.split("\\s*,\\s*")) {
        getProject().executeTarget(initializerTarget);
      }
    }

    // Shared configurations are applied in list order before the own one, so the task's own
    // settings come last.
    List<GroovyScriptConfiguration> externalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(
        getProject(), configurationReference, GroovyScriptConfigurationTask.REFERENCE_PREFIX);

    for (GroovyScriptConfiguration externalConfiguration : externalConfigurations) {
      newScriptBuilder = externalConfiguration.configure(newScriptBuilder);
    }

    ownConfiguration.configureAndLoad(newScriptBuilder, scriptSupport -> {
      GroovyScriptSupport configuredScriptSupport = configure(scriptSupport);

      Script script = configuredScriptSupport.parseScript(baseClass);

      // A binding is set only when its Ant property exists; an unset property leaves the script
      // variable as it was.
      for (AntBinding antBinding : antBindings) {
        final String antPropertyName = antBinding.getProperty();
        final String groovyVariableName = antBinding.getName();
        final String antPropertyValue = getProject().getProperty(antPropertyName);

        if (antPropertyValue != null) {
          script.getBinding().setVariable(groovyVariableName, antPropertyValue);
        }
      }

      try {
        script.run();
      } catch (BuildException ex) {
        throw ex;
      } catch (SimulationException | TrainException ex) {
        throw new BuildException(ex.getMessage());
      } catch (RuntimeException ex) {
        // With failOnError false, a runtime error is only logged and the build goes on.
        if (failOnError) {
          throw new BuildException(
              "Error running " + script.getClass().getSimpleName() + " script: " + ex.getMessage(),
              ex);
        } else {
          log("Error running " + script.getClass().getSimpleName() + " script: " + ex.getMessage(),
              ex, Project.MSG_ERR);
        }
      } finally {
        // Runs even when the script failed, so every bound property is written back; a null
        // variable becomes an empty string.
        for (AntBinding antBinding : antBindings) {
          final String antPropertyName = antBinding.getProperty();
          final String groovyVariableName = antBinding.getName();

          final Object groovyVariableValue = script.getBinding().hasVariable(groovyVariableName)
              ? script.getBinding().getVariable(groovyVariableName)
              : null;

          if (groovyVariableValue != null) {
            getProject().setProperty(antPropertyName, String.valueOf(groovyVariableValue));
          } else {
            getProject().setProperty(antPropertyName, "");
          }
        }

        // Finalizers run after the write-back, so they see the values the script left.
        if (!Strings.isNullOrEmpty(finalizerTargets)) {
          for (String finalizerTarget : finalizerTargets.split("\\s*,\\s*")) {
            getProject().executeTarget(finalizerTarget);
          }
        }
      }
    });
  }

  /**
   * Hook for subclasses to adjust the script support before parsing; by default it is returned
   * unchanged.
   */
  protected GroovyScriptSupport configure(GroovyScriptSupport script) {
    return script;
  }

  /**
   * Enables the property sending to Ant.
   */
  public class ParamsSetter {

    private final String prefix;

    /**
     * Ctor.
     * 
     * @param prefix
     *          the variable prefix
     */
    public ParamsSetter(String prefix) {
      this.prefix = prefix;
    }

    /**
     * Sets the given property.
     * 
     * @param name
     *          the property's name
     * @param value
     *          the property's value
     */
    public void set(String name, Object value) {
      getProject().setProperty(prefix + "." + name, String.valueOf(value));
    }

    /**
     * Gets the ant parameter.
     * 
     * @param name
     *          the parameter's name
     * @return the parameter's value
     */
    public Object get(String name) {
      final String property = getProject().getProperty(prefix + "." + name);

      if (property != null) {
        return property;
      }

      return new ParamsSetter(prefix + "." + name);
    }
  }
}
