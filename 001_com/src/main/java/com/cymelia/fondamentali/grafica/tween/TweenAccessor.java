package com.cymelia.fondamentali.grafica.tween;

/**
 * Reads and writes the animated values of a target object.
 */
public interface TweenAccessor<T> {

    /**
     * Writes the current values of the given kind into returnValues.
     *
     * @return how many values were written
     */
    int getValues(T target, int tweenType, float[] returnValues);

    /**
     * newValues may be shorter than what getValues reported, since only values that also have a
     * target are passed.
     */
    void setValues(T target, int tweenType, float[] newValues);
}
