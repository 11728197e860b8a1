/*
 * ETCS Level 2 braking variant for Italy: fixed code, display name and brakes name, one eagerly
 * created shared instance, and equality by type.
 */
package com.cyrilia.trilogy.regulations.braking;

public class ETCSL2ItalyBrakingSystem implements ETCSL2BrakingSystem {
    private static final ETCSL2ItalyBrakingSystem INSTANCE = new ETCSL2ItalyBrakingSystem();

    @Override
    public String getCode() {
        return "ETCS L2 IT";
    }

    @Override
    public String getDisplayName() {
        return "ETCS L2 (Italy)";
    }

    @Override
    public String getBrakesName() {
        // Repeats the code, so the brake block name and the braking system code match.
        return "ETCS L2 IT";
    }

    public static ETCSL2ItalyBrakingSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ETCSL2ItalyBrakingSystem;
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }
}
