/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cymelia.importazioni.IVT2;

class TableModelRanghiClosure {}
