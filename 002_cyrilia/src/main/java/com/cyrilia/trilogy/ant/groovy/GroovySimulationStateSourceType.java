/*
 * Provides an Ant-configured simulation state source whose behaviour is written in Groovy. Nested
 * elements and attributes are gathered into one GroovyScriptConfiguration, and createSource wraps
 * a state sink in an inner source object. When the simulator asks that source to register
 * listeners, it binds the sink and the simulation services as script variables. It then applies
 * the global configurations, loads this element's scripts and then each external configuration,
 * parsing every script on the state source base script.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.cyrilia.trilogy.ant.sender.SimulationStateSourceType;
import com.cyrilia.trilogy.simulator.SimContextRegistry;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

import groovy.lang.Script;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;

public class GroovySimulationStateSourceType extends SimulationStateSourceType {

  protected static final String OUTPUT_DIR_VARIABLE = "outputDir";

  /**
   * Template builder; each registerListeners call derives its own instance from it.
   */
  private final GroovyScriptSupport.Builder scriptBuilder = GroovyScriptSupport.builderFor(this);
  private final GroovyScriptConfiguration ownConfiguration = new GroovyScriptConfiguration();

  @Override
  public void setProject(Project project) {
    // Keeps the own configuration on the same project, which it needs to resolve references and
    // resources.
    super.setProject(project);
    this.ownConfiguration.setProject(project);
  }

  /**
   * Ant entry points for nested elements and attributes; all of them up to
   * addConfiguredClasspathModule only forward to ownConfiguration.
   */
  public void add(ResourceCollection rc) {
    this.ownConfiguration.add(rc);
  }

  public final void addText(String text) {
    this.ownConfiguration.addText(text);
  }

  public final void setScriptFile(File scriptFile) {
    this.ownConfiguration.setScriptFile(scriptFile);
  }

  public void addConfiguredReference(AntReference argument) {
    this.ownConfiguration.addConfiguredReference(argument);
  }

  public void addConfiguredProperty(AntProperty argument) {
    this.ownConfiguration.addConfiguredProperty(argument);
  }

  public void addConfiguredFunction(AntFunction argument) {
    this.ownConfiguration.addConfiguredFunction(argument);
  }

  public void addConfiguredGroovyFunction(AntGroovyFunction argument) {
    this.ownConfiguration.addConfiguredGroovyFunction(argument);
  }

  public void addConfiguredGroovyImport(GroovyImport argument) {
    this.ownConfiguration.addConfiguredGroovyImport(argument);
  }

  public void addConfiguredClasspath(Path argument) {
    this.ownConfiguration.addConfiguredClasspath(argument);
  }

  public void addConfiguredClasspathModule(ClasspathModule argument) {
    this.ownConfiguration.addConfiguredClasspathModule(argument);
  }

  /**
   * Uses the same default reference and prefix as the listener type, so configurations stored
   * under one reference name serve both kinds of element.
   */
  private String configurationReference = GroovySimulationListenersConfigurationTask.DEFAULT_REFERENCE;

  public void setConfigurationReference(String configurationReference) {
    this.configurationReference = configurationReference;
  }

  @Override
  public SimulationStateSource createSource(SimulationStateSink sink) {
    // A new source per sink; all sources share this element's configuration and read it only when
    // their listeners are registered.
    return new GroovySimulationStateSource(sink);
  }

  /**
   * Inner, non-static class: it reads scriptBuilder, ownConfiguration and configurationReference
   * of the enclosing element at call time, so a setter called after createSource but before
   * registration still takes effect.
   */
  public class GroovySimulationStateSource implements SimulationStateSource {

    private final SimulationStateSink sink;

    public GroovySimulationStateSource(SimulationStateSink sink) {
      this.sink = sink;
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
      // Besides the services the listener type binds, scripts get the sink this source was created
      // with as the variable "sink".
      GroovyScriptSupport.Builder newScriptBuilder = scriptBuilder.newInstance()
          .withVariable("out", System.out)
          .withVariable("project", getProject())
          .withVariable("registry", registry)
          .withVariable("context", context)
          .withVariable("sink", sink)
          .withVariable("lookup", new FunctionalClosure<Class<?>, Object>(context::lookup))
          .withVariable("lookupAll", new FunctionalClosure<Class<?>, Object>(context::lookupAll))
          .withVariable("eventListener", new GroovySimulationListeners.RegisterListenerClosure(registry, context.lookup(SimEventsSink.class)))
          .withVariable("simContext", new GroovySimulationListeners.RegisterSimContextClosure(context.lookup(SimContextRegistry.class)))
          .withVariable("log", new AntLogClosure(getProject()));

      List<GroovyScriptConfiguration> globalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(),
          configurationReference + "-global", GroovySimulationListenersConfigurationTask.REFERENCE_PREFIX);
      // Global configurations chain onto one another through configure only and load no scripts.
      for (GroovyScriptConfiguration globalConfiguration: globalConfigurations) {
        newScriptBuilder = globalConfiguration.configure(newScriptBuilder);
      }

      // Own scripts are loaded after the globals, and each is registered before it runs; the
      // returned builder is the starting point for the externals.
      newScriptBuilder = ownConfiguration.configureAndLoad(newScriptBuilder, scriptSupport -> {
        final Script script = scriptSupport.parseScript("com.cyrilia.trilogy.ant.groovy.GroovySimulationStateSourceBaseScript");
        registry.register(script);
        script.run();
      });

      List<GroovyScriptConfiguration> externalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(),
          configurationReference, GroovySimulationListenersConfigurationTask.REFERENCE_PREFIX);
      for (GroovyScriptConfiguration externalConfiguration: externalConfigurations) {
        // Each external configuration starts from the same builder, so settings from one external
        // do not reach the next.
        externalConfiguration.configureAndLoad(newScriptBuilder, scriptSupport -> {
          final Script script = scriptSupport.parseScript("com.cyrilia.trilogy.ant.groovy.GroovySimulationStateSourceBaseScript");
          registry.register(script);
          script.run();
        });
      }

    }

  }

}
