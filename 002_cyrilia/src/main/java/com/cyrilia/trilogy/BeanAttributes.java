/*
 * Captures chosen JavaBean property values from one object into a name-to-value map and writes
 * them onto other objects by reflection. A property is chosen by descriptor attributes named by
 * flag strings: a flag holding Boolean.TRUE, or a Predicate that accepts the source object,
 * selects it. templateable and cloneable set those attributes. forBean reads through getters,
 * merge layers maps and applyTo writes through setters. getRoot finds the class that bounds walks
 * up the hierarchy.
 */
package com.cyrilia.trilogy;

import com.google.common.primitives.Primitives;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Contains a set of values for some generic JavaBean properties
 */
public class BeanAttributes {
    private static final String INTROSPECTION_ERROR_MESSAGE = "An exception occured during introspection of class %s";
    public static final String BEAN_ROOT_TYPE = "rootType";
    public static final String PROP_CLONEABLE = "cloneable";
    public static final String PROP_TEMPLATEABLE = "templateable";
    /**
     * Keyed by property name; values are whatever the getters returned, null included.
     */
    private final Map<String, Object> propertyValues = new HashMap<>();
    
    /**
     * Entries of other overwrite same-named entries here and other is left unchanged; returning
     * this allows chaining.
     */
    public BeanAttributes merge(BeanAttributes other) {
        for (String key : other.propertyValues.keySet()) {
            propertyValues.put(key, other.propertyValues.get(key));
        }
        
        return this;
    }
    
    public static BeanAttributes empty() {
        return new BeanAttributes();
    }
    
    public static BeanAttributes forBean(Object focusedObject) {
        return forBean(focusedObject, PROP_TEMPLATEABLE, PROP_CLONEABLE);
    }
    
    /**
     * Returns the first class, walking up from the runtime class, whose bean descriptor has
     * rootType set to Boolean.TRUE. If none has it, the result is the runtime class, so it always
     * lies in obj's class chain.
     */
    public static Class<? extends Object> getRoot(Object obj) {
        Class<? extends Object> c = obj.getClass();
        
        try {
            while (c != null) {
                BeanInfo beanInfo = Introspector.getBeanInfo(c);

                if (Boolean.TRUE.equals(beanInfo.getBeanDescriptor().getValue(BEAN_ROOT_TYPE))) {
                    return c;
                }
                
                c = c.getSuperclass();
            }

            return obj.getClass();
        }
        catch (IntrospectionException ex) {
            throw new IllegalArgumentException(String.format(INTROSPECTION_ERROR_MESSAGE, c.getName()), ex);
        }
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static BeanAttributes forBean(Object obj, String ... flagNames) {
        BeanAttributes me = new BeanAttributes();
        Class<? extends Object> c = obj.getClass();
        
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(c);
            
            // The break stops at the first matching flag, so a property flagged both templateable
            // and cloneable has its getter run once.
            for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
                for (String flagName : flagNames) {
                    Object flagValue = propertyDescriptor.getValue(flagName);
                    
                    if (Boolean.TRUE.equals(flagValue)) {
                        addPropertyValue(me, propertyDescriptor, obj);
                        break;
                    }
                    else if (flagValue instanceof Predicate && ((Predicate)flagValue).test(obj)) {
                        addPropertyValue(me, propertyDescriptor, obj);
                        break;
                    }
                }
            }
            
            return me;
        }
        catch (IntrospectionException ex) {
            throw new IllegalArgumentException(String.format(INTROSPECTION_ERROR_MESSAGE, c.getName()), ex);
        }
    }
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static BeanAttributes forBean(Object obj, BeanInfo beanInfo, final String ... flagNames) {
        BeanAttributes me = new BeanAttributes();

        for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
            for (String flagName : flagNames) {
                Object flagValue = propertyDescriptor.getValue(flagName);

                if (Boolean.TRUE.equals(flagValue)) {
                    addPropertyValue(me, propertyDescriptor, obj);
                    break;
                }
                else if (flagValue instanceof Predicate && ((Predicate)flagValue).test(obj)) {
                    addPropertyValue(me, propertyDescriptor, obj);
                    break;
                }
            }
        }

        return me;
    }

    /**
     * Selects these properties unconditionally under the templateable flag; the cloneable variants
     * do the same for cloneable.
     */
    public static void templateable(PropertyDescriptor ... descriptors) {
        for (PropertyDescriptor descriptor : descriptors) {
            descriptor.setValue(PROP_TEMPLATEABLE, Boolean.TRUE);
        }
    }
    
    public static void cloneable(PropertyDescriptor ... descriptors) {
        for (PropertyDescriptor descriptor : descriptors) {
            descriptor.setValue(PROP_CLONEABLE, Boolean.TRUE);
        }
    }
    
    /**
     * The predicate itself is the flag value, so only objects it accepts have the property
     * selected.
     */
    public static void templateable(PropertyDescriptor descriptor, Predicate<?> predicate) {
        descriptor.setValue(PROP_TEMPLATEABLE, predicate);
    }
    
    public static void cloneable(PropertyDescriptor descriptor, Predicate<?> predicate) {
        descriptor.setValue(PROP_CLONEABLE, predicate);
    }

    private static void addPropertyValue(BeanAttributes me, PropertyDescriptor propertyDescriptor, Object obj) {
        try {
            // Any reflection failure, including an exception thrown by the getter, is rethrown as
            // IllegalArgumentException.
            me.propertyValues.put(propertyDescriptor.getName(), propertyDescriptor.getReadMethod().invoke(obj));
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            throw new IllegalArgumentException("An exception occured while reading values from an instance of class " + obj.getClass().getName(), ex);
        }
    }

    public void applyTo(Collection<?> objects) {
        for (Object object : objects) {
            applyTo(object);
        }
    }

    /**
     * Uses the target's own descriptors, so values match by property name, not by source class.
     */
    public void applyTo(Object obj) {
        Class<? extends Object> c = obj.getClass();
        
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(c);
            
            for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
                setPropertyValue(propertyDescriptor, obj);
            }
        }
        catch (IntrospectionException ex) {
            throw new IllegalArgumentException(String.format(INTROSPECTION_ERROR_MESSAGE, c.getName()), ex);
        }
    }

    private void setPropertyValue(PropertyDescriptor propertyDescriptor, Object obj) {
        if (propertyValues.containsKey(propertyDescriptor.getName())) {
            String propertyName = propertyDescriptor.getName();
            Object propertyValue = propertyValues.get(propertyName);
            Class<?> propertyType = propertyDescriptor.getPropertyType();
            
            // Primitive properties accept their wrapper, e.g. an int property takes a stored
            // Integer. A stored null fails both checks, so it is never written.
            if (propertyType.isInstance(propertyValue) 
                    || (propertyType.isPrimitive() && Primitives.wrap(propertyType).isInstance(propertyValue))) {
                Method writeMethod = propertyDescriptor.getWriteMethod();
            
                if (writeMethod != null) {
                    try {
                        writeMethod.invoke(obj, propertyValue);
                    }
                    catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        // properties that cannot be written are skipped
                    }
                }
            }
        }
    }     
}
