/*
 * Builds and compiles Groovy scripts on behalf of an Ant ProjectComponent. The nested Builder
 * collects variables, variable providers, imports, classpath directories, platform module names
 * and the script text, and build turns these into a GroovyScriptSupport. Each parseScript call
 * copies the template binding. It compiles the text with baseConfig plus the shared import
 * customizer, using a ProxyClassLoader over the caller's loader and the named modules' loaders. It
 * then adds include, loadScript and, when scanning is enabled, instance-discovery closures to that
 * script's binding. Static initialisation installs a stack-trace frame filter and registers
 * classpath extension modules in Groovy's global metaclass registry.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.io.CharStreams;
import com.cyrilia.trilogy.ant.classloaders.ProxyClassLoader;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.GroovySystem;
import groovy.lang.MetaClassRegistry;
import groovy.lang.MetaMethod;
import groovy.lang.Script;
import groovy.util.DelegatingScript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ProjectComponent;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.reflection.CachedClass;
import org.codehaus.groovy.runtime.StackTraceUtils;
import org.codehaus.groovy.runtime.m12n.ExtensionModule;
import org.codehaus.groovy.runtime.m12n.ExtensionModuleScanner;
import org.codehaus.groovy.runtime.metaclass.MetaClassRegistryImpl;
import org.openide.modules.ModuleInfo;
import org.openide.modules.Modules;
import org.openide.util.Lookup;

/**
 * Groovy scripting support
 *
 */
public class GroovyScriptSupport {

    /**
     * IncludeScriptClosure reads this variable and casts it to File to resolve relative include
     * paths, so callers must bind a File under this name before a script uses include with a
     * String.
     */
    public static final String SCRIPT_DIR_VARIABLE = "scriptDir";

    public static final String BASE_DIR_VARIABLE = "baseDir";

    /**
     * Template binding, copied from the given one at construction; parseScript copies it again for
     * every script, so variables a running script sets never come back here, while setVariable and
     * similar methods change what later parses start with.
     */
    private final Binding binding;
    private final ProjectComponent caller;
    /**
     * Held by reference, not copied: the Builder that created this instance and every newInstance
     * copy share the same customizer, so an addImport on any of them affects scripts parsed later
     * by all of them.
     */
    private final GroovyImportCustomizer importCustomizer;
    private final CompilerConfiguration baseConfig;
    private final String scriptText;
    private final String scriptTextSourceFile;
    /**
     * Entries are passed to the compiler classpath on each parse, and when scanning is enabled
     * each existing entry is also walked for Groovy sources.
     */
    private final List<String> classpathParts = new ArrayList<>();
    /**
     * Module code name bases, resolved through the platform Lookup on each parse; each resolved
     * module's class loader is added to the script's proxy loader.
     */
    private final List<String> classpathModules = new ArrayList<>();

    /**
     * Defaults to false and is not passed through the constructor, so a newInstance copy starts
     * with scanning off until enableClasspathScanning is called on it.
     */
    private boolean classpathScanningEnabled;

    static {
        // Filter proxy, reflection and generated closure frames from stack traces
        StackTraceUtils.addClassTest(new Closure<Boolean>(null) {
            public Boolean doCall(final String it) {
                // Names without a package are kept, which covers scripts compiled without a
                // package declaration and their generated classes, so these frames stay visible
                // even though the later checks would drop them.
                if (!it.contains(".")) {
                    return true;
                }
                if (it.contains("groovyProxy")) {
                    return false;
                }
                if (it.startsWith("com.sun.proxy")) {
                    return false;
                }
                if (it.startsWith("sun.reflect")) {
                    return false;
                }
                if (it.startsWith("java.lang.reflect")) {
                    return false;
                }
                // Packaged generated closure classes are dropped; for example
                // "com.x.Foo$_bar_closure2" contains "$_" and returns false, while
                // "Script1$_run_closure1" has no dot and was already kept at the first check.
                return it.contains("$_") ? false : null;
            }
        });

        // Add static extension methods
        new ExtensionModuleScanner(GroovyScriptSupport::addExtensionMethods, GroovyScriptSupport.class.getClassLoader()).scanClasspathModules();
    }

