package com.cyrilia.trilogy.regulations.braking;

/**
 * Defines a ETCS braking system.
 */
public interface ETCSL2BrakingSystem extends BrakingSystem {

    /**
     * Shared brake name for the ETCS L2 family; the national variants override getBrakesName with
     * their own codes.
     */
    String ETCS_L2_BRAKES_NAME = "ETCS L2";

}
