/*
 * Collects the script sources and script bindings declared as nested Ant elements, then applies
 * them to a GroovyScriptSupport.Builder. Sources come from resource collections, inline text or a
 * single script file. Bindings come from references, properties, functions, imports, classpaths
 * and classpath modules. configure puts the bindings on a builder; configureAndLoad then builds
 * one GroovyScriptSupport per source resource and passes each to a consumer. Static helpers store
 * lists of configurations as project references keyed "<reference>-<prefix>", so tasks can
 * register configurations for other code to read later.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.apache.tools.ant.types.resources.StringResource;
import org.codehaus.groovy.runtime.StackTraceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroovyScriptConfiguration {

	private final Logger logger = LoggerFactory.getLogger(GroovyScriptConfiguration.class);

	/**
	 * Kept in insertion order; configureAndLoad turns each resource inside each collection into
	 * one separately built script.
	 */
	private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
	private final List<AntReference> references = new ArrayList<>();
	private final List<AntProperty> properties = new ArrayList<>();
	private final List<Path> classpaths = new ArrayList<>();
	private final List<String> classpathModules = new ArrayList<>();
	private final List<AntFunction> functions = new ArrayList<>();
	private final List<AntGroovyFunction> groovyFunctions = new ArrayList<>();
	private final List<GroovyImport> groovyImports = new ArrayList<>();

	/**
	 * Stays null until setProject is called, and addText, configure and configureAndLoad all
	 * dereference it, so the project must be set first.
	 */
	private Project project;

	public void add(ResourceCollection resourceCollection) {
		this.resourceCollections.add(resourceCollection);
	}

	public final void addText(String text) {
		// Text that is empty after trimming adds nothing. Otherwise Ant properties are expanded at
		// this call, so a property defined after the text is configured is not substituted.
		if (!text.trim().isEmpty()) {
			this.resourceCollections.add(new StringResource(project.replaceProperties(text)));
		}
	}

	public final void setScriptFile(File scriptFile) {
		// Null, nonexistent, unreadable or non-regular paths fail with a BuildException before
		// anything is added, so a directory is rejected too.
		if (scriptFile == null || !scriptFile.exists() || !scriptFile.canRead() || !scriptFile.isFile()) {
			throw new BuildException("Invalid script file: '" + scriptFile + "'");
		}
		this.resourceCollections.add(new FileResource(scriptFile));
	}

	public void addConfiguredReference(AntReference reference) {
		this.references.add(reference);
	}

	public void addConfiguredProperty(AntProperty property) {
		this.properties.add(property);
	}

	public void addConfiguredFunction(AntFunction function) {
		this.functions.add(function);
	}

	public void addConfiguredGroovyFunction(AntGroovyFunction function) {
		this.groovyFunctions.add(function);
	}

	public void addConfiguredGroovyImport(GroovyImport groovyImport) {
		this.groovyImports.add(groovyImport);
	}

	public void addConfiguredClasspath(Path classpath) {
		this.classpaths.add(classpath);
	}

	public void addConfiguredClasspathModule(ClasspathModule module) {
		// Only the module name is kept; configure passes it to addClasspathModule.
		this.classpathModules.add(module.getModuleName());
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public GroovyScriptSupport.Builder configure(GroovyScriptSupport.Builder scriptBuilder) {
		{
			// Bindings go onto a builder obtained from newInstance rather than onto the argument
			// itself, in this order: references, properties, functions, Groovy functions, imports,
			// classpaths, modules.
			scriptBuilder = scriptBuilder.newInstance();

			for (AntReference ref : this.references) {
				logger.debug("Adding reference to script bindings: " + ref);
				// The Ant reference is looked up by its id when configure runs, not when the
				// element was declared, and is bound under the separate name from getName.
				scriptBuilder = scriptBuilder.withVariable(ref.getName(), project.getReference(ref.getReference()));
			}

			for (AntProperty prop : this.properties) {
				logger.debug("Adding property to script bindings: " + prop);
				scriptBuilder = scriptBuilder.withVariable(prop.getName(), prop.getValue());
			}

			for (AntFunction function : this.functions) {
				logger.debug("Adding function to script bindings: " + function);
				scriptBuilder = scriptBuilder.withVariable(function.getFunctionName(), function.createClosure());
			}

			for (AntGroovyFunction function : this.groovyFunctions) {
				logger.debug("Adding groovy function to script bindings: " + function);
				scriptBuilder = scriptBuilder.withVariable(function.getFunctionName(), function.createClosure());
			}

			for (GroovyImport groovyImport : this.groovyImports) {
				scriptBuilder = scriptBuilder.withGroovyImport(groovyImport);
			}

			for (Path path : this.classpaths) {
				// path.list() expands the Path into its individual entries before they are added.
				scriptBuilder = scriptBuilder.addClasspath(path.list());
			}

			for (String module : this.classpathModules) {
				scriptBuilder = scriptBuilder.addClasspathModule(module);
			}

			return scriptBuilder;
		}
	}

	public GroovyScriptSupport.Builder configureAndLoad(GroovyScriptSupport.Builder scriptBuilder,
			Consumer<GroovyScriptSupport> scriptConsumer) {
		{
			// Shared bindings go on the base builder first; each resource below then gets its own
			// builder from newInstance to carry its script-specific variables.
			scriptBuilder = configure(scriptBuilder);

			for (ResourceCollection resourceCollection : this.resourceCollections) {
				for (Resource groovyScriptResource : resourceCollection) {
					String groovyScriptSourceFileName = groovyScriptResource.getName();

					// try-with-resources closes the stream and the reader for every resource, even
					// on failure; the reader decodes with the platform default charset.
					try (InputStream groovyScriptInputStream = groovyScriptResource.getInputStream();
							Reader reader = new InputStreamReader(groovyScriptInputStream)) {

						String groovyScript = CharStreams.toString(reader);

						GroovyScriptSupport.Builder newScriptBuilder = scriptBuilder.newInstance();

						if (groovyScriptResource instanceof FileResource) {
							/* Add scriptDir variable */
							FileResource groovyScriptFileResource = (FileResource) groovyScriptResource;
							// Canonicalising resolves ".." and links before taking the parent,
							// e.g. /build/scripts/../x/run.groovy gives the directory /build/x.
							File scriptDir = groovyScriptFileResource.getFile().getCanonicalFile().getParentFile();
							newScriptBuilder.withVariable(GroovyScriptSupport.SCRIPT_DIR_VARIABLE, scriptDir);
						} else {
							/* Standard variable */
							newScriptBuilder.withVariable(GroovyScriptSupport.SCRIPT_DIR_VARIABLE, project.getBaseDir());
						}

						/* Standard variable */
						newScriptBuilder.withVariable(GroovyScriptSupport.BASE_DIR_VARIABLE, project.getBaseDir());

						GroovyScriptSupport scriptSupport = newScriptBuilder
								.buildWithScriptText(groovyScript, groovyScriptSourceFileName);

						// The consumer runs once per resource, in collection order. Any
						// RuntimeException or IOException, including one thrown by the consumer,
						// becomes a BuildException with a sanitized root cause and stops the
						// remaining scripts.
						scriptConsumer.accept(scriptSupport);
					} catch (RuntimeException | IOException e) {
						throw new BuildException(StackTraceUtils.sanitizeRootCause(e));
					}
				}

			}
			// The returned builder holds only the shared bindings, not the per-script directory
			// variables.
			return scriptBuilder;
		}
	}

	/**
	 * The key joins the two arguments with a dash, e.g. "default" and "groovyScriptConfiguration"
	 * give "default-groovyScriptConfiguration". On first use an empty list is created and stored.
	 * An existing reference that is not a List raises a BuildException, and the element types are
	 * not checked.
	 */
	private static List<GroovyScriptConfiguration> doProvideConfigurationsList(Project project,
			String configurationReference, String configurationPrefix) {
		final String reference = configurationReference + "-" + configurationPrefix;
		if (project.hasReference(reference)) {
			final Object maybeDestCollection = project.getReference(reference);
			if (maybeDestCollection instanceof List) {
				return (List<GroovyScriptConfiguration>) maybeDestCollection;
			} else {
				throw new BuildException("Not a collection: " + reference);
			}
		} else {
			final List<GroovyScriptConfiguration> configurations = new ArrayList<>();
			project.addReference(reference, configurations);
			return configurations;
		}
	}

	public static List<GroovyScriptConfiguration> provideConfigurationsList(Project project,
			String configurationReference, String configurationPrefix) {
		// Returns a read-only view over the stored list, so configurations added later are still
		// visible through it.
		return Collections
				.unmodifiableList(doProvideConfigurationsList(project, configurationReference, configurationPrefix));
	}

	public static void addConfiguration(Project project, String configurationReference, String configurationPrefix,
			GroovyScriptConfiguration configuration) {
		// Creates and registers the list if the key is absent, so adding never fails for lack of a
		// prior list.
		doProvideConfigurationsList(project, configurationReference, configurationPrefix).add(configuration);
	}

	public static void clearConfigurations(Project project, String configurationReference, String configurationPrefix) {
		// Clearing an absent key still creates and stores an empty list.
		doProvideConfigurationsList(project, configurationReference, configurationPrefix).clear();
	}

}
