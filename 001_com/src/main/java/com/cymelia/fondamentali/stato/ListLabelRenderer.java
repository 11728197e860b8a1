/*
 * Turns each non-null list value into a label with the given function and lets the wrapped
 * renderer draw that label. A null value reaches the wrapped renderer as null without calling the
 * function, so the function need not handle null.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List renderer that shows a label made from each element, through another renderer.
 */
public class ListLabelRenderer<T> implements ListCellRenderer<T> {

    private final ListCellRenderer<Object> renderer;
    private final Function<T, ?> label;

    @SuppressWarnings("unchecked")
    public ListLabelRenderer(ListCellRenderer<?> renderer, Function<T, ?> label) {
        // The unchecked cast lets any renderer be wrapped, because that renderer only ever
        // receives the label objects.
        this.renderer = (ListCellRenderer<Object>) renderer;
        this.label = label;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        Object shown = value == null ? null : label.apply(value);
        return renderer.getListCellRendererComponent((JList) list, shown, index, isSelected, cellHasFocus);
    }
}
