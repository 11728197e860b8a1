/*
 * Ant task that builds a SimulationResults from a simulation timetable reference plus stochastic
 * actual timetables and stores it under outputReference. The timetables come either from
 * gzip-compressed XML resources in nested collections, deserialized with an XStream configured
 * from the macro, regulations and rolling stock references, or from every project reference whose
 * key starts with actualTimetableReferencePrefix. Whether that prefix is set decides which path
 * runs, and both paths require the simulation timetable reference to resolve.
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
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResultsBuilder;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

@Deprecated
public class AggregateStochasticDataTask extends Task {
	/**
	 * Read only on the resource path, which runs when no reference prefix is set.
	 */
	private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

	private String rollingStockReference;
	private String regulationsReference;
	private String macroReference;
	private String simulationTimetableReference;
	/**
	 * When non-empty, selects the reference-scanning path, and the nested resources and model
	 * references are then ignored.
	 */
	private String actualTimetableReferencePrefix;
	private String outputReference;

	public void add(final ResourceCollection resourceCollection) {
		resourceCollections.add(resourceCollection);
	}

	public void setRollingStockReference(final String rollingStockReference) {
		this.rollingStockReference = rollingStockReference;
	}

	public void setRegulationsReference(final String regulationsReference) {
		this.regulationsReference = regulationsReference;
	}

	public void setMacroReference(final String macroReference) {
		this.macroReference = macroReference;
	}

	public void setSimulationTimetableReference(final String simulationTimetableReference) {
		this.simulationTimetableReference = simulationTimetableReference;
	}

	public void setActualTimetableReferencePrefix(final String actualTimetableReferencePrefix) {
		this.actualTimetableReferencePrefix = actualTimetableReferencePrefix;
	}

	public void setOutputReference(final String outputReference) {
		this.outputReference = outputReference;
	}

	@Override
	public void execute() throws BuildException {
		if (Strings.isNullOrEmpty(actualTimetableReferencePrefix))
			getProject().addReference(outputReference, 
					createFromSimulationTimetableAndActualTimetableFiles());
		else
			getProject().addReference(outputReference,
					createFromSimulationTimetableAndActualTimetableReferences());

	}

	@SuppressWarnings("resource")
	protected SimulationResults createFromSimulationTimetableAndActualTimetableFiles() 
			throws BuildException {
		// These checks throw IllegalStateException rather than BuildException, and they only
		// verify that names were given, not that references exist under them.
		Preconditions.checkState(!Strings.isNullOrEmpty(regulationsReference), 
				"regulationsReference not set in aggregateStochasticData task");
		Preconditions.checkState(!Strings.isNullOrEmpty(rollingStockReference), 
				"rollingStockReference not set in aggregateStochasticData task");
		Preconditions.checkState(!Strings.isNullOrEmpty(macroReference),
				"macroReference not set in aggregateStochasticData task");

		// An unknown name yields null here, and a reference of another type fails the cast with
		// ClassCastException.
		final Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
		final RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
		final Macro macro = (Macro) getProject().getReference(macroReference);

		// The three model objects go into a fixed lookup, together with this class's loader and
		// the timetable MIME types, to configure the deserializer.
		final XStream timetableSerializer = XStreamConfigurationSupport.create(
				Lookups.fixed(macro, regulations, trainsets), 
				getClass().getClassLoader(),
				Timetable.getMimeTypes());

		final SimulationTimetable simulationTimetable = 
				(SimulationTimetable) getProject().getReference(simulationTimetableReference);
		if (simulationTimetable == null)
			throw new BuildException("simulationTimetableReference: invalid reference " + simulationTimetableReference);

		final SimulationResultsBuilder stochasticSimulationResultsBuilder = 
				SimulationResults.builder().withSimulationTimetable(simulationTimetable);

		for (ResourceCollection resourceCollection : resourceCollections) {
			for (Resource timetableResource : resourceCollection) {
				// A resource whose stream cannot be opened or read is skipped, but a
				// deserialization error or an object that is not a StochasticActualTimetable is
				// not caught and fails the task.
				try (Reader timetableReader = getInputStreamResource(timetableResource)) {
					// Timetables are added in resource iteration order, unlike the reference path,
					// which sorts them by run key.
					stochasticSimulationResultsBuilder
					.withStochasticTimetable((StochasticActualTimetable) timetableSerializer.fromXML(timetableReader));
				} catch (IOException ignored) {
					// Unreadable resources are skipped.
				}
			}
		}

		return stochasticSimulationResultsBuilder.build();
	}

	/**
	 * Needs no macro, regulations or rolling stock, because the timetables are already objects in
	 * the project.
	 */
	private SimulationResults createFromSimulationTimetableAndActualTimetableReferences() {
		final SimulationTimetable simulationTimetable = 
				(SimulationTimetable) getProject().getReference(simulationTimetableReference);
		if (simulationTimetable == null)
			throw new BuildException("simulationTimetableReference: invalid reference " + simulationTimetableReference);

		final SimulationResultsBuilder stochasticSimulationResultsBuilder = 
				SimulationResults.builder().withSimulationTimetable(simulationTimetable);

		List<StochasticActualTimetable> timetables = new ArrayList<>();

		// A plain prefix match: with prefix "run", keys "run1" and "runner" both match, and a
		// matching value that is not a StochasticActualTimetable is skipped without notice.
		for (String referenceKey : getProject().getReferences().keySet()) {
			if (referenceKey.startsWith(actualTimetableReferencePrefix)) {
				final Object maybeTimetable = getProject().getReference(referenceKey);
				if (maybeTimetable instanceof StochasticActualTimetable)
					timetables.add((StochasticActualTimetable) maybeTimetable);
			}
		}

		// Unlike the resource path, which builds results even when nothing could be read, this
		// path fails when no timetable matched.
		if (timetables.isEmpty())
			throw new BuildException("No actual data found in the simulation.");

		// Reference keys come in no set order, so sorting by run key gives the builder the same
		// sequence on every run.
		timetables.sort(Comparator.comparing(StochasticActualTimetable::getRunKey));
		for (StochasticActualTimetable timetable : timetables)
			stochasticSimulationResultsBuilder.withStochasticTimetable(timetable);

		return stochasticSimulationResultsBuilder.build();
	}

	/**
	 * The caller owns the returned reader; closing it closes the gunzip stream it wraps.
	 */
	private Reader getInputStreamResource(Resource timetableResource) 
			throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(timetableResource.getInputStream()),
				StandardCharsets.UTF_8);
	}
}
