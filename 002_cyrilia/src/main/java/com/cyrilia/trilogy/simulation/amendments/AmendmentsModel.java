/*
 * Holds an ordered list of amendment instances and hands out ids for new ones from a running
 * counter. transformTimetable and createPreviews walk that list in order, and each feeds the
 * timetable through every globally registered processor that supports an enabled instance. Each
 * instance collects its events in its own logger or preview, and deferred events are settled only
 * after all amendments have been applied. The model listens to its instances only while it has
 * listeners of its own, and it re-fires their changes under PROP_INSTANCES.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.openide.util.Lookup;

/**
 * Contains the simulation amendments model with all the amendment instances
 * (i.e. including parameters and configuration)
 */
public class AmendmentsModel implements PropertyChangeListener, com.cyrilia.trilogy.simulation.amendments.Amendments {

	/**
	 * List order is application order; reorderInstances changes it, and equals/hashCode compare
	 * only this list.
	 */
	private List<AmendmentInstance> instances;
	/**
	 * Id for the next added instance, advanced by one per add; readResolve recomputes it when
	 * deserialized as 0.
	 */
	private long nextId;
	
	/**
	 * Property name for changes in the list of amendment instances
	 */
	public static final String PROP_INSTANCES = "instances";
	public static final String MIME_TYPE = "text/amendments-model+xml";
	
	/**
	 * Transient, so readResolve must rebuild it after deserialization.
	 */
	protected transient UndoRedoPropertyChangeSupport propertyChangeSupport;
	
	public AmendmentsModel() {
		instances = new ArrayList<>();
		nextId = 1;
		propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
	}

	/**
	 * Apply this model's enabled amendments to a simulation timetable
	 * 
	 * And then trigger all AmendmentEventListeners
	 * 
	 * @param timetable the SimulationTimetable onto which to apply this model's amendments
	 * @param context contextual lookup
	 * @return  the SimulationTimetable resulting from applying the amendments
	 */
	public SimulationTimetable transformTimetable(SimulationTimetable timetable, Lookup context) {

		// One logger per enabled instance, kept in list order, so that events can be delivered
		// after every amendment has run.
		List<AmendmentEventLogger.ConsoleAmendmentEventLogger> eventLoggers = new ArrayList<>();
		
		for (AmendmentInstance instance : instances) {
			if (instance.isEnabled()) {
				AmendmentEventLogger.ConsoleAmendmentEventLogger eventLogger = new AmendmentEventLogger.ConsoleAmendmentEventLogger(instance);
				// Processors come from the global lookup, while listeners come from the caller's
				// context; each supporting processor's output becomes the next one's input.
				for (AmendmentProcessor amendmentProcessor : Lookup.getDefault().lookupAll(AmendmentProcessor.class)) {
					if (amendmentProcessor.isSupported(instance))
						timetable = amendmentProcessor.applyAmendment(timetable, instance, eventLogger, context);
				}
				eventLoggers.add(eventLogger);
			}
		}
		
		// first, finish processing of all deferred events
		for (AmendmentEventLogger.ConsoleAmendmentEventLogger eventLogger : eventLoggers) {
			// Deferred events are processed against the final timetable, so they reflect all
			// amendments, including ones applied later in the list.
			eventLogger.processDeferredEvents(timetable);
		}
		
		// then, fire all amendment events
		for (AmendmentEventListener eventListener : context.lookupAll(AmendmentEventListener.class)) {
			// Each listener gets every event, grouped by instance in list order; an exception from
			// a listener stops the remaining delivery and propagates to the caller.
			for (AmendmentEventLogger.ConsoleAmendmentEventLogger eventLogger : eventLoggers) {
				for (com.cyrilia.trilogy.simulation.amendments.AmendmentEvent event : eventLogger.getEvents()) {
					eventListener.onEvent(event);
				}
			}
		}
		
		return timetable;
	}
	
	/**
	 * Same pipeline as transformTimetable, with each preview acting as the event sink; the
	 * resulting timetable is used only for deferred events and is not returned, and no listeners
	 * are notified.
	 */
	public List<AmendmentPreview> createPreviews(SimulationTimetable timetable, Lookup context) {
		List<AmendmentPreview> previews = new ArrayList<>();
		for (AmendmentInstance instance : instances) {
			if (instance.isEnabled()) {
				AmendmentPreview preview = new AmendmentPreview(instance);
				for (AmendmentProcessor amendmentProcessor : Lookup.getDefault().lookupAll(AmendmentProcessor.class)) {
					if (amendmentProcessor.isSupported(instance))
						timetable = amendmentProcessor.applyAmendment(timetable, instance, preview, context);
				}
				previews.add(preview);
			}
		}
		
		for (AmendmentPreview preview : previews) {
			preview.processDeferredEvents(timetable);
		}
		return previews;
	}
	
