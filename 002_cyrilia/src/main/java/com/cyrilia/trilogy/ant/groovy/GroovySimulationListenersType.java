/*
 * Lets an Ant build declare Groovy scripts that hook into a simulation. Ant fills the nested
 * elements and attributes, and every one of them is forwarded into a single
 * GroovyScriptConfiguration. Later, registerListeners binds named variables into a fresh script
 * builder and applies the global configurations found under the reference name plus "-global". It
 * then loads this element's own scripts, and after that each external configuration found under
 * the plain reference name. Every loaded script is parsed on the listener base script, registered
 * with the given registry and then run; the element also offers itself as the only simulation
 * context object.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.simulator.SimContextRegistry;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import groovy.lang.Script;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroovySimulationListenersType extends DataType implements SimEventsListenerRegistrar, SimulationContextProvider {

  protected static final String OUTPUT_DIR_VARIABLE = "outputDir";

  private static final Logger logger = LoggerFactory.getLogger(GroovySimulationListenersType.class);

  /**
   * Template builder; registerListeners derives a new instance from it on each call instead of
   * binding variables on this field.
   */
  private final GroovyScriptSupport.Builder scriptBuilder = GroovyScriptSupport.builderFor(this);
  /**
   * Holds everything configured on this element in the build file; it is read only when
   * registerListeners runs.
   */
  private final GroovyScriptConfiguration ownConfiguration = new GroovyScriptConfiguration();

  @Override
  public void setProject(Project project) {
    // The own configuration resolves its nested resources and references against the project, so
    // it must get the same project as this DataType.
    super.setProject(project);
    this.ownConfiguration.setProject(project);
  }

  /**
   * Ant nested-element and attribute entry points: each one, down to addConfiguredClasspathModule,
   * only forwards to ownConfiguration.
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
   * Base name for locating shared configurations: with the value "sims", globals are looked up as
   * "sims-global" and externals as "sims", both with the same REFERENCE_PREFIX.
   */
  private String configurationReference = GroovySimulationListenersConfigurationTask.DEFAULT_REFERENCE;

  public void setConfigurationReference(String configurationReference) {
    this.configurationReference = configurationReference;
  }

  @Override
  public Set<Object> getContext() {
    // Exposes this element itself as the single context object for the simulation.
    return Collections.singleton(this);
  }

  @Override
  public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
    // The variables bound here are visible to every script loaded below, global and external ones
    // included, since each later step starts from this builder; eventListener and simContext wrap
    // services looked up from the context at this point.
    GroovyScriptSupport.Builder newScriptBuilder = scriptBuilder.newInstance()
        .withVariable("out", System.out)
        .withVariable("project", getProject())
        .withVariable("log", new AntLogClosure(getProject()))
        .withVariable("registry", registry)
        .withVariable("context", context)
        .withVariable("lookup", new FunctionalClosure<Class<?>, Object>(context::lookup))
        .withVariable("lookupAll", new FunctionalClosure<Class<?>, Object>(context::lookupAll))
        .withVariable("eventListener", new GroovySimulationListeners.RegisterListenerClosure(registry, context.lookup(SimEventsSink.class)))
        .withVariable("simContext", new GroovySimulationListeners.RegisterSimContextClosure(context.lookup(SimContextRegistry.class)));

    List<GroovyScriptConfiguration> globalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(),
        configurationReference + "-global", GroovySimulationListenersConfigurationTask.REFERENCE_PREFIX);
    // Global configurations only extend the builder through configure and load no scripts; each
    // one chains onto the result of the previous one.
    for (GroovyScriptConfiguration globalConfiguration: globalConfigurations) {
      newScriptBuilder = globalConfiguration.configure(newScriptBuilder);
    }

    // The returned builder carries the globals plus this element's own settings and is the base
    // for every external configuration.
    newScriptBuilder = ownConfiguration.configureAndLoad(newScriptBuilder, scriptSupport -> {
      // Each script is registered with the registry before its body runs.
      final Script script = scriptSupport.parseScript("com.cyrilia.trilogy.ant.groovy.GroovySimulationListenerBaseScript");
      registry.register(script);
      script.run();
    });

    List<GroovyScriptConfiguration> externalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(),
        configurationReference, GroovySimulationListenersConfigurationTask.REFERENCE_PREFIX);
    // Every external configuration starts from the same builder, because the result of
    // configureAndLoad is not kept here, so what one external adds does not reach the next.
    for (GroovyScriptConfiguration externalConfiguration: externalConfigurations) {
      externalConfiguration.configureAndLoad(newScriptBuilder, scriptSupport -> {
        final Script script = scriptSupport.parseScript("com.cyrilia.trilogy.ant.groovy.GroovySimulationListenerBaseScript");
        registry.register(script);
        script.run();
      });
    }

  }

  /**
   * Decompresses the stream through GZipUtil and decodes it as UTF-8; the caller owns and must
   * close the returned reader.
   */
  protected static Reader getFileReader(InputStream input) throws IOException {
    return new InputStreamReader(GZipUtil.gunzip(input), StandardCharsets.UTF_8);
  }

}