    /**
     * Copies the lists and the binding map, so later Builder changes to them do not reach this
     * instance; importCustomizer and baseConfig are kept by reference.
     */
    public GroovyScriptSupport(
            ProjectComponent caller,
            GroovyImportCustomizer importCustomizer,
            CompilerConfiguration baseConfig,
            String scriptText,
            String scriptTextSourceFile,
            Binding binding,
            List<String> classpathParts,
            List<String> classpathModules
    ) {
        this.caller = caller;
        this.importCustomizer = importCustomizer;
        this.baseConfig = baseConfig;
        this.scriptText = scriptText;
        this.scriptTextSourceFile = scriptTextSourceFile;
        this.binding = cloneBinding(binding);
        this.classpathParts.addAll(classpathParts);
        this.classpathModules.addAll(classpathModules);
    }

    /**
     * Produces a sibling with the same text, imports and classpaths; it gets its own copy of the
     * current template variables, but the scanning flag is not carried over.
     */
    public GroovyScriptSupport newInstance() {
        return new GroovyScriptSupport(
                caller,
                importCustomizer,
                baseConfig,
                scriptText,
                scriptTextSourceFile,
                binding,
                classpathParts,
                classpathModules);
    }

    // Variables

    public void setVariable(String name, Object value) {
        // Changes the template only; a script already parsed keeps its own copy, so the new value
        // is seen only by scripts parsed afterwards.
        binding.setVariable(name, value);
    }

    public GroovyScriptSupport withVariable(String name, Object value) {
        binding.setVariable(name, value);
        return this;
    }

    public Object getVariable(String name) {
        // Groovy's Binding throws MissingPropertyException rather than returning null when the
        // name is not bound.
        return binding.getVariable(name);
    }

    public void removeVariable(String name) {
        binding.removeVariable(name);
    }

    public boolean hasVariable(String name) {
        return binding.hasVariable(name);
    }

    public Map getVariables() {
        return binding.getVariables();
    }

    // Imports

    public GroovyScriptSupport addImport(String alias, String className) {
        // Mutates the shared customizer, so the import applies to every later parse by any
        // instance or builder holding the same customizer.
        importCustomizer.addImport(alias, className);
        return this;
    }

    public GroovyScriptSupport addStaticImport(String className, String fieldName) {
        importCustomizer.addStaticImport(className, fieldName);
        return this;
    }

    public GroovyScriptSupport addStaticImport(String alias, String className, String fieldName) {
        importCustomizer.addStaticImport(alias, className, fieldName);
        return this;
    }

    public GroovyScriptSupport addImports(String... classNames) {
        importCustomizer.addImports(classNames);
        return this;
    }

    public GroovyScriptSupport addStarImports(String... packageNames) {
        importCustomizer.addStarImports(packageNames);
        return this;
    }

    public GroovyScriptSupport addStaticStars(String... classNames) {
        importCustomizer.addStaticStars(classNames);
        return this;
    }

    // Classpaths

    public GroovyScriptSupport enableClasspathScanning() {
        // Only parseScript reads this flag, so it must be set before the parse whose binding
        // should receive the instance-discovery closures.
        this.classpathScanningEnabled = true;
        return this;
    }

    public Script parseScript() {
        return parseScript(Script.class);
    }

    public Script parseScript(Object delegate) {
        // A DelegatingScript sends unresolved property and method calls to its delegate, so the
        // delegate is set here, after compilation and before the caller runs the script.
        DelegatingScript script = parseScript(DelegatingScript.class);
        script.setDelegate(delegate);
        return script;
    }

    public <T extends Script> T parseScript(Class<T> baseClass) {
        // The compiler is configured with the class name, and the cast confirms the parsed script
        // really extends the requested class.
        return baseClass.cast(parseScript(baseClass.getName()));
    }

