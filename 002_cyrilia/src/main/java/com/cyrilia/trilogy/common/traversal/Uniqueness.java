package com.cyrilia.trilogy.common.traversal;

/**
 * Which paths a traversal may not reach twice. Nodes and relationships are compared by their
 * identificator.
 */
public enum Uniqueness {
    /** No restriction. */
    NONE,
    /** A node is reached at most once in the whole traversal. */
    NODE_GLOBAL,
    /** A node appears at most once in a path. */
    NODE_PATH,
    /** A relationship appears at most once in a path. */
    RELATIONSHIP_PATH;
}
