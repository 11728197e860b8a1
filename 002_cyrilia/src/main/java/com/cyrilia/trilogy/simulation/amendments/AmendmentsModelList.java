/*
 * Combines several amendments models and treats them as one, applying them in the order they were
 * added. Instance queries return lazy concatenated views over the models. The list's lookup is
 * passed as the context to every model's transformTimetable. forContext and withMinimumTime return
 * new lists that share the same model objects but use a widened context.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class AmendmentsModelList implements Amendments, SimulationTimetableTransformations {

	private final Lookup lookup;
	private final List<AmendmentsModel> models;
	
	public AmendmentsModelList() {
		this.models = new ArrayList<>();
		// Lookup.EMPTY marks "no context yet"; forContext tests for it by identity.
		this.lookup = Lookup.EMPTY;
	}
	
	private AmendmentsModelList(Lookup lookup) {
		this.models = new ArrayList<>();
		this.lookup = lookup;
	}
	
	public void addAmendmentsModel(AmendmentsModel model) {
		models.add(model);
	}
	
	@Override
	public Iterable<AmendmentInstance> getInstances() {
		// Lazy concatenation, so later changes to the models or to this list show up in the
		// result.
		return Iterables.concat(Iterables.transform(models, AmendmentsModel::getInstances));
	}
	
	@Override
	public <T extends AmendmentConfiguration> Iterable<AmendmentInstance<T>> getInstancesOfTemplate(AmendmentTemplate<T> template) {
		return Iterables.concat(Iterables.transform(models, model -> model.getInstancesOfTemplate(template)));	
	}
	
	@Override
	public SimulationTimetable transformTimetable(SimulationTimetable timetable) {
		for (AmendmentsModel model : models) {
			// Each model receives the previous model's output and this list's lookup as context.
			timetable = model.transformTimetable(timetable, lookup);
		}
		return timetable;
	}

	@Override
	public AmendmentsModelList forContext(Lookup lookup) {
		// If the current lookup is empty, the new one replaces it; otherwise both are merged in a
		// ProxyLookup.
		AmendmentsModelList newAmendmentsTransformations = new AmendmentsModelList(this.lookup == Lookup.EMPTY
			? lookup
			: new ProxyLookup(this.lookup, lookup));
		for (AmendmentsModel model : models) {
			newAmendmentsTransformations.addAmendmentsModel(model);
		}
		return newAmendmentsTransformations;
	}
	
	public AmendmentsModelList withMinimumTime(int minimumTime) {
		// Puts a listener into the context that rejects actions timed before minimumTime, which
		// makes transformTimetable throw.
		return forContext(Lookups.fixed(new MinimumTimeAmendmentEventListener(minimumTime)));
	}
}
