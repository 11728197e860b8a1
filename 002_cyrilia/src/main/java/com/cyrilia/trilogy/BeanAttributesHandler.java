/*
 * Keeps templates of flagged property values per class as XStream XML and applies them to other
 * objects. createTemplateFrom records one snapshot for each class from the object's runtime class
 * up to its root class. applyTemplateTo merges the stored snapshots along that chain onto the
 * target and skips objects that were handled recently.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.XStream;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles BeanAttributes serialization
 */
public class BeanAttributesHandler {
    private static final String INTROSPECTION_ERROR_MESSAGE = "An exception occured during introspection of class %s";
    /**
     * Holding XML means each application deserializes fresh value objects instead of sharing the
     * template source's.
     */
    private final Map<Class<?>, String> attributesByType = new HashMap<>();
    private final XStream serializer;
    private static final int MAX_ENTRIES = 20;
    /**
     * Insertion-ordered set capped at MAX_ENTRIES: the twenty-first addition evicts the oldest.
     * Membership uses equals and hashCode.
     */
    private final Set<Object> recentlyAppliedTemplates;
    
    public BeanAttributesHandler(XStream serializer) {
        this.serializer = serializer;
        this.recentlyAppliedTemplates = Collections.<Object> newSetFromMap(new LinkedHashMap<Object, Boolean> () {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Boolean> eldest) {
                return this.size() > MAX_ENTRIES;
            }
        });
    }

    public void createTemplateFrom(Object obj) {
        Class<?> rootClass = BeanAttributes.getRoot(obj);
        Class<? extends Object> c = obj.getClass();
        
        try {
            do {
                BeanInfo beanInfo = Introspector.getBeanInfo(c);
                // A class's BeanInfo also lists inherited properties, so a subclass snapshot can
                // repeat superclass values.
                attributesByType.put(c, serializer.toXML(
                    BeanAttributes.forBean(obj, beanInfo, BeanAttributes.PROP_CLONEABLE, BeanAttributes.PROP_TEMPLATEABLE)
                ));
                
                if (c.equals(rootClass)) {
                    break;
                }
                
                c = c.getSuperclass();
            } while (c != null);
        }
        catch (IntrospectionException ex) {
            throw new IllegalArgumentException(String.format(INTROSPECTION_ERROR_MESSAGE, c.getName()), ex);
        }
    }

    public void applyTemplateTo(Object obj) {
        // Returns early for an object already in the set, until it is evicted.
        if (!recentlyAppliedTemplates.add(obj)) {
            return;
        }

        Class<?> rootClass = BeanAttributes.getRoot(obj);
        
        BeanAttributes beanAttributes = BeanAttributes.empty();
        // Merging runs upward, so a superclass snapshot overwrites same-named subclass values;
        // classes without a template are passed over.
        for (Class<? extends Object> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            if (attributesByType.containsKey(c)) {
                beanAttributes.merge((BeanAttributes)serializer.fromXML(attributesByType.get(c)));
            }
            if (c.equals(rootClass)) {
                break;
            }
        }
        beanAttributes.applyTo(obj);
    }
}
