/*
 * A user-created amendment: a template paired with its configuration, plus an editable title,
 * enabled flag and notes. Setters fire property changes through an undo-aware support object and
 * pass the setter itself as the undo callback. Edits inside the configuration are relayed as a
 * single configuration event, and this instance subscribes to the configuration only while it has
 * listeners of its own. Validation and descriptions are delegated to the template.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

public class AmendmentInstance<T extends AmendmentConfiguration>
    implements PropertyChangeListener, ValidableTrait {

    public static final String PROP_TITLE = "title";
    public static final String PROP_DISPLAY_NAME = "displayName";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_NOTES = "notes";
    public static final String PROP_CONFIGURATION = "configuration";

    private final long id;
    private final AmendmentTemplate<T> template;
    private final T configuration;
    private String title;
    private boolean enabled;
    private String notes;

    /**
     * Transient, so it is rebuilt in readResolve; listeners are not carried across serialization.
     */
    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport
        = new UndoRedoPropertyChangeSupport(this);

    /**
     * Starts with the template's display name as title, disabled and without notes.
     */
    public AmendmentInstance(long id, AmendmentTemplate<T> template, T configuration) {
        this.id = id;
        this.template = template;
        this.configuration = configuration;
        this.title = template.getDisplayName();
    }

    /**
     * Empty strings for title or notes are stored as null, so later readers see only null or
     * non-empty text.
     */
    public AmendmentInstance(long id, AmendmentTemplate<T> template, T configuration, String title, boolean enabled, String notes) {
        this.id = id;
        this.template = template;
        this.configuration = configuration;
        this.title = title != null && !title.isEmpty() ? title : null;
        this.enabled = enabled;
        this.notes = notes != null && !notes.isEmpty() ? notes : null;
    }

    public long getId() {
        return id;
    }

    public AmendmentTemplate<T> getTemplate() {
        return template;
    }

    public T getConfiguration() {
        return configuration;
    }

    public String getDisplayName() {
        // The display name is the title.
        return title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fires a title change that can be undone through this setter, then a display-name change with
     * the same values, because the display name is the title.
     */
    public void setTitle(String title) {
        String oldTitle = this.title;
        this.title = title;
        propertyChangeSupport.firePropertyChange(PROP_TITLE, oldTitle, title, this::setTitle);
        propertyChangeSupport.firePropertyChange(PROP_DISPLAY_NAME, oldTitle, title);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldEnabled, enabled, this::setEnabled);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        String oldNotes = this.notes;
        this.notes = notes;
        propertyChangeSupport.firePropertyChange(PROP_NOTES, oldNotes, notes, this::setNotes);
    }

    public String getTemplateDisplayName() {
        return template.getDisplayName();
    }

    public final String getTemplateDescription() {
        return template.getDescription();
    }

    /**
     * Combines title, template name and configuration text. For example, title Night work,
     * template display name Closure and configuration text X give Night work (Closure, X).
     */
    public final String getDescription() {
        return title + " (" + getTemplateDisplayName() + ", " + getConfigurationDescription() + ")";
    }

    /**
     * Uses the default unit conversion; the overload below lets the caller pick one.
     */
    public final String getConfigurationDescription() {
        return template.getConfigurationDescription(configuration, MeasureUnitConversion.getDefault());
    }

    public final String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        return template.getConfigurationDescription(configuration, measureUnitConversion);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        return template.validateConfiguration(configuration, validationResults);
    }

    /**
     * Returns this instance typed for the given configuration base class when its configuration's
     * runtime class is that class or a subtype, and empty otherwise. The cast is unchecked and
     * relies on that runtime test.
     */
    public <T extends AmendmentConfiguration> Optional<AmendmentInstance<T>> ofBaseConfigurationClass(Class<T> amendmentConfigurationBaseClass) {
        if (amendmentConfigurationBaseClass.isAssignableFrom(configuration.getClass())) {
            return Optional.of((AmendmentInstance<T>)this);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // When a property changes in our configuration we also need to trigger a PROP_CONFIGURATION event.
        propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_CONFIGURATION));
    }

    /**
     * Subscribes this instance to the configuration just before the first listener is added, so
     * configuration changes are relayed only while someone listens.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!propertyChangeSupport.hasListeners(null)) {
            // We automatically add and remove the listener from our
            // configuration.
            configuration.addPropertyChangeListener(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes the listener and, once hasListeners(null) reports none left, unsubscribes from the
     * configuration, mirroring addPropertyChangeListener so the pair stays balanced.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        if (!propertyChangeSupport.hasListeners(null)) {
            configuration.removePropertyChangeListener(this);
        }
    }

    /**
     * Called by serialization after reading. The transient support would otherwise be missing, so
     * a fresh one without listeners is created.
     */
    public Object readResolve() {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        // The listener on the configuration is added again together with the
        // first listener registered on this instance.
        return this;
    }

    /**
     * Uses template, configuration, enabled flag and notes, matching equals. Id and title are left
     * out, so two instances that differ only in those are equal and hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(this.template);
        hash = 71 * hash + Objects.hashCode(this.configuration);
        hash = 71 * hash + (this.enabled ? 1 : 0);
        hash = 71 * hash + Objects.hashCode(this.notes);
        return hash;
    }

    /**
     * Requires the exact same runtime class, so a preview never equals the instance it was copied
     * from.
     */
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
        final AmendmentInstance<?> other = (AmendmentInstance<?>) obj;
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
    public String toString() {
        return "{template=" + template + ", configuration=" + configuration + ", enabled=" + enabled + '}';
    }

}
