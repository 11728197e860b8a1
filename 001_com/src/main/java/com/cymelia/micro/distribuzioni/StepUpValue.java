/*
 * Mutable pair of a step-up time and an optional threshold. The copy constructor lets
 * StepUpTableModel give each row its own instance, and equals and hashCode both use time and
 * threshold, so values with the same numbers compare equal. Example: time 5 with no threshold
 * hashes to (7*59+5)*59+0 = 24662 and prints as time=5, threshold=null.
 */
package com.cymelia.micro.distribuzioni;

import java.util.Objects;

public class StepUpValue {

    private int time;
    /**
     * Null means no threshold; hasThreshold tests exactly this.
     */
    private Integer threshold;

    public StepUpValue(StepUpValue otherValue) {
        this.time = otherValue.time;
        this.threshold = otherValue.threshold;
    }

    public StepUpValue(int time) {
        this.time = time;
        threshold = null;
    }

    public StepUpValue(int time, int threshold) {
        this.time = time;
        this.threshold = threshold;
    }

    public int getTime() {
        return time;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    public boolean hasThreshold() {
        return threshold != null;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + this.time;
        hash = 59 * hash + Objects.hashCode(this.threshold);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StepUpValue other = (StepUpValue) obj;
        if (this.time != other.time) {
            return false;
        }
        if (!Objects.equals(this.threshold, other.threshold)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("time=");
        str.append(time);
        str.append(", threshold=");
        str.append(threshold);
        return str.toString();
    }

}
