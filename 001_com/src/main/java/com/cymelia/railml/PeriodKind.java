/*
 * Names three period kinds; ImportSettings holds one in its periodKind field.
 */
package com.cymelia.railml;

public enum PeriodKind {
    planned,
    actual,
    calculated
}
