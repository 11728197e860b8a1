package com.cymelia.editor;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;

import javax.swing.JOptionPane;

/**
 * A dialog which displays an options dialog to confirm if we should overwrite
 * existing descriptions for elements.
 * 
 */
public class ConfirmOverwriteDialog {

    /**
     * The flags persist across calls, so one dialog instance covers a whole batch: cancel stops
     * everything, "none" skips all later conflicts and "all" accepts them.
     */
    private boolean cancelled, allChanges, noneChanges;
    private final Component parent;
    private final String title;
    private final String messageFormat;
    private final ResourceBundle bundle;

    public ConfirmOverwriteDialog(Component parent, String title,
            String messageFormat, ResourceBundle bundle) {

        this.cancelled = false;
        this.allChanges = false;
        this.noneChanges = false;
        this.parent = parent;
        this.title = title;
        this.messageFormat = messageFormat;
        this.bundle = bundle;
    }
    
    /**
     * Calls the {@code setter} on the specified {@code target} using the
     * user confirmed {@code newVal} when it differs from the {@code existingVal}
     * and when the user has not selected to always skip changes.
     */
    public <T> void confirmAndSet(T target, String existingVal, String newVal, BiConsumer<T, String> setter) {

        if (cancelled) {
            /* no more changes at all */
            return;
        }
        else if (newVal == null || newVal.isEmpty()) {
            /*
             * may as well explicitly treat empty/null inputs as a no-op,
             * whether the original value exists or not, so things will be a
             * consistent one way or another (i.e., we're not adding empty
             * values and also not errantly overwriting existing values)
             */
            return;
        }
        else if (newVal.equals(existingVal)) {
            /* same value, so it doesn't matter at all */
            return;
        }

        // An empty or missing existing value is filled without asking; only a real overwrite
        // prompts the user.
        boolean applyChange = (existingVal == null || existingVal.isEmpty());

        if (!applyChange && !noneChanges && !allChanges) {

            String noneStr = bundle.getString("Generic.nessuno");
            String allStr = bundle.getString("Generic.tutti");
            String noStr = bundle.getString("Generic.no");
            String yesStr = bundle.getString("Generic.si");
            String cancelStr = bundle.getString("Generic.Annulla");

            // The order of this array fixes the index values handled in the switch below.
            String[] options = new String[] {cancelStr, noneStr, allStr, noStr, yesStr};
            String message = MessageFormat.format(messageFormat, existingVal,
                    newVal);

            int selectedOption = JOptionPane.showOptionDialog(parent, message, title,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, yesStr);

            switch (selectedOption) {
            // Closing the window counts as cancel, so no further changes are applied in this
            // batch.
            case JOptionPane.CLOSED_OPTION:
                /* falls through */
            case 0: // return value for cancel
                cancelled = true;
                break;
            case 1: // return value for none
                noneChanges = true;
                allChanges = false;
                break;
            case 2: // return value for all
                noneChanges = false;
                allChanges = true;
                break;
            case 3: // return value for no
                // "No" affects only this value; later conflicts will prompt again.
                applyChange = false;
                break;
            case 4: // return value for yes
                applyChange = true;
                break;
            }
        }

        if (applyChange || allChanges) {

            /* set or overwrite old value */
            setter.accept(target, newVal);
        }
    }
}
