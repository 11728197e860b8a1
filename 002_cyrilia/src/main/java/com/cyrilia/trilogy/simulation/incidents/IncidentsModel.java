package com.cyrilia.trilogy.simulation.incidents;

import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class IncidentsModel implements PropertyChangeListener, Incidents {

    /**
     * Listed in Incidents.MIME_TYPES.
     */
    public static final String MIME_TYPE = "text/incidents-model+xml";

    public static final String PROP_INSTANCES = "instances";

    private List<IncidentInstance> instances = new ArrayList<>();
    /**
     * Ids start at 1 and only grow; removing an instance does not free its id. The value is saved
     * as an attribute, so it survives a reload.
     */
    private long nextId = 1;

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    @Override
    public List<IncidentInstance> getInstances () {
        // A read-only view of the live list, so later adds and removals show through it.
        return Collections.unmodifiableList(instances);
    }

    @Override
    public <T extends IncidentConfiguration> Iterable<IncidentInstance<T>> getInstancesOfTemplate (IncidentTemplate<T> template) {
        List<IncidentInstance<T>> incidentsFromTemplate = new ArrayList<>();
        for (IncidentInstance instance : instances) {
            if (instance.getTemplate().equals(template)) {
                incidentsFromTemplate.add(instance);
            }
        }
        return incidentsFromTemplate;
    }

    /**
     * Creates an enabled instance with the template's default configuration and no notes, and
     * gives it the next id.
     */
    public <T extends IncidentConfiguration> IncidentInstance<T> addInstance (IncidentTemplate<T> template) {
        IncidentConfiguration configuration = template.getDefaultConfiguration();
        String notes = null;
        boolean enabled = true;
        IncidentInstance instance = new IncidentInstance(nextId++, template, configuration, template.getDisplayName(), enabled, notes);
        instances.add(instance);

        // The model listens to its instances only while it has listeners itself, so a new instance
        // is hooked up just in that case.
        if (propertyChangeSupport.hasListeners(null)) {
            propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
            instance.addPropertyChangeListener(this);
        }

        return instance;
    }

    /**
     * Add a new instance of the incident to this model.
     *
     * @param <T>          a subtype of IncidentConfiguration with specific information about the incident
     * @param templateName name of the template that generates the configuration for the new instance.
     * @return the new instance of the incident added to the model.
     */
    public <T extends IncidentConfiguration> IncidentInstance<T> addInstance (String templateName) {
        // An unknown name gives a placeholder template instead of failing, so this still adds an
        // instance.
        IncidentTemplate template = IncidentTemplate.getIncidentTemplate(templateName);
        IncidentConfiguration configuration = template.getDefaultConfiguration();
        String notes = null;
        boolean enabled = true;
        IncidentInstance instance = new IncidentInstance(nextId++, template, configuration, template.getDisplayName(), enabled, notes);
        instances.add(instance);

        if (propertyChangeSupport.hasListeners(null)) {
            propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
            instance.addPropertyChangeListener(this);
        }

        return instance;
    }

    /**
     * Add a new instance of the incident to this model.
     *
     * @param <T>           a subtype of IncidentConfiguration with specific information about the incident
     * @param template      a subtype of IncidentTemplate that knows how to generate the configuration for the new
     *                      instance.
     * @param configuration configuration for the new instance of the incident.
     * @return the new instance of the incident added to the model.
     */
    public <T extends IncidentConfiguration> IncidentInstance<T> addInstance (IncidentTemplate<T> template, T configuration) {
        String title = template.getDisplayName();
        // The empty notes are stored as null by the instance constructor, the same as the other
        // add methods.
        String notes = "";
        boolean enabled = true;
        IncidentInstance instance = new IncidentInstance(nextId++, template, configuration, title, enabled, notes);
        instances.add(instance);

        if (propertyChangeSupport.hasListeners(null)) {
            propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
            instance.addPropertyChangeListener(this);
        }

        return instance;
    }

    /**
     * Add a new instance of the incident to this model.
     *
     * @param <C>                   a subtype of IncidentConfiguration with specific information about the incident
     * @param <T>                   a subtype of IncidentTemplate that knows how to generate the configuration for
     *                              the new instance.
     * @param incidentTemplateClass a class object representing a subtype of IncidentTemplate
     * @return the new instance of the incident added to the model.
     */
    public <C extends IncidentConfiguration, T extends IncidentTemplate<C>> IncidentInstance<C> addInstance (Class<T> incidentTemplateClass) {
        // Needs an exact class match and throws if no such template is installed.
        return addInstance(IncidentTemplate.getIncidentTemplate(incidentTemplateClass));
    }

    /**
     * Remove a given instance from the list.
     *
     * @param instance instance to remove.
     */
    public void removeInstance (IncidentInstance instance) {
        // Fires even when the instance was not in the list. Removing the listener is also harmless
        // when it was never added.
        instances.remove(instance);
        instance.removePropertyChangeListener(this);
        propertyChangeSupport.firePropertyChange(PROP_INSTANCES, null, null);
    }

    @Override
    public void propertyChange (PropertyChangeEvent evt) {
        if (evt.getSource() instanceof IncidentInstance) {
            IncidentInstance incidentInstance = (IncidentInstance) evt.getSource();
            // Changes from an instance are passed on with the template name as the property, so
            // listeners can tell which kind of incident changed.
            propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, incidentInstance.getTemplate().getName()));
        } else {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    public void addPropertyChangeListener (PropertyChangeListener listener) {
        // With the first listener the model starts listening to every instance; the remove method
        // does the reverse after the last listener leaves.
        if (!propertyChangeSupport.hasListeners(null)) {
            for (IncidentInstance instance : instances) {
                instance.addPropertyChangeListener(this);
            }
        }

        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener (PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);

        if (!propertyChangeSupport.hasListeners(null)) {
            for (IncidentInstance instance : instances) {
                instance.removePropertyChangeListener(this);
            }
        }
    }

    public Object readResolve () {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        // Deserialisation can leave the list null, for example when the XML has no instance
        // elements, so it is replaced with an empty one.
        if (instances == null) {
            instances = new ArrayList<>();
        }
        return this;
    }

    @Override
    public int hashCode () {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.instances);
        return hash;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IncidentsModel other = (IncidentsModel) obj;
        if (!Objects.equals(this.instances, other.instances)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString () {
        return "IncidentsModel{" + "instances=" + instances + '}';
    }
}
