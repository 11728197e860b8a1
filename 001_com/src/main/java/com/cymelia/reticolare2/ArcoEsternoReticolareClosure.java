/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.cymelia.reticolare2;

class ArcoEsternoReticolareClosure {
}