    /**
     * Compiles the script text without running it; every call builds a fresh configuration,
     * binding and class loader, so repeated calls yield independent scripts.
     */
    public Script parseScript(String baseClass) {
        // Works on a copy so that the base class and classpath set below do not alter baseConfig,
        // which the include closure also reuses.
        CompilerConfiguration config = new CompilerConfiguration(baseConfig);
        config.addCompilationCustomizers(importCustomizer);
        config.setScriptBaseClass(baseClass);
        config.setClasspathList(classpathParts);

        // Per-script copy: variables the script assigns while running stay in this binding and do
        // not leak into the template or into other scripts.
        Binding scriptBinding = cloneBinding(binding);
        ProxyClassLoader proxyClassLoader = new ProxyClassLoader(caller.getClass().getClassLoader());

        // Outside the module platform no Modules service is found and the module list is ignored
        // without error; inside it, any unknown module name aborts the parse.
        Modules modules = Lookup.getDefault().lookup(Modules.class);
        if (modules != null) {
            for (String classpathModule : classpathModules) {
                ModuleInfo moduleInfo = modules.findCodeNameBase(classpathModule);

                if (moduleInfo != null) {
                    proxyClassLoader.addLoader(moduleInfo.getClassLoader());
                    // Rescans the module's loader for extension modules on every parse, adding its
                    // extension methods to the global registry alongside those found at class
                    // initialisation.
                    new ExtensionModuleScanner(GroovyScriptSupport::addExtensionMethods, moduleInfo.getClassLoader()).scanClasspathModules();
                } else {
                    throw new IllegalStateException("Module not found: " + classpathModule);
                }
            }
        }

        GroovyShell shell = new GroovyShell(proxyClassLoader, scriptBinding, config);
        // The source file name is only the label used in compiler messages and stack traces;
        // nothing is read from disk here.
        Script script = shell.parse(scriptText, scriptTextSourceFile);
        // These closures are added after parsing but into the same binding object the script
        // holds, so they are available when the script later runs.
        scriptBinding.setVariable("include", new IncludeScriptClosure(proxyClassLoader, scriptBinding));
        // loadScript is given this parse's configuration, including its script base class and
        // classpath, as the starting point for scripts it loads.
        scriptBinding.setVariable("loadScript", new LoadExternalScriptClosure(config, scriptBinding));

        if (classpathScanningEnabled) {
            addClasspathScanners(shell);
        }
        return script;
    }

