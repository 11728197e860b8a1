/*
 * Defines the RBLS capability as a stateless value with a separate short description and no
 * aliases, so byCode can find it only by its exact code.
 */
package com.cyrilia.trilogy.regulations.capabilities;

public class RBLSCapability implements Capability {

    private static final RBLSCapability INSTANCE = new RBLSCapability();
    private static final String CODE = "RBLS";
    private static final String DISPLAY_NAME = "RBLS";
    private static final String SHORT_DESCRIPTION = "Radio Based Limited Supervision";
    /**
     * Empty, so the alias loop in Capability.byCode never matches this capability.
     */
    private static final String[] ALIASES = new String[0];

    @Override
    public String getCode() {
        return CODE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    @Override
    public String[] getAliases() {
        return ALIASES;
    }

    public static RBLSCapability getInstance() {
        return INSTANCE;
    }

    /**
     * Equality is by type alone, matching the class-based hashCode, so a set holds at most one
     * RBLS entry.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof RBLSCapability;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
