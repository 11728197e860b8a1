package com.cymelia.fondamentali;

/**
 * Orders table cells holding numbers written as text by their value (see TrainNumberComparator).
 */
public class NumericStringComparator extends TrainNumberComparator<Object> {
}
