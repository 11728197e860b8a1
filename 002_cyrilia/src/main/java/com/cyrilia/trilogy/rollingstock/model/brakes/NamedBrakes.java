package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.regulations.braking.Brakes;

/**
 * Brakes of a trainset kept under a name (a braking system's brakes name).
 */
public class NamedBrakes {

    /**
     * Both fields are fixed at construction, and neither is checked for null.
     */
    private final String name;
    private final Brakes brakes;

    public NamedBrakes(String name, Brakes brakes) {
        this.name = name;
        this.brakes = brakes;
    }

    public String getName() {
        return name;
    }

    public Brakes getBrakes() {
        return brakes;
    }
}
