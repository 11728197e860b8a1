package com.cyrilia.trilogy.common.traversal;

/**
 * Type of a relationship; two types are the same when their names are equal.
 */
@FunctionalInterface
public interface RelationshipType {

    String name();

    /**
     * A type named after the simple name of the class.
     */
    static RelationshipType forClass(Class<?> clazz) {
        // Each call returns a new object, so compare types by name, never by identity.
        return clazz::getSimpleName;
    }
}