	/**
	 * A read-only view of the live list, so callers see later adds, removes and reorders.
	 */
	@Override
	public List<AmendmentInstance> getInstances() {
		return Collections.unmodifiableList(instances);
	}
	
	/**
	 * Matches by template equality and casts unchecked to the template's configuration type;
	 * returns a fresh list, not a live view.
	 */
	@Override
	public <T extends AmendmentConfiguration> Iterable<AmendmentInstance<T>> getInstancesOfTemplate(AmendmentTemplate<T> template) {
		List<AmendmentInstance<T>> amendmentsFromTemplate = new ArrayList<>();
		for (AmendmentInstance instance: instances) {
			if (instance.getTemplate().equals(template)) {
				amendmentsFromTemplate.add((AmendmentInstance<T>)instance);
			}
		}
		return amendmentsFromTemplate;
	}

	public <T extends AmendmentConfiguration> AmendmentInstance<T> addInstance(AmendmentTemplate<T> template) {
		T configuration = template.getDefaultConfiguration();
		String notes = null;
		AmendmentInstance instance = new AmendmentInstance<>(nextId++, template, configuration, template.getDisplayName(), true,notes);
		instances.add(instance);
		
		// Instances are subscribed only when this model has listeners, matching the lazy
		// subscription in addPropertyChangeListener.
		if(propertyChangeSupport.hasListeners(null)) {
			propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
			instance.addPropertyChangeListener(this);
		}
		return instance;
	}

	/**
	 * Like the template-only variant, but with a caller-supplied configuration and empty notes
	 * instead of null.
	 */
	public <T extends AmendmentConfiguration> AmendmentInstance<T> addInstance(AmendmentTemplate<T> template, T configuration) {
		AmendmentInstance instance = new AmendmentInstance<>(nextId++, template, configuration, template.getDisplayName(), true, "");
		instances.add(instance);
		
		if(propertyChangeSupport.hasListeners(null)) {
			propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
			instance.addPropertyChangeListener(this);
		}
		return instance;
	}
	
	public <C extends AmendmentConfiguration, T extends AmendmentTemplate<C>> AmendmentInstance<C> addInstance(Class<T> amendmentTemplateClass) {
		return addInstance(AmendmentTemplate.getAmendmentTemplate(amendmentTemplateClass));
	}
	
	/**
	 * Fires PROP_INSTANCES even when the instance was not in the list.
	 */
	public void removeInstance(AmendmentInstance instance) {
		instances.remove(instance);
		instance.removePropertyChangeListener(this);
		
		propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
	}
	
	/**
	 * perm[old] is the new index of the element at old; e.g. perm {2,0,1} on [A,B,C] gives
	 * [B,C,A], so perm must be a permutation of the indices for each instance to appear exactly
	 * once.
	 */
	public void reorderInstances(int[] perm) {
		List<AmendmentInstance> oldInstances = new ArrayList<>(instances);
		for (int oldIndex = 0; oldIndex < perm.length; oldIndex++) {
			int newIndex = perm[oldIndex];
			instances.set(newIndex, oldInstances.get(oldIndex));
		}
		propertyChangeSupport.firePropertyChange(PROP_INSTANCES, oldInstances, instances);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Instance changes are re-fired through UndoRedoSupport.wrap with this model and
		// PROP_INSTANCES, so listeners of the model see them as list changes.
		if(evt.getSource() instanceof AmendmentInstance) {
			AmendmentInstance amendmentInstance = (AmendmentInstance)evt.getSource();
			propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_INSTANCES));
		}else {
			propertyChangeSupport.firePropertyChange(evt);
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// The first listener triggers subscription to every current instance, and removing the
		// last listener undoes it.
		if(!propertyChangeSupport.hasListeners(null)) {
			for (AmendmentInstance instance : instances) {
				instance.addPropertyChangeListener(this);
			}
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
		if(!propertyChangeSupport.hasListeners(null)) {
			for (AmendmentInstance instance : instances) {
				instance.removePropertyChangeListener(this);
			}
		}
	}
	
	/**
	 * Run by deserialization: a model read with no instance elements has a null list, and a
	 * missing nextId reads as 0, so with 3 instances it becomes 4.
	 */
	public Object readResolve() {
		propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
		if (instances == null) {
			instances = new ArrayList<>();
		}
		if (nextId == 0) {
			nextId = instances.size() + 1;
		}
		return this;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + Objects.hashCode(this.instances);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AmendmentsModel other = (AmendmentsModel) obj;
		if (!Objects.equals(this.instances, other.instances)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "AmendmentsModel{" + "instances=" + instances + '}';
	}

}
