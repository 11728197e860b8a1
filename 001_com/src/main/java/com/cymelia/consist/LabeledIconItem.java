/*
 * Holds the label, icon and tooltip of one selectable entry, which is shown by its label because
 * toString returns the text.
 */
package com.cymelia.consist;

import javax.swing.Icon;

/**
 * An item for the selection.
 */
public class LabeledIconItem {
    public String text;
    public Icon icon;
    public String tooltip;

    public LabeledIconItem(String text, Icon icon, String tooltip) {
        this.text = text;
        this.icon = icon;
        this.tooltip = tooltip;
    }

    public LabeledIconItem(String text, java.util.List<Icon> icon, String tooltip) {
        this.text = text;
        this.tooltip = tooltip;
        // A null or empty list gives no icon, a single icon is used directly, and two or more are
        // combined into one StackIcon.
        if (icon == null || icon.isEmpty())
            this.icon = null;
        else if (icon.size() == 1)
            this.icon = icon.iterator().next();
        else
            this.icon = new StackIcon(icon);
    }


    public String toString() {
        return text;
    }
}
