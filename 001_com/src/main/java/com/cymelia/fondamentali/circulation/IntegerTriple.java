/*
 * Groups three nullable Integer values in public fields that callers read and write directly; the
 * no-argument constructor leaves all three null.
 */
package com.cymelia.fondamentali.circulation;

class IntegerTriple {

    public Integer firstValue;
    public Integer secondValue;
    public Integer thirdValue;


    protected IntegerTriple()
    {
        firstValue = null;
        secondValue = null;
        thirdValue = null;
    }

    protected IntegerTriple(
            Integer firstValue,
            Integer secondValue,
            Integer thirdValue ) {

        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

}
