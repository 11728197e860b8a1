/*
 * Builds simulation result processors, each backed by one loaded Groovy report script. Each
 * processor runs its script on a separate thread. The simulation pushes stochastic timetables into
 * a bounded queue that the script reads as an Iterable, so the simulation produces and the script
 * consumes. Callers must call initialize first, then process for each timetable, then done.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.ant.SimulationResultsProcessorType;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;

import groovy.lang.Script;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;

public class GroovyReportSimulatorResultsProcessorType extends DataType implements SimulationResultsProcessorType {

    /**
     * Name of the base script class that every loaded script is parsed against.
     */
    public static final String BASE_SCRIPT = "com.cyrilia.trilogy.ant.groovy.GroovyReportBaseScript";

    public GroovyReportSimulatorResultsProcessorType() {
    }

    private final GroovyScriptConfiguration ownConfiguration = new GroovyScriptConfiguration();
    private final GroovyScriptSupport.Builder scriptBuilder = GroovyScriptSupport.builderFor(this);

    @Override
    public void setProject(Project project) {
        super.setProject(project);
        ownConfiguration.setProject(project);
    }

    public void add(ResourceCollection resourceCollection) {
        ownConfiguration.add(resourceCollection);
    }

    public final void addText(String text) {
        ownConfiguration.addText(text);
    }

    public final void setScriptFile(File scriptFile) {
        ownConfiguration.setScriptFile(scriptFile);
    }

    public void addConfiguredReference(AntReference reference) {
        ownConfiguration.addConfiguredReference(reference);
    }

    public void addConfiguredProperty(AntProperty property) {
        ownConfiguration.addConfiguredProperty(property);
    }

    public void addConfiguredFunction(AntFunction function) {
        ownConfiguration.addConfiguredFunction(function);
    }

    public void addConfiguredGroovyFunction(AntGroovyFunction function) {
        ownConfiguration.addConfiguredGroovyFunction(function);
    }

    public void addConfiguredGroovyImport(GroovyImport groovyImport) {
        ownConfiguration.addConfiguredGroovyImport(groovyImport);
    }

    public void addConfiguredClasspath(Path classpath) {
        ownConfiguration.addConfiguredClasspath(classpath);
    }

    public void addConfiguredClasspathModule(ClasspathModule module) {
        ownConfiguration.addConfiguredClasspathModule(module);
    }

    public void setDestDir(final File destDir) {
    }

    private String configurationReference = GroovyReportConfigurationTask.DEFAULT_REFERENCE;

    public void setConfigurationReference(String configurationReference) {
        this.configurationReference = configurationReference;
    }

    /**
     * Configurations are applied in three stages. First, global configurations registered under
     * reference + "-global" only shape the builder. Then this element's own configuration loads
     * its scripts. Last, each configuration registered under the plain reference loads its
     * scripts. Each loaded script adds one processor.
     */
    @Override
    public Iterable<SimulationResultsProcessor> createProcessors() {
        final List<SimulationResultsProcessor> processors = new ArrayList<>();

        // Scripts can use these three variables: out is standard output, project is the Ant
        // project, and log goes to Ant's log.
        GroovyScriptSupport.Builder newScriptBuilder = scriptBuilder.newInstance()
            .withVariable("out", System.out)
            .withVariable("project", getProject())
            .withVariable("log", new AntLogClosure(getProject()));

        final List<GroovyScriptConfiguration> globalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(), configurationReference + "-global", GroovyReportConfigurationTask.REFERENCE_PREFIX);

        for (GroovyScriptConfiguration globalConfiguration: globalConfigurations) {
            newScriptBuilder = globalConfiguration.configure(newScriptBuilder);
        }

        newScriptBuilder = ownConfiguration.configureAndLoad(newScriptBuilder,
                groovyScriptSupport -> processors.add(new GroovyReportSimulatorResultsProcessor(groovyScriptSupport.parseScript(BASE_SCRIPT))));

        final List<GroovyScriptConfiguration> externalConfigurations = GroovyScriptConfiguration.provideConfigurationsList(getProject(), configurationReference, GroovyReportConfigurationTask.REFERENCE_PREFIX);

        // The builder returned here is discarded. Each external configuration therefore starts
        // from the builder left by the own configuration, not from the previous external one.
        for (GroovyScriptConfiguration externalConfiguration: externalConfigurations) {
                externalConfiguration.configureAndLoad(newScriptBuilder,
                        groovyScriptSupport -> processors.add(new GroovyReportSimulatorResultsProcessor(groovyScriptSupport.parseScript(BASE_SCRIPT))));
        }

        return processors;
    }

    /**
     * Unzips the gzip stream and decodes it as UTF-8. Closing the reader is left to the caller.
     */
    protected static Reader getFileReader(final InputStream inputStream)
        throws IOException {

        return new InputStreamReader(GZipUtil.gunzip(inputStream), StandardCharsets.UTF_8);
    }

    /**
     * process runs on the simulation's thread and adds to the queue, while the script thread reads
     * from it through stochasticTimetables.
     */
    private class GroovyReportSimulatorResultsProcessor implements SimulationResultsProcessor {

        private final Script script;
        /**
         * With a capacity of 8, the simulation can be at most eight timetables ahead of the script
         * before put has to wait.
         */
        private final CoroutineIterable<StochasticActualTimetable> stochasticTimetables = new CoroutineIterable<>(8);
        private Thread scriptThread;

        public GroovyReportSimulatorResultsProcessor(Script script) {
            this.script = script;
        }

        /**
         * Unlike createProcessors, this constructor builds from the shared scriptBuilder itself
         * rather than a fresh instance.
         */
        public GroovyReportSimulatorResultsProcessor(String groovyScript, String groovyScriptSourceFileName) {
            this.script = scriptBuilder.buildWithScriptText(groovyScript, groovyScriptSourceFileName).parseScript(BASE_SCRIPT);
        }

        @Override
        public void initialize(SimulationTimetable simulationTimetable) {
            script.setProperty("simulationTimetable", simulationTimetable);
            script.setProperty("stochasticTimetables", stochasticTimetables);
            // When the script stops, normally or by exception, the finally block empties the queue
            // and marks it done. This releases a producer blocked on a full queue, and any later
            // put returns false without waiting.
            scriptThread = new Thread(
                () -> {
                    try {
                        script.run();
                    } catch (Exception ex) {
                        // The exception is printed and not rethrown, so a failing script does not
                        // stop the simulation. done still waits for this thread.
                        ex.printStackTrace();
                    } finally {
                        stochasticTimetables.clear();
                        stochasticTimetables.endOfData();
                    }
                }
            );
            scriptThread.start();
        }

        @Override
        public void process(StochasticActualTimetable stochasticTimetable) {
            // The boolean result of put and any interruption are both ignored, so a timetable
            // refused after failure or end of data is dropped silently.
            try {
                stochasticTimetables.put(stochasticTimetable);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void done() {
            // Marking the end interrupts the consumer if it is blocked in take. The iterator then
            // hands out the items still queued before it finishes, and join waits until the script
            // has handled them.
            stochasticTimetables.endOfData();
            try {
                scriptThread.join();
            } catch (InterruptedException ex) {
                System.out.println(ex);
            }
        }

    }

    /**
     * A single-use Iterable backed by a blocking queue. The first iterator() call registers the
     * calling thread as the consumer, which changes how put waits.
     */
    public static class CoroutineIterable<T> implements Iterable<T> {

        private final BlockingQueue<T> next;
        private boolean done = false;
        private boolean failed = false;
        private Thread consumerThread;

        public CoroutineIterable(int capacity) {
            next = new LinkedBlockingQueue<>(capacity);
        }

        /**
         * put returns false once the queue is done or failed. Until a consumer has started
         * iterating, put waits at most four seconds for space. For example, with 8 items queued
         * and no reader, the 9th put times out. The queue then becomes failed, drops its items and
         * refuses every later put. Once a consumer exists, put waits without limit.
         */
        public boolean put(T e)
            throws InterruptedException {

            if (failed || done) {
                return false;
            } else if (consumerThread != null) {
                next.put(e);
                return true;
            } else {
                if (next.offer(e, 4, TimeUnit.SECONDS)) {
                    return true;
                } else {
                    failed = true;
                    next.clear();
                    return false;
                }
            }
        }

        @Override
        public Iterator<T> iterator() {
            // A second iterator() call throws IllegalStateException, because the queue can only be
            // drained once.
            Preconditions.checkState(consumerThread == null, "Iterator called twice.");

            consumerThread = Thread.currentThread();

            return new CoroutineIterator();
        }

        /**
         * The interrupt wakes a consumer that is blocked in take so that it can notice done.
         */
        public void endOfData() {
            done = true;
            if (consumerThread != null)
                consumerThread.interrupt();
        }

        private void clear() {
            next.clear();
        }

        private class CoroutineIterator extends AbstractIterator<T> {
            @Override
            protected T computeNext() {
                // Interruptions are swallowed and the loop checks the condition again, so queued
                // items are still returned after done is set. The loop ends only when the queue is
                // both done and empty.
                while (!done || !next.isEmpty()) {
                    try {
                        return next.take();
                    } catch (InterruptedException e) {
                    }
                }
                // Inside this subclass, endOfData resolves to AbstractIterator's method, which
                // ends iteration. It does not call the outer endOfData.
                return endOfData();
            }
        }

    }

}
