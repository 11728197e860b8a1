/*
 * Label that shows one named bean property of its owner. The property descriptor and bean
 * descriptor are found lazily through java.beans introspection on the owner's class and cached in
 * transient fields. After that, each value is read by calling the property's getter. The
 * display-name getters rely on these cached descriptors, so they only work after
 * calculatePropertyValue has run at least once.
 */
package com.cyrilia.trilogy.micro.model;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * An item property label that reads the property value by using reflection
 * (once known the <code>propertyName</code>).
 */
public final class ReflectionItemPropertyLabel extends ItemPropertyLabel<LabelledEntity> {

    private transient PropertyDescriptor propertyDescriptor;
    private transient BeanDescriptor beanDescriptor;

    protected final String propertyName;

    public ReflectionItemPropertyLabel(MicroModel microModel, LabelledEntity owner, String propertyName) {
        super(microModel, owner);
        this.propertyName = propertyName;
    }

    public ReflectionItemPropertyLabel(ReflectionItemPropertyLabel copyFrom) {
        super(copyFrom);
        // Only the property descriptor is copied. The copy's bean descriptor stays null, so its
        // first calculation introspects the class again.
        this.propertyDescriptor = copyFrom.propertyDescriptor;
        this.propertyName = copyFrom.propertyName;
    }

    @Override
    protected Object calculatePropertyValue() {
        // Introspection reruns while either descriptor is missing, including every call for a
        // property name the class lacks.
        if (beanDescriptor == null || propertyDescriptor == null) {
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(owner.getClass());
                beanDescriptor = beanInfo.getBeanDescriptor();
                // A linear scan by name; on a match the descriptor is cached.
                for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
                    if (pd.getName().equals(propertyName)) {
                        propertyDescriptor = pd;
                    }
                }
            } catch (IntrospectionException ex) {
                throw new RuntimeException("Invalid property " + propertyName, ex);
            }
        }
        if (propertyDescriptor == null) {
            throw new IllegalStateException("Cannot find propertyDescriptor for property '" + propertyName + "'");
        } else {
            try {
                // The getter is invoked on the owner. If the call throws one of the caught
                // exceptions, the method falls through and returns null.
                return propertyDescriptor.getReadMethod().invoke(owner);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            }
        }
        return null;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    @Override
    public String getPropertyDisplayName() {
        return propertyDescriptor.getDisplayName();
    }

    @Override
    public String getOwnerDisplayName() {
        return owner.getName();
    }

    @Override
    public String getOwnerTypeDisplayName() {
        // Uses the bean descriptor cached by calculatePropertyValue.
        return beanDescriptor.getDisplayName();
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

}
