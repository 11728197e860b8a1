/*
 * Declares a package-private class with no fields, methods or constructors beyond the default.
 */
package com.cymelia.graforete2;

class GestoreXMLClosure {
}
