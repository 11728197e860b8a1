package com.cymelia.fondamentali.stato;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over a list of objects: one row per element, one column per field of the class
 * that has a getter, in declaration order; the column class is the getter's type, so the table
 * picks the renderer by type.
 */
public class PassageSlots<T> extends AbstractTableModel {

    private final List<T> righe;
    private final List<String> nomi = new ArrayList<>();
    private final List<Method> getters = new ArrayList<>();

    public PassageSlots(Class<T> tipo, List<T> righe) {
        // The list is held, not copied; this model fires no events when it changes.
        this.righe = righe;
        // Only this class's own fields are read; inherited fields give no column.
        for (Field campo : tipo.getDeclaredFields()) {
            if (Modifier.isStatic(campo.getModifiers())) {
                continue;
            }
            String nome = Character.toUpperCase(campo.getName().charAt(0)) + campo.getName().substring(1);
            for (String prefisso : new String[]{"get", "is"}) {
                try {
                    // Only public getters are found; get is tried before is, and a field with
                    // neither gets no column.
                    getters.add(tipo.getMethod(prefisso + nome));
                    nomi.add(campo.getName());
                    break;
                } catch (NoSuchMethodException e) {
                    // tried with the next prefix
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        return righe.size();
    }

    @Override
    public int getColumnCount() {
        return getters.size();
    }

    @Override
    public String getColumnName(int column) {
        return nomi.get(column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class<?> c = getters.get(columnIndex).getReturnType();
        // Primitive types are boxed so the table finds its Boolean and Number renderers.
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        return c;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            return getters.get(columnIndex).invoke(righe.get(rowIndex));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A getter that throws surfaces as an unchecked exception while the table paints.
            throw new IllegalStateException(e);
        }
    }
}