    /**
     * For every existing classpath entry, compiles each matching Groovy file in a throwaway loader
     * only to learn the class names it defines, then loads those names through the shell's own
     * loader so they appear in its loaded-class list, and finally binds three closures that
     * instantiate matching classes from that list.
     */
    private void addClasspathScanners(GroovyShell shell) {
        Binding scriptBinding = shell.getContext();
        final GroovyClassLoader shellClassLoader = shell.getClassLoader();

        for (String classpathPart : classpathParts) {
            Path root = Paths.get(classpathPart);
            // Entries that do not exist are skipped silently rather than reported.
            if (!Files.exists(root)) {
                continue;
            }

            final Set<String> allClassNames = new HashSet<>();
            try {
                // With the default filesystem a glob "*" does not cross directory boundaries, so
                // matching the path relative to root selects only files directly in it;
                // root/B.groovy gives "B.groovy" and matches, while root/a/B.groovy gives
                // "a/B.groovy" and does not.
                final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:*.groovy");
                Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
                            throws IOException {
                        if (attrs.isRegularFile() && matcher.matches(root.relativize(path))) {
                            try {
                                // A fresh child loader per file keeps these trial compilations out
                                // of the shell loader; the file is compiled only to collect the
                                // names of the classes it produces, including inner and closure
                                // classes.
                                GroovyClassLoader tempClassLoader = new GroovyClassLoader(shellClassLoader);
                                Class parsedClass = tempClassLoader.parseClass(path.toFile());
                                ClassLoader parsedClassClassLoader = parsedClass.getClassLoader();

                                // Class names are collected only when the defining loader is a
                                // GroovyClassLoader; otherwise this file adds no names.
                                if (parsedClassClassLoader instanceof GroovyClassLoader) {
                                    for (Class loadedClass : ((GroovyClassLoader) parsedClassClassLoader).getLoadedClasses()) {
                                        allClassNames.add(loadedClass.getName());
                                    }
                                }
                            } catch (CompilationFailedException ex) {
                                // A compile error in any file ends the whole walk, and the
                                // RuntimeException names the offending file.
                                throw new RuntimeException("Script compilation failed: " + path.toString(), ex);
                            }
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException ex) {
                throw new RuntimeException("Invalid classpath: " + classpathPart, ex);
            }
            for (String allClassName : allClassNames) {
                try {
                    // Loading with script lookup enabled lets the shell loader locate and compile
                    // the source through its own classpath; the flags are lookupScriptFiles,
                    // preferClassOverScript and resolve. Names it cannot load or compile are
                    // skipped without any report.
                    shellClassLoader.loadClass(allClassName, true, true, false);
                } catch (ClassNotFoundException | CompilationFailedException ignore) {
                }
            }
        }

        // Instantiates classes assignable to a given base type that are declared visible to this script
        // (either in memory, or discovered from configured classpath)
        scriptBinding.setVariable("instancesOf", new Closure<Set>(null) {
            @SuppressWarnings({"unchecked"})
            public <T> Set<T> doCall(Class<T> baseClass) {
                // Insertion-ordered, so instances come back in the order the loader reports its
                // classes; instances that are equal under equals collapse into one.
                Set<T> instances = new LinkedHashSet<>();

                for (Class loadedClass : shellClassLoader.getLoadedClasses()) {
                    if (baseClass.isAssignableFrom(loadedClass)
                            && !Modifier.isAbstract(loadedClass.getModifiers())
                            && !Modifier.isPrivate(loadedClass.getModifiers())
                            && !loadedClass.isInterface()
                    ) {
                        try {
                            instances.add(baseClass.cast(loadedClass.getConstructor().newInstance()));
                        } catch (NoSuchMethodException noSuchMethod) {
                            // Empty constructor does not exist
                        } catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
                            throw new RuntimeException(ex.getMessage(), ex);
                        }
                    }
                }
                return instances;
            }
        });

        // Instantiates classes annotated with a given annotation that are declared visible to this script
        // (either in memory, or discovered from configured classpath)
        scriptBinding.setVariable("instancesAnnotatedWith", new Closure<Set>(null) {
            @SuppressWarnings({"unchecked"})
            public <T extends Annotation> Set<Object> doCall(Class<T> annotationClass) {
                Set<Object> instances = new LinkedHashSet<>();

                for (Class loadedClass : shellClassLoader.getLoadedClasses()) {
                    if (!loadedClass.isInterface()
                            && !Modifier.isAbstract(loadedClass.getModifiers())
                            && !Modifier.isPrivate(loadedClass.getModifiers())
                            && loadedClass.isAnnotationPresent(annotationClass)
                    ) {
                        try {
                            instances.add(loadedClass.getConstructor().newInstance());
                        } catch (NoSuchMethodException noSuchMethod) {
                            // Empty constructor does not exist
                        } catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
                            throw new RuntimeException(ex.getMessage(), ex);
                        }
                    }
                }
                return instances;
            }
        });

        // Instantiates classes assignable to a given base type and annotated with a given annotation that are declared visible to this script
        // (either in memory, or discovered from configured classpath)
        scriptBinding.setVariable("instancesOfAnnotatedWith", new Closure<Set>(null) {
            @SuppressWarnings({"unchecked"})
            public <T, U extends Annotation> Iterable<T> doCall(Class<T> baseClass, Class<U> annotationClass) {
                Set<T> instances = new LinkedHashSet<>();

                for (Class loadedClass : shellClassLoader.getLoadedClasses()) {
                    if (!loadedClass.isInterface()
                            && !Modifier.isAbstract(loadedClass.getModifiers())
                            && !Modifier.isPrivate(loadedClass.getModifiers())
                            && baseClass.isAssignableFrom(loadedClass)
                            && loadedClass.isAnnotationPresent(annotationClass)
                    ) {
                        try {
                            instances.add(baseClass.cast(loadedClass.getConstructor().newInstance()));
                        } catch (NoSuchMethodException noSuchMethod) {
                            // Empty constructor does not exist
                        } catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
                            throw new RuntimeException(ex.getMessage(), ex);
                        }
                    }
                }
                return instances;
            }
        });
    }

    /**
     * Registers the module in the global registry, adds each method to the registry's static or
     * instance method list, and groups the methods by declaring class. Each group is then pushed
     * to its CachedClass in one call so dispatch on that class sees the new methods. The casts
     * assume the global registry is MetaClassRegistryImpl and throw ClassCastException otherwise.
     */
    public static void addExtensionMethods(ExtensionModule module) {
        MetaClassRegistry metaClassRegistry = GroovySystem.getMetaClassRegistry();
        ((MetaClassRegistryImpl) metaClassRegistry).getModuleRegistry().addModule(module);

        final Map<CachedClass, List<MetaMethod>> classMap = new HashMap<>();
        for (final MetaMethod metaMethod : module.getMetaMethods()) {
            // Groups methods by their declaring CachedClass so that addNewMopMethods below is
            // called once per class with the full list rather than once per method.
            if (classMap.containsKey(metaMethod.getDeclaringClass())) {
                final List<MetaMethod> list = classMap.get(metaMethod.getDeclaringClass());
                list.add(metaMethod);
            } else {
                final List<MetaMethod> list = new ArrayList<>();
                list.add(metaMethod);
                classMap.put(metaMethod.getDeclaringClass(), list);
            }

            if (metaMethod.isStatic()) {
                ((MetaClassRegistryImpl) metaClassRegistry).getStaticMethods().add(metaMethod);
            } else {
                ((MetaClassRegistryImpl) metaClassRegistry).getInstanceMethods().add(metaMethod);
            }
        }

        for (final CachedClass cachedClass : classMap.keySet()) {
            cachedClass.addNewMopMethods(classMap.get(cachedClass));
        }
    }

    public static Builder builderFor(ProjectComponent caller) {
        return new Builder(caller);
    }

    /**
     * Shallow copy: the map is new, so adding or removing variables in one binding does not affect
     * the other, but both bindings refer to the same value objects.
     */
    private static Binding cloneBinding(Binding binding) {
        return new Binding(new HashMap(binding.getVariables()));
    }

    /**
     * Public and static, so anything added to it after class initialisation reaches every Builder
     * created afterwards through its constructor.
     */
    public final static GroovyImportCustomizer DEFAULT_IMPORT_CUSTOMIZER;

    static {
        DEFAULT_IMPORT_CUSTOMIZER = new GroovyImportCustomizer();

        // The chained calls rely on each add method returning the customizer; the two-argument
        // static imports list several member names for one class.
        DEFAULT_IMPORT_CUSTOMIZER
                // AWT
                .addImport("java.awt.Color")
                // Static imports
                .addStaticImport("org.apache.tools.ant.Project", "MSG_ERR", "MSG_WARN", "MSG_INFO", "MSG_VERBOSE", "MSG_DEBUG")
                .addStaticImport("java.lang.Math", "abs", "max", "min", "floor", "ceil", "round")

                // Simulator
                .addStarImports("com.cyrilia.trilogy.simulator", "com.cyrilia.trilogy.simulator.factory", "com.cyrilia.trilogy.simulator.factory.events",
                        "com.cyrilia.trilogy.simulator.infrastructure", "com.cyrilia.trilogy.simulator.infrastructure.events",
                        "com.cyrilia.trilogy.simulator.interlocking", "com.cyrilia.trilogy.simulator.interlocking.events",
                        "com.cyrilia.trilogy.simulator.train.events", "com.cyrilia.trilogy.simulator.events",
                        "com.cyrilia.trilogy.simulator.train.journal.events")
                // Simulation framework
                .addStarImports("com.cyrilia.trilogy.simulation", "com.cyrilia.trilogy.simulation.stochastic", "com.cyrilia.trilogy.simulation.stochastic.distr")
                // Timetable
                .addStarImports("com.cyrilia.trilogy.timetable")
                // Macroscopic model
                .addStarImports("com.cyrilia.trilogy.macro.model", "com.cyrilia.trilogy.macro.train")

                // Event classes
                .addStarImports("com.cyrilia.trilogy.simulator.events")
                .addStarImports("com.cyrilia.trilogy.simulator.train.events")
                .addStarImports("com.cyrilia.trilogy.simulator.train.journal.events")
                .addStarImports("com.cyrilia.trilogy.simulator.train.events.powermodelling")

                // Static members
                .addStaticStars(
                        "com.cyrilia.trilogy.ant.groovy.GroovyFreeFunctions",
                        "org.codehaus.groovy.runtime.StackTraceUtils",
                        "com.cyrilia.trilogy.macro.model.StationType",
                        "com.cyrilia.trilogy.macro.train.TimeType",
                        "com.cyrilia.trilogy.simulation.stochastic.distr.PerformanceType",
                        "com.cyrilia.trilogy.simulation.stochastic.distr.TrainDelayStatus",
                        "java.awt.Color");
    }

    public static GroovyImportCustomizer getDefaultImportCustomizer() {
        return DEFAULT_IMPORT_CUSTOMIZER;
    }

    /**
     * Runs another script file in the same binding as the including script, so variables either
     * side sets are visible to the other. The included file is compiled with baseConfig plus the
     * shared imports, not with the including script's base class or classpath. It reads baseConfig
     * and importCustomizer from the enclosing instance.
     */
    private class IncludeScriptClosure extends Closure<Void> {

        private final ClassLoader classLoader;
        private final Binding scriptBinding;

        public IncludeScriptClosure(ClassLoader classLoader, Binding scriptBinding) {
            super(null);
            this.classLoader = classLoader;
            this.scriptBinding = scriptBinding;

        }

        /**
         * Resolves the path against the scriptDir variable; if that variable is unbound Binding
         * throws MissingPropertyException, and if it is not a File the cast fails.
         */
        public Void doCall(String relativePath) throws FileNotFoundException {
            File scriptDir = (File) scriptBinding.getVariable(SCRIPT_DIR_VARIABLE);
            return doCall(new File(scriptDir, relativePath));
        }

        /**
         * The file is compiled and run immediately, and the closure returns null; an absent file
         * raises FileNotFoundException before anything is compiled.
         */
        public Void doCall(File includeFile) throws FileNotFoundException {
            if (!includeFile.exists()) {
                throw new FileNotFoundException("File not found: " + includeFile);
            }

            try {
                CompilerConfiguration includeScriptConfig = new CompilerConfiguration(baseConfig);
                includeScriptConfig.addCompilationCustomizers(importCustomizer);
                GroovyShell includeScriptShell = new GroovyShell(classLoader, scriptBinding, includeScriptConfig);
                includeScriptShell.parse(includeFile).run();
            } catch (IOException ex) {
                throw new RuntimeException("Script include failed: " + includeFile, ex);
            } catch (CompilationFailedException ex) {
                // Compile errors propagate unchanged, while I/O failures are wrapped in a
                // RuntimeException that names the file.
                throw ex;
            }
            return null;
        }
    }

    /**
     * Compiles a script file without running it and returns it to the calling script. The loaded
     * script gets its own copy of the binding, so its assignments do not reach the caller. It is
     * compiled with the calling component's class loader rather than the proxy loader that also
     * holds the module loaders.
     */
    private class LoadExternalScriptClosure extends Closure<Script> {

        private final CompilerConfiguration config;
        private final Binding scriptBinding;

        public LoadExternalScriptClosure(CompilerConfiguration config, Binding scriptBinding) {
            super(null);
            this.config = config;
            this.scriptBinding = scriptBinding;
        }

        public Script doCall(File scriptFile, Object delegate) throws CompilationFailedException, IOException {
            // Starts from the calling script's configuration and replaces only the base class, so
            // that the delegate can be attached below.
            CompilerConfiguration loadScriptConfig = new CompilerConfiguration(config);
            loadScriptConfig.addCompilationCustomizers(importCustomizer);
            loadScriptConfig.setScriptBaseClass(DelegatingScript.class.getName());
            GroovyShell sh = new GroovyShell(caller.getClass().getClassLoader(), cloneBinding(scriptBinding), loadScriptConfig);
            DelegatingScript script = (DelegatingScript) sh.parse(scriptFile);
            script.setDelegate(delegate);
            return script;
        }

        /**
         * Keeps the calling script's configuration unchanged, including its script base class.
         */
        public Script doCall(File scriptFile) throws CompilationFailedException, IOException {
            GroovyShell sh = new GroovyShell(caller.getClass().getClassLoader(), cloneBinding(scriptBinding), config);
            return sh.parse(scriptFile);
        }

    }

    /**
     * Variables given directly are bound at once, while providers run in insertion order at build
     * time and see the binding as it stands. For example, a provider for "b" that reads "a" works
     * when "a" was bound directly or by an earlier provider. Provider results are written into
     * this builder's binding, so each later build recomputes and overwrites them.
     */
    public static class Builder {

        private final ProjectComponent caller;
        private final Binding binding;
        private final GroovyImportCustomizer importCustomizer;
        private final CompilerConfiguration baseConfig;
        private final List<String> classpathParts;
        private final List<String> classpathModules;
        private final Map<String, Function<Binding, Object>> bindingProviders;
        private String scriptText;
        private String scriptTextSourceFile;

        public Builder(ProjectComponent caller) {
            this.caller = caller;
            this.binding = new Binding();
            // Every builder starts from the default imports and adds its own on top.
            this.importCustomizer = new GroovyImportCustomizer(DEFAULT_IMPORT_CUSTOMIZER);
            this.baseConfig = new CompilerConfiguration();
            this.classpathParts = new ArrayList<>();
            this.classpathModules = new ArrayList<>();
            this.bindingProviders = new LinkedHashMap<>();
        }

        /**
         * The lists, provider map and binding map are copied and the customizer and configuration
         * are rebuilt from the originals, while the provider functions and the bound values
         * themselves are shared.
         */
        public Builder(Builder original) {
            this.caller = original.caller;
            this.binding = cloneBinding(original.binding);
            this.importCustomizer = new GroovyImportCustomizer(original.importCustomizer);
            this.baseConfig = new CompilerConfiguration(original.baseConfig);
            this.classpathParts = new ArrayList<>(original.classpathParts);
            this.classpathModules = new ArrayList<>(original.classpathModules);
            this.bindingProviders = new LinkedHashMap<>(original.bindingProviders);
            this.scriptText = original.scriptText;
            this.scriptTextSourceFile = original.scriptTextSourceFile;
        }

        public Builder newInstance() {
            return new Builder(this);
        }

        public Builder withVariable(String name, Object value) {
            binding.setVariable(name, value);
            return this;
        }

        /**
         * A provider replaces any earlier provider with the same name, and its result overrides a
         * withVariable value with that name because providers are applied at build time.
         */
        public Builder withVariableProvider(String name, Function<Binding, Object> valueProvider) {
            bindingProviders.put(name, valueProvider);
            return this;
        }

        /**
         * Lets the import object apply itself to this builder's customizer.
         */
        public Builder withGroovyImport(GroovyImport groovyImport) {
            groovyImport.configure(importCustomizer);
            return this;
        }

        public Builder addClasspath(String classpathPart) {
            classpathParts.add(classpathPart);
            return this;
        }

        public Builder addClasspath(String... classpathParts) {
            for (String classpath : classpathParts) {
                this.classpathParts.add(classpath);
            }
            return this;
        }

        public Builder addClasspathModule(String classpathModule) {
            classpathModules.add(classpathModule);
            return this;
        }

        public Builder addClasspathModules(String... classpathModules) {
            for (String classpathModule : classpathModules) {
                this.classpathModules.add(classpathModule);
            }
            return this;
        }

        public Builder addImport(String alias, String className) {
            importCustomizer.addImport(alias, className);
            return this;
        }

        public Builder addStaticImport(String className, String fieldName) {
            importCustomizer.addStaticImport(className, fieldName);
            return this;
        }

        public Builder addStaticImport(String className, String... fieldNames) {
            importCustomizer.addStaticImport(className, fieldNames);
            return this;
        }

        public Builder addStaticImport(String alias, String className, String fieldName) {
            importCustomizer.addStaticImport(alias, className, fieldName);
            return this;
        }

        public Builder addImports(String... classNames) {
            importCustomizer.addImports(classNames);
            return this;
        }

        public Builder addStarImports(String... packageNames) {
            importCustomizer.addStarImports(packageNames);
            return this;
        }

        public Builder addStaticStars(String... classNames) {
            importCustomizer.addStaticStars(classNames);
            return this;
        }

        public Builder addImport(String className) {
            importCustomizer.addImport(className);
            return this;
        }

        public Builder addStarImport(String packageName) {
            importCustomizer.addStarImport(packageName);
            return this;
        }

        public Builder addStaticStar(String className) {
            importCustomizer.addStaticStar(className);
            return this;
        }

        /**
         * The source name "inline.groovy" only labels compiler messages; null or empty text throws
         * a BuildException prefixed with the caller's simple class name.
         */
        public Builder withScriptText(String scriptText) {
            if (scriptText != null && !scriptText.isEmpty()) {
                this.scriptText = scriptText;
                this.scriptTextSourceFile = "inline.groovy";
                return this;
            }
            throw new BuildException(caller.getClass().getSimpleName() + ": Script text cannot be empty");
        }

        public Builder withScriptText(String scriptText, String scriptTextSourceFile) {
            if (scriptText != null && !scriptText.isEmpty()) {
                if (scriptTextSourceFile != null && !scriptTextSourceFile.isEmpty()) {
                    this.scriptText = scriptText;
                    this.scriptTextSourceFile = scriptTextSourceFile;
                    return this;
                }
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file name cannot be empty");
            }
            throw new BuildException(caller.getClass().getSimpleName() + ": Script text cannot be empty");
        }

        /**
         * Only the file's base name is kept as the source label, and the content is decoded with
         * the platform default charset because the reader is given no charset.
         */
        public Builder withScriptFile(File scriptFile) {
            if (scriptFile == null) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file cannot be empty");
            }
            if (!scriptFile.exists()) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file does not exist: " + scriptFile.getAbsolutePath());
            }
            if (!scriptFile.canRead()) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file is not readable: " + scriptFile.getAbsolutePath());
            }
            this.scriptTextSourceFile = scriptFile.getName();
            try (
                    InputStream groovyScriptInputStream = new FileInputStream(scriptFile);
                    Reader groovyScriptReader = new InputStreamReader(groovyScriptInputStream)) {
                scriptText = CharStreams.toString(groovyScriptReader);
            } catch (IOException ex) {
                throw new BuildException(ex);
            }
            return this;
        }

        /**
         * Text and source name must both be non-empty. The built instance copies the binding and
         * lists but shares this builder's customizer and configuration, so later import changes on
         * the builder also reach it.
         */
        public GroovyScriptSupport build() {
            if (scriptText != null && !scriptText.isEmpty()) {
                if (scriptTextSourceFile != null && !scriptTextSourceFile.isEmpty()) {

                    for (Map.Entry<String, Function<Binding, Object>> entry : bindingProviders.entrySet()) {
                        binding.setVariable(entry.getKey(), entry.getValue().apply(binding));
                    }
                    return new GroovyScriptSupport(
                            caller,
                            importCustomizer,
                            baseConfig,
                            scriptText,
                            scriptTextSourceFile,
                            binding,
                            classpathParts,
                            classpathModules);
                }
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file name cannot be empty");
            }
            throw new BuildException(caller.getClass().getSimpleName() + ": Script text cannot be empty");
        }

        /**
         * Ignores any text stored by withScriptText and always labels the source "inline.groovy".
         */
        public GroovyScriptSupport buildWithScriptText(String scriptText) {
            if (scriptText != null && !scriptText.isEmpty()) {
                for (Map.Entry<String, Function<Binding, Object>> entry : bindingProviders.entrySet()) {
                    binding.setVariable(entry.getKey(), entry.getValue().apply(binding));
                }
                String scriptTextSourceFile = "inline.groovy";
                return new GroovyScriptSupport(
                        caller,
                        importCustomizer,
                        baseConfig,
                        scriptText,
                        scriptTextSourceFile,
                        binding,
                        classpathParts,
                        classpathModules);
            }
            throw new BuildException(caller.getClass().getSimpleName() + ": Script text cannot be empty");
        }

        /**
         * The given source name is passed through without the emptiness check that build applies.
         */
        public GroovyScriptSupport buildWithScriptText(String scriptText, String scriptTextSourceFile) {
            if (scriptText != null && !scriptText.isEmpty()) {
                for (Map.Entry<String, Function<Binding, Object>> entry : bindingProviders.entrySet()) {
                    binding.setVariable(entry.getKey(), entry.getValue().apply(binding));
                }
                return new GroovyScriptSupport(
                        caller,
                        importCustomizer,
                        baseConfig,
                        scriptText,
                        scriptTextSourceFile,
                        binding,
                        classpathParts,
                        classpathModules);
            }
            throw new BuildException(caller.getClass().getSimpleName() + ": Script text cannot be empty");
        }

        /**
         * Checks the file before anything else; providers are then applied before the file is
         * read, so their results stay in the builder even if reading fails.
         */
        public GroovyScriptSupport buildWithScriptFile(File scriptFile) {
            if (scriptFile == null) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file cannot be empty");
            }
            if (!scriptFile.exists()) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file does not exist: " + scriptFile.getAbsolutePath());
            }
            if (!scriptFile.canRead()) {
                throw new BuildException(caller.getClass().getSimpleName() + ": Script file is not readable: " + scriptFile.getAbsolutePath());
            }
            for (Map.Entry<String, Function<Binding, Object>> entry : bindingProviders.entrySet()) {
                binding.setVariable(entry.getKey(), entry.getValue().apply(binding));
            }
            String scriptTextSourceFile = scriptFile.getName();
            try (
                    InputStream groovyScriptInputStream = new FileInputStream(scriptFile);
                    Reader groovyScriptReader = new InputStreamReader(groovyScriptInputStream)) {
                String scriptText = CharStreams.toString(groovyScriptReader);
                return new GroovyScriptSupport(
                        caller,
                        importCustomizer,
                        baseConfig,
                        scriptText,
                        scriptTextSourceFile,
                        binding,
                        classpathParts,
                        classpathModules);
            } catch (IOException ex) {
                throw new BuildException(ex);
            }
        }
    }
}
