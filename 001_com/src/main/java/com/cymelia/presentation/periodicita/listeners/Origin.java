/*
 * Immutable value of four nullable characteristics. equals and hashCode cover all four, so equal
 * instances collapse into one key in a map or set. matches serves as a filter in which a null in
 * the wanted set is a wildcard. Each pair of getters returns the same field.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.util.Objects;

/**
 * The characteristics a timing link is valid for: traction type, gauge, trailing load and speed.
 * Two equal characteristics describe one group of links.
 */
public class Origin {
    private final String traction;
    private final String gauge;
    /**
     * Load and speed are boxed so that null can mean "not given".
     */
    private final Integer load;
    private final Integer speed;

    public Origin(String traction, String gauge, Integer load, Integer speed) {
        this.traction = traction;
        this.gauge = gauge;
        this.load = load;
        this.speed = speed;
    }

    public String getTraction() {
        return traction;
    }

    String getTractionType() {
        return traction;
    }

    public String getGauge() {
        return gauge;
    }

    String getRaGauge() {
        return gauge;
    }

    public Integer getLoad() {
        return load;
    }

    Integer getTrailingLoad() {
        return load;
    }

    public Integer getSpeed() {
        return speed;
    }

    /**
     * A null wanted set, or a null value in it, accepts anything.
     */
    boolean matches(Origin wanted) {
        // For example, wanted (null, "G1", null, 100) accepts (E, G1, 500, 100) but not (E, G1,
        // 500, 90); Integer values are compared with equals, so by value.
        return wanted == null
                || ((wanted.traction == null || wanted.traction.equals(traction))
                && (wanted.gauge == null || wanted.gauge.equals(gauge))
                && (wanted.load == null || wanted.load.equals(load))
                && (wanted.speed == null || wanted.speed.equals(speed)));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and a subclass instance with equal fields counts as equal.
        if (!(o instanceof Origin))
            return false;
        Origin other = (Origin) o;
        return Objects.equals(traction, other.traction) && Objects.equals(gauge, other.gauge)
                && Objects.equals(load, other.load) && Objects.equals(speed, other.speed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(traction, gauge, load, speed);
    }

    @Override
    public String toString() {
        // The order is traction, speed, load, gauge, not the constructor order, and a null field
        // prints as "null".
        return traction + " " + speed + " " + load + " " + gauge;
    }
}
