/*
 * ETCS Level 2 braking variant for Norway: fixed code, display name and brakes name, one eagerly
 * created shared instance, and equality by type.
 */
package com.cyrilia.trilogy.regulations.braking;

public class ETCSL2NorwayBrakingSystem implements ETCSL2BrakingSystem {
    private static final ETCSL2NorwayBrakingSystem INSTANCE = new ETCSL2NorwayBrakingSystem();

    @Override
    public String getCode() {
        return "ETCS L2 NO";
    }

    @Override
    public String getDisplayName() {
        return "ETCS L2 (Norway)";
    }

    @Override
    public String getBrakesName() {
        // Same string as the code, so the brake block is named like the code.
        return "ETCS L2 NO";
    }

    public static ETCSL2NorwayBrakingSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ETCSL2NorwayBrakingSystem;
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
