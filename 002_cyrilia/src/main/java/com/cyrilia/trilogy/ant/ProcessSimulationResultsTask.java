/*
 * Ant task that runs actual timetables through result processors built from nested processor
 * elements. execute looks up the simulation timetable by project reference and creates every
 * processor, then initializes each one with that timetable. It then takes actual timetables from
 * exactly one source and hands each to all processors. Last, it calls done on each processor.
 * Sources are chosen in this order: references whose keys match a prefix, then one named
 * reference, then gzipped XML resources read with regulations, rolling stock and macro objects
 * taken from project references.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

public class ProcessSimulationResultsTask extends Task {
    /**
     * Nested resource collections of gzipped timetable XML; read only when neither
     * actualTimetableReferencePrefix nor actualTimetableReference is set.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String rollingStockReference;
    private String regulationsReference;
    private String macroReference;
    private String simulationTimetableReference;
    private String actualTimetableReference;
    /**
     * When non-empty this wins over both actualTimetableReference and the nested resources, and
     * every project reference whose key starts with it is processed.
     */
    private String actualTimetableReferencePrefix;
    /**
     * Nested processor types; each may yield several processors through createProcessors.
     */
    private List<SimulationResultsProcessorType> factories = new ArrayList<>();
    
    public ProcessSimulationResultsTask() {
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setSimulationTimetableReference(String simulationTimetableReference) {
        this.simulationTimetableReference = simulationTimetableReference;
    }

    public void setActualTimetableReference(String actualTimetableReference) {
        this.actualTimetableReference = actualTimetableReference;
    }

    public void setActualTimetableReferencePrefix(String actualTimetableReferencePrefix) {
        this.actualTimetableReferencePrefix = actualTimetableReferencePrefix;
    }

    public void add(SimulationResultsProcessorType processor) {
        factories.add(processor);
    }
    
    @Override
    public void execute() throws BuildException {
        // A cast of null succeeds, so an unknown reference reaches the null check below and fails
        // the build; an object of another type throws ClassCastException here instead.
        SimulationTimetable simulationTimetable = (SimulationTimetable) getProject().getReference(simulationTimetableReference);
        if (simulationTimetable == null) {
            throw new BuildException("simulationTimetableReference"
                    + ": invalid reference " + simulationTimetableReference);
        }
        // All processors are created before any is initialized, and all are initialized before the
        // first timetable arrives, so every processor sees the same sequence of calls.
        List<SimulationResultsProcessorType.SimulationResultsProcessor> processors = new ArrayList<>();
        for (SimulationResultsProcessorType factory : factories)
            for (SimulationResultsProcessorType.SimulationResultsProcessor processor : factory.createProcessors())
                processors.add(processor);
        for (SimulationResultsProcessorType.SimulationResultsProcessor processor : processors)
            processor.initialize(simulationTimetable);
        // Sends one timetable to every processor in list order, choosing the process overload by
        // runtime type. The stochastic test comes first, so a timetable of both kinds reaches only
        // the stochastic overload; any other timetable is logged and skipped.
        Consumer<Timetable> c = timetable -> {
            if (timetable instanceof StochasticActualTimetable)
                for (SimulationResultsProcessorType.SimulationResultsProcessor processor : processors)
                    processor.process((StochasticActualTimetable) timetable);
            else {
                if (timetable instanceof SimulationActualTimetable)
                    for (SimulationResultsProcessorType.SimulationResultsProcessor processor : processors)
                        processor.process((SimulationActualTimetable) timetable);
                else
                    log("Timetable is not a Stochastic or a Deterministic "
                        + "actual timetable: " + timetable, Project.MSG_ERR);
            }
        };
        // Only one source is used per run; if none is configured, processors are still initialized
        // and finished with no timetables in between.
        if (!Strings.isNullOrEmpty(actualTimetableReferencePrefix))
            processActualTimetableReferences(c);
        else {
            if (!Strings.isNullOrEmpty(actualTimetableReference))
                processActualTimetableReference(c);
            else {
                if (!resourceCollections.isEmpty())
                    processActualTimetableFiles(c);
            }
        }
        // done runs after the last timetable, also when some inputs were logged as errors and
        // skipped.
        for (SimulationResultsProcessorType.SimulationResultsProcessor processor : processors)
            processor.done();
    }

    /**
     * All three references must be set, otherwise Guava throws IllegalStateException rather than
     * BuildException. The referenced objects go unchecked into the lookup handed to XStream, so
     * deserialized timetables can draw on them.
     */
    protected void processActualTimetableFiles(Consumer<Timetable> c) {
        Preconditions.checkState(! Strings.isNullOrEmpty(regulationsReference),
                "regulationsReference not set in aggregateStochasticData task");
        Preconditions.checkState(! Strings.isNullOrEmpty(rollingStockReference),
                "rollingStockReference not set in aggregateStochasticData task");
        Preconditions.checkState(! Strings.isNullOrEmpty(macroReference),
                "macroReference not set in aggregateStochasticData task");
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        XStream timetableSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, trainsets),
                this.getClass().getClassLoader(), Timetable.getMimeTypes());
        // Resources are handled collection by collection in iteration order; a failing resource is
        // logged and the loop moves on to the next one.
        for (ResourceCollection resourceCollection : resourceCollections)
            for (Resource timetableResource : resourceCollection) {
                // Try-with-resources closes the reader after each resource, whether or not it
                // parsed.
                try (Reader timetableReader = getInputStreamResource(timetableResource)) {
                    Object maybeTimetable = timetableSerializer.fromXML(timetableReader);
                    if (maybeTimetable instanceof Timetable)
                        c.accept((Timetable) maybeTimetable);
                    else
                        log("Resource is not a Timetable: " + timetableResource, Project.MSG_ERR);
                } catch (IOException ex) {
                    // Only IOException is caught here; runtime exceptions thrown by XStream while
                    // parsing propagate and stop the task.
                    log("Error reading resource " + timetableResource + ": " + ex.getMessage(),
                            ex, Project.MSG_ERR);
                }
            }
    }

    private void processActualTimetableReferences(Consumer<Timetable> c) {
        // Copies the keys into a TreeSet so matching references are processed in string order,
        // e.g. with prefix run and keys run10, run2 and other, run10 comes before run2 and other
        // is skipped.
        for (String referenceKey : new TreeSet<>(getProject().getReferences().keySet())) {
            if (!referenceKey.startsWith(actualTimetableReferencePrefix))
                continue;
            Object maybeTimetable = getProject().getReference(referenceKey);
            if (maybeTimetable instanceof Timetable)
                c.accept((Timetable) maybeTimetable);
            else
                log("Reference is not a Timetable: " + referenceKey, Project.MSG_ERR);
        }
    }

    private void processActualTimetableReference(Consumer<Timetable> c) {
        // A missing reference yields null, which fails the instanceof test and is logged rather
        // than thrown.
        Object maybeTimetable = getProject().getReference(actualTimetableReference);
        if (maybeTimetable instanceof Timetable)
            c.accept((Timetable) maybeTimetable);
        else
            log("Reference is not a Timetable: " + actualTimetableReference, Project.MSG_ERR);
    }

    /**
     * Decompresses the resource with GZipUtil.gunzip and decodes it as UTF-8, whatever encoding
     * the XML declares.
     */
    private Reader getInputStreamResource(Resource timetableResource) throws IOException {
        return new InputStreamReader(GZipUtil.gunzip(timetableResource.getInputStream()),
                StandardCharsets.UTF_8);
    }
}
