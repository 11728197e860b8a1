/*
 * Wraps a mutable float as a Number and also serves as the tween accessor that reads and writes
 * that float through element 0 of a float array.
 */
package com.cymelia.fondamentali.grafica.tween.primitives;

import com.cymelia.fondamentali.grafica.tween.TweenAccessor;

/** 
 * Classe che si occupa di associare un valore Float a uno specifico componente.
 */
public class FloatValueAccessor extends Number implements TweenAccessor {

    private float value;

    /**
     * Costruttore
     */
    public FloatValueAccessor(float v) {
        this.value = v;
    }

    public void setValue(float v) {
        this.value = v;
    }

    @Override
    public int intValue() {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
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
     * Reads from acc, not this, so any instance can act as accessor for another; kind is ignored,
     * and the 1 returned is the count of values put in out.
     */
    public int readValues(FloatValueAccessor acc, int kind, float[] out) {
        out[0] = acc.value;
        return 1;
    }

    public void writeValues(FloatValueAccessor acc, int kind, float[] out) {
        acc.value = out[0];
    }

    @Override
    public void setValues(Object target, int kind, float[] out) {
        // target must be a FloatValueAccessor, or the cast throws ClassCastException.
        writeValues((FloatValueAccessor) target, kind, out);
    }

    @Override
    public int getValues(Object target, int kind, float[] out) {
        return readValues((FloatValueAccessor) target, kind, out);
    }

}
