/*
 * Shows any Iterable value as its elements joined with ", " and null elements written as "<null>",
 * so [a, null] shows "a, <null>". Other values use toString, and null stays null.
 */
package com.cyrilia.trilogy;

import java.beans.PropertyEditorSupport;
import java.util.Objects;
import java.util.StringJoiner;

public class StringCollectionPropertyEditor extends PropertyEditorSupport {
    public StringCollectionPropertyEditor() {
        super();
    }
    
    /**
     * source is passed to PropertyEditorSupport, which uses it as the event source.
     */
    public StringCollectionPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value instanceof Iterable) {
            Iterable iterable = (Iterable) value;
            StringJoiner sj = new StringJoiner(", ");
            for (Object object : iterable) {
                sj.add(Objects.toString(object, "<null>")); //NOI18N
            }
            return sj.toString();
        } else if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }
}
