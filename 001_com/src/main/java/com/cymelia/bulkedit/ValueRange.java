/*
 * Collects the smallest and largest of a series of Integer values and records whether a null was
 * among them; before the first non-null value both bounds are null.
 */
package com.cymelia.bulkedit;

public class ValueRange {
    
    private boolean hasNull;
    private Integer min;
    private Integer max;
    
    public ValueRange() {
        hasNull = false;
        min = null;
        max = null;
    }
    
    public ValueRange(boolean piHasNull, Integer piMin, Integer piMax) {
        this.hasNull = piHasNull;
        this.min = piMin;
        this.max = piMax;
    }

    public boolean getHasNull() {
        return hasNull;
    }

    public void setHasNull(boolean value) {
        this.hasNull = value;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer value) {
        this.max = value;
    }
    
    public void reset() {
        hasNull = false;
        min = null;
        max = null;
    }
    
    /**
     * The first non-null value sets both bounds; after that each value can only widen them. Adding
     * 5, null, 2 and 9 gives min 2, max 9 and hasNull true.
     */
    public void add(Integer value) {
        if (value == null) {
            hasNull = true;
        } else {
            if (min == null) {
                min = value;
                max = value;
            } else {
                min = Integer.min(min, value);
                max = Integer.max(max, value);
            }
        }
    }
}
