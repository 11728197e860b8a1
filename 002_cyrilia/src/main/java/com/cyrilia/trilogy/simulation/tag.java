/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package com.cyrilia.trilogy.simulation;

public class tag {
}
