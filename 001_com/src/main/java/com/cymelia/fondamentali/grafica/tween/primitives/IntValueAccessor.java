/*
 * Wraps a mutable int as a Number and also serves as its own tween accessor, exchanging the value
 * through element 0 of a float array.
 */
package com.cymelia.fondamentali.grafica.tween.primitives;

import com.cymelia.fondamentali.grafica.tween.TweenAccessor;

/** 
 * Classe che si occupa di associare un valore Int a uno specifico componente.
 */
public class IntValueAccessor extends Number implements TweenAccessor {

    private int value;

    /**
     * Costruttore
     */
    public IntValueAccessor(int v) {
        this.value = v;
    }

    public void setValue(int v) {
        this.value = v;
    }

    @Override
    public int intValue() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    /**
     * Acts on acc, not this; kind is ignored, and the 1 returned is the count of values put in
     * out.
     */
    public int readValues(IntValueAccessor acc, int kind, float[] out) {
        out[0] = acc.value;
        return 1;
    }

    public void writeValues(IntValueAccessor acc, int kind, float[] out) {
        // The float is truncated toward zero, so a tween step of 2.9 stores 2 and -2.9 stores -2.
        acc.value = (int) out[0];
    }

    @Override
    public void setValues(Object target, int kind, float[] out) {
        // target must be an IntValueAccessor, or the cast throws ClassCastException.
        writeValues((IntValueAccessor) target, kind, out);
    }

    @Override
    public int getValues(Object target, int kind, float[] out) {
        return readValues((IntValueAccessor) target, kind, out);
    }

}
