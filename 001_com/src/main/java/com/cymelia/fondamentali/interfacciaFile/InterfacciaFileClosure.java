/*
 * Declares an empty package-private class with no members.
 */
package com.cymelia.fondamentali.interfacciaFile;

class InterfacciaFileClosure {}
