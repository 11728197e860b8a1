/*
 * Declares an empty public class with no fields or methods.
 */
package com.cymelia.fondamentali.grafica.placeholders;

public class Marker {
}
