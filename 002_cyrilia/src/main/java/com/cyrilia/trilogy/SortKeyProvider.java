/*
 * Supplies a string key by which implementors can be ordered.
 */
package com.cyrilia.trilogy;

public interface SortKeyProvider {
    String getSortKey();
}
