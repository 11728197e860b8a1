/*
 * Holds one incident configuration together with the template that produced it, a numeric id, and
 * an editable title, enabled flag and notes. Each setter hands the property name, old and new
 * values and the setter itself to the undo-aware change support. Configuration events are relayed
 * to this instance's listeners, but only while at least one listener is registered: the first add
 * subscribes to the configuration and the last remove unsubscribes. Template text and validation
 * are delegated to the template, which by default asks the configuration.
 */
package com.cyrilia.trilogy.simulation.incidents;

import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

public class IncidentInstance<T extends IncidentConfiguration> implements PropertyChangeListener, ValidableTrait {

    public static final String PROP_TITLE = "title";

    public static final String PROP_DISPLAY_NAME = "displayName";

    public static final String PROP_ENABLED = "enabled";

    public static final String PROP_NOTES = "notes";

    public static final String PROP_CONFIGURATION = "configuration";

    private final long id;

    private final IncidentTemplate<T> template;

    private final T configuration;

    private String title;

    private boolean enabled;

    private String notes;

    /**
     * Transient, so it is not restored on deserialization; readResolve rebuilds it.
     */
    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    /**
     * Leaves enabled false and notes null; the title starts as the template's display name.
     */
    public IncidentInstance (long id, IncidentTemplate<T> template, T configuration) {
        this.id = id;
        this.template = template;
        this.configuration = configuration;
        this.title = template.getDisplayName();
    }

    /**
     * Empty title or notes are stored as null, so the getters report a blank value and an absent
     * one the same way; for example notes "" becomes null.
     */
    public IncidentInstance (long id, IncidentTemplate<T> template, T configuration, String title, boolean enabled, String notes) {
        this.id = id;
        this.template = template;
        this.configuration = configuration;
        this.title = (title != null && !title.isEmpty()) ? title : null;
        this.enabled = enabled;
        this.notes = (notes != null && !notes.isEmpty()) ? notes : null;
    }

    public long getId () {
        return id;
    }

    public IncidentTemplate<T> getTemplate () {
        return template;
    }

    public T getConfiguration () {
        return configuration;
    }

    /**
     * Same value as getTitle; setTitle fires for both property names so listeners of either see
     * the change.
     */
    public String getDisplayName () {
        return title;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String title) {
        String oldTitle = this.title;
        this.title = title;
        propertyChangeSupport.firePropertyChange(PROP_TITLE, oldTitle, title, this::setTitle);
        // Fired second and with no setter reference, so listeners bound to the display name
        // refresh too.
        propertyChangeSupport.firePropertyChange(PROP_DISPLAY_NAME, oldTitle, title);
    }

    public boolean isEnabled () {
        return enabled;
    }

    public void setEnabled (boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldEnabled, enabled, this::setEnabled);
    }

    public String getNotes () {
        return notes;
    }

    public void setNotes (String notes) {
        String oldNotes = this.notes;
        this.notes = notes;
        propertyChangeSupport.firePropertyChange(PROP_NOTES, oldNotes, notes, this::setNotes);
    }

    public String getTemplateDisplayName () {
        return template.getDisplayName();
    }

    public final String getTemplateCategory () {
        return template.getCategory();
    }

    public final String getTemplateDescription () {
        return template.getDescription();
    }

    public final String getConfigurationDescription () {
        return template.getConfigurationDescription(configuration, MeasureUnitConversion.getDefault());
    }

    public final String getConfigurationDescription (MeasureUnitConversion measureUnitConversion) {
        return template.getConfigurationDescription(configuration, measureUnitConversion);
    }

    @Override
    public boolean validate (ValidationResults validationResults) {
        return template.validateConfiguration(configuration, validationResults);
    }

    /**
     * Decides by the configuration's runtime class rather than the generic type, so the answer is
     * per instance; the unchecked cast holds because that class is assignable to the requested
     * one.
     */
    public <T extends IncidentConfiguration> Optional<IncidentInstance<T>> ofBaseConfigurationClass (Class<T> incidentConfigurationBaseClass) {
        if (incidentConfigurationBaseClass.isAssignableFrom(configuration.getClass())) {
            return Optional.of((IncidentInstance<T>) this);
        }
        return Optional.empty();
    }

    @Override
    public void propertyChange (PropertyChangeEvent evt) {
        // Hands the configuration's event to UndoRedoSupport.wrap with this instance and
        // PROP_CONFIGURATION and fires the result, so listeners see configuration changes through
        // this instance.
        propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_CONFIGURATION));
    }

    public void addPropertyChangeListener (PropertyChangeListener listener) {
        // Checked before adding, so the configuration is subscribed only when the listener set
        // goes from empty to non-empty.
        if (!propertyChangeSupport.hasListeners(null)) {
            configuration.addPropertyChangeListener(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener (PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);

        // Checked after removing, so the configuration subscription ends when the last listener
        // leaves.
        if (!propertyChangeSupport.hasListeners(null)) {
            configuration.removePropertyChangeListener(this);
        }
    }

    public Object readResolve () {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }

    /**
     * Uses template, configuration, enabled and notes, the same fields equals compares; id and
     * title are in neither, so instances differing only there are equal.
     */
    @Override
    public int hashCode () {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(this.template);
        hash = 71 * hash + Objects.hashCode(this.configuration);
        hash = 71 * hash + (this.enabled ? 1 : 0);
        hash = 71 * hash + Objects.hashCode(this.notes);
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
        final IncidentInstance<?> other = (IncidentInstance<?>) obj;
        if (this.enabled != other.enabled) {
            return false;
        }
        if (!Objects.equals(this.notes, other.notes)) {
            return false;
        }
        if (!Objects.equals(this.template, other.template)) {
            return false;
        }
        if (!Objects.equals(this.configuration, other.configuration)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString () {
        return "{template=" + template + ", configuration=" + configuration + ", enabled=" + enabled + '}';
    }
}
