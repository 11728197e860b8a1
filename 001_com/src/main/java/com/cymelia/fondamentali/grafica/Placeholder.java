/*
 * Declares an empty package-private class in the graphics package, with no fields or methods.
 */
package com.cymelia.fondamentali.grafica;

class Placeholder {

}
